/*
 * Holds the lighting colours the renderer reads: an optional override, a global light and a light
 * for not-visible areas. The global and not-visible lights start from colours parsed out of game
 * settings, can be changed at run time, and have reset methods that call restore on their
 * ColorState.
 */
package app.render.lighting;

import app.config.GameSetting;
import app.config.GameSettings;
import app.render.color.Color;
import app.render.color.ColorState;

public class LightState {

    private Color override;
    private final ColorState globalLight;
    private final ColorState notVisibleLight;
    private final Color defaultColor;

    public LightState(GameSettings settings) {
        this.override = null;
        this.globalLight = new ColorState(Color.parse(settings.getStringOrDefault(GameSetting.GLOBAL_LIGHT)));
        this.notVisibleLight = new ColorState(Color.parse(settings.getStringOrDefault(GameSetting.NOT_VISIBLE_LIGHT)));
        this.defaultColor = Color.TRANSPARENT;
    }

    public Color getOverride() {
        return override;
    }

    public Color getDefaultColor() {
        return defaultColor;
    }

    public Color getNotVisibleColor() {
        return notVisibleLight.getCurrent();
    }

    public Color getGlobalColor() {
        return globalLight.getCurrent();
    }

    public void resetNotVisible() {
        notVisibleLight.restore();
    }

    public void resetGlobal() {
        globalLight.restore();
    }

    public void setOverride(Color override) {
        // A null or fully transparent colour clears the override, so getOverride returns null
        // whenever no visible override is set; e.g. alpha 0.0 clears it and alpha 0.1 keeps it.
        this.override = (override == null || override.alpha() <= 0.0f) ? null : override;
    }

    public void setNotVisible(Color notVisibleOverride) {
        this.notVisibleLight.setCurrent(notVisibleOverride);
    }

    public void setGlobal(Color ambientOverride) {
        this.globalLight.setCurrent(ambientOverride);
    }
}
