/*
 * Attaches or removes a status entry holding one stat modifier on a character, depending on
 * configuration. loadParams reads every setting from a key–value map. applyDirectional picks the
 * caster's or the target's tile, then either removes the entry stored under modifierKey or builds
 * a value from a fixed amount, a share of the stat's current total and level bonuses. It wraps
 * that value in a fresh registry and stores it under the same key, so adding and removing are
 * linked only through that key.
 */
package com.brararix.core.effect.resource;

import app.geometry.Tile;
import app.game.session.GameSession2;
import app.metrics.aggregate.GameDataRegistry;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.CombatCategory;
import app.metrics.entry.CombatStat;
import app.metrics.entry.ScaledStat;
import app.util.log.Log2;
import app.util2.FloatRange;
import app.util2.LongRange;
import app.util2.ParseUtil;
import entity.CharacterBase;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;
import java.util.UUID;

public class DynamicResourceTempAddEffect extends TileEffectBase<DynamicResourceTempAddIniField> implements DirectionalTileEffectDefinition<DynamicResourceTempAddIniField> {

  /**
   * Status entry key under which the modifier is stored and later removed.
   */
  private String modifierKey;

  private String resource;
  private float percentOfCurrent;
  private double fixedAmount;
  private boolean isSubtract;
  private boolean isAdd = true;
  private boolean isReversed = false;
  private float playerLevelMultiplier = 0f;
  private float hostLevelMultiplier = 0f;

  public DynamicResourceTempAddEffect() {
    super(DynamicResourceTempAddEffect.class.getSimpleName(), "029eaed1-b6ae-4bbe-8bc6-5a412a19e28c", EffectPerformType.DIRECTIONAL_TILE);
  }

  @Override
  public void loadParams(Map<String, String> params) {
    super.loadParams(params);
    this.modifierKey = params.get(DynamicResourceTempAddIniField.MODIFIER_KEY.getKey());
    if (modifierKey == null || modifierKey.isEmpty()) {
      Log2.errorWith("Loaded empty modifier key - generating", this);
      // A generated key differs on every load, so only effects configured with the same explicit
      // key can remove what this one adds.
      this.modifierKey = UUID.randomUUID().toString();
    }

    hostLevelMultiplier = ParseUtil.parseFloatWithFallback(params.get(DynamicResourceTempAddIniField.HOST_LEVEL_MULTIPLIER.getKey()), DynamicResourceTempAddIniField.HOST_LEVEL_MULTIPLIER.getDefault());
    playerLevelMultiplier = ParseUtil.parseFloatWithFallback(params.get(DynamicResourceTempAddIniField.PLAYER_LEVEL_MULTIPLIER.getKey()), DynamicResourceTempAddIniField.PLAYER_LEVEL_MULTIPLIER.getDefault());
    isAdd = ParseUtil.parseBooleanWithFallback(params.get(DynamicResourceTempAddIniField.IS_ADD.getKey()), DynamicResourceTempAddIniField.IS_ADD.getDefault());
    isReversed = ParseUtil.parseBooleanWithFallback(params.get(DynamicResourceTempAddIniField.IS_REVERSED.getKey()), DynamicResourceTempAddIniField.IS_REVERSED.getDefault());

    isSubtract = ParseUtil.parseBooleanWithFallback(params.get(DynamicResourceTempAddIniField.IS_SUBTRACT.getKey()), DynamicResourceTempAddIniField.IS_SUBTRACT.getDefault());
    this.resource = params.get(DynamicResourceTempAddIniField.RESOURCE.getKey());
    percentOfCurrent = ParseUtil.parseFloatWithFallback(params.get(DynamicResourceTempAddIniField.PERCENT_OF_CURRENT.getKey()), DynamicResourceTempAddIniField.PERCENT_OF_CURRENT.getDefault());
    this.fixedAmount = ParseUtil.parseDoubleWithFallback(params.get(DynamicResourceTempAddIniField.AMOUNT.getKey()), DynamicResourceTempAddIniField.AMOUNT.getDefault());

  }

  @Override
  public TileEffectDefinition<DynamicResourceTempAddIniField> copy() {
    return new DynamicResourceTempAddEffect();
  }

  @Override
  public void applyDirectional(GameSession2<?> session, Tile casterTile, Tile targetTile, long createdAt) {
    // By default the caster's tile is affected; is_reversed switches to the target tile.
    Tile effectTile = !isReversed ? casterTile : targetTile;
    CharacterBase targetCharacter = TileEffectBase.findCharacterAt(session, effectTile, createdAt);
    if (targetCharacter == null) {
      Log2.info("No character found");
      return;
    }

    // With is_add_effect false the effect only clears the entry stored under modifierKey and
    // computes nothing.
    if (!isAdd) {
      targetCharacter.getStatusEffects().removeLongEntry(this.modifierKey);
      return;
    }

    // Add
    GameDataRegistry modifiers = new GameDataRegistry();
    // Sum of the level bonuses as a fraction; each part counts only when its multiplier is above
    // zero.
    float percentLevelMultiplier = 0f;

    if (playerLevelMultiplier > 0f) {
      // The player's level comes from the session's player entity, even when the affected
      // character is someone else.
      int playerLevel = (int) session.getItemState().getPlayerEntity().getStatCalculator().sumCountFor(CharacterStat.LEVEL);
      percentLevelMultiplier += playerLevelMultiplier * playerLevel;
    }

    if (hostLevelMultiplier > 0f) {
      int hostLevel = (int) targetCharacter.getStatCalculator().sumCountFor(CharacterStat.LEVEL);
      percentLevelMultiplier += hostLevelMultiplier * hostLevel;
    }

    CombatStat stat = CombatStat.fromKey(resource);

    double baseValue = this.fixedAmount;
    if (percentOfCurrent > 0) {
      // percent_of_current scales the character's summed total of the same resource, e.g. 0.1 of
      // 300 adds 30 to the fixed amount; zero or negative percents are ignored.
      baseValue += percentOfCurrent * targetCharacter.getStatCalculator().sumDouble(this.resource);
    }

    // Applies the level bonus on top, e.g. fixed 10 with player multiplier 0.05 at level 4 gives
    // 0.2, so 10 + 0.2 * 10 = 12.
    baseValue += percentLevelMultiplier * baseValue;
    // Subtract flips the sign before the cast to long drops any fraction, so 12.7 becomes -12.
    long finalValue = (long) (isSubtract ? baseValue * -1 : baseValue);
    ScaledStat baseModifier;
    // Known combat stats are built from their enum; any other name becomes a custom stat in the
    // default category.
    if (stat != null) {
      baseModifier = new ScaledStat(stat, finalValue, LongRange.ZERO, FloatRange.ONE);
    } else {
      baseModifier = new ScaledStat(resource, CombatCategory.defaultCategory(), finalValue, LongRange.ZERO, FloatRange.ONE);
    }

    modifiers.putControl(baseModifier);


    Log2.info("Adding mod stats for "  + modifierKey + " " +  resource + " " +finalValue);

    // The registry holding this single modifier is stored under modifierKey, which is the same key
    // the removal branch clears.
    targetCharacter.getStatusEffects().putLongEntry(this.modifierKey, modifiers);

  }
}
