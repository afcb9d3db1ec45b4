package com.brararix.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.engine.GameState;

import com.brararix.android.platform.AndroidGameState;
import com.brararix.android.render.GameRenderer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part of running the game, as Android does it and no more: it creates GameActivity,
 * gives the renderer its surface, draws frame after frame the way the GL thread does, delivers
 * touches through the touch routing the activity attached to its surface view, and finishes the
 * activity when the game asks for it or the player leaves. Runs inside a Robolectric sandbox.
 */
final class GameHost {
    private final ActivityController<GameActivity> controller;
    private final GameActivity activity;
    private final GameRenderer renderer;
    private final long frameMs;
    private int frames;
    private boolean paused;
    private boolean destroyed;

    /**
     * Creates the activity (create, start, resume, visible) and hands the renderer a surface of
     * the given size. frameMs paces the frames like the display's refresh does; 0 draws at once.
     */
    GameHost(int width, int height, long frameMs) {
        this.frameMs = frameMs;
        // The device's storage: 1 GiB free in 4 KiB blocks (unregistered paths report 0 bytes).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 19, 1 << 18, 1 << 18);
        this.controller = Robolectric.buildActivity(GameActivity.class).setup();
        this.activity = controller.get();
        this.renderer = ((GameActivity.GameSurfaceView) activity.getSurfaceView()).getRenderer();
        // GL10 and EGLConfig stay null: the game draws through the static GLES20 calls.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    GameActivity getActivity() {
        return activity;
    }

    GameRenderer getRenderer() {
        return renderer;
    }

    AndroidGameState getGameState() {
        return renderer.getGameState();
    }

    GameState getState() {
        return renderer.getStateMachine().getMode();
    }

    int getFrames() {
        return frames;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    /**
     * One pass of the GL thread, then the UI thread's pending work. When the game has finished
     * the activity, the host destroys it, as Android does.
     */
    void frame() {
        // The GL thread does not draw while the activity is paused.
        if (destroyed || paused) {
            return;
        }
        final long start = System.currentTimeMillis();
        renderer.onDrawFrame(null);
        frames++;
        shadowOf(Looper.getMainLooper()).idle();
        if (activity.isFinishing()) {
            leave();
            return;
        }
        final long rest = frameMs - (System.currentTimeMillis() - start);
        if (rest > 0) {
            try {
                Thread.sleep(rest);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Draws frames until the engine is in the given state, at most max frames. Returns whether it
     * got there.
     */
    boolean frameUntil(GameState state, int max) {
        for (int i = 0; i < max && !destroyed && !paused && getState() != state; i++) {
            frame();
        }
        return getState() == state;
    }

    void tap(float x, float y) {
        final long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        touch(down, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * One finger from (x1,y1) to (x2,y2) in the given number of moves.
     */
    void drag(float x1, float y1, float x2, float y2, int steps) {
        final long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= steps; i++) {
            final float f = i / (float) steps;
            touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f);
        }
        touch(down, MotionEvent.ACTION_UP, x2, y2);
    }

    /**
     * Two fingers placed level around (cx,cy), d1 apart, moved to d2 apart in the given number of
     * moves, then lifted.
     */
    void pinch(float cx, float cy, float d1, float d2, int steps) {
        final long down = SystemClock.uptimeMillis();
        touch2(down, MotionEvent.ACTION_DOWN, 1, cx, cy, d1);
        touch2(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, d1);
        for (int i = 1; i <= steps; i++) {
            touch2(down, MotionEvent.ACTION_MOVE, 2, cx, cy, d1 + (d2 - d1) * i / (float) steps);
        }
        touch2(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, d2);
        touch2(down, MotionEvent.ACTION_UP, 1, cx, cy, d2);
    }

    /** The activity goes to the background. */
    void pause() {
        if (!destroyed && !paused) {
            paused = true;
            controller.pause().stop();
        }
    }

    /** The activity comes back to the foreground. */
    void resume() {
        if (!destroyed && paused) {
            paused = false;
            controller.restart().resume();
        }
    }

    /** The player leaves: the activity is finished and destroyed. */
    void leave() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        if (!activity.isFinishing()) {
            activity.finish();
        }
        if (!paused) {
            controller.pause().stop();
        }
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(long down, int action, float x, float y) {
        final MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getSurfaceView().dispatchTouchEvent(event);
        event.recycle();
    }

    private void touch2(long down, int action, int count, float cx, float cy, float distance) {
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -distance : distance) / 2f;
            coords[i].y = cy;
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        final MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count,
                properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        activity.getSurfaceView().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Installs a browser on the device for the game's website, so an ACTION_VIEW of it resolves,
     * and returns that intent.
     */
    static Intent installBrowser(android.app.Activity activity) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.game-website.example"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        return view;
    }
}
