/*
 * Draws single-texture geometry. The vertex stage forwards a colour and one texture coordinate and
 * transforms position by matrix. The fragment stage samples the texture once and scales it by the
 * vertex colour and a diffuse uniform. Like the other shader enums, it provides ES, desktop 330
 * and core text, with getSource returning the core text.
 */
package app.render.shader2;

import app.render.program.ShaderSource;

/**
 * VERTEX's outputs destColor and fragTextureCoord are FRAGMENT's inputs, so the two constants link
 * as a pair in the same dialect.
 */
public enum TexturedShader implements ShaderSource {
    VERTEX ("simple vertex") {
        @Override
        public String getSource() {
            // The default platform case gets the core text.
            return getCoreSource();
        }
        @Override
        public String getEsSource() {
            // ES form using attribute and varying. vertexTextureCoord is copied to
            // fragTextureCoord unchanged, and the matching varying in FRAGMENT's ES text must keep
            // that name.
            return "uniform mat4 matrix;\n" +
                    "precision mediump float;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 srcColor;\n" +
                    "varying vec4 destColor;\n" +
                    "attribute vec2 vertexTextureCoord;\n" +
                    "varying vec2 fragTextureCoord;\n" +
                    "void main() {\n" +
                    "\tdestColor = srcColor;\n" +
                    "\tfragTextureCoord = vertexTextureCoord;\n" +
                    "\tgl_Position = matrix * position;\n" +
                    "}\n";
        }

        @Override
        public String getGlslSource() {
            // Same as the core form, with in and out in place of the ES qualifiers.
            return "#version 330\n" +
                    "uniform mat4 matrix;\n" +
                    "in vec4 position;\n" +
                    "in vec4 srcColor;\n" +
                    "out vec4 destColor;\n" +
                    "in vec2 vertexTextureCoord;\n" +
                    "out vec2 fragTextureCoord;\n" +
                    "void main(void) {\n" +
                    "\tdestColor = srcColor;\n" +
                    "\tfragTextureCoord = vertexTextureCoord;\n" +
                    "\tgl_Position = matrix * position;\n" +
                    "}\n";
        }

        @Override
        public String getCoreSource() {
            return "#version 330\n" +
                    "uniform mat4 matrix;\n" +
                    "in vec4 position;\n" +
                    "in vec4 srcColor;\n" +
                    "out vec4 destColor;\n" +
                    "in vec2 vertexTextureCoord;\n" +
                    "out vec2 fragTextureCoord;\n" +
                    "void main(void) {\n" +
                    "\tdestColor = srcColor;\n" +
                    "\tfragTextureCoord = vertexTextureCoord;\n" +
                    "\tgl_Position = matrix * position;\n" +
                    "}\n";
        }
    },
    /**
     * Every fragment samples the texture. Unlike the character and overlay shaders, there is no
     * x-below-zero test that skips the layer.
     */
    FRAGMENT ("simple fragment") {
        @Override
        public String getSource() {
            // The default platform case gets the core text with its declared output.
            return getCoreSource();
        }
        @Override
        public String getEsSource() {
            // RGB is destColor * diffuse * texColor * texColor.w, so the colour is scaled by its
            // own alpha, while alpha is texColor.w alone. Example: texColor (1, 0.5, 0, 0.5) with
            // white destColor and diffuse 1 gives rgb (0.5, 0.25, 0) and alpha 0.5. Diffuse 0
            // yields black with the texture's alpha unchanged.
            return "precision mediump float;\n" +
                    "varying vec4 destColor;\n" +
                    "varying vec2 fragTextureCoord;\n" +
                    "uniform sampler2D texture;\n" +
                    "uniform float diffuse;\n" +
                    "void main() {\n" +
                    "\tvec4 texColor = texture2D(texture, fragTextureCoord);\n" +
                    "   gl_FragColor.xyz = (destColor * diffuse * (texColor * texColor.w)).xyz;\n" +
                    "\tgl_FragColor.w = texColor.w;\n" +
                    "}\n";
        }

        @Override
        public String getGlslSource() {
            // Desktop form with in in place of varying. The arithmetic is unchanged from the ES
            // text.
            return "#version 330\n" +
                    "in vec4 destColor;\n" +
                    "in vec2 fragTextureCoord;\n" +
                    "uniform sampler2D texture;\n" +
                    "uniform float diffuse;\n" +
                    "void main(void) {\n" +
                    "\tvec4 texColor = texture2D(texture, fragTextureCoord);\n" +
                    "   gl_FragColor.xyz = (destColor * diffuse * (texColor * texColor.w)).xyz;\n" +
                    "\tgl_FragColor.w = texColor.w;\n" +
                    "}\n";
        }

        @Override
        public String getCoreSource() {
            // The core profile lacks gl_FragColor and texture2D, so this form writes fragColor and
            // samples through texture(). sampleTexture is defined before the uniform named
            // texture, so its built-in call compiles before that global name is declared.
            return "#version 330\n" +
                    "in vec4 destColor;\n" +
                    "in vec2 fragTextureCoord;\n" +
                    "out vec4 fragColor;\n" +
                    "vec4 sampleTexture(sampler2D s, vec2 coord) {\n" +
                    "\treturn texture(s, coord);\n" +
                    "}\n" +
                    "uniform sampler2D texture;\n" +
                    "uniform float diffuse;\n" +
                    "void main(void) {\n" +
                    "\tvec4 texColor = sampleTexture(texture, fragTextureCoord);\n" +
                    "   fragColor.xyz = (destColor * diffuse * (texColor * texColor.w)).xyz;\n" +
                    "\tfragColor.w = texColor.w;\n" +
                    "}\n";
        }
    };

    TexturedShader(String description) {}
}
