/*
 * Reloads a configured save slot, optionally after asking the player through popups. loadParams
 * turns the slot label into a SaveSlot and reads the dialog texts and the prompt flag. applyNoTile
 * stops with a warning if no slot was found. If the slot exists in the database state and
 * prompting is on, it first shows a dialog; otherwise it goes straight to startSaveSlot. When
 * prompting, startSaveSlot asks about the tutorial and sets the quest state's tutorial flag from
 * the answer, and in each of its paths it unloads the slot before loading it again.
 */
package com.brararix.core.effect.game;

import app.storage.paths.SaveSlot;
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

public class SaveSlotDeleteAndRestartEffect extends TileEffectBase<SaveSlotDeleteAndRestartEffectIniField> implements
        NoTileEffectDefinition<SaveSlotDeleteAndRestartEffectIniField> {
    private SaveSlot savedGameSlot;
    private String yesButtonText;
    private String noButtonText;
    private String dialogText;
    private boolean promptUser;

    public SaveSlotDeleteAndRestartEffect() {
        super(
                SaveSlotDeleteAndRestartEffect.class.getSimpleName(),
                "7000b750-14bb-40c1-91a5-27f0090f5256",
                EffectPerformType.NO_TILE
        );
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);

        // A null result here makes applyNoTile log a warning and do nothing.
        this.savedGameSlot =
                SaveSlot.fromLabel(params.get(
                        SaveSlotDeleteAndRestartEffectIniField.SAVED_GAME_SLOT.getKey()));
        this.yesButtonText =
                params.get(SaveSlotDeleteAndRestartEffectIniField.YES_BUTTON_TEXT.getKey());
        this.noButtonText =
                params.get(SaveSlotDeleteAndRestartEffectIniField.NO_BUTTON_TEXT.getKey());
        this.dialogText =
                params.get(SaveSlotDeleteAndRestartEffectIniField.DIALOG_TEXT.getKey());

        this.promptUser =
                ParseUtil.parseBooleanWithFallback(params.get(
                                SaveSlotDeleteAndRestartEffectIniField.IS_PROMPT_USER.getKey()),
                        SaveSlotDeleteAndRestartEffectIniField.IS_PROMPT_USER.getDefault()
                );
    }

    @Override
    public TileEffectDefinition<SaveSlotDeleteAndRestartEffectIniField> copy() {
        return new SaveSlotDeleteAndRestartEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> sess) {
        if(this.savedGameSlot == null) {
            Log2.warnWith("Null save game slot in " + this.getName() + ". Not restarting.", this);
            return;
        }

        // The first popup needs both conditions, so with promptUser false the slot is unloaded and
        // reloaded with no dialog at all.
        if(sess.getDatabaseState().containsItem(this.savedGameSlot) && this.promptUser) {
            new PopupDialog(
                    sess.getChatState(),
                    sess.getGlobalStore(),
                    1.0f,
                    1.0f,
                    14.0f,
                    this.yesButtonText,
                    this.noButtonText,
                    new Runnable() {
                        @Override
                        public void run() {
                            // The yes button goes on to the tutorial question, so with prompting
                            // on the player sees two popups in a row.
                            startSaveSlot(sess);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // The no button loads the slot without unloading it first and without
                            // asking the tutorial question.
                            sess.loadGame(getSavedGameSlot());
                        }
                    },
                    this.dialogText,
                    null,
                    null,
                    MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND,
                    MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND,
                    false
            ).setShown(sess, true);
        } else {
            startSaveSlot(sess);
        }
    }

    /**
     * The anonymous callbacks use this getter when a button is pressed, so they read the field's
     * value at that moment.
     */
    protected SaveSlot getSavedGameSlot() {
        return savedGameSlot;
    }

    protected void startSaveSlot(final GameSession2<?> sess) {
        // promptUser is read again here, so the same flag governs both the first popup and the
        // tutorial question.
        if(promptUser) {
            new PopupDialog(
                    sess.getChatState(),
                    sess.getGlobalStore(),
                    1.0F,
                    1.0F,
                    16.0F,
                    "Play It",
                    "Skip It",
                    new Runnable() {
                        @Override
                        public void run() {
                            // Both buttons set the tutorial flag before the slot is unloaded and
                            // reloaded.
                            sess.getQuestState().setTutorialEnabled(true);
                            sess.unloadGame(getSavedGameSlot());
                            sess.loadGame(getSavedGameSlot());
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            sess.getQuestState().setTutorialEnabled(false);
                            sess.unloadGame(getSavedGameSlot());
                            sess.loadGame(getSavedGameSlot());
                        }
                    },
                    "Start with Tutorial?",
                    null,
                    null,
                    MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND,
                    MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND,
                    false
            ).setShown(sess, true);
        } else {
            // Unload comes before load here, just as in both tutorial callbacks.
            sess.unloadGame(getSavedGameSlot());
            sess.loadGame(getSavedGameSlot());
        }
    }
}
