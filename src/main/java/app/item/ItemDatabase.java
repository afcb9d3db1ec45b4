/*
 * Builds every item lookup from one config batch: items by guid, rarity and tag, ammunition by
 * group id and by name, and abilities by guid and by each item type they are tagged with. All
 * indexes are filled in the constructor and then exposed only through read-only views, so the
 * contents are fixed once built. The static compare methods score a candidate item against
 * equipped gear and return a positive value when the candidate is better, and compareWithEquipped
 * turns that result into a menu graphic. createItem and the random pickers turn templates into
 * instances, with a level derived from the player and the depth.
 */
package app.item;

import entity.CharacterBase;
import app.character.action.CombatCalculator;
import app.creature.CharacterRegistry;
import app.metrics.aggregate.MetricAggregator;
import app.metrics.entry.CharacterStat;
import app.config.proto.AnimationParser;
import app.config.proto.SettingsProto.ItemRecord;
import app.config.proto.SettingsProto.AmmunitionRecord;
import app.config.proto.SettingsProto.Batch;
import app.config.proto.SettingsProto.KeyValue;
import app.config.proto.SettingsProto.Profile;
import app.animation.model.AnimationClip;
import app.animation.model.AnimationLibrary;
import game.item.equip.EquipSlot;
import game.item.template.ItemTemplate;
import app.util.log.Log2;
import app.state.PlayerSave;
import app.state.WorldRandom;
import app.game.session.GameSession2;
import app.util2.ThreatLevel;
import app.hud.config.MenuGraphic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static app.metrics.entry.CombatStat.BLOCK_CHANCE;
import static app.metrics.entry.CombatStat.NORMAL_DAMAGE_RESIST;
import static app.metrics.entry.CombatStat.NORMAL_MAGIC_DEALING;
import static app.metrics.entry.CombatStat.NORMAL_MELEE_DAMAGE;
import static app.metrics.entry.CombatStat.NORMAL_RANGED_DEALING;

/**
 * Holds the item, ammunition and ability definitions.
 */
public class ItemDatabase {
    /**
     * Keyed by each item's guid. A later item with the same guid replaces the earlier one here.
     */
    private final Map<String, Item> itemsByGuid;
    /**
     * Every item in itemsByGuid, sorted by Item.NAME_ORDER.
     */
    private final List<Item> items;

    private final List<ItemGroup> ammunitions;
    /**
     * Ammunition keyed by its name, while ammunitionById is keyed by its group id.
     */
    private final Map<String, ItemGroup> ammunitionByKey;
    private final Map<String, ItemGroup> ammunitionById;

    /**
     * Holds an entry for every Rarity. Each list is sorted by name and read-only.
     */
    private final Map<Rarity, List<Item>> itemsByRarity;
    private final Map<String, List<Item>> itemsByTag;

    /**
     * Keyed by each ability's guid, which is what getAbilityByName looks up.
     */
    private final Map<String, ItemDefinition> abilitiesByName;
    /**
     * An ability appears once in the list of each type among its tags.
     */
    private final Map<ItemType, List<ItemDefinition>> abilitiesByType;

