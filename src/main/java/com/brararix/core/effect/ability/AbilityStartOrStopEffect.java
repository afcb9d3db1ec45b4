/*
 * No-tile effect that either starts or deactivates a move mode through the session's reward state.
 * loadParams reads the base fields, then the ability label and the add flag; applyNoTile acts on
 * them. A null ability is logged and skipped instead of reaching the reward state. copy returns an
 * unconfigured instance, so loadParams must run before it is applied.
 */
package com.brararix.core.effect.ability;

import app.npc.mode.MoveMode;
import app.game.session.GameSession2;
import app.util.log.Log2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class AbilityStartOrStopEffect extends TileEffectBase<AbilityStartOrStopIniField>
        implements NoTileEffectDefinition<AbilityStartOrStopIniField>
{
    private static final String EFFECT_NAME = AbilityStartOrStopEffect.class.getSimpleName();

    private MoveMode ability;
    private boolean isAdd;

    public AbilityStartOrStopEffect()
    {
        super(EFFECT_NAME, "5f4383a5-4a8d-431c-96b5-18d7eadde7e5", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(Map<String, String> params)
    {
        // Base parameters are loaded first so the shared fields, such as the name used in error
        // logs, are set.
        super.loadParams(params);
        this.ability = MoveMode.fromLabel(params.get(AbilityStartOrStopIniField.ABILITY.getKey()));
        // The IS_ADD default "false" is passed as the fallback, so an entry without this key is
        // treated as a remove.
        this.isAdd = ParseUtil.parseBooleanWithFallback(params.get(AbilityStartOrStopIniField.IS_ADD.getKey()),
                AbilityStartOrStopIniField.IS_ADD.getDefault());
    }

    @Override
    public TileEffectDefinition<AbilityStartOrStopIniField> copy()
    {
        return new AbilityStartOrStopEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> gameSession)
    {
        // Ability is null before loadParams runs or when fromLabel finds no mode for the label.
        if (this.ability == null)
        {
            Log2.errorWith("*** Skipping ability add/remove. No ability set in " + this.getName(), this);
            return;
        }

        // true starts the mode and false deactivates it; the same instance always does one or the
        // other.
        if (this.isAdd)
        {
            gameSession.getRewardState().start(gameSession, this.ability);
        }
        else
        {
            gameSession.getRewardState().deactivate(gameSession, this.ability);
        }
    }
}
