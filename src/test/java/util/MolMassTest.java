package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MolMassTest {
    @Test
    public void exactAndAverageMassOfEthanol() {
        assertEquals(46.0419, MolMass.molecularMass("C2H6O", true), 1e-4);
        assertEquals(46.068, MolMass.molecularMass("C2H6O", false), 1e-3);
    }
}
