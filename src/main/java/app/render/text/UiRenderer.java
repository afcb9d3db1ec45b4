/*
 * Draws the menu and HUD layer with one shader program, choosing which entity lists to draw from
 * the current mode. render draws each entity's textured quad through drawWidget and its label
 * through drawWidgetText and drawText. In GAME_PLAY it also draws the player's effect icons
 * through drawAnimation, with their turn counts. Every draw clears the shared spriteBatch, writes
 * four vertices, uploads them, points the four attributes at the buffer and draws the index buffer
 * as a triangle fan. upload must run before render: it initializes both buffers, fills the indices
 * and generates the vertex array that render binds.
 */
package app.render.text;

import app.animation.model.AnimationClip;
import app.render.gl.MatrixOps;
import app.render.gl.RenderApi;
import app.render.gl.VertexAttribute;
import app.render.buffer.ShortIndexBuffer;
import app.render.buffer.TexturedVertexBuffer;
import app.render.gl.Uniform;
import app.render.shader.MenuProgram;
import app.render.color.Color;
import app.render.tiles.TileLayer;
import app.text.font.FontMetrics;
import app.text.font.TextRegion;
import app.state.CameraController;
import app.state.MenuManager;
import app.state.TurnState;
import app.hud.config.HorizontalAlignment;
import app.hud.config.VerticalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.Entity;
import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.XyTransform;
import app.texture.source.TextureGroup;
import app.texture.source.TextureSource;
import app.game.session.GameSession2;
import app.render.buffer.PrimitiveType;
import app.effects.ActiveEffect;
import app.effects.EffectDefinition;
import app.animation.model.AnimationLibrary;
import app.util.log.Log2;

import java.util.List;

/**
 * One instance owns its vertex buffer, index buffer and matrix stack, and reuses them for every
 * quad it draws, so draws run one after another on the same state.
 */
public class UiRenderer<U> implements TileLayer<U> {
    /**
     * Text region whose font render looks up once per frame for the effect turn counts.
     */
    private static final TextRegion hudLayer = TextRegion.HUD;
    private static final VerticalAlignment defaultVerticalAlign = VerticalAlignment.BOTTOM;
    private static final HorizontalAlignment defaultHorizontalAlign = HorizontalAlignment.LEFT;
    /**
     * Opaque grey used only for the effect turn-count text.
     */
    private static final Color countColor = Color.of(0.6f, 0.6f, 0.6f, 1.0f);

    // Texture info
    private TextureGroup currentLayer;

    // Buffers
    private final short[] quadIndices = { 0, 1, 2, 3 };
    /**
     * Rebuilt for every quad: positions, then colors, then texture coordinates for slot 0
     * (background or glyph) and slot 1 (overlay), each slot given four entries.
     */
    private final TexturedVertexBuffer<U> spriteBatch;
    /**
     * Holds the indices 0 to 3, put in once by upload and drawn for every quad.
     */
    private final ShortIndexBuffer<U> meshBuffer;
    /**
     * One-element array because generateVertexArrays writes its result into an array at an offset. It is
     * filled in upload and bound for the whole of render.
     */
    private final int[] vertexArray = new int[1];
    /**
     * Computed once in the constructor and returned unchanged by getName.
     */
    private final String label;

    // Matrix stack
    private final MatrixOps<U> transformStack;  // Stack for transformation matrices

    // Shader info
    private final RenderApi<U> drawContext;  // Context to execute low-level draw commands like glDraw, glEnable
    private final MenuProgram<U> program; // Shader program providing the attributes and uniforms

    /**
     * No GPU objects are created here; the buffers only get their GPU side when upload calls
     * initialize.
     */
    public UiRenderer(MenuProgram<U> program, RenderApi<U> drawContext) {
        this.program = program;
        this.drawContext = drawContext;

        this.spriteBatch = new TexturedVertexBuffer<>(drawContext,4, 2, 2);
        this.meshBuffer = new ShortIndexBuffer<U>(drawContext,4);
        this.transformStack = drawContext.acquireMatrixOps();
        this.label = UiRenderer.class.getSimpleName();
    }

