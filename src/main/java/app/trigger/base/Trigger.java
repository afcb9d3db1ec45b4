/*
 * Sets the contract every trigger kind meets. It supplies an id and a fresh copy, loads itself
 * from a string-keyed parameter map, and exposes its event, sound and flag condition. fire acts
 * between two tiles at a depth within a game session.
 */
package app.trigger.base;

import b.b.a.t.config.ConfigKey;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.metrics.filter.SimpleStatId;
import app.trigger.TriggerEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public interface Trigger<T extends ConfigKey>
{
    @NotNull
    String getId();

    @NotNull
    Trigger<T> copy();

    @NotNull
    TriggerEvent getEvent();

    void load(@NotNull Map<String, String> params);

    @Nullable
    String getSoundEffect();

    void fire(@NotNull GameSession2<?> session, @NotNull Tile from, @NotNull Tile to, long depth);

    @Nullable
    SimpleStatId getFlagCondition();
}
