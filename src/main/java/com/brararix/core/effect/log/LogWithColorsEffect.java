/*
 * Single-tile effect that posts up to five configured text parts, each in its own MessageType, to
 * the session log as one message queue. loadParams reads the parts, their types and two filters.
 * applySingle applies the visible and nearby filters to the origin tile, posts the non-null parts
 * in order from one to five, and appends the queue to the log state.
 */
package com.brararix.core.effect.log;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util2.ParseUtil;
import messages.MessageQueue;
import messages.MessageType;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class LogWithColorsEffect extends TileEffectBase<LogWithColorsIniField> implements SingleTileEffectDefinition<LogWithColorsIniField> {

    private static final String EFFECT_NAME = "LogWithColorsEffect";

    /**
     * A part read as missing or empty is stored as null and skipped when posting, so unused slots
     * need no placeholder.
     */
    private String partOne;
    private String partTwo;
    private String partThree;
    private String partFour;
    private String partFive;

    /**
     * Types default to NONE until loadParams replaces them with MessageType.fromCode of the
     * configured code.
     */
    private MessageType typeOne = MessageType.NONE;
    private MessageType typeTwo = MessageType.NONE;
    private MessageType typeThree = MessageType.NONE;
    private MessageType typeFour = MessageType.NONE;
    private MessageType typeFive = MessageType.NONE;

    /**
     * The filters are independent: with both set, the origin must be visited and nearby, and the
     * player's creation time must match.
     */
    private boolean onlyIfVisible = false;
    private boolean onlyIfNearby = false;

    public LogWithColorsEffect()
    {
        super(EFFECT_NAME, "e3a240fa-44d5-4ba1-a437-d325b0ef3f24", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> properties) {

        super.loadParams(properties);

        String tmp;
        tmp = properties.get(LogWithColorsIniField.PART_ONE.getKey());
        this.partOne = (tmp == null || tmp.isEmpty()) ? null : tmp;

        tmp = properties.get(LogWithColorsIniField.PART_TWO.getKey());
        this.partTwo = (tmp == null || tmp.isEmpty()) ? null : tmp;

        tmp = properties.get(LogWithColorsIniField.PART_THREE.getKey());
        this.partThree = (tmp == null || tmp.isEmpty()) ? null : tmp;

        tmp = properties.get(LogWithColorsIniField.PART_FOUR.getKey());
        this.partFour = (tmp == null || tmp.isEmpty()) ? null : tmp;

        tmp = properties.get(LogWithColorsIniField.PART_FIVE.getKey());
        this.partFive = (tmp == null || tmp.isEmpty()) ? null : tmp;

        this.typeOne = MessageType.fromCode(properties.get(LogWithColorsIniField.TYPE_ONE.getKey()));
        this.typeTwo = MessageType.fromCode(properties.get(LogWithColorsIniField.TYPE_TWO.getKey()));
        this.typeThree = MessageType.fromCode(properties.get(LogWithColorsIniField.TYPE_THREE.getKey()));
        this.typeFour = MessageType.fromCode(properties.get(LogWithColorsIniField.TYPE_FOUR.getKey()));
        this.typeFive = MessageType.fromCode(properties.get(LogWithColorsIniField.TYPE_FIVE.getKey()));

        this.onlyIfNearby = ParseUtil.parseBooleanWithFallback(properties.get(LogWithColorsIniField.IS_ONLY_LOG_IF_NEARBY.getKey()), LogWithColorsIniField.IS_ONLY_LOG_IF_NEARBY.getDefault());
        this.onlyIfVisible = ParseUtil.parseBooleanWithFallback(properties.get(LogWithColorsIniField.IS_ONLY_LOG_IF_VISIBLE.getKey()), LogWithColorsIniField.IS_ONLY_LOG_IF_VISIBLE.getDefault());

    }

    @Override
    public TileEffectDefinition<LogWithColorsIniField> copy() {
        return new LogWithColorsEffect();
    }

    @Override
    public void applySingle(GameSession2<?> gs, Tile origin, long originCreatedAt)
    {
        // The visible check runs before the nearby check; if either fails, the effect stops before
        // a queue is obtained, so nothing is posted.
        if(this.onlyIfVisible && !LogLib.isVisible(gs, origin, originCreatedAt))
            return;

        if(this.onlyIfNearby && !LogLib.isNearby(gs, origin, originCreatedAt))
            return;

        // Example: with parts one and three set to types NAME and NONE and the rest empty, two
        // entries are posted in one queue, NAME then NONE.
        final MessageQueue queue = MessageQueue.obtain();

        if(this.partOne != null)
            queue.post(this.partOne, this.typeOne);

        if(this.partTwo != null)
            queue.post(this.partTwo, this.typeTwo);

        if(this.partThree != null)
            queue.post(this.partThree, this.typeThree);

        if(this.partFour != null)
            queue.post(this.partFour, this.typeFour);

        if(this.partFive != null)
            queue.post(this.partFive, this.typeFive);

        gs.getLogState().appendMessage(queue);

    }
}
