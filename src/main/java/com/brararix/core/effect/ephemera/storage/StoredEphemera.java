/*
 * Holds, immutably, the values needed to recreate one ephemera: an effect guid, a host id, the
 * turn limit, start time, time limit, tile coordinates and depth. Every field is final and set
 * once in the constructor, and the getters only return them. The tile is kept as separate x and y
 * longs rather than as a Tile, beside the same limits, host id and depth that the
 * ephemera-creating interfaces take as arguments.
 */
package com.brararix.core.effect.ephemera.storage;

public class StoredEphemera {
    private final String effectGuid;
    private final String hostId;
    private final long turnLimit;
    private final long startTime;
    private final long timeLimit;
    private final long tileX;
    private final long tileY;
    private final long depth;

    /**
     * Arguments are positional, and startTime sits between turnLimit and timeLimit. Callers must
     * keep this order, because swapping two longs still compiles.
     */
    public StoredEphemera(String effectGuid, String hostId, long turnLimit, long startTime, long timeLimit, long tileX, long tileY, long depth) {
        this.effectGuid = effectGuid;
        this.hostId = hostId;
        this.turnLimit = turnLimit;
        this.startTime = startTime;
        this.timeLimit = timeLimit;
        this.tileX = tileX;
        this.tileY = tileY;
        this.depth = depth;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getEffectGuid() {
        return effectGuid;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public long getTurnLimit() {
        return turnLimit;
    }

    public String getHostId() {
        return hostId;
    }

    public long getTileX() {
        return tileX;
    }

    public long getTileY() {
        return tileY;
    }

    public long getDepth() {
        return depth;
    }
}
