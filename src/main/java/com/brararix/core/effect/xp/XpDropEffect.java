/*
 * Spawns experience drops around a tile. applyDirectional works out an XP amount, either a
 * configured fixed value or the XP stat of the character found on the chosen tile. It splits that
 * amount into 10-, 5- and 1-point pieces and runs the configured drop effect for each piece on a
 * randomly picked collected tile. loadParams must run first, since it fills the effect names,
 * sounds, fixed amount and the name-to-value table that getXpAmount reads back. pickSound chooses
 * one of three configured pickup sounds at random.
 */
package com.brararix.core.effect.xp;

import app.game.session.GameSession2;
import app.metrics.entry.CharacterStat;
import app.state.WorldRandom;
import app.geometry.Tile;
import app.util2.ParseUtil;
import entity.CharacterBase;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class XpDropEffect extends TileEffectBase<XpDropIniField> implements DirectionalTileEffectDefinition<XpDropIniField> {

  /**
   * Maps each drop effect name to the XP it is worth (1, 5 or 10), and a missing name is stored
   * under the empty string.
   */
  private final Map<String, Long> xpByEffect = new HashMap<>();
  private String drop1Effect;
  private String drop5Effect;
  private String drop10Effect;
  private long fixedAmount;
  private boolean isReversed;
  private String pickupSound1;
  private String pickupSound2;
  private String pickupSound3;

  public XpDropEffect() {
    super(XpDropEffect.class.getSimpleName(), "061237bf-534a-446e-bae8-30b86ebd4d9e", EffectPerformType.DIRECTIONAL_TILE);
  }

  @Override
  public void loadParams(final Map<String, String> params) {
    super.loadParams(params);
    // Missing or unparsable values fall back to the field default "0", which means the amount is
    // taken from the character instead.
    this.fixedAmount = ParseUtil.parseLongWithFallback(params.get(XpDropIniField.FIXED_AMOUNT.getKey()), XpDropIniField.FIXED_AMOUNT.getDefault());
    this.drop1Effect = params.get(XpDropIniField.DROP_1.getKey());
    this.drop5Effect = params.get(XpDropIniField.DROP_5.getKey());
    this.drop10Effect = params.get(XpDropIniField.DROP_10.getKey());
    this.pickupSound1 = params.get(XpDropIniField.PICKUP_SOUND_1.getKey());
    this.pickupSound2 = params.get(XpDropIniField.PICKUP_SOUND_2.getKey());
    this.pickupSound3 = params.get(XpDropIniField.PICKUP_SOUND_3.getKey());
    this.isReversed = ParseUtil.parseBooleanWithFallback(params.get(XpDropIniField.IS_REVERSED.getKey()), XpDropIniField.IS_REVERSED.getDefault());
    this.xpByEffect.put(this.drop1Effect == null ? "" : this.drop1Effect, 1L);
    this.xpByEffect.put(this.drop5Effect == null ? "" : this.drop5Effect, 5L);
    this.xpByEffect.put(this.drop10Effect == null ? "" : this.drop10Effect, 10L);
  }

  @Override
  public TileEffectDefinition<XpDropIniField> copy() {
    return new XpDropEffect();
  }

  @Override
  public void applyDirectional(final GameSession2<?> session, final Tile source, final Tile move, final long depth) {
    // With is_reversed, the move tile is used for both the character lookup and as the drop
    // origin; otherwise the source tile is used.
    final Tile targetTile = this.isReversed ? move : source;
    long amount = this.fixedAmount;
    // A positive fixed amount skips the character lookup entirely. Zero or a negative value falls
    // through to the character's XP, and if no character is found, nothing drops.
    if (amount <= 0) {
      final CharacterBase character = findCharacterAt(session, targetTile, depth);
      if (character == null) {
        return;
      }
      amount = character.getStatCalculator().sumCountFor(CharacterStat.XP);
    }
    // Checked again because the character's XP stat can itself be zero, in which case nothing
    // drops.
    if (amount <= 0) {
      return;
    }

    // Find tiles to drop XP at
    final List<Tile> dropTiles = collectDirectionalTiles(session, targetTile, depth, true);
    final int count = dropTiles.size();

    // Split the amount into drops worth 10, 5 and 1 XP
    final long drop10Count = amount / 10;
    final long amountRemainder10 = amount % 10;
    final long drop5Count = amountRemainder10 / 5;
    final long amountRemainder5 = amountRemainder10 % 5;
    final long drop1Count = amountRemainder5;

    final Random random = session.getWorldRandom().getGameRandom();

    // Drop 10 xp at a time
    if (this.drop10Effect != null) {
      long dropped10Xp = 0;
      while (dropped10Xp < drop10Count) {
        dropped10Xp++;
        final Tile dropTile = dropTiles.get(random.nextInt(count));
        // Each piece runs as its own tile effect from targetTile to a tile drawn uniformly from
        // dropTiles, so several pieces can land on the same tile.
        session.getEffectState().runTileEffect(session, this.drop10Effect, targetTile, dropTile, depth);
      }
    }

    // Drop 5 xp at a time
    if (this.drop5Effect != null) {
      long dropped5Xp = 0;
      while (dropped5Xp < drop5Count) {
        dropped5Xp++;
        final Tile dropTile = dropTiles.get(random.nextInt(count));
        session.getEffectState().runTileEffect(session, this.drop5Effect, targetTile, dropTile, depth);
      }
    }

    // Drop 1 xp at a time
    if (this.drop1Effect != null) {
      long dropped1Xp = 0;
      while (dropped1Xp < drop1Count) {
        dropped1Xp++;
        final Tile dropTile = dropTiles.get(random.nextInt(count));
        session.getEffectState().runTileEffect(session, this.drop1Effect, targetTile, dropTile, depth);
      }
    }
  }

  public String pickSound(final WorldRandom random) {
    // nextInt(3) yields 0, 1 or 2 with equal odds, and a sound slot left unset in the params comes
    // back as null.
    switch (random.getGameRandom().nextInt(3)) {
      case 0: {
        return this.pickupSound1;
      }
      case 1: {
        return this.pickupSound2;
      }
      default: {
        return this.pickupSound3;
      }
    }
  }

  public long getXpAmount(final String effectName) {
    // Null or unknown names are worth 0 XP, so any effect name can be passed in.
    if (effectName == null) {
      return 0L;
    }
    final Long amount = this.xpByEffect.get(effectName);
    if (amount == null) {
      return 0L;
    }
    return amount.longValue();
  }

}
