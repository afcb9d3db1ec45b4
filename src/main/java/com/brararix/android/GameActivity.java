/*
 * Hosts the game in a full-screen OpenGL ES 2 surface and ties the engine's lifetime to the
 * Android activity lifecycle. onCreate sends engine logging to Android, builds a GameSurfaceView
 * whose constructor loads settings and creates the GameRenderer, then starts the engine. Later
 * callbacks reach the game state through surfaceView.getRenderer().getGameState(). On pause the
 * game releases audio focus and saves. On resume it requests focus and starts games-services
 * sign-in. onDestroy shuts down the session and then the log backend. The inner view keeps the
 * system bars hidden, hiding them again two seconds after they reappear.
 */
package com.brararix.android;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.game.session.GameSession2;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brararix.android.logging.LogAdapter;
import com.brararix.android.config.ConfigLoader;
import com.brararix.android.render.GameRenderer;
import com.brararix.android.platform.AndroidGameState;
import com.brararix.android.platform.GamesServicesDelegate;
import app.config.GameSettings;
import app.util.log.Log2;

public class GameActivity extends AppCompatActivity {
    /**
     * Has the same value as getActivityResultCode() returns, written as a separate literal, so
     * changing one means changing the other.
     */
    private static final int RC_ACTIVITY_RESULT = 7331;

    /**
     * Assigned in onCreate; every other lifecycle method dereferences it without a null check, so
     * they rely on onCreate having completed.
     */
    private GameSurfaceView surfaceView;

    //region --Getters / Setters--
    public GLSurfaceView getSurfaceView() {
        return surfaceView;
    }
    //endregion

    //region --Overrides--
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code is forwarded; other results only reach super. The cast requires
        // the leaderboard manager to be a GamesServicesDelegate, and unlike onPause there is no
        // null check on the game state here.
        if (requestCode == RC_ACTIVITY_RESULT) {
            ((GamesServicesDelegate)surfaceView.getRenderer().getGameState()
                    .getLeaderboardManager()).onSignInResult(resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init firebase
        FirebaseAnalytics.getInstance(this);

        // Route the engine logs to Android.
        Log.i("MD", "Starting up AndroidLogProvider...");
        // Installed before the surface view and renderer are built and the engine started, so
        // logging from those steps goes through LogAdapter.
        Log2.setBackend(new LogAdapter());

        // Volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        surfaceView = new GameSurfaceView(this);
        // The renderer already exists because the GameSurfaceView constructor created it; the
        // engine starts before the view becomes the content view.
        surfaceView.getRenderer().startEngine(this);
        setContentView(surfaceView);

        // Keep the screen on while the game is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i("MD", "Shutting down GameState...");
        // A null session is tolerated and only logged, so the log backend is still shut down
        // below.
        GameSession2 gameSession = surfaceView.getRenderer().getGameState();
        if (gameSession != null) {
            gameSession.shutdown();
        } else {
            Log.i("MD", "GameState null on destroy - can't shutdown game state.");
        }

        Log.i("MD", "Shutting down AndroidLogProvider...");
        // Runs after the session shutdown so that any logging during shutdown still reaches the
        // Android backend.
        Log2.shutdown();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // GLSurfaceView requires onPause/onResume to be forwarded from the activity to pause and
        // resume its render thread.
        surfaceView.onPause();

        AndroidGameState gameState = surfaceView.getRenderer().getGameState();
        if (gameState != null) {
            gameState.getPlatformInfo().abandonFocus(getApplicationContext());
            // Audio focus is released before saving, and the save happens on every pause, not only
            // on exit.
            gameState.saveGame();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rendering resumes before the game state is touched, mirroring the order in onPause.
        surfaceView.onResume();

        // Restore the sound effects.
        AndroidGameState gameState = surfaceView.getRenderer().getGameState();
        if (gameState != null) {
            // Pairs with abandonFocus in onPause, so focus is requested again on every resume.
            gameState.getPlatformInfo().requestFocus(getApplicationContext());
            ((GamesServicesDelegate)gameState.getLeaderboardManager()).startSignIn();
        } else {
            Log.i("MD", "GameState null on resume - can't resume audio.");
        }

        // The immersive flags are reapplied on each resume as well as in the view constructor.
        surfaceView.hideSystemUi();
    }
    //endregion

    //region --GameSurfaceView--
    class GameSurfaceView extends GLSurfaceView implements View.OnSystemUiVisibilityChangeListener {
        //region --Members--
        private final GameRenderer renderer;
        //endregion

        //region --Constructors--
        public GameSurfaceView(Context context) {
            // GLSurfaceView requires the client version and config chooser to be set before
            // setRenderer, which is why the renderer is attached only after them.
            super(context);

            // Init OpenGL
            setEGLContextClientVersion(2);
            // RGB888 config without a depth buffer.
            setEGLConfigChooser(false);

            // Keep the EGL context between activity pauses.
            setPreserveEGLContextOnPause(true);

            // Load the settings and create the renderer.
            ConfigLoader info = new ConfigLoader(GameActivity.this);
            GameSettings settings = GameSettings.load(info.getSettings());
            // GameActivity.this is needed because this inner class's own this is the view; the
            // renderer receives the activity, the loader and the parsed settings.
            renderer = new GameRenderer(GameActivity.this, info, settings);

            // Attach the renderer
            setRenderer(renderer);

            // Render continuously.
            setRenderMode(RENDERMODE_CONTINUOUSLY);

            hideSystemUi();
            // Registered after the first hide, so later visibility changes trigger the delayed
            // re-hide.
            setOnSystemUiVisibilityChangeListener(this);
        }
        //endregion

        //region --Getters / Setters--
        public GameRenderer getRenderer() {
            return renderer;
        }
        //endregion

        //region --Methods--
        public void hideSystemUi() {
            // Immersive full screen.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            // SYSTEM_UI_FLAG_IMMERSIVE (not sticky) lets a swipe bring the bars back and leaves
            // them shown, which is why onSystemUiVisibilityChange hides them again.
            setSystemUiVisibility(uiOptions);
        }
        //endregion

        //region --Interface Methods - OnSystemUiVisibilityChangeListener--
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Hide the system UI again shortly after it was shown.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                // The FULLSCREEN bit clear means the bars are showing, for example visibility 0
                // gives 0 & FULLSCREEN == 0, so hideSystemUi is scheduled 2000 ms later on the
                // view's handler.
                getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hideSystemUi();
                    }
                }, 2000);
            }
        }
        //endregion
    }
    //endregion

    //region --Request Codes--
    public static int getAuxRequestCode() {
        // A fixed code distinct from 7331; onActivityResult does not react to it.
        return 1337;
    }

    public static int getActivityResultCode() {
        return 7331;
    }
    //endregion
}
