/*
 * Builds a single ResourceBar that shows one player resource as text. load reads the resource key,
 * the character limit and overflow message, the alignments, the font size and the colour from a
 * key/value map. createElements hands these values, together with the click event and the bounds
 * for the current orientation, to a new bar.
 */
package com.brararix.core.menu.configured.resource;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.render.color.Color;
import app.metrics.entry.CharacterStat;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.VerticalAlignment;
import app.ui.menu.ResourceBar;
import app.util2.ParseUtil;

import com.brararix.core.menu.configured.MenuDefinition;
import com.brararix.core.menu.configured.base.MenuDefinitionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResourceTextMenuDefinition extends MenuDefinitionBase<ResourceTextMenuIniField> {

  private String tooLongMessage;
  private HorizontalAlignment horizAlignment;
  private VerticalAlignment vertAlignment;
  private Color textColor;
  private String resourceType;
  private float fontSize;
  private int characterCount;

  public ResourceTextMenuDefinition() {
    super(ResourceTextMenuDefinition.class, "Menu with text display of a specific player resource");
  }

  @Override
  public void load(final Map<String, String> map) {
    super.load(map);
    this.resourceType = map.get(ResourceTextMenuIniField.RESOURCE_TYPE.getKey());
    // A null or empty value falls back to the key of CharacterStat.GOLD, not to the enum's "Gold"
    // default.
    if(resourceType == null || resourceType.isEmpty()) {
      this.resourceType = CharacterStat.GOLD.getKey();
    }
    // Only the character count and font size fall back to enum defaults (5 and 10); the message,
    // alignments and colour get the raw map value, which is null when the key is missing.
    this.characterCount = ParseUtil.parseIntWithFallback(map.get(ResourceTextMenuIniField.TEXT_CHARACTER_COUNT.getKey()), ResourceTextMenuIniField.TEXT_CHARACTER_COUNT.getDefault());
    this.tooLongMessage = map.get(ResourceTextMenuIniField.TEXT_TOO_LONG_MESSAGE.getKey());
    this.horizAlignment = HorizontalAlignment.fromLabel(map.get(ResourceTextMenuIniField.TEXT_HORIZ_ALIGNMENT.getKey()));
    this.vertAlignment = VerticalAlignment.fromLabel(map.get(ResourceTextMenuIniField.TEXT_VERT_ALIGNMENT.getKey()));
    this.fontSize = ParseUtil.parseFloatWithFallback(map.get(ResourceTextMenuIniField.FONT_SIZE.getKey()), ResourceTextMenuIniField.FONT_SIZE.getDefault());
    this.textColor = Color.parse(map.get(ResourceTextMenuIniField.TEXT_COLOR.getKey()));
  }

  @Override
  public List<Entity> createElements(final GameSession2<?> session, final boolean portrait) {
    final Rect bounds = portrait ? super.getPortraitBounds(session) : super.getLandscapeBounds(session);
    List<Entity> list = new ArrayList<>();
    // A new bar is built on each call; nothing is cached between calls.
    list.add(new ResourceBar(bounds, resourceType, textColor, horizAlignment, vertAlignment, fontSize, characterCount, tooLongMessage, super.getEventOnClick()));
    return list;
  }

  @Override
  public boolean needsModeEntered() {
    return false;
  }

  @Override
  public boolean needsLateUpdate() {
    return false;
  }

  @Override
  public MenuDefinition<ResourceTextMenuIniField> copy() {
    // Returns a fresh instance with nothing loaded; the current field values are not carried over.
    return new ResourceTextMenuDefinition();
  }

  @Override
  public boolean needsUpdate() {
    return false;
  }

  @Override
  public boolean needsRefresh() {
    // Unlike the mute button, this menu asks for refresh calls.
    return true;
  }

}
