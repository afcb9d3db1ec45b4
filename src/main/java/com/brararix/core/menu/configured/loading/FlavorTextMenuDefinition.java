/*
 * Configures a ticker that shows flavor text. load reads the switch interval, the font size and
 * the text colour from the INI map. createElements then builds one FlavorTextTicker from those
 * values, the orientation's bounds and the account settings. Unlike the inventory definitions,
 * needsUpdate returns true.
 */
package com.brararix.core.menu.configured.loading;

import app.render.color.Color;
import app.util2.ParseUtil;
import app.game.session.GameSession2;
import app.hud.config.Entity;
import app.ui.menu.FlavorTextTicker;

import com.brararix.core.menu.configured.MenuDefinition;
import com.brararix.core.menu.configured.base.MenuDefinitionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlavorTextMenuDefinition extends MenuDefinitionBase<FlavorTextMenuIniField> {

    /**
     * Stays 0 until load runs. After load, a missing key gives the "4000" fallback.
     */
    private long textSwitchTimeMs;
    private Color textColor = Color.WHITE;
    /**
     * This initializer applies only before load. After load, a missing font_size gives the enum's
     * "12", so the size changes from 18 to 12.
     */
    private float fontSize = 18;

    public FlavorTextMenuDefinition() {
        super(FlavorTextMenuDefinition.class, "Menu with that displays changing flavor text");
    }

    @Override
    public void load(final Map<String, String> iniConfig) {
        super.load(iniConfig);
        textSwitchTimeMs = ParseUtil.parseLongWithFallback(iniConfig.get(FlavorTextMenuIniField.TEXT_SWITCH_TIME_MS.getKey()),
                                                           FlavorTextMenuIniField.TEXT_SWITCH_TIME_MS.getDefault());
        fontSize = ParseUtil.parseFloatWithFallback(iniConfig.get(FlavorTextMenuIniField.FONT_SIZE.getKey()),
                                                    FlavorTextMenuIniField.FONT_SIZE.getDefault());
        final Color parsedColor = Color.parse(iniConfig.get(FlavorTextMenuIniField.TEXT_COLOR.getKey()));
        // Color.parse receives the raw map value, not TEXT_COLOR's default. A null result, as this
        // line handles it, falls back to white.
        textColor = parsedColor == null ? Color.WHITE : parsedColor;
    }

    @Override
    public List<Entity> createElements(GameSession2<?> gameSession, boolean isPortrait) {
        final List<Entity> elements = new ArrayList<>();
        // Uses the fields as they stand at this call, so calling load afterwards does not change a
        // ticker that has already been built.
        final FlavorTextTicker ticker = new FlavorTextTicker(isPortrait ? getPortraitBounds(gameSession) : getLandscapeBounds(gameSession),
                                                             textColor, fontSize, textSwitchTimeMs, gameSession.getAccountState().getSettings());
        elements.add(ticker);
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
    public MenuDefinition<FlavorTextMenuIniField> copy() {
        // The copy is not loaded: it has a switch time of 0, white text and a font size of 18
        // until load is called on it.
        return new FlavorTextMenuDefinition();
    }

    @Override
    public boolean needsUpdate() {
        // Returns true, unlike the four inventory definitions' false.
        return true;
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }
}