    /**
     * Draws one animation frame over rect: the frame name comes from the clip at the turn clock,
     * and its texture bounds are looked up by name in layer. If either lookup fails, it logs and
     * returns before the buffers are touched.
     */
    private void drawAnimation(U dc, Rect rect, AnimationClip clip, MenuManager state, TurnState turnState, TextureSource layer) {
        String textureGuid = clip.getNameFrames().itemAtClock(turnState, 0L);
        if (textureGuid == null) {
            Log2.error("No texture found in animation");
            return;
        }

        // Get the bounds
        Edge bounds = layer.findByName(textureGuid);
        if (bounds == null) {
            Log2.error("No bounds for guid " + textureGuid);
            return;
        }

        // Reset the vertex data
        spriteBatch.clear();

        // Get the vertex attributes
        final VertexAttribute<U> positionAttribute = program.getPositionAttribute();
        final VertexAttribute<U> colorAttribute = program.getSrcColorAttribute();
        final VertexAttribute<U> defaultCoordAttribute = program.getBgTextureCoordAttribute();
        final VertexAttribute<U> overlayCoordAttribute = program.getMenuTextureCoordAttribute();
        final Uniform<U> transformUniform = program.getMatrixUniform();

        // Load the identity transform
        transformStack.reset();
        // An identity matrix means the rect's coordinates are drawn as given, with no widget
        // placement or animation.
        transformUniform.setFloats(dc, transformStack.getMatrix());

        // Quad positions from the rect
        spriteBatch.addQuad(rect);

        // White is applied to all four vertices as the tint.
        Color c = Color.WHITE;
        spriteBatch.addRepeated(4, c.red(), c.green(), c.blue(), c.alpha());

        // The default texture is unused here, so its coords are placeholders
        spriteBatch.addTextureCoord(0, -1, -1);
        spriteBatch.addTextureCoord(0, -1, -1);
        spriteBatch.addTextureCoord(0, -1, -1);
        spriteBatch.addTextureCoord(0, -1, -1);

        // The frame's texture bounds go into the overlay slot 1, since slot 0 was filled with
        // placeholders above.
        spriteBatch.addQuadTexCoords(1, bounds);

        // At this point we are ready to draw, so send to GPU
        spriteBatch.upload(dc);

        // Set the vertex state pointer into the vertex buffer
        positionAttribute.enable(dc);
        // All four attributes share the buffer's stride. Positions start at byte 0, colors at
        // getOffsetBytes, and each texture slot at its own getTextureOffset.
        drawContext.setAttributePointer(dc, positionAttribute, spriteBatch.getStride(), 0L);

        colorAttribute.enable(dc);
        drawContext.setAttributePointer(dc, colorAttribute, spriteBatch.getStride(), spriteBatch.getOffsetBytes());

        defaultCoordAttribute.enable(dc);
        drawContext.setAttributePointer(dc, defaultCoordAttribute, spriteBatch.getStride(), spriteBatch.getTextureOffset(0));

        overlayCoordAttribute.enable(dc);
        drawContext.setAttributePointer(dc, overlayCoordAttribute, spriteBatch.getStride(),spriteBatch.getTextureOffset(1));

        // Do the draw
        meshBuffer.upload(dc);
        // The four indices 0,1,2,3 drawn as a fan give the triangles (0,1,2) and (0,2,3), which
        // cover the quad.
        drawContext.drawElements(dc, PrimitiveType.TRIANGLE_FAN, meshBuffer.getCount());

        // Cleanup
        drawContext.unbindArrayBuffer(dc);
        // Unbinding and disabling after every draw leaves no buffer or attribute state for the
        // next quad to inherit.
        drawContext.unbindElementArrayBuffer(dc);

        positionAttribute.disable(dc);
        colorAttribute.disable(dc);
        defaultCoordAttribute.disable(dc);
        overlayCoordAttribute.disable(dc);
    }

