/*
 * Turns each game event into one Firebase Analytics event named by the event's key, with a Bundle
 * holding a snapshot of the session. Game time and turn are always added; the map guid is added
 * when present. Player location, stats, bag use and per-slot gear are added only when a player
 * entity exists.
 */
package com.brararix.android.analytics;

import android.annotation.SuppressLint;
import android.os.Bundle;

import app.event.EventHandler;
import app.event.GameEvent;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.metrics.aggregate.MetricAggregator;
import app.metrics.entry.CharacterStat;
import app.util.log.Log2;
import entity.CharacterBase;
import app.item.ItemInstance;
import game.item.equip.EquipSlot;
import game.item.equip.EquippedGear;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brararix.android.GameActivity;

import java.util.List;

/** Sends game events to Firebase Analytics. */
public class AnalyticsTracker implements EventHandler {
    private final FirebaseAnalytics analytics;

    /**
     * Suppresses the lint check about a missing permission for the FirebaseAnalytics.getInstance
     * call.
     */
    @SuppressLint("MissingPermission")
    public AnalyticsTracker(GameActivity activity) {
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public void handle(GameSession2<?> gameSession, GameEvent event, String mapGuid) {
        Bundle params = new Bundle();
        // Null and empty guids are both skipped, so the "value" parameter appears only with real
        // content.
        if (mapGuid != null && !mapGuid.isEmpty()) {
            params.putString("value", mapGuid);
        }
        params.putLong(AnalyticsKey.GAME_TIME.getKey(), gameSession.getEphemeralStore().getTimeMs());
        params.putLong(AnalyticsKey.GAME_TURN.getKey(), gameSession.getEphemeralStore().getTurn());

        // With no player entity the event is still logged, carrying only time, turn and the
        // optional value.
        CharacterBase player = gameSession.getItemState().getPlayerEntity();
        if (player != null) {
            Tile mapLocation = player.getLocation();
            // The location is sent as the tile's text plus the creation time, e.g. a tile printing
            // "3,4" and createdAt 1200 gives "3,4 @ 1200".
            long createdAt = player.getCreatedAt();
            if (mapLocation != null) {
                params.putString(AnalyticsKey.PLAYER_LOCATION.getKey(), mapLocation.toString()
                        + " @ " + createdAt);
            }

            MetricAggregator stats = player.getStatCalculator();

            // Track basic player info.
            long gold = stats.sumCountFor(CharacterStat.GOLD);
            params.putLong(AnalyticsKey.PLAYER_GOLD.getKey(), gold);
            long lives = stats.sumCountFor(CharacterStat.EXTRA_GAME_LIFE);
            params.putLong(AnalyticsKey.PLAYER_LIVES.getKey(), lives);
            // Level uses Firebase's predefined LEVEL parameter instead of an AnalyticsKey.
            params.putLong(FirebaseAnalytics.Param.LEVEL, stats.sumCountFor(CharacterStat.LEVEL));

            // Track player stats.
            long curHealth = stats.sumCountFor(CharacterStat.LIFE);
            // Current values come from sumCountFor on the stat, maximums from sumLong on the
            // stat's key; the mana pair below follows the same pattern.
            long maxHealth = stats.sumLong(CharacterStat.LIFE.getKey());

            params.putLong(AnalyticsKey.PLAYER_CUR_HEALTH.getKey(), curHealth);
            params.putLong(AnalyticsKey.PLAYER_MAX_HEALTH.getKey(), maxHealth);

            long curMana = stats.sumCountFor(CharacterStat.MANA);
            long maxMana = stats.sumLong(CharacterStat.MANA.getKey());

            params.putLong(AnalyticsKey.PLAYER_CUR_MANA.getKey(), curMana);
            params.putLong(AnalyticsKey.PLAYER_MAX_MANA.getKey(), maxMana);

            // Basic player attrib / stat.
            long perception = stats.sumCountFor(CharacterStat.PERCEPTION);
            long intelligence = stats.sumCountFor(CharacterStat.INTELLIGENCE);
            long strength = stats.sumCountFor(CharacterStat.STRENGTH);
            long dexterity = stats.sumCountFor(CharacterStat.DEXTERITY);

            params.putLong(AnalyticsKey.PLAYER_STAT_PERCEPTION.getKey(), perception);
            params.putLong(AnalyticsKey.PLAYER_STAT_INTELLIGENCE.getKey(), intelligence);
            params.putLong(AnalyticsKey.PLAYER_STAT_STRENGTH.getKey(), strength);
            params.putLong(AnalyticsKey.PLAYER_STAT_DEXTERITY.getKey(), dexterity);

            // Player resource tracking.
            params.putLong(AnalyticsKey.PLAYER_MAX_BAG.getKey(), player.getAnimator()
                    .getStacks().getCapacity());
            params.putLong(AnalyticsKey.PLAYER_USED_BAG.getKey(), player.getAnimator()
                    .getStacks().getStackCount());

            // Equipped gear per slot.
            EquippedGear gear = player.getAnimator().getEquipment();
            List<EquipSlot> slots = EquipSlot.getAllSlots();
            // The size is read once into m; the list is indexed rather than iterated.
            for (int i = 0, m = slots.size(); i < m; i++) {
                EquipSlot currentSlot = slots.get(i);
                // NONE is skipped before the switch, so it never reaches the default branch.
                if (EquipSlot.NONE != currentSlot) {
                    AnalyticsKey key = null;
                    switch (currentSlot) {
                        case BAG:
                            key = AnalyticsKey.PLAYER_GEAR_BAG;
                            break;
                        case CHEST:
                            key = AnalyticsKey.PLAYER_GEAR_CHEST;
                            break;
                        case CONSUMABLE:
                            key = AnalyticsKey.PLAYER_GEAR_CONSUMABLE;
                            break;
                        case FEET:
                            key = AnalyticsKey.PLAYER_GEAR_FEET;
                            break;
                        case HEAD:
                            key = AnalyticsKey.PLAYER_GEAR_HEAD;
                            break;
                        case LEFT_HAND:
                            key = AnalyticsKey.PLAYER_GEAR_HAND_LEFT;
                            break;
                        case RANGED:
                            key = AnalyticsKey.PLAYER_GEAR_RANGED;
                            break;
                        case RIGHT_HAND:
                            key = AnalyticsKey.PLAYER_GEAR_HAND_RIGHT;
                            break;
                        // Any other slot is logged as an error and key stays null, so that slot
                        // adds no parameter.
                        default:
                            Log2.errorWith("*** Unsupported slot type in analytics.", this);
                    }

                    if (key != null) {
                        ItemInstance equipped = gear.get(currentSlot);
                        // An empty slot is recorded as "none"; an equipped item is recorded by its
                        // definition's guid.
                        if (equipped == null) {
                            params.putString(key.getKey(), "none");
                        } else {
                            params.putString(key.getKey(), equipped.getDefinition().getGuid());
                        }
                    }
                }
            }
        }

        // Shoot analytics event
        analytics.logEvent(event.getKey(), params);
    }
}
