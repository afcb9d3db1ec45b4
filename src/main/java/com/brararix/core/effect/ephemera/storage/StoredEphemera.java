package com.brararix.core.effect.ephemera.storage;

/**
 * Immutable record of one ephemera definition; every field is final and set only by the
 * constructor.
 */
public class StoredEphemera {
    private final String name;
    private final String spriteName;
    private final long offsetX;
    private final long durationTicks;
    private final long offsetY;
    private final long delayTicks;
    private final long frameCount;
    private final long priority;

    /**
     * Arguments are positional, and durationTicks sits between offsetX and offsetY. Callers must
     * keep this order, because swapping two longs still compiles.
     */
    public StoredEphemera(String name, String spriteName, long offsetX, long durationTicks, long offsetY, long delayTicks, long frameCount, long priority) {
        this.name = name;
        this.spriteName = spriteName;
        this.offsetX = offsetX;
        this.durationTicks = durationTicks;
        this.offsetY = offsetY;
        this.delayTicks = delayTicks;
        this.frameCount = frameCount;
        this.priority = priority;
    }

    public long getDurationTicks() {
        return durationTicks;
    }

    public String getName() {
        return name;
    }

    public long getOffsetY() {
        return offsetY;
    }

    public long getOffsetX() {
        return offsetX;
    }

    public String getSpriteName() {
        return spriteName;
    }

    public long getDelayTicks() {
        return delayTicks;
    }

    public long getFrameCount() {
        return frameCount;
    }

    public long getPriority() {
        return priority;
    }
}
