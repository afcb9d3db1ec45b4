/*
 * Platforms the game can target; toString gives each one's short value, e.g. MAC as "mac".
 */
package app.config;

public enum Platform
{
	PC("pc"),
	KYLE_PC("dev_pc"),
	MAC("mac"),

	ANDROID("android"),
	IOS("ios"),
	;

	private final String value;

	private Platform(String value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return value;
	}
}
