/*
 * Changes a character's resource stat on one tile by a lump amount plus a share of the stat's
 * maximum, each optionally randomized within a range. loadParams reads the settings and falls back
 * to mana when no resource type is given. applySingle finds an NPC, or failing that the player, at
 * the tile and time, computes the amount, and either raises the stat's maximum or adds to its
 * value. It then stores the result, refreshes chat state for the player and can show floating text
 * for the change.
 */
package com.brararix.core.effect.resource;

import app.geometry.Tile;
import app.game.session.GameSession2;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.util.log.Log2;
import app.util2.ParseUtil;
import entity.CharacterBase;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class ResourceAddEffect extends TileEffectBase<ResourceAddEffectIniField> implements SingleTileEffectDefinition<ResourceAddEffectIniField> {

  private String resourceType;
  private long minLumpAmount;
  private long maxLumpAmount;
  private float minPercentAmount;
  private float maxPercentAmount;

  private boolean isAddToMaximum;
  private boolean isShowFloatingText = true;

  public ResourceAddEffect() {
    super(ResourceAddEffect.class.getSimpleName(), "f68a89d3-13e3-4cf3-9228-0d3fa1bdbdc5", EffectPerformType.SINGLE_TILE);
  }
  @Override
  public void loadParams(Map<String, String> params) {
    super.loadParams(params);
    this.resourceType = params.get(ResourceAddEffectIniField.RESOURCE_TYPE.getKey());
    if (this.resourceType == null || this.resourceType.isEmpty()) {
      // An empty or absent type becomes mana, so the null check in applySingle only triggers if
      // loadParams was never called.
      this.resourceType = CharacterStat.MANA.getKey();

      Log2.logInfo("Unknown resource type '" + params.get(ResourceAddEffectIniField.RESOURCE_TYPE.getKey()) + "' found for " +
          super.getName() + ", swapping with " + this.resourceType);
    }
    this.minLumpAmount = ParseUtil.parseLongWithFallback(params.get(ResourceAddEffectIniField.MIN_LUMP_AMOUNT.getKey()), ResourceAddEffectIniField.MIN_LUMP_AMOUNT.getDefault());
    this.maxLumpAmount = ParseUtil.parseLongWithFallback(params.get(ResourceAddEffectIniField.MAX_LUMP_AMOUNT.getKey()), ResourceAddEffectIniField.MAX_LUMP_AMOUNT.getDefault());
    this.minPercentAmount = ParseUtil.parseFloatWithFallback( params.get(ResourceAddEffectIniField.MIN_PERCENT_AMOUNT.getKey()), ResourceAddEffectIniField.MIN_PERCENT_AMOUNT.getDefault());
    this.maxPercentAmount = ParseUtil.parseFloatWithFallback( params.get(ResourceAddEffectIniField.MAX_PERCENT_AMOUNT.getKey()), ResourceAddEffectIniField.MAX_PERCENT_AMOUNT.getDefault());
    this.isAddToMaximum = ParseUtil.parseBooleanOrDefault(params.get(ResourceAddEffectIniField.IS_ADD_TO_MAXIMUM.getKey()), false);
    this.isShowFloatingText = ParseUtil.parseBooleanWithFallback(params.get(ResourceAddEffectIniField.IS_SHOW_FLOATING_TEXT.getKey()), ResourceAddEffectIniField.IS_SHOW_FLOATING_TEXT.getDefault());
  }

  @Override
  public TileEffectDefinition<ResourceAddEffectIniField> copy() {
    return new ResourceAddEffect();
  }

  @Override
  public void applySingle(GameSession2<?> session, Tile tile,long time) {
    if (this.resourceType == null || this.resourceType.isEmpty()) {
      Log2.errorWith("Have null resource name. Can't add for " + this.getName(), this);
      return;
    }

    // NPCs are looked up first; the player counts only when both its location and its creation
    // time match, and any other case ends the call.
    CharacterBase character = session.getNpcState().getNpcAt(tile, time);
    boolean isPlayer = false;
    if (character == null) {
      if (session.getItemState().getPlayerEntity().getLocation().equals(tile) && session.getItemState().getPlayerEntity().getCreatedAt() == time) {
        isPlayer = true;
        character = session.getItemState().getPlayerEntity();
      } else {
        return;
      }
    }

    RangedValue currentStat = character.getStats().findTarget(resourceType);
    // Characters with no target entry for this resource are skipped after logging.
    if (currentStat == null) {
      Log2.error("Null resource for " + resourceType + " found on character. Can't add.");
      return;
    }

    long finalAmount = minLumpAmount;

    // A zero maximum keeps the lump at its minimum. Otherwise the random factor picks a point
    // between the two, e.g. min 10, max 20 and 0.5 give 15.
    if (maxLumpAmount != 0L) {
      long diff = maxLumpAmount - finalAmount;
      if (diff != 0) {
        finalAmount += (long) (diff * session.getWorldRandom().getGameRandom().nextFloat());
      }
    }


    float percentAmount = minPercentAmount;
    // The percent part runs only when the minimum percent is non-zero; a zero maximum percent
    // leaves it unrandomized.
    if (percentAmount != 0) {
      if (maxPercentAmount != 0) {
        float percentageDiff = maxPercentAmount - percentAmount;
        if (percentageDiff != 0) {
          percentAmount += (percentageDiff * session.getWorldRandom().getGameRandom().nextFloat());
        }
      }

      long maxStatValue = currentStat.getMax();
      if (percentAmount != 0) {
        float amountToAdd = (maxStatValue * percentAmount);

        // Small shares of a positive maximum round up to 1, e.g. 0.1 of 5 gives 0.5 and becomes 1,
        // while 0.1 of 200 gives 20.
        if (maxStatValue > 0 && amountToAdd < 1) {
          amountToAdd = 1;
        }
        // The compound assignment narrows the sum back to long, dropping the fraction.
        finalAmount += amountToAdd;
      }
    }

    RangedValue updatedValue = null;
    // Add-to-maximum raises only the upper bound and keeps value, modifier and minimum as they
    // were.
    if (isAddToMaximum) {
      updatedValue = new RangedValue(currentStat.getKey(), currentStat.getCategory(),
          currentStat.getValue(), currentStat.getModifier(), currentStat.getMin(),
          currentStat.getMax() + finalAmount);
      if (session.getGameDebugger().isShowResourceGains()) {
        Log2.info("Add MAX " + finalAmount + " " + resourceType + " == " + updatedValue.getValue() + "." + updatedValue.getModifier());
      }
    }
    else {

      // Before life changes, the character's step time is set to the current session time and its
      // recovery time to the life value before the add.
      if (CharacterStat.LIFE.getKey().equals(currentStat.getKey())) {
        character.setStepTime(session.getEphemeralStore().getTimeMs());
        character.setRecoveryTime(currentStat.getValue());
      }

      updatedValue = currentStat.add(finalAmount);
      if (session.getGameDebugger().isShowResourceGains()) {
        Log2.info("Add " + finalAmount + " " + resourceType + " == " + updatedValue.getValue() + "." + updatedValue.getModifier());
      }
    }

    // The new value replaces the old target entry; nothing changes on the character until this
    // call.
    character.getStats().putTarget(updatedValue);

    if (isPlayer) {
      // Only a change to the player refreshes chat state.
      session.getChatState().refresh();
    }

    if (this.isShowFloatingText) {
      // Floating text shows finalAmount, the same amount added to the value or the maximum.
      session.getEphemeraState().showResourceChange(session, character, CharacterStat.fromKey(this.resourceType), finalAmount);
    }
  }
}
