/*
 * Prints one component on a single page through the print dialog. With no print service it only
 * shows a message; otherwise it installs a Printable, prints only if the user confirms the dialog,
 * and shows the message of any PrinterException.
 */
package util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

/**
 * Prints a component through the print dialog, scaled down to fit the page if it is larger.
 */
public class PrintUtils {

    public static void printComponent(final Component c) {
        PrinterJob job = PrinterJob.getPrinterJob();
        if (job.getPrintService() == null) {
            JOptionPane.showMessageDialog(c, "No printer is available.");
            return;
        }
        job.setPrintable(new Printable() {
            public int print(Graphics g, PageFormat pf, int page) {
                if (page > 0) return NO_SUCH_PAGE;
                Graphics2D g2 = (Graphics2D) g;
                g2.translate(pf.getImageableX(), pf.getImageableY());
                // The scale never exceeds 1, so a small component prints at its own size, while a
                // 720-wide component on a 468-wide imageable area prints at 0.65; a zero size
                // gives an infinite ratio and so a scale of 1.
                double s = Math.min(1, Math.min(pf.getImageableWidth() / c.getWidth(), pf.getImageableHeight() / c.getHeight()));
                g2.scale(s, s);
                c.printAll(g2);
                return PAGE_EXISTS;
            }
        });
        if (!job.printDialog()) return;
        try {
            job.print();
        } catch (PrinterException e) {
            JOptionPane.showMessageDialog(c, "Printing failed: " + e.getMessage());
        }
    }
}
