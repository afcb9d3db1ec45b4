/*
 * Pairs a location from getUniformLocation with the backend that owns it, so callers set values
 * with only a context; each setter delegates straight to the backend.
 */
package app.render.gl;

public class Uniform<U> {

    private final RenderApi<U> renderer;
    private final int location;

    public Uniform(RenderApi<U> opengl, int location) {
        this.renderer = opengl;
        this.location = location;
    }

    public int getLocation() {
        return location;
    }

    public void setFloat(U context, float f) {
        renderer.setUniformFloat(context, this, f);
    }

    public void setInt(U context, int i) {
        renderer.setUniformInt(context, this, i);
    }

    /**
     * Goes through setUniformMatrix whatever the array length.
     */
    public void setFloats(U context, float[] arr) {
        renderer.setUniformMatrix(context, this, arr);
    }
}
