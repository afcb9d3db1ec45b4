/*
 * Builds one immutable decoration definition from a map of string properties plus animation clips,
 * restrictions, triggers and specs that the caller has already built. The constructor reads each
 * property once and uses the property's own default as the fallback. It turns empty marker and
 * sound strings into null, puts the flow distances in order, caps light radii, and sorts
 * restrictions and tags so that later reads can rely on that order. Triggers are split by event
 * into separate lists that the getters return. Equality and hashing use only the GUID, while
 * ORDER_COMPARATOR orders by z-index and then by name.
 */
package app.decorator;

import app.animation.model.AnimationClip;
import app.light.data.LightSample;
import app.render.color.Color;
import app.render.lighting.WaveMode;
import app.state.GraphicsSettings;
import app.geometry.Direction;
import app.trigger.base.Trigger;
import app.util2.ParseUtil;
import app.util2.ListCodec;
import app.util.log.Log2;
import decoration.property.DecorationProperty;
import decoration.spec.DecorationSpec;
import world.material.Material;

import com.brararix.core.map.decorator.restriction.DecoratorRestriction;
import com.brararix.core.map.decorator.restriction.base.DecoratorRestrictionBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * This is the model object for decorations.
 */
public class DecoratorDefinition
{
	/**
	 * Each of the four lists holds three of the four directions and leaves out the one in its
	 * name. They are filled once in the static block below and shared by every caller through the
	 * static getters.
	 */
	private static final List<Direction>					NOT_BELOW_DIRECTIONS;
	private static final List<Direction>					NOT_ABOVE_DIRECTIONS;
	private static final List<Direction>					NOT_RIGHT_DIRECTIONS;
	private static final List<Direction>					NOT_LEFT_DIRECTIONS;
	/**
	 * Sorts by zIndex ascending and breaks ties by decoration name, ignoring case. For example, z
	 * 1 "Torch" comes before z 2 "Altar", and at equal z "altar" comes before "Torch". Two
	 * definitions with equal zIndex and names that differ only in case compare as 0 even when
	 * their GUIDs differ.
	 */
	public static final Comparator<DecoratorDefinition> ORDER_COMPARATOR = new Comparator<DecoratorDefinition>()
	{
		@Override
		public int compare(final DecoratorDefinition d1,
						   final DecoratorDefinition d2)
		{
			// Comparing with < and > keeps the sign right for any two ints, where subtracting one
			// from the other could overflow.
			if (d1.getZIndex() < d2.getZIndex())
			{
				return -1;
			}
			else if (d1.getZIndex() > d2.getZIndex())
			{
				return 1;
			}
			else
			{
				return d1.getDecorationName().compareToIgnoreCase(d2.getDecorationName());
			}
		}
	};

	/**
	 * Each list is built mutable here and then wrapped unmodifiable before it is stored, so no
	 * caller of the getNot*Directions getters can change the shared constants. For example,
	 * NOT_ABOVE holds BELOW_Y, LEFT_X and RIGHT_X.
	 */
	static
	{
		List<Direction> notAbove = new ArrayList<Direction>();
		notAbove.add(Direction.BELOW_Y);
		notAbove.add(Direction.LEFT_X);
		notAbove.add(Direction.RIGHT_X);
		List<Direction> notBelow = new ArrayList<Direction>();
		notBelow.add(Direction.ABOVE_Y);
		notBelow.add(Direction.LEFT_X);
		notBelow.add(Direction.RIGHT_X);
		List<Direction> notRight = new ArrayList<Direction>();
		notRight.add(Direction.ABOVE_Y);
		notRight.add(Direction.LEFT_X);
		notRight.add(Direction.BELOW_Y);
		List<Direction> notLeft = new ArrayList<Direction>();
		notLeft.add(Direction.ABOVE_Y);
		notLeft.add(Direction.RIGHT_X);
		notLeft.add(Direction.BELOW_Y);
		NOT_BELOW_DIRECTIONS = Collections.unmodifiableList(notBelow);
		NOT_ABOVE_DIRECTIONS = Collections.unmodifiableList(notAbove);
		NOT_RIGHT_DIRECTIONS = Collections.unmodifiableList(notRight);
		NOT_LEFT_DIRECTIONS = Collections.unmodifiableList(notLeft);
	}

