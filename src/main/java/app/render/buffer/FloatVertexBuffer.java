package app.render.buffer;

import app.geometry.Vector3F;
import app.render.gl.RenderApi;
import app.render.gl.Visible;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Fixed-size direct float buffer of floatCount floats, filled by relative puts and uploaded under
 * one buffer id. The backing buffer exists only after initialize, so puts or uploads before that
 * throw.
 */
public class FloatVertexBuffer<U> implements Visible<U> {

    private final RenderApi<U> target;
    private final int floatCount;
    private final int byteSize;
    private final int[] bufferIds = new int[1];
    private FloatBuffer floatBuffer;

    public FloatVertexBuffer(RenderApi<U> target, int floatCount) {
        this.target = target;
        this.floatCount = floatCount;
        this.byteSize = floatCount * Float.BYTES;
    }

    @Override
    public boolean initialize(U target) {
        this.target.generateBuffers(target, 1, this.bufferIds, 0);
        // Each call allocates a new buffer, dropping anything put before.
        floatBuffer = ByteBuffer.allocateDirect(byteSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
        return true;
    }

    public void putFloat(float v) {
        floatBuffer.put(v);
    }

    public void putFloats(float[] f) {
        floatBuffer.put(f);
    }

    public void putVector(Vector3F v) {
        floatBuffer.put(v.getX());
        floatBuffer.put(v.getY());
        floatBuffer.put(v.getZ());
    }

    public void upload(U target) {
        ((Buffer) floatBuffer).position(0);
        this.target.uploadVertices(target, floatBuffer, bufferIds[0], byteSize);
    }

    public void rewind() {
        ((Buffer) floatBuffer).rewind();
    }
}
