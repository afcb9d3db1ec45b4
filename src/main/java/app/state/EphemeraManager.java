/*
 * Keeps a game session's short-lived visual entries (projectiles, effects, floating text glyphs,
 * rarity highlights) in one list per EphemeraCategory. It advances them on each update and fires
 * their create and death tile effects. Entries enter through addToLayer, which also fills side
 * indexes: a projectile counter, the highlight list, the loot list and the trigger-text list.
 * update and the removal methods undo those indexes when an entry leaves. As a SessionListener it
 * rebuilds stored entries from the database in onInit, runs projectiles to their end in onPreSave,
 * and writes savable entries back in onSave.
 */
package app.state;

import app.callback.TriggerListener;
import app.character.action.HitResult;
import entity.CharacterBase;
import app.metrics.entry.CharacterStat;
import app.config.GameSetting;
import app.config.GameSettings;
import app.engine.GameState;
import app.text.font.FontMetrics;
import app.text.font.TextRegion;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.item.ItemInstance;
import app.util.log.Log2;
import app.notice.EphemeraCategory;
import app.notice.EphemeraRegistry;
import app.notice.EphemeraType;
import game.effect.EphemeraEffect;
import game.effect.MoveEffect;
import game.effect.RarityHighlightEffect;
import game.effect.TextureEffect;
import app.notice.ephemera.Ephemera;
import app.notice.impl.CharacterEphemera;
import app.notice.impl.HostAware;
import app.notice.projectile.Projectile;
import app.animation.model.AnimationClip;
import app.render.color.Color;
import app.services.GameServices;
import app.game.session.GameSession2;
import app.game.session.SessionListener;
import app.hud.layout.HudLayout;
import app.ui.menu.TextTweenAction;
import app.util2.Source;
import app.util2.ValueHolder;
import com.brararix.core.effect.TileEffectLibrary;
import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.effect.ephemera.base.CharacterEphemeraCreatingEffect;
import com.brararix.core.effect.ephemera.base.EphemeraCreatingEffect;
import com.brararix.core.effect.ephemera.storage.StoredEphemera;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EphemeraManager implements SessionListener, TriggerListener {

    /**
     * Cached once; every per-layer loop walks categories in this enum order, so earlier categories
     * are updated before later ones.
     */
    private static final EphemeraCategory[] LAYERS = EphemeraCategory.values();
    private static final int LAYER_COUNT = LAYERS.length;
    /**
     * In multiplayer the registry is captured once at construction; otherwise it is fetched from
     * the services again on every get().
     */
    private final Source<EphemeraRegistry> registrySource;
    private final TurnState turnState;
    /**
     * The map itself is unmodifiable, but each list inside it is mutable and is the live storage
     * for that category.
     */
    private final Map<EphemeraCategory, List<Ephemera>> layers;
    /**
     * Mirrors the entries whose trigger event guid is non-null and non-empty; filled in addToLayer
     * and emptied as those entries end.
     */
    private final List<Ephemera> textEphemera;
    /**
     * Mirrors every RarityHighlightEffect held in any layer, so tile and rarity lookups need not
     * scan the layers.
     */
    private final List<RarityHighlightEffect> highlights;
    /**
     * Holds the EphemeraEffect entries whose isLoot() was true when they were added.
     */
    private final List<EphemeraEffect> timedEphemera;
    private final FontMetrics font;
    private final float menuBarFontSize;
    private final float onCharacterFontSize;
    private final long menuBarLifetimeMs;
    private final long menuBarDelayMs;
    private final long onCharacterLifetimeMs;
    private final long onCharacterDelayMs;
    /**
     * Turn time of the last on-character text or animation request, used to space the next one by
     * onCharacterDelayMs.
     */
    private long lastTextTime = 0L;
    /**
     * Turn time of the last HUD bar text, used to space the next one by menuBarDelayMs.
     */
    private long lastMenuTextTime;
    /**
     * Raised in addToLayer for each Projectile, lowered in update when one ends, and reset to zero
     * in clearAll.
     */
    private int activeProjectileCount = 0;

    private final Color xpColor;
    private final Color healthColor;
    private final Color manaColor;
    private final Color otherColor;
    private final Color hitColor;
    private final Color critColor;
    private final Color blockedColor;

    /**
     * Reads fonts, sizes, timings and colours from the settings once; later setting changes are
     * not seen by this instance.
     */
    public EphemeraManager(GameServices services, TurnState turnState, GameSettings settings) throws IOException {

        this.registrySource = services.isMultiplayer() ? new ValueHolder<>(services.getEphemeraRegistry()) : new Source<EphemeraRegistry>() {
            @Override
            public EphemeraRegistry get() {
                return services.getEphemeraRegistry();
            }
        };

        // Every category gets an empty list up front, so layers.get never returns null for any
        // enum value.
        final Map<EphemeraCategory, List<Ephemera>> layers = new HashMap<>();

        for (EphemeraCategory layer : LAYERS) {
            layers.put(layer, new ArrayList<Ephemera>());
        }

        this.turnState = turnState;
        this.layers = Collections.unmodifiableMap(layers);
        this.textEphemera = new ArrayList<>();
        this.highlights = new ArrayList<>();
        this.timedEphemera = new ArrayList<>();

        this.font = services.getFontRegistry().getFont(TextRegion.FLOATING_TEXT);

        this.menuBarFontSize = settings.getFloat(GameSetting.MENU_BAR_FONT_SIZE);
        this.onCharacterFontSize = settings.getFloat(GameSetting.ON_CHARACTER_FONT_SIZE);

        this.menuBarLifetimeMs = settings.getLong(GameSetting.MENU_BAR_TEXT_LIFETIME_MS);
        this.menuBarDelayMs = settings.getLong(GameSetting.MENU_BAR_TEXT_DELAY_MS);
        this.onCharacterLifetimeMs = settings.getLong(GameSetting.ON_CHARACTER_TEXT_LIFETIME_MS);
        this.onCharacterDelayMs = settings.getLong(GameSetting.ON_CHARACTER_TEXT_DELAY_MS);

        this.xpColor = Color.parse(settings.getStringOrDefault(GameSetting.GAIN_XP_TEXT_COLOR));
        this.healthColor = Color.parse(settings.getStringOrDefault(GameSetting.GAIN_HEALTH_TEXT_COLOR));
        this.manaColor = Color.parse(settings.getStringOrDefault(GameSetting.GAIN_MANA_TEXT_COLOR));
        this.otherColor = Color.parse(settings.getStringOrDefault(GameSetting.GAIN_OTHER_TEXT_COLOR));
        this.hitColor = Color.parse(settings.getStringOrDefault(GameSetting.HIT_TEXT_COLOR));
        this.critColor = Color.parse(settings.getStringOrDefault(GameSetting.CRIT_TEXT_COLOR));
        this.blockedColor = Color.parse(settings.getStringOrDefault(GameSetting.BLOCKED_TEXT_COLOR));
    }

    /**
     * Resolves each stored record's effect guid to a definition and hands the record's turn limit,
     * start time, time limit, tile and depth to that definition's create method. Character-bound
     * definitions also receive the stored host id. Unknown guids and definitions of any other type
     * are logged and skipped, not thrown.
     */
    @Override
    public void onInit(GameSession2<?> session) {

        // Cleared first so a reload does not stack restored entries on top of those left from an
        // earlier session.
        clearAll();

        TileEffectLibrary effectLibrary = session.getEffectState().getTileEffectLibrary();

        List<StoredEphemera> storedEphemera = session.getDatabaseState().getEphemera().get();

        // A null stored list means nothing was saved, and the loop is skipped.
        if (storedEphemera != null) {
            for (int i = 0, count = storedEphemera.size(); i < count; i++) {
                StoredEphemera record = storedEphemera.get(i);

                TileEffectDefinition effectDefinition = effectLibrary.getDefinition(record.getEffectGuid());

                if (effectDefinition == null) {
                    Log2.errorWith("Unknown ephemera creating effect with guid '" + record.getEffectGuid() + "', dropping on load.", this);
                    continue;
                }

                if (effectDefinition instanceof EphemeraCreatingEffect) {
                    ((EphemeraCreatingEffect) effectDefinition).createEphemera(session, record.getTurnLimit(), record.getStartTime(), record.getTimeLimit(),
                            Tile.of(record.getTileX(), record.getTileY()), record.getDepth());
                } else if (effectDefinition instanceof CharacterEphemeraCreatingEffect) {
                    ((CharacterEphemeraCreatingEffect) effectDefinition).createCharacterEphemera(session, record.getTurnLimit(), record.getStartTime(), record.getTimeLimit(),
                            record.getHostId(), Tile.of(record.getTileX(), record.getTileY()), record.getDepth());
                } else {
                    Log2.errorWith("Effect found on load isn't a EphemeraCreatingEffect or CharacterEphemeraCreatingEffect with guid '" + record.getEffectGuid() + "' " + effectDefinition + ", dropping from load.", this);
                }
            }
        }
    }

    @Override
    public void onStart(GameSession2<?> session) {

    }

    /**
     * Steps each active Projectile forward one millisecond at a time, moving the ephemeral store
     * clock along with it, until it reports inactive. A projectile that stays active for 40 more
     * steps advances the clock by 40 ms. Non-projectile entries are left as they are.
     */
    @Override
    public void onPreSave(GameSession2<?> session) {

        for (int i = 0; i < LAYER_COUNT; i++) {
            final EphemeraCategory layer = LAYERS[i];
            final List<Ephemera> currentList = layers.get(layer);

            for (int j = 0, size = currentList.size(); j < size; j++) {
                final Ephemera ephemera = currentList.get(j);

                if (ephemera.isActiveFor(session) && ephemera instanceof Projectile) {
                    // run the projectile to its end in single-millisecond steps
                    while (ephemera.isActiveFor(session)) {
                        session.getEphemeralStore().addTimeMs(1L);
                        ephemera.update(session, 1L);
                    }
                }
            }
        }
    }

    /**
     * Removes visible entries that are no longer active, undoing their side-index entries and
     * running their death effects. Active ones get their create effects on the first tick and are
     * then updated with delta. Entries not visible at turnState are neither updated nor removed.
     * Lighting is refreshed afterwards when needed.
     */
    @Override
    public void update(GameSession2<?> session, long delta) {

        // cleanLighting records that a light source ended; runLighting records that any light
        // source was seen at all.
        boolean cleanLighting = false;
        boolean runLighting = false;

        for (int i = 0; i < LAYER_COUNT; i++) {
            final EphemeraCategory layer = LAYERS[i];
            final List<Ephemera> currentList = layers.get(layer);

            if (currentList.isEmpty()) {
                continue;
            }

            // the index only advances when the current entry was kept
            int j = 0;

            while (j < currentList.size()) {
                final Ephemera ephemera = currentList.get(j);

                // Set for every light source, including ones that are not visible at the current
                // turn.
                runLighting = ephemera.isLightSource() || runLighting;

                if (ephemera.isVisibleAt(turnState)) {

                    if (ephemera.isActiveFor(session) == false) {
                        cleanLighting = ephemera.isLightSource() || cleanLighting;

                        if (ephemera instanceof Projectile) {

                            // If the count would go negative it is logged and clamped to zero, so
                            // later additions start from a sound value.
                            if (--activeProjectileCount < 0) {
                                Log2.errorWith("Ended up with an active projectile count < zero!", this);
                                activeProjectileCount = 0;
                            }

                            // When the last active projectile ends, the player entity's last
                            // update is stamped with the ephemeral store clock.
                            if (activeProjectileCount == 0) {
                                session.getItemState().getPlayerEntity().setLastUpdate(session.getEphemeralStore().getTimeMs());
                            }
                        } else if (ephemera instanceof RarityHighlightEffect) {
                            highlights.remove(ephemera);
                        } else if (ephemera instanceof EphemeraEffect) {
                            final EphemeraEffect effect = (EphemeraEffect) ephemera;

                            if (effect.isLoot()) {
                                timedEphemera.remove(effect);
                            }

                            if (effect.isCancelled() == false) {
                                final AnimationClip secondary = effect.getDeathAnimation();
                                final long delay = effect.getDeathLifetimeMs();

                                // A finished, uncancelled effect with a death animation chains into
                                // a MoveEffect in the same layer, running from now until now plus
                                // getDeathLifetimeMs(). For example, with it at 300 and the clock at
                                // 5000, it runs from 5000 to 5300.
                                if (secondary != null && delay > 0L) {
                                    // The follow-up is timed from the ephemeral store clock, not
                                    // from turnState.
                                    final long delayTime = session.getEphemeralStore().getTimeMs();

                                    // Because the loop re-reads currentList.size(), this appended
                                    // effect is reached later in the same pass.
                                    addToLayer(layer, MoveEffect.createFromVectors(secondary, effect.getTimer(), effect.getTimer(), effect.getDuration(), delayTime, delayTime + delay));
                                }
                            }
                        }

                        if (ephemera.getTriggerEventGuid() != null && ephemera.getTriggerEventGuid().isEmpty() == false) {
                            textEphemera.remove(ephemera);
                        }

                        // The entry is removed before its end effects run, and recycle comes last
                        // so that getOnDeathEffects, getTimer and getDuration are still read from a live
                        // object.
                        currentList.remove(j);

                        // Death effect guids run as tile effects on the tile that holds the
                        // entry's timer world point, passing getDuration() as the last argument.
                        final List<String> lines = ephemera.getOnDeathEffects();
                        final int lineCount = lines.size();

                        if (lineCount > 0) {
                            final WorldPoint timer = ephemera.getTimer();
                            final Tile tile = Tile.fromWorld(timer.getX(), timer.getY());

                            for (int t = 0; t < lineCount; t++) {
                                final String guid = lines.get(t);

                                session.getEffectState().runTileEffect(session, guid, tile, tile, ephemera.getDuration());
                            }
                        }

                        if (ephemera instanceof RarityHighlightEffect) {
                            highlights.remove(ephemera);
                        }

                        if (ephemera.getTriggerEventGuid() != null && ephemera.getTriggerEventGuid().isEmpty() == false) {
                            textEphemera.remove(ephemera);
                        }

                        ephemera.recycle();
                        // Skips the j++ below, because removal shifted the next entry into index
                        // j.
                        continue;
                    } else {
                        // Create effects fire before the entry's first update, on the same tile
                        // rule as the death effects.
                        if (ephemera.hasJustStarted(session)) {
                            final List<String> tags = ephemera.getOnCreateEffects();
                            final int tagCount = tags.size();

                            if (tagCount > 0) {
                                final WorldPoint timer = ephemera.getTimer();
                                final Tile tile = Tile.fromWorld(timer.getX(), timer.getY());

                                for (int t = 0; t < tagCount; t++) {
                                    final String tag = tags.get(t);

                                    session.getEffectState().runTileEffect(session, tag, tile, tile, ephemera.getDuration());
                                }
                            }
                        }

                        ephemera.update(session, delta);
                    }
                }

                j++;
            }
        }

        // Lighting is refreshed when a light-source ephemera ended this update, or when any light-source
        // ephemera was seen while an overlay is open. It is never refreshed while the host is
        // outside the game menu.
        if (cleanLighting || (runLighting && session.getChatState().getOverlayHud().isOpen())) {
            // Returns before the sky-light call, so nothing after it runs while in that mode.
            if (GameState.OUTSIDE_GAME_MENU == session.getModeState().getMode()) {
                Log2.warnWith("Ignoring update lighting call from outside game menu", this);
                return;
            }

            // Sky light is recomputed around the player entity's location and creation time.
            session.getCacheState().getLightUpdater().updateSkyLight(session, session.getItemState().getPlayerEntity().getLocation(), session.getItemState().getPlayerEntity().getCreatedAt(), true);
        }
    }

    /**
     * Damage of zero or less shows nothing. Only HIT, CRITICAL_HIT and BLOCK pick a colour; any
     * other result returns without text. The number floats from the character's tile to the tile
     * above it.
     */
    public void showDamageText(CharacterBase character, HitResult action, long damage) {

        if (damage <= 0) {
            return;
        }

        if (damage == 0) {
            return;
        }

        final Color color;

        switch (action) {
            case HIT: {
                color = hitColor;
                break;
            }
            case CRITICAL_HIT: {
                color = critColor;
                break;
            }
            case BLOCK: {
                color = blockedColor;
                break;
            }
            default: {
                return;
            }
        }

        final Tile fromPoint = character.getLocation();
        final Tile toPoint = fromPoint.up();

        showFloatingText(String.valueOf(damage), fromPoint, toPoint, character.getCreatedAt(), color);
    }

    /**
     * A null layer is logged and the entry dropped before any side index is touched. Projectiles,
     * highlights and loot effects are registered in their index before the entry is appended. The
     * entry is then updated after those already in that layer.
     */
    public void addToLayer(EphemeraCategory layer, Ephemera ephemera) {
        if (layer == null) {
            Log2.errorWith("Attempt to add ephemera " + ephemera + " to null layer", this);
            return;
        }

        if (ephemera instanceof Projectile) {
            activeProjectileCount++;
        } else if (ephemera instanceof RarityHighlightEffect) {
            highlights.add((RarityHighlightEffect) ephemera);
        } else if (ephemera instanceof EphemeraEffect) {
            final EphemeraEffect effect = (EphemeraEffect) ephemera;

            if (effect.isLoot()) {
                timedEphemera.add(effect);
            }
        }

        layers.get(layer).add(ephemera);

        if (ephemera.getTriggerEventGuid() != null && ephemera.getTriggerEventGuid().isEmpty() == false) {
            textEphemera.add(ephemera);
        }
    }

    /**
     * Moves from the given tile to the tile directly above it.
     */
    public void spawnEphemeraAt(EphemeraType type, Tile place, long fromTime, Color color) {
        spawnEphemeraFromTo(type, place, place.up(), fromTime, color);
    }

    /**
     * A null type is ignored. A type with no sprite in the registry is logged as a warning and
     * nothing is added.
     */
    public void spawnEphemeraFromTo(EphemeraType type, Tile fromPoint, Tile toPoint, long fromTime, Color color) {
        if (type == null) {
            return;
        }

        final AnimationClip animation = registrySource.get().loadSpriteForType(type);

        if (animation == null) {
            Log2.warnWith("No animation found for ephemera: " + type, this);
            return;
        }

        addAnimationEphemera(animation, fromPoint, toPoint, fromTime, color);
    }

    /**
     * The start is max(now, lastTextTime + onCharacterDelayMs). With a delay of 150 and the last
     * request at 1000, a call at 1050 starts at 1150, while a call at 1300 starts at 1300.
     * lastTextTime then takes the request time, not the start.
     */
    public void addAnimationEphemera(AnimationClip animation, Tile fromPoint, Tile toPoint, long fromTime, Color color) {
        if (animation == null) {
            return;
        }

        final long start = Math.max(turnState.getTimeMs(), lastTextTime + onCharacterDelayMs);

        lastTextTime = turnState.getTimeMs();

        addForegroundEphemera(MoveEffect.createFromPoints(animation, fromPoint, toPoint, fromTime, start, start + onCharacterLifetimeMs));
    }

    /**
     * Adds one TextureEffect per non-space character, all sharing one start time from the same
     * staggering rule as addAnimationEphemera. Null or empty text adds nothing.
     */
    public void showFloatingText(String value, Tile fromPoint, Tile toPoint, long fromTime, Color color) {
        if (value == null || value.isEmpty()) {
            return;
        }

        final long start = Math.max(turnState.getTimeMs(), lastTextTime + onCharacterDelayMs);

        lastTextTime = turnState.getTimeMs();

        // Starts at minus half the measured width so the text is centred; a width of 30 starts the
        // first glyph at -15.
        float xPos = -font.measureText(value, onCharacterFontSize) / 2f;
        final float spaceSize = font.measureSpace(onCharacterFontSize);

        for (int i = 0, length = value.length(); i < length; i++) {
            final char rune = value.charAt(i);

            // A space only moves the pen by the space width and adds no effect.
            if (' '  == rune) {
                xPos += spaceSize;
                continue;
            }

            // Boxed because the font measuring calls take a Character.
            final Character ascii = rune;

            final float advance = font.measureAdvance(ascii, onCharacterFontSize);
            final float leftBearing = font.measureLeftBearing(ascii, onCharacterFontSize);
            final float rightBearing = font.measureRightBearing(ascii, onCharacterFontSize);
            final float ascent = font.measureAscent(ascii, onCharacterFontSize);
            final float descent = font.measureDescent(ascii, onCharacterFontSize);

            // Each glyph is placed at the pen position plus its left bearing, with a vertical
            // offset of half its ascent upward, corrected by its right bearing.
            addForegroundEphemera(TextureEffect.create(font, fromPoint, toPoint, fromTime, rune,
                    xPos + leftBearing, 0f - ascent / 2f + rightBearing,  descent, ascent, color, start, start + onCharacterLifetimeMs));

            // The pen moves by the glyph's advance plus its left bearing.
            xPos += advance + leftBearing;

            // A '1' moves the pen by its advance a second time, which widens the gap after it.
            if (rune == '1') {
                xPos += advance;
            }
        }
    }

    /**
     * All on-character text and animations land in FOREGROUND_EFFECT.
     */
    public void addForegroundEphemera(Ephemera ephemera){
        addToLayer(EphemeraCategory.FOREGROUND_EFFECT, ephemera);
    }

    /**
     * Zero amounts, SICKNESS and RECOVERY_COUNTER changes, and calls while the HUD is hidden show
     * nothing. For the player, LIFE, MANA and XP become a tween over their HUD bar. Other cases
     * may spawn a stat icon, and they float a number unless the amount is exactly 1 and an icon
     * was shown. Gold +1 shows only the icon, gold +5 shows the icon and "+5", and an unlisted
     * stat at -3 shows "-3".
     */
    public void showResourceChange(GameSession2<?> session, CharacterBase activeEntity, CharacterStat type, long amount) {
        if (amount == 0L) {
            return;
        }

        if (type != null) {
            if (CharacterStat.SICKNESS == type || CharacterStat.RECOVERY_COUNTER == type) {
                return;
            }
        }

        if (session.getChatState().isHideHud()) {
            return;
        }

        final boolean playable = activeEntity.isPlayer();
        final String prefix = "+";

        if (playable && type != null && (CharacterStat.LIFE == type || CharacterStat.MANA == type || CharacterStat.XP == type)) {
            final Color color;
            int barNumber = 0;
            // Bar text is spaced by menuBarDelayMs from the last bar text, not from the start time
            // it was given.
            final long addAt = Math.max(lastMenuTextTime + menuBarDelayMs, turnState.getTimeMs());

            switch (type) {
                case LIFE: {
                    color = healthColor;
                    // Bars are numbered XP 0, LIFE 1, MANA 2 for HudLayout.getBarRect.
                    barNumber = 1;
                    break;
                }
                case MANA: {
                    color = manaColor;
                    barNumber = 2;
                    break;
                }
                case XP: {
                    color = xpColor;
                    barNumber = 0;
                    break;
                }
                default: {
                    return;
                }
            }

            // Positive amounts get a "+"; negative ones already carry "-" from the number
            // conversion. The tween runs between the bar rects given with the factors 0.3 and 1.2.
            final TextTweenAction tweened = new TextTweenAction(session, null, (amount > 0 ? prefix : "") + amount, TextRegion.FLOATING_TEXT, menuBarFontSize, color,
                    HudLayout.getBarRect(barNumber, 0.3f), HudLayout.getBarRect(barNumber, 1.2f), addAt, addAt + menuBarLifetimeMs);
            session.getChatState()
                    .addMenuFirst(tweened);
            lastMenuTextTime = turnState.getTimeMs();

            return;
        }

        boolean showOnScreen = false;

        if (type != null) {

            if (CharacterStat.GOLD == type) {
                showOnScreen = true;

                final EphemeraType ephemeraType = EphemeraType.RESOURCE_GOLD;
                // The gold icon is asked for one tile above the entity, and spawnEphemeraAt lifts
                // it one more. The other stat icons start on the entity's own tile.
                final Tile place = activeEntity.getLocation().up();
                final long addAt = activeEntity.getCreatedAt();

                spawnEphemeraAt(ephemeraType, place, addAt, otherColor);
            } else if (CharacterStat.PERCEPTION == type) {
                showOnScreen = true;

                final EphemeraType ephemeraType = EphemeraType.RESOURCE_PERCEPTION;
                final Tile place = activeEntity.getLocation();
                final long addAt = activeEntity.getCreatedAt();

                spawnEphemeraAt(ephemeraType, place, addAt, otherColor);
            } else if (CharacterStat.INTELLIGENCE == type) {
                showOnScreen = true;

                final EphemeraType ephemeraType = EphemeraType.RESOURCE_INTELLIGENCE;
                final Tile place = activeEntity.getLocation();
                final long addAt = activeEntity.getCreatedAt();

                spawnEphemeraAt(ephemeraType, place, addAt, otherColor);
            } else if (CharacterStat.STRENGTH == type) {
                showOnScreen = true;

                final EphemeraType ephemeraType = EphemeraType.RESOURCE_STRENGTH;
                final Tile place = activeEntity.getLocation();
                final long addAt = activeEntity.getCreatedAt();

                spawnEphemeraAt(ephemeraType, place, addAt, otherColor);
            } else if (CharacterStat.DEXTERITY == type) {
                showOnScreen = true;

                final EphemeraType ephemeraType = EphemeraType.RESOURCE_DEXTERITY;
                final Tile place = activeEntity.getLocation();
                final long addAt = activeEntity.getCreatedAt();

                spawnEphemeraAt(ephemeraType, place, addAt, otherColor);
            }
        }

        // The number is skipped only when an icon was shown and the amount is exactly 1.
        if (showOnScreen == false || amount != 1L) {
            showFloatingText((amount > 0 ? prefix : "") + amount, activeEntity.getLocation(), activeEntity.getLocation().up(), activeEntity.getCreatedAt(), otherColor);
        }
    }

    /**
     * Groups the highlights on this tile with this duration by rarity. Any rarity that still has
     * an item here (as itemState reports for the tile and duration) is spared, and the rest are
     * expired. With highlights of two rarities and only items of the first left, the second
     * rarity's highlights expire.
     */
    public void expireStaleEphemera(ItemState itemState, Tile tile, long duration) {
        final int highlightCount = highlights.size();

        if (highlightCount == 0) {
            return;
        }

        Map<Object, List<RarityHighlightEffect>> expirableHighlights = new HashMap<>();

        for (int j = 0; j < highlightCount; j++) {
            final RarityHighlightEffect effect = highlights.get(j);

            if (effect.getDuration() == duration && tile.equals(effect.getTile())) {
                List<RarityHighlightEffect> existing = expirableHighlights.get(effect.getRarity());

                if (existing == null) {
                    existing = new ArrayList<>();
                    expirableHighlights.put(effect.getRarity(), existing);
                }

                existing.add(effect);
            }
        }

        // No matching highlight means the item lookup is skipped.
        if (expirableHighlights.isEmpty()) {
            return;
        }

        final List<ItemInstance> itemsAtTile = itemState.getItems(tile, duration);
        final int itemCount = itemsAtTile.size();

        for (int i = 0; i < itemCount; i++) {
            final ItemInstance item = itemsAtTile.get(i);

            expirableHighlights.remove(item.getDefinition().getRarity());

            // Stops scanning items once every rarity is accounted for.
            if (expirableHighlights.isEmpty()) {
                break;
            }
        }

        if (expirableHighlights.isEmpty()) {
            return;
        }

        for (List<RarityHighlightEffect> remaining : expirableHighlights.values()) {
            for (int i = 0, size = remaining.size(); i < size; i++) {
                final RarityHighlightEffect highlight = remaining.get(i);

                highlight.expire();
            }
        }
    }

    /**
     * Recycles every entry in every layer, empties the layers and all side indexes, and resets the
     * projectile counter. onInit relies on it to start from nothing.
     */
    public void clearAll() {
        for (int i = 0; i < LAYER_COUNT; i++) {
            final EphemeraCategory layer = LAYERS[i];
            final List<Ephemera> remaining = layers.get(layer);

            for (int j = 0, size = remaining.size(); j < size; j++) {
                final Ephemera attached = remaining.get(j);

                attached.recycle();
            }

            remaining.clear();
        }

        textEphemera.clear();
        highlights.clear();
        timedEphemera.clear();

        activeProjectileCount = 0;
    }

    /**
     * Removes highlights whose getDuration() equals createdAt, and HostAware entries whose host
     * has that creation time. Every other entry is left in place.
     */
    public void removeForEntity(long createdAt) {
        for (int i = 0; i < LAYER_COUNT; i++) {
            final EphemeraCategory layer = LAYERS[i];
            final List<Ephemera> currentList = layers.get(layer);

            for (int j = 0, size = currentList.size(); j < size; j++) {
                final Ephemera ephemera = currentList.get(j);

                if (ephemera instanceof RarityHighlightEffect) {
                    if (ephemera.getDuration() != createdAt) {
                        continue;
                    }

                    highlights.remove(ephemera);
                } else if (ephemera instanceof HostAware) {
                    final CharacterBase character = ((HostAware) ephemera).getHost();

                    if (character == null || character.getCreatedAt() != createdAt) {
                        continue;
                    }
                } else {
                    continue;
                }

                currentList.remove(j);

                // Stepping back j and size keeps the loop on the entry that shifted into this
                // index after removal.
                j--;
                size--;

                // Recycled only after removal, so it is no longer reachable from a layer.
                ephemera.recycle();
            }
        }
    }

    public int getActiveProjectileCount() {
        return activeProjectileCount;
    }

    /**
     * Returns the live list, so callers see and can change the stored entries.
     */
    public List<Ephemera> getLayer(EphemeraCategory layer) {
        return layers.get(layer);
    }

    public EphemeraRegistry getAnimationLibrary() {
        return registrySource.get();
    }

    /**
     * The live list is returned, not a copy.
     */
    public List<EphemeraEffect> getTimedEphemera() {
        return timedEphemera;
    }

    public List<Ephemera> getTextEphemera() {
        return textEphemera;
    }

    /**
     * Expires every highlight whose getDuration() equals toTime and whose tile equals toPoint.
     */
    public void refreshMatchingEphemera(Tile fromPoint, Tile toPoint, long fromTime, long toTime) {
        final int highlightCount = highlights.size();

        if (highlightCount > 0) {
            for (int j = 0; j < highlightCount; j++) {
                final RarityHighlightEffect effect = highlights.get(j);

                if (effect.getDuration() == toTime && toPoint.equals(effect.getTile())) {
                    effect.expire();
                }
            }
        }
    }

    /**
     * Each active entry with a non-null per-turn event schedules that event on the tile of its
     * timer world point, passing its getDuration().
     */
    public void playAttachedText(GameSession2<?> session, int x) {
        for (int i = 0; i < LAYER_COUNT; i++) {
            final EphemeraCategory layer = LAYERS[i];
            final List<Ephemera> currentList = layers.get(layer);

            for (int j = 0, size = currentList.size(); j < size; j++) {
                final Ephemera ephemera = currentList.get(j);

                if (ephemera.isActiveFor(session)) {
                    final String subtitle = ephemera.getPerTurnEvent();

                    if (subtitle != null) {
                        final WorldPoint timer = ephemera.getTimer();
                        final Tile source = Tile.fromWorld(timer.getX(), timer.getY());

                        session.getEffectState().scheduleEvent(session, subtitle, source, source, ephemera.getDuration());
                    }
                }
            }
        }
    }

    /**
     * Opens a transaction only if none is open, and commits only the one it opened, so saving
     * inside a caller's transaction leaves that commit to the caller. Labelled EphemeraEffects are
     * stored with a null host. CharacterEphemera are stored with their host's unique id while the
     * host is alive. Anything else is logged and not stored.
     */
    @Override
    public void onSave(GameSession2<?> session) {
        Log2.infoWith("Saving ephemera state to database", this);

        boolean wasOpen = true;

        if (session.getDatabaseState().isInTransaction() == false) {
            session.getDatabaseState().beginTransaction();

            wasOpen = false;
        }

        final List<StoredEphemera> savable = new ArrayList<>();

        for (Map.Entry<EphemeraCategory, List<Ephemera>> entry : layers.entrySet()) {
            for (int i = 0, items = entry.getValue().size(); i < items; i++) {
                final Ephemera ephemera = entry.getValue().get(i);
                final String parentEffect;

                if (ephemera instanceof EphemeraEffect) {
                    final EphemeraEffect effect = (EphemeraEffect) ephemera;

                    if (effect.getLabel() != null && effect.getLabel().isEmpty() == false) {
                        parentEffect = effect.getLabel();

                        final WorldPoint timer = effect.getTimer();
                        final Tile origin = Tile.fromWorld(timer.getX(), timer.getY());
                        final StoredEphemera stored = new StoredEphemera(parentEffect, null, effect.getTurnLimit(), effect.getStartTime(), effect.getTimeLimit(), origin.getX(), origin.getY(),
                                ephemera.getDuration());

                        savable.add(stored);
                    } else {
                        Log2.infoWith("Dropping " + effect + " on saveToDatabase(), no parent guid.", this);
                    }
                } else if (ephemera instanceof CharacterEphemera) {
                    final CharacterEphemera effect = (CharacterEphemera) ephemera;
                    final CharacterBase host = effect.getHost();

                    if (host != null && host.isDead() == false) {
                        final WorldPoint timer = effect.getTimer();
                        final Tile origin = Tile.fromWorld(timer.getX(), timer.getY());
                        final StoredEphemera stored = new StoredEphemera(effect.getLabel(), host.getUniqueId(), effect.getTurnLimit(), effect.getStartTime(), effect.getTimeLimit(),
                                origin.getX(), origin.getY(), ephemera.getDuration());

                        savable.add(stored);
                    } else {
                        Log2.infoWith("Dropping " + effect + " on saveToDatabase(), host is null or dead.", this);
                    }
                } else {
                    Log2.infoWith("Not saving " + ephemera + " on saveToDatabase() - not savable type", this);
                }
            }
        }

        // The stored list is replaced as a whole, so entries dropped here are gone from the
        // database after the save.
        session.getDatabaseState().getEphemera().clear();
        session.getDatabaseState().getEphemera().put(savable);

        if (wasOpen == false) {
            session.getDatabaseState().commitTransaction();
        }
    }

}