    /**
     * Draws a widget quad with up to two textures: the background is found by the widget's graphic
     * handle and the overlay by widget.getEdge. Quad positions come from getBounds, while
     * placement comes from the hitbox centre plus the animation transform.
     */
    private void drawWidget(U dc, TurnState turnState, TextureSource layer, Entity widget, CameraController<?> camera, float screenBottom, float screenBottomInv) {
        Edge bgBounds = null;

        Edge overlayBounds;
        MenuGraphic background = widget.getBackgroundGraphic();
        if (background != null) {
            bgBounds = layer.findByHandle(background); // background
        }
        else {
            bgBounds = null;
        }

        overlayBounds = widget.getEdge(turnState, layer);  // overlay
        // A widget with neither texture draws nothing. With only one texture, the missing slot
        // gets -1 placeholder coordinates below.
        if (bgBounds == null && overlayBounds == null) {
            return;
        }

        // Reset the vertex data
        spriteBatch.clear();

        // Get the vertex attributes
        final VertexAttribute<U> positionAttribute = program.getPositionAttribute();
        final VertexAttribute<U> colorAttribute = program.getSrcColorAttribute();
        final VertexAttribute<U> defaultCoordAttribute = program.getBgTextureCoordAttribute();
        final VertexAttribute<U> overlayCoordAttribute = program.getMenuTextureCoordAttribute();

        // The animation transform is sampled for the current turn state and supplies translate,
        // scale and rotation below.
        XyTransform anim = widget.locate(turnState);

        final Rect geo = widget.getHitbox();
        final Rect texRect = widget.getBounds();
        // A widget without bounds is logged and skipped after the clear, so nothing is uploaded
        // for it.
        if (texRect == null) {
            Log2.error("NULL " + widget);
            return;
        }

        // The hitbox size is used only to turn the animation translation into an offset.
        float w = geo.getWidth();
        float h = geo.getHeight();

        // Quad positions from the local rect
        spriteBatch.addQuad(texRect);

        // The widget's tint is applied to all four vertices.
        Color c = widget.getTint();
        spriteBatch.addRepeated(4, c.red(), c.green(), c.blue(), c.alpha());

        if (bgBounds == null) {
            // No background texture, so its coords are placeholders
            spriteBatch.addTextureCoord(0, -1, -1);
            spriteBatch.addTextureCoord(0, -1, -1);
            spriteBatch.addTextureCoord(0, -1, -1);
            spriteBatch.addTextureCoord(0, -1, -1);
        }
        else {
            // The background bounds fill all four slot 0 coordinates for the quad.
            spriteBatch.addQuadTexCoords(0, bgBounds);  // background
        }

        if (overlayBounds != null) {
            spriteBatch.addQuadTexCoords(1, overlayBounds);  // overlay
        }
        else {
            spriteBatch.addTextureCoord(1, -1, -1);
            spriteBatch.addTextureCoord(1, -1, -1);
            spriteBatch.addTextureCoord(1, -1, -1);
            spriteBatch.addTextureCoord(1, -1, -1);
        }

        // Build the transform matrix
        transformStack.reset();
        // Animation translation is measured in half-sizes. For example, a 200x100 hitbox with
        // translate (0.5, -1) moves the quad by (50, -50) from the hitbox centre.
        final float halfWidth = w / 2f;
        final float halfHeight = h / 2f;

        // Move into position
        transformStack.translate(geo.getCenterX(), geo.getCenterY(), 0);
        // Zero translation and unit scale are skipped, since applying them would leave the matrix
        // unchanged.
        if (anim.getTranslateX() != 0 || anim.getTranslateY() != 0) {
            transformStack.translate(halfWidth * anim.getTranslateX(), halfHeight * anim.getTranslateY(), 0);
        }

        // Apply the animation scale
        if (anim.getScaleX() != 1 || anim.getScaleY() != 1) {
            transformStack.scale(anim.getScaleX(), anim.getScaleY(), 1);
        }

        final boolean screenSpace = widget.isScreenSpace();
        // Screen-space widgets are stretched in Y by screenBottom, which render passes as the
        // camera's aspect ratio. An aspect of 1.5 makes the quad's heights 1.5 times larger.
        if (screenSpace) {
            final float screenScalar = screenBottom;
            final float scaleY = screenScalar;
            transformStack.scale(1, scaleY, 1);
        }

        // Apply the animation rotation
        if (anim.getRotation() != 0) {
            // The test reads getRotation, but the angle applied is getCachedRotation.
            transformStack.rotate(anim.getCachedRotation(), 0, 0, 1);
        }

        // The matrix is sent only once all of the translate, scale and rotate calls above have
        // been applied.
        program.getMatrixUniform().setFloats(dc, transformStack.getMatrix());

        // At this point we are ready to draw, so send to GPU
        spriteBatch.upload(dc);

        // Set the vertex state pointer into the vertex buffer
        positionAttribute.enable(dc);
        drawContext.setAttributePointer(dc, positionAttribute, spriteBatch.getStride(), 0L);

        colorAttribute.enable(dc);
        drawContext.setAttributePointer(dc, colorAttribute, spriteBatch.getStride(), spriteBatch.getOffsetBytes());

        // Which texture for default
        defaultCoordAttribute.enable(dc);
        drawContext.setAttributePointer(dc, defaultCoordAttribute, spriteBatch.getStride(), spriteBatch.getTextureOffset(0));

        // Which texture for overlay
        overlayCoordAttribute.enable(dc);
        drawContext.setAttributePointer(dc, overlayCoordAttribute, spriteBatch.getStride(), spriteBatch.getTextureOffset(1));

        // Do the draw
        meshBuffer.upload(dc);
        // Same fan draw as in drawAnimation: four indices, two triangles.
        drawContext.drawElements(dc, PrimitiveType.TRIANGLE_FAN, meshBuffer.getCount());

        // Cleanup
        drawContext.unbindArrayBuffer(dc);
        drawContext.unbindElementArrayBuffer(dc);

        positionAttribute.disable(dc);
        colorAttribute.disable(dc);
        defaultCoordAttribute.disable(dc);
        overlayCoordAttribute.disable(dc);
    }

