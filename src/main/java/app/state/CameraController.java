/*
 * Keeps a camera over a tile world: its x, y and height, the world rectangle visible on screen,
 * and the view, projection and inverted overlay matrices built from them. Every position change
 * from moveBy, setPosition or setPositionXY is clamped to configured limits and, when enabled, to
 * a box around the player, then goes through updateBounds. updateBounds recomputes the rectangle,
 * rebuilds the view matrix and sorts the view into a near, mid or far class. The projection only
 * gets its perspective in resize, and until then aspectRatio is 1. Pans and zooms are timed
 * targets: startPan and startZoom record them, and callers poll getPanX, getPanY and getZoomOffset
 * for the offset still to apply.
 */
package app.state;

import app.config.GameSetting;
import app.config.GameSettings;
import app.game.session.GameSession2;
import app.game.session.SessionListener;
import app.geometry.Tile;
import app.geometry.Vector3F;
import app.geometry.WorldPoint;
import app.render.gl.MatrixOps;
import app.render.gl.RenderApi;
import app.render.layer.LayerOffsets;
import app.util.Marker;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util.math.MatrixUtil;
import app.util2.ParseUtil;
import world.math.Interpolation;

/**
 * Holds the camera position, the world rectangle it shows and timed pan and zoom targets. It also
 * holds matrix buffers borrowed from bufferPool; each replaced buffer is handed back with
 * releaseMatrixOps before its field is reassigned.
 */
public class CameraController<U> implements SessionListener {
    /**
     * Up direction for the look-at matrix, so world +y points up on screen.
     */
    private final static Vector3F UP = Vector3F.of(0, 1, 0);

    /**
     * Zoom animation state: startZoom sets all four fields, and getZoomOffset reads them and
     * clears zMoving once the duration has passed.
     */
    private double zStart;
    private long zDuration;
    private long zStartTime;
    private boolean zMoving;
    /**
     * Visible world rectangle and its sizes; only updateBounds writes them, from the camera
     * position and an unprojected screen corner.
     */
    private double viewLeft;
    private double viewRight;
    private double viewBottom;
    private double viewTop;
    private double viewWidth;
    private double viewHeight;
    private double halfWidth;
    private double halfHeight;

    /**
     * Player box used as a second clamp when boundsLimited is set. These fields stay 0 until
     * updatePlayerBounds sets them, so until then the clamps pull the camera back to 0.
     */
    private double playerMinX, playerMinY, playerMaxX, playerMaxY;

    private double xTarget;
    private double xStart;
    private double yTarget;
    private double yStart;
    private long panDuration;
    private long panStartTime;
    private boolean panning;
    private double zTarget;
    /**
     * expireTime is only read while expiring is true; setExpiry arms both fields.
     */
    private long expireTime = -1L;
    private boolean expiring = false;
    /**
     * Guards only overlayBuffer, which the constructor and resize replace and getOverlayBuffer
     * reads.
     */
    private final Marker layerLock = new Marker();

    private final double minX;
    private final double maxX;
    private final double minY;
    private final double maxY;

    private final double startX;
    private final double startY;
    private final float startZ;

    /**
     * True when the configured chunk distance is positive; it turns on the player-box clamps in
     * moveBy and setPosition.
     */
    private final boolean boundsLimited;
    private final double maxChunkDistance;
    /**
     * Zoom class set by updateBounds from the visible tile span; when both flags are false the
     * view is mid-range.
     */
    private boolean nearView = false;
    private boolean farView = false;

    private final RenderApi<U> bufferPool;
    private final float zNear;
    private final float zFar;
    private final float fovDegrees;
    private final float fovRadians;

    private MatrixOps<U> viewMatrix;
    private MatrixOps<U> projectionMatrix;
    private MatrixOps<U> overlayBuffer;

    /**
     * Screen size starts at 1 by 1 so that aspectRatio is 1 until the first resize.
     */
    private int screenHeight = 1;
    private int screenWidth = 1;
    private float aspectRatio = 1f;
    private double cameraX;
    private double cameraY;
    private float cameraZ;
    private long depth;
    private long timestamp;

