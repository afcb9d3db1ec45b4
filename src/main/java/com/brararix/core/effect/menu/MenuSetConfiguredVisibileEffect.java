/*
 * Shows or hides every live menu built from a configured menu definition, as an effect without a
 * tile. applyNoTile stops with a warning if no GUID is set, if the registry has no such
 * definition, if the definition is always visible, or if no menus match. Otherwise it goes through
 * the matching menus. It adds a menu to the front of the active menus when it should be visible
 * and is not active, and removes one when it should be hidden and is active.
 */
package com.brararix.core.effect.menu;

import app.game.session.GameSession2;
import app.hud.config.Entity;
import app.util.log.Log2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.menu.configured.MenuDefinition;

import java.util.List;
import java.util.Map;

public class MenuSetConfiguredVisibileEffect extends TileEffectBase<MenuSetConfiguredVisibileEffectIniField> implements NoTileEffectDefinition<MenuSetConfiguredVisibileEffectIniField>
{
    /**
     * This is read raw, so it is null when the key is missing.
     */
    private String configuredMenuGuid;
    private boolean setVisible;

    public MenuSetConfiguredVisibileEffect()
    {
        super(MenuSetConfiguredVisibileEffect.class.getSimpleName(), "2070883a-9d03-4d67-9f70-575925176167", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(Map<String, String> params)
    {
        super.loadParams(params);

        // No fallback is applied; a missing key leaves the GUID null, which applyNoTile checks for
        // first.
        this.configuredMenuGuid = params.get(MenuSetConfiguredVisibileEffectIniField.CONFIGURED_MENU_GUID.getKey());

        MenuSetConfiguredVisibileEffectIniField ifv = MenuSetConfiguredVisibileEffectIniField.IS_SET_VISIBLE;
        this.setVisible = ParseUtil.parseBooleanWithFallback(params.get(ifv.getKey()), ifv.getDefault());
    }

    @Override
    public TileEffectDefinition<MenuSetConfiguredVisibileEffectIniField> copy()
    {
        return new MenuSetConfiguredVisibileEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> session)
    {
        if (this.configuredMenuGuid == null)
        {
            Log2.warnWith("No menu definition guid set for " + this.getName(), this);
            return;
        }

        // The GUID is used as the name key for the registry lookup.
        MenuDefinition menuDefinition = session.getChatState().getMenuRegistry().getMenuByName(this.configuredMenuGuid);

        if (menuDefinition == null)
        {
            Log2.warnWith("No menu definition for '" + this.configuredMenuGuid + "', can't show.", this);
            return;
        }

        // Always-visible definitions cannot be toggled, so the effect warns instead of changing
        // them.
        if (menuDefinition.isAlwaysVisible())
        {
            Log2.warnWith("Menu definition '" + this.configuredMenuGuid + "' is always visible. Can't toggle display in " + this.getName(), this);
            return;
        }

        // Only a null result stops the effect; an empty list simply means the loop below does
        // nothing.
        List<Entity> matched = session.getChatState().getMenusById(this.configuredMenuGuid);

        if (matched == null)
        {
            Log2.warnWith("No menus found for '" + this.configuredMenuGuid + "' in " + this.getName(), this);
            return;
        }

        int s = matched.size();
        for (int c = 0; c < s; c++)
        {
            Entity menu = matched.get(c);

            // If the menu doesn't match what we want, set it
            if (session.getChatState().getActiveMenus().contains(menu))
            {
                // Menus that are already in the requested state are left untouched, so running the
                // effect twice causes no duplicate adds or removals.
                if (!this.setVisible)
                {
                    session.getChatState().removeMenu(menu);
                    menu.setVisible2(false);
                }
            }
            else if (this.setVisible)
            {
                // The menu is added at the front of the active menus and then marked visible,
                // which reverses the removal branch above.
                session.getChatState().addMenuFirst(menu);
                menu.setVisible2(true);
            }
        }
    }
}
