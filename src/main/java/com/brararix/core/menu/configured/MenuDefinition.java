/*
 * Contract for a configurable menu type: load fills it from string properties, and createElements
 * builds its HUD entities for a portrait or landscape layout. copy is what StandardMenuDefinition
 * calls on each getDefinition request.
 */
package com.brararix.core.menu.configured;

import b.b.a.t.config.ConfigKey;
import app.hud.config.Entity;
import app.engine.GameState;
import app.game.session.GameSession2;

import java.util.List;
import java.util.Map;

public interface MenuDefinition<T extends ConfigKey>
{
    String getGuid();

    String getName();

    void load(final Map<String, String> properties);

    int getZOrder();

    List<Entity> createElements(GameSession2<?> session, boolean portrait);

    boolean needsModeEntered();

    boolean needsLateUpdate();

    String getTypeName();

    boolean isAlwaysVisible();

    // Factory copy method:
    MenuDefinition<T> copy();

    boolean needsUpdate();
    boolean needsRefresh();

    GameState getEngineMode();
}
