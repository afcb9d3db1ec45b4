/*
 * Contract for content that exposes a key, a title and a scale.
 */
package app.content;

public interface ItemInfo {

	public abstract String getKey();
	public abstract String getTitle();
	public abstract float getScale();
}
