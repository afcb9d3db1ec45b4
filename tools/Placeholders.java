import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Paints the six placeholder texture sheets of src/main/res/drawable and writes their regions into
 * the bundle. Run from the project's root: java tools/Placeholders.java
 *
 * The font is DejaVu Sans (Debian's fonts-dejavu-core), drawn white at 32 pixels per em in shelves
 * at the top of the "Menus and Text" sheet (printable ASCII) and of the "Ephemera" sheet (the
 * floating numbers); the block from "# Glyphs" to the end of the fonts entry is written anew with
 * the glyph regions and the font's metrics in font units. Every other layer line of the bundle
 * gets the next 16x16 cell of its group's sheet (row-major from the top left, under the glyphs)
 * and its own colour, in one plain shape: tiles and menu graphics fill the cell, characters are
 * discs, items diamonds, decorators small squares, ephemera discs, highlights a see-through square.
 */
public class Placeholders {
    static final String BUNDLE = "src/main/txtpb/proto_config.txtpb";
    static final String TTF = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    static final int CELL = 16;
    static final int PX = 32;

    /** One sheet: file, size, glyphs, shape of its textures ('R' cell, 'O' disc, 'D' diamond, 'S' small square), colour. */
    record Sheet(String file, int w, int h, String glyphs, char shape, float hue, float sat, float bright) {}

    static final Map<String, Sheet> SHEETS = new LinkedHashMap<>();
    static {
        StringBuilder ascii = new StringBuilder();
        for (char c = '!'; c <= '~'; c++) {
            ascii.append(c);
        }
        // A line feed reaches the text drawing in one popup message; the font gives it no ink and no advance.
        SHEETS.put("Menus and Text", new Sheet("menu_text_texture", 512, 256, ascii + "\n", 'R', 0.6f, 0.45f, 0.45f));
        SHEETS.put("Ephemera", new Sheet("ephemera_texture", 256, 128, "0123456789+-", 'O', 0.1f, 0.7f, 1f));
        SHEETS.put("Bg Tiles", new Sheet("tiles_texture", 64, 64, "", 'R', 0.08f, 0.35f, 0.4f));
        SHEETS.put("Characters", new Sheet("character_texture", 64, 64, "", 'O', 0.6f, 0.75f, 0.95f));
        SHEETS.put("Items", new Sheet("item_texture", 64, 64, "", 'D', 0.0f, 0.6f, 1f));
        SHEETS.put("Decorators", new Sheet("decorator_texture", 64, 64, "", 'S', 0.15f, 0.6f, 1f));
    }

    public static void main(String[] args) throws Exception {
        Font em = Font.createFont(Font.TRUETYPE_FONT, new File(TTF));
        int unitsPerEm = unitsPerEm(TTF);
        int scale = unitsPerEm / PX;
        Font units = em.deriveFont((float) unitsPerEm);
        Font pixels = em.deriveFont((float) PX);
        FontRenderContext frc = new FontRenderContext(null, true, true);
        var line = units.getLineMetrics("Ag", frc);

        StringBuilder glyphLines = new StringBuilder("# Glyphs of the font below (tools/Placeholders.java)\n");
        StringBuilder font = new StringBuilder();
        Map<String, BufferedImage> images = new LinkedHashMap<>();
        Map<String, int[]> next = new LinkedHashMap<>();
        for (Map.Entry<String, Sheet> e : SHEETS.entrySet()) {
            Sheet s = e.getValue();
            BufferedImage img = new BufferedImage(s.w, s.h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g.setColor(Color.WHITE);
            int x = 0, y = 0, rowHeight = 0;
            for (char c : s.glyphs.toCharArray()) {
                GlyphVector gv = pixels.createGlyphVector(frc, String.valueOf(c));
                // The pixel box plus one clear pixel around it, so neighbours never bleed in.
                Rectangle b = gv.getPixelBounds(frc, 0, 0);
                int w = b.width + 2, h = b.height + 2;
                if (x + w > s.w) {
                    x = 0;
                    y += rowHeight;
                    rowHeight = 0;
                }
                g.drawGlyphVector(gv, x + 1 - b.x, y + 1 - b.y);
                String name = quote(c < ' ' ? String.format("glyph_%02x", (int) c) : "glyph_" + c);
                glyphLines.append(layer(e.getKey(), name, s, x, y, w, h)).append('\n');
                if (e.getKey().equals("Menus and Text")) {
                    String k = quote(String.valueOf(c));
                    int advance = Math.round(units.createGlyphVector(frc, String.valueOf(c)).getGlyphMetrics(0).getAdvanceX());
                    font.append(String.format("  options { key: %s value: %s } notes { label: %s amount: %d } hints { label: %s amount: %d }"
                            + " alerts { label: %s amount: %d } tags { label: %s amount: %d } links { label: %s amount: %d }\n",
                            k, name, k, advance, k, (b.x - 1) * scale, k, (1 - b.y) * scale, k, h * scale, k, w * scale));
                }
                x += w;
                rowHeight = Math.max(rowHeight, h);
            }
            g.dispose();
            images.put(e.getKey(), img);
            // Cells start on the first whole cell row under the glyphs.
            next.put(e.getKey(), new int[]{(y + rowHeight + CELL - 1) / CELL * CELL, 0});
        }
        int space = Math.round(units.createGlyphVector(frc, " ").getGlyphMetrics(0).getAdvanceX());
        glyphLines.append("\n# --- Font (FontRegistry, FontMetrics): description = id, min_level = units per em, max_level = line height,\n")
                .append("#     timeout = space width, flags = line spacing; per glyph (font units, as UiRenderer and FloatingTextLayer draw it):\n")
                .append("#     options = texture, notes = advance, hints = left edge, alerts = top edge above the baseline, tags = height, links = width ---\n")
                .append(String.format("fonts {\n  description: \"font_main\" name: \"Main\" min_level: %d max_level: %d timeout: %d flags: %d\n",
                        unitsPerEm, Math.round(line.getAscent() + line.getDescent()), space, Math.round(line.getLeading())))
                .append(font).append("}\n");

        String bundle = Files.readString(Path.of(BUNDLE));
        bundle = bundle.replaceFirst("(?s)# Glyphs of the font below.*?\nfonts \\{.*?\n\\}\n", Matcher.quoteReplacement(glyphLines.toString()));
        Pattern layer = Pattern.compile("layer \\{ label: \"([^\"]*)\" name: (\"(?:[^\"\\\\]|\\\\.)*\") alpha: \\S+ beta: \\S+ gamma: \\S+ delta: \\S+ \\}");
        StringBuilder out = new StringBuilder();
        for (String text : bundle.split("\n", -1)) {
            Matcher m = layer.matcher(text);
            if (m.lookingAt() && !m.group(2).startsWith("\"glyph_")) {
                Sheet s = SHEETS.get(m.group(1));
                int[] at = next.get(m.group(1));
                int x = at[1] * CELL, y = at[0];
                if (y + CELL > s.h) {
                    throw new IllegalStateException(m.group(1) + " has no free cell left: make its sheet bigger");
                }
                at[1] = (at[1] + 1) % (s.w / CELL);
                if (at[1] == 0) {
                    at[0] += CELL;
                }
                paint(images.get(m.group(1)), s, m.group(2), x, y);
                text = layer(m.group(1), m.group(2), s, x, y, CELL, CELL) + text.substring(m.end());
            } else if (text.startsWith("layer {") && !m.lookingAt()) {
                System.err.println("Left as it is (not one layer { label name alpha beta gamma delta } line): " + text);
            }
            out.append(text).append('\n');
        }
        Files.writeString(Path.of(BUNDLE), out.substring(0, out.length() - 1));
        for (Map.Entry<String, Sheet> e : SHEETS.entrySet()) {
            ImageIO.write(images.get(e.getKey()), "png", new File("src/main/res/drawable/" + e.getValue().file + ".png"));
        }
    }

    /** Paints a texture's shape; the n-th cell of a sheet takes the hue n golden-ratio steps on. */
    static void paint(BufferedImage img, Sheet s, String name, int x, int y) {
        int n = (y / CELL) * (s.w / CELL) + x / CELL;
        boolean highlight = name.contains("highlight") || name.equals("\"player_walk\"");
        // Tiles take turns dark and light, so floor and wall differ in more than hue.
        float bright = s.file.equals("tiles_texture") ? s.bright + 0.25f * (n % 2) : s.bright;
        Color rgb = Color.getHSBColor((s.hue + n * 0.618034f) % 1f, s.sat, bright);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb.getRed(), rgb.getGreen(), rgb.getBlue(), highlight ? 0x66 : 0xff));
        switch (highlight ? 'R' : s.shape) {
            case 'O' -> g.fillOval(x + 1, y + 1, CELL - 2, CELL - 2);
            case 'D' -> g.fillPolygon(new Polygon(new int[]{x + 8, x + 15, x + 8, x + 1}, new int[]{y + 1, y + 8, y + 15, y + 8}, 4));
            case 'S' -> g.fillRect(x + 4, y + 4, CELL - 8, CELL - 8);
            default -> g.fillRect(x, y, CELL, CELL);
        }
        g.dispose();
    }

    /** A layer line: x1,x2 across the sheet, y1,y2 up from its bottom edge. */
    static String layer(String label, String name, Sheet s, int x, int y, int w, int h) {
        return String.format("layer { label: \"%s\" name: %s alpha: %s beta: %s gamma: %s delta: %s }", label, name,
                num(x, s.w), num(s.h - y - h, s.h), num(x + w, s.w), num(s.h - y, s.h));
    }

    static String num(int part, int whole) {
        return new BigDecimal((double) part / whole).stripTrailingZeros().toPlainString();
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    /** unitsPerEm from the font's head table. */
    static int unitsPerEm(String ttf) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(ttf, "r")) {
            f.seek(4);
            int tables = f.readUnsignedShort();
            for (int i = 0; i < tables; i++) {
                f.seek(12 + 16L * i);
                byte[] tag = new byte[4];
                f.readFully(tag);
                f.readInt();
                if (new String(tag).equals("head")) {
                    f.seek(f.readInt() + 18L);
                    return f.readUnsignedShort();
                }
            }
        }
        throw new IllegalStateException("no head table in " + ttf);
    }
}
