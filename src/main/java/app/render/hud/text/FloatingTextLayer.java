/*
 * Draws scrolling lines of yellow text that move up the screen over time, each line centred on x =
 * 0. render turns the scroll state into a starting row position, steps down one row per line, and
 * calls drawLine for each row that is low enough to show. drawLine measures the line first, then
 * draws each glyph as its own textured quad through the shared buffers. Once the scroll position
 * passes the bottom of all the lines, the scroll state is reset. upload must run first to create
 * the vertex array and write the four quad indices.
 */
package app.render.hud.text;

import app.render.color.Color;
import app.render.gl.RenderApi;
import app.render.buffer.TexturedVertexBuffer;
import app.render.buffer.ShortIndexBuffer;
import app.render.buffer.PrimitiveType;
import app.render.gl.MatrixOps;
import app.render.gl.Uniform;
import app.render.gl.VertexAttribute;
import app.render.shader.MenuProgram;
import app.render.tiles.TileLayer;
import app.texture.source.TextureSource;
import app.texture.source.TextureGroup;
import app.text.font.FontMetrics;
import app.text.font.TextRegion;
import app.geometry.Edge;
import app.util.log.Log2;
import app.game.session.GameSession2;
import app.hud.layout.HudLayout;

public class FloatingTextLayer<U> implements TileLayer<U> {

    private final Color textColor = Color.of(1.0F, 1.0F, 0.0F, 1.0F);
    /**
     * The four corners of one quad, drawn as a triangle fan.
     */
    private final short[] quadIndices = {0, 1, 2, 3};
    private final int[] vertexArray = new int[1];
    private final MenuProgram<U> program;
    private final RenderApi<U> device;
    private final TexturedVertexBuffer<U> glyphBatch;
    private final ShortIndexBuffer<U> indexBuffer;
    /**
     * This matrix is reset once here and not changed anywhere else in this class, so every glyph
     * gets the same matrix.
     */
    private final MatrixOps<U> textState;

    public FloatingTextLayer(MenuProgram<U> program, RenderApi<U> device) {
        this.program = program;
        this.device = device;
        // Sized for one four-vertex quad with two sets of texture coordinates.
        glyphBatch = new TexturedVertexBuffer<>(device, 4, 2, 2);
        indexBuffer = new ShortIndexBuffer<>(device, 4);
        textState = device.acquireMatrixOps();
        textState.reset();
    }

    /**
     * Centres the text on x, then draws one quad per visible glyph, uploading and drawing each
     * glyph separately.
     */
    private void drawLine(U target, FontMetrics metrics, TextureSource textures, String text, float x, float y, float scale) {
        float spaceWidth = metrics.measureSpace(scale);
        int len = text.length();
        float totalWidth = 0.0F;

        // This measuring pass treats only ' ' specially; every other character is measured by its
        // advance.
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);

