/*
 * Finds a reachable tile at a randomized minimum distance from a position, or from the player, and
 * runs one target effect between the original position and the tile found. loadParams reads the
 * target guid, the size range and the search flags. applySingle turns the size range into a random
 * minimum distance, asks the purchase state's findTileNearPoint for a tile meeting the open, item
 * and NPC options, and hands that tile to the effect state. When no tile is found it logs a
 * warning and runs nothing.
 */
package com.brararix.core.effect.pattern;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util2.ParseUtil;
import entity.CharacterBase;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class PatternRandomPathableEffect extends TileEffectBase<PatternRandomPathableIniField> implements SingleTileEffectDefinition<PatternRandomPathableIniField> {

    private String targetEffectGuid;
    private int maxTileSize;
    private int minTileSize;

    private boolean isSourceToDest;
    private boolean isPlayerOrigin;
    private boolean isSkipOrigin;
    private boolean isRequireTargetOpen;
    private boolean isRequireNoItemsInTarget;
    private boolean isPathBlockedByNpcs;

    public PatternRandomPathableEffect() {
        super(PatternRandomPathableEffect.class.getSimpleName(), "c0558dc8-fd7a-4c4e-be6b-569c60a635bc", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);
        // Read raw from the map, so a missing key leaves it null.
        this.targetEffectGuid = params.get(PatternRandomPathableIniField.TARGET_EFFECT_GUID.getKey());

        this.isSourceToDest = ParseUtil.parseBooleanWithFallback(params.get(PatternRandomPathableIniField.IS_SOURCE_TO_DEST.getKey()), PatternRandomPathableIniField.IS_SOURCE_TO_DEST.getDefault());
        this.maxTileSize = ParseUtil.parseIntWithFallback(params.get(PatternRandomPathableIniField.MAX_TILE_SIZE.getKey()), PatternRandomPathableIniField.MAX_TILE_SIZE.getDefault());
        this.minTileSize = ParseUtil.parseIntWithFallback(params.get(PatternRandomPathableIniField.MIN_TILE_SIZE.getKey()), PatternRandomPathableIniField.MIN_TILE_SIZE.getDefault());
        this.isSkipOrigin = ParseUtil.parseBooleanWithFallback(params.get(PatternRandomPathableIniField.IS_SKIP_ORIGIN.getKey()), PatternRandomPathableIniField.IS_SKIP_ORIGIN.getDefault());
        this.isPlayerOrigin = ParseUtil.parseBooleanWithFallback(params.get(PatternRandomPathableIniField.IS_PLAYER_ORIGIN.getKey()), PatternRandomPathableIniField.IS_PLAYER_ORIGIN.getDefault());
        this.isRequireTargetOpen = ParseUtil.parseBooleanWithFallback(params.get(PatternRandomPathableIniField.IS_REQUIRE_TARGET_OPEN.getKey()), PatternRandomPathableIniField.IS_REQUIRE_TARGET_OPEN.getDefault());
        this.isRequireNoItemsInTarget = ParseUtil.parseBooleanWithFallback(params.get(PatternRandomPathableIniField.IS_REQUIRE_NO_ITEMS_IN_TARGET.getKey()), PatternRandomPathableIniField.IS_REQUIRE_NO_ITEMS_IN_TARGET.getDefault());
        this.isPathBlockedByNpcs = ParseUtil.parseBooleanWithFallback(params.get(PatternRandomPathableIniField.IS_PATH_BLOCKED_BY_NPCS.getKey()), PatternRandomPathableIniField.IS_PATH_BLOCKED_BY_NPCS.getDefault());
    }

    @Override
    public TileEffectDefinition<PatternRandomPathableIniField> copy() {
        return new PatternRandomPathableEffect();
    }

    @Override
    public void applySingle(GameSession2<?> session2, Tile position, long depth) {
        Tile targetPosition = position;
        if(isPlayerOrigin) {
            // Player origin moves only the search center and the character lookup; the effect
            // still uses the original position as one end.
            targetPosition = session2.getItemState().getPlayerEntity().getLocation();
            if(session2.getItemState().getPlayerEntity().getCreatedAt() != depth) {
                // A mismatch is only logged; the search continues from the player location.
                Log2.errorWith("**** Running find pathable effect around player, but player depth doesn't match event depth! "+ getName() + ". Player: " + session2.getItemState().getPlayerEntity().getCreatedAt() + " != " + depth, this);
            }
        }
        CharacterBase characterBase = TileEffectBase.findCharacterAt(session2, targetPosition, depth);

        // Example: min 2 and max 5 give a spread of 3; a min of 0 or below uses the whole max, so
        // the defaults 0 and 1 give a spread of 1.
        int spread = this.minTileSize <= 0 ? this.maxTileSize : this.maxTileSize - this.minTileSize;
        if(this.minTileSize <= 0) {
            // Writes back to the field, so a negative configured minimum stays 0 for later calls
            // until loadParams runs again.
            this.minTileSize = 0;
        }

        // A spread of 0 draws no random number, so the minimum distance is exactly minTileSize.
        int randomDistance = spread == 0 ? 0 : session2.getWorldRandom().getGameRandom().nextInt(spread);
        double minDistance = (minTileSize + randomDistance) * 1.0F;
        // Example: defaults with a draw of 0 give minDistance 0.0, which is raised to 1.0; a value
        // of 1 or more is left as is.
        if(this.isSkipOrigin && minDistance < 1) {
            minDistance++;
        }

        Tile valid = session2.getPurchaseState().findTileNearPoint(session2, characterBase, targetPosition, depth, minDistance, this.isRequireTargetOpen, this.isRequireNoItemsInTarget, this.isPathBlockedByNpcs);
        Log2.infoWith("Searched and found: " + valid, this);
        if(valid == null) {
            Log2.warnWith("Failed to find pathable tile from " + targetPosition + " @ " + depth + " with min distance: " + randomDistance, this);
            return;
        }

        // Source-to-dest makes the original position the source and the found tile the
        // destination; otherwise the two swap.
        if(this.isSourceToDest) {
            session2.getEffectState().runTileEffect(session2, this.targetEffectGuid, position, valid, depth);
        }
        else {
            session2.getEffectState().runTileEffect(session2, this.targetEffectGuid, valid, position, depth);
        }
    }

}
