/*
 * Holds 16-bit element indices in a native-order direct buffer and uploads them under one
 * generated buffer id; callers initialize, put indices, then upload.
 */
package app.render.buffer;

import app.render.gl.RenderApi;
import app.render.gl.Visible;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Direct native-order buffer of count 16-bit indices. It is allocated in initialize, so puts and
 * uploads need that call first, and each call drops earlier contents.
 */
public class ShortIndexBuffer<U> implements Visible<U> {

    private final RenderApi<U> target;
    private final int count;
    private final int[] bufferIds;
    private final int byteSize;
    private ShortBuffer shortBuffer;

    public ShortIndexBuffer(RenderApi<U> target, int count) {
        this.target = target;
        this.count = count;
        this.bufferIds = new int[1];
        this.byteSize = count * Short.BYTES;
    }

    @Override
    public boolean initialize(U target) {
        shortBuffer = ByteBuffer.allocateDirect(byteSize).order(ByteOrder.nativeOrder()).asShortBuffer();
        this.target.generateBuffer(target, bufferIds, 0);
        rewind();
        return true;
    }

    public void putIndices(short[] indices) {
        shortBuffer.put(indices);
    }

    /**
     * Always uploads the full byteSize, count times two bytes, however many indices were put;
     * unwritten slots keep zeros from allocation or earlier contents.
     */
    public void upload(U target) {
        ((Buffer) shortBuffer).position(0);
        this.target.uploadIndices(target, shortBuffer, bufferIds[0], byteSize);
    }

    /**
     * Returns the capacity given at construction, not the number of indices put; TileLayer draws
     * this many.
     */
    public int getCount() {
        return count;
    }

    public void rewind() {
        ((Buffer) shortBuffer).position(0);
    }
}