    public CameraController(RenderApi<U> bufferPool, GameSettings settings) {
        this.bufferPool = bufferPool;
        this.zNear = Float.valueOf(settings.getString(GameSetting.Z_NEAR));
        this.zFar = Float.valueOf(settings.getString(GameSetting.Z_FAR));
        this.fovDegrees = Float.valueOf(settings.getString(GameSetting.FIELD_OF_VIEW_DEGREES));
        this.fovRadians = CoordinateUtil.toRadians(fovDegrees);

        // Camera start values must parse as whole numbers, since Integer.valueOf throws
        // NumberFormatException on other text, whereas the bounds below fall back to their
        // defaults.
        cameraX = Integer.valueOf(settings.getString(GameSetting.CAMERA_START_X));
        cameraY = Integer.valueOf(settings.getString(GameSetting.CAMERA_START_Y));
        cameraZ = Integer.valueOf(settings.getString(GameSetting.CAMERA_START_Z));

        double minX = ParseUtil.parseDoubleWithFallback(
                settings.getString(GameSetting.CAMERA_MIN_X),
                GameSetting.CAMERA_MIN_X.getDefault());

        double maxX = ParseUtil.parseDoubleWithFallback(
                settings.getString(GameSetting.CAMERA_MAX_X),
                GameSetting.CAMERA_MAX_X.getDefault());

        double minY = ParseUtil.parseDoubleWithFallback(
                settings.getString(GameSetting.CAMERA_MIN_Y),
                GameSetting.CAMERA_MIN_Y.getDefault());

        double maxY = ParseUtil.parseDoubleWithFallback(
                settings.getString(GameSetting.CAMERA_MAX_Y),
                GameSetting.CAMERA_MAX_Y.getDefault());

        double maxChunkDistance = ParseUtil.parseDoubleWithFallback(
                settings.getString(GameSetting.CAMERA_MAX_CHUNK_FROM_PLAYER),
                GameSetting.CAMERA_MAX_CHUNK_FROM_PLAYER.getDefault());

        // A configured bound of 0 means the camera is unbounded on that side
        this.minX = minX == 0d ? Double.NEGATIVE_INFINITY : minX;
        this.maxX = maxX == 0d ? Double.MAX_VALUE : maxX;
        this.minY = minY == 0d ? Double.NEGATIVE_INFINITY : minY;
        this.maxY = maxY == 0d ? Double.MAX_VALUE : maxY;
        // Setting is in chunks of 64 world units: a setting of 2 gives 128, so the player box
        // spans 128 units on each side of the player.
        this.maxChunkDistance = 64 * maxChunkDistance * 1d;
        this.boundsLimited = maxChunkDistance > 0;

        this.startX = cameraX;
        this.startY = cameraY;
        this.startZ = cameraZ;
        this.timestamp = 0L;

        if (viewMatrix != null) {
            var tmp = viewMatrix;
            viewMatrix = null;
            bufferPool.releaseMatrixOps(tmp);
        }
        viewMatrix = bufferPool.acquireMatrixOps();

        if (projectionMatrix != null) {
            var tmp = projectionMatrix;
            projectionMatrix = null;
            bufferPool.releaseMatrixOps(tmp);
        }
        projectionMatrix = bufferPool.acquireMatrixOps();

        // Taken under layerLock, the same lock resize and getOverlayBuffer use for this field.
        synchronized (layerLock) {
            if (overlayBuffer != null) {
                bufferPool.releaseMatrixOps(overlayBuffer);
            }
            overlayBuffer = bufferPool.acquireMatrixOps();
        }

        // Runs last because it needs the start position. It returns the view matrix taken above
        // to the pool and builds the look-at one.
        updateBounds();
    }

