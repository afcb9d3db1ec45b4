/*
 * Builds a fixed set of widgets that shows special attack charge as three orbs inside a frame laid
 * over both hand slots. The constructor lays everything out once. getWidgets hands out the list to
 * draw, and updateOrbs must be called to match the orbs to the player's current charge. Frame and
 * orb buttons do nothing when pressed.
 */
package app.hud.action;

import entity.CharacterBase;
import app.metrics.entry.CharacterStat;
import app.geometry.Rect;
import app.animation.model.AnimationClip;
import app.animation.model.AnimationLibrary;
import app.hud.config.Entity;
import app.hud.config.HudTexture;
import app.hud.config.MenuGraphic;
import app.hud.config.MenuRegistry;
import app.hud.layout.HudLayout;
import app.ui.menu.IconButton;
import app.ui.menu.SwitchableWidget;
import app.state.CameraController;
import app.state.PlayerSave;
import app.game.session.GameSession2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpecialAttackHud {
    private final float frameX;
    private final float frameY;
    private final IconButton frame;
    private final List<SwitchableWidget> orbs;
    private final List<IconButton> emptyOrbs;
    private final List<Entity> allWidgets;

    public SpecialAttackHud(final CameraController<?> camera, final MenuRegistry menuRegistry, final AnimationLibrary animationLibrary) {
        final List<SwitchableWidget> orbs = new ArrayList<>();
        final List<IconButton> emptyOrbs = new ArrayList<>();

        final Rect left = HudLayout.getHandRect(camera, true);
        final Rect right = HudLayout.getHandRect(camera, false);
        // With the mirrored hand rects, the frame runs from the left hand's left edge to the right
        // hand's right edge (-0.98 to -0.66). It sits on top of them with height 0.12 and is then
        // narrowed to 80% width about its center.
        final Rect frame = Rect.of(left.getMin().getX(), left.getMax().getY(), right.getMax().getX(), left.getMax().getY() + getFrameHeight())
                .scaleAboutCenterAndRelease(0.8f, 1f);
        // Only the center is kept because the rect is released once the orbs are sliced from it;
        // the frame button therefore gets a copy.
        this.frameX = frame.getCenterX();
        this.frameY = frame.getCenterY();

        this.frame = new IconButton(frame.copy(), null, MenuGraphic.SPECIAL_ATTACK_FRAME_BG, false) {
            @Override
            protected void onActivate(final GameSession2<?> context, final float x, final float z) {}
        };

        final float orbScaleFactor = camera.getAspectRatio();
        final AnimationClip orbAnimation = animationLibrary.getClip(menuRegistry.getTexturePath(HudTexture.SPECIAL_ATTACK_ORB_FILLED));
        for (int i = 0; i < 3; i++) {
            // Each of three equal horizontal slices is rescaled against the camera aspect ratio;
            // the filled and empty orb for that slot share the resulting region.
            final Rect region = frame.sliceX(i, 3).scaleWidthToHeightOverAndRelease(orbScaleFactor);
            final SwitchableWidget orb = new SwitchableWidget(region, null, false);
            orb.setIcon(orbAnimation);
            final IconButton emptyOrb = new IconButton(region, null, MenuGraphic.SPECIAL_ATTACK_ORB_EMPTY, false) {
                @Override
                protected void onActivate(final GameSession2<?> context, final float x, final float z) {}
            };
            orb.setEnabled(false);
            emptyOrb.setActive(false);
            orbs.add(orb);
            emptyOrbs.add(emptyOrb);
        }
        frame.release();

        this.orbs = Collections.unmodifiableList(orbs);
        this.emptyOrbs = Collections.unmodifiableList(emptyOrbs);
        final List<Entity> all = new ArrayList<>();
        all.addAll(orbs);
        all.addAll(emptyOrbs);
        all.add(this.frame);
        this.allWidgets = Collections.unmodifiableList(all);
    }

    public static float getFrameHeight() {
        return 0.12f;
    }

    public List<Entity> getWidgets() {
        return allWidgets;
    }

    /**
     * Returns a zero-size rect at the saved frame center, not the frame's extent.
     */
    public Rect getFrameBounds(){
        return Rect.of(frameX, frameY, frameX, frameY);
    }

    public void updateOrbs(final PlayerSave player) {
        final CharacterBase entity = player.getPlayerEntity();
        final long charge = entity.getStatCalculator().sumCountFor(CharacterStat.SPECIAL_ATTACK_POWER);
        for (int i = 0; i < 3; i++) {
            final int count = i + 1;
            final SwitchableWidget orb = orbs.get(i);
            // Orb i is filled when charge is at least i+1: a charge of 2 fills the first two and
            // shows the third empty, and any charge above 3 fills all three.
            if (charge >= count) {
                orb.setEnabled(true);
                orb.setVisible2(true);
                emptyOrbs.get(i).setActive(false);
            } else {
                orb.setEnabled(false);
                emptyOrbs.get(i).setActive(true);
            }
        }
    }
}
