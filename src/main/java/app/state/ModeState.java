/*
 * Tracks the active GameState, a session counter, elapsed time and a last timestamp, and performs
 * mode switches. changeMode drains the session's ModeProfile, calls onExit on the old mode, runs
 * any exit effect, stores the new mode, calls onEnter with the previous mode, runs any enter
 * effect, then passes the mode to the chat state. With a null session, every session step is
 * skipped, but onExit, onEnter and the mode update still happen.
 */
package app.state;

import app.engine.GameState;
import app.engine.StateTransition;
import app.input.events.ModeProfile;
import app.util.log.Log2;
import app.game.session.GameSession2;

/**
 * ModeState — Holds the current game mode and the session counters.
 *
 */
public class ModeState {

    /**
     * Volatile, so a markDirty call on one thread is seen by isDirty on another; nothing in this
     * class resets it to false.
     */
    private volatile boolean  dirty        = false;
    private int               sessionCount = 0;
    private long              elapsed      = 0;
    private long              lastTime     = 0;
    private GameState mode         = GameState.INITIAL_LAUNCH;

    /**
     * No lower bound is kept: elapsed 100 minus 150 leaves -50.
     */
    public void subtractElapsed(long n) { this.elapsed -= n; }

    // ── Trackers ──────────────────────────────────────────────────────────────

    public long getLastTime ()       { return lastTime;        }
    public GameState getMode     ()  { return mode;            }
    public long getElapsed    ()     { return elapsed;         }
    public int  getSessionCount()    { return sessionCount;    }
    public void incrementSessionCount(){ sessionCount++;       }
    public boolean isDirty(){return dirty;}
    // ── Session management ────────────────────────────────────────────────────

    public void resetSession() { sessionCount = 0; elapsed = 0; }
    public void setLastTime(long v)  { lastTime  =  v;          }

    // ── Mode switching ────────────────────────────────────────────────────────

    public void changeMode(GameSession2<?> gameSession, GameState toMode) {
        Log2.infoWith("Changing out "+mode.name(), this);
        // Reset the interaction state before switching.
        if (gameSession != null) {
            // The take calls' results are discarded, so they run only for their effect on the
            // shared profile.
            ModeProfile shared = gameSession.getSharedState().getModeProfile();
            shared.takeCount();
            shared.takeTarget();
            shared.takeHeight();
            shared.takeAccumulatedX();
            shared.takeAccumulatedY();
        }

        // Exit the current state and play its exit transition, if any.
        GameState fromMode=mode;
        // fromMode is captured before mode is overwritten so onEnter below still receives the
        // previous state.
        fromMode.onExit(gameSession, toMode);
        // At this point mode still holds the old state; the false flag is the counterpart of the
        // true used for the enter lookup.
        StateTransition transition = StateTransition.findTransition(mode, false);
        if (transition != null&& gameSession != null ) {
            String effectId = gameSession.getEffectState().getGuidFor(transition);
            if (effectId != null) gameSession.getEffectState().runTileEffect(gameSession, effectId,null, null,   gameSession.getGlobalStore().getTimestamp());
        }

        // Enter the new state and play its enter transition, if any.
        Log2.infoWith("Setting mode to "+ toMode.name(), this);
        // Assigned before onEnter, so getMode already returns toMode while onEnter runs.
        mode  = toMode;
        toMode.onEnter(gameSession, fromMode);
        transition = StateTransition.findTransition(mode, true);
        if (transition != null&& gameSession != null ) {
            String effectId = gameSession.getEffectState().getGuidFor(transition);
            if (effectId != null) gameSession.getEffectState().runTileEffect(gameSession, effectId,null, null,   gameSession.getGlobalStore().getTimestamp());
        }

        // The chat state is updated last, after both transitions have run.
        if (gameSession != null) gameSession.getChatState().setMode(mode);
    }

    public void markDirty() {
        this.dirty = true;
    }

}
