/*
 * Maps each game mode to its string value; fromValue matches case-insensitively, so "muchtavern"
 * gives MUCH_TAVERN, and returns null when nothing matches.
 */
package app.config;

public enum GameMode
{
	MUCH_DUNGEON("MuchDungeon"),
	MUCH_TAVERN("MuchTavern"),
	MUCH_HEIST("MuchHeist"),
	;
	
	private final String value;

	private GameMode(String value)
	{
		this.value = value;
	}

	public static GameMode fromValue(String value)
	{
		for (GameMode w : GameMode.values())
		{
			if (w.getValue().equalsIgnoreCase(value))
			{
				return w;
			}
		}
		return null;
	}

	public String getValue()
	{
		return value;
	}
}
