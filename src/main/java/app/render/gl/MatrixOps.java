package app.render.gl;

public interface MatrixOps<U> {

    void multiply(float rotation[], float result[]);

    void setPerspective(float fovYRadians, float aspectRatio, float nearPlaneDist, float farPlaneDist);

    float[] getMatrix();

    void translate(float x, float y, float z);

    void rotate(float angle, float x, float y, float z);

    void scale(float factor, float factor1, float v);

    void multiplyBy(MatrixOps<?> other);

    void reset();

    void invert();
}