    /**
     * The local maps declared below shadow the fields and are filled first. The fields receive
     * read-only views of them near the end.
     */
    public ItemDatabase(final Batch config, final AnimationLibrary library) {
        // Item definitions
        final Map<String, Item> itemsByGuid = new HashMap<> ();
        final Map<String, Item> itemsByName = new HashMap<> ();
        final Map<Rarity, List<Item>> itemsByRarity = new HashMap<> ();
        final Map<String, List<Item>> itemsByTag = new HashMap<> ();
        final Map<String, ItemDefinition> abilitiesByName = new HashMap<> ();
        final Map<ItemType, List<Item>> itemsByGroup = new HashMap<> ();

        // Seeding a list for every rarity lets the item loop add to it without a null check.
        for (final Rarity rarity : Rarity.values()) {
            itemsByRarity.put(rarity, new ArrayList<> ());
        }

        final int n = config.getItemsCount();
        for (int i = 0; i < n; i++) {
            final Profile profile = config.getItems(i);
            // A profile with an unknown type is skipped whole, so it appears in no index.
            final ItemType type = ItemType.fromName(profile.getHost());
            if (type == null) {
                Log2.error("*** Unknown item type found '" + profile.getHost() + "' for " + profile.getName()
                        + ", dropping item");
                continue;
            }

            // Entries with an unknown location, or with a clip the library can't resolve, are
            // logged and skipped, and the item still loads with the rest. A repeated location
            // keeps the last clip.
            final Map<ItemLocation, AnimationClip> animations = new HashMap<>();
            final int filters = profile.getFiltersCount();
            for (int x = 0; x < filters; x++) {
                final KeyValue animation = profile.getFilters(x);
                final ItemLocation location = ItemLocation.findLocation(animation.getKey());
                if (location == null) {
                    Log2.error("Unknown item location '" + animation.getKey() + "' found in animation map for '"
                            + profile.getName() + "', dropping");
                    continue;
                }

                final AnimationClip clip = library.getClip(animation.getValue());
                if (clip == null) {
                    Log2.error("Found null animation for " + profile.getName() + " " + location.getName() + ", dropping");
                    continue;
                }

                animations.put(location, clip);
            }

            // Unknown event names are logged and skipped. A repeated event keeps the last script
            // value.
            final Map<TriggerType, String> triggers = new HashMap<>();
            final int events = profile.getRulesCount();
            for (int x = 0; x < events; x++) {
                final KeyValue trigger = profile.getRules(x);
                final TriggerType event = TriggerType.fromScriptName(trigger.getKey());
                if (event == null) {
                    Log2.error("Unknown item event '" + trigger.getKey() + "' for " + profile.getName() + ", dropping.");
                    continue;
                }
                triggers.put(event, trigger.getValue());
            }

            // Unrecognised rarity, priority and pattern values fall back to COMMON, NORMAL and
            // SINGLE_TILE inside those lookups, so the template always receives a constant.
            final ItemTemplate item = new ItemTemplate(profile.getTitle(), profile.getName(), type,
                    Rarity.fromName(profile.getTags()), Priority.fromValue(profile.getPriority()),
                    AttackPattern.findPattern(profile.getSlug()),
                    AnimationParser.toWorld(profile.getOwner()),
                    AnimationParser.toWorld(profile.getLimits()),
                    animations, triggers,
                    profile.getLabel(), profile.getUrl(), profile.getPath(), profile.getEnabled(),
                    profile.getLabel2(), profile.getRatio(), profile.getCodesList(),
                    profile.getVisible(), profile.getLocked(),
                    ThreatLevel.fromLabel(profile.getKind()),
                    ThreatLevel.fromLabel(profile.getDescription()),
                    ThreatLevel.fromLabel(profile.getColor()),
                    profile.getHidden(), profile.getArchived(),
                    profile.getLocale(), profile.getRegion());
            // With a duplicate guid, the later item wins in itemsByGuid, but both stay in the
            // rarity, group and tag lists, because those lists only append.
            itemsByGuid.put(item.getGuid(), item);
            itemsByName.put(item.getName(), item);

            // getRarity must return one of the seeded constants: a null key would give a null list
            // and the add below would throw.
            List<Item> levels = itemsByRarity.get(item.getRarity());
            levels.add(item);

            // Organize by item type as well
            List<Item> group = itemsByGroup.get(item.getGroup());
            if (group == null) {
                group = new ArrayList<>();
                itemsByGroup.put(item.getGroup(), group);
            }
            group.add(item);

            final List<String> tagged = item.getTagNames();
            // An item with two tags lands in two lists. A tag listed twice on the same item adds
            // that item twice to one list.
            for (int t = 0, tagsSize = tagged.size(); t < tagsSize; t++) {
                List<Item> items = itemsByTag.get(tagged.get(t));
                if (items == null) {
                    items = new ArrayList<>();
                    itemsByTag.put(tagged.get(t), items);
                }
                items.add(item);
            }
        }

        // Ammo definitions
        final Map<String, ItemGroup> defs = new HashMap<> ();
        final Map<String, ItemGroup> ammoByKey = new HashMap<> ();
        final int ammoSize = config.getAmmunitionCount();
        for (int i = 0; i < ammoSize; i++) {
            final AmmunitionRecord ammo = config.getAmmunition(i);
            // Ammunition with a repeated group id or name replaces the earlier entry in the
            // matching map.
            final ItemGroup group = new ItemGroup(ammo.getSummaryString(), ammo.getTitle(),
                    ammo.getNote(), ammo.getTagsList(), ammo.getLabelsList());
            defs.put(group.getGroupId(), group);
            ammoByKey.put(group.getName(), group);
        }

        // Ability defs
        final Map<ItemType, List<ItemDefinition>> abilitiesByType = new HashMap<> ();
        final int m = config.getFieldCount();
        for (int i = 0; i < m; i++) {
            final ItemRecord ability = config.getField(i);
            // ItemDefinition reads its own record and resolves its clips against the same library.
            final ItemDefinition def = new ItemDefinition(library, ability);
            abilitiesByName.put(def.getGuid(), def);
            // An ability with no tags can be reached only by its guid.
            for (final ItemType tag : def.getTags()) {
                List<ItemDefinition> tagged = abilitiesByType.get(tag);
                if (tagged == null) {
                    tagged = new ArrayList<ItemDefinition> ();
                    abilitiesByType.put(tag, tagged);
                }
                tagged.add(def);
            }
        }

        // Sorted lists of all items and all ammunition
        final List<Item> sortedItems = new ArrayList<> (itemsByGuid.values());
        Collections.sort(sortedItems, Item.NAME_ORDER);

        final List<ItemGroup> sortedAmmunition = new ArrayList<> (defs.values());
        Collections.sort(sortedAmmunition, ItemGroup.BY_NAME);

        Collections.unmodifiableMap(itemsByName);

        // The unmodifiable views wrap the same maps the loops below still write to, so the
        // read-only lists put in afterwards show through these fields.
        this.itemsByGuid = Collections.unmodifiableMap(itemsByGuid);
        this.items = Collections.unmodifiableList(sortedItems);
        this.ammunitions = Collections.unmodifiableList(sortedAmmunition);
        this.ammunitionByKey = Collections.unmodifiableMap(ammoByKey);
        this.ammunitionById = Collections.unmodifiableMap(defs);
        this.itemsByRarity = Collections.unmodifiableMap(itemsByRarity);
        this.itemsByTag = Collections.unmodifiableMap(itemsByTag);
        this.abilitiesByName = Collections.unmodifiableMap(abilitiesByName);
        this.abilitiesByType = Collections.unmodifiableMap(abilitiesByType);

        Collections.unmodifiableMap(itemsByGroup);

        // Sort the item defs within each rarity
        for (Rarity rarity : Rarity.values()) {
            List<Item> level = itemsByRarity.get(rarity);
            if (level != null) {
                Collections.sort(level, Item.NAME_ORDER);
                itemsByRarity.put(rarity, Collections.unmodifiableList(level));
            }
        }

        // Make the per-tag and per-type lists read-only
        for (Map.Entry<String, List<Item>> item : itemsByTag.entrySet()) {
            item.setValue(Collections.unmodifiableList(item.getValue()));
        }

        for (Map.Entry<ItemType, List<ItemDefinition>> ability : abilitiesByType.entrySet()) {
            ability.setValue(Collections.unmodifiableList(ability.getValue()));
        }

        for (final ItemType group : ItemType.values()) {
            final List<Item> items = itemsByGroup.get(group);
            if (items != null) {
                itemsByGroup.put(group, Collections.unmodifiableList(items));
            }
        }
    }