    private void updateBounds() {
        // Unprojects screen point (0, 0) to find the visible extent. With the camera at (100, 50)
        // and that point at (80, 62), halfWidth is 20 and halfHeight is 12.
        WorldPoint half = CoordinateUtil.unprojectPoint(this, 0d, 0d);
        halfWidth = cameraX - half.getX();
        halfHeight = half.getY() - cameraY;
        half.release();

        // Continuing the example: width 40 and height 24, with left 80, right 120, bottom 38 and
        // top 62.
        viewWidth = halfWidth * 2d;
        viewHeight = halfHeight * 2d;
        viewLeft = cameraX - halfWidth;
        viewBottom = cameraY - halfHeight;
        viewRight = cameraX + halfWidth;
        viewTop = cameraY + halfHeight;

        if (viewMatrix != null) {
            bufferPool.releaseMatrixOps(viewMatrix);
        }
        this.viewMatrix = createViewMatrix();

        // Converts the visible corners to tiles so that the zoom class depends on the tile span
        // rather than on world units.
        Tile min = Tile.fromWorld(viewLeft, viewBottom);
        Tile max = Tile.fromWorld(viewRight, viewTop);
        long nearW = max.getX() - min.getX();
        long nearH = max.getY() - min.getY();
        min.release();
        max.release();

        // Near needs both spans under 64, far needs either span over 128, and anything between is
        // mid-range. A span of 70 by 40 tiles gives mid-range, and 130 by 10 gives far.
        if (nearW < 64L && nearH < 64L) {
            nearView = true;
            farView = false;
        } else if (nearW > 128L || nearH > 128L) {
            nearView = false;
            farView = true;
        } else {
            nearView = false;
            farView = false;
        }

    }

    @Override
    public void onInit(GameSession2<?> session) {
        // Each session start puts the camera back at its configured start and takes the session
        // clock as the timestamp.
        cameraX = startX;
        cameraY = startY;
        cameraZ = startZ;
        timestamp = session.getEphemeralStore().getTimeMs();
        updateBounds();
    }

    public double getPanY(long time) {
        // The elapsed time is measured from startPan. A zero duration takes the first branch for
        // any elapsed time of 0 or more, so the division below is skipped.
        long elapsed = time - panStartTime;
        double y;

        if (elapsed >= panDuration) {
            panning = false;
            y = yTarget;
        } else {
            // Fraction of the pan done: 250 ms into a 1000 ms pan gives 0.25.
            float progress = (float) elapsed / panDuration;
            y = Interpolation.lerp(progress, yStart, yTarget);
        }
        // Returns the distance still to move from the current camera, not an absolute position, so
        // a caller can pass it to moveBy.
        return y - cameraY;
    }

    public double getZoomOffset(long time) {
        long elapsed = time - zStartTime;
        double z;

        if (elapsed >= zDuration) {
            // Reaching the end here is the only place that clears zMoving besides stopZoom, so
            // isZooming stays true until this is polled past the duration.
            zMoving = false;
            z = zTarget;
        } else {
            float progress = (float) elapsed / zDuration;
            z = Interpolation.lerp(progress, zStart, zTarget);
        }

        return z - cameraZ;
    }

    public double getViewRight() {
        return viewRight;
    }

    public double getViewTop() {
        return viewTop;
    }

    @Override
    public void onStart(GameSession2<?> session) {

    }

    public double getViewLeft() {
        return viewLeft;
    }

    public double getViewBottom() {
        return viewBottom;
    }

