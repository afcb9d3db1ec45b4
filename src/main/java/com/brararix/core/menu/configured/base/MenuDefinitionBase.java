/*
 * Holds the settings shared by every configured menu type: identity, click event, game mode,
 * visibility, font, z-order and two screen rectangles, one for portrait and one for landscape.
 * load must run before the getters return configured values. It parses each StandardMenuIniField
 * from the property map with the field's default as fallback, and it logs an error for an invalid
 * rectangle instead of failing. getPortraitBounds and getLandscapeBounds reshape the stored
 * rectangle against the session's current aspect ratio when an aspect flag is set. onClick
 * schedules the configured event at the player's location.
 */
package com.brararix.core.menu.configured.base;

import b.b.a.t.config.ConfigKey;
import app.geometry.Rect;
import app.geometry.Tile;
import app.util.log.Log2;
import app.engine.GameState;
import app.game.session.GameSession2;
import app.text.font.TextRegion;
import app.util2.ParseUtil;

import com.brararix.core.menu.configured.MenuDefinition;

import java.util.Comparator;
import java.util.Map;
import java.util.UUID;

public abstract class MenuDefinitionBase<T extends ConfigKey> implements MenuDefinition<T>
{
    /**
     * Orders definitions by descending z-order.
     */
    public static final Comparator<MenuDefinition<?>> Z_ORDER_COMPARATOR = new Comparator<MenuDefinition<?>>()
    {
        @Override
        public int compare(MenuDefinition<?> first, MenuDefinition<?> second)
        {
            // Higher z-order sorts first: comparing z 5 with z 2 returns -1, placing the 5
            // definition ahead; equal z-orders compare as 0.
            if (first.getZOrder() < second.getZOrder())
            {
                return 1;
            }
            if (first.getZOrder() > second.getZOrder())
            {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Starts as the constructor's value and is replaced only when the property map contains the
     * def_name key.
     */
    private String name;
    private String guid;
    private String eventOnClick;

    private GameState engineMode;
    private boolean alwaysVisible;

    /**
     * Raw edges as loaded, kept alongside the Rects so the aspect methods can rebuild bounds from
     * them; the field defaults span -1 to 1.
     */
    private float portraitMinX;
    private float portraitMinY;
    private float portraitMaxX;
    private float portraitMaxY;

    private float landscapeMinX;
    private float landscapeMinY;
    private float landscapeMaxX;
    private float landscapeMaxY;
    private Rect landscapeBounds;
    private Rect portraitBounds;

    /**
     * At most one axis adjustment applies per orientation: the X flag is checked first, and when
     * it is set the Y flag is ignored.
     */
    private boolean landscapeMaintainAspectX;
    private boolean landscapeMaintainAspectY;
    private boolean portraitMaintainAspectX;
    private boolean portraitMaintainAspectY;

    /**
     * Choose which edge stays fixed when a rectangle is resized; useMin is read only by the X-flag
     * branches and useMax only by the Y-flag branches.
     */
    private boolean aspectLockUseMin;
    private boolean aspectLockUseMax;

    private TextRegion font;

    private int zOrder;

    private final String typeName;

    /**
     * Uses the class's simple name as the type name, which StandardMenuDefinition reads as the
     * constant's lookup name.
     */
    public MenuDefinitionBase(Class<?> clazz, String name)
    {
        this(clazz.getSimpleName(), name);
    }

    public MenuDefinitionBase(String typeName, String name)
    {
        this.typeName = typeName;
        this.name = name;
    }

    @Override
    public String getGuid()
    {
        return this.guid;
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    public String getEventOnClick()
    {
        return eventOnClick;
    }

    @Override
    public void load(final Map<String, String> values)
    {
        // If the key is present but mapped to null, name is still overwritten with null.
        if (values.containsKey(StandardMenuIniField.DEFINITION_NAME.getKey()))
        {
            this.name = values.get(StandardMenuIniField.DEFINITION_NAME.getKey());
        }
        // A missing or empty GUID gets a random UUID, so every load without one produces a
        // different id.
        this.guid = values.get(StandardMenuIniField.DEFINITION_GUID.getKey());
        if (this.guid == null || this.guid.isEmpty())
        {
            this.guid = UUID.randomUUID().toString();
        }
        this.eventOnClick = values.get(StandardMenuIniField.EVENT_ON_CLICK.getKey());
        this.engineMode = GameState.fromLabel(values.get(StandardMenuIniField.ENGINE_MODE.getKey()));
        if (this.engineMode == null)
        {
            this.engineMode = GameState.GAME_PLAY;
        }
        // Each remaining setting is parsed from its key, with the field's default text passed as
        // the fallback.
        this.alwaysVisible = ParseUtil.parseBooleanWithFallback(values.get(StandardMenuIniField.IS_ALWAYS_VISIBLE.getKey()),
                StandardMenuIniField.IS_ALWAYS_VISIBLE.getDefault());
        this.zOrder = ParseUtil.parseIntWithFallback(values.get(StandardMenuIniField.Z_ORDER.getKey()),
                StandardMenuIniField.Z_ORDER.getDefault());

        this.font = TextRegion.fromKey(values.get(StandardMenuIniField.FONT.getKey()));

        this.landscapeMaintainAspectX = ParseUtil.parseBooleanWithFallback(values.get(StandardMenuIniField.LANDSCAPE_MAINTAIN_ASPECT_X.getKey()),
                StandardMenuIniField.LANDSCAPE_MAINTAIN_ASPECT_X.getDefault());
        this.landscapeMaintainAspectY = ParseUtil.parseBooleanWithFallback(values.get(StandardMenuIniField.LANDSCAPE_MAINTAIN_ASPECT_Y.getKey()),
                StandardMenuIniField.LANDSCAPE_MAINTAIN_ASPECT_Y.getDefault());

        this.portraitMaintainAspectX = ParseUtil.parseBooleanWithFallback(values.get(StandardMenuIniField.PORTRAIT_MAINTAIN_ASPECT_X.getKey()),
                StandardMenuIniField.PORTRAIT_MAINTAIN_ASPECT_X.getDefault());
        this.portraitMaintainAspectY = ParseUtil.parseBooleanWithFallback(values.get(StandardMenuIniField.PORTRAIT_MAINTAIN_ASPECT_Y.getKey()),
                StandardMenuIniField.PORTRAIT_MAINTAIN_ASPECT_Y.getDefault());

        this.aspectLockUseMax = ParseUtil.parseBooleanWithFallback(values.get(StandardMenuIniField.ASPECT_LOCK_USE_MAX.getKey()),
                StandardMenuIniField.ASPECT_LOCK_USE_MAX.getDefault());
        this.aspectLockUseMin = ParseUtil.parseBooleanWithFallback(values.get(StandardMenuIniField.ASPECT_LOCK_USE_MIN.getKey()),
                StandardMenuIniField.ASPECT_LOCK_USE_MIN.getDefault());

        this.portraitMinX = ParseUtil.parseFloatWithFallback(values.get(StandardMenuIniField.PORTRAIT_MIN_X.getKey()),
                StandardMenuIniField.PORTRAIT_MIN_X.getDefault());
        this.portraitMinY = ParseUtil.parseFloatWithFallback(values.get(StandardMenuIniField.PORTRAIT_MIN_Y.getKey()),
                StandardMenuIniField.PORTRAIT_MIN_Y.getDefault());
        this.portraitMaxX = ParseUtil.parseFloatWithFallback(values.get(StandardMenuIniField.PORTRAIT_MAX_X.getKey()),
                StandardMenuIniField.PORTRAIT_MAX_X.getDefault());
        this.portraitMaxY = ParseUtil.parseFloatWithFallback(values.get(StandardMenuIniField.PORTRAIT_MAX_Y.getKey()),
                StandardMenuIniField.PORTRAIT_MAX_Y.getDefault());

        this.landscapeMinX = ParseUtil.parseFloatWithFallback(values.get(StandardMenuIniField.LANDSCAPE_MIN_X.getKey()),
                StandardMenuIniField.LANDSCAPE_MIN_X.getDefault());
        this.landscapeMinY = ParseUtil.parseFloatWithFallback(values.get(StandardMenuIniField.LANDSCAPE_MIN_Y.getKey()),
                StandardMenuIniField.LANDSCAPE_MIN_Y.getDefault());
        this.landscapeMaxX = ParseUtil.parseFloatWithFallback(values.get(StandardMenuIniField.LANDSCAPE_MAX_X.getKey()),
                StandardMenuIniField.LANDSCAPE_MAX_X.getDefault());
        this.landscapeMaxY = ParseUtil.parseFloatWithFallback(values.get(StandardMenuIniField.LANDSCAPE_MAX_Y.getKey()),
                StandardMenuIniField.LANDSCAPE_MAX_Y.getDefault());

        // Both rectangles are built from the parsed edges; an invalid one is only logged and is
        // still kept.
        this.portraitBounds = Rect.of(portraitMinX, portraitMinY, portraitMaxX, portraitMaxY);
        this.landscapeBounds = Rect.of(landscapeMinX, landscapeMinY, landscapeMaxX, landscapeMaxY);

        if (!this.portraitBounds.isValid())
        {
            Log2.errorWith(name + " portrait bounds are invalid! " + this.portraitBounds, this);
        }
        if (!this.landscapeBounds.isValid())
        {
            Log2.errorWith(name + " landscape bounds are invalid! " + this.landscapeBounds, this);
        }
    }

    @Override
    public int getZOrder()
    {
        return this.zOrder;
    }

    @Override
    public String getTypeName()
    {
        return this.typeName;
    }

    @Override
    public boolean isAlwaysVisible()
    {
        return alwaysVisible;
    }

    @Override
    public GameState getEngineMode()
    {
        return engineMode;
    }

    public TextRegion getFont()
    {
        return this.font;
    }

    /**
     * Fetch an appropriate bounding rect based on the current orientation data
     *
     * @param session the session supplying the current scale
     */
    public Rect getLandscapeBounds(final GameSession2<?> session)
    {
        final float scale = session.getGlobalStore().getAspectRatio();
        // A ratio of exactly 0 or 1 returns the stored rectangle unchanged, which also keeps the
        // Y-flag branch from dividing by zero.
        if ((scale == 0.0f) || (scale == 1.0f))
        {
            return this.landscapeBounds;
        }

        // This branch keeps the X edges and recomputes the Y span as height times ratio: with Y
        // from -1 to 1 and ratio 1.5, the span 2 becomes 3, giving Y from -1 to 2 when
        // aspectLockUseMin is set, else from -2 to 1.
        if (landscapeMaintainAspectX)
        {
            // Given the current height, and an X based on the aspect-ratio, determine 0,0
            // and boundaries.
            final float currentHeight = landscapeMaxY - landscapeMinY;
            final float width = currentHeight * scale;

            final float minY;
            final float maxY;

            if (aspectLockUseMin)
            {
                minY = landscapeMinY;
                maxY = landscapeMinY + width;
            }
            else
            {
                minY = landscapeMaxY - width;
                maxY = landscapeMaxY;
            }
            return Rect.of(landscapeMinX, minY, landscapeMaxX, maxY);
        }
        else if (landscapeMaintainAspectY)
        {
            // Given the current width, and a Y based on the aspect-ratio, determine 0,0 and
            // boundaries.
            final float currentWidth = landscapeMaxX - landscapeMinX;
            // Keeps the Y edges and recomputes the X span as width divided by ratio: with X from
            // -1 to 1 and ratio 2 the span is 1, giving X from -1 to 0 by default, or from 0 to 1
            // when aspectLockUseMax keeps the right edge.
            final float height = currentWidth / scale;

            final float minX;
            final float maxX;

            if (aspectLockUseMax)
            {
                // Use the top-right
                minX = landscapeMaxX - height;
                maxX = landscapeMaxX;
            }
            else
            {
                minX = landscapeMinX;
                maxX = landscapeMinX + height;
            }
            return Rect.of(minX, landscapeMinY, maxX, landscapeMaxY);
        }
        else
        {
            return this.landscapeBounds;
        }
    }

    /**
     * Applies the same reshaping as getLandscapeBounds to the portrait edges and flags, and uses
     * the same aspectLockUseMin and aspectLockUseMax choices.
     */
    public Rect getPortraitBounds(final GameSession2<?> session)
    {
        final float scale = session.getGlobalStore().getAspectRatio();
        if ((scale == 0.0f) || (scale == 1.0f))
        {
            return this.portraitBounds;
        }

        if (portraitMaintainAspectX)
        {
            // Given the current height, and an X based on the aspect-ratio, determine 0,0
            // and boundaries.
            final float currentHeight = portraitMaxY - portraitMinY;
            final float width = currentHeight * scale;

            final float minY;
            final float maxY;

            if (aspectLockUseMin)
            {
                minY = portraitMinY;
                maxY = portraitMinY + width;
            }
            else
            {
                minY = portraitMaxY - width;
                maxY = portraitMaxY;
            }
            return Rect.of(portraitMinX, minY, portraitMaxX, maxY);
        }
        else if (portraitMaintainAspectY)
        {
            // Given the current width, and a Y based on the aspect-ratio, determine 0,0 and
            // boundaries.
            final float currentWidth = portraitMaxX - portraitMinX;
            final float height = currentWidth / scale;

            final float minX;
            final float maxX;

            if (aspectLockUseMax)
            {
                maxX = portraitMaxX;
                minX = maxX - height;
            }
            else
            {
                minX = portraitMinX;
                maxX = minX + height;
            }
            return Rect.of(minX, portraitMinY, maxX, portraitMaxY);
        }
        else
        {
            return this.portraitBounds;
        }
    }

    /**
     * Whether every bound covers at least the full -1..1 range in both orientations.
     */
    public boolean isUnbounded()
    {
        // Tests the raw loaded edges, not the aspect-adjusted rectangles, so the default -1 to 1
        // values count as unbounded.
        return landscapeMaxX >= 1.0f && landscapeMaxY >= 1.0f && portraitMaxX >= 1.0f && portraitMaxY >= 1.0f // Mins
                && landscapeMinX <= -1.0f && landscapeMinY <= -1.0f && portraitMinX <= -1.0f
                && portraitMinY <= -1.0f;
    }

    /**
     * Triggers the configured click event, if there is one.
     * 
     * @param session
     */
    protected void onClick(final GameSession2<?> session)
    {
        if (this.eventOnClick == null || this.eventOnClick.isEmpty())
        {
            Log2.warnWith("No event for " + getName() + ", ignoring click.", this);
            return;
        }

        // Without a player entity the event is scheduled with a null position and zoom state 0;
        // otherwise the player's location is passed as both positions and getCreatedAt as the zoom
        // state.
        Tile pos = null;
        long zoomState = 0;
        if (session.getItemState().getPlayerEntity() != null)
        {
            pos = session.getItemState().getPlayerEntity().getLocation();
            zoomState = session.getItemState().getPlayerEntity().getCreatedAt();
        }

        session.getEffectState().scheduleEvent(session, this.eventOnClick, pos, pos, zoomState);
    }

    @Override
    public String toString()
    {
        return getName();
    }

}
