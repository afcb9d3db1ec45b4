/*
 * Schedules one configured event when the effect is applied in a direction from one tile to
 * another. loadParams reads the event guid from the params, and applyDirectional hands that guid
 * and both tiles to the session's effect state scheduler.
 */
package com.brararix.core.effect.event;

import app.geometry.Tile;
import app.util.log.Log2;
import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class EventRunEffect extends TileEffectBase<EventRunEffectIniField> implements
        DirectionalTileEffectDefinition<EventRunEffectIniField> {
    private String eventGuid;

    public EventRunEffect() {
        super(
                EventRunEffect.class.getSimpleName(),
                "c299e562-c0ce-4834-81a2-3fc47bd3c387",
                EffectPerformType.DIRECTIONAL_TILE
        );
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);

        // Read raw with no fallback, so an absent key leaves the guid null rather than taking the
        // enum's empty default.
        this.eventGuid = params.get(EventRunEffectIniField.EVENT_GUID.getKey());
    }

    @Override
    public TileEffectDefinition<EventRunEffectIniField> copy() {
        return new EventRunEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> sess, Tile fromTile, Tile toTile, long depth) {
        // A null guid and an empty guid are treated alike, so an unconfigured effect only logs a
        // warning and schedules nothing.
        if(this.eventGuid == null || "".equals(this.eventGuid)) {
            Log2.warnWith("Skipping missing event guid in " + this.getName(), this);
            return;
        }

        // depth is passed through unchanged.
        sess.getEffectState()
                .scheduleEvent(sess, eventGuid, fromTile, toTile, depth);
    }
}
