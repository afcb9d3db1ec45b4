/*
 * Accepts positions and colours one vertex at a time; reset restarts writing.
 */
package app.render.buffer;

import app.render.color.Rgba;
import app.render.gl.Visible;

public interface VertexSink<U> extends Visible<U> {

    void reset();

    void addVertex(float x, float y, float z);

    void addColor(Rgba color);
}
