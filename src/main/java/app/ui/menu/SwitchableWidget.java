package app.ui.menu;

import app.animation.model.AnimationClip;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.XyTransform;
import app.hud.config.MenuGraphic;
import app.hud.config.element.AbstractHudElement;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;

/**
 * An image widget: a background graphic that can be switched with setWidget, and an optional
 * animated icon drawn over it. The icon's frame and transform are taken from the clip at the
 * turn time, counted from the last time the widget was shown.
 */
public class SwitchableWidget extends AbstractHudElement {

    /** Background graphic returned by getBackgroundGraphic */
    private volatile MenuGraphic widget;

    /** Animated icon drawn over the background, or null */
    private volatile AnimationClip icon;

    /** If false, the widget is not drawn */
    private volatile boolean enabled = true;

    public SwitchableWidget(Rect bounds, MenuGraphic widget) {
        super(bounds, widget);
        this.widget = widget;
    }

    public SwitchableWidget(Rect bounds, MenuGraphic widget, boolean playsSound) {
        super(bounds, widget, playsSound);
        this.widget = widget;
    }

    /**
     * @param widget The new background graphic, or null for none
     */
    public void setWidget(MenuGraphic widget) {
        this.widget = widget;
    }

    /**
     * @param icon The animated icon to draw, or null for none
     */
    public void setIcon(AnimationClip icon) {
        this.icon = icon;
    }

    /**
     * @param enabled If false, the widget is not drawn
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public MenuGraphic getBackgroundGraphic() {
        return widget;
    }

    /**
     * Resolves the icon's current frame. No icon, or no frame name, gives no edge.
     */
    @Override
    public Edge getEdge(TurnState state, TextureSource textures) {
        AnimationClip icon = this.icon;
        if (icon == null) return null;

        String name = icon.getNameFrames().itemAtClock(state, getLastActivatedTime());
        if (name == null) return null;

        return textures.findByName(name);
    }

    /**
     * The icon's current transform, or the base transform without an icon.
     */
    @Override
    public XyTransform locate(TurnState state) {
        AnimationClip icon = this.icon;
        if (icon == null) return super.locate(state);

        XyTransform frame = icon.getImageFrames().itemAtClock(state, getLastActivatedTime());
        if (frame == null) return super.locate(state);

        return frame;
    }

    @Override
    public TextRegion getTextRegion() {
        return null;
    }

    @Override
    protected void onActivate(GameSession2<?> session, float screenX, float screenY) {
    }
}
