/*
 * Expands or collapses the quick action bar as an effect with no tile target. loadParams parses
 * is_set_visible into a boolean, using "true" as the fallback. applyNoTile sets the action
 * buttons' expanded state to that boolean and then asks the quick action toggle to sync with the
 * session. Nothing happens when the bar is already in the requested state.
 */
package com.brararix.core.effect.menu;

import app.util2.ParseUtil;
import app.game.session.GameSession2;
import app.ui.menu.ability.AbilityMenu;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class QuickBarSetVisibleEffect
extends TileEffectBase<SetVisibleEffectIniField>
implements NoTileEffectDefinition<SetVisibleEffectIniField>
{
    /**
     * This simple class name is passed as the effect name, and it is static so it can be used in
     * the super call.
     */
    private static final String name2 = QuickBarSetVisibleEffect.class.getSimpleName();

    /**
     * The target expanded state, which stays false until loadParams assigns it.
     */
    private boolean visible;

    public QuickBarSetVisibleEffect()
    {
        super(
            name2,
            "45f4f088-7e43-46a2-a451-34348ad64f44",
            EffectPerformType.NO_TILE
        );
    }

    @Override
    public void loadParams(final Map<String, String> params)
    {
        super.loadParams(params);
        SetVisibleEffectIniField field = SetVisibleEffectIniField.IS_SET_VISIBLE;
        visible = ParseUtil.parseBooleanWithFallback(
            params.get(field.getKey()),
            field.getDefault()
        );
    }

    @Override
    public TileEffectDefinition<SetVisibleEffectIniField> copy()
    {
        return new QuickBarSetVisibleEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> session)
    {
        AbilityMenu quickBar = session.getChatState().getActionButtons();
        // Already in the requested state: skip the relayout
        if(visible == quickBar.isExpanded()) return;

        quickBar.setExpanded(visible);
        // The sync runs only after setExpanded changes the bar, because the early return above
        // skips both calls when the state already matches.
        session.getChatState().getQuickActionToggle().syncState(session);
    }
}
