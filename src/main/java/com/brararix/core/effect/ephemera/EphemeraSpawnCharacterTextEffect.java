/*
 * Spells a short text over a character as a row of floating letters. loadParams reads size,
 * offsets, lifetime, layer, text, color and trigger settings. applySingle finds the character on
 * the target tile and computes one shared end time. It then creates a TextEphemera for each
 * non-space letter with the floating-text font, attaches it to that character and adds it to the
 * configured layer. The letters share every setting except their horizontal position.
 */
package com.brararix.core.effect.ephemera;

import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import app.notice.EphemeraCategory;
import app.notice.impl.TextEphemera;
import app.render.color.Color;
import app.text.font.FontMetrics;
import app.text.font.TextRegion;
import app.trigger.TriggerEvent;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class EphemeraSpawnCharacterTextEffect extends TileEffectBase<EphemeraSpawnCharacterEffectIniField>
                                              implements SingleTileEffectDefinition<EphemeraSpawnCharacterEffectIniField> {

    private String text;
    private Color textColor;
    private float  charWidth;
    private float  charHeight;
    private long   lifeTimeMs;
    private EphemeraCategory ephemeraLayer;
    private float  offsetX;
    private float  offsetY;
    private String triggerEvent;
    private TriggerEvent triggerType;

    public EphemeraSpawnCharacterTextEffect() {
        super(EphemeraSpawnCharacterTextEffect.class.getSimpleName(), "473a77c1-2d15-4828-91f5-604252c23704", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> params) {
        super.loadParams(params);

        this.charHeight     = ParseUtil.parseFloatWithFallback(params.get(EphemeraSpawnCharacterTextEffectIniField.CHARACTER_HEIGHT.getKey()),   EphemeraSpawnCharacterTextEffectIniField.CHARACTER_HEIGHT.getDefault());
        this.charWidth      = ParseUtil.parseFloatWithFallback(params.get(EphemeraSpawnCharacterTextEffectIniField.CHARACTER_WIDTH.getKey()),    EphemeraSpawnCharacterTextEffectIniField.CHARACTER_WIDTH.getDefault());
        this.offsetX        = ParseUtil.parseFloatWithFallback(params.get(EphemeraSpawnCharacterTextEffectIniField.PIXEL_OFF_X.getKey()),        EphemeraSpawnCharacterTextEffectIniField.PIXEL_OFF_X.getDefault());
        this.offsetY        = ParseUtil.parseFloatWithFallback(params.get(EphemeraSpawnCharacterTextEffectIniField.PIXEL_OFF_Y.getKey()),        EphemeraSpawnCharacterTextEffectIniField.PIXEL_OFF_Y.getDefault());
        this.lifeTimeMs     = ParseUtil.parseLongWithFallback(params.get(EphemeraSpawnCharacterTextEffectIniField.LIFE_TIME_MS.getKey()),         EphemeraSpawnCharacterTextEffectIniField.LIFE_TIME_MS.getDefault());
        this.ephemeraLayer  = EphemeraCategory.fromDisplayName(params.get(EphemeraSpawnCharacterTextEffectIniField.EPHEMERA_LAYER.getKey()));
        this.text           = params.get(EphemeraSpawnCharacterTextEffectIniField.TEXT.getKey());
        // When Color.parse yields null, white is used so every letter still has a color.
        this.textColor      = Color.parse(params.get(EphemeraSpawnCharacterTextEffectIniField.TEXT_COLOR.getKey()));
        if (textColor == null) {
            textColor = Color.WHITE;
        }
        this.triggerEvent   = params.get(EphemeraSpawnCharacterTextEffectIniField.TRIGGER_EVENT.getKey());
        this.triggerType    = TriggerEvent.fromValue(params.get(EphemeraSpawnCharacterTextEffectIniField.TRIGGER_TYPE.getKey()));
    }

    @Override
    public TileEffectDefinition<EphemeraSpawnCharacterEffectIniField> copy() {
        // Returns a fresh instance with nothing loaded, so loadParams has to run on it before use.
        return new EphemeraSpawnCharacterTextEffect();
    }

    @Override
    public void applySingle(final GameSession2<?> game, final Tile target, final long depth) {

        // Is there a character at this location?
        final CharacterBase charEph = findCharacterAt(game, target, depth);
        if (charEph == null) {
            return;
        }

        if (text == null || text.isEmpty()) {
            Log2.errorWith("No text in effect: " + super.getName(), this);
            return;
        }

        // A negative lifetime makes endTime -1 and the spawn is refused, so the text always has an
        // end; a lifetime of 1000 at session time 4000 ends at 5000.
        long endTime = lifeTimeMs < 0 ? -1 : game.getEphemeralStore().getTimeMs() + lifeTimeMs;
        if (endTime < 0) {
            Log2.errorWith("Attempt to spawn infinite text ephemera '" + getName() + "', skipping", this);
            return;
        }

        // For each letter, spawn a text ephemera
        // Fix the left offset as the total centered point
        final int charCount = text.length();
        // The starting offset centres the row: 3 letters of width 0.1 give -0.15, and the letters
        // land at -0.15, -0.05 and 0.05 before offsetX is added.
        float xOff = charCount * -1f / 2f * charWidth;

        // Grab the font texture library for spawning sub effects
        final FontMetrics fontTextures = game.getGameServices().getFontRegistry().getFont(TextRegion.FLOATING_TEXT);

        for (int i = 0; i < charCount; i++) {

            // Set the letter to add
            final char let = text.charAt(i);

            // Skip empties
            if (let == ' ') {
                // A skipped space still counts in the index used for positions, so it leaves a gap
                // one letter wide.
                continue;
            }

            // Generate the offset from the starting point
            final float x = xOff + i * charWidth;

            // Every letter gets the same end time, vertical offset, size and trigger, so the
            // letters appear and expire together.
            final TextEphemera letter = TextEphemera.create(charEph, fontTextures, let, this.textColor, endTime, x + offsetX, offsetY, charWidth, charHeight, triggerEvent, triggerType);
            game.getEphemeraState().addToLayer(ephemeraLayer, letter);
        }
    }
}
