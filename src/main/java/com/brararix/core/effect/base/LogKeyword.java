package com.brararix.core.effect.base;

/** Special keywords to be found in log messages and replaced with a character/item name. */
public enum LogKeyword
{
	/**
	 * Every occurrence of this keyword in a message is replaced with the source character's
	 * display name.
	 */
	SOURCE_CHARACTER("SOURCE_CHAR"),
	TARGET_CHARACTER("TARGET_CHAR"),
	/**
	 * Replaced with the identified or unidentified item name, depending on the quest state.
	 */
	ITEM_NAME("ITEM_NAME");
	
	private final String keyword;
	
	private LogKeyword(final String keyword)
	{
		this.keyword = keyword;
	}
	
	/**
	 * Returns the literal text that is searched for in a log message.
	 */
	public String getKeyword()
	{
		return keyword;
	}
}
