/*
 * A green "Live Again" label that spends one extra life to revive the player. With no extra lives
 * it opens a popup that offers the store instead. Otherwise it takes one life, fires
 * PLAYER_RESPAWN and hides the game-over menu. It then either restores the player in place or,
 * when getCreatedAt names a boss definition, fades to black, teleports the player back from the
 * boss area, advances the world, restores the player and fades back in. resetPlayer is the restore
 * step shared by every path: it drops removable effects and refills three stats.
 */
package app.gameover.menu;

import app.creature.AnimationKey;
import app.effects.ActiveEffect;
import app.event.GameEvent;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.render.color.Color;
import app.state.GamePlayMode;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;
import app.ui.menu.PopupDialog;
import app.ui.menu.StyledLabel;
import app.util.log.Log2;
import app.world.generate.StructureUtils;
import app.world.spawn.BossDefinition;
import com.brararix.core.effect.character.teleport.PlayerTeleportFromBossBaseEffect;
import entity.CharacterBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveAgainButton extends StyledLabel {

    /**
     * Stats that resetPlayer refills to their maximum: LIFE, MANA and SPECIAL_ATTACK_POWER. The
     * list is set once in the constructor and wrapped unmodifiable.
     */
    private final List<CharacterStat> resetCounters;

    public LiveAgainButton(Rect region, float pt) {
        super("Live Again", Color.of(0, 1f, 0, 1f), HorizontalAlignment.CENTER,
                VerticalAlignment.CENTER, TextRegion.BUTTONS, pt, region, null);

        List<CharacterStat> resetCounters = new ArrayList<>();
        resetCounters.add(CharacterStat.LIFE);
        resetCounters.add(CharacterStat.MANA);
        resetCounters.add(CharacterStat.SPECIAL_ATTACK_POWER);

        this.resetCounters = Collections.unmodifiableList(resetCounters);
    }

    @Override
    public Edge getEdge(TurnState turnState, TextureSource source) {
        return null;
    }

    @Override
    protected void onActivate(GameSession2<?> game, float x, float y) {
        CharacterBase player = game.getItemState().getPlayerEntity();
        RangedValue extraGameLives =
                player.getStats().getTarget(CharacterStat.EXTRA_GAME_LIFE);
        // With fewer than one life nothing is spent. The popup's first button runs r, which hides
        // and then re-shows the store menu so it is brought forward; the second button has no
        // action.
        if(extraGameLives.getValue() < 1) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if(game.getChatState().getStoreMenu().isVisible()) {
                        game.getChatState().getStoreMenu().setVisible(false);
                    }
                    game.getChatState().getStoreMenu().setVisible(true);
                }
            };

            new PopupDialog(game.getChatState(), game.getGlobalStore(), 1f, 1f,
                    12f, "Go to Store", "Maybe Later", r, null,
                    "You have no extra lives. Buy more or start a new game.", null,
                    null, MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND,
                    MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND,
                    false
            ).setShown(game, true);
            return;
        }

        // subtract's result is stored back with putTarget, so the count drops by one, e.g. 3 lives
        // become 2.
        RangedValue newGameLives = extraGameLives.subtract(1);
        player.getStats().putTarget(newGameLives);
        game.getEventHandler().handle(game, GameEvent.PLAYER_RESPAWN, null);

        game.getChatState().getGameOverMenu().setVisible(false);
        game.getPlatformInfo().release();

        // A getCreatedAt of zero or less restores the player where they stand. A positive value is
        // cast to int and used as the key for a boss definition; if there is none, the player is
        // also restored in place.
        if(player.getCreatedAt() <= 0) {
            resetPlayer(game, player);
        } else {
            BossDefinition bossDefinition = game.getWorldState()
                    .getBossDefinition((int) player.getCreatedAt());
            if(bossDefinition == null) {
                Log2.error("No boss definition found for "+player.getCreatedAt()+
                                   " resetting in place");
                resetPlayer(game, player);
                return;
            }

            // Play switches to EVENT mode for the transition. The fade starts from the current
            // light override, or transparent when there is none, goes to black over 500, and takes
            // the teleport steps as its Runnable.
            game.getEffectState().setMode(GamePlayMode.EVENT);
            Color before1 = game.getCacheState().getLightState().getOverride();
            if(before1 == null) {
                before1 = Color.TRANSPARENT;
            }

            game.getEffectState().startTimedFade(game, before1, Color.BLACK, 500, new Runnable() {
                @Override
                public void run() {
                    // The teleport reports whether the player was moved. If not, the player is
                    // only restored before the fade back.
                    boolean movedBoss = PlayerTeleportFromBossBaseEffect.teleportBackFromBoss(game);
                    if (movedBoss) {
                        Log2.info("Player has been moved: " + game.getItemState().getPlayerEntity()
                                .getLocation() + " @ " + game.getItemState().getPlayerEntity().getCreatedAt());

                        // The spentTurns value grows by 10 on each revive here. For example, 5
                        // becomes 15, and NPC difficulty becomes 16.
                        double difficulty = player.getSpeedModifier() + 10d;

                        player.setSpeedModifier(difficulty);
                        // NPCs are updated and delayed until 1 + difficulty. The update cycle is
                        // then stepped until the turn reaches difficulty, capped at 50 steps, e.g.
                        // a turn of 10 and a difficulty of 15 take at most 50 steps of
                        // update(10000).
                        game.getUpdateCycle().getNpcUpdater().updateActiveNpcs(game);
                        game.getNpcState().delayUntil(1f + difficulty);
                        // advance until the target is reached, at most 50 steps
                        int i = 0;
                        while (game.getEphemeralStore().getTurn() < difficulty) {
                            game.getUpdateCycle().update(10000);
                            i = i + 1;
                            if (i >= 50) {
                                break;
                            }
                        }
                        // The speed modifier ends at the turn actually reached, which stays below
                        // difficulty if the 50-step cap ends the loop.
                        player.setSpeedModifier(game.getEphemeralStore().getTurn());

                        // reset everything
                        resetPlayer(game, player);
                        // The boss chunk is unloaded only after the player has been restored.
                        StructureUtils.unloadChunk(game, bossDefinition);
                    } else {
                        resetPlayer(game, player);
                    }

                    // Every branch of the callback ends here: the fade from black back to
                    // transparent, then a return to NORMAL mode.
                    game.getEffectState().startTimedFade(game, Color.BLACK, Color.TRANSPARENT, 500, null);
                    game.getEffectState().setMode(GamePlayMode.NORMAL);
                }
            });
        }
    }

    protected void resetPlayer(GameSession2<?> game, CharacterBase player) {
        // Removes removable effects from the player's list in place. After each remove, i-- keeps
        // the index on the element that moved into slot i, e.g. removing index 2 of [a,b,c,d]
        // makes d the next index 2 to check.
        List<ActiveEffect> effects = player.getEffects();
        for(int i = 0; i < effects.size(); i++) {
            if(effects.get(i).getDefinition().isRemovable()) {
                effects.remove(i);
                i--;
            }
        }

        for (int i = 0; i < resetCounters.size(); i++) {
            CharacterStat stat = resetCounters.get(i);

            RangedValue statValue = player.getStats().getTarget(stat);
            // Each reset stat is replaced by a copy whose value equals its max, e.g. LIFE at 3 of
            // 50 becomes 50 of 50.
            RangedValue full = statValue.withValue(statValue.getMax());

            player.getStats().putTarget(full);
        }

        // After the stats are refilled, the player updater revives the player, the chat state
        // refreshes and the player is set to the idle-right pose.
        game.getUpdateCycle().getPlayerUpdater().revive();
        game.getChatState().refresh();
        player.setBehavior(AnimationKey.IDLE_RIGHT);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
