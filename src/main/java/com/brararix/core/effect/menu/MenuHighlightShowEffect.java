/*
 * Places a highlight button over the bounds of a configured HUD menu, as a directional effect that
 * keeps its start tile, end tile and depth. When the highlight is tapped, it removes itself,
 * forwards the tap to whatever menu lies at that point, then runs the configured effects in order
 * with the captured tiles and depth. It also removes itself once its parent menu is no longer
 * active. loadParams must run before applyDirectional, which does nothing but log when no menu
 * type is set.
 */
package com.brararix.core.effect.menu;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.geometry.Tile;
import app.hud.config.Entity;
import app.hud.config.HudTexture;
import app.menu.placement.MenuIdentifier;
import app.ui.menu.LocalizedButton;
import app.util.log.Log2;
import app.util2.ListCodec;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MenuHighlightShowEffect extends TileEffectBase<MenuHighlightShowEffectIniField> implements DirectionalTileEffectDefinition<MenuHighlightShowEffectIniField>
{
    private static final String effectName = MenuHighlightShowEffect.class.getSimpleName();

    /**
     * These are the effect GUIDs run on tap, in their configured order. loadParams clears and
     * refills the list on each call.
     */
    private final List<String> effectsOnTap;

    /**
     * Resolved from a GUID in loadParams; it stays null when no menu is configured.
     */
    private MenuIdentifier menuType;

    public MenuHighlightShowEffect()
    {
        super(effectName, "fb55c5bc-650b-4b7a-904f-0ab1932618b6", EffectPerformType.DIRECTIONAL_TILE);

        this.effectsOnTap = new ArrayList<>();
    }

    @Override
    public void loadParams(Map<String, String> params)
    {
        super.loadParams(params);

        this.effectsOnTap.clear();
        // The list is cleared first, so a second loadParams replaces the effects instead of adding
        // duplicates.
        this.effectsOnTap.addAll(ListCodec.decode(params.get(MenuHighlightShowEffectIniField.EFFECTS_ON_TAP.getKey())));

        this.menuType = MenuIdentifier.fromGuid(params.get(MenuHighlightShowEffectIniField.MENU_HIGHLIGHT.getKey()));
    }

    @Override
    public TileEffectDefinition<MenuHighlightShowEffectIniField> copy()
    {
        return new MenuHighlightShowEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> session, Tile start, Tile end, long depth)
    {
        // Without a menu type there are no bounds to highlight, so this is logged as an error and
        // nothing is added.
        if (this.menuType == null)
        {
            Log2.errorWith("***** No menu type configured for " + this.getName(), this);

            return;
        }

        // A null here means the menu has no bounds in this chat state, for example when it is not
        // laid out, so it is only logged at info level.
        Rect rect = session.getChatState().getMenuBounds(this.menuType);

        if (rect == null)
        {
            Log2.logInfo("Failed to find bounds for " + this.menuType.getDisplayName());

            return;
        }

        // This can be null; isEnabled then skips the check on whether the parent is still active.
        Entity parent = session.getChatState().getMenu(this.menuType);

        // The list is copied so that a later loadParams on this effect cannot change the effects
        // of a highlight already on screen.
        final List<String> eventGuids = new ArrayList<>(this.effectsOnTap);

        LocalizedButton lb = new LocalizedButton(session.getChatState(), session.getGameServices(), rect, HudTexture.HUD_MENU_HIGHLIGHT, false)
        {
            @Override
            protected void onActivate(GameSession2<?> g, float x, float y)
            {
                // Hide the highlight
                g.getChatState().removeMenu(this);

                // The lookup runs after the removal above, so it searches the remaining menus
                // rather than hitting this highlight.
                Entity target = g.getChatState().findMenuAt(x, y);

                if (target != null)
                {
                    target.click(g, x, y);
                }

                // The tap effects run after the click is forwarded, in list order, with the tiles
                // and depth passed to applyDirectional.
                int s = eventGuids.size();
                for (int c = 0; c < s; c++)
                {
                    g.getEffectState().runTileEffect(g, eventGuids.get(c), start, end, depth);
                }
            }

            @Override
            public boolean isEnabled()
            {
                // isEnabled is used as a per-check hook: the highlight removes itself as soon as
                // its parent menu is no longer active.
                if (parent != null)
                {
                    // If the menu isn't displayed anymore, hide this
                    boolean on = session.getChatState().isActiveMenu(parent);

                    if (!on)
                    {
                        session.getChatState().removeMenu(this);
                    }
                }

                return super.isEnabled();
            }
        };

        lb.setHighlighted(true);

        // Added at the front of the menus.
        session.getChatState().addMenuFirst(lb);
    }
}
