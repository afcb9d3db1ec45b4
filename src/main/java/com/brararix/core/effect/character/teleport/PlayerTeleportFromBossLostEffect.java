/*
 * Handles returning from a lost boss fight: it runs the shared return teleport, and its hook adds
 * nothing, so no statistic changes.
 */
package com.brararix.core.effect.character.teleport;

import app.game.session.GameSession2;

import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.TileEffectDefinition;

public class PlayerTeleportFromBossLostEffect
        extends PlayerTeleportFromBossBaseEffect {
    public PlayerTeleportFromBossLostEffect() {
        super(PlayerTeleportFromBossLostEffect.class, "f6c249d9-bada-45ff-8c64-780424a746eb");
    }

    @Override
    public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
        return new PlayerTeleportFromBossLostEffect();
    }

    /**
     * Left empty on purpose, so losing changes no boss counters and the next trip targets the same
     * boss index.
     */
    @Override
    protected void onBossTeleportedBack(GameSession2<?> update) {
    }
}
