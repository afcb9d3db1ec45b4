/*
 * Maps each of three save slots to a display label, a numeric index and a world database path
 * under the data folder.
 */
package app.storage.paths;

public enum SaveSlot {
    SAVE_ONE("Slot One", 0, Folder.DATA.getPath() + "/world.db"),
    SAVE_TWO("Slot Two", 1, Folder.DATA.getPath() + "/world2.db"),
    SAVE_THREE("Slot Three", 2, Folder.DATA.getPath() + "/world3.db"),
    ;

    private final String label;
    private final String fileName;
    private final int index;

    SaveSlot(final String n, final int ind, final String f) {
        label = n;
        fileName = f;
        index = ind;
    }

    /**
     * Scans the slots in declaration order and returns the first one whose label exactly matches,
     * case included. An unknown label, or null, matches none and yields null.
     */
    public static SaveSlot fromLabel(final String lbl) {
        for (final SaveSlot save : SaveSlot.values()) {
            if (save.getLabel().equals(lbl)) {
                return save;
            }
        }
        return null;
    }

    public String getLabel() {
        return label;
    }

    public String getFileName() {
        return fileName;
    }

    public int getIndex() {
        return index;
    }

}
