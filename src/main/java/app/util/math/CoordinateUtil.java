/*
 * Static helpers for tile, chunk and screen coordinates and for angle units, using 64-tile chunks.
 * Screen-to-world conversion goes through unprojectToPlane, which casts a ray from the camera and
 * intersects it with the z = 0 plane.
 */
package app.util.math;

import app.geometry.Tile;
import app.geometry.Vec2;
import app.geometry.Vector3F;
import app.geometry.WorldPoint;
import app.render.gl.MatrixOps;
import app.state.CameraController;

public final class CoordinateUtil {

	/**
	 * Floor division by 64: Java's / truncates toward zero, so negative values not on a chunk
	 * boundary drop one more. For x = -1, -1/64 is 0 with a nonzero remainder, giving chunk -1; x
	 * = -64 gives -1 unchanged.
	 */
	public static Tile toChunkCoords(Tile tile) {
		long x = tile.getX() / 64L;
		long y = tile.getY() / 64L;
		if(tile.getX() < 0L && tile.getX() % 64L != 0L) x--;
		if(tile.getY() < 0L && tile.getY() % 64L != 0L) y--;
		return Tile.of(x, y);
	}

	/**
	 * Floored remainder in 0..63, matching toChunkCoords; x = -1 gives -1 % 64 = -1, then +64 =
	 * 63.
	 */
	public static Tile toLocalCoords(Tile tile) {
		long lx = tile.getX(), ly = tile.getY();
		lx = lx % 64L;
		if(lx < 0L) lx += 64L;
		ly = ly % 64L;
		if(ly < 0L) ly += 64L;
		return Tile.of(lx, ly);
	}

	/**
	 * Result lies in 0 to 360 inclusive: 360 stays 360, -30 becomes 330.
	 */
	public static float wrapDegrees(float degrees) {
		while(degrees < 0.0F) degrees += 360.0F;
		while(degrees > 360.0F) degrees -= 360.0F;
		return degrees;
	}

	public static float toRadians(float degrees) {
		return degrees * 0.017453292F;
	}

	public static Vec2 screenToVector(CameraController<?> camera, double x, double y) {
		double halfWidth = camera.getScreenWidth();
		// Maps pixels 0..width to -1..1, e.g. x = 200 of 800 gives -0.5; y is not flipped here,
		// unlike unprojectToPlane.
		float vx = (float) (x / halfWidth) * 2.0F - 1.0F;
		double halfHeight = camera.getScreenHeight();
		float vy = (float) (y / halfHeight) * 2.0F - 1.0F;
		return Vec2.of(vx, vy);
	}

	public static float scaleNegativeTau(float value) {
		return -6.2831855F * value;
	}

	public static float toDegrees(float value) {
		return 57.29578F * value;
	}

	public static Tile screenToWorld(CameraController<?> camera, double x, double y) {
		WorldPoint point = unprojectPoint(camera, x, y);
		double px = point.getX();
		double py = point.getY();
		point.release();
		return Tile.fromWorld(px, py);
	}

	public static WorldPoint unprojectPoint(CameraController<?> camera, double x, double y) {
		return unprojectToPlane(camera, x, y, camera.getScreenWidth(), camera.getScreenHeight());
	}

	public static WorldPoint unprojectToPlane(CameraController<?> camera, double x, double y, double width, double height) {
		float nx = (float) ((2.0 * x) / width - 1.0);
		float ny = (float) (1.0 - (2.0 * y) / height);
		float[] clip = {nx, ny, -1.0F, -1.0F};
		MatrixOps<?> frontBuffer = camera.getOverlayBuffer();
		float[] eye = new float[4];
		frontBuffer.multiply(clip, eye);
		// A w of 0 makes this a direction, so the inverted view applies rotation only, not camera
		// translation.
		eye[2] = -1.0F;
		eye[3] = 0.0F;
		float[] world = new float[4];
		MatrixOps<?> mat = camera.createViewMatrix();
		mat.invert();
		mat.multiply(eye, world);
		Vector3F point = Vector3F.of(world[0], world[1], world[2]);
		Vector3F dir = point.normalize();
		double hx, hy;
		// A ray with no horizontal part hits the plane right below the camera; otherwise t =
		// -cameraZ / dirZ reaches z = 0, e.g. cameraZ 10 and dirZ -0.5 give t = 20.
		if(dir.getX() == 0.0F && dir.getY() == 0.0F) {
			hx = camera.getCameraX();
			hy = camera.getCameraY();
		} else {
			float z = -camera.getCameraZ() / dir.getZ();
			hx = camera.getCameraX() + (dir.getX() * z);
			hy = camera.getCameraY() + (dir.getY() * z);
		}
		point.recycle();
		dir.recycle();
		return WorldPoint.of(hx, hy);
	}

}