    public MatrixOps<?> getProjectionMatrix () {
        return projectionMatrix;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public void onPreSave(GameSession2<?> session) {

    }

    public double getViewHeight() {
        return viewHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public double getViewWidth() {
        return viewWidth;
    }

    public MatrixOps<?> getViewMatrix() {
        return viewMatrix;
    }

    /**
     * Clamps x and y per direction and logs each clamp, then passes through setPosition, which
     * clamps again and also handles z.
     */
    public void moveBy(double xOffset, double yOffset, double zOffset) {
        double x = cameraX + xOffset;
        double y = cameraY + yOffset;

        if (xOffset > 0) {
            // Same as testing cameraX + xOffset > maxX. With maxX 500, cameraX 490 and xOffset 20,
            // the camera is set to 500.
            if (maxX - xOffset < cameraX) {
                x = maxX;
                Log2.warnWith("Attempt to set camera X above max. Clamping to max. Cur X: " + cameraX +
                        " Attempt X: " + (cameraX + xOffset), this);
            } else if (boundsLimited && playerMaxX - xOffset < cameraX) {
                x = playerMaxX;
                Log2.warnWith("Attempt to set camera X above player based max. Clamping to max. Cur X: " + cameraX +
                        " Attempt X: " + (cameraX + xOffset), this);
            }
        } else if (xOffset < 0) {
            // Same as testing cameraX + xOffset < minX, for moves in the negative direction.
            if (minX - xOffset > cameraX) {
                x = minX;
                Log2.warnWith("Attempt to set camera X below min. Clamping to min. Cur X: " + cameraX +
                        " Attempt X: " + (cameraX + xOffset), this);
            } else if (boundsLimited && playerMinX - xOffset > cameraX) {
                x = playerMinX;
                Log2.warnWith("Attempt to set camera X below player based min. Clamping to min. Cur X: " + cameraX +
                        " Attempt X: " + (cameraX + xOffset), this);
            }
        }

        // The y axis follows the same rules as x, with maxY, minY and the player y box.
        if (yOffset > 0) {
            if (maxY - yOffset < cameraY) {
                y = maxY;
                Log2.warnWith("Attempt to set camera Y above max. Clamping to max. Cur Y: " + cameraY +
                        " Attempt Y: " + (cameraY + yOffset), this);
            } else if (boundsLimited && playerMaxY - yOffset < cameraY) {
                y = playerMaxY;
                Log2.warnWith("Attempt to set camera Y above player based max. Clamping to max. Cur Y: " + cameraY +
                        " Attempt Y: " + (cameraY + yOffset), this);
            }
        } else if (yOffset < 0) {
            if (minY - yOffset > cameraY) {
                y = minY;
                Log2.warnWith("Attempt to set camera Y below min. Clamping to min. Cur Y: " + cameraY +
                        " Attempt Y: " + (cameraY + yOffset), this);
            } else if (boundsLimited && playerMinY - yOffset > cameraY) {
                y = playerMinY;
                Log2.warnWith("Attempt to set camera Y below player based min. Clamping to min. Cur Y: " + cameraY +
                        " Attempt Y: " + (cameraY + yOffset), this);
            }
        }

        // The z offset is not checked here; setPosition keeps it within the layer limits.
        setPosition(x, y, cameraZ + zOffset);
    }

    public boolean isFarView() {
        return farView;
    }

    public boolean isZoomed() {
        // True when the screen is wider than tall, because only resize sets aspectRatio to width
        // over height.
        return aspectRatio > 1f;
    }

    public boolean isPanning() {
        return panning;
    }

    /**
     * Only the flag is cleared; the pan targets and times are kept until the next startPan.
     */
    public void stopPanning() {
        this.panning = false;
    }

    public boolean isNearView() {
        return nearView;
    }

    public void stopZoom() {
        this.zMoving = false;
    }

    public boolean isMidRange() {
        return !nearView && !farView;
    }

    /**
     * The caller owns the returned buffer and gives it back through releaseMatrixOps. The projection
     * inputs are fovRadians, aspectRatio, zNear and zFar.
     */
    public MatrixOps<U> createProjectionMatrix() {
        final MatrixOps<U> newBuffer = bufferPool.acquireMatrixOps();
        newBuffer.reset();
        newBuffer.setPerspective(fovRadians, aspectRatio, zNear, zFar);
        return newBuffer;
    }

    /**
     * The flag is cleared once now reaches expireTime, so later calls return false without
     * rearming.
     */
    public boolean isExpiring(long now) {
        if (!expiring) {
            return false;
        }
        if (now >= expireTime) {
            expiring = false;
            return false;
        }
        return true;
    }

    public boolean isZooming() {
        return zMoving;
    }

    public void setPosition(double xCamera, double yCamera, double zCamera) {

        // The hard bounds are tested before the player box, so a position past both ends up at the
        // hard bound.
        if (xCamera < minX) {
            cameraX = minX;
        } else if (xCamera > maxX) {
            cameraX = maxX;
        } else if (boundsLimited && xCamera > playerMaxX) {
            cameraX = playerMaxX;
        } else if (boundsLimited && xCamera < playerMinX) {
            cameraX = playerMinX;
        } else {
            cameraX = xCamera;
        }

        if (yCamera < minY) {
            cameraY = minY;
        } else if (yCamera > maxY) {
            cameraY = maxY;
        } else if (boundsLimited && yCamera > playerMaxY) {
            cameraY = playerMaxY;
        } else if (boundsLimited && yCamera < playerMinY) {
            cameraY = playerMinY;
        } else {
            cameraY = yCamera;
        }

        // Camera height is held between LayerOffsets.lineWidth() and LayerOffsets.maxDistance(),
        // and narrowed to float.
        if (zCamera < LayerOffsets.lineWidth()) {
            cameraZ = LayerOffsets.lineWidth();
        } else if (zCamera > LayerOffsets.maxDistance()) {
            cameraZ = LayerOffsets.maxDistance();
        } else {
            cameraZ = (float) zCamera;
        }

        // Every position change recomputes the view rectangle and rebuilds the view matrix.
        updateBounds();
    }

    public void setPositionXY(double xCamera, double yCamera) {
        setPosition(xCamera, yCamera, cameraZ);
    }

    /**
     * The start point is the current camera, so a pan begun mid-pan starts from wherever the
     * camera is at that moment.
     */
    public void startPan(TurnState state, double xDest, double yDest, long duration) {
        panStartTime = state.getTimeMs();
        panDuration = duration;
        xTarget = xDest;
        xStart = cameraX;
        yTarget = yDest;
        yStart = cameraY;
        panning = true;
    }

    public MatrixOps<U> createViewMatrix() {
        // The eye sits at the camera height and looks at the same x and y at z = -1, straight down
        // the z axis. The vectors are recycled after the matrix is built.
        final var eye = Vector3F.of((float) cameraX, (float) cameraY, cameraZ);
        final var view = Vector3F.of((float) cameraX, (float) cameraY, -1f);
        MatrixOps<U> out = MatrixUtil.createLookAtMatrix(bufferPool, eye, view, UP);
        eye.recycle();
        view.recycle();
        return out;
    }

    public void setTimestamp(long now) {
        this.timestamp = now;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void resize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
        // For a 1920 by 1080 screen the ratio is about 1.778.
        this.aspectRatio = width / (float) height;
        if (projectionMatrix != null) {
            var tmp = projectionMatrix;
            projectionMatrix = null;
            bufferPool.releaseMatrixOps(tmp);
        }
        // Rebuilt after aspectRatio is set because createProjectionMatrix reads it.
        this.projectionMatrix = createProjectionMatrix();
        synchronized (layerLock) {
            if (overlayBuffer != null) {
                bufferPool.releaseMatrixOps(overlayBuffer);
            }
            this.overlayBuffer = createProjectionMatrix();
            // The overlay keeps the inverse of a freshly built projection, replaced under
            // layerLock so that getOverlayBuffer sees either the old or the new reference.
            this.overlayBuffer.invert();
        }
        // Rerun because the visible rectangle depends on the new projection.
        updateBounds();
    }

    public void setExpiry(long future) {
        expiring = true;
        expireTime = future;
    }

    @Override
    public void onSave(GameSession2<?> session) {

    }

    /**
     * Records the current height as the zoom start so that getZoomOffset lerps from it.
     */
    public void startZoom(TurnState state, double zTarget, long duration) {
        zStartTime = state.getTimeMs();
        zDuration = duration;
        this.zTarget = zTarget;
        zStart = cameraZ;
        zMoving = true;
    }

    public float getCameraZ() {
        return cameraZ;
    }

    /**
     * The world depth (z level) the view shows, as opposed to the camera height in cameraZ.
     */
    public long getDepth() {
        return depth;
    }

    public void setDepth(long depth) {
        this.depth = depth;
    }

    /**
     * Does nothing when boundsLimited is false. With a distance of 128 and the player at (500,
     * 300), the box is x 372 to 628 and y 172 to 428.
     */
    public void updatePlayerBounds(double playerX, double playerY) {
        if (boundsLimited) {
            playerMinX = playerX - maxChunkDistance;
            playerMinY = playerY - maxChunkDistance;
            playerMaxX = playerX + maxChunkDistance;
            playerMaxY = playerY + maxChunkDistance;
        }
    }

    public double getCameraX() {
        return cameraX;
    }

    public double getCameraY() {
        return cameraY;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getHalfHeight() {
        return halfHeight;
    }

    public double getHalfWidth() {
        return halfWidth;
    }

    public MatrixOps<?> getOverlayBuffer() {
        // Read under the same lock that resize holds while it swaps the buffer.
        synchronized (layerLock) {
            return overlayBuffer;
        }
    }

    /**
     * Mirrors getPanY for x: it clears panning once the time has passed and returns the offset
     * from cameraX.
     */
    public double getPanX(long time) {
        long elapsed = time - panStartTime;
        double x;

        if (elapsed >= panDuration) {
            panning = false;
            x = xTarget;
        } else {
            float progress = (float) elapsed / panDuration;
            x = Interpolation.lerp(progress, xStart, xTarget);
        }
        return x - cameraX;
    }
}
