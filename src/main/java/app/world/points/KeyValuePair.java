package app.world.points;

/**
 * A pair of strings: a key and its value.
 */
public class KeyValuePair {

	private final String value;
	private final String key;

	/**
	 * Both strings are stored as given, and null is kept.
	 */
	public KeyValuePair(String key, String value) {
		this.value = value;
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
