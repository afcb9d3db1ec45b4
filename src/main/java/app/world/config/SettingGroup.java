package app.world.config;

/**
 * Groups the GeneratorSetting keys by the part of world generation that reads them.
 */
public enum SettingGroup {
	GENERAL("General"),
	STAGE_1("Stage 1 - Biome generation"),
	STAGE_2("Stage 2 - Biome size"),
	STAGE_4("Stage 4 - Entity spawn points"),
	;

	private final String label;

	SettingGroup(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
