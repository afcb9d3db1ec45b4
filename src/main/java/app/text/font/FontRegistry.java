/*
 * Builds FontMetrics for every font in a settings batch, indexed by font id. It also maps each
 * text region to a font id taken from the batch's extra data. getFont resolves a region through
 * that map, falling back to the EVERY_WHERE_ELSE region and then to an empty default font.
 */
package app.text.font;

import app.config.proto.AnimationParser;
import app.config.proto.SettingsProto;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FontRegistry {
    private final FontMetrics defaultFont;

    private final Map<String, FontMetrics> fontsById;
    private final Map<TextRegion, String> regionFonts;

    public FontRegistry(SettingsProto.Batch batch) {
        Map<String, FontMetrics> fontsById;
        fontsById = new HashMap<>();

        Map<TextRegion, String> regionFonts;
        regionFonts = new HashMap<>();

        int fontCount = batch.getFontsCount();
        for(int i = 0; i < fontCount; i++) {
            SettingsProto.Message message = batch.getFonts(i);
            FontMetrics metrics = new FontMetrics(message);

            // A later font with the same id replaces the earlier one.
            fontsById.put(metrics.getFontId(), metrics);
        }

        Map<String,String> fontAssociations = AnimationParser.toStringMap(batch.getExtra());
        if(fontAssociations != null) {
            // Associations exists so we'll create those links
            for (TextRegion region : TextRegion.values()) {
                String fontId = fontAssociations.get(region.getKey());

                // Every region gets an entry even when the associations hold no id for it; that
                // null value later sends getFont to the fallback.
                regionFonts.put(region, fontId);
            }
        }

        this.defaultFont = FontMetrics.createEmpty();

        this.fontsById = Collections.unmodifiableMap(fontsById);
        this.regionFonts = Collections.unmodifiableMap(regionFonts);
    }

    public FontMetrics getFont(TextRegion region) {
        String fontKey = regionFonts.get(region);

        if(fontKey == null) {
            TextRegion where = TextRegion.EVERY_WHERE_ELSE;
            if(where == region) {
                return defaultFont;
            }

            return getFont(where);
        }

        // An id that names no loaded font returns null here, not the default font.
        return fontsById.get(fontKey);
    }
}
