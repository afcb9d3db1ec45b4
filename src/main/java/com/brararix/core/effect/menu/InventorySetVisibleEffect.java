/*
 * Makes the chat state's inventory panel show the inventory tab or hide itself, from a single
 * boolean read in loadParams. The effect runs without a tile, through applyNoTile.
 */
package com.brararix.core.effect.menu;

import app.game.session.GameSession2;
import app.util2.ParseUtil;
import ui.inventory.InventoryPanel;
import ui.inventory.InventoryTab;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Shows the inventory on its inventory tab, or hides it. Does nothing if it
 * already has the requested visibility on the inventory tab
 */
public class InventorySetVisibleEffect extends TileEffectBase<SetVisibleEffectIniField> implements NoTileEffectDefinition<SetVisibleEffectIniField>
{
    /**
     * This is also the name passed to the base class.
     */
    private static final String effectName = InventorySetVisibleEffect.class.getSimpleName();

    /**
     * Set from the is-set-visible key; when the value is missing the field's declared default
     * applies.
     */
    private boolean setVisible;

    public InventorySetVisibleEffect()
    {
        super(effectName, "52d16f58-a586-4200-8e52-8f26ac8523c2", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(Map<String, String> params)
    {
        super.loadParams(params);

        SetVisibleEffectIniField ifv = SetVisibleEffectIniField.IS_SET_VISIBLE;
        this.setVisible = ParseUtil.parseBooleanWithFallback(params.get(ifv.getKey()), ifv.getDefault());
    }

    @Override
    public TileEffectDefinition<SetVisibleEffectIniField> copy()
    {
        // Returns a fresh, unconfigured instance, so loadParams must be called on the copy before
        // it is applied.
        return new InventorySetVisibleEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> session)
    {
        InventoryPanel i =  session.getChatState().getInventoryPanel();

        // The effect acts when the visibility differs or another tab is selected. For example, if
        // the panel is visible on a different tab and setVisible is true, it switches to the
        // inventory tab; if setVisible is false, the panel is hidden.
        if (this.setVisible != i.isVisible() || i.getSelectedTab() != InventoryTab.INVENTORY)
        {
            if (this.setVisible)
            {
                // Showing happens only through selecting the tab; no separate setVisible(true)
                // call is made here.
                i.selectTab(InventoryTab.INVENTORY);
            }
            else
            {
                i.setVisible(false);
            }
        }
    }
}
