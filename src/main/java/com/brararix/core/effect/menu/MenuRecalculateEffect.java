/*
 * Refreshes parts of the chat state's HUD according to four boolean flags read in loadParams.
 * applyNoTile checks the item highlight, NPC highlight and resource flags independently and in
 * that order. The NPC visibility flag only changes the argument of the NPC highlight refresh.
 */
package com.brararix.core.effect.menu;

import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Recalculates whichever of the item highlights, NPC highlights and resource menus are set
 */
public class MenuRecalculateEffect extends TileEffectBase<MenuRecalculateEffectIniField> implements NoTileEffectDefinition<MenuRecalculateEffectIniField>
{
    private boolean recalculateResources;
    private boolean recalculateNpcHighlights;
    /**
     * This value is passed to the refresh only when recalculateNpcHighlights is set; on its own it
     * does nothing.
     */
    private boolean recalculateNpcVisibility;

    private boolean recalculateItemHighlights;

    public MenuRecalculateEffect()
    {
        super(MenuRecalculateEffect.class.getSimpleName(), "9e285d67-e571-4bfa-bb9e-7c3e46ac8e60", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(Map<String, String> params)
    {
        super.loadParams(params);

        MenuRecalculateEffectIniField ifv = MenuRecalculateEffectIniField.IS_RECALCULATE_ITEM_HIGHLIGHTS;
        this.recalculateItemHighlights = ParseUtil.parseBooleanWithFallback(params.get(ifv.getKey()), ifv.getDefault());

        ifv = MenuRecalculateEffectIniField.IS_RECALCULATE_NPC_HIGHLIGHTS;
        this.recalculateNpcHighlights = ParseUtil.parseBooleanWithFallback(params.get(ifv.getKey()), ifv.getDefault());

        ifv = MenuRecalculateEffectIniField.IS_NPC_RECALCULATE_VISIBILITY;
        this.recalculateNpcVisibility = ParseUtil.parseBooleanWithFallback(params.get(ifv.getKey()), ifv.getDefault());

        ifv = MenuRecalculateEffectIniField.IS_RECALCULATE_RESOURCES;
        this.recalculateResources = ParseUtil.parseBooleanWithFallback(params.get(ifv.getKey()), ifv.getDefault());
    }

    @Override
    public TileEffectDefinition<MenuRecalculateEffectIniField> copy()
    {
        return new MenuRecalculateEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> session)
    {
        if (this.recalculateItemHighlights)
        {
            // The item highlight refresh passes false as the second argument.
            session.getChatState().getHighlightMenu().refresh(session, false);
        }

        if (this.recalculateNpcHighlights)
        {
            // This calls the same highlight menu's refresh, passing the visibility flag. With both
            // highlight flags on, refresh runs twice: first with false, then with
            // recalculateNpcVisibility.
            session.getChatState().getHighlightMenu().refresh(session, this.recalculateNpcVisibility);
        }

        if (this.recalculateResources)
        {
            // Resources are refreshed through the chat state itself rather than the highlight
            // menu.
            session.getChatState().refresh();
        }
    }
}
