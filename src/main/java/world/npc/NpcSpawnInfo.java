/*
 * Describes one spawn option: a guid and name, an icon tag list, a weight, tags and an offset
 * along each axis.
 */
package world.npc;

import app.util2.StringTagList;

import java.util.ArrayList;
import java.util.List;

/**
 * Class holding the info for a possible npc to spawn. Does not instantiate it.
 */
public class NpcSpawnInfo {

    private final String           guid;
    private final String           name;
    private final StringTagList icon;
    private final float            offsetX;
    private final float            offsetY;
    private final float            offsetZ;
    private final List<String>     tags;
    private final float            weight;
    private final boolean          hasOffset;

    public NpcSpawnInfo(final String guid,
                        final String name,
                        final StringTagList icon,
                        final float offsetX,
                        final float offsetY,
                        final float offsetZ,
                        final List<String> tags,
                        final float weight) {

        this.guid = guid;
        this.name = name;
        this.icon = icon;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        // The tags are copied, so later changes to the caller's list do not show up here.
        this.tags = new ArrayList<>(tags);
        this.weight = weight;
        // Only a positive component counts as an offset: (0.5, 0, 0) sets the flag, while (0, -1,
        // 0) leaves it false.
        this.hasOffset = offsetX > 0 || offsetY > 0 || offsetZ > 0;

    }

    public float getWeight() {
        return weight;
    }

    public List<String> getTags() {
        return tags;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public String getGuid() {
        return guid;
    }

    public float getOffsetZ() {
        return offsetZ;
    }

    public String getName() {
        return name;
    }

    public StringTagList getIcon() {
        return icon;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public boolean hasOffset() {
        return hasOffset;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
