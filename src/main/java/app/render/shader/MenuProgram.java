/*
 * Sets up the HudShader program with a position, a four-component color and two texture
 * coordinates, vBgTextureCoord and vMenuTextureCoord, at locations 0 to 3. initialize loads the
 * shaders, binds those locations, links and then reads the texture and matrix uniforms; it returns
 * false without touching any field when loading fails. Unlike the other shown programs, it has no
 * diffuse uniform.
 */
package app.render.shader;

import app.config.Platform;
import app.render.gl.RenderApi;
import app.render.gl.Uniform;
import app.render.gl.VertexAttribute;
import app.render.program.ProgramBase;
import app.render.shader2.HudShader;

public class MenuProgram<U> extends ProgramBase<U> {

    private VertexAttribute<U> positionAttribute;
    private VertexAttribute<U> srcColorAttribute;
    private VertexAttribute<U> bgTextureCoordAttribute;
    private VertexAttribute<U> menuTextureCoordAttribute;
    private Uniform<U> textureUniform;
    private Uniform<U> matrixUniform;

    public MenuProgram(Platform platform, RenderApi<U> gl) {
        super(MenuProgram.class, gl, HudShader.VERTEX, HudShader.FRAGMENT, platform);
    }

    @Override
    public boolean initialize(U context) {
        if (!load(context)) {
            return false;
        }

        // Size 2 means each vertex supplies only x and y here, against x, y and z in the other
        // shown programs.
        positionAttribute = new VertexAttribute<U>(gl, 0, 2, "position");
        srcColorAttribute = new VertexAttribute<U>(gl, 1, 4, "srcColor");
        bgTextureCoordAttribute = new VertexAttribute<U>(gl, 2, 2, "vBgTextureCoord");
        menuTextureCoordAttribute = new VertexAttribute<U>(gl, 3, 2, "vMenuTextureCoord");

        // Attribute locations are bound before linkProgram, and uniform lookups come after it.
        gl.bindAttributeLocation(context, program, positionAttribute);
        gl.bindAttributeLocation(context, program, srcColorAttribute);
        gl.bindAttributeLocation(context, program, bgTextureCoordAttribute);
        gl.bindAttributeLocation(context, program, menuTextureCoordAttribute);
        gl.linkProgram(context, program);

        // Both lookups use the linked program; the getters return these objects and are null
        // before the first successful initialize.
        textureUniform = new Uniform<U>(gl, gl.getUniformLocation(context, program, "texture"));
        matrixUniform = new Uniform<U>(gl, gl.getUniformLocation(context, program, "matrix"));

        return true;
    }

    public VertexAttribute<U> getBgTextureCoordAttribute() {
        return bgTextureCoordAttribute;
    }

    public Uniform<U> getMatrixUniform() {
        return matrixUniform;
    }

    public VertexAttribute<U> getMenuTextureCoordAttribute() {
        return menuTextureCoordAttribute;
    }

    public VertexAttribute<U> getPositionAttribute() {
        return positionAttribute;
    }

    public VertexAttribute<U> getSrcColorAttribute() {
        return srcColorAttribute;
    }

    public Uniform<U> getTextureUniform() {
        return textureUniform;
    }
}
