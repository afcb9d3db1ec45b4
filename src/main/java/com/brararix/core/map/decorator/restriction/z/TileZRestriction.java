/*
 * Decides whether a decorator may sit on a tile by looking at the same local cell one layer deeper
 * and/or one layer shallower. For each neighbour layer that a flag enables, allows resolves that
 * layer's block chunk, decorator store and NPC chunk. It then rejects the tile when those chunks
 * aren't loaded, when any decorator already occupies the cell, when an enabled NPC check finds an
 * NPC there, or when the block byte fails the open or wall test. The flags are set only through
 * load and applyConfig, so a fresh instance enables no layer and allows every tile.
 */
package com.brararix.core.map.decorator.restriction.z;

import app.util.math.CoordinateUtil;
import b.b.a.t.config.ConfigLookup;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import app.map.gen.MapGen;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.util2.Provider;
import world.BlockChunk;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import world.npc.NpcChunk;

import com.brararix.core.map.decorator.restriction.DecoratorRestriction;
import com.brararix.core.map.decorator.restriction.base.DecoratorRestrictionBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TileZRestriction extends DecoratorRestrictionBase<TileZRestrictionIniField>
{
    /**
     * When true, an NPC on the neighbouring cell blocks placement; it has no effect unless an open
     * or wall flag enables that layer's check.
     */
    private boolean blockedByNpc;

    /**
     * Per-layer requirements; when both flags of a layer are set, the open test wins because the
     * wall test sits in an else branch.
     */
    private boolean shallowerOpen;
    private boolean shallowerWall;
    private boolean deeperOpen;
    private boolean deeperWall;

    public TileZRestriction()
    {
        super("978746b7-3572-48fb-9f67-ac19f075752d", "TileZRestriction", 20);
    }

    /**
     * Returns a new instance with every flag false; nothing is copied from this one, so the copy
     * needs its own load.
     */
    @Override
    public DecoratorRestriction<TileZRestrictionIniField> copy()
    {
        return new TileZRestriction();
    }

    /**
     * Looks up each enum field by its key; keys absent from properties map to null and are passed
     * to applyConfig as such.
     */
    @Override
    public void load(Map<String, String> properties)
	{
        Map<TileZRestrictionIniField, String> values = new HashMap<>();
        for (final TileZRestrictionIniField field : TileZRestrictionIniField.values())
        {
            values.put(field, properties.get(field.getKey()));
        }

        applyConfig(values);
    }

	@Override
    public boolean allows(Provider provider, DecorationCache decorationCache, NpcCache npcCache, Random gameRand, Tile tile, long zoomState)
    {
        // The deeper layer is checked first, and any failure returns false before the shallower
        // layer is looked at.
        if (deeperOpen || deeperWall)
        {
            // The temporary point is recycled as soon as the deeper point has been derived from
            // it, and the deeper point once the three lookups have used it.
            final GridPoint point = GridPoint.fromPosition(tile, zoomState);
            final GridPoint deeper = point.minusZ();
            point.recycle();

            final BlockChunk blockChunk = provider.resolve(deeper);
            final DecoratorStore store = decorationCache.getStore(deeper);
            final NpcChunk layer = npcCache.getOrLoadEntry(deeper);
            deeper.recycle();
            // A missing block chunk or decorator store rejects the tile with a warning; a missing
            // NPC chunk only skips the NPC check.
            if (blockChunk == null || store == null)
            {
                Log2.warnWith("Deeper chunk isn't real yet, can't pass decorator restriction", this);
                return false;
            }

            // Local coordinates come from the original tile, so the same cell position is read on
            // the neighbouring layer; the tile is released on every exit after this point.
            final Tile deeperTile = CoordinateUtil.toLocalCoords(tile);

            // We need to check to make sure that something hasn't been placed on the deeper block.
            final List<DecoratorDefinition> existing = store.decoratorsAt(deeperTile);
            if (existing != null && !existing.isEmpty())
            {
                deeperTile.release();
                return false;
            }
            if (blockedByNpc && layer != null && layer.getNpc(deeperTile) != null)
            {
                deeperTile.release();
                return false;
            }

            // Sign extension makes bz & 0xFFFFFF80 equal -128 when the byte's high bit is set and
            // 0 otherwise; for example (byte) 0x85 gives -128 and passes the open test, while 0x05
            // gives 0 and passes the wall test.
            final byte bz = blockChunk.get((int) deeperTile.getX(), (int) deeperTile.getY());
            if (deeperOpen)
            {
                // If the block isn't open, this position is not allowed:
                if ((bz & 0xFFFFFF80) != -128)
                {
                    deeperTile.release();
                    return false;
                }
            }
            else if (deeperWall)
            {
                if ((bz & 0xFFFFFF80) != 0)
                {
                    deeperTile.release();
                    return false;
                }
            }
            deeperTile.release();
        }
        // Mirrors the deeper check one layer up via plusZ; when both layers are configured, both
        // must pass.
        if (shallowerOpen || shallowerWall)
        {
            final GridPoint point = GridPoint.fromPosition(tile, zoomState);
            final GridPoint shallower = point.plusZ();
            point.recycle();

            final BlockChunk blockChunk = provider.resolve(shallower);
            final DecoratorStore store = decorationCache.getStore(shallower);
            final NpcChunk layer = npcCache.getOrLoadEntry(shallower);
            shallower.recycle();
            if (blockChunk == null || store == null)
            {
                Log2.warnWith("Shallower chunk isn't real yet, can't pass decorator restriction", this);
                return false;
            }

            final Tile shallowerTile = CoordinateUtil.toLocalCoords(tile);
            final List<DecoratorDefinition> existing = store.decoratorsAt(shallowerTile);
            if (existing != null && !existing.isEmpty())
            {
                shallowerTile.release();
                return false;
            }
            if (blockedByNpc && layer != null && layer.getNpc(shallowerTile) != null)
            {
                shallowerTile.release();
                return false;
            }

            final byte bz = blockChunk.get((int) shallowerTile.getX(), (int) shallowerTile.getY());
            if (shallowerOpen)
            {
                // If the block isn't open, this position is not allowed:
                if ((bz & 0xFFFFFF80) != -128)
                {
                    shallowerTile.release();
                    return false;
                }
            }
            else if (shallowerWall)
            {
                if ((bz & 0xFFFFFF80) != 0)
                {
                    shallowerTile.release();
                    return false;
                }
            }
            shallowerTile.release();
        }
        return true;
    }

	/**
	 * Always refuses; this overload does no neighbour checks.
	 */
	@Override
	public boolean allowsAt(Random random, MapGen generator, Tile where, long zoomState)
	{
		return false;
	}

    public void applyConfig(Map<TileZRestrictionIniField, String> properties)
    {
        super.setDisplayName(properties.get(TileZRestrictionIniField.RESTRICTION_NAME));
        // Boolean.valueOf is true only for the text true in any letter case; null or any other
        // text gives false.
        this.deeperOpen = Boolean.valueOf(ConfigLookup.getValueOrDefault(TileZRestrictionIniField.IS_DEEPER_OPEN, properties));
        this.shallowerOpen = Boolean.valueOf(ConfigLookup.getValueOrDefault(TileZRestrictionIniField.IS_SHALLOWER_OPEN, properties));
        this.deeperWall = Boolean.valueOf(ConfigLookup.getValueOrDefault(TileZRestrictionIniField.IS_DEEPER_WALL, properties));
        this.shallowerWall = Boolean.valueOf(ConfigLookup.getValueOrDefault(TileZRestrictionIniField.IS_SHALLOWER_WALL, properties));
        this.blockedByNpc = Boolean.valueOf(ConfigLookup.getValueOrDefault(TileZRestrictionIniField.IS_BLOCKED_BY_NPC, properties));
    }
}
