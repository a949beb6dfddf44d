/*
 * Keeps up to 50 component-list snapshots in a circular array for undo and redo. After each store,
 * the slot following the current one is cleared, which stops redo.
 */
package canvas;

import java.util.ArrayList;
import java.util.List;

public final class UndoStack {

  private static final int STACKSIZE = 50;
  private static List [] symbolL = new ArrayList[STACKSIZE];
  private static int currentIndex = 0;

  public static void store(List a) {
    List c = Layer.copyComponents(a);
    int next;
    // After clear, the first store fills slot 0. Each later store advances one slot, wrapping at
    // 50.
    if (symbolL[currentIndex] == null) { next = currentIndex; }
    else { next = (currentIndex+1) % STACKSIZE; }
    symbolL[next] = c;
    currentIndex = next;
    symbolL[(next + 1) % STACKSIZE] = null;
  }

  public static List undo() {
    // Moves back one slot, wrapping from 0 to 49. An empty slot means there is no earlier
    // snapshot.
    int next = (STACKSIZE + currentIndex-1) % STACKSIZE;
    if (symbolL[next] == null) {
        return null;
    }
    else {
        currentIndex = next;
        // Returns the result of Layer.copyComponents on the stored list rather than the list
        // itself.
        return Layer.copyComponents(symbolL[next]);
    }
  }

  public static List redo() {
    int next = (currentIndex+1) % STACKSIZE;
    if (symbolL[next] == null) { return null; }
    else {
        currentIndex = next;
        return Layer.copyComponents(symbolL[next]);
    }
  }
  
  public static void clear() {
    for (int i = 0; i < STACKSIZE; i++) {
      symbolL[i] = null;
    }
    currentIndex = 0;
  }
}
