/*
 * Static helpers that compute HUD rectangles from fixed fractions, in a space where the shown
 * layouts reach from about -0.98 to 0.98. Element heights are base sizes multiplied by the camera
 * aspect ratio. Equipment slots derive from getBaseRect rows on the right and are mirrored to the
 * left by getMirroredRect. The cooldown and bar helpers turn a value measured against getMaxCharge
 * (100) into a width of up to 0.5.
 */
package app.hud.layout;

import app.geometry.Rect;
import app.geometry.Vector3F;
import app.ui.menu.MenuBorder;
import app.state.CameraController;

/**
 * Dimension data for the HUD elements.
 */
public final class HudLayout {

    public static Rect getBagRect(final CameraController<?> camera) {
        return getMirroredRect(camera, 4);
    }

    /**
     * Row n starts at x = 1.0 - n * 0.17 and is 0.15 wide, on a fixed bottom of -0.98: row 1 spans
     * 0.83 to 0.98, and row 2 spans 0.66 to 0.81.
     */
    public static Rect getBaseRect(final CameraController<?> camera, final int row) {
        final float BASE_SIZE = 0.15f;
        final float BASE_PADDING = 0.02f;
        final float sizeY = camera.getAspectRatio() * BASE_SIZE;

        final float left = 1.0f - BASE_PADDING * row - row * BASE_SIZE;
        return Rect.of(left, -0.98f,
                       BASE_SIZE + left, sizeY + -0.98f);
    }

    /**
     * Values below 30 are raised to 30 in row 0, giving width 0.15, so this never hits the null
     * case of getCooldownRect.
     */
    public static Rect getClampedCooldownRect(final long remainingCooldown) {
        final long minimum = 30;
        if (remainingCooldown < minimum) {
            return getCooldownRect(0, minimum);
        }
        return getCooldownRect(0, remainingCooldown);
    }

    public static float getButtonSize() {
        return 18f;
    }

    /**
     * The top sits 0.0125 under the row's top, and the bar is 0.05 tall. Width is remaining / 100
     * * 0.5: 50 gives 0.25 and a right edge of -0.69 after the 0.005 inset. Above 100 the edge
     * caps at -0.435, and widths under 0.01 (e.g. remaining 1, or any negative value) return null.
     */
    public static Rect getCooldownBarRect(final int row, final long remainingCooldown) {
        final float top = 0.95500004f - row * 0.075f - 0.012500001f;
        final float bottom = top - 0.05f;
        final float maxX;
        if (remainingCooldown > getMaxCharge()) {
            maxX = -0.435f;
        } else {
            final float calculated = (float) (remainingCooldown / getMaxCharge()) * 0.5f;
            if (calculated < 0.01) {
                return null;
            }
            maxX = calculated + -0.935f;
        }
        return Rect.of(-0.93f, bottom, maxX - 0.005f, top);
    }

    /**
     * percent is a 0-1 fraction scaled to width 0.5, so 1 reaches -0.435; it is not clamped and
     * never returns null.
     */
    public static Rect getBarRect(final int row, final float percent) {
        final float top = 0.95500004f - row * 0.075f - 0.012500001f;
        return Rect.of(-0.926f, top - 0.05f,
                       percent * 0.5f + -0.935f, top);
    }

    /**
     * Same width rule as getCooldownBarRect, but using the full 0.075 row height and starting from
     * -0.935.
     */
    public static Rect getCooldownRect(final int row, final long remainingCooldown) {
        final float size = 0.075f;
        final float top = 0.95500004f - row * size;
        final float maxX;
        if (remainingCooldown > getMaxCharge()) {
            maxX = -0.435f;
        } else {
            final float calculated = (float) (remainingCooldown / getMaxCharge()) * 0.5f;
            if (calculated < 0.01) {
                return null;
            }
            maxX = calculated + -0.935f;
        }
        return Rect.of(-0.935f, top - size,
                       maxX, top);
    }

    public static Rect getFirstRowRect(final CameraController<?> camera) {
        return getBaseRect(camera, 1);
    }
    public static int getSlotCount() {
        return 3;
    }
    /**
     * Five columns per row, with column 0 shifted one cell right: index 7 gives x 2, y 1, left
     * -0.74, and a top that is one cell height plus 0.02 below 0.71.
     */
    public static Rect getGridRect(final CameraController<?> camera, final int index) {
        final float BASE_SIZE = 0.08f;
        final float BASE_PADDING = 0.02f;
        final float sizeY = camera.getAspectRatio() * BASE_SIZE;
        final int x = index % 5;
        final int y = index / 5;

        final float left = (x + 1) * BASE_SIZE + -0.98f;
        final float top = 0.71f - y * (BASE_PADDING + sizeY);
        return Rect.of(left, top - sizeY, BASE_SIZE + left, top);
    }
    public static float getSlotSize() {
        return 14f;
    }
    public static Rect getHandRect(final CameraController<?> camera, final boolean left) {
        return getMirroredRect(camera, left ? 1 : 2);
    }
    public static Rect getItemPickupRect(final CameraController<?> camera) {
        final float sizeY = camera.getAspectRatio() * 0.08f;

        final float bottom = 0.94f - 2.0f * sizeY;
        return Rect.of(0.83000004f, bottom,
                       0.91f, sizeY + bottom);
    }

