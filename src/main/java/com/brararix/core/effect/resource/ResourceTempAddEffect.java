/*
 * Gives the character on one of two tiles a temporary stat modifier, or removes it. loadParams
 * parses config into fields, passing each field's default as the fallback, and applyDirectional
 * reads them. Adding builds a one-entry GameDataRegistry holding a RangedValue whose amount mixes
 * a fixed value, percents of the stat's max and current sums, and level scaling. The registry is
 * then stored in the character's status effects under modifierKey, and removing deletes the entry
 * under that same key.
 */
package com.brararix.core.effect.resource;

import entity.CharacterBase;
import app.metrics.aggregate.GameDataRegistry;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.metrics.entry.StatCategory;
import app.geometry.Tile;
import app.util.log.Log2;
import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;
import java.util.UUID;

/** Adds or removes a temporary resource modifier on the character at a tile. */
public class ResourceTempAddEffect extends TileEffectBase<ResourceTempAddIniField> implements DirectionalTileEffectDefinition<ResourceTempAddIniField> {

    /**
     * False turns applyDirectional into removal of the modifier stored under modifierKey.
     */
    private boolean isAdd = true;
    private String modifierKey;
    private float playerLevelMultiplier = 0.0f;
    private float hostLevelMultiplier = 0;
    /**
     * True targets the player's tile instead of the action tile.
     */
    private boolean isReversed = false;
    private String resource;
    private double fixedValue;
    private float percentOfMax;
    private float percentOfCurrent;
    private boolean isSubtract;

    public ResourceTempAddEffect() {
        super(ResourceTempAddEffect.class.getSimpleName(), "290a363d-3690-425e-b354-e4cb9dcd0ffc", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);
        modifierKey = params.get(ResourceTempAddIniField.MODIFIER_KEY.getKey());
        // A generated key differs on every load, so a removal only matches a modifier that was
        // added under the same configured key.
        if (modifierKey == null || modifierKey.isEmpty()) {
            Log2.errorWith("Loaded empty modifier key - generating", this);
            modifierKey = UUID.randomUUID().toString();
        }
        hostLevelMultiplier = ParseUtil.parseFloatWithFallback(params.get(ResourceTempAddIniField.HOST_LEVEL_MULTIPLIER.getKey()), ResourceTempAddIniField.HOST_LEVEL_MULTIPLIER.getDefault());
        playerLevelMultiplier = ParseUtil.parseFloatWithFallback(params.get(ResourceTempAddIniField.PLAYER_LEVEL_MULTIPLIER.getKey()), ResourceTempAddIniField.PLAYER_LEVEL_MULTIPLIER.getDefault());
        isAdd = ParseUtil.parseBooleanWithFallback(params.get(ResourceTempAddIniField.IS_ADD.getKey()), ResourceTempAddIniField.IS_ADD.getDefault());
        isReversed = ParseUtil.parseBooleanWithFallback(params.get(ResourceTempAddIniField.IS_REVERSED.getKey()), ResourceTempAddIniField.IS_REVERSED.getDefault());
        isSubtract = ParseUtil.parseBooleanWithFallback(params.get(ResourceTempAddIniField.IS_SUBTRACT.getKey()), ResourceTempAddIniField.IS_SUBTRACT.getDefault());

        resource = params.get(ResourceTempAddIniField.RESOURCE.getKey());
        percentOfMax = ParseUtil.parseFloatWithFallback(params.get(ResourceTempAddIniField.PERCENT_OF_MAX.getKey()), ResourceTempAddIniField.PERCENT_OF_MAX.getDefault());
        percentOfCurrent = ParseUtil.parseFloatWithFallback(params.get(ResourceTempAddIniField.PERCENT_OF_CURRENT.getKey()), ResourceTempAddIniField.PERCENT_OF_CURRENT.getDefault());
        fixedValue = ParseUtil.parseDoubleWithFallback(params.get(ResourceTempAddIniField.AMOUNT.getKey()), ResourceTempAddIniField.AMOUNT.getDefault());
    }

    @Override
    public TileEffectDefinition<ResourceTempAddIniField> copy() {
        return new ResourceTempAddEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> session, Tile actionTile, Tile playerTile, long eventTime) {
        Tile tile = isReversed ? playerTile : actionTile;
        CharacterBase character = TileEffectBase.findCharacterAt(session, tile, eventTime);
        if (character == null) {
            Log2.info("No character found");
            return;
        }
        if (!isAdd) {
            character.getStatusEffects().removeLongEntry(modifierKey);
            return;
        }
        // Level scaling: each multiplier above 0 adds level times multiplier to a shared scalar.
        GameDataRegistry modifiers = new GameDataRegistry();
        float totalScalar = 0;
        if (playerLevelMultiplier > 0) {
            long level = session.getItemState().getPlayerEntity().getStatCalculator().sumCountFor(CharacterStat.LEVEL);
            totalScalar += level * playerLevelMultiplier;
        }
        if (hostLevelMultiplier > 0) {
            long level = character.getStatCalculator().sumCountFor(CharacterStat.LEVEL);
            totalScalar += level * hostLevelMultiplier;
        }
        // Null for custom resource names; custom stats still get the percent-of-max branch, and
        // only non-percent built-in stats skip it.
        CharacterStat characterStat = CharacterStat.fromKey(resource);
        double baseAmount = fixedValue;
        if (percentOfMax > 0) {
            if (characterStat != null && !characterStat.isPercent()) {
                Log2.errorWith("*** Trying to add percent of max on unlimited max resource - skipping. " + getName(), this);
            } else {
                double max = character.getStatCalculator().sumLong(resource);
                baseAmount += (max * percentOfMax);
            }
        }
        if (percentOfCurrent > 0) {
            double current = character.getStatCalculator().sumCount(resource);
            baseAmount += (current * percentOfCurrent);
        }
        // For example, take fixed 20 and percentOfCurrent 0.5 with current 40, plus player level
        // 10 at multiplier 0.1. The base is 20 + 20 = 40, the scalar is 1, and the amount is 40 +
        // 1 * 40 = 80.
        double modificationAmount = baseAmount + (totalScalar * baseAmount);
        // Subtracting negates before the cast, which truncates toward zero, so 12.7 becomes -12.
        long normalized = isSubtract ? (long) (modificationAmount * -1) : (long) modificationAmount;
        // The range always spans 0 and the amount: -12 gives bounds -12 to 0, and 80 gives 0 to
        // 80.
        long base = Math.min(normalized, 0L);
        // TODO do we need something like 'allow negative stat' ?
        long max = Math.max(normalized, 0L);
        RangedValue value;
        if (characterStat != null) {
            value = new RangedValue(characterStat, normalized, 0, base, max);
        } else {
            value = new RangedValue(resource, StatCategory.defaultCategory(), normalized, 0, base, max);
        }
        modifiers.putTarget(value);
        Log2.info("Adding mod stats for " + modifierKey + " " + resource + " " + normalized + " (" + base + " " + max + ")");
        // The registry is stored under modifierKey, the same key removeLongEntry uses.
        character.getStatusEffects().putLongEntry(modifierKey, modifiers);
    }
}
