/*
 * Decides whether a decoration may go at a position by testing its eight neighbours, with each
 * direction switched on by its own flag. At runtime, allows checks each enabled neighbour through
 * isOpenTile, which consults NPCs, decorations and the block chunk's flag byte. During generation,
 * allowsAt uses isNeighborClear against the MapGen in progress. Both walk the directions in the
 * same order and return false at the first neighbour that fails. The invert flag flips each test
 * from requiring an open neighbour to requiring a blocked one. load fills the flags through
 * loadFields.
 */
package com.brararix.core.map.decorator.restriction.open;

import app.geometry.Tile;
import app.geometry.GridPoint;
import b.b.a.t.config.ConfigLookup;
import app.util.log.Log2;
import app.map.gen.MapGen;
import app.map.gen.MapTile;
import app.util.math.CoordinateUtil;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.util2.ParseUtil;
import app.util2.Provider;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import world.npc.NpcChunk;
import world.BlockChunk;
import app.tileset.ByteFlags;

import com.brararix.core.map.decorator.restriction.base.DecoratorRestrictionBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.brararix.core.map.decorator.restriction.open.OpenRestrictionIniField.*;

public class OpenRestriction extends DecoratorRestrictionBase<OpenRestrictionIniField> {

    /**
     * Off unless it loads as true. When on, a non-walkable decoration on a neighbour makes that
     * neighbour blocked in both checks.
     */
    private boolean checkDecorators;
    private boolean checkNpcs;
    /**
     * Direction flags: left and right are x-1 and x+1, top is y+1 and bottom is y-1, and the
     * diagonals combine them. A false flag skips that neighbour entirely.
     */
    private boolean leftOpen;
    private boolean rightOpen;
    private boolean topOpen;
    private boolean bottomOpen;
    private boolean topLeftOpen;
    private boolean topRightOpen;
    private boolean bottomLeftOpen;
    private boolean bottomRightOpen;
    /**
     * When true, an enabled neighbour must be blocked instead of open. It does not change the
     * out-of-bounds rejection in allowsAt.
     */
    private boolean invert;

    public OpenRestriction() {
        super("aeb24ed7-ffd4-4167-967a-ff2b7eb3797a", "Open Tiles", 0x50);
    }

    /**
     * Tests one absolute tile. An NPC on it blocks it, then any non-walkable decoration does;
     * otherwise the high bit of the tile's flag byte in the resolved block chunk decides. Every
     * return path recycles gpos and releases localPos once, so any new exit has to do the same.
     */
    private boolean isOpenTile(Provider provider, DecorationCache decorCache, NpcCache npcCache, Tile pos, long chunkSize) {
        GridPoint gpos = GridPoint.fromPosition(pos, chunkSize);
        // Lookups are indexed by the chunk from GridPoint and by tile coordinates local to that
        // chunk, which is why both forms are built.
        Tile localPos = CoordinateUtil.toLocalCoords(pos);
        NpcChunk npcsInChunk;
        // The assignment inside the condition loads the NPC chunk only when NPC checks are on. A
        // null chunk is treated as having no NPCs.
        if (checkNpcs && (npcsInChunk = npcCache.getOrLoadEntry(gpos)) != null) {
            if (npcsInChunk.getNpc(localPos) != null) {
                gpos.recycle();
                localPos.release();
                return false;
            }
        }
        if (checkDecorators) {
            DecoratorStore decStore = decorCache.getStore(gpos);
            if (decStore != null) {
                List<DecoratorDefinition> decors = decStore.decoratorsAt(localPos);
                // One non-walkable decoration is enough to block the tile; walkable ones are
                // ignored.
                if (decors != null && !decors.isEmpty()) {
                    for (int i = 0, s = decors.size(); i < s; i++) {
                        if (!decors.get(i).isWalkable()) {
                            gpos.recycle();
                            localPos.release();
                            return false;
                        }
                    }
                }
            }
        }
        // Reached only when nothing blocked the tile, so the terrain alone decides.
        BlockChunk data = provider.resolve(gpos);
        if (data != null) {
            byte bflags = data.get((int) localPos.getX(), (int) localPos.getY());
            gpos.recycle();
            localPos.release();
            return ByteFlags.hasHighBit(bflags);
        }
        // A chunk the provider cannot resolve counts as blocked. That refuses the placement when
        // invert is off and passes this direction when invert is on.
        Log2.errorWith("Failing " + getDisplayName() + " check, chunk doesn't exist " + gpos, this);
        gpos.recycle();
        localPos.release();
        return false;
    }

