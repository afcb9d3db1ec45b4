/*
 * Draws the pulsing level-up icon on the HUD prompt. The icon uses the item-level-up texture when
 * the menu registry provides one. initTextBox fixes its hitbox from the HUD layout and its bounds
 * as that rect moved to the origin. Until initTextBox has run, textBox is null and isEnabled is
 * false. Each frame, locate builds a new scale transform from the turn clock and releases the
 * previous one.
 */
package app.ui.levelup;

import app.geometry.Rect;
import app.geometry.XyTransform;
import app.state.CameraController;
import app.state.TurnState;
import app.game.session.GameSession2;
import app.hud.config.HudTexture;
import app.hud.config.ItemMenuLib;
import app.hud.config.MenuGraphic;
import app.hud.config.MenuRegistry;
import app.hud.layout.HudElement;
import app.hud.layout.HudLayout;
import app.ui.menu.SwitchableWidget;

public class LevelUpHudNotification extends SwitchableWidget {
    private Rect textBox;
    private Rect textBoxBounds;

    private XyTransform animatedScale;

    public LevelUpHudNotification(GameSession2<?> game) {
        super(null, MenuGraphic.LEVEL_UP_ITEM, true);
        this.textBox = null;
        this.textBoxBounds = null;
        // Copied so the release in the first locate call acts on this object's own transform, not
        // on what identity() returns.
        this.animatedScale = XyTransform.identity().copy();

        String icon = game.getChatState().getMenuRegistry().getTexturePath(HudTexture.ITEM_LEVEL_UP_BUTTON);
        if (icon != null) {
            super.setIcon(game.getGameServices().getAnimationLibrary().getClip(icon));
        }
    }

    @Override
    public Rect getBounds() {
        return this.textBoxBounds;
    }

    @Override
    protected void onActivate(GameSession2<?> game, float width, float height) {
    }

    /**
     * Runs its body only on the first call; later calls keep the rect chosen the first time.
     */
    public void initTextBox(GameSession2<?> game, MenuRegistry registry, CameraController store) {
        if (this.textBox == null) {
            Rect upperLeft = HudLayout.getItemPickupRect(store);
            this.textBox = ItemMenuLib.chooseHudLayout(game, registry.getHudMenu(HudElement.ITEM_LEVEL_UP), upperLeft);

            if (this.textBoxBounds != null) {
                this.textBoxBounds.release();
            }

            this.textBoxBounds = this.textBox.centerAtOrigin();
        }
    }

    @Override
    public XyTransform locate(TurnState time) {
        if (this.animatedScale != null) {
            this.animatedScale.release();
        }

        // pulse the scale between 1.0 and 1.2 over a two second cycle
        long deltaMs = time.getTimeMs() % 2000;
        float percentage;
        if (deltaMs > 1000) {
            percentage = 1 - ((deltaMs - 1000) / 1000f);
        } else {
            percentage = (deltaMs) / 1000f;
        }
        percentage *= 0.2f;
        percentage += 1;
        this.animatedScale = XyTransform.of(0, 0, percentage, percentage, 0);
        return this.animatedScale;
    }

    @Override
    public boolean isRemoved() {
        return true;
    }

    @Override
    public Rect getHitbox() {
        return this.textBox;
    }

    @Override
    public boolean isEnabled() {
        return this.textBox != null && super.isEnabled();
    }
}
