/*
 * Builds one icon button that shows two configured graphics inside the portrait or landscape
 * bounds provided by the base class, and forwards clicks to the definition's own click handling.
 * The graphics are picked by integer ids read from the config map. load has to run before
 * createElements, because createElements uses the two graphic fields that load sets. Each needs*
 * hook returns false, and copy hands back an empty instance that has not been loaded.
 */
package com.brararix.core.menu.configured.fixed;

import app.util2.ParseUtil;
import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.MenuGraphic;
import app.ui.menu.IconButton;

import com.brararix.core.menu.configured.MenuDefinition;
import com.brararix.core.menu.configured.base.MenuDefinitionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FixedGraphicMenuDefinition extends MenuDefinitionBase<FixedGraphicMenuIniField> {

    private MenuGraphic foregroundGraphic;
    private MenuGraphic backgroundGraphic;

    public FixedGraphicMenuDefinition() {
        super(FixedGraphicMenuDefinition.class, "Menu with static foreground and background graphics");
    }

    @Override
    public void load(Map<String, String> dataFields) {
        super.load(dataFields);
        // A missing or non-numeric foreground id becomes -1 before it reaches MenuGraphic.fromId.
        // The background id is handled the same way.
        int foregroundId = ParseUtil.parseIntOrDefault(dataFields.get(FixedGraphicMenuIniField.FOREGROUND.getKey()), -1);
        this.foregroundGraphic = MenuGraphic.fromId(foregroundId);
        int backgroundId = ParseUtil.parseIntOrDefault(dataFields.get(FixedGraphicMenuIniField.BACKGROUND.getKey()), -1);
        this.backgroundGraphic = MenuGraphic.fromId(backgroundId);
    }

    @Override
    public List<Entity> createElements(GameSession2<?> gameSession, boolean portrait) {
        // Checked once per call: a button built while no click event is set reports itself click-through
        // for its whole life, even if an event is set later.
        final boolean clickThrough = (super.getEventOnClick() == null || super.getEventOnClick().isEmpty());
        final List<Entity> items = new ArrayList<>();
        // The caller's orientation flag decides which set of base-class bounds the button fills.
        Rect bounds = portrait ? this.getPortraitBounds(gameSession) : this.getLandscapeBounds(gameSession);
        IconButton button = new IconButton(bounds, foregroundGraphic, backgroundGraphic) {
            @Override
            protected void onActivate(GameSession2<?> gameSession, float mouseX, float mouseY) {
                // Uses the qualified outer this so the call reaches the definition's onClick
                // rather than a method on the anonymous button.
                FixedGraphicMenuDefinition.this.onClick(gameSession);
            }

            @Override
            public boolean isRemoved() {
                return clickThrough;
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

    /**
     * The copy carries no graphics or config, so it needs its own load call before createElements.
     */
    @Override
    public MenuDefinition<FixedGraphicMenuIniField> copy() {
        return new FixedGraphicMenuDefinition();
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
        // Delegates to the base class, which holds the configured click behaviour.
        super.onClick(game);
    }
}
