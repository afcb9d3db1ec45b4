/*
 * Produces one full-screen ClickAwayWidget with no graphics that forwards any activation to the
 * definition's click handling. No load override exists, so only the base class reads config. Each
 * needs* hook returns false.
 */
package com.brararix.core.menu.configured.full;

import app.game.session.GameSession2;
import app.hud.config.Entity;
import app.ui.menu.ClickAwayWidget;

import com.brararix.core.menu.configured.MenuDefinition;
import com.brararix.core.menu.configured.base.MenuDefinitionBase;

import java.util.ArrayList;
import java.util.List;

public class FullScreenBlockMenuDefinition extends MenuDefinitionBase<FullScreenBlockMenuIniField> {

    public FullScreenBlockMenuDefinition() {
        super(FullScreenBlockMenuDefinition.class, "Full screen menu with no graphics. Used for 'click anywhere to do X' behavior.");
    }

    @Override
    public List<Entity> createElements(GameSession2<?> gameSession, boolean portrait) {
        final List<Entity> items = new ArrayList<>();
        // The widget is built without bounds or graphics, so the orientation flag plays no part
        // here.
        ClickAwayWidget button = new ClickAwayWidget() {
            @Override
            protected void onActivate(GameSession2<?> gameSession, float mouseX, float mouseY) {
                // Uses the qualified outer this so the definition's onClick runs instead of a
                // method on the widget.
                FullScreenBlockMenuDefinition.this.onClick(gameSession);
            }
        };
        items.add(button);
        return items;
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
    public MenuDefinition<FullScreenBlockMenuIniField> copy() {
        return new FullScreenBlockMenuDefinition();
    }

    @Override
    public boolean needsUpdate() {
        return false;
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }

    @Override
    protected void onClick(GameSession2<?> game) {
        // Click behaviour comes entirely from the base class.
        super.onClick(game);
    }
}
