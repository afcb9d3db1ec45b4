/*
 * Builds HUD rectangles for item pickup and weapon slots, and fills the rows of a character stat
 * panel. chooseHudLayout lets a menu from the registry replace each default HudLayout rect;
 * createPickupMenu and createWeaponHud build on it and on HudLayout directly. The static
 * initializer fixes the stat groups and their display order once. buildItemDescription walks those
 * groups section by section, passing each to fillAttributeRows or fillCombatRows, which read
 * totals from a MetricAggregator and append text to parallel lists. fillStatRows is a separate,
 * compact path that writes into caller-supplied StatEntry widgets and returns how many it used.
 */
package app.hud.config;

import app.animation.model.AnimationClip;
import app.animation.model.AnimationLibrary;
import app.character.action.CombatCalculator;
import app.effects.ActiveEffect;
import app.effects.EffectDefinition;
import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.layout.HudElement;
import app.hud.layout.HudLayout;
import app.hud.loot.ArrowAnimationSet;
import app.item.ItemInstance;
import app.item.ItemType;
import app.item.Rarity;
import app.menu.placement.HardcodedMenuDefinition;
import app.metrics.aggregate.DoubleSummary;
import app.metrics.aggregate.LongSummary;
import app.metrics.aggregate.MetricAggregator;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.CombatStat;
import app.metrics.filter.StatusEffect;
import app.render.color.Color;
import app.state.CameraController;
import app.state.ItemDiscovery;
import app.state.PlayerSave;
import app.ui.stats.StatEntry;
import app.util.log.Log2;
import game.item.equip.EquipSlot;
import game.item.equip.EquippedGear;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ItemMenuLib {

    public static long getSlopTimeForSensitivity() {
        return 500L;
    }

    /**
     * A candidate menu overrides the default rect unless it is null or keeps the default full-screen
     * bounds. It uses its landscape bounds while the store reports zoom (wider than tall).
     */
    public static Rect chooseHudLayout(GameSession2<?> session, HardcodedMenuDefinition candidate, Rect normalLayout) {
        if (candidate != null && !candidate.isUnbounded()) {
            return session.getGlobalStore().isZoomed() ? candidate.getLandscapeBounds(session) : candidate.getPortraitBounds(session);
        }
        return normalLayout;
    }

    /**
     * Maps each listed rarity to its border graphic. A rarity with no case logs a message and
     * falls back to the common border. A null rarity makes the switch itself throw a
     * NullPointerException.
     */
    public static MenuGraphic getRarityBorderCenter(Rarity rarity) {
        switch (rarity) {
            case COMMON:
                return MenuGraphic.COMMON_BORDER_CENTER;
            case UNCOMMON:
                return MenuGraphic.UNCOMMON_BORDER_CENTER;
            case RARE:
                return MenuGraphic.RARE_BORDER_CENTER;
            case LEGENDARY:
                return MenuGraphic.LEGENDARY_BORDER_CENTER;
            case EPIC:
                return MenuGraphic.EPIC_BORDER_CENTER;
        }
        Log2.logInfo("*** Item highlight can't determine menu background for " + rarity);
        return MenuGraphic.COMMON_BORDER_CENTER;
    }

    public static float getHudScale() {
        return 0.75f;
    }

    public static ArrowAnimationSet createPickupMenu(GameSession2<?> session,
                                                     MenuRegistry menuRegistry) {
        // All pickup rects sit in column 1: row 1 holds the up arrow, rows 2 to 4 the three pickup
        // slots, and row getSlotCount()+2 the down arrow. With a slot count of 3, for example, the
        // down arrow lands on row 5, directly below the last pickup slot.
        CameraController<?> store = session.getGlobalStore();
        Rect arrowUp = chooseHudLayout(session, menuRegistry.getHudMenu(HudElement.ITEM_PICKUP_ARROW_UP),
                HudLayout.getSlotRect(store, 1, 1));
        Rect arrowDown =
                chooseHudLayout(session, menuRegistry.getHudMenu(HudElement.ITEM_PICKUP_ARROW_DOWN),
                        HudLayout.getSlotRect(store, 1, HudLayout.getSlotCount() + 2));
        // The list holds pickup 1, 2 and 3 in that order, top to bottom, and ArrowAnimationSet
        // receives them in this order between the two arrow rects.
        List<Rect> slots = new ArrayList<>();
        slots.add(chooseHudLayout(session, menuRegistry.getHudMenu(HudElement.ITEM_PICKUP_1),
                HudLayout.getSlotRect(store, 1, 2)));
        slots.add(chooseHudLayout(session, menuRegistry.getHudMenu(HudElement.ITEM_PICKUP_2),
                HudLayout.getSlotRect(store, 1, 3)));
        slots.add(chooseHudLayout(session, menuRegistry.getHudMenu(HudElement.ITEM_PICKUP_3),
                HudLayout.getSlotRect(store, 1, 4)));
        return new ArrowAnimationSet(arrowUp, slots, arrowDown);
    }

    public static Rect createWeaponHud(CameraController<?> store, EquipSlot slot, boolean twoHanded) {
        Rect rect;
        // Only these four slots have a HUD position; any other EquipSlot value is rejected with an
        // exception that names the slot.
        switch (slot) {
            case RANGED:
                rect = HudLayout.getRangedRect(store);
                break;
            case LEFT_HAND:
                rect = HudLayout.getBaseRect(store, 5);
                break;
            case RIGHT_HAND:
                rect = HudLayout.getBaseRect(store, 4);
                break;
            case CONSUMABLE:
                rect = HudLayout.getBaseRect(store, 2);
                break;
            default:
                throw new NullPointerException("Non equipment hud slot passed to WeaponHudMenu: " + slot);
        }
        // Two-handed items keep the full rect, while all others are scaled by 0.75 on each axis
        // about the same center, so a 40 by 40 rect becomes 30 by 30.
        return twoHanded ? rect : rect.scaleAboutCenter(0.75f, 0.75f);
    }

    /**
     * Holds every EquipSlot value in declaration order; buildItemDescription walks it to find
     * equipped items.
     */
    private static final List<EquipSlot> equipmentSlots = Arrays.asList(EquipSlot.values());

    /**
     * Display groups filled once in the static initializer and wrapped unmodifiable, so the order
     * in which they are filled there is the order their rows appear.
     */
    private static final List<CharacterStat> attributes;
    private static final List<CharacterStat> vitalAttributes;
    private static final List<CharacterStat> rangedAttributes;
    private static final List<CombatStat> combatStats;
    private static final List<StatusEffect> effects;
    private static final List<CharacterStat> otherStats;
    private static final List<CombatStat> unusedStats;
    /**
     * Combat stats whose text gets a trailing percent sign in fillCombatRows.
     */
    private static final Set<CombatStat> percentStats;
    /**
     * Membership test for the four core attributes; in fillAttributeRows only these stats get
     * bonus labels.
     */
    private static final Set<CharacterStat> attributeSet;
    private static final List<CharacterStat> attributeBonusStats;
    private static final List<CombatStat> combatBonusStats;

    static {
        Color.of(1f, 0f, 0f, 1f);
        Color.of(0f, 1f, 0f, 1f);
        List<CharacterStat> attributeOrder = new ArrayList<>();
        List<CharacterStat> vitalOrder = new ArrayList<>();
        Set<CharacterStat> attributeMembers = new HashSet<>();
        List<CharacterStat> rangedOrder = new ArrayList<>();
        List<CombatStat> combatOrder = new ArrayList<>();
        List<CharacterStat> otherOrder = new ArrayList<>();
        List<CombatStat> unusedOrder = new ArrayList<>();
        // Perception, intelligence, strength, dexterity is the on-screen attribute order; the same
        // four are also added to the membership set below.
        attributeOrder.add(CharacterStat.PERCEPTION);
        attributeOrder.add(CharacterStat.INTELLIGENCE);
        attributeOrder.add(CharacterStat.STRENGTH);
        attributeOrder.add(CharacterStat.DEXTERITY);
        attributeMembers.add(CharacterStat.PERCEPTION);
        attributeMembers.add(CharacterStat.INTELLIGENCE);
        attributeMembers.add(CharacterStat.STRENGTH);
        attributeMembers.add(CharacterStat.DEXTERITY);

        vitalOrder.add(CharacterStat.LIFE);
        vitalOrder.add(CharacterStat.MANA);

        rangedOrder.add(CharacterStat.RANGED_ATTACK_DISTANCE);

        // Damage and chance stats come first, followed by the three turn-cost stats, all under the
        // Combat header.
        combatOrder.add(CombatStat.NORMAL_MELEE_DAMAGE);
        combatOrder.add(CombatStat.NORMAL_RANGED_DEALING);
        combatOrder.add(CombatStat.NORMAL_MAGIC_DEALING);
        combatOrder.add(CombatStat.NORMAL_DAMAGE_RESIST);
        combatOrder.add(CombatStat.BLOCK_CHANCE);
        combatOrder.add(CombatStat.CRIT_CHANCE);

        combatOrder.add(CombatStat.MELEE_ATTACK_TURN_COST);
        combatOrder.add(CombatStat.RANGED_ATTACK_TURN_COST);
        combatOrder.add(CombatStat.MOVE_TURN_COST);

        otherOrder.add(CharacterStat.THROW_DISTANCE);
        otherOrder.add(CharacterStat.VISION_DISTANCE_TILES);

        List<StatusEffect> effectOrder = new ArrayList<>();
        // An effect is listed only if it has a stat graphic, and ENABLE_INVISIBLE is left out even
        // when it has one.
        for (StatusEffect effect : StatusEffect.values()) {
            if (effect.getStat() != null &&
                    StatusEffect.ENABLE_INVISIBLE != effect) {
                effectOrder.add(effect);
            }
        }

        attributes = Collections.unmodifiableList(attributeOrder);
        vitalAttributes = Collections.unmodifiableList(vitalOrder);
        rangedAttributes = Collections.unmodifiableList(rangedOrder);
        combatStats = Collections.unmodifiableList(combatOrder);
        effects = Collections.unmodifiableList(effectOrder);
        otherStats = Collections.unmodifiableList(otherOrder);
        unusedStats = Collections.unmodifiableList(unusedOrder);

        // Only block and crit chance are shown as percentages.
        percentStats = Collections.unmodifiableSet(new HashSet<>(
                Arrays.asList(CombatStat.BLOCK_CHANCE, CombatStat.CRIT_CHANCE)));

        // The bonus lists take every constant with a non-null stat graphic, in enum declaration
        // order; fillStatRows walks them.
        List<CharacterStat> attributeBonus = new ArrayList<>();
        for (CharacterStat attr : CharacterStat.values()) {
            if (attr.getStat() != null) {
                attributeBonus.add(attr);
            }
        }

        List<CombatStat> combatBonus = new ArrayList<>();
        for (CombatStat st : CombatStat.values()) {
            if (st.getStat() != null) {
                combatBonus.add(st);
            }
        }
        attributeBonusStats = Collections.unmodifiableList(attributeBonus);
        combatBonusStats = Collections.unmodifiableList(combatBonus);
        attributeSet = Collections.unmodifiableSet(attributeMembers);
    }

    /**
     * Appends one row per stat, in list order. Prefixes, names, icons and animations get their
     * entry first, with a null prefix marking a data row. Percent stats put a "current of max"
     * text in values. Other stats put the count in descriptions and leave values empty, and the
     * four core attributes also get derived bonus labels.
     */
    private static void fillAttributeRows(List<CharacterStat> stats,
                                          List<String> prefixes,
                                          List<String> names,
                                          List<String> values,
                                          List<String> descriptions,
                                          List<MenuGraphic> icons,
                                          List<AnimationClip> animations,
                                          MetricAggregator agg,
                                          ItemDiscovery itemDiscovery,
                                          CombatCalculator combatCalculator,
                                          List<String> bonusLabels,
                                          List<String> nextBonusLabels,
                                          Set<String> statIdsToIgnore) {
        int columns = stats.size();
        for (int i = 0; i < columns; i++) {
            CharacterStat stat = stats.get(i);
            prefixes.add(null);
            names.add(stat.getDisplayName());
            icons.add(stat.getStat());
            animations.add(null);
            String effectText = "";
            // The count summary serves both branches and is recycled at the end of the iteration;
            // the ignore set is passed so the caller's excluded item ids apply.
            LongSummary attrStat = agg.summarizeCount(stat.getKey(), statIdsToIgnore);
            String numberDisplay;
            // Percent stats also fetch a max summary. For example, a count of 12 and a max of 20
            // give "12 of 20", or "12? of 20?" when either summary reports isCapped. The
            // description repeats the bare count, "12".
            if (stat.isPercent()) {
                LongSummary maxAttrStat = agg.summarizeLong(stat.getKey(), statIdsToIgnore);
                bonusLabels.add(null);
                nextBonusLabels.add(null);
                if (attrStat.isCapped() || maxAttrStat.isCapped()) {
                    numberDisplay = String.valueOf(attrStat.getValue());
                    numberDisplay += "? of " + maxAttrStat.getValue() + "?";
                } else {
                    numberDisplay = String.valueOf(attrStat.getValue());
                    numberDisplay += " of " + maxAttrStat.getValue();
                }
                values.add(numberDisplay);
                descriptions.add(String.valueOf(attrStat.getValue()));
                // Only this branch fetches the max summary, so it is recycled here rather than at
                // the end of the loop.
                maxAttrStat.recycle();
            } else {
                // A capped count gets a "?" after the number, for example "7?".
                if (attrStat.isCapped()) {
                    descriptions.add(String.valueOf(attrStat.getValue()) + "?");
                } else {
                    descriptions.add(String.valueOf(attrStat.getValue()));
                }
                values.add("");
                if (attributeSet.contains(stat)) {
                    if (CharacterStat.PERCEPTION == stat) {
                        // The attribute total is scaled by 100, multiplied by a per-point factor
                        // and truncated. For example, a total of 3 gives 300, and a factor of 0.01
                        // gives "Crit +3%". The same 300 times the hidden discover chance gives
                        // the Find label.
                        float perception = agg.sumCountFor(stat) * 100L;
                        int critChance = (int) (combatCalculator.getCritChancePerPerception() * perception);
                        int discoverChance = (int) (perception * itemDiscovery.getDiscoverChanceHidden());
                        bonusLabels.add("Crit +" + critChance + "%");
                        effectText = "Find +" + discoverChance + "%";
                        nextBonusLabels.add(effectText);
                    } else if (CharacterStat.INTELLIGENCE == stat) {
                        float intelligence = agg.sumCountFor(stat) * 100L;
                        int magicBoost = (int) (combatCalculator.getMagicDamagePerIntelligence() * intelligence);
                        // With a zero total only the magic label gets text and the second label
                        // gets the empty effectText. Otherwise the second label shows the Discover
                        // chance, unless weapon and armor are always known, in which case it also
                        // gets the empty effectText.
                        if (intelligence > 0) {
                            int weaponDiscoverChance = (int) (intelligence * itemDiscovery.getDiscoverChanceHidden());
                            bonusLabels.add("Magic Damage +" + magicBoost + "%");
                            if (itemDiscovery.getWeaponArmorAlwaysKnown()) {
                                nextBonusLabels.add(effectText);
                            } else {
                                nextBonusLabels.add("Discover +" + weaponDiscoverChance + "%");
                            }
                        } else {
                            bonusLabels.add("Magic Damage +" + magicBoost + "%");
                            nextBonusLabels.add(effectText);
                        }
                    } else if (CharacterStat.STRENGTH == stat) {
                        // Strength gives a block label and a melee damage label, both scaled the
                        // same way as perception.
                        float strength = agg.sumCountFor(stat) * 100L;
                        int blockChance = (int) (combatCalculator.getBlockChancePerStrength() * strength);
                        int meleeBoost = (int) (strength * combatCalculator.getMeleeDamagePerStrength());
                        bonusLabels.add("Block +" + blockChance + "%");
                        nextBonusLabels.add("Melee Damage +" + meleeBoost + "%");
                    } else if (CharacterStat.DEXTERITY == stat) {
                        // Dexterity gets only a dodge label, and its second label is the empty
                        // effectText.
                        int dodgeChance = (int) (agg.sumCountFor(stat) * 100L
                                * combatCalculator.getDodgeChancePerDexterity());
                        bonusLabels.add("Dodge +" + dodgeChance + "%");
                        nextBonusLabels.add(effectText);
                    } else {
                        Log2.error("*** Attribute not handled for description in MenuLib");
                        values.add("---");
                        bonusLabels.add("");
                        nextBonusLabels.add(effectText);
                    }
                } else {
                    // Stats outside the four core attributes, such as life and mana, get null in
                    // both bonus label lists.
                    bonusLabels.add(null);
                    nextBonusLabels.add(null);
                }
            }
            attrStat.recycle();
        }
    }

    /**
     * Appends one row per combat stat, with null bonus labels. A minimum and a maximum are read
     * from two aggregator summaries, adjusted, and formatted either as a range or as a single
     * number.
     */
    private static void fillCombatRows(List<CombatStat> stats,
                                       List<String> prefixes,
                                       List<String> names,
                                       List<String> values,
                                       List<String> descriptions,
                                       List<MenuGraphic> icons,
                                       List<AnimationClip> animations,
                                       MetricAggregator agg,
                                       CombatCalculator combatCalculator,
                                       List<String> bonusLabels,
                                       List<String> nextBonusLabels,
                                       Set<String> statIgnoreSet,
                                       boolean chanceMissingTwoWeapons) {
        int columns = stats.size();
        for (int i = 0; i < columns; i++) {
            CombatStat stat = stats.get(i);
            prefixes.add(null);
            names.add(stat.getDisplayName());
            icons.add(stat.getStat());
            animations.add(null);
            bonusLabels.add(null);
            nextBonusLabels.add(null);
            // The minimum comes from the by-key summary and the maximum from the peak summary.
            // Both are truncated to int for display, while the raw minimum fMin is kept to detect
            // values between 0 and 1.
            DoubleSummary dblMin = agg.summarizeDoubleByKey(stat, statIgnoreSet);
            DoubleSummary dblMax = agg.summarizePeakDouble(stat, statIgnoreSet);
            double fMin = dblMin.getValue();
            int min = (int) fMin;
            int max = (int) dblMax.getValue();
            // When neither hand holds a two-handed melee item, melee damage and melee turn cost
            // are raised by 1 at both ends; for example, 4 to 6 is shown as 5 to 7.
            if (chanceMissingTwoWeapons) {
                if (CombatStat.NORMAL_MELEE_DAMAGE == stat ||
                        CombatStat.MELEE_ATTACK_TURN_COST == stat) {
                    min += 1;
                    max += 1;
                }
            }
            // Crit chance adds the calculator's current chance as whole percent to both ends; a
            // chance of 0.125 adds 12, so 3 to 5 becomes 15 to 17.
            if (CombatStat.CRIT_CHANCE == stat) {
                float cchance = combatCalculator.getCritChance(agg);
                if (cchance > 0.0f) {
                    int basePercent = (int) (cchance * 100);
                    min += basePercent;
                    max += basePercent;
                }
            }
            String effectText;
            // A range goes into values with an empty description, while a single number goes into
            // descriptions with an empty value. "< 1" stands for a positive raw minimum that
            // truncates to 0, so 0.4 and 3 give "< 1 to 3".
            if (min != max) {
                if (min == 0 && fMin > 0) {
                    // Either summary reporting isCapped puts a "?" after each number, for example
                    // "2? to 5?".
                    if (dblMin.isCapped() || dblMax.isCapped()) {
                        effectText = "< 1? to " + max + "?";
                    } else {
                        effectText = "< 1 to " + max;
                    }
                } else {
                    if (dblMin.isCapped() || dblMax.isCapped()) {
                        effectText = min + "? to " + max + "?";
                    } else {
                        effectText = min + " to " + max;
                    }
                }
                // The percent sign goes after any "?" marks, giving texts such as "5 to 8%" or "5?
                // to 8?%".
                if (percentStats.contains(stat)) {
                    effectText += "%";
                }
                values.add(effectText);
                descriptions.add("");
            } else {
                if (min == 0 && fMin > 0) {
                    if (dblMin.isCapped() || dblMax.isCapped()) {
                        effectText = "< 1?";
                    } else {
                        effectText = "< 1";
                    }
                } else {
                    if (dblMin.isCapped() || dblMax.isCapped()) {
                        effectText = String.valueOf(min) + "?";
                    } else {
                        effectText = String.valueOf(min);
                    }
                }
                if (percentStats.contains(stat)) {
                    effectText += "%";
                }
                values.add("");
                descriptions.add(effectText);
            }
            // Both summaries are recycled at the end of each iteration, after all their values
            // have been read.
            dblMin.recycle();
            dblMax.recycle();
        }
    }

    /**
     * Appends the full stat panel to eight parallel lists, where one index across them describes
     * one row. Header rows carry the section title in prefixes and null elsewhere. The order is
     * Effects (only when at least one effect row exists), Vitals, Attributes, Combat with the
     * ranged stats after it, and Other.
     */
    public static void buildItemDescription(PlayerSave playerSave,
                                            ItemDiscovery itemDiscovery,
                                            AnimationLibrary animationLibrary,
                                            CombatCalculator combatCalculator,
                                            List<String> prefixes,
                                            List<String> names,
                                            List<String> values,
                                            List<String> descriptions,
                                            List<String> bonusLabels,
                                            List<String> nextBonusLabels,
                                            List<MenuGraphic> icons,
                                            List<AnimationClip> animations) {
        int i;

        // Gathers the instance ids of equipped items that itemDiscovery does not report as known,
        // skipping the consumable and NONE slots and empty slots. Every aggregator call below
        // receives this set as its ignore set.
        Set<String> statIgnoreSet = new HashSet<>();
        EquippedGear equippedGear = playerSave.getPlayerEntity().getAnimator().getEquipment();
        for (i = 0; i < equipmentSlots.size(); i++) {
            EquipSlot slot = equipmentSlots.get(i);
            if (EquipSlot.CONSUMABLE == slot ||
                    EquipSlot.NONE == slot) {
                continue;
            }
            ItemInstance instance = equippedGear.get(slot);
            if (instance == null) {
                continue;
            }
            if (itemDiscovery.isKnownItem(instance)) {
                continue;
            } else {
                statIgnoreSet.add(instance.getInstanceId());
            }
        }
        ItemInstance leftHandGear = equippedGear.get(EquipSlot.LEFT_HAND);
        ItemInstance rightHandGear = equippedGear.get(EquipSlot.RIGHT_HAND);
        // True unless either hand holds an item whose definition group is MELEE_TWO_HAND; an empty
        // hand counts as not two-handed. fillCombatRows uses it for the melee adjustment.
        boolean chanceMissingTwoWeapons =
                !((leftHandGear != null && ItemType.MELEE_TWO_HAND == leftHandGear.getDefinition().getGroup()) ||
                        (rightHandGear != null && ItemType.MELEE_TWO_HAND == rightHandGear.getDefinition().getGroup()));
        MetricAggregator agg = playerSave.getPlayerEntity().getStatCalculator();
        // Both effect loops share this flag, so the Effects header is added at most once, just
        // before the first effect row from either loop, and not at all when there is none.
        boolean firstEffect = true;
        for (i = 0; i < effects.size(); i++) {
            StatusEffect effect = effects.get(i);
            // A status effect gets a row only if the aggregator finds its stat id outside the
            // ignore set; the row has a name and an icon but empty value and description.
            if (!agg.hasMatchExcluding(effect.getStatId(), statIgnoreSet)) {
                continue;
            }
            if (firstEffect) {
                prefixes.add("Effects");
                names.add(null);
                values.add(null);
                icons.add(null);
                animations.add(null);
                bonusLabels.add(null);
                nextBonusLabels.add(null);
                descriptions.add(null);
                firstEffect = false;
            }
            prefixes.add(null);
            names.add(effect.getDisplayName());
            icons.add(effect.getStat());
            animations.add(null);
            values.add("");
            bonusLabels.add(null);
            nextBonusLabels.add(null);
            descriptions.add("");
        }
        // Active effects are listed only when they are positive and their icon names a clip in
        // animationLibrary. Their row carries the clip in animations instead of an icon, the
        // category as its name and the group as its value. A null effect list adds no rows.
        List<ActiveEffect> phEffects = playerSave.getPlayerEntity().getEffects();
        if (phEffects != null) {
            int columns = phEffects.size();
            for (i = 0; i < columns; i++) {
                EffectDefinition effect = phEffects.get(i).getDefinition();
                if (!effect.isPositive()) {
                    continue;
                } else {
                    String animation = effect.getIcon();
                    if (animation == null || animation.isEmpty()) {
                        continue;
                    }
                    AnimationClip clip = animationLibrary.getClip(animation);
                    if (clip == null) {
                        continue;
                    }
                    if (firstEffect) {
                        prefixes.add("Effects");
                        names.add("");
                        values.add(null);
                        icons.add(null);
                        animations.add(null);
                        bonusLabels.add(null);
                        nextBonusLabels.add(null);
                        descriptions.add(null);
                        firstEffect = false;
                    }
                    prefixes.add(null);
                    names.add(effect.getCategory());
                    icons.add(null);
                    animations.add(clip);
                    values.add(effect.getGroup());
                    bonusLabels.add(null);
                    nextBonusLabels.add(null);
                    descriptions.add("");
                }
            }
        }
        // Section header: the title goes in prefixes and each of the other seven lists gets null,
        // keeping all eight lists the same length.
        prefixes.add("Vitals");
        names.add(null);
        values.add(null);
        icons.add(null);
        animations.add(null);
        bonusLabels.add(null);
        nextBonusLabels.add(null);
        descriptions.add(null);
        fillAttributeRows(vitalAttributes, prefixes, names, values, descriptions, icons, animations, agg,
                itemDiscovery, combatCalculator, bonusLabels, nextBonusLabels, statIgnoreSet);
        prefixes.add("Attributes");
        names.add(null);
        values.add(null);
        icons.add(null);
        animations.add(null);
        bonusLabels.add(null);
        nextBonusLabels.add(null);
        descriptions.add(null);
        fillAttributeRows(attributes, prefixes, names, values, descriptions, icons, animations, agg,
                itemDiscovery, combatCalculator, bonusLabels, nextBonusLabels, statIgnoreSet);
        prefixes.add("Combat");
        names.add(null);
        values.add(null);
        icons.add(null);
        animations.add(null);
        bonusLabels.add(null);
        nextBonusLabels.add(null);
        descriptions.add(null);
        fillCombatRows(combatStats, prefixes, names, values, descriptions, icons, animations, agg,
                combatCalculator, bonusLabels, nextBonusLabels, statIgnoreSet, chanceMissingTwoWeapons);
        // The ranged attributes are appended directly after the combat rows, under the Combat
        // header, with no header of their own.
        fillAttributeRows(rangedAttributes, prefixes, names, values, descriptions, icons, animations, agg,
                itemDiscovery, combatCalculator, bonusLabels, nextBonusLabels, statIgnoreSet);
        prefixes.add("Other");
        names.add(null);
        values.add(null);
        icons.add(null);
        animations.add(null);
        bonusLabels.add(null);
        nextBonusLabels.add(null);
        descriptions.add(null);
        fillAttributeRows(otherStats, prefixes, names, values, descriptions, icons, animations, agg,
                itemDiscovery, combatCalculator, bonusLabels, nextBonusLabels, statIgnoreSet);
        fillCombatRows(unusedStats, prefixes, names, values, descriptions, icons, animations, agg,
                combatCalculator, bonusLabels, nextBonusLabels, statIgnoreSet, chanceMissingTwoWeapons);
    }

    /**
     * Writes into the given rows from the front and returns how many were filled; rows past that
     * index are not touched. The full check runs before each stat's skip tests, so the method
     * returns as soon as the last row is used. A stat whose key equals ignoredSource is skipped,
     * and a null ignoredSource skips nothing.
     */
    public static int fillStatRows(MetricAggregator agg, List<StatEntry> rows, String ignoredSource) {
        int index = 0;
        int rowCount = rows.size();
        for (int i = 0, columns = attributeBonusStats.size(); i < columns; i++) {
            CharacterStat stat = attributeBonusStats.get(i);
            if (index >= rowCount) {
                return index;
            }
            if (ignoredSource != null && stat.getKey().equals(ignoredSource)) {
                continue;
            }
            // An attribute is shown only when its count is nonzero and its long sum is positive.
            // Percent stats show both, for example "12 of 20", while other stats show just the
            // count.
            long amount = agg.sumCountFor(stat);
            long fmax = agg.sumLong(stat.getKey());
            if (amount == 0 || fmax <= 0) {
                continue;
            }
            StatEntry line = rows.get(index++);
            line.getIcon().setWidget(stat.getStat());
            line.getIcon().setVisible2(true);
            line.getNameLabel().setText(stat.getDisplayName());
            if (stat.isPercent()) {
                line.getValueLabel().setText(String.valueOf((int) amount) + " of " + (int) fmax);
            } else {
                line.getValueLabel().setText(String.valueOf((int) amount));
            }
        }
        for (int i = 0, columns = combatBonusStats.size(); i < columns; i++) {
            CombatStat stat = combatBonusStats.get(i);
            if (index >= rowCount) {
                return index;
            }
            if (ignoredSource != null && stat.getKey().equals(ignoredSource)) {
                continue;
            }
            // The truncated peak is used for display, while the raw peak facpkt drives the
            // threshold tests and the "< 1" text.
            double facpkt = agg.peakDoubleByKey(stat);
            int pkt = (int) facpkt;
            int score = (int) agg.scoreDoubleByKey(stat);
            // only do something when different, or some significant chance
            if (CombatStat.RANGED_ATTACK_TURN_COST == stat) {
                // The two turn-cost stats are also skipped when both values truncate to 1. For
                // example, a peak of 1.0 with a score of 1 is hidden, and a peak of 0.03 with a
                // score of 0 is hidden for any stat.
                if (pkt == 1 && score == 1 ||
                        facpkt <= 0.05 && score == 0) {
                    continue;
                }
            } else if (CombatStat.MELEE_ATTACK_TURN_COST == stat) {
                if (pkt == 1 && score == 1 ||
                        facpkt <= 0.05 && score == 0) {
                    continue;
                }
            } else {
                if (facpkt <= 0.05 && score == 0) {
                    continue;
                }
            }
            StatEntry line = rows.get(index++);
            line.getIcon().setWidget(stat.getStat());
            line.getIcon().setVisible2(true);
            line.getNameLabel().setText(stat.getDisplayName());
            // Equal values show as one number, and different ones as "peak to score"; for example,
            // a peak of 0.3 with a score of 2 shows as "< 1 to 2".
            if (pkt == score) {
                if (pkt == 0 && facpkt > 0) {
                    line.getValueLabel().setText("< 1");
                } else {
                    line.getValueLabel().setText(String.valueOf(pkt));
                }
            } else {
                if (pkt == 0 && facpkt > 0) {
                    line.getValueLabel().setText("< 1" + " to " + String.valueOf(score));
                } else {
                    line.getValueLabel().setText(String.valueOf(pkt) + " to " + String.valueOf(score));
                }
            }
        }
        // Each effect from the static list is shown when the aggregator has any match for its stat
        // id. Unlike buildItemDescription, no ignore set applies here, and the value text is left
        // empty.
        int effectCount = effects.size();
        for (int i = 0; i < effectCount; i++) {
            StatusEffect effect = effects.get(i);
            if (index >= rowCount) {
                return index;
            }
            if (ignoredSource != null && effect.getKey().equals(ignoredSource)) {
                continue;
            }
            if (!agg.hasMatch(effect.getStatId())) {
                continue;
            }
            StatEntry line = rows.get(index++);
            line.getIcon().setWidget(effect.getStat());
            line.getIcon().setVisible2(true);
            line.getNameLabel().setText(effect.getDisplayName());
            line.getValueLabel().setText("");
        }
        // When all stats fit, this is the number of rows actually used, which is at most
        // rows.size().
        return index;
    }

}
