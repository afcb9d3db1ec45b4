/*
 * Sets up the untextured SimpleShader program: after loading it fixes position at location 0 with
 * three components and srcColor at location 1 with four, links, and records the matrix uniform.
 * Callers read these through the getters, which return null until initialize first succeeds.
 */
package app.render.shader;

import app.config.Platform;
import app.render.gl.RenderApi;
import app.render.gl.Uniform;
import app.render.gl.VertexAttribute;
import app.render.program.ProgramBase;
import app.render.shader2.SimpleShader;

public class ColorProgram<U> extends ProgramBase<U> {

    private VertexAttribute<U> positionAttribute;
    private VertexAttribute<U> srcColorAttribute;
    private Uniform<U> matrixUniform;

    public ColorProgram(Platform platform, RenderApi<U> gl) {
        super(ColorProgram.class, gl, SimpleShader.VERTEX, SimpleShader.FRAGMENT, platform);
    }

    @Override
    public boolean initialize(U context) {
        // On a failed load nothing is created, so the getters keep whatever a previous call left,
        // null at first.
        if (!load(context)) {
            return false;
        }

        positionAttribute = new VertexAttribute<U>(gl, 0, 3, "position");
        srcColorAttribute = new VertexAttribute<U>(gl, 1, 4, "srcColor");

        gl.bindAttributeLocation(context, program, positionAttribute);
        gl.bindAttributeLocation(context, program, srcColorAttribute);
        gl.linkProgram(context, program);

        // The matrix location is looked up after linkProgram.
        matrixUniform = new Uniform<U>(gl, gl.getUniformLocation(context, program, "matrix"));

        return true;
    }

    public VertexAttribute<U> getSrcColorAttribute() {
        return srcColorAttribute;
    }

    public Uniform<U> getMatrixUniform() {
        return matrixUniform;
    }

    public VertexAttribute<U> getPositionAttribute() {
        return positionAttribute;
    }
}
