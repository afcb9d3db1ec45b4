/*
 * Reads a text color from the loaded config map, then builds a one-element list holding a centered
 * text button labeled with the account's release and version. The button is sized to the portrait
 * or landscape bounds from the base class and uses its font and click event. load should run
 * before createElements, since the color is only set there.
 */
package com.brararix.core.menu.configured.version;

import app.render.color.Color;
import app.geometry.Rect;
import app.game.session.GameSession2;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.VerticalAlignment;
import app.ui.menu.TextButton;

import com.brararix.core.menu.configured.MenuDefinition;
import com.brararix.core.menu.configured.base.MenuDefinitionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds a single text button showing the account's version. It asks for no update, late update,
 * refresh or mode-entered calls.
 */
public class VersionMenuDefinition extends MenuDefinitionBase<VersionMenuIniField> {

    /**
     * Set only by load; a definition made by the constructor or by copy keeps the default null
     * until load runs.
     */
    private Color textColor;

    /**
     * Both alignments are shared by every instance, so the label is always centered in its rect.
     */
    private final static HorizontalAlignment horizontalAlign = HorizontalAlignment.CENTER;
    private final static VerticalAlignment verticalAlign = VerticalAlignment.CENTER;

    public VersionMenuDefinition() {
        super(VersionMenuDefinition.class, "Menu with static version text");
    }

    @Override
    public void load(Map<String, String> map) {
        super.load(map);
        // super.load runs first so the base class sees the same map before the text color is read
        // from the TEXT_COLOR key.
        textColor = Color.parse(map.get(VersionMenuIniField.TEXT_COLOR.getKey()));
    }

    @Override
    public List<Entity> createElements(GameSession2<?> session, boolean isPortrait) {
        Rect rect = isPortrait? super.getPortraitBounds(session) : super.getLandscapeBounds(session);

        // Shown as "major.minor" when both parts are known
        String major = session.getAccountState().getRelease();
        String minor = session.getAccountState().getVersion();
        // If either part is null the label falls back to the fixed text; for example, release "2"
        // and version "5" give "2.5", while a null release gives "unknown version".
        String fullVersion = major != null && minor != null ?
                major + "." + minor : "unknown version";

        // A null or empty click event both become null, so the button is given no event key rather
        // than an empty one.
        String eventKey =
                super.getEventOnClick() != null && super.getEventOnClick().isEmpty() == false?
                super.getEventOnClick() : null;

        List<Entity> elements = new ArrayList<>();
        TextButton button = new TextButton(fullVersion, textColor, horizontalAlign, verticalAlign,
                super.getFont(), 8f, rect, null, null, eventKey);
        elements.add(button);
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
    public MenuDefinition<VersionMenuIniField> copy() {
        // The new definition has no loaded state of its own.
        VersionMenuDefinition def = new VersionMenuDefinition();
        return def;
    }

    @Override
    public boolean needsUpdate() {
        return false;
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }
}
