/*
 * A HUD button that spends one turn waiting or, when the player's active action has a complete
 * plan, cancels that action instead. getEdge shows CANCEL_ACTION or WAIT_A_TURN by the same plan
 * test, and always WAIT_A_TURN for a dead player. canWait is a separate wall-clock limiter built
 * on lastWaitTime and the minimum turn interval setting; onActivate does not call it.
 */
package app.hud.action;

import app.audio.event.SoundEvent;
import app.config.GameSetting;
import entity.CharacterBase;
import app.character.action.ActionTask;
import app.geometry.Edge;
import app.geometry.Rect;
import app.render.color.Color;
import app.texture.source.TextureSource;
import app.hud.config.MenuGraphic;
import app.hud.config.element.AbstractHudElement;
import app.notice.EphemeraType;
import app.state.GamePlayMode;
import app.state.GraphicsSettings;
import app.state.PlayerSave;
import app.state.TurnState;
import app.game.session.GameSession2;
import app.text.font.TextRegion;
import app.util.log.Log2;
import messages.MessageQueue;
import messages.MessageType;

public class WaitAction extends AbstractHudElement {
    // Used to delay effect of minimum turn interval.
    private long lastWaitTime = -1L;

    private final PlayerSave player;
    private final long minIntervalMs;

    public WaitAction(final PlayerSave player, final GraphicsSettings settings, final Rect coords) {
        super(coords, null);
        this.player = player;
        // Read once here, so this instance keeps the interval it was built with.
        minIntervalMs = settings.getSettings().getLong(GameSetting.MINIMUM_TURN_INTERVAL_MS);
    }

    @Override
    public Edge getEdge(final TurnState timing, final TextureSource source) {
        final MenuGraphic left;

        if (!player.getPlayerEntity().isDead()) {
            final ActionTask anchoredAction = player.getActiveAction();
            if (anchoredAction != null && anchoredAction.getPlan() != null && anchoredAction.getPlan().isComplete()) {
                left = MenuGraphic.CANCEL_ACTION;
            } else {
                left = MenuGraphic.WAIT_A_TURN;
            }
        } else {
            left = MenuGraphic.WAIT_A_TURN;
        }
        return source.findByHandle(left);
    }

    @Override
    public TextRegion getTextRegion() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    protected void onActivate(final GameSession2<?> context, final float x, final float z) {
        final CharacterBase player = context.getItemState().getPlayerEntity();

        // Refuses while the player's spentTurns is at or past the current turn.
        if (player.getSpeedModifier() >= context.getEphemeralStore().getTurn()) {
            Log2.warnWith("Can't wait, players turn > current turn", this);
            return;
        }
        if (player.isInitialized() || player.isDead()) {
            Log2.warnWith("Can't wait, player is dead", this);
            return;
        }
        final GamePlayMode mode = context.getEffectState().getMode();
        // Also refused while effect state reports pending blocking events.
        if (GamePlayMode.EVENT == mode || GamePlayMode.SPECTATE == mode || context.getEffectState().hasBlockingEvents()) {
            Log2.warnWith("Can't wait. In spectate|event mode or waiting on update blocking events", this);
            return;
        }
        final ActionTask anchoredAction = context.getItemState().getActiveAction();
        // Cancelling takes priority and spends no turn: it shows the cancelled marker and calls
        // finishAction with true.
        if (anchoredAction != null && anchoredAction.getPlan() != null && anchoredAction.getPlan().isComplete()) {
            context.getEphemeraState().spawnEphemeraAt(EphemeraType.ACTION_CANCELLED, player.getLocation(), player.getCreatedAt(), Color.WHITE);
            player.finishAction(context, true);
            return;
        }

        // Waiting spends exactly one turn by raising the spentTurns value that the turn check above
        // compares.
        player.setSpeedModifier(player.getSpeedModifier() + 1.0);

        // Collapses the ability buttons and resyncs their toggle, matching what ActionBase does
        // after an ability.
        context.getChatState().getActionButtons().setExpanded(false);
        context.getChatState().getQuickActionToggle().syncState(context);

        // The wait message goes through a fresh MessageQueue that is appended to the log.
        final MessageQueue queue = MessageQueue.obtain();
        queue.post("You wait...", MessageType.NONE);
        context.getLogState().appendMessage(queue);

        context.getEphemeraState().spawnEphemeraAt(EphemeraType.PLAYER_WAIT, player.getLocation(), player.getCreatedAt(), Color.WHITE);
        context.getPlatformInfo().playSoundKey(SoundEvent.PLAYER_WAITED);
    }

    /**
     * Returns false inside the interval; otherwise records now, so each true result starts a new
     * interval. With minIntervalMs 200 and the last wait at 1000, a call at 1150 fails and leaves
     * lastWaitTime alone, while a call at 1200 succeeds and sets it to 1200. The initial -1 lets
     * the first call pass once the clock reaches minIntervalMs - 1.
     */
    public boolean canWait(final GameSession2<?> context){
        final long now = context.getEphemeralStore().getTimeMs();
        if (now < lastWaitTime + minIntervalMs) {
            return false;
        }
        lastWaitTime = now;
        return true;
    }
}
