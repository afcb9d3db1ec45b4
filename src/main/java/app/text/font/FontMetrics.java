/*
 * Holds per-character font measurements and turns them into on-screen sizes and wrapped lines. The
 * message constructor fills six character-keyed maps plus line metrics. The two-string
 * constructor, used by createEmpty, makes a font with empty maps and every metric set to 1. Each
 * measureX method scales a raw value by size * 0.005 / unitsPerEm, measureText sums those values
 * per character, and wrapText calls measureText repeatedly to split text at spaces.
 */
package app.text.font;

import app.config.proto.SettingsProto;
import app.util.log.Log2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FontMetrics {
    private final String fontName;
    private final String fontId;

    /**
     * Divisor for every measureX result; it must be non-zero, since float division by zero yields
     * Infinity or NaN.
     */
    private final int unitsPerEm;

    /**
     * Raw per-character values in font units; a character absent from a map reads as 0 through the
     * matching getX method.
     */
    private final Map<Character, Integer> advances;
    private final Map<Character, Integer> leftBearings;
    private final Map<Character, Integer> rightBearings;
    private final Map<Character, Integer> ascents;
    private final Map<Character, Integer> descents;

    /**
     * Maps a character to a string taken from the message options; getGlyph returns null for
     * characters not present.
     */
    private final Map<Character, String> glyphs;

    private final int lineHeight;
    private final int spaceUnits;
    private final int lineSpacing;

    /**
     * Copies scalar fields, then builds one map per repeated field: options into glyphs, notes
     * into advances, hints into left bearings, alerts into right bearings, tags into ascents and
     * links into descents.
     */
    public FontMetrics(SettingsProto.Message message) {
        fontId = message.getDescription();
        fontName = message.getName();

        unitsPerEm = message.getMinLevel();
        int lineHeight = message.getMaxLevel();

        spaceUnits = message.getTimeout();
        message.getRetries();
        lineSpacing = message.getFlags();

        Map<Character, String> map1 = new HashMap<>();
        int optionCount = message.getOptionsCount();
        for(int i = 0; i < optionCount; i++) {
            SettingsProto.Item3 option = message.getOptions(i);
            // A key longer than one character is only logged, and its first character is still
            // used. An empty key makes charAt(0) throw StringIndexOutOfBoundsException. A repeated
            // key overwrites the earlier entry.
            if(option.getKey().length() > 1) {
                Log2.errorWith("Invalid key - expected single character: " + option.getKey(), this);
            }

            map1.put(option.getKey().charAt(0), option.getValue());
        }

        Map<Character, Integer> map2 = new HashMap<>();
        int aCount = message.getNotesCount();
        for(int i = 0; i < aCount; i++) {
            SettingsProto.Attribute note = message.getNotes(i);
            if(note.getLabel().length() > 1) {
                Log2.errorWith("Invalid key - expected single character: " + note.getLabel(), this);
            }

            map2.put(note.getLabel().charAt(0), note.getAmount());
        }

        Map<Character, Integer> map3 = new HashMap<>();
        int bCount = message.getHintsCount();
        for(int i = 0; i < bCount; i++) {
            SettingsProto.Attribute hint = message.getHints(i);
            if(hint.getLabel().length() > 1) {
                Log2.errorWith("Invalid key - expected single character: " + hint.getLabel(), this);
            }

            map3.put(hint.getLabel().charAt(0), hint.getAmount());
        }

        Map<Character, Integer> map4 = new HashMap<>();
        int cCount = message.getAlertsCount();
        for(int i = 0; i < cCount; i++) {
            SettingsProto.Attribute alert = message.getAlerts(i);
            if(alert.getLabel().length() > 1) {
                Log2.errorWith("Invalid key - expected single character: " + alert.getLabel(), this);
            }

            map4.put(alert.getLabel().charAt(0), alert.getAmount());
        }

        Map<Character, Integer> map5 = new HashMap<>();
        int dCount = message.getTagsCount();
        // Tracks the tallest ascent for the line-height fallback below; because it starts at 0,
        // negative ascents never count.
        int maxAscent = 0;
        for(int i = 0; i < dCount; i++) {
            SettingsProto.Attribute tag = message.getTags(i);
            if(tag.getLabel().length() > 1) {
                Log2.errorWith("Invalid key - expected single character: " + tag.getLabel(), this);
            }

            char ch = tag.getLabel().charAt(0);
            Integer ascent = tag.getAmount();

            if(ascent > maxAscent) {
                maxAscent = ascent;
            }

            map5.put(ch, ascent);
        }

        Map<Character, Integer> map6 = new HashMap<>();
        int eCount = message.getLinksCount();
        for(int i = 0; i < eCount; i++) {
            SettingsProto.Attribute link = message.getLinks(i);
            if(link.getLabel().length() > 1) {
                Log2.errorWith("Invalid key - expected single character: " + link.getLabel(), this);
            }

            map6.put(link.getLabel().charAt(0), link.getAmount());
        }

        if(lineHeight <= 0) {
            // No line height given, fall back to the tallest ascent or 1
            if(maxAscent <= 0) {
                lineHeight = 1;
            }
            else {
                // For example, a line height of 0 with ascents of 600 and 750 gives 750; with no
                // tags at all it becomes 1.
                lineHeight = maxAscent;
            }
        }
        this.lineHeight = lineHeight;

        this.glyphs = Collections.unmodifiableMap(map1);
        this.advances = Collections.unmodifiableMap(map2);
        this.leftBearings = Collections.unmodifiableMap(map3);
        this.rightBearings = Collections.unmodifiableMap(map4);
        this.ascents = Collections.unmodifiableMap(map5);
        this.descents = Collections.unmodifiableMap(map6);
    }

    /**
     * Builds a font with no character data: per-character lookups return 0, and the line height,
     * spacing, space width and units per em are all 1. A null or empty id is replaced by a random
     * UUID.
     */
    public FontMetrics(String fontName, String fontId) {
        super();

        if(fontId == null || fontId.isEmpty()) {
            fontId = UUID.randomUUID().toString();
        }


        this.fontId = fontId;
        this.fontName = fontName;

        this.glyphs = Collections.emptyMap();
        this.advances = Collections.emptyMap();
        this.leftBearings = Collections.emptyMap();
        this.ascents = Collections.emptyMap();
        this.descents = Collections.emptyMap();
        this.rightBearings = Collections.emptyMap();

        this.unitsPerEm = 1;
        this.lineHeight = 1;
        this.spaceUnits = 1;
        this.lineSpacing = 1;
    }

    /**
     * Name and id are the same non-empty string, so no UUID is generated and every empty font
     * shares one id.
     */
    public static FontMetrics createEmpty() {
        return new FontMetrics("Empty Font", "Empty Font");
    }

    public int getAdvance(Character c) {
        Integer advance = advances.get(c);
        if(advance == null) {

            return 0;
        }

        return advance;
    }

    public float measureAdvance(Character c, float size) {
        // Scale shared by every measureX method: size * 0.005 / unitsPerEm. For example, size 40,
        // advance 500 and unitsPerEm 1000 give 0.2 * 0.5 = 0.1.
        float multiplier = size * 0.005f;

        float advance = (float) getAdvance(c) / (float) unitsPerEm;
        return multiplier * advance;
    }

    public int getRightBearing(Character c) {
        Integer bearing = rightBearings.get(c);
        if (bearing == null) {
            return 0;
        }

        return bearing;
    }

    public float measureRightBearing(Character c, float size) {
        float multiplier = size * 0.005f;

        float bearing = (float) getRightBearing(c) / (float) unitsPerEm;
        return multiplier * bearing;
    }

    public int getAscent(Character c) {
        Integer ascent = ascents.get(c);
        if (ascent == null) {
            return 0;
        }

        return ascent;
    }

    public float measureAscent(Character c, float size) {
        float multiplier = size * 0.005f;

        float ascent = (float) getAscent(c) / (float) unitsPerEm;
        return multiplier * ascent;
    }

    public int getDescent(Character c) {
        Integer descent = descents.get(c);
        if (descent == null) {
            return 0;
        }

        return descent;
    }

    public float measureDescent(Character c, float size) {
        float multiplier = size * 0.005f;

        float descent = (float) getDescent(c) / (float) unitsPerEm;
        return multiplier * descent;
    }

    public String getFontId() {
        return fontId;
    }

    public float measureLeftBearing(Character c, float size) {
        float multiplier = size * 0.005f;

        float ratio = (float) getLeftBearing(c) / (float) unitsPerEm;
        return multiplier * ratio;
    }

    public int getLeftBearing(Character c) {
        Integer bearing = leftBearings.get(c);
        if (bearing == null) {
            return 0;
        }

        return bearing;
    }

    /**
     * Uses the line height resolved in the constructor, so a font without a given line height
     * measures by its tallest ascent.
     */
    public float measureLineHeight(float size) {
        float multiplier = size * 0.005f;

        float ratio = (float) lineHeight / (float) unitsPerEm;
        return multiplier * ratio;
    }

    public float measureLineSpacing(float size) {
        float multiplier = size * 0.005f;

        float ratio = (float) lineSpacing / (float) unitsPerEm;
        return multiplier * ratio;
    }

    public String getGlyph(char c) {
        return glyphs.get(c);
    }

    /**
     * A null message measures 0. Each ' ' adds the space width instead of an advance entry, and
     * characters without an advance add nothing.
     */
    public float measureText(String message, float fontSize) {
        if (message == null) {
            return 0;
        }

        float total = 0;
        int msgSize = message.length();
        float space = measureSpace(fontSize);
        for (int i = 0; i < msgSize; i++) {
            Character at = message.charAt(i);
            if (at == ' ') {
                total += space;
                continue;
            }

            total += measureAdvance(at, fontSize);
        }

        return total;
    }

    public float measureSpace(float fontSize) {
        float multiplier = fontSize * 0.005f;

        float ratio = (float) spaceUnits / (float) unitsPerEm;
        return multiplier * ratio;
    }

    /**
     * Lines are taken from the front of a queue. A line that is too wide is cut at the last space
     * whose prefix fits, and the remainder goes back to the front so lines keep their order. For
     * example, with 'aa bb cc' where only 'aa bb' fits, the output starts with 'aa bb' and 'cc' is
     * processed next.
     */
    public List<String> wrapText(String message, float fontSize, float limit) {
        List<String> lines = new ArrayList<>();

        List<String> queue = new ArrayList<>();
        queue.add(message);

        while (!queue.isEmpty()) {
            String line = queue.remove(0);

            float length = measureText(line, fontSize);
            // The test is strict, so a line exactly as wide as the limit is still split.
            if (length < limit) {
                lines.add(line);
                continue;
            }

            int index = line.length();
            while (index != -1) {
                // Searches backward from index inclusive; the first pass starts at line.length(),
                // so the last space is tried first.
                index = line.lastIndexOf(' ', index);
                // With no usable space left, an empty string is added and the loop ends because
                // index is -1. The rest of this line is not added to the output.
                if (index == -1) {
                    Log2.warnWith("Unable to find space - can't trim message for popup", this);
                    lines.add("");
                    continue;
                }

                if (measureText(line.substring(0, index), fontSize) < limit) {
                    lines.add(line.substring(0, index));
                    // The space itself is dropped; the remainder starts after it.
                    queue.add(0, line.substring(index + 1));
                    break;
                }

                // Stepping past the rejected space makes the next lastIndexOf find an earlier one.
                index -= 1;
            }
        }
        return lines;
    }

    @Override
    public String toString() {
        return fontName;
    }
}
