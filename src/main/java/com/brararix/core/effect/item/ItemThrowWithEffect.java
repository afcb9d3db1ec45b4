/*
 * Launches a newly created item as a foreground throw ephemera from the source tile to the
 * destination tile. loadParams reads the item definition GUID, two landing switches and an impact
 * event. applyDirectional resolves the definition, creates an item instance, builds a one-point
 * path to the destination centre, and hands everything to ThrowItemEphemera. Nothing is thrown
 * when the GUID is absent or does not resolve.
 */
package com.brararix.core.effect.item;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.item.Item;
import app.item.ItemInstance;
import app.util.log.Log2;
import app.util2.ParseUtil;
import entity.CharacterBase;
import game.ephemera.ThrowItemEphemera;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ItemThrowWithEffect extends TileEffectBase<ItemThrowWithEffectIniField>
        implements DirectionalTileEffectDefinition<ItemThrowWithEffectIniField> {

    /**
     * This is the raw config GUID; when it is null, applyDirectional returns at once.
     */
    private String itemDefinitionGuid;
    private boolean addAtDestination;
    private boolean cantLandOnWall;
    private String eventToRun;

    public ItemThrowWithEffect() {
        super(ItemThrowWithEffect.class.getSimpleName(),
                "6c9bc21e-8244-4474-a5a0-75db5deb6832",
                EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> startupParams) {
        super.loadParams(startupParams);

        String rawParam;

        // ITEM_DEFINITION_GUID
        rawParam = startupParams.get(ItemThrowWithEffectIniField.ITEM_DEFINITION_GUID.getKey());
        this.itemDefinitionGuid = rawParam;

        // IS_ADD_AT_DESTINATION
        rawParam = startupParams.get(ItemThrowWithEffectIniField.IS_ADD_AT_DESTINATION.getKey());
        addAtDestination = ParseUtil.parseBooleanOrDefault(rawParam, false);

        // IS_CANT_LAND_ON_WALL
        rawParam = startupParams.get(ItemThrowWithEffectIniField.IS_CANT_LAND_ON_WALL.getKey());
        cantLandOnWall = ParseUtil.parseBooleanOrDefault(rawParam, false);

        // EVENT_TO_RUN
        rawParam = startupParams.get(ItemThrowWithEffectIniField.EVENT_TO_RUN.getKey());
        eventToRun = rawParam;
    }

    @Override
    public TileEffectDefinition<ItemThrowWithEffectIniField> copy() {
        return new ItemThrowWithEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> c, Tile s, Tile d, long tk) {
        Item itemDef;
        ItemInstance item;
        WorldPoint start;
        WorldPoint end;
        List<WorldPoint> throwPath;
        CharacterBase source;

        if (itemDefinitionGuid == null) return;

        itemDef = c.getAchievementState().getItemDefinitions().getItem(itemDefinitionGuid);
        if (itemDef == null) {
            Log2.warnWith("Not throwing item with effect. No item defined for "
                    + itemDefinitionGuid, this);
            return;
        }
        // A new instance is created on every call, so each throw carries its own item.
        item = c.getAchievementState().getItemDefinitions().createItemFromEntity(c, itemDef, tk);

        // Throw from the center of the source tile to the center of the destination tile
        start = WorldPoint.of((s.getX() * 1f) + 0.5f, (s.getY() * 1f) + 0.5f);

        end = WorldPoint.of((d.getX() * 1f) + 0.5f, (d.getY() * 1f) + 0.5f);

        throwPath = new ArrayList<>();
        // The path holds only the end point; the ephemera starts at start and flies to it.
        throwPath.add(end);

        // This is null when no character stands on the source tile, and it is passed on unchanged.
        source = findCharacterAt(c, s, tk);

        // Wall-clock milliseconds from the ephemeral store are passed alongside the tick.
        c.getEphemeraState().addForegroundEphemera(ThrowItemEphemera.obtainThrow(
                c, source, item, addAtDestination, cantLandOnWall, start, throwPath,
                tk, c.getEphemeralStore().getTimeMs(), eventToRun,
                null, false, true
        ));
    }
}
