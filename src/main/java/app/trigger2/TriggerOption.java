/*
 * Config keys for triggers, each pairing its stored key string with a default value that is served
 * through ConfigKey; the constructor takes each constant's display text and attribute type but
 * does not keep them.
 */
package app.trigger2;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum TriggerOption implements ConfigKey
{
	TRIGGER_NAME("triggerName", "", "ID", AttributeType.STRING),
	/**
	 * This is the only option with a non-empty default.
	 */
	ENTER_OR_EXIT("enterOrExit", "onEnter", "Type", AttributeType.TRIGGER_TYPE),
	SOUND_EFFECT("soundEffect", "", "Sound", AttributeType.SOUND_EFFECT_ALL),
	IGNORE_IF_CHARACTER_HAS_FLAG("dont_trigger_if_character_has_flag", "", "Flag", AttributeType.CHARACTER_FLAG_WITH_CUSTOM),

	EVENT_GUID("event_guid", "", "config", AttributeType.EVENT_GUID),
	;
	
	private final String defaultValue;
	private final String key;

	private TriggerOption(String key, String defaultValue, String text, AttributeType type)
	{
		this.key = key;
		this.defaultValue = defaultValue;
	}
	
	@Override
	public String getKey()
	{
		return key;
	}

	@Override
	public String getDefault()
	{
		return defaultValue;
	}
}
