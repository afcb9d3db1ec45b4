/*
 * Toggles a menu defined in the session's menu registry, found by the name that loadParams reads.
 * applyNoTile checks in order that a name was set, that the registry knows the name, and that the
 * menu is not always visible, and it logs a warning and stops at the first check that fails. It
 * then walks every entity registered under that name and flips each one separately, removing and
 * hiding active entities and adding and showing inactive ones.
 */
package com.brararix.core.effect.menu;

import app.game.session.GameSession2;
import app.hud.config.Entity;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.menu.configured.MenuDefinition;

import java.util.List;
import java.util.Map;

public class MenuToggleConfiguredVisibility
extends TileEffectBase<MenuToggleConfiguredIniField>
implements NoTileEffectDefinition<MenuToggleConfiguredIniField>
{
    /**
     * Holds the raw target_menu value, which is null when loadParams never ran or the map returned
     * null for the key.
     */
    private String menuName;

    public MenuToggleConfiguredVisibility()
    {
        super(
            MenuToggleConfiguredVisibility.class.getSimpleName(),
            "85cd8973-1c40-475a-9af0-c68d02475388",
            EffectPerformType.NO_TILE
        );
    }

    @Override
    public void loadParams(final Map<String, String> params)
    {
        super.loadParams(params);
        menuName = params.get(
            MenuToggleConfiguredIniField.CONFIGURED_MENU_NAME.getKey()
        );
    }

    @Override
    public TileEffectDefinition<MenuToggleConfiguredIniField> copy()
    {
        return new MenuToggleConfiguredVisibility();
    }

    @Override
    public void applyNoTile(GameSession2<?> session)
    {
        if(menuName == null)
        {
            Log2.warnWith("No menu definition guid set for " + getName(), this);
            return;
        }
        MenuDefinition menuDef = session.getChatState().getMenuRegistry().getMenuByName(menuName);
        if(menuDef == null)
        {
            Log2.warnWith("No menu definition for '" + menuName + "', can't show.", this);
            return;
        }
        // Always-visible menus are refused, so this effect never removes or hides them.
        if(menuDef.isAlwaysVisible())
        {
            Log2.warnWith("Menu definition '" + menuName + "' is always visible. Can't toggle display in " + getName(), this);
            return;
        }

        // getMenusById receives the menu name, not a guid; a null result is logged as "no menus
        // found".
        List<Entity> entities = session.getChatState().getMenusById(menuName);
        if(entities != null)
        {
            // Each entity is judged on its own membership in the active menus. For example, with
            // two entities where only the first is active, the first is removed and hidden and the
            // second is added and shown, so their states swap.
            for(int x = 0, len = entities.size(); x < len; x++)
            {
                Entity menu = entities.get(x);
                if(session.getChatState().getActiveMenus().contains(menu))
                {
                    Log2.infoWith("Removing " + menuName, this);
                    // In both branches the active-menu list changes first and setVisible2 follows.
                    session.getChatState().removeMenu(menu);
                    menu.setVisible2(false);
                }
                else
                {
                    Log2.infoWith("Adding " + menuName, this);
                    session.getChatState().addMenuFirst(menu);
                    menu.setVisible2(true);
                }
            }
        }
        else
        {
            Log2.warnWith("No menus found for '" + menuName + "' in " + getName(), this);
        }
    }
}
