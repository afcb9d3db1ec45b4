/*
 * Drives the game from the GL rendering thread. startEngine must run first, to create the shared
 * AndroidGameState and attach touch input; onSurfaceCreated then uploads the program's resources.
 * Each onDrawFrame advances the engine state machine by the time since the previous frame, renders
 * unless it is running behind, and records the frame's cost against the target frame duration. Any
 * path that marks the state machine dirty (a failed upload or the SHUTDOWN mode) ends in shutdown
 * at the end of the next frame processed, which tears down the game, the log and the activity
 * task.
 */
package com.brararix.android.render;

import android.opengl.GLSurfaceView;

import app.config.GameSettings;
import app.engine.GameEngine;
import app.engine.GameState;
import app.game.session.GameSession2;
import app.util.log.Log2;

import com.brararix.android.GameActivity;
import com.brararix.android.config.ConfigLoader;
import com.brararix.android.input.TouchRouter;
import com.brararix.android.platform.AndroidGameState;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * <p>
 *     Handles the loop on the OpenGL rendering thread.
 * </p>
 */
public class GameRenderer
        extends GameEngine<GL10, AndroidGameState>
        implements GLSurfaceView.Renderer {

    private final GameActivity activity;

    private final ConfigLoader configLoader;

    /**
     * Wall-clock time of the previous frame, seeded in onSurfaceCreated, so the first frame's
     * delta runs from surface creation.
     */
    private long lastFrameTime;

    public GameRenderer(
            final GameActivity activity,
            final ConfigLoader configLoader,
            final GameSettings settings
    ) {

        super(settings);
        this.activity = activity;
        this.configLoader = configLoader;
    }

    /**
     * Idempotent: a second call while a game exists does nothing, so the touch router is attached
     * only once per game.
     */
    public void startEngine(final GameActivity activity) {

        // If not yet created ...
        if (super.getGame() == null) {

            // Initialize the game runtime dependencies.
            final AndroidGameState gameState = new AndroidGameState(
                    activity,
                    getStateMachine(),
                    configLoader,
                    settings
            );
            // The game is registered before the touch router is built, so the router sees the same
            // state that getGameState returns.
            super.setGame(gameState);

            // Connect the touch router.
            final TouchRouter touchRouter = new TouchRouter(
                    gameState,
                    gameState.getGlobalStore(),
                    gameState.getChatState(),
                    gameState.getSharedState().getTouchEvents()
            );

            // Attach it to the activity.
            touchRouter.attach(activity);
        }
    }

    public AndroidGameState getGameState() {
        return super.getGame();
    }

    /**
     * The game is shut down and cleared first, so a later startEngine would build a fresh one. The
     * log is shut down before the activity finishes.
     */
    protected void shutdown() {
        Log2.infoWith("Engine Shutting down...", this);

        final GameSession2 gs = super.getGame();
        if (gs != null) {
            gs.shutdown();
            super.setGame(null);
        } else {
            Log2.infoWith("Skipping game state shutdown, gs is null", this);
        }

        Log2.infoWith("Firing log shutdown...", this);
        Log2.shutdown();

        // Finishes this activity and those below it in the same task.
        activity.finishAffinity();
    }
    
    @Override
    public void onDrawFrame(final GL10 gl) {
        final long start = System.currentTimeMillis();

        final long delta = (start - lastFrameTime);
        if (delta == 0)
            Log2.errorWith("0 update delta!", this);

        // A second clock read, taken after start, so the next delta also counts the time spent on
        // the check above.
        lastFrameTime = System.currentTimeMillis();

        // Advance the engine according to its current state
        switch (stateMachine.getMode()) {

            // Loading follows launch one frame later: INITIAL_LAUNCH only switches mode, and the
            // next frame runs transitionFromLaunch.
            case GAME_STATE_LOADING:
                transitionFromLaunch();
                break;

            case INITIAL_LAUNCH:
                stateMachine.changeMode(null, GameState.GAME_STATE_LOADING);
                break;

            case INTRO_PLAY:
                tickMenu(delta);
                break;

            case OUTSIDE_GAME_MENU:
                tickIdle(delta);
                break;

            case SAVE_SLOT_LOADING:
                completeSaveSlotLoad(delta);
                break;

            case GAME_PLAY:
                tickSimulation(delta);
                break;

            case CREDITS:
                updateGame(delta);
                break;

            case SHUTDOWN:
                // Marking dirty here makes the check at the end of this same frame call shutdown.
                if (!stateMachine.isDirty())
                    stateMachine.markDirty();
                break;

            default:
                Log2.warnWith("Unhandled engine state : " + stateMachine.getMode(), this);
                break;
        }

        // Render a frame, or skip it when running behind
        if (stateMachine.getElapsed() > skipDrawDelayMs
                && stateMachine.getSessionCount() < 1) {
            // Skipped when elapsed time is past skipDrawDelayMs and nothing is pending; otherwise the
            // game renders and the frame ends.
            stateMachine.resetSession();
        } else {
            // While a game is running, this renders it and counts one more session.
            final GameSession2 gs = super.getGame();
            if (gs != null)
                gs.getProgramBase().render(gs, gl);

            stateMachine.incrementSessionCount();
        }

        // lastTime holds this frame's own processing cost in milliseconds, not the gap between
        // frames.
        stateMachine.setLastTime(System.currentTimeMillis() - start);

        // Manage the frame refresh rate
        long deficit = frameDurationMs - stateMachine.getLastTime();
        // The deficit is negative only when the frame ran past frameDurationMs. For example, with
        // a 16 ms target and a 20 ms frame, subtractElapsed receives -4. Elapsed is what the skip
        // test above compares against skipDrawDelayMs.
        if (deficit < 0) {
            stateMachine.subtractElapsed(deficit);
        }

        // Runs after rendering, so a frame that requested shutdown still finishes before teardown.
        if (stateMachine.isDirty()) {
            shutdown();
        }
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        super.reshapeView(gl, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log2.infoWith("GL Init", this);

        // Resets the frame clock so the pause while the surface was being created does not show up
        // as one huge delta.
        lastFrameTime = System.currentTimeMillis();

        // This relies on startEngine having set the game before the surface is created; a null
        // game here would throw NullPointerException.
        final GameSession2 gs = super.getGame();

        Log2.info("Clearing/Loading ImageCache");
        final boolean loaded = gs.getProgramBase().upload(gs, gl);

        // Shut down if the image cache could not be loaded.
        if (!loaded) {
            // Shutdown is deferred: the next onDrawFrame sees the dirty flag and calls shutdown.
            getStateMachine().markDirty();
        }
    }

}
