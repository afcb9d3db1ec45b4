/*
 * Saves the current game each time it is applied, by calling saveGame on the session; it takes no
 * tile and no params beyond the shared effect name.
 */
package com.brararix.core.effect.game;

import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

public class SaveCurrentGameEffect extends TileEffectBase<NameOnlyTileEffectIniField> implements
        NoTileEffectDefinition<NameOnlyTileEffectIniField> {
    public SaveCurrentGameEffect() {
        super(
                SaveCurrentGameEffect.class.getSimpleName(),
                "f3d738cd-b971-4c45-96ce-64957ac4d70b",
                EffectPerformType.NO_TILE
        );
    }

    @Override
    public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
        return new SaveCurrentGameEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> sess) {
        // Unlike SaveCurrentGameIfNotTooSoonEffect, which calls autoSave, this calls saveGame
        // directly on every application.
        sess.saveGame();
    }
}
