/*
 * Holds one attribute's location index, component count and shader name, and forwards bind, enable
 * and disable to the backend it was built with.
 */
package app.render.gl;

public class VertexAttribute<U> {

    private final RenderApi<U> renderer;
    private final int index;
    /**
     * Components per vertex: in the shown programs 3 or 2 for position, 4 for srcColor and 2 for
     * each texture coordinate.
     */
    private final int size;
    private final String name;

    public VertexAttribute(RenderApi<U> renderer, int index, int size, String name) {
        this.renderer = renderer;
        this.index = index;
        this.size = size;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public void bind(U context) {
        renderer.bindAttribute(context, this);
    }

    public void enable(U context) {
        renderer.setAttributeEnabled(context, this, true);
    }

    public void disable(U context) {
        renderer.setAttributeEnabled(context, this, false);
    }
}
