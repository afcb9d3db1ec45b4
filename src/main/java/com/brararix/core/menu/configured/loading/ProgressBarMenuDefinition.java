/*
 * Builds a loading progress bar from three layers, added in this order: border-style elements over
 * the full bounds, an animated foreground graphic narrowed horizontally, and the menu border. load
 * reads only the fill time. needsUpdate returns true, and the other flags return false.
 */
package com.brararix.core.menu.configured.loading;

import app.util2.ParseUtil;
import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.MenuGraphic;
import app.ui.menu.AnimatedElement;
import app.ui.menu.MenuBorder;

import com.brararix.core.menu.configured.MenuDefinition;
import com.brararix.core.menu.configured.base.MenuDefinitionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProgressBarMenuDefinition extends MenuDefinitionBase<ProgressBarMenuIniField> {

    /**
     * Stays 0 until load runs. After load, a missing key gives the "4000" fallback.
     */
    private long progressFillTimeMs;

    public ProgressBarMenuDefinition() {
        super(ProgressBarMenuDefinition.class, "Menu with that displays loading progress bar");
    }

    @Override
    public void load(final Map<String, String> iniConfig) {
        super.load(iniConfig);
        progressFillTimeMs = ParseUtil.parseLongWithFallback(iniConfig.get(ProgressBarMenuIniField.PROGRESS_FILL_TIME_MS.getKey()),
                                                             ProgressBarMenuIniField.PROGRESS_FILL_TIME_MS.getDefault());
    }

    @Override
    public List<Entity> createElements(GameSession2<?> gameSession, boolean isPortrait) {
        final List<Entity> elements = new ArrayList<>();
        final Rect bounds;
        if (isPortrait) {
            bounds = getPortraitBounds(gameSession);
        } else {
            bounds = getLandscapeBounds(gameSession);
        }
        // Despite its name, this value is the global store's aspect ratio. It is used only to
        // scale the edge thickness on the x axis.
        final float fontScalar = gameSession.getGlobalStore().getAspectRatio();
        elements.addAll(MenuBorder.createBorderInStyle(gameSession.getGlobalStore(), bounds, null));
        // inset the bar horizontally by the border's edge thickness
        final Rect progressBarBounds = Rect.of(bounds.getMin().getX() + (MenuBorder.getEdgeThickness() / fontScalar),
                                               bounds.getMin().getY(),
                                               bounds.getMax().getX() - (MenuBorder.getEdgeThickness() / fontScalar),
                                               bounds.getMax().getY());
        // Fills the narrowed rectangle with the loading foreground graphic, animated over
        // progressFillTimeMs.
        elements.add(new AnimatedElement(progressBarBounds,
                                         MenuGraphic.LOADING_PROGRESS_FG,
                                         progressFillTimeMs));
        // The menu border is added after the bar, so it comes later in the returned list than the
        // fill.
        elements.addAll(MenuBorder.createMenuBorder(gameSession.getGlobalStore(), bounds));
        return elements;
    }

    @Override
    public boolean needsModeEntered() {
        return false;
    }

    @Override
    public boolean needsLateUpdate() {
        return false;
    }

    @Override
    public MenuDefinition<ProgressBarMenuIniField> copy() {
        // Returns an unloaded instance whose fill time is 0 until load runs on it.
        return new ProgressBarMenuDefinition();
    }

    @Override
    public boolean needsUpdate() {
        // Returns true here, whereas the inventory definitions return false.
        return true;
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }
}
