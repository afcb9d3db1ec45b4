/*
 * Handles returning from a won boss fight: after the shared teleport succeeds, it increments
 * BOSSES_KILLED and BOSSES_LEVEL.
 */
package com.brararix.core.effect.character.teleport;

import app.game.session.GameSession2;
import app.stats.type.StatisticType;

import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.TileEffectDefinition;

public class PlayerTeleportFromBossWonEffect
        extends PlayerTeleportFromBossBaseEffect {
    public PlayerTeleportFromBossWonEffect() {
        super(PlayerTeleportFromBossWonEffect.class, "e9b58ab9-06dd-46f0-844c-304dd9b229ac");
    }

    @Override
    public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
        return new PlayerTeleportFromBossWonEffect();
    }

    @Override
    protected void onBossTeleportedBack(GameSession2<?> update) {
        // BOSSES_LEVEL is the index PlayerTeleportToBossEffect reads, so raising it moves the next
        // trip on to the following boss definition.
        update.getPlayerState().increment(StatisticType.BOSSES_KILLED);
        update.getPlayerState().increment(StatisticType.BOSSES_LEVEL);
    }
}
