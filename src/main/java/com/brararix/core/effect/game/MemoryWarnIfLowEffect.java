/*
 * Shows a two-button popup when a value read from the session, scaled down by 1024 * 1024, is at
 * or below a configured threshold; otherwise it returns after logging. The threshold and the
 * warning and button texts come from the params. The first button's callback does nothing, and the
 * second marks the session's mode state dirty.
 */
package com.brararix.core.effect.game;

import app.util.log.Log2;
import app.game.session.GameSession2;
import app.hud.config.MenuGraphic;
import app.ui.menu.PopupDialog;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class MemoryWarnIfLowEffect extends TileEffectBase<MemoryWarnIfLowEffectIniField> implements
        NoTileEffectDefinition<MemoryWarnIfLowEffectIniField> {
    /**
     * Starts at 20, and loadParams replaces it with the parsed param or with its default of "20".
     */
    private long thresholdMb = 20;
    private String warningText;
    private String yesText;
    private String noText;

    public MemoryWarnIfLowEffect() {
        super(
                MemoryWarnIfLowEffect.class.getSimpleName(),
                "7754159a-cd61-42ed-9133-45fa8602cf5c",
                EffectPerformType.NO_TILE
        );
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);

        this.yesText = params.get(MemoryWarnIfLowEffectIniField.YES_TEXT.getKey());
        this.noText = params.get(MemoryWarnIfLowEffectIniField.NO_TEXT.getKey());
        this.warningText = params.get(MemoryWarnIfLowEffectIniField.WARNING_TEXT.getKey());

        this.thresholdMb =
                ParseUtil.parseLongWithFallback(
                        params.get(MemoryWarnIfLowEffectIniField.MEMORY_THRESHOLD_MB.getKey()),
                        MemoryWarnIfLowEffectIniField.MEMORY_THRESHOLD_MB.getDefault()
                );
    }

    @Override
    public TileEffectDefinition<MemoryWarnIfLowEffectIniField> copy() {
        return new MemoryWarnIfLowEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> sess) {
        // Integer division truncates: 25,165,824 gives 24, and anything under 1,048,576 gives 0.
        long freeMegaBytes = sess.getSessionTimeMs() / (1024 * 1024);
        Log2.infoWith("Low memory check: " + freeMegaBytes + " < " + thresholdMb + "?", this);
        // Only a value strictly above the threshold returns early, so with the threshold at 20 a
        // value of 20 shows the popup and 21 does not.
        if (freeMegaBytes > this.thresholdMb) {
            return;
        }

        //  Memory is low: warn the user and offer to keep playing or quit
        new PopupDialog(sess.getChatState(), sess.getGlobalStore(), 1.0f, 1.0f, 14.0f,
                yesText, noText,
                new Runnable() {
                    // Choosing the first button leaves the session as it is.
                    public void run() {
                        //  Do nothing
                    }
                },
                new Runnable() {
                    public void run() {
                        sess.getModeState().markDirty();
                    }
                },
                warningText,
                null, null,
                MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND,
                MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND,
                true
                ).setShown(sess, true);
    }
}
