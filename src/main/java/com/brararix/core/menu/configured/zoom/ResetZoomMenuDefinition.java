/*
 * Builds one icon button that, when tapped, centers the camera on the player and returns it to the
 * starting zoom from the settings. load turns two graphic IDs from the config map into the
 * button's foreground and background. createElements wraps onClick in an anonymous button that
 * checks the camera each time it is queried. The button hides itself while the camera's Z equals
 * the configured start Z, and shows as enabled otherwise.
 */
package com.brararix.core.menu.configured.zoom;

import app.config.GameSetting;
import app.util2.ParseUtil;
import app.game.session.GameSession2;
import app.hud.config.Entity;
import app.hud.config.MenuGraphic;
import app.ui.menu.IconButton;
import app.util.log.Log2;
import entity.CharacterBase;

import com.brararix.core.menu.configured.MenuDefinition;
import com.brararix.core.menu.configured.base.MenuDefinitionBase;
import com.brararix.core.menu.configured.fixed.FixedGraphicMenuIniField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResetZoomMenuDefinition extends MenuDefinitionBase<ResetZoomMenuIniField> {

    private MenuGraphic foregroundGraphic;
    private MenuGraphic backgroundGraphic;

    public ResetZoomMenuDefinition() {
        super(ResetZoomMenuDefinition.class, "Menu to reset zoom " +
                "to starting level and center on player");
    }

    @Override
    public void load(Map<String, String> map) {
        super.load(map);

        // The key comes from FixedGraphicMenuIniField, not ResetZoomMenuIniField, and -1 is passed
        // as the fallback for a missing or unparsable value.
        int foregroundId = ParseUtil.parseIntOrDefault(map.get(FixedGraphicMenuIniField.FOREGROUND.getKey()),
                -1);
        this.foregroundGraphic = MenuGraphic.fromId(foregroundId);

        int backgroundId = ParseUtil.parseIntOrDefault(map.get(FixedGraphicMenuIniField.BACKGROUND.getKey()),
                -1);
        this.backgroundGraphic = MenuGraphic.fromId(backgroundId);
    }

    @Override
    public List<Entity> createElements(GameSession2<?> session, boolean isPortrait) {
        List<Entity> elements = new ArrayList<>();
        final IconButton button = new IconButton(
                isPortrait? getPortraitBounds(session) : getLandscapeBounds(session),
                this.foregroundGraphic, backgroundGraphic) {
            @Override
            protected void onActivate(GameSession2<?> session, float touchX, float touchY) {
                // Taps are routed back to the outer definition so the reset logic lives in
                // onClick.
                final ResetZoomMenuDefinition def = ResetZoomMenuDefinition.this;
                def.onClick(session);
            }

            // Only offered while the view differs from the starting zoom
            @Override
            public boolean isRemoved() {
                // This is an exact float comparison, so any Z that differs from the start value,
                // however slightly, keeps the button shown.
                return session.getGlobalStore().getCameraZ()
                        == session.getAccountState().getSettings().getFloat(GameSetting.CAMERA_START_Z);
            }

            // This is the inverse of isRemoved, so the button is never tappable yet disabled.
            @Override
            public boolean isEnabled() {
                return session.getGlobalStore().getCameraZ()
                        != session.getAccountState().getSettings().getFloat(GameSetting.CAMERA_START_Z);
            }
        };
        elements.add(button);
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
    public MenuDefinition<ResetZoomMenuIniField> copy() {
        return new ResetZoomMenuDefinition();
    }

    @Override
    public boolean needsUpdate() {
        return false;
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }

    @Override
    protected void onClick(GameSession2<?> session) {
        // Without a player there is no point to center on, so an error is logged and nothing
        // moves.
        final CharacterBase player = session.getItemState().getPlayerEntity();
        if (player == null) {
            Log2.errorWith("No player, can't center.", this);
            return;
        }

        final float startCameraZ = session.getAccountState().getSettings()
                .getFloat(GameSetting.CAMERA_START_Z);
        // The negated form returns for zero, negative and NaN start values alike; for example, a
        // start Z of 0 leaves the camera untouched, while 1.5 goes on.
        if (!(startCameraZ > 0f)) {
            return;
        }

        // Center on the player and return to the configured starting zoom
        double x = player.getCenterX();
        double y = player.getCenterY();
        // The player bounds are updated before the position is set, both with the same center
        // point, and the new Z is the start value.
        session.getGlobalStore().updatePlayerBounds(x, y);
        session.getGlobalStore().setPosition(x, y, startCameraZ);
        // The player is fetched again from item state here, and its getCreatedAt value is passed
        // as the depth.
        session.getGlobalStore().setDepth(session.getItemState().getPlayerEntity().getCreatedAt());
    }
}
