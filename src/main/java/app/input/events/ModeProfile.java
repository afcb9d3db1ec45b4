/*
 * Holds input values handed from one thread to another: deltas accumulate through addX and addY,
 * and a target point and a height are overwritten by their setters. Each take method reads a value
 * and clears it under a lock, so a reader consumes each update once. x, y and target share
 * accumulatorLock, while height and count share scalarLock.
 */
package app.input.events;

import app.geometry.WorldPoint;
import app.util.Marker;

public class ModeProfile {
	private volatile double accumulatedX;
	private volatile double accumulatedY;
	private volatile double height;
	private volatile int count;
	/**
	 * When setTarget replaces a point that was never taken, it calls release on the old one; a
	 * point already returned by takeTarget is no longer held here.
	 */
	private volatile WorldPoint target;

	private volatile boolean panLeft;
	private volatile boolean panRight;
	private volatile boolean panUp;
	private volatile boolean panDown;

	private final Marker scalarLock = new Marker();
	private final Marker accumulatorLock = new Marker();

	public WorldPoint takeTarget() {
		synchronized (accumulatorLock) {
			WorldPoint result = target;
			if (result != null) {
				target = null;
			}
			return result;
		}
	}

	public double takeHeight() {
		synchronized (scalarLock) {
			double result = height;
			if (result != 0) {
				height = 0;
			}
			return result;
		}
	}

	public double takeAccumulatedX() {
		synchronized (accumulatorLock) {
			double result = accumulatedX;
			if (result != 0) {
				accumulatedX = 0;
			}
			return result;
		}
	}

	public double takeAccumulatedY() {
		synchronized (accumulatorLock) {
			double result = accumulatedY;
			if (result != 0) {
				accumulatedY = 0;
			}
			return result;
		}
	}

	public int takeCount() {
		synchronized (scalarLock) {
			int result = count;
			if (result != 0) {
				count = 0;
			}
			return result;
		}
	}

	/**
	 * Deltas add up between takes: addX(2) then addX(3) makes takeAccumulatedX return 5, and a
	 * second take returns 0.
	 */
	public void addX(double delta) {
		synchronized (accumulatorLock) {
			accumulatedX += delta;
		}
	}

	public void addY(double delta) {
		synchronized (accumulatorLock) {
			accumulatedY += delta;
		}
	}

	public boolean isPanDown() {
		return panDown;
	}

	public boolean isPanLeft() {
		return panLeft;
	}

	public boolean isPanRight() {
		return panRight;
	}

	public boolean isPanUp() {
		return panUp;
	}

	public void setTarget(WorldPoint input) {
		synchronized (accumulatorLock) {
			WorldPoint old = target;
			target = input;
			if (old != null) {
				old.release();
			}
		}
	}

	public void setHeight(double input) {
		synchronized (scalarLock) {
			height = input;
		}
	}
}