    public static Rect getLabelRect(final float scale, final Rect value, final Rect container) {
        final Rect label = value.cellAt(0, 0, 8, 8)
                .scaleWidthToHeightOverAndRelease(scale);
        // The label is pushed right of the value's left edge by the border thickness divided by
        // scale, and sits one border thickness under the container's top.
        return label.anchorMinAtAndRelease(value.getMin().getX() + MenuBorder.getEdgeThickness() / scale,
                                           container.getMax().getY() - label.getHeight() - MenuBorder.getEdgeThickness());
    }

    public static Rect getLevelUpRect(final CameraController<?> camera) {
        final Rect row = getBaseRect(camera, 1);
        final float padding = 0.02f;
        // Moved two widths left of row 1 and 0.02 above its top, then widened 3.3 times about its
        // center.
        final Rect base = row.anchorMinAtAndRelease(row.getMin().getX() - row.getWidth() * 2, row.getMax().getY() + padding);
        return base.scaleAboutCenterAndRelease(3.3f, 1);
    }

    public static double getMaxCharge() {
        return 100.0;
    }

    public static Rect getMarkerRect(final Vector3F position) {
        final float scale = 0.3f;
        final float width = 0.15f;
        // Position is scaled by 0.3 and surrounded by a square 0.3 on a side: (1, 2) gives x 0.15
        // to 0.45 and y 0.45 to 0.75.
        final float x = position.getX() * scale;
        final float y = position.getY() * scale;
        return Rect.of(x - width, y - width,
                       x + width, y + width);
    }

    public static Rect getMirroredRect(final CameraController<?> camera, final int row) {
        final Rect base = getBaseRect(camera, row);
        // Negates and swaps the x edges, so row 1's 0.83 to 0.98 becomes -0.98 to -0.83; the base
        // is released and the caller owns the result.
        final Rect mirrored = Rect.of(-base.getMax().getX(), base.getMin().getY(), -base.getMin().getX(), base.getMax().getY());
        base.release();
        return mirrored;
    }

    public static Rect getNpcRect(final CameraController<?> camera) {
        final float sizeY = camera.getAspectRatio() * 0.08f;

        // The item pickup and NPC rects share this band, two cell heights under 0.94, and sit side
        // by side at 0.83 to 0.91 and 0.91 to 0.99.
        final float bottom = 0.94f - 2.0f * sizeY;
        return Rect.of(0.91f, bottom,
                       0.99f, sizeY + bottom);
    }

    public static Rect getRangedRect(final CameraController<?> camera) {
        return HudLayout.getMirroredRect(camera, 3);
    }

    public static Rect getRightRect(final CameraController<?> camera) {
        final float sizeY = camera.getAspectRatio() * 0.08f;

        final float bottom = 0.98f - sizeY;
        return Rect.of(0.90000004f, bottom,
                       0.98f, sizeY + bottom);
    }

    public static Rect getSlotRect(final CameraController<?> camera, final int column, final int row) {
        final float BASE_SIZE = 0.25f;

        final float aspectRatio = camera.getAspectRatio();
        final float sizeY = aspectRatio * BASE_SIZE;

        // Column 1 spans 0.73 to 0.98; rows step down by one slot height, starting from 0.8 minus
        // one top-bar cell and 0.02.
        final float left = 0.98f - column * BASE_SIZE;
        final float bottom = 0.8f - row * sizeY - aspectRatio * 0.08f - 0.02f;
        return Rect.of(left, bottom, BASE_SIZE + left, sizeY + bottom);
    }

    public static Rect getTargetRect(final CameraController<?> camera) {
        final float sizeY = camera.getAspectRatio() * 0.08f;

        final float bottom = 0.98f - sizeY;
        return Rect.of(0.70000005f, bottom,
                       0.78000003f, sizeY + bottom);
    }

    public static Rect getThirdRowRect(final CameraController<?> camera) {
        return getBaseRect(camera, 3);
    }
}
