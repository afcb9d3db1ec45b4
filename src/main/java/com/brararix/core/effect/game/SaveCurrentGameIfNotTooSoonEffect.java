/*
 * Triggers a save through the session's autoSave call each time it is applied; it takes no tile
 * and no params beyond the shared effect name.
 */
package com.brararix.core.effect.game;

import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

public class SaveCurrentGameIfNotTooSoonEffect extends TileEffectBase<NameOnlyTileEffectIniField> implements
        NoTileEffectDefinition<NameOnlyTileEffectIniField> {
    public SaveCurrentGameIfNotTooSoonEffect() {
        super(
                SaveCurrentGameIfNotTooSoonEffect.class.getSimpleName(),
                "6af4e10b-c3a3-4aad-8a29-675ca667428f",
                EffectPerformType.NO_TILE
        );
    }

    @Override
    public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
        return new SaveCurrentGameIfNotTooSoonEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> sess) {
        // No timing check is made here; the method only calls autoSave, unlike
        // SaveCurrentGameEffect, which calls saveGame.
        sess.autoSave();
    }
}
