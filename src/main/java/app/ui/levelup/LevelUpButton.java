/*
 * Pulsing HUD icon that, on each render during game play, turns the level-up HUD on when the
 * player has pending level-ups and off when none remain. render resolves the screen rectangle on
 * the first call only, keeping it as the hitbox and an origin-centred copy as the drawing bounds,
 * so isEnabled stays false until then. locate returns a scale transform that swells and shrinks
 * over a two second cycle, and onActivate is empty.
 */
package app.ui.levelup;

import app.engine.GameState;
import app.game.session.GameSession2;
import app.geometry.Rect;
import app.geometry.XyTransform;
import app.hud.config.HudTexture;
import app.hud.config.ItemMenuLib;
import app.hud.config.MenuGraphic;
import app.hud.layout.HudElement;
import app.hud.layout.HudLayout;
import app.menu.placement.HardcodedMenuDefinition;
import app.metrics.entry.CharacterStat;
import app.npc.active.PlayerUpdater;
import app.state.CameraController;
import app.state.PlayerSave;
import app.state.TurnState;
import app.ui.menu.Renderer;
import app.ui.menu.SwitchableWidget;

public class LevelUpButton extends SwitchableWidget implements Renderer {

    private final GameSession2<?> game;

    private final LevelUpHud2 hud;

    /**
     * Set in the first render and never recomputed; while null, isEnabled is false and getHitbox
     * returns null.
     */
    private Rect popupBounds = null;

    private Rect childBounds = null;

    private XyTransform pulseScale = XyTransform.identity().copy();

    public LevelUpButton(GameSession2<?> game, LevelUpHud2 hud) {
        super(null, MenuGraphic.LEVEL_UP_PLAYER, false);
        this.game = game;
        this.hud = hud;
        String iconName = game.getChatState().getMenuRegistry().getTexturePath(HudTexture.PLAYER_LEVEL_UP_BUTTON);
        if (iconName != null) {
            super.setIcon(game.getGameServices().getAnimationLibrary().getClip(iconName));
        }
    }

    @Override
    public Rect getBounds() {
        return childBounds;
    }

    @Override
    protected void onActivate(GameSession2<?> session, float sx, float sy) {
    }

    @Override
    public void render(CameraController camera, PlayerSave save, PlayerUpdater player, TurnState clock) {
        if (popupBounds == null) {
            HardcodedMenuDefinition popupDef = game.getChatState().getMenuRegistry().getHudMenu(HudElement.PLAYER_LEVEL_UP);
            popupBounds = ItemMenuLib.chooseHudLayout(game, popupDef, HudLayout.getLevelUpRect(camera));
            if (childBounds != null) {
                childBounds.release();
            }
            this.childBounds = popupBounds.centerAtOrigin();
        }
        if (GameState.GAME_PLAY == game.getModeState().getMode()) {
            // Any pending level-up turns the HUD on and zero turns it off; setActive only acts on
            // a change, so calling it every frame touches the menus only on a transition.
            long unusedLevels = save.getPlayerEntity().getStatCalculator().sumCountFor(CharacterStat.PENDING_LEVEL_UP);
            hud.setActive(unusedLevels > 0L);
        }
    }

    @Override
    public XyTransform locate(TurnState clock) {
        if (pulseScale != null) {
            pulseScale.release();
        }
        // position within a 2 second pulse cycle
        long clockValue = clock.getTimeMs() % 2000L;
        // Triangle wave from 0 up to 1 and back: at 500 ms and at 1500 ms interp is 0.5, at 1000
        // ms it peaks at 1, so the scale below runs between 1.0 and 1.2.
        float interp = clockValue > 1000L ? 1f - ((float) (clockValue - 1000L)) / 1000f : ((float) clockValue) / 1000f;
        float scale = 1f + 0.2f * interp;
        return pulseScale = XyTransform.of(0f, 0f, scale, scale, 0f);
    }

    @Override
    public boolean isRemoved() {
        return true;
    }

    @Override
    public Rect getHitbox() {
        return popupBounds;
    }

    @Override
    public boolean isEnabled() {
        return popupBounds != null && super.isEnabled();
    }
}
