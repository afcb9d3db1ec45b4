/*
 * Shows a preview of the player character facing one of four idle directions, keeping a prebuilt
 * CharacterSprites set for each direction. Only the current direction's set is active while the
 * view is visible. Showing the view resets it to IDLE_DOWN, setDirection swaps the active set and
 * redraws, and draw refreshes only the current set's icons.
 */
package app.ui.character;

import app.state.CameraController;
import app.state.MenuManager;
import app.game.session.GameSession2;
import app.geometry.Rect;
import app.creature.AnimationKey;
import app.ui.menu.Visibility;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CharacterView implements Visibility {
    private static final List<AnimationKey> DIRECTIONS = Arrays.asList(AnimationKey.IDLE_DOWN, AnimationKey.IDLE_LEFT,
            AnimationKey.IDLE_RIGHT, AnimationKey.IDLE_UP);

    private boolean visible;
    private AnimationKey direction = DIRECTIONS.get(0);
    private final Map<AnimationKey, CharacterSprites> sprites;

    /**
     * The character takes 40% of the region about its centre, with its width corrected for the
     * aspect ratio, and is lowered by 0.2.
     */
    public CharacterView(GameSession2<?> playfield, MenuManager scene, CameraController<?> view, Rect region, boolean showsEquipment) {
        final float aspectRatio = view.getAspectRatio();
        Rect characterRegion =
                region.scaleAboutCenter(0.4f, 0.4f)
                        .scaleWidthToHeightOver(aspectRatio)
                        .translate(0, -0.2f);

        final Map<AnimationKey, CharacterSprites> sprites = new HashMap<>();
        for (int i = 0, num = DIRECTIONS.size(); i < num; i++) {
            final AnimationKey direction = DIRECTIONS.get(i);
            sprites.put(direction, new CharacterSprites(playfield, characterRegion, direction, showsEquipment));
        }
        this.sprites = Collections.unmodifiableMap(sprites);
    }

    public AnimationKey getDirection() {
        return direction;
    }

    public void draw(GameSession2<?> playfield) {
        sprites.get(direction).updateSprites(playfield);
    }

    public void setDirection(GameSession2<?> playfield, AnimationKey direction) {
        // Direction changes are ignored while hidden; showing the view resets the direction to
        // IDLE_DOWN in any case.
        if (!visible) {
            return;
        }
        if (this.direction == direction) {
            return;
        }
        sprites.get(this.direction).setActive(false);

        this.direction = direction;
        sprites.get(direction).setActive(true);

        draw(playfield);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean value) {
        if (visible == value) {
            return;
        }
        this.visible = value;
        // Showing only activates the set and does not call draw, so the caller must call draw for
        // the icons to match the current appearance.
        if (value) {
            direction = DIRECTIONS.get(0);
        }
        sprites.get(direction).setActive(visible);
    }
}
