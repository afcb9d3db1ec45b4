package app.ui.menu;

import app.animation.model.AnimationClip;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.XyTransform;
import app.hud.config.HudTexture;
import app.hud.config.element.AbstractHudElement;
import app.services.GameServices;
import app.state.MenuManager;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;

/**
 * LocalizedButton is a graphical button whose graphic and transform are
 * resolved from a key in the menu definitions.
 */
public class LocalizedButton extends AbstractHudElement {

    /**
     * If true, the text is highlighted
     */
    private boolean highlighted = false;

    /**
     * Menu manager that holds the menu definitions
     */
    private final MenuManager context;

    /**
     * Services that provide the animation clips
     */
    private final GameServices localeStrings;

    /**
     * What key is used for the lookup
     */
    private final HudTexture textKey;

    /**
     * Creates a new key-based button
     *
     * @param context      The menu context to take into account
     * @param localeStrings The services that provide the animation clips
     * @param bounds       The bounds of the button option source in-screen
     * @param key          The key looked up in the menu definitions
     * @param activeDown   Flag passed on to the base element
     */
    public LocalizedButton(MenuManager context, GameServices localeStrings, Rect bounds, HudTexture key, boolean activeDown) {
        // No background graphic. The texture and transform come from the menu definitions instead.
        super(bounds, null, activeDown);

        this.context = context;
        this.localeStrings = localeStrings;
        this.textKey = key;
    }

    /**
     * Resolves the texture source object to use for displaying this element
     *
     * @param cursor   Queried game state
     * @param textures the texture atlas registry used to resolve graphic
     *                 resource IDs to GPU textures
     */
    @Override
    public Edge getEdge(TurnState cursor, TextureSource textures) {
        // Lookup chain: key to definition string, then to animation clip, then to frame name, then
        // to texture. Any missing link returns null.
        String value = context.getMenuRegistry().getTexturePath(textKey);

        if (value == null) return null;

        AnimationClip animation = localeStrings.getAnimationLibrary().getClip(value);
        if (animation == null) return null;

        // The frame depends on both the queried state and the time of the last activation.
        String name = animation.getNameFrames().itemAtClock(cursor, getLastActivatedTime());
        if (name == null) return null;

        return textures.findByName(name);
    }

    /**
     * Represents the object being activated by the player
     */
    @Override
    protected void onActivate(GameSession2<?> session, float screenX, float screenY) {
    }

    /**
     * Highlighting also forces the element visible. The flag is read only through isEnabled().
     */
    public void setHighlighted(boolean highlighted) {
        // Keep the element visible
        super.setVisible2(true);

        this.highlighted = highlighted;
    }

    /**
     * Resolves the geometric transform to apply when rendering this element
     *
     * @param cursor Queried game state
     */
    @Override
    public XyTransform locate(TurnState cursor) {
        String value = context.getMenuRegistry().getTexturePath(textKey);

        // Each missing link falls back to the base transform instead of returning null.
        if (value == null)
            return super.locate(cursor);

        AnimationClip animation = localeStrings.getAnimationLibrary()
                .getClip(value);

        if (animation == null) return super.locate(cursor);

        XyTransform clip = animation.getImageFrames().itemAtClock(cursor, getLastActivatedTime());
        if (clip == null) return super.locate(cursor);

        return clip;
    }

    @Override
    public TextRegion getTextRegion() {
        return null;
    }

    /**
     * @return True if the element should be highlighted
     */
    @Override
    public boolean isEnabled() {
        // Reports the highlight flag as the enabled state.
        return highlighted;
    }
}
