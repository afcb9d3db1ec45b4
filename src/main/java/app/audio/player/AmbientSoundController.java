package app.audio.player;

import app.audio.event.SoundEvent;
import app.content.Descriptor;
import app.content.EntityRegistry;
import app.decorator.DecoratorDefinition;
import app.game.session.GameSession2;
import app.game.session.SessionListener;
import app.geometry.Tile;

/**
 * Interface for a type to control ambient, continuous, and triggered sounds.
 */
public interface AmbientSoundController extends SessionListener {
    /**
     * Checks if this member is enabled.
     * @return {@code true} if this member is enabled
     */
    boolean isEnabled();

    /**
     * Play a sound effect specified the provided sound event.
     * @param sound The event type to play
     */
    void playSoundKey(SoundEvent sound);

    /**
     * Checks if this member is active.
     * @return {@code true} if this member is active
     */
    boolean isActive();

    /**
     * Play a sound effect specified by a descriptor.
     * @param descriptor The sound descriptor
     */
    void playEffect(Descriptor descriptor);

    /**
     * Sets the enabled state of this member.
     * @param state The new state to set
     */
    void setEnabled(boolean state);

    /**
     * Check one of our decorator sets to see if it needs to
     * add a continuous ambient sound there.
     * @param decoratorDefinition The information to check
     * @param loc The target location
     * @param depth The world depth
     */
    void addSourceToObject(DecoratorDefinition decoratorDefinition,
                           Tile loc, long depth);

    /**
     * Sets the active state of this member.
     * @param state The new state to set
     */
    void setActive(boolean state);

    /**
     * Check one of our decorator sets to see if it needs to
     * remove a continuous ambient sound from there.
     * @param decoratorDefinition The information to check
     * @param loc The target location
     * @param depth The world depth
     */
    void removeSourceFromObject(DecoratorDefinition decoratorDefinition, Tile loc, long depth);

    /**
     * Called when the player moves and we have new continuous ambient
     * sources to get.
     */
    void refreshNearby(Tile loc, long depth);

    /**
     * Registry that sound events and ambient names are resolved against. The abstract controller
     * returns the platform item registry taken at construction.
     */
    EntityRegistry getRegistry();

    /**
     * Lets go of what this controller holds. What that covers is left to each implementation.
     */
    void release();

    void updatePlayback(GameSession2<?> world);

    /**
     * Takes the set by name. It is separate from setSoundSet, which takes a key.
     */
    void loadSoundSet(String name);

    /**
     * Handle a player move. Continuous audio stuff
     */
    void onPlayerTileChanged(Tile previousTile, long previousDepth, Tile currentTile, long currentDepth);

    /**
     * Cuts off the music.
     * @param state The new state to set
     */
    void setSilenced(boolean state);

    /**
     * Remove a continuously playing sound from the given tile.
     * @param sound The sound to remove
     * @param loc The required tile location
     * @param depth The world depth
     */
    void removeSound(Descriptor sound, Tile loc, long depth);

    /**
     * Clears all continuous ambient sounds.
     */
    void clearSounds();

    /**
     * Add a continuously playing sound to the given tile. The tile is
     * copied when stored; if a matching tile is already stored, that one
     * is used.
     * @param sound The sound to add
     * @param loc The required tile location
     * @param depth The world depth
     */
    void addSound(Descriptor sound, Tile loc, long depth);

    /**
     * Move a continuously playing sound from one tile to another.
     * @param sound The sound to move
     * @param from The current tile
     * @param to The target tile
     * @param fromDepth The depth of the from tile
     * @param toDepth The depth of the to tile
     */
    void moveSound(Descriptor sound, Tile from, Tile to, long fromDepth, long toDepth);

    /**
     * Play a sound effect at the provided location at the given depth.
     *
     * @param sound The sound to play
     * @param loc The tile to play at
     * @param depth The depth level
     */
    void playSoundAt(Descriptor sound, Tile loc, long depth);

    /**
     * Selects a sound set by key. The key is passed through as given.
     */
    void setSoundSet(String key);
}
