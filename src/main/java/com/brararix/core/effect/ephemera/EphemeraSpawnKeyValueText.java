/*
 * Writes the value of a character's personal stat as floating text at the character standing on a
 * tile, spawning one TextEphemera per non-space character. loadParams parses sizes, offsets,
 * lifetime, layer, stat key, colour and trigger settings into fields. applySingle then finds the
 * character, reads the named stat, and lays the characters out centred on zero at a fixed spacing.
 * Each character goes onto the configured layer. A missing character, empty value or invalid
 * lifetime makes it return without spawning anything.
 */
package com.brararix.core.effect.ephemera;

import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.notice.EphemeraCategory;
import app.notice.impl.TextEphemera;
import app.render.color.Color;
import app.stat.personal.PersonalStat;
import app.text.font.FontMetrics;
import app.text.font.TextRegion;
import app.trigger.TriggerEvent;
import app.util.log.Log2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class EphemeraSpawnKeyValueText extends TileEffectBase<EphemeraSpawnKeyValueTextIniField>
    implements SingleTileEffectDefinition<EphemeraSpawnKeyValueTextIniField> {

    private String keyName;
    private Color textColor;
    private float charWidth;
    private float charHeight;
    private long lifeTimeMs;
    private EphemeraCategory ephemeraLayer;
    private float pixelOffsetX;
    private float pixelOffsetY;
    private String triggerEvent;
    private TriggerEvent triggerType;

    public EphemeraSpawnKeyValueText() {
        super(EphemeraSpawnKeyValueText.class.getSimpleName(), "47f61a4b-a8c1-4193-9ee9-8200a99627c2", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> parameters) {
        // Each call overwrites every field, and copy() yields an unconfigured instance, so
        // loadParams must run before applySingle.
        super.loadParams(parameters);

        final EphemeraSpawnKeyValueTextIniField charHeightField = EphemeraSpawnKeyValueTextIniField.CHARACTER_HEIGHT;
        charHeight = ParseUtil.parseFloatWithFallback(parameters.get(charHeightField.getKey()), charHeightField.getDefault());

        final EphemeraSpawnKeyValueTextIniField charWidthField = EphemeraSpawnKeyValueTextIniField.CHARACTER_WIDTH;
        charWidth = ParseUtil.parseFloatWithFallback(parameters.get(charWidthField.getKey()), charWidthField.getDefault());

        final EphemeraSpawnKeyValueTextIniField offsetXField = EphemeraSpawnKeyValueTextIniField.PIXEL_OFF_X;
        pixelOffsetX = ParseUtil.parseFloatWithFallback(parameters.get(offsetXField.getKey()), offsetXField.getDefault());

        final EphemeraSpawnKeyValueTextIniField offsetYField = EphemeraSpawnKeyValueTextIniField.PIXEL_OFF_Y;
        pixelOffsetY = ParseUtil.parseFloatWithFallback(parameters.get(offsetYField.getKey()), offsetYField.getDefault());

        final EphemeraSpawnKeyValueTextIniField lifeTimeField = EphemeraSpawnKeyValueTextIniField.LIFE_TIME_MS;
        lifeTimeMs = ParseUtil.parseLongWithFallback(parameters.get(lifeTimeField.getKey()), lifeTimeField.getDefault());

        final String ephemeraLayerName = parameters.get(EphemeraSpawnKeyValueTextIniField.EPHEMERA_LAYER.getKey());
        ephemeraLayer = EphemeraCategory.fromDisplayName(ephemeraLayerName);

        // Read without a fallback: a missing key leaves keyName null, which applySingle reports as
        // an error rather than using character_name.
        keyName = parameters.get(EphemeraSpawnKeyValueTextIniField.KEY_VALUE.getKey());

        final String textColorString = parameters.get(EphemeraSpawnKeyValueTextIniField.TEXT_COLOR.getKey());
        // Whenever Color.parse returns null, the text is drawn in white.
        textColor = Color.parse(textColorString);
        if (textColor == null) {
            textColor = Color.WHITE;
        }

        triggerEvent = parameters.get(EphemeraSpawnKeyValueTextIniField.TRIGGER_EVENT.getKey());
        triggerType = TriggerEvent.fromValue(parameters.get(EphemeraSpawnKeyValueTextIniField.TRIGGER_TYPE.getKey()));
    }

    @Override
    public TileEffectDefinition<EphemeraSpawnKeyValueTextIniField> copy() {
        return new EphemeraSpawnKeyValueText();
    }

    @Override
    public void applySingle(final GameSession2<?> parent, final Tile target, final long depth) {
        // With no character on the target tile there is nothing to label, so the method returns
        // silently.
        final CharacterBase character = TileEffectBase.findCharacterAt(parent, target, depth);
        if (character == null) {
            return;
        }

        if (keyName == null || keyName.isEmpty()) {
            Log2.errorWith("No keyValue name in effect: " + super.getName(), this);
            return;
        }

        final PersonalStat stat = character.getStats().findState(keyName);
        if (stat == null) {
            Log2.errorWith("No keyValue found for '" + keyName + "' in " + super.getName(), this);
            return;
        }

        final String textValue = stat.getValue();
        // An empty stat value is skipped without logging, unlike a missing stat.
        if (textValue == null || textValue.isEmpty()) {
            return;
        }

        // A negative lifetime maps to -1 and is refused, so every text ephemera has a finite end
        // time; a lifetime of 0 ends at the current time.
        final long ephemeraAliveUntilTime = lifeTimeMs >= 0 ? (parent.getEphemeralStore().getTimeMs() + lifeTimeMs) : -1;
        if (ephemeraAliveUntilTime < 0) {
            Log2.errorWith("Attempt to spawn infinite text ephemera '" + getName() + "', skipping", this);
            return;
        }
        final int textLength = textValue.length();
        // The text starts half its length to the left. For "Bob" with width 0.1 the origin is -1.5
        // * 0.1 = -0.15, putting the letters at -0.15, -0.05 and 0.05 before pixelOffsetX is
        // added.
        final float centerOrigin = -1f * textLength / 2f;
        final float drawOriginX = centerOrigin * charWidth;
        final FontMetrics fontMetrics = parent.getGameServices().getFontRegistry().getFont(TextRegion.FLOATING_TEXT);

        for (int i = 0; i < textLength; ++i) {
            final char val = textValue.charAt(i);
            // Spaces are not spawned, but i still advances, so each space leaves a gap one
            // charWidth wide.
            if (val == ' ') {
                continue;
            }
            final TextEphemera displayText
                    = TextEphemera.create(
                    character,
                    fontMetrics,
                    val,
                    textColor,
                    ephemeraAliveUntilTime,
                    drawOriginX + i * charWidth + pixelOffsetX,
                    pixelOffsetY,
                    charWidth,
                    charHeight,
                    triggerEvent,
                    triggerType
            );
            // Every character is its own ephemera on the same layer, and all of them share the end
            // time and trigger settings.
            parent.getEphemeraState().addToLayer(ephemeraLayer, displayText);
        }
    }
}
