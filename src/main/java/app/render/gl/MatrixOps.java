/*
 * Declares the matrix operations a RenderApi hands out through acquireMatrixOps; none of the shown
 * members use the type parameter U.
 */
package app.render.gl;

public interface MatrixOps<U> {

    void multiply(float vector[], float result[]);

    void setPerspective(float fovYRadians, float aspectRatio, float nearPlaneDist, float farPlaneDist);

    float[] getMatrix();

    void translate(float x, float y, float z);

    void rotate(float angle, float x, float y, float z);

    void scale(float x, float y, float z);

    void multiplyBy(MatrixOps<?> other);

    void reset();

    void invert();
}