    // Always inspects the tile to the left of (x, y).
    private boolean isNeighborClear(MapGen gen, long x, long y, long chunkSize) {
        // A neighbour that MapGen does not mark special is never clear.
        if (!gen.isSpecial(x - 1, y)) {
            return false;
        }
        if (checkDecorators) {
            Tile pos = Tile.of(x - 1, y);
            // Decorations here are the pending generation candidates keyed by tile, not placed
            // decorations from a cache.
            List<DecoratorDefinition> tileDecors = gen.getTileCandidates().get(pos);
            pos.release();
            if (tileDecors != null && !tileDecors.isEmpty()) {
                for (int i = 0, s = tileDecors.size(); i < s; i++) {
                    if (!tileDecors.get(i).isWalkable()) {
                        return false;
                    }
                }
            }
        }
        if (checkNpcs) {
            Tile pos = Tile.of(x - 1, y);
            // Any MapTile entry at the tile counts as an NPC being there; the entry's contents are
            // not inspected.
            MapTile tileNpc = gen.getTiles().get(pos);
            pos.release();
            if (tileNpc != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void load(Map<String, String> map) {
        // Re-keys the raw ini strings by enum constant so loadFields can look each field up
        // directly. A missing key stores null.
        Map<OpenRestrictionIniField, String> myFields = new HashMap<>();
        OpenRestrictionIniField[] values = OpenRestrictionIniField.values();
        for (OpenRestrictionIniField val : values) {
            myFields.put(val, map.get(val.getKey()));
        }
        loadFields(myFields);
    }

    @Override
    public boolean allows(Provider provider, DecorationCache decorCache, NpcCache npcCache, Random rando, Tile pos, long chunkSize) {
        long x = pos.getX();
        long y = pos.getY();
        Tile checkPos;
        boolean isOpen;
        if (leftOpen) {
            checkPos = Tile.of(x - 1, y);
            isOpen = isOpenTile(provider, decorCache, npcCache, checkPos, chunkSize);
            checkPos.release();
            // Without invert, a closed neighbour fails; with invert, an open one fails. Example:
            // with leftOpen and invert set and the tile at (x-1, y) open, the method returns
            // false.
            if (invert ? isOpen : !isOpen) return false;
        }
        if (rightOpen) {
            checkPos = Tile.of(x + 1, y);
            isOpen = isOpenTile(provider, decorCache, npcCache, checkPos, chunkSize);
            checkPos.release();
            if (invert ? isOpen : !isOpen) return false;
        }
        if (topOpen) {
            checkPos = Tile.of(x, y + 1);
            isOpen = isOpenTile(provider, decorCache, npcCache, checkPos, chunkSize);
            checkPos.release();
            if (invert ? isOpen : !isOpen) return false;
        }
        if (bottomOpen) {
            checkPos = Tile.of(x, y - 1);
            isOpen = isOpenTile(provider, decorCache, npcCache, checkPos, chunkSize);
            checkPos.release();
            if (invert ? isOpen : !isOpen) return false;
        }
        if (topLeftOpen) {
            checkPos = Tile.of(x - 1, y + 1);
            isOpen = isOpenTile(provider, decorCache, npcCache, checkPos, chunkSize);
            checkPos.release();
            if (invert ? isOpen : !isOpen) return false;
        }
        if (bottomLeftOpen) {
            checkPos = Tile.of(x - 1, y - 1);
            isOpen = isOpenTile(provider, decorCache, npcCache, checkPos, chunkSize);
            checkPos.release();
            if (invert ? isOpen : !isOpen) return false;
        }
        if (topRightOpen) {
            checkPos = Tile.of(x + 1, y + 1);
            isOpen = isOpenTile(provider, decorCache, npcCache, checkPos, chunkSize);
            checkPos.release();
            if (invert ? isOpen : !isOpen) return false;
        }
        if (bottomRightOpen) {
            checkPos = Tile.of(x + 1, y - 1);
            isOpen = isOpenTile(provider, decorCache, npcCache, checkPos, chunkSize);
            checkPos.release();
            if (invert ? isOpen : !isOpen) return false;
        }
        // Reached when every enabled direction passed, and also when no direction is enabled.
        return true;
    }

    @Override
    public boolean allowsAt(Random rando, MapGen gen, Tile pos, long chunkSize) {
        long x = pos.getX();
        long y = pos.getY();
        Tile checkPos;
        boolean isOpen;
        if (leftOpen) {
            checkPos = Tile.of(x - 1, y);
            // A neighbour outside the generation bounds fails outright, before invert is
            // considered, so an inverted edge check still rejects the position.
            if (!gen.isInBounds(checkPos)) {
                Log2.infoWith("Failing Open Tiles check at " + checkPos + ", outside BiomeContent", this);
                checkPos.release();
                return false;
            }
            // isNeighborClear inspects the tile left of the point it is given, so passing the
            // centre (x, y) inspects checkPos itself.
            isOpen = isNeighborClear(gen, x, y, chunkSize);
            checkPos.release();
            if (invert ? isOpen : !isOpen) return false;
        }
        if (rightOpen) {
            checkPos = Tile.of(x + 1, y);
            if (!gen.isInBounds(checkPos)) {
                Log2.infoWith("Failing Open Tiles check at " + checkPos + ", outside BiomeContent", this);
                checkPos.release();
                return false;
            }
            // Adding 1 to checkPos.getX() cancels isNeighborClear's x-1 step. For pos (10, 5),
            // checkPos is (11, 5), 12 is passed and tile (11, 5) is inspected; every later
            // direction uses the same pattern.
            isOpen = isNeighborClear(gen, checkPos.getX() + 1, checkPos.getY(), chunkSize);
            checkPos.release();
            if (invert ? isOpen : !isOpen) return false;
        }
        if (topOpen) {
            checkPos = Tile.of(x, y + 1);
            if (!gen.isInBounds(checkPos)) {
                Log2.infoWith("Failing Open Tiles check at " + checkPos + ", outside BiomeContent", this);
                checkPos.release();
                return false;
            }
            isOpen = isNeighborClear(gen, checkPos.getX() + 1, checkPos.getY(), chunkSize);
            checkPos.release();
            if (invert ? isOpen : !isOpen) return false;
        }
        if (bottomOpen) {
            checkPos = Tile.of(x, y - 1);
            if (!gen.isInBounds(checkPos)) {
                Log2.infoWith("Failing Open Tiles check at " + checkPos + ", outside BiomeContent", this);
                checkPos.release();
                return false;
            }
            isOpen = isNeighborClear(gen, checkPos.getX() + 1, checkPos.getY(), chunkSize);
            checkPos.release();
            if (invert ? isOpen : !isOpen) return false;
        }
        if (topLeftOpen) {
            checkPos = Tile.of(x - 1, y + 1);
            if (!gen.isInBounds(checkPos)) {
                Log2.infoWith("Failing Open Tiles check at " + checkPos + ", outside BiomeContent", this);
                checkPos.release();
                return false;
            }
            isOpen = isNeighborClear(gen, checkPos.getX() + 1, checkPos.getY(), chunkSize);
            checkPos.release();
            if (invert ? isOpen : !isOpen) return false;
        }
        if (bottomLeftOpen) {
            checkPos = Tile.of(x - 1, y - 1);
            if (!gen.isInBounds(checkPos)) {
                Log2.infoWith("Failing Open Tiles check at " + checkPos + ", outside BiomeContent", this);
                checkPos.release();
                return false;
            }
            isOpen = isNeighborClear(gen, checkPos.getX() + 1, checkPos.getY(), chunkSize);
            checkPos.release();
            if (invert ? isOpen : !isOpen) return false;
        }
        if (topRightOpen) {
            checkPos = Tile.of(x + 1, y + 1);
            if (!gen.isInBounds(checkPos)) {
                Log2.infoWith("Failing Open Tiles check at " + checkPos + ", outside BiomeContent", this);
                checkPos.release();
                return false;
            }
            isOpen = isNeighborClear(gen, checkPos.getX() + 1, checkPos.getY(), chunkSize);
            checkPos.release();
            if (invert ? isOpen : !isOpen) return false;
        }
        if (bottomRightOpen) {
            checkPos = Tile.of(x + 1, y - 1);
            if (!gen.isInBounds(checkPos)) {
                Log2.infoWith("Failing Open Tiles check at " + checkPos + ", outside BiomeContent", this);
                checkPos.release();
                return false;
            }
            isOpen = isNeighborClear(gen, checkPos.getX() + 1, checkPos.getY(), chunkSize);
            checkPos.release();
            if (invert ? isOpen : !isOpen) return false;
        }
        return true;
    }

    /**
     * Returns a fresh, unloaded instance; load must run on it before its flags mean anything.
     */
    @Override
    public OpenRestriction copy() {
        return new OpenRestriction();
    }

    /**
     * Public, so an already enum-keyed map can be applied without going through load.
     */
    public void loadFields(Map<OpenRestrictionIniField, String> map) {
        setDisplayName(map.get(RESTRICTION_NAME));
        // Boolean.parseBoolean yields true only for the text "true" in any case, so null or any
        // other text gives false.
        this.leftOpen = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(IS_LEFT_OPEN, map));
        this.rightOpen = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(IS_RIGHT_OPEN, map));
        this.topOpen = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(IS_TOP_OPEN, map));
        this.bottomOpen = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(IS_BOTTOM_OPEN, map));
        this.topLeftOpen = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(IS_TOP_LEFT_OPEN, map));
        this.bottomLeftOpen = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(IS_BOTTOM_LEFT_OPEN, map));
        this.topRightOpen = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(IS_TOP_RIGHT_OPEN, map));
        this.bottomRightOpen = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(IS_BOTTOM_RIGHT_OPEN, map));
        this.checkDecorators = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(IS_CHECK_DECORATORS, map));
        this.checkNpcs = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(IS_CHECK_NPCS, map));
        // Only invert is parsed with ParseUtil and a literal false fallback instead of
        // ConfigLookup.
        this.invert = ParseUtil.parseBooleanOrDefault(map.get(IS_INVERT), false);
    }
}
