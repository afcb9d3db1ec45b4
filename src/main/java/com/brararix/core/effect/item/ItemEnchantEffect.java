/*
 * Gives an unenchanted item a definition guid picked at random for its group, then runs follow-up
 * effects and events chosen by whether anything was enchanted. loadParams fills the flags and the
 * four guid lists. applyDirectional picks a work tile, enchants at most one floor item on it and
 * at most one item worn by the character standing there. It then runs every effect and schedules
 * every event in the chosen lists. The work tile is passed to those follow-ups as origin and the
 * other tile as target, so the flag that selects the work tile also swaps their direction.
 */
package com.brararix.core.effect.item;

import app.game.session.GameSession2;
import app.item.ItemDatabase;
import app.item.ItemDefinition;
import app.item.ItemInstance;
import app.state.WorldRandom;
import app.geometry.Tile;
import app.util2.ListCodec;
import app.util2.ParseUtil;
import entity.CharacterBase;
import game.item.equip.EquipSlot;
import game.item.equip.EquippedGear;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ItemEnchantEffect
        extends TileEffectBase<ItemEnchantEffectIniField>
        implements DirectionalTileEffectDefinition<ItemEnchantEffectIniField>
{
    /**
     * Slots are checked in this order, so a worn head item is enchanted before chest, feet, hand,
     * ranged and bag items.
     */
    private static final List<EquipSlot> equipmentSlots =
            Arrays.asList(EquipSlot.HEAD,
                          EquipSlot.CHEST,
                          EquipSlot.FEET,
                          EquipSlot.LEFT_HAND,
                          EquipSlot.RIGHT_HAND,
                          EquipSlot.RANGED,
                          EquipSlot.BAG);

    private static final int slotCount = equipmentSlots.size();
    private boolean useTargetTile;
    /**
     * These initial values hold only until loadParams replaces them with configured values or the
     * key defaults.
     */
    private boolean includeCurses = false;
    private boolean includeNonCurses = true;
    private boolean runOnGear = true;
    private boolean runOnFloor = true;
    /**
     * Guid lists decoded in loadParams; which effect pair and which event pair run depends on
     * whether anything was enchanted.
     */
    private final List<String> effectsEnchanted = new ArrayList<String>();
    private final List<String> effectsNotEnchanted = new ArrayList<String>();
    private final List<String> eventsEnchanted = new ArrayList<String>();
    private final List<String> eventsNotEnchanted = new ArrayList<String>();

    public ItemEnchantEffect()
    {
        super(ItemEnchantEffect.class.getSimpleName(), "1d1c799a-91ce-4846-8a69-9d3d792f9f9c",
                EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> params)
    {
        super.loadParams(params);
        this.useTargetTile = ParseUtil.parseBooleanWithFallback(params.get(ItemEnchantEffectIniField.IS_USE_TARGET_TILE.getKey()),
                ItemEnchantEffectIniField.IS_USE_TARGET_TILE.getDefault());
        this.includeCurses = ParseUtil.parseBooleanWithFallback(params.get(ItemEnchantEffectIniField.IS_INCLUDE_CURSES.getKey()),
                ItemEnchantEffectIniField.IS_INCLUDE_CURSES.getDefault());
        this.includeNonCurses = ParseUtil.parseBooleanWithFallback(params.get(ItemEnchantEffectIniField.IS_INCLUDE_NON_CURSES.getKey()),
                ItemEnchantEffectIniField.IS_INCLUDE_NON_CURSES.getDefault());
        this.runOnGear = ParseUtil.parseBooleanWithFallback(params.get(ItemEnchantEffectIniField.IS_RUN_ON_GEAR.getKey()),
                ItemEnchantEffectIniField.IS_RUN_ON_GEAR.getDefault());
        this.runOnFloor = ParseUtil.parseBooleanWithFallback(params.get(ItemEnchantEffectIniField.IS_RUN_ON_FLOOR.getKey()),
                ItemEnchantEffectIniField.IS_RUN_ON_FLOOR.getDefault());

        // Clearing first keeps a repeated loadParams from appending to the entries left by an
        // earlier call.
        effectsEnchanted.clear();
        effectsNotEnchanted.clear();
        eventsEnchanted.clear();
        eventsNotEnchanted.clear();

        final String effectEnchant = params.get(ItemEnchantEffectIniField.EFFECTS_ENCHANTED.getKey());
        final String effectNotEnchant = params.get(ItemEnchantEffectIniField.EFFECTS_NOT_ENCHANTED.getKey());
        final String eventEnchant = params.get(ItemEnchantEffectIniField.EVENTS_ENCHANTED.getKey());
        final String eventNotEnchant = params.get(ItemEnchantEffectIniField.EVENTS_NOT_ENCHANTED.getKey());

        effectsEnchanted.addAll(ListCodec.decode(effectEnchant));
        effectsNotEnchanted.addAll(ListCodec.decode(effectNotEnchant));
        eventsEnchanted.addAll(ListCodec.decode(eventEnchant));
        eventsNotEnchanted.addAll(ListCodec.decode(eventNotEnchant));
    }

    @Override
    public TileEffectDefinition<ItemEnchantEffectIniField> copy()
    {
        return new ItemEnchantEffect();
    }

    @Override
    public void applyDirectional(final GameSession2<?> session,
                                 final Tile origin,
                                 final Tile target,
                                 final long time)
    {
        // tile whose floor items and character are enchanted
        final Tile workTile = useTargetTile ? target : origin;
        // When useTargetTile is false, the origin is worked on and the target becomes the other
        // tile; when it is true, the two are swapped.
        final Tile otherTile = useTargetTile ? origin : target;

        final ItemDatabase itemDatabase =
                session.getAchievementState().getItemDefinitions();
        final WorldRandom worldRandom =
                session.getWorldRandom();
        // Set by either the floor pass or the gear pass, and used afterwards to pick the follow-up
        // lists.
        boolean enchantedSomething = false;

        /**
         * - check floor - get items, look for any item that has null definition to roll as enchant
         * - check gear -
         */
        // look at floor items for one to enchant
        if(this.runOnFloor)
        {
            List<ItemInstance> floorItems =
                    session
                            .getAchievementState()
                            .getItems(workTile, time);
            if(floorItems != null)
            {
                final int icount = floorItems.size();
                for(int i = 0; i < icount; i++)
                {
                    ItemInstance instance = floorItems.get(i);
                    // A null definition guid marks an unenchanted item; items that already have a
                    // guid are skipped.
                    if(instance.getDefinitionGuid() == null)
                    {
                        // The ability is drawn with the world random for the item's group, limited
                        // by the two curse flags.
                        final ItemDefinition instanceDef =
                                itemDatabase
                                        .pickAbility(worldRandom, instance.getDefinition().getGroup(),
                                                     includeCurses, includeNonCurses);
                        // If no ability is picked, the scan moves on to the next floor item. The
                        // break after a success ends only the floor scan, so the gear pass still
                        // runs.
                        if(instanceDef != null)
                        {
                            instance.setDefinitionGuid(instanceDef.getGuid());
                            enchantedSomething = true;
                            break;
                        }
                    }
                }
            }
        }

        // enchant the first unenchanted item of the equipped gear
        if(this.runOnGear)
        {
            // This is the character standing on the work tile at this time. With nobody there, the
            // gear pass does nothing.
            final CharacterBase char2 = TileEffectBase.findCharacterAt(session, workTile, time);
            if(char2 != null)
            {
                final EquippedGear gear = char2.getAnimator().getEquipment();

                for(int i = 0; i < slotCount; i++)
                {
                    final EquipSlot slot = equipmentSlots.get(i);
                    final ItemInstance equipped = gear.get(slot);
                    if(equipped != null)
                    {
                        // check for enchantment
                        if(equipped.getDefinitionGuid() == null)
                        {
                            final ItemDefinition instanceDef =
                                    itemDatabase
                                            .pickAbility(worldRandom, equipped.getDefinition().getGroup(),
                                                         includeCurses,
                                                         includeNonCurses);
                            // For example, an unenchanted head item that gets no pick is passed
                            // over and an unenchanted chest item is tried next. The first success
                            // ends the slot loop.
                            if(instanceDef != null)
                            {
                                equipped.setDefinitionGuid(instanceDef.getGuid());
                                enchantedSomething = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // run success or fail effects and events.
        final List<String>
                effectList =
                enchantedSomething ? effectsEnchanted : effectsNotEnchanted;
        // Floor and gear enchanting both count, so one enchanted item of either kind selects the
        // enchanted lists.
        final List<String>
                eventList =
                enchantedSomething ? eventsEnchanted : eventsNotEnchanted;

        // Effects run immediately in list order, while events are handed to the effect state's
        // scheduler with the same tiles and time.
        final int effectCount = effectList.size();
        for(int i = 0; i < effectCount; i++)
        {
            session.getEffectState().runTileEffect(session, effectList.get(i), workTile,
                                                 otherTile, time);
        }

        final int eventCount = eventList.size();
        for(int i = 0; i < eventCount; i++)
        {
            session.getEffectState().scheduleEvent(session, eventList.get(i), workTile,
                                                  otherTile, time);
        }
    }
}
