/*
 * Abstracts each backend call the render classes make: Uniform and VertexAttribute forward their
 * setters here, and each shader program binds attribute locations, links, then looks up uniform
 * locations through it. Members fall into shader and program setup, buffer and vertex-array
 * management, and per-draw state such as uniforms, attribute pointers and drawElements.
 */
package app.render.gl;

import app.render.buffer.PrimitiveType;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Rendering backend, where U is a context object passed through unchanged to almost every call.
 * Blend factors and matrix ops are read without a context.
 */
public interface RenderApi<U> {

    int getUniformLocation(U context, int program, String name);

    /**
     * Reached through Uniform.setFloat; the Uniform carries its own location, so callers never
     * pass raw locations.
     */
    void setUniformFloat(U context, Uniform<U> uniform, float value);

    void drawElements(U context, PrimitiveType type, int count);

    void setUniformInt(U context, Uniform<U> uniform, int value);

    /**
     * VertexAttribute's enable and disable both route here for any attribute.
     */
    void setAttributeEnabled(U context, VertexAttribute<U> attribute, boolean enabled);

    void uploadIndices(U context, ShortBuffer indices, int bufferId, int byteLength);

    int createVertexShader(U context);

    int createProgram(U context, int vertexShader, int fragmentShader);

    void logPendingErrors(U context);

    void bindVertexArray(U context, int vertexArray);

    int getBlendFactorOne();

    void unbindArrayBuffer(U context);

    int createFragmentShader(U context);

    void bindAttribute(U context, VertexAttribute<U> attr);

    void unbindElementArrayBuffer(U context);

    /**
     * Uniform.setFloats routes here, so any float array set through a Uniform arrives as a matrix.
     */
    void setUniformMatrix(U context, Uniform<U> uniform, float[] trans);

    MatrixOps<U> acquireMatrixOps();

    void generateBuffer(U context, int[] ids, int offset);

    void generateBuffers(U context, int count, int[] ids, int offset);

    void uploadVertices(U context, FloatBuffer vertices, int bufferId, int byteLength);

    void releaseMatrixOps(MatrixOps<U> matrixOps);

    int getBlendFactorOneMinusSrcAlpha();

    void linkProgram(U context, int programHandle);

    /**
     * The shown programs call this for each attribute before linkProgram, and call
     * getUniformLocation only after it.
     */
    void bindAttributeLocation(U context, int program, VertexAttribute<U> attribute);

    void setAttributePointer(U context, VertexAttribute<U> attr, int stride, long offset);

    void generateVertexArrays(U context, int count, int[] ids, int offset);

    boolean compileShader(U context, String source, int shader);
}
