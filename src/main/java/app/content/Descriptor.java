/*
 * Contract for content with an id, a weight and a display name.
 */
package app.content;

public interface Descriptor {

	public abstract String getId();
	public abstract float getWeight();
	public abstract String getDisplayName();
}
