/*
 * Registry of placement conditions: each constant wraps a template Expression and a parameter
 * class, and its lookup key comes from that expression's getName(). A static map from key to
 * constant is built once, after all constants exist, and fromKey reads it. createProvider hands
 * callers the result of copy() on the template rather than the template itself.
 */
package app.placement.condition;

import app.condition.check.ActiveNpcCountCheck;
import app.condition.check.AnyCharacterCheck;
import app.condition.check.BooleanCheck;
import app.condition.check.BooleanParam;
import app.condition.check.CharacterEffectCheck;
import app.condition.check.CharacterEffectParam;
import app.condition.check.ChunkDistance2DCheck;
import app.condition.check.ChunkDistance3DCheck;
import app.condition.check.ChunkDistanceBiomeRing;
import app.condition.check.ConcreteResourceParam;
import app.condition.check.ConcreteResourcePercent;
import app.condition.check.ConcreteResourcePercentParam;
import app.condition.check.ConcreteResourceValue;
import app.condition.check.Constant;
import app.condition.check.ConstantParam;
import app.condition.check.CurrentDepth;
import app.condition.check.DecoratorCountInChunk;
import app.condition.check.DecoratorCountInTile;
import app.condition.check.DecoratorParam;
import app.condition.check.DynamicResourceParam;
import app.condition.check.DynamicResourceValue;
import app.condition.check.EliteOrBossParam;
import app.condition.check.FindDecoratorInTile;
import app.condition.check.FindDecoratorNearby;
import app.condition.check.FindItemInTile;
import app.condition.check.FindItemNearbyCheck;
import app.condition.check.FlagCheck;
import app.condition.check.FlagCheckParam;
import app.condition.check.IsBagFullCheck;
import app.condition.check.IsPlayerCheck;
import app.condition.check.IsProjectileThroughCheck;
import app.condition.check.ModByParam;
import app.condition.check.NpcActivityAvailableCheck;
import app.condition.check.NpcCanSeeHostileCheck;
import app.condition.check.NpcEliteOrBossCheck;
import app.condition.check.NpcKnowsPlayerTileCheck;
import app.condition.check.RandomIntegerCheck;
import app.condition.check.RangeConfig;
import app.condition.check.TurnMod;
import app.query.filter.expr.Expression;
import b.b.a.t.config.ConfigKey;
import b.b.a.t.config.ConfigKeys;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public enum ConditionType {

	// A constant's key comes from its check's getName(), not the constant's name, so renaming a
	// constant leaves fromKey lookups unchanged while renaming a check changes them. The second
	// argument must be a ConfigKey subtype, and many entries pass ConfigKeys itself.
	ACTIVE_NPCS(new ActiveNpcCountCheck(), ConfigKeys.class),
	ANY_CHARACTER(new AnyCharacterCheck(), ConfigKeys.class),
	BOOLEAN(new BooleanCheck(), BooleanParam.class),
	CHARACTER_EFFECT_CHECK(new CharacterEffectCheck(), CharacterEffectParam.class),
	CHARACTER_TYPE(new NpcEliteOrBossCheck(), EliteOrBossParam.class),
	CHUNK_DISTANCE_2D(new ChunkDistance2DCheck(), ConfigKeys.class),
	CHUNK_DISTANCE_3D(new ChunkDistance3DCheck(), ConfigKeys.class),
	CHUNK_DISTANCE_RING(new ChunkDistanceBiomeRing(), ConfigKeys.class),
	CONCRETE_RESOURCE(new ConcreteResourceValue(), ConcreteResourceParam.class),
	CONCRETE_RESOURCE_PERCENT_OF_MAX(new ConcreteResourcePercent(), ConcreteResourcePercentParam.class),
	CONSTANT(new Constant(),  ConstantParam.class),
	DECORATOR_COUNT_IN_CHUNK(new DecoratorCountInChunk(), DecoratorParam.class),
	DECORATOR_COUNT_IN_TILE(new DecoratorCountInTile(), DecoratorParam.class),
	DYNAMIC_RESOURCE(new DynamicResourceValue(), DynamicResourceParam.class),
	RANDOM_INTEGER(new RandomIntegerCheck(), RangeConfig.class),
	DEPTH(new CurrentDepth(), ConfigKeys.class),
	FIND_DECORATOR_IN_TILE(new FindDecoratorInTile(), ConfigKeys.class),
	FIND_DECORATOR_NEARBY(new FindDecoratorNearby(), ConfigKeys.class),
	FIND_ITEM_IN_TILE(new FindItemInTile(), ConfigKeys.class),
	FIND_ITEM_NEARBY(new FindItemNearbyCheck(), ConfigKeys.class),
	FLAG_CHECK_COMPONENT(new FlagCheck(), FlagCheckParam.class),
	HOSTILE_VISIBLE(new NpcCanSeeHostileCheck(), ConfigKeys.class),
	IS_CHARACTER_BAG_FULL(new IsBagFullCheck(), ConfigKeys.class),
	IS_PLAYER(new IsPlayerCheck(), ConfigKeys.class),
	IS_PROJECTILE_THROUGH(new IsProjectileThroughCheck(), ConfigKeys.class),
	PLAYER_KNOWN(new NpcKnowsPlayerTileCheck(), ConfigKeys.class),
	NPC_ACTIVITY_AVAILABLE(new NpcActivityAvailableCheck(), ConfigKeys.class),
	TURN_MOD(new TurnMod(), ModByParam.class);

	// Assigned once in the static block below and read-only afterwards, because it is wrapped as
	// unmodifiable.
	private static Map<String, ConditionType> lookup;

	// Returns null both for a null key and for a key that no constant produces, so callers must
	// check for null instead of expecting an exception.
	public static ConditionType fromKey(String key) {
		if(key == null) return null;
		return lookup.get(key);
	}

	static {
		// Enum constants are constructed before this block runs, so values() is complete here. If
		// two checks report the same name, the later constant in declaration order overwrites the
		// earlier one in the map.
		Map<String, ConditionType> map = new HashMap<>();
		for(ConditionType s : ConditionType.values()) map.put(s.getKey(), s);
		lookup = Collections.unmodifiableMap(map);
	}

	private final String key;
	// Template instance kept for the whole run by this constant; it leaves only through
	// createProvider, as copy().
	private final Expression<?> provider;

	ConditionType(Expression<?> provider, Class<? extends ConfigKey> paramType) {
		this.provider = provider;
		// The key is fixed at construction, so getName() is called once per constant, during class
		// initialization.
		key = provider.getName();
	}

	public Expression<?> createProvider() {
		return provider.copy();
	}

	public String getKey() { return key; }

}
