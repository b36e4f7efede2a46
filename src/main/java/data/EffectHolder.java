/*
 * Holds static undo and redo lists of filter states. clear() replaces both with new empty lists
 * instead of emptying the old ones.
 */
package data;

import java.util.ArrayList;
import java.util.List;

public final class EffectHolder {

    private static List<JalveRix> undoStack = new ArrayList<>();

    private static List<JalveRix> redoStack = new ArrayList<>();

    public static void clear() {
        undoStack = new ArrayList<>();
        redoStack = new ArrayList<>();
    }
}