    /**
     * Draws the widget's name inside its hitbox using the font for its text region, size,
     * alignment, colour and text animation. It returns without drawing when the text is hidden,
     * the name is null or empty, or the hitbox or either of its corners is null.
     */
    private void drawWidgetText(MenuManager mgr, U dc, TextureSource textureSource, Entity widget) {
        if (!widget.isTextVisible()) {
            // text is hidden, so don't draw it
            return;
        }

        String text = widget.getName();
        if (text == null || text.isEmpty()) {
            return;
        }

        // Get the text animation
        XyTransform textAnim = widget.getTextAnimation();

        final Rect rect = widget.getHitbox();
        if (rect == null) {
            return;
        }

        // drawText reads both corners for alignment, so a missing corner is logged and skipped
        // here.
        if (rect.getMin() == null || rect.getMax() == null) {
            Log2.error("Null min / max " + widget);
            return;
        }

        // Draw the string
        drawText(mgr, dc, textureSource, rect, text, mgr.getFont(widget.getTextRegion()), widget.getTextSize(), widget.getHorizontalAlignment(), widget.getVerticalAlignment(), widget.getTextColor(), textAnim);
    }

    /**
     * Works in two passes. The first sums the advances to get the text width and finds the tallest
     * ascent. The second places the start point by alignment and draws each glyph as its own quad.
     * Spaces advance by the font's space width and are never drawn.
     */
    private void drawText(MenuManager mgr, U dc, TextureSource textureSource, Rect rect, String text, FontMetrics font, float pointSize, HorizontalAlignment horizontalAlign, VerticalAlignment verticalAlign, Color color, XyTransform animation) {
        // Measure the string width and the tallest glyph
        float maxAscent = 0;
        float textWidth = 0;

        final int strLen = text.length();
        if (strLen == 0) {
            return;  // Nothing to draw
        }

        // The space width is used for spaces in both passes, and for glyphs whose texture is
        // missing in the draw pass.
        final float spaceWidth = font.measureSpace(pointSize);

        float advance = 0;
        for (int i = 0; i < strLen; i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                textWidth += spaceWidth;
            } else {
                // The font's measuring methods take a boxed Character.
                Character ch = c;
                advance = font.measureAdvance(ch, pointSize);
                textWidth += advance;

                // Only non-space glyphs count toward the tallest ascent, which vertical alignment
                // uses later.
                float bh = font.measureAscent(ch, pointSize);
                if (bh > maxAscent) {
                    // Keep track of the largest value
                    maxAscent = bh;
                }
            }
        }

        float startX;

