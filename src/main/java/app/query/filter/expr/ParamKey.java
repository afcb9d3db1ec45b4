/*
 * Parameter keys that expressions read from the map passed to loadParams. getKey gives the map
 * key, such as "guid" for the GUID entry that AbstractExpression reads, and getDefault gives the
 * default value, which is empty for both keys.
 */
package app.query.filter.expr;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

/**
 * ParamKeys for Expressions
 */
public enum ParamKey implements ConfigKey {
	GUID("guid", "", "id", AttributeType.GUID),
	TYPE_NAME("type_name", "", "id", AttributeType.STRING);

	private final String key;
	private final String defaultValue;

	ParamKey(final String key, final String dfltValue, final String name, final AttributeType attributeType) {
		this.key = key;
		this.defaultValue = dfltValue;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getDefault() {
		return defaultValue;
	}

}
