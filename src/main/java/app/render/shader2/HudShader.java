/*
 * Draws flat 2D overlay quads. The vertex stage lifts a 2D position to z 0 and w 1, then applies
 * the matrix. The fragment stage stacks up to two samples of one texture, a background layer and a
 * menu layer, and tints the result with the vertex colour. Each stage has ES, desktop 330 and core
 * text, and getSource returns the core text for ProgramBase's default case. A layer is skipped
 * when its coordinate's x is below zero.
 */
package app.render.shader2;

import app.render.program.ShaderSource;

/**
 * VERTEX and FRAGMENT share their varying names, so they only link as a pair in the same dialect.
 */
public enum HudShader implements ShaderSource {
    VERTEX ("hud vertex") {
        @Override
        public String getSource() {
            // Platforms without a dedicated case use the core text.
            return getCoreSource();
        }
        @Override
        public String getEsSource() {
            // position is a vec2 here, and gl_Position is built as (x, y, 0, 1). Example: (10, 20)
            // becomes (10, 20, 0, 1) before the multiply by matrix.
            return "uniform mat4 matrix;\n" +
                    "attribute vec2 position;\n" +
                    "attribute vec4 srcColor;\n" +
                    "varying vec4 destColor;\n" +
                    "attribute vec2 vBgTextureCoord;\n" +
                    "attribute vec2 vMenuTextureCoord;\n" +
                    "varying vec2 fBgTextureCoord;\n" +
                    "varying vec2 fMenuTextureCoord;\n" +
                    "void main() {\n" +
                    "\tdestColor = srcColor;\n" +
                    "\tfBgTextureCoord = vBgTextureCoord;\n" +
                    "\tfMenuTextureCoord = vMenuTextureCoord;\n" +
                    "\tgl_Position = matrix * vec4(position.x, position.y, 0, 1);\n" +
                    "}\n";
        }

        @Override
        public String getGlslSource() {
            // Same as the core form. in and out replace the ES attribute and varying, and
            // fBgTextureCoord and fMenuTextureCoord must match the fragment inputs.
            return "#version 330\n" +
                    "uniform mat4 matrix;\n" +
                    "in vec2 position;\n" +
                    "in vec4 srcColor;\n" +
                    "out vec4 destColor;\n" +
                    "in vec2 vBgTextureCoord;\n" +
                    "in vec2 vMenuTextureCoord;\n" +
                    "out vec2 fBgTextureCoord;\n" +
                    "out vec2 fMenuTextureCoord;\n" +
                    "void main(void) {\n" +
                    "\tdestColor = srcColor;\n" +
                    "\tfBgTextureCoord = vBgTextureCoord;\n" +
                    "\tfMenuTextureCoord = vMenuTextureCoord;\n" +
                    "\tgl_Position = matrix * vec4(position.x, position.y, 0, 1);\n" +
                    "}\n";
        }

        @Override
        public String getCoreSource() {
            return "#version 330\n" +
                    "uniform mat4 matrix;\n" +
                    "in vec2 position;\n" +
                    "in vec4 srcColor;\n" +
                    "out vec4 destColor;\n" +
                    "in vec2 vBgTextureCoord;\n" +
                    "in vec2 vMenuTextureCoord;\n" +
                    "out vec2 fBgTextureCoord;\n" +
                    "out vec2 fMenuTextureCoord;\n" +
                    "void main(void) {\n" +
                    "\tdestColor = srcColor;\n" +
                    "\tfBgTextureCoord = vBgTextureCoord;\n" +
                    "\tfMenuTextureCoord = vMenuTextureCoord;\n" +
                    "\tgl_Position = matrix * vec4(position.x, position.y, 0, 1);\n" +
                    "}\n";
        }
    },
    /**
     * There is no diffuse uniform here, and destColor multiplies alpha as well as colour.
     */
    FRAGMENT ("hud fragment") {
        @Override
        public String getSource() {
            // The default platform case gets the core text with its declared output.
            return getCoreSource();
        }
        // ES needs the precision line and float literals such as 0.0, because it has no default
        // fragment precision and no int-to-float conversion.
        @Override
        public String getEsSource() {
            // Both layers blend with mix(actColor, sample, sample.w), starting from transparent
            // black. Example: a background with alpha 0.5 gives 0.5 * sample with alpha 0.25, and
            // a menu sample with alpha 1 then replaces it fully. The final colour multiplies every
            // channel by destColor, so a destColor alpha of 0.5 halves coverage.
            return "precision mediump float;\n" +
                    "varying vec4 destColor;\n" +
                    "varying vec2 fBgTextureCoord;\n" +
                    "varying vec2 fMenuTextureCoord;\n" +
                    "uniform sampler2D texture;\n" +
                    "void main() {\n" +
                    "\tvec4 actColor = vec4(0.0,0.0,0.0,0.0);\n" +
                    "\tvec4 tempColor = vec4(0.0,0.0,0.0,0.0);\n" +
                    "\tif (fBgTextureCoord.x >= 0.0) {\n" +
                    "\t\ttempColor = texture2D(texture, fBgTextureCoord);\n" +
                    "\t\tactColor = mix(actColor, tempColor, tempColor.w);\n" +
                    "\t}\n" +
                    "\tif (fMenuTextureCoord.x >= 0.0) {\n" +
                    "\t\ttempColor = texture2D(texture, fMenuTextureCoord);\n" +
                    "\t\tactColor = mix(actColor, tempColor, tempColor.w);\n" +
                    "\t}\n" +
                    "   gl_FragColor = (destColor * actColor);\n" +
                    "}\n";
        }

        @Override
        public String getGlslSource() {
            // Plain int literals are allowed because #version 330 converts them to float.
            // Otherwise the arithmetic matches the ES text.
            return "#version 330\n" +
                    "in vec4 destColor;\n" +
                    "in vec2 fBgTextureCoord;\n" +
                    "in vec2 fMenuTextureCoord;\n" +
                    "uniform sampler2D texture;\n" +
                    "void main(void) {\n" +
                    "\tvec4 actColor = vec4(0,0,0,0);\n" +
                    "\tvec4 tempColor = vec4(0,0,0,0);\n" +
                    "\tif (fBgTextureCoord.x >= 0) {\n" +
                    "\t\ttempColor = texture2D(texture, fBgTextureCoord);\n" +
                    "\t\tactColor = mix(actColor, tempColor, tempColor.w);\n" +
                    "\t}\n" +
                    "\tif (fMenuTextureCoord.x >= 0) {\n" +
                    "\t\ttempColor = texture2D(texture, fMenuTextureCoord);\n" +
                    "\t\tactColor = mix(actColor, tempColor, tempColor.w);\n" +
                    "\t}\n" +
                    "   gl_FragColor = (destColor * actColor);\n" +
                    "}\n";
        }

        @Override
        public String getCoreSource() {
            // The core profile lacks gl_FragColor and texture2D, so this form writes a declared
            // fragColor. sampleHud is defined above the uniform named texture, so its built-in
            // texture() call compiles before that global name exists.
            return "#version 330\n" +
                    "in vec4 destColor;\n" +
                    "in vec2 fBgTextureCoord;\n" +
                    "in vec2 fMenuTextureCoord;\n" +
                    "out vec4 fragColor;\n" +
                    "vec4 sampleHud(sampler2D s, vec2 c) {\n" +
                    "\treturn texture(s, c);\n" +
                    "}\n" +
                    "uniform sampler2D texture;\n" +
                    "void main(void) {\n" +
                    "\tvec4 actColor = vec4(0,0,0,0);\n" +
                    "\tvec4 tempColor = vec4(0,0,0,0);\n" +
                    "\tif (fBgTextureCoord.x >= 0) {\n" +
                    "\t\ttempColor = sampleHud(texture, fBgTextureCoord);\n" +
                    "\t\tactColor = mix(actColor, tempColor, tempColor.w);\n" +
                    "\t}\n" +
                    "\tif (fMenuTextureCoord.x >= 0) {\n" +
                    "\t\ttempColor = sampleHud(texture, fMenuTextureCoord);\n" +
                    "\t\tactColor = mix(actColor, tempColor, tempColor.w);\n" +
                    "\t}\n" +
                    "   fragColor = (destColor * actColor);\n" +
                    "}\n";
        }
    };

    HudShader(String description) {}
}
