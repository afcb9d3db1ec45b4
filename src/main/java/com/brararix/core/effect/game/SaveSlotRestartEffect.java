/*
 * Resolves a configured save slot label in loadParams and, when the effect runs without a tile,
 * passes that slot to the session's unloadGame. It reads the same SavedSlotIniField keys as
 * SaveSlotLoadEffect and differs only in the session call and the log text. If the slot is null
 * after loading, applyNoTile stops with a warning.
 */
package com.brararix.core.effect.game;

import app.storage.paths.SaveSlot;
import app.game.session.GameSession2;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class SaveSlotRestartEffect
        extends TileEffectBase<SavedSlotIniField>
        implements NoTileEffectDefinition<SavedSlotIniField>
{
    private SaveSlot savedGameSlot;

    public SaveSlotRestartEffect()
    {
        super(SaveSlotRestartEffect.class.getSimpleName(), "ce6373b6-7937-49e9-adb2-0bc03bed98bc", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> params)
    {
        super.loadParams(params);
        savedGameSlot = SaveSlot.fromLabel(params.get(SavedSlotIniField.SAVED_GAME_SLOT.getKey()));
    }

    @Override
    public TileEffectDefinition<SavedSlotIniField> copy()
    {
        // Returns a new instance with no slot loaded; loadParams must be called on it before it is
        // applied.
        return new SaveSlotRestartEffect();
    }

    @Override
    public void applyNoTile(final GameSession2<?> session)
    {
        if (savedGameSlot == null)
        {
            Log2.warnWith("Null save game slot in " + getName() + ". Not restarting.", this);
            return;
        }
        session.unloadGame(savedGameSlot);
    }
}
