/*
 * Toggles one of the built-in menus (donate, store, settings overlay or inventory panel) as an
 * effect with no tile target. loadParams turns the configured menu name into a MenuTab.
 * applyNoTile autosaves the session and then flips the chosen component by reading its current
 * state and setting the opposite. Each toggle type has its own accessor on the chat state, so a
 * new MenuTab value needs its own case here.
 */
package com.brararix.core.effect.menu;

import app.game.session.GameSession2;
import app.util.log.Log2;
import app.hud.config.MenuTab;
import app.ui.store.StoreMenu;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class MenuStandardToggleEffect
    extends TileEffectBase<MenuStandardToggleEffectIniField>
    implements NoTileEffectDefinition<MenuStandardToggleEffectIniField>
{
    /**
     * Null until loadParams assigns it, and it can stay null if MenuTab.fromValue gives null;
     * applyNoTile checks for this first.
     */
    private MenuTab standardMenu;

    public MenuStandardToggleEffect()
    {
        super(
            MenuStandardToggleEffect.class.getSimpleName(),
            "3a24b879-c19a-4844-bc85-a57833ad87f9",
            EffectPerformType.NO_TILE
        );
    }

    @Override
    public void loadParams(final Map<String, String> params)
    {
        super.loadParams(params);
        // The raw target_menu string goes straight to MenuTab.fromValue; the field's empty default
        // is not used here.
        this.standardMenu = MenuTab.fromValue(
            params.get(MenuStandardToggleEffectIniField.STANDARD_MENU_NAME.getKey())
        );
    }

    @Override
    public TileEffectDefinition<MenuStandardToggleEffectIniField> copy()
    {
        return new MenuStandardToggleEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> session)
    {
        if(standardMenu == null)
        {
            Log2.warnWith("No standard menu name for " + getName(), this);
            return;
        }
        StoreMenu target;
        StoreMenu other;
        // Autosave runs after the null check but before the switch, so it also happens in the
        // SETTINGS, INVENTORY and unhandled branches that return early.
        session.autoSave();
        switch(standardMenu)
        {
            case DONATE:
                target = session.getChatState().getDonateMenu();
                other = session.getChatState().getDonateMenu();
                break;
            case STORE:
                target = session.getChatState().getStoreMenu();
                other = session.getChatState().getStoreMenu();
                break;
            case SETTINGS:
                // The overlay is opened through setOpen, which takes the session along with the
                // negated isOpen state.
                session.getChatState().getOverlayHud().setOpen(session, !session.getChatState().getOverlayHud().isOpen());
                return;
            case INVENTORY:
                session.getChatState().getInventoryPanel().setVisible(!session.getChatState().getInventoryPanel().isVisible());
                return;
            default:
                // A MenuTab value outside the four handled cases is logged as an error, and no
                // visibility changes.
                Log2.errorWith("Unhandled menu in " + getName() + " " + standardMenu, this);
                return;
        }
        // Only DONATE and STORE reach this line. In both, target and other refer to the same menu,
        // so a visible menu is hidden and a hidden one is shown.
        target.setVisible(!other.isVisible());
    }
}
