package com.brararix.core.map.decorator.restriction.never;

import app.geometry.Tile;
import app.map.gen.MapGen;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.util2.Provider;

import com.brararix.core.map.decorator.restriction.DecoratorRestriction;
import com.brararix.core.map.decorator.restriction.base.DecoratorRestrictionBase;
import com.brararix.core.map.decorator.restriction.base.NameOnlyRestrictionIniField;

import java.util.Map;
import java.util.Random;

/**
 * A decorator restriction that never allows a decoration. There are no
 * fields which require validation (all spawning logic is hand-coded)
 * so there really is no ini field validation piece.
 *
 * It uses the base, name-only ini field validation enum instead of
 * explicitly defining its own.
 */
public class ZalvaTroDecoratorRestriction extends DecoratorRestrictionBase<NameOnlyRestrictionIniField> {

    public ZalvaTroDecoratorRestriction() {
        super("1643b48e-52b2-4ba8-8c71-fdae3a21b202", "Never Spawn", 0x00);
    }

    /**
     * Needed to spawn a new instance of self.
     *
     * @return New instance.
     */
    @Override
    public DecoratorRestriction<NameOnlyRestrictionIniField> copy() {
        return new ZalvaTroDecoratorRestriction();
    }

    /**
     * Loads the values needed from the given map.
     *
     * @param map Values read from ini
     */
    @Override
    public void load(Map<String, String> map) {
        // Only the display name is read; any other keys in the map are ignored.
        setDisplayName(map.get(NameOnlyRestrictionIniField.RESTRICTION_NAME.getKey()));
    }

    /**
     * @param provider  Provider
     * @param decorCache cache for existing decorations
     * @param npcCache  cache for existing NPCs
     * @param rando     Random
     * @param pos       Position we are trying to spawn in
     * @param chunkSize Size of grid chunks
     *
     * @return true if it is allowed to decorate in this spot
     */
    @Override
    public boolean allows(Provider provider, DecorationCache decorCache, NpcCache npcCache, Random rando, Tile pos, long chunkSize) {
        // Ignores every argument and draws nothing from rando, so null caches or positions are
        // harmless here.
        return false;
    }

    /**
     * @param rando     Random
     * @param gen       map gen in progress
     * @param pos       Position we are trying to spawn in
     * @param chunkSize Size of grid chunks
     *
     * @return true if it is allowed to decorate in this spot
     */
    @Override
    public boolean allowsAt(Random rando, MapGen gen, Tile pos, long chunkSize) {
        // Also refuses during map generation, so neither check path lets the decoration through.
        return false;
    }

}
