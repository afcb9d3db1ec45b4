/*
 * Lists the item event hooks. Each hook carries the script name that serves as its config key, and
 * fromScriptName maps record link keys back to these constants.
 */
package app.item;

import b.b.a.t.config.ConfigKey;

public enum TriggerType implements ConfigKey {
	USE("onUse"), THROW("onThrow"), ITEM_BURNED("onItemBurned"), ITEM_DESTROYED("onItemDestroyed"),

	ON_MELEE_STRIKE("onMeleeStrike"), ON_SPECIAL_ATTACK_USAGE(
			"onSpecialAttackUsage"), ON_CRIT_MELEE_STRIKE("onCritMeleeStrike"), ON_RANGED_STRIKE(
					"onRangedStrike"), ON_CRIT_RANGED_STRIKE("onCritRangedStrike"), BEING_HIT("onBeingHit"), BEING_CRIT_HIT(
							"onBeingCritHit"), ON_DAMAGE_TAKEN("onDamageTaken"),

	ON_MOVE("onMove"),

	ON_RANGED_CAST("onRangedCast"),

	ON_ITEM_LEVEL_UP("onItemLevelUp");

	private final String scriptName;

	TriggerType(String scriptName) {
		this.scriptName = scriptName;
	}

	public static TriggerType fromScriptName(String scriptName) {
		for (TriggerType type : values()) {
			// This is a linear, case-sensitive exact match. It returns null for unknown names, and
			// ItemDefinition relies on that null to skip such links.
			if (type.getKey().equals(scriptName)) {
				return type;
			}
		}

		return null;
	}

	@Override
	public String getKey() {
		return scriptName;
	}

	@Override
	public String getDefault() {
		// Every trigger defaults to the empty string.
		return "";
	}
}
