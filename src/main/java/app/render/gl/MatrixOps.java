package app.render.gl;

public interface MatrixOps<U> {

    void multiply(float rotation[], float result[]);

    void setColor(float r, float g, float b, float a);

    float[] getMatrix();

    void translate(float x, float y, float z);

    void rotate(float angle, float x, float y, float z);

    void scale(float factor, float factor1, float v);

    void copyFrom(MatrixOps<?> ops);

    void reset();

    void pop();
}
