/*
 * Path of the starting items CSV, formed once by appending its file name to the config folder
 * path.
 */
package app.inventory.types;

import app.storage.paths.Folder;

public enum InventoryPaths {
    STARTING_ITEMS_CSV(Folder.CONFIG.getPath() + "/startingItems.csv");

    private final String path;

    InventoryPaths(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
