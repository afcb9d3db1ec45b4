/*
 * Callback contract for touch down, move and up at screen coordinates, plus an isActive query.
 */
package app.input.listener;

public interface TouchListener {
	public boolean onTouchDown(float screenX, float screenY);

	public boolean onTouchMove(float screenX, float screenY);

	public boolean onTouchUp(float screenX, float screenY);

	boolean isActive();
}