	/**
	 * The identity of the definition: equals and hashCode read only this value. It is either the
	 * GUID property or a random UUID.
	 */
	private final String																	guid;
	private final String																	decorationName;
	private final RenderLayer															renderLayer;
	/**
	 * Null, never an empty string, when the property is missing or empty.
	 */
	private final String																	markerGraphicGuid;
	private final AnimationClip														animationClip;
	private final List<AnimationClip>												animationVariants;
	/**
	 * Kept in DecoratorRestrictionBase.ORDER_COMPARATOR order and unmodifiable.
	 */
	private final List<DecoratorRestriction<?>>									restrictions;
	private final List<DecorationSpec>											attributes;
	/**
	 * The primary key of ORDER_COMPARATOR. It takes the INDEX_Z default when the property is
	 * absent or not parsed.
	 */
	private final int																		zIndex;
	private final boolean																	burnable;
	private final boolean																	noFireSpread;
	private final boolean																	destructable;
	private final boolean																	visible;
	private final boolean																	projectile;
	private final boolean																	walkable;
	private final boolean																	hidden;
	private final boolean																	alwaysDiscover;
	private final boolean																	avoidPathing;
	private final boolean																	avoidLightPathing;
	private final boolean																	avoidNpcPathing;
	private final boolean																	notAllowFlow;
	private final boolean																	doorMount;
	private final boolean																	onlyRenderIfVisible;
	private final boolean																	onlyRenderIfAbove;
	private final boolean																	onlyRenderIfBelow;
	private final boolean																	onlyRenderIfLeft;
	private final boolean																	onlyRenderIfRight;
	/**
	 * Not read from the properties: it is true when at least one of the four directional render
	 * flags above is true.
	 */
	private final boolean																	onlyRenderIfAny;
	private final boolean																	animateAllAtSameTime;
	private final boolean																	trap;
	private final boolean																	showAsWallOnOverview;
	private final String																	onBurnEvent;
	private final String																	onDestroyEvent;
	private final WaveMode																lightTransition;
	private final long																	lightTransitionTimeMs;
	private final Material																materialClass;
	private final boolean																	materialClassOverrideFloor;
	private final boolean																	npcRally;
	private final boolean																	npcRoost;
	private final boolean																	npcSpawn;
	private final boolean																	npcInterest;
	private final boolean																	playerSpawn;
	private final boolean																	noSpawnOnTop;
	private final boolean																	showMarkerNotDiscovered;
	/**
	 * Null when the property is missing or empty.
	 */
	private final String																	ambientSound;
	private final boolean																	ambientContinuous;
	private final String																	flowDecorator;
	/**
	 * After the constructor, flowMinDistance is always less than or equal to flowMaxDistance,
	 * whatever order the two properties came in.
	 */
	private final int																			flowMinDistance;
	private final int																			flowMaxDistance;
	private final boolean																	flowInSourceTile;
	/**
	 * Never null: an empty list stands in when ListCodec.decode gives null.
	 */
	private final List<String>																flowAlternateDecorators;
	private final float                                                                   flowAlternateChance;
	private final double                                                                  spawnWeight;
	/**
	 * Each list holds the triggers of one or more event kinds, as the constructor's switch assigns
	 * them. Every list is unmodifiable and may be empty.
	 */
	private final List<Trigger<?>>															onUseTriggers;
	private final List<Trigger<?>>															onEnterTriggers;
	private final List<Trigger<?>>															onDiscoverTriggers;
	private final List<Trigger<?>>															onClickTriggers;
	private final List<Trigger<?>>															onItemEnterTriggers;
	private final List<Trigger<?>>															onProjectileImpactTriggers;
	private final List<Trigger<?>>															onTurnTriggers;
	/**
	 * lightSource and lightEnd are null when Color.parse gave null for their colour property. A
	 * radius stored here is at most the maximum light radius as it was when the definition was
	 * built.
	 */
	private final LightSample             lightSource;
	private final LightSample             lightEnd;
	/**
	 * Sorted by String.CASE_INSENSITIVE_ORDER with no case-insensitive duplicates, which hasTag's
	 * binary search needs.
	 */
	private final List<String>															tags;

