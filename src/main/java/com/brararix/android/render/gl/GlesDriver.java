/*
 * Maps the engine's rendering calls onto OpenGL ES 3.0: shader creation and compilation, program
 * linking, buffer and vertex-array setup, attribute and uniform binding, and indexed draws. Every
 * call acts on the GL state of the calling thread, so order matters. A buffer bound by
 * uploadVertices or uploadIndices stays bound, and later attribute pointers and drawElements read
 * from it starting at offset zero. Matrix objects are lent from one static pool of GlMatrixStack
 * instances and come back through releaseMatrixOps.
 */
package com.brararix.android.render.gl;

import android.opengl.GLES30;

import app.util.log.Log2;
import app.pool.ObjectPool;
import app.render.gl.MatrixOps;
import app.render.gl.RenderApi;
import app.render.gl.Uniform;
import app.render.gl.VertexAttribute;
import app.render.buffer.PrimitiveType;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GlesDriver implements RenderApi<GL10> {

    /**
     * Static, so every driver shares one pool; the reset hook restores identity for recycled
     * matrices.
     */
    private static final ObjectPool<MatrixOps<GL10>> pool = new ObjectPool<MatrixOps<GL10>>() {
        @Override protected MatrixOps<GL10> create() {
            return new GlMatrixStack();
        }

        @Override protected void reset(MatrixOps<GL10> value) {
            value.reset();
        }
    };

    @Override public void bindAttributeLocation(GL10 context, int programId, VertexAttribute<GL10> attribute) {
        GLES30.glBindAttribLocation(programId, attribute.getIndex(), attribute.getName());
    }

    @Override public void bindVertexArray(GL10 context, int vaoId) {
        GLES30.glBindVertexArray(vaoId);
    }

    /**
     * indicesLength goes straight to glBufferData as a size in bytes, so 6 short indices need 12.
     * The buffer stays bound, and with a vertex array bound that binding is recorded in it.
     */
    @Override public void uploadIndices(GL10 context, ShortBuffer indices, int bufferOutId, int indicesLength) {
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, bufferOutId);
        GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER, indicesLength, indices, GLES30.GL_STATIC_DRAW);
    }

    /**
     * length is a byte size: for example, 3 vertices of 3 floats need 3 × 3 × 4 = 36. The buffer
     * stays bound until unbindArrayBuffer.
     */
    @Override public void uploadVertices(GL10 context, FloatBuffer vertices, int bufferOutId, int length) {
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, bufferOutId);
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, length, vertices, GLES30.GL_STATIC_DRAW);
    }

    /**
     * A zero id is only logged; attaching still runs and the id is returned as it came from GL.
     */
    @Override public int createProgram(GL10 context, int vertexShaderId, int fragmentShaderId) {
        int shaderProgram = GLES30.glCreateProgram();
        if (shaderProgram == 0) {
            Log2.errorWith("*** Maybe failed to create program.", this);
        }
        GLES30.glAttachShader(shaderProgram, vertexShaderId);
        GLES30.glAttachShader(shaderProgram, fragmentShaderId);
        return shaderProgram;
    }

    /**
     * Id 0 is what glCreateShader returns when it fails, so no GL call is made for it. On a
     * compile failure the info log is written, then the source with lines numbered from 1 so the
     * driver's line numbers can be matched.
     */
    @Override public boolean compileShader(GL10 context, String shaderSource, int shader) {
        if (shader == 0) {
            Log2.warnWith("Found invalid shader index. Skipping compile.", this);
            return false;
        }
        GLES30.glShaderSource(shader, shaderSource);
        GLES30.glCompileShader(shader);

        int[] compileStatus = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] == 0) {
            int[] infoLength = new int[1];
            GLES30.glGetShaderiv(shader, GLES30.GL_INFO_LOG_LENGTH, infoLength, 0);
            Log2.errorWith("Failed to compile shader: " + GLES30.glGetShaderInfoLog(shader), this);
            Log2.errorWith("Tried:", this);
            int line = 1;
            for (String sourceLine : shaderSource.split("\n")) {
                Log2.error(line++ + " " + sourceLine);
            }
            return false;
        } else {
            Log2.infoWith("shader compiled", this);
            return true;
        }
    }

    @Override public int createFragmentShader(GL10 context) {
        return GLES30.glCreateShader(GLES30.GL_FRAGMENT_SHADER);
    }

    @Override public int createVertexShader(GL10 context) {
        return GLES30.glCreateShader(GLES30.GL_VERTEX_SHADER);
    }

    /**
     * Only the three triangle modes map to GL; any other mode throws before anything is drawn.
     * count is the number of indices, read as unsigned shorts from offset 0 of the bound element
     * buffer.
     */
    @Override public void drawElements(GL10 context, PrimitiveType renderMode, int count) {
        int primitiveType;
        if (renderMode == PrimitiveType.TRIANGLE_STRIP) {
            primitiveType = GLES30.GL_TRIANGLE_STRIP;
        } else if (renderMode == PrimitiveType.TRIANGLES) {
            primitiveType = GLES30.GL_TRIANGLES;
        } else if (renderMode == PrimitiveType.TRIANGLE_FAN) {
            primitiveType = GLES30.GL_TRIANGLE_FAN;
        } else {
            throw new UnsupportedOperationException("Unsupported GlDrawOrder " + renderMode);
        }
        GLES30.glDrawElements(primitiveType, count, GLES30.GL_UNSIGNED_SHORT, 0);
    }

    @Override public int getUniformLocation(GL10 context, int program, String name) {
        return GLES30.glGetUniformLocation(program, name);
    }

    @Override public void generateBuffers(GL10 context, int numOutputs, int[] bufferIds, int offset) {
        GLES30.glGenBuffers(numOutputs, bufferIds, offset);
    }

    @Override public void generateBuffer(GL10 context, int[] vboOut, int offset) {
        GLES30.glGenBuffers(1, vboOut, offset);
    }

    @Override public void generateVertexArrays(GL10 context, int numVaos, int[] vaoOut, int offset) {
        GLES30.glGenVertexArrays(numVaos, vaoOut, offset);
    }

    /**
     * When linking fails, the info log is written and the program is deleted.
     */
    @Override public void linkProgram(GL10 context, int shaderProgram) {
        GLES30.glLinkProgram(shaderProgram);

        int[] linkStatus = new int[1];
        GLES30.glGetProgramiv(shaderProgram, GLES30.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GL10.GL_TRUE) {
            Log2.errorWith("Failed to link program: " + GLES30.glGetProgramInfoLog(shaderProgram), this);
            GLES30.glDeleteProgram(shaderProgram);
        }
    }

    /**
     * glGetError returns one pending flag per call and clears it, so the loop drains them until
     * GL_NO_ERROR comes back.
     */
    @Override public void logPendingErrors(GL10 context) {
        int error = GLES30.glGetError();
        while (error != GLES30.GL_NO_ERROR) {
            Log2.error("ERROR get gl info error: " + error);
            error = context.glGetError();
        }
    }

    @Override public void setAttributeEnabled(GL10 context, VertexAttribute<GL10> attribute, boolean enabled) {
        if (enabled) {
            GLES30.glEnableVertexAttribArray(attribute.getIndex());
        } else {
            GLES30.glDisableVertexAttribArray(attribute.getIndex());
        }
    }

    /**
     * Stride 0 means tightly packed floats, read from offset 0 of the bound array buffer;
     * getSize() gives the component count per vertex.
     */
    @Override public void bindAttribute(GL10 context, VertexAttribute<GL10> attribute) {
        GLES30.glVertexAttribPointer(attribute.getIndex(), attribute.getSize(), GLES30.GL_FLOAT, false, 0, 0);
    }

    /**
     * Stride and offset are in bytes. For interleaved position (3 floats) and UV (2 floats),
     * stride is 20 and the UV offset is 12. The offset is narrowed to int for the GLES binding.
     */
    @Override public void setAttributePointer(GL10 context, VertexAttribute<GL10> attribute, int stride, long offset) {
        GLES30.glVertexAttribPointer(attribute.getIndex(), attribute.getSize(), GLES30.GL_FLOAT, false, stride, (int) offset);
    }

    @Override public void setUniformFloat(GL10 context, Uniform<GL10> uniform, float value) {
        GLES30.glUniform1f(uniform.getLocation(), value);
    }

    @Override public void setUniformInt(GL10 context, Uniform<GL10> uniform, int value) {
        GLES30.glUniform1i(uniform.getLocation(), value);
    }

    /**
     * Uploads one matrix without transposing it, which matches the column-major order
     * GlMatrixStack keeps.
     */
    @Override public void setUniformMatrix(GL10 context, Uniform<GL10> uniform, float[] matrix) {
        GLES30.glUniformMatrix4fv(uniform.getLocation(), 1, false, matrix, 0);
    }

    @Override public void unbindArrayBuffer(GL10 context) {
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
    }

    @Override public void unbindElementArrayBuffer(GL10 context) {
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /**
     * Each acquired matrix goes back through releaseMatrixOps so the shared pool can reuse it.
     */
    @Override public MatrixOps<GL10> acquireMatrixOps() {
        return pool.acquire();
    }

    @Override public void releaseMatrixOps(MatrixOps<GL10> matrixOps) {
        pool.release(matrixOps);
    }

    @Override public int getBlendFactorOne() {
        return 1;
    }

    @Override public int getBlendFactorOneMinusSrcAlpha() {
        return 771;
    }
}
