/*
 * Shows or hides the highlight menu by setting the chat state's hide-highlight flag from one
 * boolean, as an effect without a tile. loadParams must run first; until it does, setVisible is
 * false, so applying the effect would hide the menu.
 */
package com.brararix.core.effect.menu;

import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class MenuSetHighlightMenuVisibleEffect extends TileEffectBase<MenuSetHighlightMenuVisibleIniField> implements NoTileEffectDefinition<MenuSetHighlightMenuVisibleIniField>
{
    /**
     * The stored value is the inverse of the flag passed to setHideHighlight.
     */
    private boolean setVisible;

    public MenuSetHighlightMenuVisibleEffect()
    {
        super(MenuSetHighlightMenuVisibleEffect.class.getSimpleName(), "1d3c8613-00f9-4d73-97c0-9de7d9ceb561", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(Map<String, String> params)
    {
        super.loadParams(params);

        // Uses a fixed fallback of true, matching the declared default. A missing value therefore
        // shows the highlight menu; any text other than "true" hides it.
        this.setVisible = ParseUtil.parseBooleanOrDefault(params.get(MenuSetHighlightMenuVisibleIniField.IS_SET_VISIBLE.getKey()), true);
    }

    @Override
    public TileEffectDefinition<MenuSetHighlightMenuVisibleIniField> copy()
    {
        return new MenuSetHighlightMenuVisibleEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> session)
    {
        // The flag is inverted: setVisible true clears hide-highlight, and false sets it.
        session.getChatState().setHideHighlight(!this.setVisible);
    }
}
