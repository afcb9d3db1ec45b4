/*
 * Builds a static text button from configured text, colour, alignment, font size, border flag and
 * optional background graphic, placed in the base class's portrait or landscape bounds. load fills
 * every field from the config map, and createElements reads them, so load must come first. When
 * the border flag is set, the border widgets carry the background graphic and the button is given
 * none. The button also receives the base class's font and click event.
 */
package com.brararix.core.menu.configured.fixed;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.ui.menu.MenuBorder;
import app.ui.menu.TextButton;
import app.util2.ParseUtil;

import com.brararix.core.menu.configured.MenuDefinition;
import com.brararix.core.menu.configured.base.MenuDefinitionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FixedTextMenuDefinition extends MenuDefinitionBase<FixedTextMenuIniField> {

    private HorizontalAlignment horizontalAlignment;
    private VerticalAlignment verticalAlignment;
    private Color textColor;
    private String text;
    private float fontSize;
    private boolean bordered;
    private MenuGraphic backgroundGraphic;

    public FixedTextMenuDefinition() {
        super(FixedTextMenuDefinition.class, "Menu with static text display");
    }

    @Override
    public void load(Map<String, String> dataFields) {
        super.load(dataFields);
        this.horizontalAlignment = HorizontalAlignment.fromLabel(dataFields.get(FixedTextMenuIniField.TEXT_HORIZ_ALIGNMENT.getKey()));
        this.verticalAlignment = VerticalAlignment.fromLabel(dataFields.get(FixedTextMenuIniField.TEXT_VERT_ALIGNMENT.getKey()));
        this.textColor = Color.parse(dataFields.get(FixedTextMenuIniField.TEXT_COLOR.getKey()));
        this.text = dataFields.get(FixedTextMenuIniField.TEXT.getKey());
        // The FONT_SIZE default "10" is passed as the fallback text for a missing or unreadable
        // size.
        this.fontSize = ParseUtil.parseFloatWithFallback(dataFields.get(FixedTextMenuIniField.FONT_SIZE.getKey()), FixedTextMenuIniField.FONT_SIZE.getDefault());
        this.bordered = ParseUtil.parseBooleanWithFallback(dataFields.get(FixedTextMenuIniField.IS_BORDERED.getKey()), FixedTextMenuIniField.IS_BORDERED.getDefault());
        String backgroundField = dataFields.get(FixedTextMenuIniField.BACKGROUND_GRAPHIC.getKey());
        // A missing or empty field leaves no background. Any other text goes through
        // Integer.parseInt, so a non-numeric value such as "Gray" throws NumberFormatException out
        // of load.
        this.backgroundGraphic = (backgroundField == null || backgroundField.isEmpty()) ? null : MenuGraphic.fromId(Integer.parseInt(backgroundField));
    }

    @Override
    public List<Entity> createElements(GameSession2<?> game, boolean portrait) {
        Rect bounds = portrait ? this.getPortraitBounds(game) : this.getLandscapeBounds(game);
        List<Entity> entities = new ArrayList<>();
        // Border entities are added first, so they come before the text button in the returned
        // list.
        if (this.bordered) {
            entities.addAll(MenuBorder.createBorderInStyle(game.getGlobalStore(), bounds, this.backgroundGraphic));
        }
        // The background goes either to the border or to the button, never to both; the click
        // event comes from the base class.
        TextButton text = new TextButton(this.text, this.textColor, this.horizontalAlignment, this.verticalAlignment, this.getFont(), this.fontSize, bounds, this.bordered ? null : this.backgroundGraphic, null, getEventOnClick());
        entities.add(text);
        return entities;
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
     * The copy is unloaded, and its fields stay unset until load runs on it.
     */
    @Override
    public MenuDefinition<FixedTextMenuIniField> copy() {
        return new FixedTextMenuDefinition();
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
