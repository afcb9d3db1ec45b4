/*
 * A named collection of room definitions with a guid, each definition carrying a weight. pickRoom
 * draws one of them through a WeightedPicker driven by WorldRandom. WeightedRoom pairs a
 * definition with its weight for that picker.
 */
package world.dungeon;

import app.state.WorldRandom;
import app.util2.WeightedPicker;

import java.util.List;
import java.util.UUID;

public class RoomSet {

    public static class WeightedRoom implements WeightedPicker.Weighted<RoomDefinition> {

        private final RoomDefinition room;
        private final float weight;

        public WeightedRoom(final RoomDefinition room, final float weight) {
            this.room = room;
            this.weight = weight;
        }

        @Override
        public float getWeight() {
            return weight;
        }

        @Override
        public RoomDefinition getItem() {
            return room;
        }

        @Override
        public String toString() {
            // Prints the weight times 100, so a weight of 0.25 shows as 25.0 %.
            return room.getName() + " [" + weight * 100 + " %]";
        }
    }

    private final String name;

    private final String guid;
    private final WeightedPicker<RoomDefinition> rooms;

    public RoomSet(final String guid, final String name, final List<? extends WeightedPicker.Weighted<RoomDefinition>> entries, final String description) {
        this.name = name;
        if (description != null && ! description.trim().isEmpty()) {
        }
        // A null or empty guid is replaced by a random UUID string, so every set has a non-empty
        // guid.
        if (guid == null || guid.isEmpty()) {
            this.guid = UUID.randomUUID().toString();
        } else {
            this.guid = guid;
        }
        // The picker is built once from the entries; pickRoom only draws from it.
        this.rooms = new WeightedPicker<>(entries);
    }


    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public RoomDefinition pickRoom(final WorldRandom system) {
        return rooms.pick(system);
    }

    @Override
    public String toString() {
        return this.name;
    }

}
