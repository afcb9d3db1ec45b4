/*
 * Builds a nine-piece frame around a rectangle: four corner and four edge icon buttons plus an
 * inner panel, all placed by computeEdgeBounds in a fixed index order. An instance ties each piece
 * to its own enabled, clickable and canInteract values and forwards clicks to the onDragged hook,
 * and setVisible adds or removes the nine pieces from the MenuManager as one group. The static
 * create methods build the same nine pieces without an owning instance, give them fixed behaviour
 * and return them for the caller to register.
 */
package app.ui.menu;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.MenuGraphic;
import app.state.CameraController;
import app.state.MenuManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuBorder implements Visibility {
    /**
     * Starts false, so the first setVisible(true) is what registers the children with the stage.
     */
    private boolean visible;

    /**
     * Both flags start true; corners and edges need both, while the panel checks only enabled.
     */
    private boolean enabled = true;
    private boolean clickable = true;
    private final MenuManager stage;
    /**
     * Fixed order: corners, then edges, with the panel at index 8; wrapped as unmodifiable.
     */
    private final List<Entity> children;
    /**
     * The same object as the panel, the last child.
     */
    private final SwitchableWidget closeHandle;

    public MenuBorder(MenuManager stage, CameraController<?> camera, Rect sliderBounds, MenuGraphic model,
            BorderStyle style) {
        this.stage = stage;

        // The reads below depend on the fixed order that computeEdgeBounds builds; shifting an
        // entry there misplaces every piece here and in createBorder.
        List<Rect> bounds = computeEdgeBounds(camera, sliderBounds);

        Rect topLeftBounds = bounds.get(0);
        Rect topRightBounds = bounds.get(1);
        Rect bottomRightBounds = bounds.get(2);
        Rect bottomLeftBounds = bounds.get(3);
        Rect topEdgeBounds = bounds.get(4);
        Rect rightEdgeBounds = bounds.get(5);
        Rect bottomEdgeBounds = bounds.get(6);
        Rect leftEdgeBounds = bounds.get(7);
        Rect panelBounds = bounds.get(8);

        // The panel passes clicks to onDragged like the border pieces, but its isEnabled ignores
        // the clickable flag, so setClickable(false) leaves the panel enabled whenever the border
        // is.
        SwitchableWidget panel = new SwitchableWidget(panelBounds, model) {
            @Override
            public boolean isRemoved() {
                return MenuBorder.this.canInteract();
            }

            @Override
            public boolean isEnabled() {
                return MenuBorder.this.isEnabled();
            }

            @Override
            protected void onActivate(GameSession2<?> entity, float x, float y) {
                onDragged(entity, x, y);
            }
        };

        // Corners
        IconButton topLeft = new IconButton(topLeftBounds, style.getTopLeftCorner(), null) {
            @Override
            public boolean isEnabled() {
                // Each border piece is enabled only while the owner is both enabled and clickable;
                // the same pattern repeats for all eight pieces.
                return MenuBorder.this.isEnabled() && MenuBorder.this.isClickable();
            }

            @Override
            protected void onActivate(GameSession2<?> entity, float x, float y) {
                // Every piece routes activation to the owner's onDragged, so a subclass overriding
                // it handles clicks on any of the eight border pieces and the panel alike.
                onDragged(entity, x, y);
            }

            @Override
            public boolean isRemoved() {
                return MenuBorder.this.canInteract();
            }
        };

        IconButton topRight = new IconButton(topRightBounds, style.getTopRightCorner(), null) {
            @Override
            public boolean isEnabled() {
                return MenuBorder.this.isEnabled() && MenuBorder.this.isClickable();
            }

            @Override
            protected void onActivate(GameSession2<?> entity, float x, float y) {
                onDragged(entity, x, y);
            }

            @Override
            public boolean isRemoved() {
                return MenuBorder.this.canInteract();
            }
        };

        IconButton bottomRight = new IconButton(bottomRightBounds, style.getBottomRightCorner(), null) {
            @Override
            public boolean isEnabled() {
                return MenuBorder.this.isEnabled() && MenuBorder.this.isClickable();
            }

            @Override
            protected void onActivate(GameSession2<?> entity, float x, float y) {
                onDragged(entity, x, y);
            }

            @Override
            public boolean isRemoved() {
                return MenuBorder.this.canInteract();
            }
        };

        IconButton bottomLeft = new IconButton(bottomLeftBounds, style.getBottomLeftCorner(), null) {
            @Override
            public boolean isEnabled() {
                return MenuBorder.this.isEnabled() && MenuBorder.this.isClickable();
            }

            @Override
            protected void onActivate(GameSession2<?> entity, float x, float y) {
                onDragged(entity, x, y);
            }

            @Override
            public boolean isRemoved() {
                return MenuBorder.this.canInteract();
            }
        };

        // Edges
        IconButton topEdge = new IconButton(topEdgeBounds, style.getTopEdge(), null) {
            @Override
            public boolean isEnabled() {
                return MenuBorder.this.isEnabled() && MenuBorder.this.isClickable();
            }

            @Override
            protected void onActivate(GameSession2<?> entity, float x, float y) {
                onDragged(entity, x, y);
            }

            @Override
            public boolean isRemoved() {
                return MenuBorder.this.canInteract();
            }
        };

        IconButton rightEdge = new IconButton(rightEdgeBounds, style.getRightEdge(), null) {
            @Override
            public boolean isEnabled() {
                return MenuBorder.this.isEnabled() && MenuBorder.this.isClickable();
            }

            @Override
            protected void onActivate(GameSession2<?> entity, float x, float y) {
                onDragged(entity, x, y);
            }

            @Override
            public boolean isRemoved() {
                return MenuBorder.this.canInteract();
            }
        };

        IconButton bottomEdge = new IconButton(bottomEdgeBounds, style.getBottomEdge(), null) {
            @Override
            public boolean isEnabled() {
                return MenuBorder.this.isEnabled() && MenuBorder.this.isClickable();
            }

            @Override
            protected void onActivate(GameSession2<?> entity, float x, float y) {
                onDragged(entity, x, y);
            }

            @Override
            public boolean isRemoved() {
                return MenuBorder.this.canInteract();
            }
        };

        IconButton leftEdge = new IconButton(leftEdgeBounds, style.getLeftEdge(), null) {
            @Override
            public boolean isEnabled() {
                return MenuBorder.this.isEnabled() && MenuBorder.this.isClickable();
            }

            @Override
            protected void onActivate(GameSession2<?> entity, float x, float y) {
                onDragged(entity, x, y);
            }

            @Override
            public boolean isRemoved() {
                return MenuBorder.this.canInteract();
            }
        };

        List<Entity> children = new ArrayList<>();
        children.add(topLeft);
        children.add(topRight);
        children.add(bottomRight);
        children.add(bottomLeft);
        children.add(topEdge);
        children.add(rightEdge);
        children.add(bottomEdge);
        children.add(leftEdge);
        children.add(panel);

        // Children are added in the same order as the bounds list, which is also the order
        // setVisible hands to the stage.
        this.children = Collections.unmodifiableList(children);
        this.closeHandle = panel;
    }

    /**
     * Same nine pieces as createMenuBorder, but with ACTION graphics for the corners and edges and
     * the caller's model for the panel.
     */
    public static List<Entity> createActionBorder(CameraController<?> camera, Rect sliderBounds,
            MenuGraphic model) {
        return createBorder(camera, sliderBounds, model, BorderStyle.ACTION);
    }

    /**
     * Places all nine rectangles relative to sliderBounds in its own coordinate space. Corners sit
     * flush in the four corners of sliderBounds, and edges fill the gaps between them.
     */
    private static List<Rect> computeEdgeBounds(CameraController<?> camera, Rect sliderBounds) {
        float aspectRatio = camera.getAspectRatio();
        // The panel is inset on every side; for sliderBounds (0,0)-(1,1) it becomes
        // (0.003,0.003)-(0.997,0.997).
        float margin = 0.003f;
        Rect panelBounds = Rect.of(
                sliderBounds.getMin().getX() + margin,
                sliderBounds.getMin().getY() + margin,
                sliderBounds.getMax().getX() - margin,
                sliderBounds.getMax().getY() - margin);

        Rect cornerBounds = Rect.of(0, 0, 0.032f, 0.032f);
        // Only the resulting width and height are used; the corner rectangle's position at the
        // origin is discarded.
        cornerBounds = cornerBounds.scaleWidthToHeightOver(aspectRatio);
        float cornerWidth = cornerBounds.getWidth();
        float cornerHeight = cornerBounds.getHeight();

        Rect topLeftBounds = Rect.of(sliderBounds.getMin().getX(), sliderBounds.getMax().getY() - cornerHeight,
                sliderBounds.getMin().getX() + cornerWidth, sliderBounds.getMax().getY());
        Rect topRightBounds = Rect.of(sliderBounds.getMax().getX() - cornerWidth,
                sliderBounds.getMax().getY() - cornerHeight,
                sliderBounds.getMax().getX(), sliderBounds.getMax().getY());
        Rect bottomLeftBounds = Rect.of(sliderBounds.getMin().getX(), sliderBounds.getMin().getY(),
                sliderBounds.getMin().getX() + cornerWidth, sliderBounds.getMin().getY() + cornerHeight);
        Rect bottomRightBounds = Rect.of(sliderBounds.getMax().getX() - cornerWidth,
                sliderBounds.getMin().getY(),
                sliderBounds.getMax().getX(), sliderBounds.getMin().getY() + cornerHeight);

        // Left and right edges divide the 0.009 thickness by the aspect ratio to get their width,
        // while top and bottom edges use 0.009 unscaled as their height; with aspect ratio 1.5 the
        // side edges are 0.006 wide.
        float edgeThickness = getEdgeThickness() / aspectRatio;
        // Spans from the right side of the top-left corner to the left side of the top-right
        // corner, along the top line of sliderBounds.
        Rect topEdgeBounds = Rect.of(topLeftBounds.getMax().getX(),
                topLeftBounds.getMax().getY() - getEdgeThickness(),
                topRightBounds.getMin().getX(), topLeftBounds.getMax().getY());
        // Spans vertically between the facing sides of the bottom and top corners, flush with the
        // right side of sliderBounds. It takes its bottom from bottomLeft's top, which equals
        // bottomRight's because all corners share one height.
        Rect rightEdgeBounds = Rect.of(
                bottomRightBounds.getMax().getX() - edgeThickness, bottomLeftBounds.getMax().getY(),
                bottomRightBounds.getMax().getX(), topRightBounds.getMin().getY());
        // Runs from the right of the bottom-left corner to the left of the bottom-right corner,
        // 0.009 tall, along the bottom line of sliderBounds.
        Rect bottomEdgeBounds = Rect.of(
                bottomLeftBounds.getMax().getX(), bottomLeftBounds.getMin().getY(),
                bottomRightBounds.getMin().getX(), bottomLeftBounds.getMin().getY() + getEdgeThickness());
        // Flush with the left side, between the top of the bottom-left corner and the bottom of
        // the top-left corner.
        Rect leftEdgeBounds = Rect.of(bottomLeftBounds.getMin().getX(),
                bottomLeftBounds.getMax().getY(),
                bottomLeftBounds.getMin().getX() + edgeThickness,
                topLeftBounds.getMin().getY());

        // Indices: 0 top-left, 1 top-right, 2 bottom-right and 3 bottom-left corner; 4 top, 5
        // right, 6 bottom and 7 left edge; 8 panel.
        List<Rect> bounds = new ArrayList<>();
        bounds.add(topLeftBounds);
        bounds.add(topRightBounds);
        bounds.add(bottomRightBounds);
        bounds.add(bottomLeftBounds);
        bounds.add(topEdgeBounds);
        bounds.add(rightEdgeBounds);
        bounds.add(bottomEdgeBounds);
        bounds.add(leftEdgeBounds);
        bounds.add(panelBounds);
        return bounds;
    }

    /**
     * Builds the same nine pieces as the constructor, but none is tied to an instance: isRemoved
     * is fixed to true, activation does nothing and isEnabled is inherited. The returned list is a
     * plain mutable ArrayList in the same order as the bounds.
     */
    public static List<Entity> createBorder(CameraController<?> camera, Rect sliderBounds, MenuGraphic model,
            BorderStyle style) {
        List<Rect> bounds = computeEdgeBounds(camera, sliderBounds);

        Rect topLeftBounds = bounds.get(0);
        Rect topRightBounds = bounds.get(1);
        Rect bottomRightBounds = bounds.get(2);
        Rect bottomLeftBounds = bounds.get(3);
        Rect topEdgeBounds = bounds.get(4);
        Rect rightEdgeBounds = bounds.get(5);
        Rect bottomEdgeBounds = bounds.get(6);
        Rect leftEdgeBounds = bounds.get(7);
        Rect panelBounds = bounds.get(8);

        // Unlike the instance panel, this one is no object's close handle and ignores clicks.
        SwitchableWidget panel = new SwitchableWidget(panelBounds, model) {
            @Override
            public boolean isRemoved() {
                return true;
            }

            @Override
            protected void onActivate(GameSession2<?> entity, float x, float y) {
            }
        };

        // Corners
        IconButton topLeft = new IconButton(topLeftBounds, style.getTopLeftCorner(), null) {
            @Override
            public boolean isRemoved() {
                return true;
            }

            @Override
            protected void onActivate(GameSession2<?> entity, float x, float y) {
            }
        };

        IconButton topRight = new IconButton(topRightBounds, style.getTopRightCorner(), null) {
            @Override
            public boolean isRemoved() {
                return true;
            }

            @Override
            protected void onActivate(GameSession2<?> entity, float x, float y) {
            }
        };

        IconButton bottomRight = new IconButton(bottomRightBounds, style.getBottomRightCorner(), null) {
            @Override
            public boolean isRemoved() {
                return true;
            }

            @Override
            protected void onActivate(GameSession2<?> entity, float x, float y) {
            }
        };

        IconButton bottomLeft = new IconButton(bottomLeftBounds, style.getBottomLeftCorner(), null) {
            @Override
            public boolean isRemoved() {
                return true;
            }

            @Override
            protected void onActivate(GameSession2<?> entity, float x, float y) {
            }
        };

        // Edges
        IconButton topEdge = new IconButton(topEdgeBounds, style.getTopEdge(), null) {
            @Override
            public boolean isRemoved() {
                return true;
            }

            @Override
            protected void onActivate(GameSession2<?> entity, float x, float y) {
            }
        };

        IconButton rightEdge = new IconButton(rightEdgeBounds, style.getRightEdge(), null) {
            @Override
            public boolean isRemoved() {
                return true;
            }

            @Override
            protected void onActivate(GameSession2<?> entity, float x, float y) {
            }
        };

        IconButton bottomEdge = new IconButton(bottomEdgeBounds, style.getBottomEdge(), null) {
            @Override
            public boolean isRemoved() {
                return true;
            }

            @Override
            protected void onActivate(GameSession2<?> entity, float x, float y) {
            }
        };

        IconButton leftEdge = new IconButton(leftEdgeBounds, style.getLeftEdge(), null) {
            @Override
            public boolean isRemoved() {
                return true;
            }

            @Override
            protected void onActivate(GameSession2<?> entity, float x, float y) {
            }
        };

        List<Entity> children = new ArrayList<>();
        children.add(topLeft);
        children.add(topRight);
        children.add(bottomRight);
        children.add(bottomLeft);
        children.add(topEdge);
        children.add(rightEdge);
        children.add(bottomEdge);
        children.add(leftEdge);
        children.add(panel);

        return children;
    }

    public static List<Entity> createMenuBorder(CameraController<?> camera, Rect sliderBounds) {
        // Pairs MENU_BORDER_CENTER as the panel graphic with the MENU border style.
        return createBorderInStyle(camera, sliderBounds, MenuGraphic.MENU_BORDER_CENTER);
    }

    public static List<Entity> createBorderInStyle(CameraController<?> camera, Rect sliderBounds, MenuGraphic model) {
        return createBorder(camera, sliderBounds, model, BorderStyle.MENU);
    }

    /**
     * A fixed constant; changing it resizes all four edges but not the corners or the panel inset.
     */
    public static float getEdgeThickness() {
        return 0.009f;
    }

    public List<Entity> getChildren() {
        return children;
    }

    public SwitchableWidget getCloseHandle() {
        return closeHandle;
    }

    /**
     * Called by every piece on activation; it does nothing here, so a plain MenuBorder ignores
     * clicks unless subclassed.
     */
    protected void onDragged(GameSession2<?> entity, float x, float y) {
        // Do nothing
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    protected boolean isClickable() {
        return clickable;
    }

    /**
     * Returns true here; the isRemoved override on every instance-built piece returns this value,
     * so overriding it changes all nine at once.
     */
    protected boolean canInteract() {
        return true;
    }

    protected boolean isEnabled() {
        return enabled;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setVisible(boolean visible) {
        // Repeating the current state returns early, so this method never adds the children to the
        // stage twice in a row.
        if (this.visible == visible) {
            return;
        }

        this.visible = visible;

        if (visible) {
            for (int i = 0, size = children.size(); i < size; i++) {
                // Each child is switched visible before being handed to the stage; hiding removes
                // them from the stage but does not call setVisible2(false).
                children.get(i).setVisible2(true);
            }
            stage.addMenus(children);
        } else {
            stage.removeMenus(children);
        }
    }
}
