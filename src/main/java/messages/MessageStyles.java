/*
 * Eager singleton mapping every MessageType to a ColorRamp built from that type's color, so
 * getStyle has an entry for each type.
 */
package messages;

import app.render.color.ColorRamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MessageStyles {
	private final static MessageStyles INSTANCE = new MessageStyles();

	public static MessageStyles getInstance() {
		return INSTANCE;
	}

	private final Map<MessageType, ColorRamp> styles;

	private MessageStyles() {
		Map<MessageType, ColorRamp> values = new HashMap<MessageType, ColorRamp>();
		for (MessageType type : MessageType.values()) {
			// One ramp per type, built once and shared by all callers.
			values.put(type, new ColorRamp(type.getStyle(), 100));
		}

		this.styles = Collections.unmodifiableMap(values);
	}

	public ColorRamp getStyle(MessageType type) {
		return styles.get(type);
	}
}
