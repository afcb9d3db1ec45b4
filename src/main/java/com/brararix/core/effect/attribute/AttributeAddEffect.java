/*
 * Adds a configured amount to one named stat of the character at a target tile. loadParams reads
 * the stat name and the amount from the config map, falling back to the strength key and to 0.
 * applySingle finds the character, or uses the player entity when it stands on the tile with a
 * createdAt equal to depth, and writes the increased value back. For the life stat it first stores
 * the old value and the current session time on the character.
 */
package com.brararix.core.effect.attribute;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import entity.CharacterBase;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Add amount to attribute.
 *
 */
public class AttributeAddEffect extends TileEffectBase<AttributeAddEffectIniField> implements SingleTileEffectDefinition<AttributeAddEffectIniField>  {
   // effect name
   private static final String TAG = AttributeAddEffect.class.getSimpleName();

   // params
   // Name of the attribute
   private String attributeName;
   // Amount to add to attribute
   private long amount;

   public AttributeAddEffect() {
      super(TAG, "cd435593-4d36-4849-83fb-45fffbab0103", EffectPerformType.SINGLE_TILE);
   }

   @Override
   public void loadParams(Map<String, String> params) {
      super.loadParams(params);
      // A missing or empty name is logged as a warning and replaced, so after loadParams
      // attributeName is never null or empty.
      this.attributeName = params.get(AttributeAddEffectIniField.ATTRIBUTE_NAME.getKey());
      if (this.attributeName == null || this.attributeName.isEmpty()) {
         Log2.warnWith("Empty or missing attribute : " + this.attributeName + " found for " + super.getName() + ", switching to Strength.", this);
         this.attributeName = CharacterStat.STRENGTH.getKey();
      }
      final String amountValue = params.get(AttributeAddEffectIniField.AMOUNT.getKey());
      long amount = 0L;
      try {
         // Missing, empty and non-numeric text all end with amount 0: the parse throws
         // NumberFormatException, the catch swallows it, and the local keeps its starting 0.
         amount = Long.parseLong(amountValue == null || "".equals(amountValue) ? AttributeAddEffectIniField.AMOUNT.getKey() : amountValue);
      } catch (NumberFormatException e) {
         // use default.
      }
      this.amount = amount;
   }

   @Override
   public TileEffectDefinition<AttributeAddEffectIniField> copy() {
      // Returns a fresh instance with no parameters loaded, so loadParams has to run on it; until
      // then attributeName is null and applySingle only logs an error.
      return new AttributeAddEffect();
   }

   @Override
   public void applySingle(GameSession2<?> state, Tile targetTile, long depth) {
      if (this.attributeName == null) {
         Log2.errorWith("Have null attribute. Can't add for " + getName(), this);
         return;
      }

      CharacterBase character;
      character = findCharacterAt(state, targetTile, depth);
      if (character == null) {
         // The player entity is used only if its location equals the tile and its createdAt equals
         // depth; otherwise nothing is changed.
         if (state.getItemState().getPlayerEntity().getLocation().equals(targetTile) && state.getItemState().getPlayerEntity().getCreatedAt() == depth) {
            character = state.getItemState().getPlayerEntity();
         } else  {
            return;
         }
      }

      final long addAmount = this.amount;
      final RangedValue rangedValue = character.getStats().findTarget(this.attributeName);
      
      // For life, the value before the add is stored as recovery time and the session time as step
      // time, so both describe the moment just before the change.
      if (CharacterStat.LIFE.getKey().equals(this.attributeName)) {
         character.setRecoveryTime(rangedValue.getValue());
         character.setStepTime(state.getEphemeralStore().getTimeMs());
      }
      
      RangedValue newAttrValue = rangedValue.add(addAmount);
      // The change is shown with the configured amount, not with new minus old, and it is shown
      // before the new value is stored; e.g. amount 5 on a value of 10 shows 5 and then stores the
      // result of add(5).
      state.getEphemeraState().showResourceChange(state, character, CharacterStat.fromKey(this.attributeName), addAmount);
      character.getStats().putTarget(newAttrValue);
   }
}