        // Handle horizontal alignment
        float s;
        // For a rect with x from 10 to 110 and textWidth 40: RIGHT starts at 110-40=70, CENTER at
        // 60-20=40, and LEFT, or any other value, at 10.
        switch (horizontalAlign) {
            case RIGHT -> {
                // Align to right edge of rect
                startX = rect.getMax().getX();
                startX -= textWidth;

            }
            case CENTER -> {
                // Center of rect
                s = rect.getMin().getX() + ((rect.getMax().getX() - rect.getMin().getX()) / 2f);
                startX = s - (textWidth / 2);

            }
            default -> {
                // Start the text at the left edge of the rect
                startX = rect.getMin().getX();
            }
        }

        float startY;
        // Handle vertical align
        switch (verticalAlign) {
            case BOTTOM -> {
                // Bottom of rect
                startY = rect.getMin().getY();
            }
            case TOP -> {
                // Top of rect
                float f = rect.getMax().getY();
                startY = f - maxAscent;

            }
            default -> {
                float s2 = rect.getMin().getY() + (rect.getHeight() / 2f);
                startY = s2 - (maxAscent / 2);
            }
        }

        // Draw the string
        final float r = color.red();
        final float g = color.green();
        final float b = color.blue();
        final float a = color.alpha();

        // The transform is built once from the animation and shared by every glyph, although it is
        // re-sent to the uniform for each glyph.
        transformStack.reset();
        animation.applyTo(transformStack);

        // Get the vertex attributes
        final VertexAttribute<U> positionAttribute = program.getPositionAttribute();
        final VertexAttribute<U> colorAttribute = program.getSrcColorAttribute();
        final VertexAttribute<U> defaultCoordAttribute = program.getBgTextureCoordAttribute();
        final VertexAttribute<U> overlayCoordAttribute = program.getMenuTextureCoordAttribute();

