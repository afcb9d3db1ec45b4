/*
 * Sets the session's tutorial flag to a configured boolean, with no target tile. loadParams parses
 * set_flag_value and falls back to the default "true", so a missing or unparseable value turns the
 * tutorial on. applyNoTile writes the stored value every time it runs.
 */
package com.brararix.core.effect.tutorial;

import app.util2.ParseUtil;
import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class TutorialSetFlagEffect extends TileEffectBase<TutorialSetFlagIniField> implements NoTileEffectDefinition<TutorialSetFlagIniField>
{
    private boolean flagValue;

    public TutorialSetFlagEffect()
    {
        super(
            TutorialSetFlagEffect.class.getSimpleName(),
            "cb2bb3fd-470b-47c9-b312-d4b2607f4fbc",
            EffectPerformType.NO_TILE
        );
    }

    @Override
    public void loadParams(Map<String, String> params)
    {
        super.loadParams(params);

        flagValue = ParseUtil.parseBooleanWithFallback(
            params.get(TutorialSetFlagIniField.SET_FLAG.getKey()),
            TutorialSetFlagIniField.SET_FLAG.getDefault()
        );
    }

    @Override
    public TileEffectDefinition<TutorialSetFlagIniField> copy()
    {
        // The copy holds false until loadParams runs on it.
        return new TutorialSetFlagEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> session)
    {
        // The flag is written even when it already holds the same value.
        session.getQuestState().setTutorialEnabled(flagValue);
    }
}