            if (' ' == ch) {
                totalWidth += spaceWidth;
            } else {
                totalWidth += metrics.measureAdvance(ch, scale);
            }
        }

        Color color = textColor;
        float red = color.red();
        float green = color.green();
        float blue = color.blue();
        float alpha = color.alpha();
        VertexAttribute<U> positionAttr = program.getPositionAttribute();
        VertexAttribute<U> srcColorAttr = program.getSrcColorAttribute();
        VertexAttribute<U> bgTexCoordAttr = program.getBgTextureCoordAttribute();
        VertexAttribute<U> menuTexCoordAttr = program.getMenuTextureCoordAttribute();
        Uniform<U> matrixUniform = program.getMatrixUniform();
        // Starts half the measured width to the left. For example, a width of 0.4 at x = 0 starts
        // the pen at -0.2.
        float penX = x - totalWidth / 2.0F;

        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);

            if (ch == ' ') {
                penX += spaceWidth;
                continue;
            }

            if (ch == '\t') {
                penX += 4 * spaceWidth;
                continue;
            }

            // A glyph with no texture is logged and replaced by one space width.
            Edge region = textures.findByName(metrics.getGlyph(ch));

            if (region == null) {
                Log2.error("Missing texture for '" + ch + "'");
                penX += spaceWidth;
                continue;
            }

            // The quad spans penX + left to penX + left + right on x, and y + top down to y +
            // bottom on y.
            Character character = Character.valueOf(ch);
            float left = metrics.measureLeftBearing(character, scale);
            float top = metrics.measureRightBearing(character, scale);
            float right = metrics.measureDescent(character, scale);
            float bottom = top - metrics.measureAscent(character, scale);
            float advance = metrics.measureAdvance(character, scale);
            glyphBatch.clear();
            glyphBatch.addCoord(penX + left, y + top);
            glyphBatch.addCoord(penX + left, y + bottom);
            glyphBatch.addCoord(penX + left + right, y + bottom);
            glyphBatch.addCoord(penX + left + right, y + top);
            glyphBatch.addRepeated(4, red, green, blue, alpha);
            glyphBatch.addQuadTexCoords(0, region);
            // Every vertex's second texture coordinate set is filled with -1.
            glyphBatch.addTextureCoord(1, -1.0F, -1.0F);
            glyphBatch.addTextureCoord(1, -1.0F, -1.0F);
            glyphBatch.addTextureCoord(1, -1.0F, -1.0F);
            glyphBatch.addTextureCoord(1, -1.0F, -1.0F);
            matrixUniform.setFloats(target, textState.getMatrix());
            glyphBatch.upload(target);
            positionAttr.enable(target);
            device.setAttributePointer(target, positionAttr, glyphBatch.getStride(), 0L);
            srcColorAttr.enable(target);
            device.setAttributePointer(target, srcColorAttr, glyphBatch.getStride(), glyphBatch.getOffsetBytes());
            bgTexCoordAttr.enable(target);
            device.setAttributePointer(target, bgTexCoordAttr, glyphBatch.getStride(), glyphBatch.getTextureOffset(0));
            menuTexCoordAttr.enable(target);
            device.setAttributePointer(target, menuTexCoordAttr, glyphBatch.getStride(), glyphBatch.getTextureOffset(1));
            indexBuffer.upload(target);
            device.drawElements(target, PrimitiveType.TRIANGLE_FAN, indexBuffer.getCount());
            device.unbindArrayBuffer(target);
            device.unbindElementArrayBuffer(target);
            positionAttr.disable(target);
            srcColorAttr.disable(target);
            menuTexCoordAttr.disable(target);
            bgTexCoordAttr.disable(target);
            // The pen moves by the glyph's advance, not by the width of its quad.
            penX += advance;
        }

    }

    /**
     * Does nothing when there are no lines. Otherwise it draws rows from top - 1 downward, spaced
     * step apart.
     */
    @Override
    public void render(GameSession2<U> session, U target) {
        int count = session.getResourceState().getLineCount();

        if (count == 0) {
            return;
        }

        FontMetrics font = session.getGameServices().getFontRegistry().getFont(TextRegion.BODY);
        float textScale = HudLayout.getSlotSize();
        // Row spacing follows the aspect ratio: 2 gives a step of 0.1.
        float step = session.getGlobalStore().getAspectRatio() * 0.05F;
        long startTime = session.getResourceState().getScrollOffset();
        // Scroll speed divided by screen height, times the scroll offset. For example, a speed of
        // 500, a height of 1000 and an offset of 4 give a top of 2.
        float top = session.getResourceState().getScrollSpeed() / session.getGlobalStore().getScreenHeight() * startTime;
        // With 3 lines and a step of 0.1, the bottom is 0.3 + 2 + 0.1 = 2.4.
        float bottom = count * step + 2.0F + step;

        // All lines have scrolled past the top of the screen
        if (top >= bottom) {
            // The reset happens without returning, so this frame still draws with the values
            // computed above.
            session.getResourceState().reset();
        }

        session.getProgramBase().setProgram(target, program);
        session.getProgramBase().setState(target, TextureGroup.MENUS_AND_TEXT);
        program.getTextureUniform().setInt(target, 0);
        session.getProgramBase().setBlend(target, true, device.getBlendFactorOne(), device.getBlendFactorOneMinusSrcAlpha());
        TextureSource textureSource = session.getProgramBase().getState(TextureGroup.MENUS_AND_TEXT);
        device.bindVertexArray(target, vertexArray[0]);
        float rowY = top - 1.0F;

        for (int i = 0; i < count; i++) {

            // Rows at 1 or above are not drawn but still move rowY down by one step.
            if (rowY < 1.0F) {
                String text = session.getResourceState().getLine(i);

                if (text != null) {
                    drawLine(target, font, textureSource, text, 0.0F, rowY, textScale);
                }

            }

            rowY -= step;

            // Stops once the previous row is below -1. With a top of 0 and a step of 0.1, rows at
            // -1.0 and -1.1 are drawn, then the loop stops.
            if ((rowY + step) < -1.0F) {
                break;
            }

        }

        // Puts back 0, undoing the bindVertexArray call above.
        device.bindVertexArray(target, 0);
    }

    /**
     * Returns false, without creating the vertex array, if either buffer fails to initialise.
     */
    @Override
    public boolean upload(GameSession2<U> session, U target) {

        if (!glyphBatch.initialize(target)) {
            return false;
        }

        if (!indexBuffer.initialize(target)) {
            return false;
        }

        device.generateVertexArrays(target, 1, vertexArray, 0);
        // Rewinds the buffer before writing so that the four indices start at the beginning.
        indexBuffer.rewind();
        indexBuffer.putIndices(quadIndices);
        return true;
    }

    @Override
    public String getName() {
        return FloatingTextLayer.class.getSimpleName();
    }
}
