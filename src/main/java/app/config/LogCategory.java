package app.config;

public enum LogCategory
{
	/** Abilities */
	ABILITY("ability"),

	/** Audio */
	AUDIO("audio"),
	
	CAMERA("camera"),

	/** All kinds of combat classes */
	COMBAT("combat"),
	
	/** Dataloads */
	DATABASE("database"),
	
	/** Discovery */
	DISCOVER("discovery"),
	
	/** Item discovery */
	DISCOVER_ITEM("discoverItem"),
	
	EASE_OF_USE("EaseOfUse"),

	/** Engine logs */
	ENGINE("engine"),
	
	/** Game State */
	GAME("game"),
	
	/** OpenGL */
	GL("gl"),
	
	LEVELING("leveling"),
	
	/** Light handling */
	LIGHT("light"),
	
	MAP("map"),
	
	/** NPC Handling */
	NPC("npc"),

	RENDER("render"),

	PLAYER("player"),
	
	/** System */
	SYSTEM("system"),
	
	TEXT("text"),
	
	;
	
	private final String value;

	private LogCategory(String value)
	{
		this.value = value;
	}
	
	/**
	 * Returns the string exactly as declared. Casing varies, for example "EaseOfUse" and
	 * "discoverItem".
	 */
	public String getValue()
	{
		return value;
	}
}