	/**
	 * properties, restrictions, triggers and attributes must be non-null, because the constructor
	 * calls get, size or the ArrayList copy on them. animationVariants may be null.
	 */
	public DecoratorDefinition(final Map<String, String> properties,
							   final AnimationClip animationClip,
							   final List<AnimationClip> animationVariants,
							   final List<DecoratorRestriction<?>> restrictions,
							   final List<Trigger<?>> triggers,
							   final List<DecorationSpec> attributes)
	{
		//uniquely identify this decoration definition by its guid, or a random one if none is given.
		String temp = properties.get(DecorationProperty.GUID.getKey());
		this.guid = temp == null || temp.isEmpty() ? UUID.randomUUID().toString() : temp;
		this.decorationName =  properties.get(DecorationProperty.DECORATION_NAME.getKey());
		String folderPath = properties.get(DecorationProperty.FOLDER_PATH.getKey());
		this.renderLayer = RenderLayer.fromLabel(properties.get(DecorationProperty.RENDER_LAYER.getKey()));
		temp = properties.get(DecorationProperty.MARKER_GRAPHIC_GUID.getKey());
		// Both a missing value and an empty string end up as null here.
		this.markerGraphicGuid = temp != null && !"".equals(temp) ? temp : null;
		this.animationClip = animationClip;
		// A null animationVariants list becomes an empty list. A given list is copied, so later changes
		// by the caller do not reach this definition.
		this.animationVariants = animationVariants == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<AnimationClip>(animationVariants));

		// Unlike animationVariants, restrictions must not be null, since the ArrayList copy throws
		// NullPointerException on null. The copy is sorted by the restriction order comparator, so
		// getRestrictions always returns them in that order.
		List<DecoratorRestriction<?>> allRestrictions = new ArrayList<DecoratorRestriction<?>>(restrictions);
		Collections.sort(allRestrictions, DecoratorRestrictionBase.ORDER_COMPARATOR);
		this.restrictions = Collections.unmodifiableList(allRestrictions);

