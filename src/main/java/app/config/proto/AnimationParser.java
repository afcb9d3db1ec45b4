/*
 * Turns parsed protobuf settings messages into the app's model objects: loot groups, a game data
 * registry, filter trees, animation clips and string maps, and loadProto reads the root Batch from
 * a config resource. Every method is static and keeps no state. Filter trees are built by mutual
 * recursion: toCondition picks the leaf or compound form, a compound converts both sides back
 * through toCondition, and a leaf converts its two sides through toComponent. toComponent uses
 * toStringMap to get the parameters that choose and configure an expression provider.
 */
package app.config.proto;

import app.animation.model.AnimationClip;
import app.animation.model.ImageFrames;
import app.animation.model.NameFrames;
import app.config.proto.SettingsProto.Batch;
import app.config.proto.SettingsProto.Box;
import app.config.proto.SettingsProto.Compound;
import app.config.proto.SettingsProto.Entry;
import app.config.proto.SettingsProto.Entry2;
import app.config.proto.SettingsProto.Equation;
import app.config.proto.SettingsProto.FloatReading;
import app.config.proto.SettingsProto.Item;
import app.config.proto.SettingsProto.Item2;
import app.config.proto.SettingsProto.Item3;
import app.config.proto.SettingsProto.Item4;
import app.config.proto.SettingsProto.Leaf;
import app.config.proto.SettingsProto.Measurement;
import app.config.proto.SettingsProto.NamedLongList;
import app.config.proto.SettingsProto.Outline;
import app.config.proto.SettingsProto.Pair;
import app.config.proto.SettingsProto.Record10;
import app.config.proto.SettingsProto.RecordBatch;
import app.geometry.XyTransform;
import app.metrics.aggregate.GameDataRegistry;
import app.metrics.entry.RangedValue;
import app.metrics.entry.ScaledStat;
import app.metrics.filter.SimpleStatId;
import app.placement.condition.ConditionType;
import app.query.filter.ComparisonOperator;
import app.query.filter.CompoundFilter;
import app.query.filter.CompoundOperator;
import app.query.filter.LeafFilter;
import app.query.filter.expr.Expression;
import app.query.filter.expr.Filter;
import app.query.filter.expr.ParamKey;
import app.stat.personal.PersonalStat;
import app.storage.paths.ConfigFile;
import app.storage.paths.ResourceLoader;
import app.util.log.Log2;
import app.util2.FloatRange;
import app.util2.LongRange;
import loot.LootEntry;
import loot.LootGroup;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnimationParser {
	
	private AnimationParser() {}
	
	/**
	 * Copies the item's six fields into a LootEntry in the order the constructor takes them.
	 */
	public static LootEntry toFrame(Item item) {
		return new LootEntry(
			item.getName(),
			item.getSummary(),
			item.getCount(),
			item.getWeight(),
			item.getHeight(),
			item.getActive()
		);
	}
	/**
	 * Builds the group depth first, converting child outlines recursively before this outline's
	 * own items, so nesting of any depth becomes nested LootGroups. An outline with no children or
	 * items gives empty lists.
	 */
	public static LootGroup toLevel(Outline outline) {
		final List<LootGroup> levels = new ArrayList<>();
		for (int i = 0, count = outline.getChildCount(); i < count; i ++) {
			levels.add(toLevel(outline.getChild(i)));
		}
		final List<LootEntry> frames = new ArrayList<>();
		for (int i = 0, count = outline.getItemCount(); i < count; i ++) {
			frames.add(toFrame(outline.getItem(i)));
		}
		return new LootGroup(
			outline.getTitle(), 
			outline.getName(), 
			outline.getWeight(),
			levels, 
			frames
		);	
	}
	/**
	 * A null box gives null rather than an empty registry. Otherwise four repeated fields fill the
	 * registry in order: entries become targets, rules become controls, filters become effects and
	 * hooks become states.
	 */
	public static GameDataRegistry toWorld(Box box) {
		if (box == null) {
			return null;
		}
		final GameDataRegistry registry = new GameDataRegistry();
		for (int i = 0, count = box.getEntryCount(); i < count; i ++) {
			final Record10 entry = box.getEntry(i);
			registry.putTarget(new RangedValue(
				entry.getTitle(),
				entry.getSummary(),
				entry.getTimestamp(),
				entry.getCount(),
				entry.getSize(),
				entry.getOffset()
			));
		}
		for (int i = 0, count = box.getRuleCount(); i < count; i ++) {
			final Measurement rule = box.getRule(i);
			// The rule's start and end millis become a LongRange, and its minimum and maximum
			// become a FloatRange.
			registry.putControl(new ScaledStat(
				rule.getName(), 
				rule.getLabel(), 
				rule.getMean(), 
				new LongRange(rule.getStartMillis(), rule.getEndMillis()), 
				new FloatRange(rule.getMinimum(), rule.getMaximum())
			));
		}
		for (int i = 0, count = box.getFilterCount(); i < count; i ++) {
			final Pair filter = box.getFilter(i);
			registry.addEffect(new SimpleStatId(
				filter.getName(), 
				filter.getTitle()
			));
		}
		for (int i = 0, count = box.getHookCount(); i < count; i ++) {
			final Item4 hook = box.getHook(i);
			registry.putState(new PersonalStat(
				hook.getName(),
				hook.getTitle(),
				hook.getLabel()
			));
		}
		return registry;
	}
	/**
	 * Both sides go through toCondition, so each side may be a leaf or another compound. The label
	 * is parsed as the operator symbol.
	 */
	public static CompoundFilter toCompoundCondition(Compound compound) {
		return new CompoundFilter(
			compound.getName(), 
			toCondition(compound.getHeader()), 
			CompoundOperator.fromSymbol(compound.getLabel()), 
			toCondition(compound.getBody())
		);
	}
	/**
	 * Compares two expression components with the operator parsed from the label symbol.
	 */
	public static LeafFilter toLeafCondition(Leaf leaf) {
		return new LeafFilter(
			leaf.getName(),
			toComponent(leaf.getHeader()),
			ComparisonOperator.fromSymbol(leaf.getLabel()),
			toComponent(leaf.getFooter())
		);
	}
	/**
	 * A null equation returns null without logging. Any other equation that yields no filter logs
	 * an error and also returns null.
	 */
	public static Filter<?> toCondition(Equation equation) {
		if (equation == null) {
			return null;
		}
		// This default message covers NODE_NOT_SET and any other node case. The two known cases
		// replace it only when their expected child is null.
		String error = "*** Empty or unknown item in LeafOrCompoundIf";
		switch (equation.getNodeCase()) {
		case LEAF:
			final Leaf leaf = equation.getLeaf();
			if (leaf != null) {
				return toLeafCondition(leaf);
			}
			error = "*** Expected leaf but found null in LeafOrCompoundIf";
			break;
		case COMPOUND:
			final Compound compound = equation.getCompound();
			if (compound != null) {
				return toCompoundCondition(compound);
			}
			error = "*** Expected compound but found null in LeafOrCompoundIf";
			break;
		default:
		}
		Log2.error(error);
		return null;
	}
	/**
	 * The info map must hold the TYPE_NAME key naming a ConditionType. A fresh provider of that
	 * type then loads the whole map, including the type name itself.
	 */
	public static Expression<?> toComponent(Item2 item) {
		final Map<String, String> params = toStringMap(item.getInfo());
		final String name = params.get(ParamKey.TYPE_NAME.getKey());
		final ConditionType type = ConditionType.fromKey(name);
		if (type == null) {
			// For an unknown type, the name and every parameter pair are logged before the throw.
			Log2.errorWith(
				"Unknown if component type '" + name + "'" +
				", replacing with constant...", AnimationParser.class
			);
			Log2.error("Convereted from: " + item.getInfo() + " " + params.size());
			for (Map.Entry<String, String> param : params.entrySet()) {
				Log2.error(
					param.getKey() + " == " +
					param.getValue()
				);
			}
			// no provider is substituted: unknown types end in a NullPointerException
			throw null;
		}
		final Expression<?> provider = type.createProvider();
		provider.loadParams(params);
		return provider;
	}
	/**
	 * A null entry gives null. Each FloatReading's five values become one XyTransform, and the
	 * entry's enabled flag is passed to the clip and to both frame sets.
	 */
	public static AnimationClip toSprite(Entry entry) {
		if (entry == null) {
			return null;
		}
		final NamedLongList settings = entry.getSettings();
		final RecordBatch options = entry.getOptions();
		final List<XyTransform> map2 = new ArrayList<>();
		for (int i = 0; i < options.getItemCount(); i ++) {
			final FloatReading value = options.getItem(i);
			map2.add(new XyTransform(
				value.getFirstValue(), 
				value.getSecondValue(), 
				value.getThirdValue(), 
				value.getFourthValue(), 
				value.getFifthValue(), 
				true
			));
		}
		return new AnimationClip(
			entry.getLabel(),
			null,
			entry.getTag(),
			entry.getEnabled(),
			new NameFrames(settings.getNamesList(), settings.getValuesList(), entry.getEnabled()),
			new ImageFrames(map2, options.getValuesList(), entry.getEnabled()),
			true
		);
	}
	/**
	 * A null entry gives null, and an entry with no items gives an empty map. A repeated key keeps
	 * the last value, because HashMap.put replaces the earlier one.
	 */
	public static Map<String, String> toStringMap(Entry2 entry) {
		if (entry == null) {
			return null;
		}
		final Map<String, String> map = new HashMap<>();
		for (int i = 0, count = entry.getItemCount(); i < count; i ++) {
			final Item3 item = entry.getItem(i);
			map.put(item.getKey(), item.getValue());
		}
		return map;
	}
	/**
	 * Try-with-resources closes both streams even when parseFrom throws, and the IOException goes
	 * on to the caller.
	 */
	public static Batch loadProto(ResourceLoader loader, ConfigFile file) throws IOException {
		try (
			final InputStream is = loader.open(file); 
			final BufferedInputStream bis = new BufferedInputStream(is)
		) {
			return Batch.parseFrom(bis);
		}
	}
}