    /**
     * Only these types get a comparison; compareWithEquipped returns null for every other type.
     */
    private static final Set<ItemType> COMPARABLE_TYPES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            ItemType.EQUIPMENT_CHEST, ItemType.EQUIPMENT_FEET, ItemType.EQUIPMENT_HEAD,
            ItemType.RANGED_WEAPON,
            ItemType.MELEE_ONE_HAND, ItemType.MELEE_TWO_HAND,
            ItemType.BAG)));

    /**
     * Picks the equipped item matching the candidate's type and maps the sign of the compare
     * result to a BETTER, SAME or WORSE graphic. An empty slot makes the compare methods return 1,
     * so the candidate shows as better.
     */
    public static MenuGraphic compareWithEquipped(final CombatCalculator combat, final CharacterBase character,
                                                  final ItemInstance candidate) {
        final ItemType type = candidate.getDefinition().getGroup();
        if (type == null || !COMPARABLE_TYPES.contains(type)) {
            return null;
        }

        // A melee candidate is compared against the equipped hands.
        if (ItemType.MELEE_ONE_HAND == type || ItemType.MELEE_TWO_HAND == type) {
            final ItemInstance left = character.getAnimator().getEquipment().get(EquipSlot.LEFT_HAND);
            final ItemInstance right = character.getAnimator().getEquipment().get(EquipSlot.RIGHT_HAND);

            // When exactly one hand holds an item, the candidate is compared only against that
            // hand.
            if (left == null && right != null) {
                int compare = ItemDatabase.compareMelee(right, candidate);
                if (compare > 0) {
                    return MenuGraphic.COMPARE_MELEE_BETTER;
                } else if (compare == 0) {
                    return MenuGraphic.COMPARE_MELEE_SAME;
                } else {
                    return MenuGraphic.COMPARE_MELEE_WORSE;
                }
            } else if (left != null && right == null) {
                int compare = ItemDatabase.compareMelee(left, candidate);
                if (compare > 0) {
                    return MenuGraphic.COMPARE_MELEE_BETTER;
                } else if (compare == 0) {
                    return MenuGraphic.COMPARE_MELEE_SAME;
                } else {
                    return MenuGraphic.COMPARE_MELEE_WORSE;
                }
            } else {
                // Compare against both hands: better if either is better, else same if either is the same
                int leftCompare = ItemDatabase.compareMelee(left, candidate);
                int rightCompare = ItemDatabase.compareMelee(right, candidate);
                if (leftCompare > 0 || rightCompare > 0) {
                    return MenuGraphic.COMPARE_MELEE_BETTER;
                } else if (leftCompare == 0 || rightCompare == 0) {
                    return MenuGraphic.COMPARE_MELEE_SAME;
                } else {
                    return MenuGraphic.COMPARE_MELEE_WORSE;
                }
            }
        } else if (ItemType.RANGED_WEAPON == type) {
            final ItemInstance ranged = character.getAnimator().getEquipment().get(EquipSlot.RANGED);
            // The combat settings and the character are passed through, because ranged scoring
            // depends on the character's intelligence.
            int compare = ItemDatabase.compareRanged(combat, character, ranged, candidate);
            if (compare < 0) {
                return MenuGraphic.COMPARE_RANGED_WORSE;
            } else if (compare > 0) {
                return MenuGraphic.COMPARE_RANGED_BETTER;
            } else {
                return MenuGraphic.COMPARE_RANGED_SAME;
            }
        } else if (ItemType.BAG == type) {
            final ItemInstance bag = character.getAnimator().getEquipment().get(EquipSlot.BAG);
            int compare = ItemDatabase.compareBags(bag, candidate);
            if (compare < 0) {
                return MenuGraphic.COMPARE_BAG_WORSE;
            } else if (compare > 0) {
                return MenuGraphic.COMPARE_BAG_BETTER;
            } else {
                return MenuGraphic.COMPARE_BAG_SAME;
            }
        } else {
            // COMPARABLE_TYPES leaves only the three equipment types for this branch, so armor
            // stays null only when the matching slot is empty.
            ItemInstance armor = null;
            if (ItemType.EQUIPMENT_CHEST == type) {
                armor = character.getAnimator().getEquipment().get(EquipSlot.CHEST);
            } else if (ItemType.EQUIPMENT_FEET == type) {
                armor = character.getAnimator().getEquipment().get(EquipSlot.FEET);
            } else if (ItemType.EQUIPMENT_HEAD == type) {
                armor = character.getAnimator().getEquipment().get(EquipSlot.HEAD);
            }

            int compare = ItemDatabase.compareArmor(armor, candidate);
            if (compare < 0) {
                return MenuGraphic.COMPARE_ARMOR_WORSE;
            } else if (compare > 0) {
                return MenuGraphic.COMPARE_ARMOR_BETTER;
            } else {
                return MenuGraphic.COMPARE_ARMOR_SAME;
            }
        }
    }

    /**
     * Positive means second beats first. Compares the score of NORMAL_DAMAGE_RESIST first, then
     * its peak, then BLOCK_CHANCE score and peak as tie-breakers. For example, an equipped resist
     * score of 3 against a candidate's 5 returns 1. A null first returns 1 before second is read,
     * but second must not be null.
     */
    public static int compareArmor(final ItemInstance first, final ItemInstance second) {
        if (first == null) {
            return 1;
        }

        final MetricAggregator theirs = first.getModifiers();
        final MetricAggregator itemized = second.getModifiers();

        double a2 = theirs.peakDoubleByKey(NORMAL_DAMAGE_RESIST);
        double a1 = theirs.scoreDoubleByKey(NORMAL_DAMAGE_RESIST);
        double b2 = itemized.peakDoubleByKey(NORMAL_DAMAGE_RESIST);
        double b1 = itemized.scoreDoubleByKey(NORMAL_DAMAGE_RESIST);
        if (a1 < b1) {
            return 1;
        } else if (a1 > b1) {
            return -1;
        } else if (a2 < b2) {
            return 1;
        } else if (a2 > b2) {
            return -1;
        } else {
            a2 = theirs.peakDoubleByKey(BLOCK_CHANCE);
            a1 = theirs.scoreDoubleByKey(BLOCK_CHANCE);
            b2 = itemized.peakDoubleByKey(BLOCK_CHANCE);
            b1 = itemized.scoreDoubleByKey(BLOCK_CHANCE);
            if (a1 < b1) {
                return 1;
            } else if (a1 > b1) {
                return -1;
            } else if (a2 < b2) {
                return 1;
            } else if (a2 > b2) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Magic dealing is scaled by intelligence times the magic damage per intelligence, and each
     * item's score and peak are the larger of ranged dealing and that scaled magic. For example,
     * intelligence 10 and 0.5 per point give a factor of 5, so a magic score of 2 counts as 10 and
     * beats a ranged score of 8.
     */
    public static int compareRanged(final CombatCalculator combat, final CharacterBase character,
                                    final ItemInstance first, final ItemInstance second) {
        if (first == null) {
            return 1;
        }

        final MetricAggregator theirs = first.getModifiers();
        final MetricAggregator itemized = second.getModifiers();

        final double intelligence = character.getStatCalculator().sumCountFor(CharacterStat.INTELLIGENCE);
        final double unboundMagic = intelligence * combat.getMagicDamagePerIntelligence();

        final double a2 = Math.max(theirs.peakDoubleByKey(NORMAL_RANGED_DEALING),
                theirs.peakDoubleByKey(NORMAL_MAGIC_DEALING) * unboundMagic);
        final double a1 = Math.max(theirs.scoreDoubleByKey(NORMAL_RANGED_DEALING),
                theirs.scoreDoubleByKey(NORMAL_MAGIC_DEALING) * unboundMagic);
        final double b2 = Math.max(itemized.peakDoubleByKey(NORMAL_RANGED_DEALING),
                itemized.peakDoubleByKey(NORMAL_MAGIC_DEALING) * unboundMagic);
        final double b1 = Math.max(itemized.scoreDoubleByKey(NORMAL_RANGED_DEALING),
                itemized.scoreDoubleByKey(NORMAL_MAGIC_DEALING) * unboundMagic);
        if (a1 < b1) {
            return 1;
        } else if (a1 > b1) {
            return -1;
        } else if (a2 < b2) {
            return 1;
        } else if (a2 > b2) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Same ordering as compareArmor, on NORMAL_MELEE_DAMAGE alone: score first, then peak. Returns
     * 0 only when both match.
     */
    public static int compareMelee(final ItemInstance first, final ItemInstance second) {
        if (first == null) {
            return 1;
        }

        final MetricAggregator theirs = first.getModifiers();
        final MetricAggregator itemized = second.getModifiers();
        final double a2 = theirs.peakDoubleByKey(NORMAL_MELEE_DAMAGE);
        final double a1 = theirs.scoreDoubleByKey(NORMAL_MELEE_DAMAGE);
        final double b2 = itemized.peakDoubleByKey(NORMAL_MELEE_DAMAGE);
        final double b1 = itemized.scoreDoubleByKey(NORMAL_MELEE_DAMAGE);
        if (a1 < b1) {
            return 1;
        } else if (a1 > b1) {
            return -1;
        } else if (a2 < b2) {
            return 1;
        } else if (a2 > b2) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Compares inventory slot counts only. For example, an equipped bag with 10 slots against a
     * candidate with 12 returns 1.
     */
    public static int compareBags(final ItemInstance first, final ItemInstance second) {
        if (first == null) {
            return 1;
        }

        final MetricAggregator theirs = first.getModifiers();
        final MetricAggregator itemized = second.getModifiers();
        final long slotsA = theirs.sumCountFor(CharacterStat.INVENTORY_SLOTS);
        final long slotsB = itemized.sumCountFor(CharacterStat.INVENTORY_SLOTS);
        if (slotsA < slotsB) {
            return 1;
        } else if (slotsA > slotsB) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Only types whose group is leveled get a level; all others are created at level 0.
     */
    public ItemInstance createItem(final PlayerSave playerState, final WorldRandom rng, final Item template,
                                   final long depth) {
        long normalLevel = 0L;
        if (template.getGroup().isLeveled()) {
            // Player level plus the deficit, jittered by up to one level either way
            final long level = (long) (playerState.getPlayerEntity().getStatCalculator().sumCountFor(CharacterStat.LEVEL)
                    + CharacterRegistry.deficitOf(depth) + ((rng.getGameRandom().nextFloat() * 2.0F) - 1.0F));
            // A sum that falls below zero is clamped to 0.
            if (level >= 0) {
                normalLevel = level;
            } else {
                normalLevel = 0L;
            }
        }
        // The last constructor argument is always 0 here.
        return new ItemInstance(rng, template, normalLevel, 0L);
    }

    public ItemInstance createItemFromEntity(final GameSession2<?> session, final Item item,
                                             final long depth) {
        // Draws the player save and the random source from the session, then uses the same level
        // rules as createItem.
        return createItem(session.getItemState(), session.getWorldRandom(), item, depth);
    }

    public ItemDefinition getAbilityByName(final String name) {
        return abilitiesByName.get(name);
    }

    /**
     * Returns null when no ability carries this type. Otherwise every ability of the type has an
     * equal chance.
     */
    public ItemDefinition randomAbilityOfType(final WorldRandom rng, final ItemType type) {
        final List<ItemDefinition> abilities = abilitiesByType.get(type);
        if (abilities == null || abilities.isEmpty()) {
            return null;
        }

        return abilities.get(rng.getGameRandom().nextInt(abilities.size()));
    }

    /**
     * Walks the type's abilities from a random start and returns the first one whose stackability
     * is allowed by the matching flag.
     */
    public ItemDefinition pickAbility(final WorldRandom rng, final ItemType type, final boolean foundStackable,
                                      final boolean foundNonStackable) {
        final List<ItemDefinition> abilities = abilitiesByType.get(type);
        if (abilities == null || abilities.isEmpty()) {
            return null;
        }

        // Start at a random index and return the first ability of an allowed kind
        final int n = abilities.size();
        // Indices wrap modulo n. For example, with n = 4 and start 2, the order tried is 2, 3, 0,
        // 1, so every ability is checked once.
        final int start = rng.getGameRandom().nextInt(n);
        for (int i = 0; i < n; i++) {
            final ItemDefinition def = abilities.get((start + i) % n);
            if (def.isStackable()) {
                if (foundStackable) {
                    return def;
                }
            } else {
                if (foundNonStackable) {
                    return def;
                }
            }
        }

        // Reached when no ability of an allowed kind exists, for example when both flags are
        // false.
        return null;
    }

    public Item getItem(final String guid) {
        return itemsByGuid.get(guid);
    }

    public List<Item> getItems() {
        return items;
    }

    public ItemGroup getAmmunitionByKey(final String key) {
        return ammunitionByKey.get(key);
    }

    public ItemGroup getAmmunition(final String guid) {
        return ammunitionById.get(guid);
    }

    /**
     * Returns an empty list instead of null for an unknown tag. Either way the result is
     * read-only.
     */
    public List<Item> getItemsByTag(final String tag) {
        final List<Item> items = itemsByTag.get(tag);
        return items != null ? items : Collections.<Item>emptyList();
    }

    /**
     * Lists exist for every Rarity, so null comes back only when that rarity has no items or
     * rarity itself matches no key.
     */
    public Item randomItem(final WorldRandom rng, final Rarity rarity) {
        final List<Item> items = itemsByRarity.get(rarity);
        if (items == null || items.isEmpty()) {
            Log2.warnWith("No item definitions found for " + rarity + ", returning null", this);
            return null;
        }

        // Uniform pick: every item of the tier is equally likely.
        return items.get(rng.getGameRandom().nextInt(items.size()));
    }
}