		// Copied, so later changes to the caller's list do not reach this definition. A null list
		// throws NullPointerException.
		List<DecorationSpec> temp_attributes = new ArrayList<>(attributes);
		this.attributes = Collections.unmodifiableList(temp_attributes);
		DecorationProperty temp_property = DecorationProperty.WIDTH;
		int temp_width = ParseUtil.parseIntWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.HEIGHT;
		int temp_height = ParseUtil.parseIntWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.INDEX_Z;
		this.zIndex = ParseUtil.parseIntWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		// Every flag from here on follows the same pattern: the property's string goes to
		// parseBooleanWithFallback, with that property's declared default as the fallback.
		temp_property = DecorationProperty.IS_BURNABLE;
		burnable = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_NO_FIRE_SPREAD;
		noFireSpread = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_DESTRUCTABLE;
		destructable = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_VISIBLE;
		visible = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_PROJECTILE;
		this.projectile = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_WALKABLE;
		walkable = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_HIDDEN;
		hidden = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_ALWAYS_DISCOVER;
		alwaysDiscover = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_AVOID_PATHING;
		avoidPathing = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_AVOID_LIGHT_PATHING;
		avoidLightPathing = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_AVOID_NPC_PATHING;
		avoidNpcPathing = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_NOT_ALLOW_FLOW;
		notAllowFlow = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_DOOR_MOUNT;
		doorMount = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_ONLY_RENDER_IF_VISIBLE;
		onlyRenderIfVisible = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_ONLY_RENDER_IF_ABOVE;
		onlyRenderIfAbove = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_ONLY_RENDER_IF_BELOW;
		onlyRenderIfBelow = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_ONLY_RENDER_IF_LEFT;
		onlyRenderIfLeft = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_ONLY_RENDER_IF_RIGHT;
		onlyRenderIfRight = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		// Must come after the four directional flags are set, since it reads those fields. For
		// example, if only IS_ONLY_RENDER_IF_LEFT is true, onlyRenderIfAny is true.
		this.onlyRenderIfAny = this.onlyRenderIfAbove || this.onlyRenderIfBelow || this.onlyRenderIfLeft
				|| this.onlyRenderIfRight;
		temp_property = DecorationProperty.IS_ANIMATE_ALL_AT_SAME_TIME;
		this.animateAllAtSameTime = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_TRAP;
		this.trap = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_SHOW_AS_WALL_ON_OVERVIEW;
		this.showAsWallOnOverview = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property =DecorationProperty.ON_BURN_EVENT;
		// The event names are stored raw and are null when absent. Unlike the marker GUID and
		// ambient sound, an empty string is not turned into null.
		this.onBurnEvent = properties.get(temp_property.getKey());
		temp_property = DecorationProperty.ON_DESTROY_EVENT;
		this.onDestroyEvent = properties.get(temp_property.getKey());
		temp_property = DecorationProperty.LIGHT_TRANSITION;
		// WaveMode.fromName gets the raw string, which may be null when the property is missing.
		this.lightTransition = WaveMode.fromName(properties.get(temp_property.getKey()));
		temp_property = DecorationProperty.LIGHT_TRANSITION_TIME_MS;
		this.lightTransitionTimeMs = ParseUtil.parseLongWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		// Material.fromKey also gets the raw, possibly null, string.
		this.materialClass = Material.fromKey(properties.get(DecorationProperty.MATERIAL_CLASS.getKey()));
		temp_property = DecorationProperty.IS_MATERIAL_CLASS_OVERRIDE_FLOOR;
		this.materialClassOverrideFloor = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_NPC_RALLY;
		this.npcRally = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_NPC_ROOST;
		this.npcRoost = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_NPC_SPAWN;
		this.npcSpawn = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_NPC_INTEREST;
		this.npcInterest = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_PLAYER_SPAWN;
		this.playerSpawn = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_NO_SPAWN_ON_TOP;
		this.noSpawnOnTop = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.IS_SHOW_MARKER_NOT_DISCOVERED;
		this.showMarkerNotDiscovered = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp = properties.get(DecorationProperty.AMBIENT_SOUND.getKey());
		// Traced cases: null stays null, "" becomes null, and any non-empty name is kept as given.
		this.ambientSound = temp == null || !temp.isEmpty() ? temp : null;
		temp_property = DecorationProperty.IS_AMBIENT_CONTINUOUS;
		this.ambientContinuous = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		this.flowDecorator = properties.get(DecorationProperty.FLOW_DECORATOR.getKey());
		DecorationProperty min = DecorationProperty.FLOW_MIN_DISTANCE;
		int minDistance = ParseUtil.parseIntWithFallback(properties.get(min.getKey()), min.getDefault());
		DecorationProperty max = DecorationProperty.FLOW_MAX_DISTANCE;
		int maxDistance = ParseUtil.parseIntWithFallback(properties.get(max.getKey()), max.getDefault());
		// Swapping keeps min no greater than max. For example, min 5 and max 2 are stored as 2 and
		// 5. Equal values reach both fields unchanged through the else branch.
		if (minDistance < maxDistance)
		{
			this.flowMinDistance = minDistance;
			this.flowMaxDistance = maxDistance;
		}
		else
		{
			this.flowMinDistance = maxDistance;
			this.flowMaxDistance = minDistance;
		}
		temp_property = DecorationProperty.IS_FLOW_IN_SOURCE_TILE;
		this.flowInSourceTile = ParseUtil.parseBooleanWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		// A null decode result becomes an empty list, so callers never see null.
		List<String> tempList = ListCodec.decode(properties.get(DecorationProperty.FLOW_ALTERNATE_DECORATORS.getKey()));
		this.flowAlternateDecorators = tempList == null ? Collections.emptyList() : Collections.unmodifiableList(tempList);
		temp_property = DecorationProperty.FLOW_ALTERNATE_CHANCE;
		this.flowAlternateChance = ParseUtil.parseFloatWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		temp_property = DecorationProperty.SPAWN_WEIGHT;
		this.spawnWeight = ParseUtil.parseDoubleWithFallback(properties.get(temp_property.getKey()),
				temp_property.getDefault());
		List<Trigger<?>> useTriggers = new ArrayList<>();
		List<Trigger<?>> enterTriggers = new ArrayList<>();
		List<Trigger<?>> turnTriggers = new ArrayList<>();
		List<Trigger<?>> discoverTriggers = new ArrayList<>();
		List<Trigger<?>> clickTriggers = new ArrayList<>();
		List<Trigger<?>> itemEnterTriggers = new ArrayList<>();
		List<Trigger<?>> projectileImpactTriggers = new ArrayList<>();
		// Walks the given triggers in order, so within each list the triggers keep the order they
		// had in the input.
		int len = triggers.size();
		for (int i = 0; i < len; i++)
		{
			Trigger<?> trigger = triggers.get(i);
			// Each trigger lands in at most one list, chosen by its event. The three use events
			// share the use list, ON_ENTER and ON_EXIT share the enter list, and turn start and
			// end share the turn list.
			switch (trigger.getEvent())
			{
				case ON_USE_ADJACENT:
				case ON_USE_ON_TOP:
				case ON_USE_WITHIN_TWO:
				{
					useTriggers.add(trigger);
					break;
				}
				case ON_ENTER:
				case ON_EXIT:
				{
					enterTriggers.add(trigger);
					break;
				}
				case ON_DISCOVER:
				{
					discoverTriggers.add(trigger);
					break;
				}
				case ON_CLICK:
				{
					clickTriggers.add(trigger);
					break;
				}
				case ON_ITEM_ENTER:
				{
					itemEnterTriggers.add(trigger);
					break;
				}
				case ON_PROJECTILE_IMPACT:
				{
					projectileImpactTriggers.add(trigger);
					break;
				}
				case ON_TURN_START:
				case ON_TURN_END:
				{
					turnTriggers.add(trigger);
					break;
				}

				// A trigger with any other event is logged as an error and added to no list, so no
				// getter returns it.
				default:
					Log2.errorWith("Trigger attached to " + this.decorationName + " with unhandled type: "
							+ trigger.getEvent(), this);

			}
		}
		// The wrapped lists are fresh locals, so nothing outside this constructor holds a
		// reference that could change them.
		this.onUseTriggers = Collections.unmodifiableList(useTriggers);
		this.onEnterTriggers = Collections.unmodifiableList(enterTriggers);
		this.onDiscoverTriggers = Collections.unmodifiableList(discoverTriggers);
		this.onClickTriggers = Collections.unmodifiableList(clickTriggers);
		this.onItemEnterTriggers = Collections.unmodifiableList(itemEnterTriggers);
		this.onProjectileImpactTriggers = Collections.unmodifiableList(projectileImpactTriggers);
		this.onTurnTriggers = Collections.unmodifiableList(turnTriggers);

