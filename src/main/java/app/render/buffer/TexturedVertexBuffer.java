/*
 * Builds interleaved vertices in one direct float buffer. Each vertex slot has stride floats:
 * offset leading floats that hold the position, four colour floats, then two floats per texture
 * type. Positions, colours and each texture type keep separate counters and are written with
 * absolute puts, so the streams can be filled in any order. For example, offset 3 with two texture
 * types gives a stride of 11 floats (44 bytes): colour at 3..6, texture 0 at 7..8, texture 1 at
 * 9..10.
 */
package app.render.buffer;

import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.Texel;
import app.geometry.Vec2;
import app.render.color.Rgba;
import app.render.gl.RenderApi;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

public class TexturedVertexBuffer<U> implements VertexSink<U> {

    private final RenderApi<U> api;
    private final int vertexCapacity;
    private final int offset;
        private final int stride;
    private final int strideBytes;
        private final int prefixFloats;
    private final int colorFloats;
    private final int texFloats;
        private final int[] bufferIds;
    private int vertexCount;
    private int colorCount;
    private FloatBuffer buffer;
    private int[] texVertexCounts;
    private final int prefixBytes;
    private final int colorBytes;
    private final int texBytes;
    private final int totalBytes;


    /**
     * totalBytes adds up to vertexCapacity*strideBytes; a texture type count of zero or less
     * throws before any field is set.
     */
    public TexturedVertexBuffer(RenderApi<U> api, int vertexCapacity, int textureTypeCount, int offset) {
        if (textureTypeCount <= 0)
            throw new UnsupportedOperationException("Attempt to create a " + TexturedVertexBuffer.class.getSimpleName() + " with 0 or less texture buffers");

        this.api = api;
        this.vertexCapacity = vertexCapacity;
        this.offset = offset;
        this.stride = offset + 4 + textureTypeCount * 2;
        this.strideBytes = stride * 4;
        this.prefixFloats = offset * vertexCapacity;
        this.colorFloats = vertexCapacity * 4;
        this.texFloats = vertexCapacity * 2;
        this.bufferIds = new int[1];
        this.texVertexCounts = new int[textureTypeCount];
        this.prefixBytes = prefixFloats * 4;
        this.colorBytes = colorFloats * 4;
        this.texBytes = texFloats * 4;
        this.totalBytes = prefixBytes + colorBytes + texBytes * textureTypeCount;
    }

    @Override
    public void reset() {
        this.vertexCount = 0;
    }

    @Override
    public void addVertex(float v1, float v2, float v3) {
        // Writes three floats from the start of the slot; writing past vertexCapacity slots makes
        // the buffer throw IndexOutOfBoundsException.
        int vertexOffset = vertexCount * stride;
        buffer.put(vertexOffset, v1);
        buffer.put(vertexOffset + 1, v2);
        buffer.put(vertexOffset + 2, v3);
        vertexCount++;
    }

    @Override
    public void addColor(Rgba color) {
        int colorOffset = colorCount * stride + offset;
        buffer.put(colorOffset, color.red());
        buffer.put(colorOffset + 1, color.green());
        buffer.put(colorOffset + 2, color.blue());
        buffer.put(colorOffset + 3, color.alpha());
        colorCount++;
    }

    public void addTextureCoord(int textureIndex, float texCoord1, float texCoord2) {
        // Texture textureIndex sits after the position and colour floats; with offset 3, texture 1
        // of the vertex at count 2 starts at 2*11+3+4+2 = 31.
        int texOffset = texVertexCounts[textureIndex] * stride + offset + 4 + textureIndex * 2;
        buffer.put(texOffset, texCoord1);
        buffer.put(texOffset + 1, texCoord2);
        texVertexCounts[textureIndex]++;
    }

    /**
     * Writes five coordinates, with the edge midpoint third, between the min-u and max-u corners
     * in the same corner order as addQuad.
     */
    public void addQuadTexCoordsWithMid(int textureType, Edge edge) {
        Texel start = edge.getStart();
        Texel end = edge.getEnd();
        Texel mid = edge.getMid();
        this.addTextureCoord(textureType, start.getU(), end.getV());
        this.addTextureCoord(textureType, start.getU(), start.getV());
        this.addTextureCoord(textureType, mid.getU(), mid.getV());
        this.addTextureCoord(textureType, end.getU(), start.getV());
        this.addTextureCoord(textureType, end.getU(), end.getV());
    }

    /**
     * Pairs with addQuad: start gives the min-x side and end the max-y side of each corner.
     */
    public void addQuadTexCoords(int textureType, Edge edge) {
        Texel start = edge.getStart();
        Texel end = edge.getEnd();
        this.addTextureCoord(textureType, start.getU(), end.getV());
        this.addTextureCoord(textureType, start.getU(), start.getV());
        this.addTextureCoord(textureType, end.getU(), start.getV());
        this.addTextureCoord(textureType, end.getU(), end.getV());
    }

    /**
     * Corner order is (minX,maxY), (minX,minY), (maxX,minY), (maxX,maxY); each call advances the
     * shared position counter.
     */
    public void addQuad(Rect rect) {
        Vec2 min = rect.getMin();
        Vec2 max = rect.getMax();
        this.addCoord(min.getX(), max.getY());
        this.addCoord(min.getX(), min.getY());
        this.addCoord(max.getX(), min.getY());
        this.addCoord(max.getX(), max.getY());
    }

    /**
     * Writes only the first two floats of the slot, but advances the same counter as addVertex.
     */
    public void addCoord(float x, float y) {
        int coordOffset = vertexCount * stride;
        buffer.put(coordOffset, x);
        buffer.put(coordOffset + 1, y);
        vertexCount++;
    }

    /**
     * Uploads totalBytes from position 0, whatever the counters reached.
     */
    public void upload(U target) {
        ((Buffer) buffer).position(0);
        api.uploadVertices(target, buffer, bufferIds[0], totalBytes);
    }

    /**
     * Byte offsets and stride for attribute pointers; for example, offset 3 gives texture type 1
     * an offset of (3+4+2)*4 = 36 bytes.
     */
    public long getOffsetBytes() {
        return offset * 4;
    }

    public int getStride() {
        return strideBytes;
    }

    public long getTextureOffset(int textureType) {
        return (offset + 4 + textureType * 2) * 4;
    }

    public void clear() {
        vertexCount = 0;
        colorCount = 0;
        Arrays.fill(texVertexCounts, 0);
        ((Buffer) buffer).position(0);
    }

    /**
     * Lets the colour stream be rewritten from the first vertex without touching positions or
     * other textures.
     */
    public void resetColorCount() {
        colorCount = 0;
    }

    public void resetTextureCount(int textureType) {
        texVertexCounts[textureType] = 0;
    }

    public void addRepeated(int count, float value0, float value1, float value2, float value3) {
        for (int i = 0; i < count; i++) {
            // Same layout as addColor for the next count vertices; count 0 or less writes
            // nothing.
            int colorOffset = colorCount * stride + offset;
            buffer.put(colorOffset, value0);
            buffer.put(colorOffset + 1, value1);
            buffer.put(colorOffset + 2, value2);
            buffer.put(colorOffset + 3, value3);
            colorCount++;
        }
    }

    @Override
    public boolean initialize(U target) {
        // Allocates the buffer, generates one buffer id, then clears all counters; every add
        // method needs this call first.
        this.buffer = ByteBuffer.allocateDirect(totalBytes).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.api.generateBuffers(target, this.bufferIds.length, this.bufferIds, 0);
        this.clear();
        return true;
    }
}