        for (int i = 0; i < strLen; i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                startX += spaceWidth;
            } else {
                // The font maps the character to a glyph name, which is then looked up as a
                // texture in textureSource.
                Edge texture = textureSource.findByName(font.getGlyph(c));
                if (texture == null) {
                    // Missing texture, fill in a blank space
                    Log2.error("Missing text texture for '" + ((char) c) + "'");
                    // A missing glyph advances by the space width, not by its own advance, so the
                    // rest of the line shifts accordingly.
                    startX += spaceWidth;
                } else {
                    Character ch = c;
                    // Quad corners are built from these four measures. With startX 10, startY 5,
                    // bearingX 1, bearingY 8, width 6 and ascent 3, height is 8-3=5 and the
                    // corners are (11,13), (11,10), (17,10), (17,13).
                    float bearingX = font.measureLeftBearing(ch, pointSize);
                    float bearingY = font.measureRightBearing(ch, pointSize);
                    float width = font.measureDescent(ch, pointSize);
                    float height = bearingY - font.measureAscent(ch, pointSize);


                    // Reset the vertex data
                    spriteBatch.clear();

                    // The corners are added in fan order around the quad, matching the indices 0
                    // to 3 in meshBuffer.
                    float x1y1X = startX + bearingX;
                    float x1y1Y = startY + bearingY;
                    spriteBatch.addCoord(x1y1X, x1y1Y);
                    spriteBatch.addCoord(x1y1X, startY + height);
                    spriteBatch.addCoord(x1y1X + width, startY + height);
                    spriteBatch.addCoord(x1y1X + width, x1y1Y);

                    spriteBatch.addRepeated(4, r, g, b, a);

                    // The glyph's texture goes in slot 0, and the overlay slot 1 gets placeholders
                    // below.
                    spriteBatch.addQuadTexCoords(0, texture);

                    // The overlay texture is unused here, so its coords are placeholders
                    spriteBatch.addTextureCoord(1, -1, -1);
                    spriteBatch.addTextureCoord(1, -1, -1);
                    spriteBatch.addTextureCoord(1, -1, -1);
                    spriteBatch.addTextureCoord(1, -1, -1);

                    // Load the new transform
                    program.getMatrixUniform().setFloats(dc, transformStack.getMatrix());

                    // At this point we are ready to draw, so send to GPU
                    spriteBatch.upload(dc);

                    // Set the vertex state pointer into the vertex buffer
                    positionAttribute.enable(dc);
                    drawContext.setAttributePointer(dc, positionAttribute, spriteBatch.getStride(), 0L);

                    colorAttribute.enable(dc);
                    drawContext.setAttributePointer(dc, colorAttribute, spriteBatch.getStride(), spriteBatch.getOffsetBytes());

                    defaultCoordAttribute.enable(dc);
                    drawContext.setAttributePointer(dc, defaultCoordAttribute, spriteBatch.getStride(), spriteBatch.getTextureOffset(0));

                    // Which texture for overlay
                    overlayCoordAttribute.enable(dc);
                    drawContext.setAttributePointer(dc, overlayCoordAttribute, spriteBatch.getStride(),spriteBatch.getTextureOffset(1));

                    // Do the draw
                    meshBuffer.upload(dc);
                    drawContext.drawElements(dc, PrimitiveType.TRIANGLE_FAN, meshBuffer.getCount());

                    // Cleanup
                    drawContext.unbindArrayBuffer(dc);
                    drawContext.unbindElementArrayBuffer(dc);

                    positionAttribute.disable(dc);
                    colorAttribute.disable(dc);
                    overlayCoordAttribute.disable(dc);
                    defaultCoordAttribute.disable(dc);

                    // Inc the position
                    startX += font.measureAdvance(ch, pointSize);
                }
            }
        }
    }

    /**
     * The shader program must be in use before any uniform below is set, so setProgram comes
     * first. currentLayer records which texture group is bound so switches happen only on change.
     */
    @Override
    public void render(GameSession2<U> state, U dc) {
        // Use the menu shader program
        state.getProgramBase().setProgram(dc, program);

        // Bind UI texture layer
        final TextureGroup currentLayer = TextureGroup.MENUS_AND_TEXT;
        // The field records the group now bound, so GAME_PLAY can rebind only when a widget needs
        // a different group.
        state.getProgramBase().setState(dc, currentLayer);
        this.currentLayer = currentLayer;

        // Point the texture sampler at unit 0
        final Uniform<U> textureUniform = program.getTextureUniform();
        // The sampler is pointed at unit 0 here, and set again after every layer switch in
        // GAME_PLAY.
        textureUniform.setInt(dc, 0);

        // Enable blending for menu text and overlays
        state.getProgramBase().setBlend(dc, true, drawContext.getBlendFactorOne(), drawContext.getBlendFactorOneMinusSrcAlpha());

        // Bind the generated texture slot
        drawContext.bindVertexArray(dc, vertexArray[0]);

        // Texture layer texture/bounds look up
        TextureSource menuLayer = state.getProgramBase().getState(TextureGroup.MENUS_AND_TEXT);
        // The character layer is used only for GAME_PLAY active menus whose texture group is not
        // MENUS_AND_TEXT.
        TextureSource charLayer = state.getProgramBase().getState(TextureGroup.CHARACTERS);

        TurnState turnState = state.getEphemeralStore();
        CameraController<U> camera = state.getGlobalStore();
        AnimationLibrary animationLibrary = state.getGameServices().getAnimationLibrary();
        MenuManager state2 = state.getChatState();
        // The aspect ratio is passed on to drawWidget for the Y scaling of screen-space widgets.
        float screenBottom = state.getGlobalStore().getAspectRatio();
        float screenBottomInv = 1f / screenBottom;

        // Font used for the effect turn counts
        FontMetrics smallFont = state2.getFont(UiRenderer.hudLayer);
        // A mode not listed in this switch draws nothing, but the vertex array is still bound and
        // then unbound.
        switch (state.getModeState().getMode()) {
            case INTRO_PLAY -> {
                // Entries in these screen lists are drawn without an isEnabled check. Only active
                // widgets are filtered by visibility.
                List<Entity> abv = state.getChatState().getIntroMenus();
                // Lists are walked from last to first, so index 0 is drawn last, over the earlier
                // entries.
                for (int i = abv.size() - 1; i >= 0; i--) {
                    Entity w = abv.get(i);
                    drawWidget(dc, turnState, menuLayer, w, camera, screenBottom, screenBottomInv);

                    if (w.isTextVisible()) {
                        drawWidgetText(state2, dc, menuLayer, w);
                    }
                }

                // In every listed mode the active menus are drawn after the screen's own list, so
                // they appear over it. Only these are filtered by isEnabled.
                List<Entity> act = state.getChatState().getActiveMenus();
                for (int i = act.size() - 1; i >= 0; i--) {
                    Entity won = act.get(i);
                    if (won.isEnabled()) {
                        drawWidget(dc, turnState, menuLayer, won, camera, screenBottom, screenBottomInv);

                        if (won.isTextVisible()) {
                            drawWidgetText(state2, dc, menuLayer, won);
                        }
                    }
                }
            }
            case OUTSIDE_GAME_MENU -> {
                List<Entity> main = state.getChatState().getOutsideGameMenus();
                for (int i = main.size() - 1; i >= 0; i--) {
                    Entity w = main.get(i);
                    drawWidget(dc, turnState, menuLayer, w, camera, screenBottom, screenBottomInv);

                    if (w.isTextVisible()) {
                        drawWidgetText(state2, dc, menuLayer, w);
                    }
                }

                List<Entity> act = state.getChatState().getActiveMenus();
                for (int i = act.size() - 1; i >= 0; i--) {
                    Entity won = act.get(i);
                    if (won.isEnabled()) {
                        drawWidget(dc, turnState, menuLayer, won, camera, screenBottom, screenBottomInv);

                        if (won.isTextVisible()) {
                            drawWidgetText(state2, dc, menuLayer, won);
                        }
                    }
                }
            }
            case CREDITS -> {
                List<Entity> credits = state.getChatState().getCreditsMenus();
                for (int i = credits.size() - 1; i >= 0; i--) {
                    Entity w = credits.get(i);
                    drawWidget(dc, turnState, menuLayer, w, camera, screenBottom, screenBottomInv);

                    if (w.isTextVisible()) {
                        drawWidgetText(state2, dc, menuLayer, w);
                    }
                }

                List<Entity> act = state.getChatState().getActiveMenus();
                for (int i = act.size() - 1; i >= 0; i--) {
                    Entity won = act.get(i);
                    if (won.isEnabled()) {
                        drawWidget(dc, turnState, menuLayer, won, camera, screenBottom, screenBottomInv);
                        if (won.isTextVisible()) {
                            drawWidgetText(state2, dc, menuLayer, won);
                        }
                    }
                }
            }
            case GAME_PLAY -> {
                List<ActiveEffect> playerEffects = state.getItemState().getPlayerEntity().getEffects();
                // Effect icons are drawn only when the effect list exists and the chat state is
                // not loaded. The index i selects both the effect and its slot bounds.
                if (playerEffects != null && !state.getChatState().isLoaded()) {
                    int playerEffectCount = playerEffects.size();
                    for (int i = 0; i < playerEffectCount; i++) {
                        ActiveEffect effect = playerEffects.get(i);
                        EffectDefinition def = effect.getDefinition();
                        String guid = def.getIcon();
                        if (guid != null) {
                            // Get the clip
                            AnimationClip clip = animationLibrary.getClip(guid);
                            if (clip != null) {
                                // An effect whose slot has no bounds is skipped, along with its
                                // turn count.
                                Rect rect = state2.getSlotBounds(i);
                                if (rect != null) {
                                    // Draw the animation for this effect
                                    drawAnimation(dc, rect, clip, state2, turnState, menuLayer);

                                    // Draw the turncount for this effect
                                    if (!effect.isProcessed() && def.hasTurns()) {
                                        // Show how many turns are left for the effect
                                        long turnsLeft = effect.getTurnsLeft();
                                        // Only counts from 1 to 98 are shown. For example, 5 turns
                                        // is drawn as "5" at size 10, bottom-left in the slot, in
                                        // grey with no transform.
                                        if (turnsLeft < 99 && turnsLeft > 0) {
                                            String turncount = String.valueOf(turnsLeft);
                                            drawText(state2, dc, menuLayer, rect, turncount, smallFont, 10, UiRenderer.defaultHorizontalAlign, UiRenderer.defaultVerticalAlign, UiRenderer.countColor, XyTransform.identity());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // When the chat state is loaded, the root menus are drawn instead of the gameplay
                // menus.
                List<Entity> widgets = state.getChatState().isLoaded() ? state.getChatState().getGamePlayRootMenus() : state.getChatState().getGamePlayMenus();
                for (int i = widgets.size() - 1; i >= 0; i--) {
                    Entity w = widgets.get(i);
                    if (w.isEnabled()) {
                        drawWidget(dc, turnState, menuLayer, w, camera, screenBottom, screenBottomInv);

                        if (w.isTextVisible()) {
                            drawWidgetText(state2, dc, menuLayer, w);
                        }
                    }
                }

                List<Entity> act = state.getChatState().getActiveMenus();
                for (int i = act.size() - 1; i >= 0; i--) {
                    Entity won = act.get(i);
                    if (won.isEnabled()) {
                        // Switch to the widget's texture layer if needed
                        TextureGroup forGround = won.getTextureGroup();
                        // The texture group is rebound only when it differs from the one last
                        // bound, and the sampler is reset to unit 0 after each switch.
                        if (this.currentLayer != forGround) {
                            state.getProgramBase().setState(dc, forGround);
                            this.currentLayer = forGround;
                            textureUniform.setInt(dc, 0);
                        }

                        // Render to current layer
                        TextureSource layer;
                        // The lookup source must match the bound group: MENUS_AND_TEXT uses
                        // menuLayer, and any other group uses charLayer.
                        if (TextureGroup.MENUS_AND_TEXT == this.currentLayer) {
                            layer = menuLayer;
                        } else {
                            layer = charLayer;
                        }

                        drawWidget(dc, turnState, layer, won, camera, screenBottom, screenBottomInv);
                        if (won.isTextVisible()) {
                            // Glyphs are looked up in menuLayer, so the menu group is rebound
                            // before the text is drawn. The next widget then compares against this
                            // group.
                            if (this.currentLayer != TextureGroup.MENUS_AND_TEXT) {
                                // Rebind
                                state.getProgramBase().setState(dc, TextureGroup.MENUS_AND_TEXT);
                                this.currentLayer = TextureGroup.MENUS_AND_TEXT;
                                textureUniform.setInt(dc, 0);
                            }

                            // Draw the text for the buttons from the menu layer
                            drawWidgetText(state2, dc, menuLayer, won);
                        }
                    }
                }
            }
            case SAVE_SLOT_LOADING -> {
                // Save slot entries are drawn without an isEnabled check, like the other screen
                // lists.
                List<Entity> lstSaveGames = state.getChatState().getSaveSlotMenus();
                for (int i = lstSaveGames.size() - 1; i >= 0; i--) {
                    Entity lstSaveGame = lstSaveGames.get(i);
                    drawWidget(dc, turnState, menuLayer, lstSaveGame, camera, screenBottom, screenBottomInv);

                    if (lstSaveGame.isTextVisible()) {
                        drawWidgetText(state2, dc, menuLayer, lstSaveGame);
                    }
                }

                List<Entity> act = state.getChatState().getActiveMenus();
                for (int i = act.size() - 1; i >= 0; i--) {
                    Entity won = act.get(i);
                    if (won.isEnabled()) {
                        drawWidget(dc, turnState, menuLayer, won, camera, screenBottom, screenBottomInv);
                        if (won.isTextVisible()) {
                            drawWidgetText(state2, dc, menuLayer, won);
                        }
                    }
                }
            }
        }

        // Unbind the texture
        drawContext.bindVertexArray(dc, 0);
    }

    @Override
    public boolean upload(GameSession2<U> state, U dc) {
        // When either buffer fails to initialize, this returns false before the vertex array is
        // generated or the indices are written.
        if (!spriteBatch.initialize(dc)) {
            return false;
        }
        if (!meshBuffer.initialize(dc)) {
            return false;
        }

        // Generate the texture slot used while rendering
        drawContext.generateVertexArrays(dc, 1, vertexArray, 0);

        // The buffer is rewound so the four indices are written from the start; every later draw
        // reuses them without rewriting.
        meshBuffer.rewind();
        meshBuffer.putIndices(quadIndices);

        return true;
    }

    @Override
    public String getName() {
        // Returns the class's simple name, "UiRenderer".
        return label;
    }
}
