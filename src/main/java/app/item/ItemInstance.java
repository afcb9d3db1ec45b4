/*
 * Tracks one owned copy of an item with its own id, level and experience. Its stats are the
 * definition's stats scaled by level times levelScale. They are published into a private
 * MetricIndex, which it shares with a MetricAggregator built over the definition's base stats. The
 * constructor computes the stats at once, and both addExperience and setLevel recompute them after
 * a level change. Trigger scripts are not read from the stored Item; they are looked up by
 * definitionGuid in the session's live item definitions. Equality and hashing depend only on the
 * instance id.
 */
package app.item;

import app.audio.event.SoundEvent;
import app.util2.FloatRange;
import app.util2.LongRange;
import app.metrics.aggregate.GameDataRegistry;
import app.metrics.aggregate.MetricAggregator;
import app.metrics.aggregate.MetricIndex;
import app.metrics.entry.RangedValue;
import app.metrics.entry.ScaledStat;
import app.state.WorldRandom;
import app.game.session.GameSession2;

/**
 * An instance of an item.
 */
public class ItemInstance {

	private final String instanceId;
	private final MetricIndex index;
	private final Item definition;
	private final MetricAggregator modifiers;

	private long level;
	private long experience;

	private String definitionGuid;

	/**
	 * The id comes from the world's random source, so new instances draw ids from the shared game
	 * state.
	 */
	public ItemInstance(WorldRandom rand, Item def, long level, long experience) {
		this(rand.randomId(), def, level, experience);
	}

	public ItemInstance(String instanceId, Item def, long level, long experience) {
		this.instanceId = instanceId;
		this.definition = def;
		this.level = level;
		this.experience = experience;
		this.index = new MetricIndex();
		// The index must exist before the aggregator is built and before recalculateStats writes
		// into it.
		this.modifiers = new MetricAggregator(def.getBaseStats(), index);

		recalculateStats();
	}

	/**
	 * Adds experience. Levels the item, and carries any excess experience over to the next level.
	 * 
	 * @return Whether the item levelled up.
	 */
	public boolean addExperience(GameSession2<?> context, long xpValue) {
		experience += xpValue;
		// The cap is the XP needed to reach the next level. For example, at level 2 with 80 XP,
		// adding 50 gives 130; if the level-3 cap is 100, the item reaches level 3 and the
		// remaining 30 is re-added against the level-4 cap. Each level gained plays a sound and
		// recalculates the stats. A negative xpValue only lowers experience and never removes a
		// level.
		long currentLevelCap = context.getAchievementState().xpForLevel(level + 1);
		if (experience >= currentLevelCap) {
			level++;

			context.getPlatformInfo().playSoundKey(SoundEvent.ITEM_LEVEL_UP);
			recalculateStats();
			long carriedOverXp = experience - currentLevelCap;
			// Experience is zeroed before the recursive call so that the carried XP is added to an
			// empty bar; the recursion's result is ignored because one level gained already makes
			// this call return true.
			experience = 0;
			addExperience(context, carriedOverXp);
			return true;
		} else {
			return false;
		}
	}

	public long getExperience() {
		return experience;
	}

	public MetricAggregator getModifiers() {
		return modifiers;
	}

	public String getTriggerScript(GameSession2<?> context, TriggerType type) {
		String result = null;
		// Returns null when no definition guid is set, or when the live definitions have no entry
		// for it.
		if (definitionGuid != null) {
			ItemDefinition liveDef = context.getAchievementState().getItemDefinitions()
					.getAbilityByName(definitionGuid);
			if (liveDef != null) {
				result = liveDef.getTriggerScript(type);
			}
		}
		return result;
	}

	public String getDefinitionGuid() {
		return definitionGuid;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (this == obj) {
			return true;
		} else if (obj instanceof ItemInstance) {
			ItemInstance instance = ((ItemInstance) obj);
			// Two instances with the same id are equal even if their level or experience differ;
			// hashCode uses the same id, so the two stay consistent.
			return instanceId.equals(instance.instanceId);
		} else {
			return false;
		}
	}

	public String getInstanceId() {
		return instanceId;
	}

	public Item getDefinition() {
		return definition;
	}

	public long getLevel() {
		return level;
	}

	@Override
	public int hashCode() {
		return instanceId.hashCode();
	}

	public void recalculateStats() {
		GameDataRegistry source = definition.getStats();
		GameDataRegistry target = new GameDataRegistry();

		// determine multiplier based on integer level
		float multiplier = definition.getLevelScale() * level;
		// A zero or negative level or scale clamps the multiplier to 0, which zeroes every scaled
		// value. For example, scale 0.5 at level 3 gives 1.5.
		if (multiplier <= 0) {
			multiplier = 0;
		}

		for (String statId : source.getTargetNames()) {
			RangedValue num = source.findTarget(statId);
			if (num == null) {
				continue;
			}

			String category = num.getCategory();
			// The casts truncate: with multiplier 1.5, a value of 10 becomes 15 and a modifier of
			// 3 becomes 4. The min is left unscaled while the max is scaled.
			long value = (long) (num.getValue() * multiplier);
			int modifier = (int) (num.getModifier() * multiplier);
			long min = num.getMin();
			long max = (long) (num.getMax() * multiplier);
			target.putTarget(new RangedValue(statId, category, value, modifier, min, max));
		}

		for (String statId : source.getControlNames()) {
			ScaledStat stat = source.findControl(statId);
			if (stat == null) {
				continue;
			}

			String category = stat.getCategory();
			double base = stat.getBaseValue() * multiplier;
			LongRange power = new LongRange((long) (stat.getPrimaryScaler().getMin() * multiplier),
					(long) (stat.getPrimaryScaler().getMax() * multiplier));
			// Only the base value and the primary range are scaled; the secondary scaler's range
			// is copied unchanged.
			FloatRange scale = new FloatRange(stat.getSecondaryScaler().getMin(),
					stat.getSecondaryScaler().getMax());

			target.putControl(new ScaledStat(statId, category, base, power, scale));
		}

		// A fresh registry is built on every call and stored under the "level" key, so repeated
		// recalculations do not compound.
		index.putLongEntry("level", target);
	}

	public void setDefinitionGuid(String definition) {
		this.definitionGuid = definition;
	}

	/**
	 * Only the stats are recomputed; experience is left as it was.
	 */
	public void setLevel(long l) {
		this.level = l;
		recalculateStats();
	}

}