		String colourCode = properties.get(DecorationProperty.LIGHT_COLOR_SRC.getKey());
		// When Color.parse gives null there is no source light. The brightness and radius below
		// are still parsed, but they are then discarded.
		Color lightColor = Color.parse(colourCode);

		DecorationProperty lightBright = DecorationProperty.LIGHT_BRIGHTNESS_SRC;
		float brightness = ParseUtil.parseFloatWithFallback(properties.get(lightBright.getKey()),
				lightBright.getDefault());

		DecorationProperty lightDistance = DecorationProperty.LIGHT_DISTANCE_SRC;
		double lightRadius = ParseUtil.parseDoubleWithFallback(properties.get(lightDistance.getKey()),
				lightDistance.getDefault());
		// Caps the radius: if the maximum were 8 and the property said 12, the radius becomes 8
		// and a warning is logged. Values at or below the maximum pass through unchanged.
		if (lightRadius > GraphicsSettings.getMaxLightRadius())
		{
			Log2.warnWith("**** Swapping decorator light radius > max with max for " + this.decorationName, this);
			lightRadius = GraphicsSettings.getMaxLightRadius();
		}
		this.lightSource = lightColor == null ? null : new LightSample(lightColor, brightness, lightRadius);

		// The end light repeats the source steps with the END properties. Colour, brightness and
		// radius are read on their own, so either light can exist without the other.
		colourCode = properties.get(DecorationProperty.LIGHT_COLOR_END.getKey());
		lightColor = Color.parse(colourCode);

		lightBright = DecorationProperty.LIGHT_BRIGHTNESS_END;
		brightness = ParseUtil.parseFloatWithFallback(properties.get(lightBright.getKey()),
				lightBright.getDefault());

		lightDistance = DecorationProperty.LIGHT_DISTANCE_END;
		lightRadius = ParseUtil.parseDoubleWithFallback(properties.get(lightDistance.getKey()),
				lightDistance.getDefault());
		if (lightRadius > GraphicsSettings.getMaxLightRadius())
		{
			Log2.warnWith("**** Swapping decorator dyanmic light radius > max with max for " + this.decorationName, this);
			lightRadius = GraphicsSettings.getMaxLightRadius();
		}
		this.lightEnd = lightColor == null ? null : new LightSample(lightColor, brightness, lightRadius);

