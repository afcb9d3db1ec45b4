/*
 * Loads the game held in a configured save slot when the effect runs without a tile. loadParams
 * turns the slot label into a SaveSlot, and applyNoTile passes it to the session's loadGame.
 * loadParams therefore has to run before applyNoTile; if the label did not resolve, the field
 * stays null and applyNoTile only logs a warning.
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

public class SaveSlotLoadEffect
        extends TileEffectBase<SavedSlotIniField>
        implements NoTileEffectDefinition<SavedSlotIniField>
{
    private SaveSlot savedGameSlot;

    public SaveSlotLoadEffect()
    {
        super(SaveSlotLoadEffect.class.getSimpleName(), "754f5d48-0a8e-4e0c-83e9-60c44c6b645b", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> params)
    {
        super.loadParams(params);
        // The label is read under the save_slot key with no default applied here, so a missing
        // entry passes null to fromLabel.
        savedGameSlot = SaveSlot.fromLabel(params.get(SavedSlotIniField.SAVED_GAME_SLOT.getKey()));
    }

    @Override
    public TileEffectDefinition<SavedSlotIniField> copy()
    {
        // The copy is a new instance and holds no slot until its own loadParams is called.
        return new SaveSlotLoadEffect();
    }

    @Override
    public void applyNoTile(final GameSession2<?> session)
    {
        if (savedGameSlot == null)
        {
            Log2.warnWith("Null save game slot in " + getName() + ". Not loading.", this);
            return;
        }
        session.loadGame(savedGameSlot);
    }
}
