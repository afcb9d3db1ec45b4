/*
 * Message categories, each with a numeric code and a color; fromCode maps a decimal code string
 * back to its type and falls back to NONE.
 */
package messages;

import app.render.color.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum MessageType {
	NONE(0, Color.GREEN),
	NAME(1, Color.YELLOW),
	RESOURCE_LOSS(2, Color.RED),
	RESOURCE_GAIN(3, Color.BLUE);
	
	private final static Map<String, MessageType> BY_CODE;
	
	static {
		final MessageType[] types = MessageType.values();
		int maxCode = 0;
		for (int i = 0, s = types.length; i < s; i++) {
			int code = types[i].code;
			
			if (maxCode < code) {
				maxCode = code;
			}
		}
		// Codes index this array, which is sized by the largest code, so each code must be
		// non-negative.
		MessageType[] byCode = new MessageType[maxCode + 1];
		Map<String, MessageType> byString = new HashMap<String, MessageType>();
		
		for (int i = 0, s = types.length; i < s; i++) {
			MessageType type = types[i];
			
			byCode[type.getCode()] = type;
			// Keys are decimal strings, e.g. "2" maps to RESOURCE_LOSS; a repeated code would keep
			// the later constant.
			byString.put(String.valueOf(type.code), type);
		}
		BY_CODE = Collections.unmodifiableMap(byString);
	}
	
	public static MessageType fromCode(String code) {
		if (code == null || code.isEmpty()) {
			return NONE;
		}
		
		MessageType type = BY_CODE.get(code);
		// Null, empty or unknown codes such as "7" all yield NONE.
		return (type == null) ? MessageType.NONE : type;
	}
	
	private final Color style;
	private final int code;
	
	private MessageType(int code, Color style) {
		this.code = code;
		this.style = style;
	}
	
	public Color getStyle() {
		return style;
	}
	
	public int getCode() {
		return code;
	}
}
