/*
 * Sets up the CharacterShader program, which takes a position, a color and five two-component
 * coordinates named vEffectBg, vEquipBg, vCharacter, vEquipFg and vEffectFg. initialize loads the
 * shaders, pins each attribute to a fixed location from 0 to 6, links, then records the texture,
 * matrix and diffuse uniforms. The getters expose these to drawing code and return null until the
 * first successful initialize.
 */
package app.render.shader;

import app.config.Platform;
import app.render.gl.RenderApi;
import app.render.gl.Uniform;
import app.render.gl.VertexAttribute;
import app.render.program.ProgramBase;
import app.render.shader2.CharacterShader;

public class EffectProgram<U> extends ProgramBase<U> {

    private VertexAttribute<U> positionAttribute;
    private VertexAttribute<U> srcColorAttribute;
    private VertexAttribute<U> effectBgAttribute;
    private VertexAttribute<U> equipBgAttribute;
    private VertexAttribute<U> characterAttribute;
    private VertexAttribute<U> equipFgAttribute;
    private VertexAttribute<U> effectFgAttribute;
    private Uniform<U> textureUniform;
    private Uniform<U> matrixUniform;
    private Uniform<U> diffuseUniform;

    public EffectProgram(Platform platform, RenderApi<U> gl) {
        super(EffectProgram.class, gl, CharacterShader.VERTEX, CharacterShader.FRAGMENT, platform);
    }

    @Override
    public boolean initialize(U context) {
        // A failed load returns before anything is created or bound, so the program is not linked
        // on that path.
        if (!load(context)) {
            return false;
        }

        // Locations 0 and 1 match the other shown programs, so position and srcColor sit at the
        // same locations in every one of them; sizes here are 3 and 4, and each of the five
        // coordinates has 2.
        positionAttribute = new VertexAttribute<U>(gl, 0, 3, "position");
        srcColorAttribute = new VertexAttribute<U>(gl, 1, 4, "srcColor");
        effectBgAttribute = new VertexAttribute<U>(gl, 2, 2, "vEffectBg");
        equipBgAttribute = new VertexAttribute<U>(gl, 3, 2, "vEquipBg");
        characterAttribute = new VertexAttribute<U>(gl, 4, 2, "vCharacter");
        equipFgAttribute = new VertexAttribute<U>(gl, 5, 2, "vEquipFg");
        effectFgAttribute = new VertexAttribute<U>(gl, 6, 2, "vEffectFg");

        // All seven bindings come before linkProgram, the same order every shown program keeps.
        gl.bindAttributeLocation(context, program, positionAttribute);
        gl.bindAttributeLocation(context, program, srcColorAttribute);
        gl.bindAttributeLocation(context, program, effectBgAttribute);
        gl.bindAttributeLocation(context, program, equipBgAttribute);
        gl.bindAttributeLocation(context, program, characterAttribute);
        gl.bindAttributeLocation(context, program, equipFgAttribute);
        gl.bindAttributeLocation(context, program, effectFgAttribute);

        gl.linkProgram(context, program);

        // Uniform lookups happen after linkProgram. Each successful call replaces the attribute and
        // uniform objects created by the previous one.
        textureUniform = new Uniform<U>(gl, gl.getUniformLocation(context, program, "texture"));
        matrixUniform = new Uniform<U>(gl, gl.getUniformLocation(context, program, "matrix"));
        diffuseUniform = new Uniform<U>(gl, gl.getUniformLocation(context, program, "diffuse"));

        return true;
    }

    public VertexAttribute<U> getCharacterAttribute() {
        return characterAttribute;
    }

    public VertexAttribute<U> getSrcColorAttribute() {
        return srcColorAttribute;
    }

    public Uniform<U> getDiffuseUniform() {
        return diffuseUniform;
    }

    public VertexAttribute<U> getEffectBgAttribute() {
        return effectBgAttribute;
    }

    public VertexAttribute<U> getEffectFgAttribute() {
        return effectFgAttribute;
    }

    public VertexAttribute<U> getEquipBgAttribute() {
        return equipBgAttribute;
    }

    public VertexAttribute<U> getEquipFgAttribute() {
        return equipFgAttribute;
    }

    public Uniform<U> getMatrixUniform() {
        return matrixUniform;
    }

    public VertexAttribute<U> getPositionAttribute() {
        return positionAttribute;
    }

    public Uniform<U> getTextureUniform() {
        return textureUniform;
    }
}
