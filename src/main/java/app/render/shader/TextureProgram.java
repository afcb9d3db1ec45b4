/*
 * Sets up the TexturedShader program: position with three components at location 0, srcColor with
 * four at 1 and vertexTextureCoord with two at 2, then the texture, matrix and diffuse uniforms.
 * The layout is ColorProgram's plus one texture coordinate, and the uniforms match
 * EffectProgram's. Getters hand these to drawing code and return null until initialize first
 * succeeds.
 */
package app.render.shader;

import app.config.Platform;
import app.render.gl.RenderApi;
import app.render.gl.Uniform;
import app.render.gl.VertexAttribute;
import app.render.program.ProgramBase;
import app.render.shader2.TexturedShader;

public class TextureProgram<U> extends ProgramBase<U> {

    private VertexAttribute<U> positionAttribute;
    private VertexAttribute<U> srcColorAttribute;
    private VertexAttribute<U> vertexTextureCoordAttribute;
    private Uniform<U> textureUniform;
    private Uniform<U> matrixUniform;
    private Uniform<U> diffuseUniform;

    public TextureProgram(Platform platform, RenderApi<U> opengl) {
        super(TextureProgram.class, opengl, TexturedShader.VERTEX, TexturedShader.FRAGMENT, platform);
    }

    @Override
    public boolean initialize(U context) {
        // Returning false skips attribute creation, binding and linking, leaving every field as a
        // previous call left it.
        if (!load(context)) {
            return false;
        }

        positionAttribute = new VertexAttribute<U>(gl, 0, 3, "position");
        srcColorAttribute = new VertexAttribute<U>(gl, 1, 4, "srcColor");
        vertexTextureCoordAttribute = new VertexAttribute<U>(gl, 2, 2, "vertexTextureCoord");

        // Attribute locations are bound before linkProgram, and the three uniform lookups follow it.
        gl.bindAttributeLocation(context, program, positionAttribute);
        gl.bindAttributeLocation(context, program, srcColorAttribute);
        gl.bindAttributeLocation(context, program, vertexTextureCoordAttribute);
        gl.linkProgram(context, program);

        // A name the linked program lacks still yields a Uniform, holding whatever location
        // getUniformLocation returns for it.
        textureUniform = new Uniform<U>(gl, gl.getUniformLocation(context, program, "texture"));
        matrixUniform = new Uniform<U>(gl, gl.getUniformLocation(context, program, "matrix"));
        diffuseUniform = new Uniform<U>(gl, gl.getUniformLocation(context, program, "diffuse"));

        return true;
    }

    public VertexAttribute<U> getSrcColorAttribute() {
        return srcColorAttribute;
    }

    public Uniform<U> getDiffuseUniform() {
        return diffuseUniform;
    }

    public Uniform<U> getMatrixUniform() {
        return matrixUniform;
    }

    public VertexAttribute<U> getPositionAttribute() {
        return positionAttribute;
    }

    public VertexAttribute<U> getVertexTextureCoordAttribute() {
        return vertexTextureCoordAttribute;
    }

    public Uniform<U> getTextureUniform() {
        return textureUniform;
    }
}
