/*
 * Exposes a linked program's integer handle and a display name, on top of Visible.
 */
package app.render.program;

import app.render.gl.Visible;

public interface NamedProgram<U> extends Visible<U> {
    public int getProgram();
    public String getName();
}