		// keep tags sorted case-insensitively and without duplicates so hasTag can binary search
		List<String> newList = ListCodec.decode(properties.get(DecorationProperty.TAGS.getKey()));
		List<String> simpleTags = new ArrayList<>();
		// A null decode result leaves the tag list empty.
		if (newList != null)
		{
			for (String tag : newList)
			{
				// Searching the list as it is built keeps it sorted as each tag is inserted. An
				// index of 0 or more means a case-insensitive duplicate, which is skipped, so the
				// first spelling seen is the one kept.
				int index = Collections.binarySearch(simpleTags, tag, String.CASE_INSENSITIVE_ORDER);
				if (index >= 0)
				{
					continue;
				}
				// When the key is absent, binarySearch returns -(insertionPoint) - 1, and this
				// line recovers the insertion point. For example, with [apple, Cave] and the tag
				// "bridge", the search returns -2, (-2 + 1) * -1 = 1, and the list becomes [apple,
				// bridge, Cave].
				index = (index + 1) * -1;
				simpleTags.add(index, tag);
			}
		}

		this.tags = Collections.unmodifiableList(simpleTags);
	}

	/**
	 * Returns the shared unmodifiable constant, which holds every direction except LEFT_X.
	 */
	public static List<Direction> getNotLeftDirections()
	{
		return NOT_LEFT_DIRECTIONS;
	}

	/**
	 * Holds every direction except BELOW_Y.
	 */
	public static List<Direction> getNotBelowDirections()
	{
		return NOT_BELOW_DIRECTIONS;
	}

	/**
	 * Holds every direction except ABOVE_Y.
	 */
	public static List<Direction> getNotAboveDirections()
	{
		return NOT_ABOVE_DIRECTIONS;
	}

	/**
	 * Holds every direction except RIGHT_X.
	 */
	public static List<Direction> getNotRightDirections()
	{
		return NOT_RIGHT_DIRECTIONS;
	}

	public List<Trigger<?>> getOnDiscoverTriggers()
	{
		return this.onDiscoverTriggers;
	}

	public List<Trigger<?>> getOnItemEnterTriggers()
	{
		return this.onItemEnterTriggers;
	}

	public List<Trigger<?>> getOnProjectileImpactTriggers()
	{
		return this.onProjectileImpactTriggers;
	}

	public List<Trigger<?>> getOnTurnTriggers()
	{
		return this.onTurnTriggers;
	}

	public List<Trigger<?>> getOnUseTriggers()
	{
		return this.onUseTriggers;
	}

	/**
	 * Returned in the order the constructor sorted them into, not the order the caller passed.
	 */
	public List<DecoratorRestriction<?>> getRestrictions()
	{
		return this.restrictions;
	}

	public double getSpawnWeight()
	{
		return this.spawnWeight;
	}

	/**
	 * A null or empty list gives false. The loop stops at the first tag this definition has, and
	 * each check is a case-insensitive binary search.
	 */
	public boolean hasAnyTag(final List<String> tags)
	{
		if (tags == null)
		{
			return false;
		}
		int len = tags.size();
		for (int i = 0; i < len; i++)
		{
			if (hasTag(tags.get(i)))
			{
				return true;
			}
		}
		return false;
	}

	public boolean hasTag(final String tag)
	{
		// Works only because the constructor sorted the tags with this same CASE_INSENSITIVE_ORDER
		// comparator. For example, "CAVE" finds a stored "cave".
		int index = Collections.binarySearch(this.tags, tag, String.CASE_INSENSITIVE_ORDER);
		return index >= 0;
	}

	public boolean isAlwaysDiscover()
	{
		return this.alwaysDiscover;
	}

	public boolean isAmbientContinuous()
	{
		return this.ambientContinuous;
	}

	public boolean isAnimateAllAtSameTime()
	{
		return this.animateAllAtSameTime;
	}

	public boolean isAvoidLightPathing()
	{
		return this.avoidLightPathing;
	}

	public boolean isAvoidNpcPathing()
	{
		return this.avoidNpcPathing;
	}

	public boolean isAvoidPathing()
	{
		return this.avoidPathing;
	}

	public boolean isBurnable()
	{
		return this.burnable;
	}

	public boolean isDestructable()
	{
		return this.destructable;
	}

	/**
	 * Reports the derived flag set in the constructor, not a separate property.
	 */
	public boolean isOnlyRenderIfAny()
	{
		return this.onlyRenderIfAny;
	}

	public boolean isNoFireSpread()
	{
		return this.noFireSpread;
	}

	public boolean isDoorMount()
	{
		return this.doorMount;
	}

	public boolean isFlowInSourceTile()
	{
		return this.flowInSourceTile;
	}

	public boolean isHidden()
	{
		return this.hidden;
	}

	public boolean isMaterialClassOverrideFloor()
	{
		return this.materialClassOverrideFloor;
	}

	public boolean isNoSpawnOnTop()
	{
		return this.noSpawnOnTop;
	}

	public boolean isNotAllowFlow()
	{
		return this.notAllowFlow;
	}

	public boolean isNpcInterest()
	{
		return this.npcInterest;
	}

	public boolean isNpcRally()
	{
		return this.npcRally;
	}

	public boolean isNpcRoost()
	{
		return this.npcRoost;
	}

	public boolean isNpcSpawn()
	{
		return this.npcSpawn;
	}

	public boolean isOnlyRenderIfVisible()
	{
		return this.onlyRenderIfVisible;
	}

	public boolean isOnlyRenderIfAbove()
	{
		return this.onlyRenderIfAbove;
	}

	public boolean isOnlyRenderIfBelow()
	{
		return this.onlyRenderIfBelow;
	}

	public boolean isOnlyRenderIfLeft()
	{
		return this.onlyRenderIfLeft;
	}

	public boolean isOnlyRenderIfRight()
	{
		return this.onlyRenderIfRight;
	}

	public boolean isPlayerSpawn()
	{
		return this.playerSpawn;
	}

	public boolean isProjectile()
	{
		return this.projectile;
	}

	public boolean isShowAsWallOnOverview()
	{
		return this.showAsWallOnOverview;
	}

	public boolean isShowMarkerNotDiscovered()
	{
		return this.showMarkerNotDiscovered;
	}

	public boolean isTrap()
	{
		return this.trap;
	}

	public boolean isVisible()
	{
		return this.visible;
	}

	public boolean isWalkable()
	{
		return this.walkable;
	}

	/**
	 * Equality is by GUID only. Two definitions built without a GUID get different random ones, so
	 * they are unequal even when every other property matches. Two definitions with the same GUID
	 * are equal even when their other properties differ.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}
		if (!(o instanceof DecoratorDefinition))
		{
			return false;
		}
		return ((DecoratorDefinition) o).guid.equals(this.guid);
	}

	public List<DecorationSpec> getAttributes()
	{
		return attributes;
	}

	public RenderLayer getRenderLayer()
	{
		return renderLayer;
	}

	public String getDecorationName()
	{
		return this.decorationName;
	}

	@Override
	public int hashCode()
	{
		// Hashes the same field equals compares, so equal definitions always share a hash.
		return this.guid.hashCode();
	}

	public LightSample getLightEnd()
	{
		return this.lightEnd;
	}

	public List<Trigger<?>> getOnEnterTriggers()
	{
		return onEnterTriggers;
	}

	public float getFlowAlternateChance()
	{
		return flowAlternateChance;
	}

	public List<String> getFlowAlternateDecorators()
	{
		return flowAlternateDecorators;
	}

	public String getFlowDecorator()
	{
		return flowDecorator;
	}

	public String getGuid()
	{
		return guid;
	}

	public int getZIndex()
	{
		return zIndex;
	}

	public AnimationClip getAnimationClip()
	{
		return animationClip;
	}

	public List<AnimationClip> getAnimationVariants()
	{
		return animationVariants;
	}

	public String getAmbientSound()
	{
		return ambientSound;
	}

	public LightSample getLightSource()
	{
		return lightSource;
	}

	/**
	 * Sorted case-insensitively, without duplicates, and unmodifiable.
	 */
	public List<String> getTags()
	{
		return tags;
	}

	public WaveMode getLightTransition()
	{
		return lightTransition;
	}

	public long getLightTransitionTimeMs()
	{
		return lightTransitionTimeMs;
	}

	public String getMarkerGraphicGuid()
	{
		return markerGraphicGuid;
	}

	@Override
	public String toString()
	{
		// Returns only the name, which is null when DECORATION_NAME was missing.
		return this.decorationName;
	}

	public Material getMaterialClass()
	{
		return this.materialClass;
	}

	/**
	 * Never less than getFlowMinDistance, because of the swap in the constructor.
	 */
	public int getFlowMaxDistance()
	{
		return flowMaxDistance;
	}

	public int getFlowMinDistance()
	{
		return flowMinDistance;
	}

	public String getOnBurnEvent()
	{
		return onBurnEvent;
	}

	public List<Trigger<?>> getOnClickTriggers()
	{
		return onClickTriggers;
	}

	public String getOnDestroyEvent()
	{
		return onDestroyEvent;
	}
}
