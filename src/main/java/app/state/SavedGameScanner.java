package app.state;

import app.storage.paths.SaveSlot;
import app.util.log.Log2;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Provides an easier way to simply see what kind of game files exist for the user.
 */
public class SavedGameScanner {
    /**
     * Only slots whose save file existed when the scanner was built.
     */
    private final Set<SaveSlot> savedGameTypes;

    public SavedGameScanner() {
        this.savedGameTypes = new HashSet<>();
        SaveSlot[] values = SaveSlot.values();

        for(SaveSlot slot : values) {
            // A relative file name resolves against the process working directory.
            final var file = new File(slot.getFileName());

            try {

                if(file.exists()) {

                    // Found a save file
                    savedGameTypes.add(slot);
                }

            } catch (Throwable throwable) {
                // A failure on one slot is logged and the remaining slots are still checked.
                Log2.errorWithCause("Failed to load saved game info: " + file, this, throwable);
            }
        }
    }

    /**
     * @return the slots whose save file existed when the scanner was built
     */
    public Set<SaveSlot> getSavedGameTypes() {
        return Collections.unmodifiableSet(savedGameTypes);
    }
}
