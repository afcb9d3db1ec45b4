/*
 * Draws untextured geometry. The vertex colour passes through unchanged and position is
 * transformed by the matrix uniform. ES, desktop 330 and core text are offered, with getSource
 * returning the core text.
 */
package app.render.shader2;

import app.render.program.ShaderSource;

public enum SimpleShader implements ShaderSource {
    /**
     * All three vertex forms differ only in the #version line and in using attribute or varying
     * versus in or out.
     */
    VERTEX ("simple vertex") {
        @Override
        public String getSource() {
            // The default platform case gets the core text.
            return getCoreSource();
        }
        @Override
        public String getEsSource() {
            // destColor must keep the name and type of the fragment stage's varying, since the
            // stages link by name.
            return "uniform mat4 matrix;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 srcColor;\n" +
                    "varying vec4 destColor;\n" +
                    "void main() {\n" +
                    "\tdestColor = srcColor;\n" +
                    "\tgl_Position = matrix * position;\n" +
                    "}\n";
        }

        @Override
        public String getGlslSource() {
            return "#version 330\n" +
                    "uniform mat4 matrix;\n" +
                    "in vec4 position;\n" +
                    "in vec4 srcColor;\n" +
                    "out vec4 destColor;\n" +
                    "void main(void) {\n" +
                    "\tdestColor = srcColor;\n" +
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
                    "void main(void) {\n" +
                    "\tdestColor = srcColor;\n" +
                    "\tgl_Position = matrix * position;\n" +
                    "}\n";
        }
    },
    /**
     * Writes the interpolated vertex colour as the pixel colour, with no texture or lighting.
     */
    FRAGMENT ("simple fragment") {
        @Override
        public String getSource() {
            return getCoreSource();
        }
        // ES fragment shaders have no default float precision, so the precision line stays even
        // though only one colour is copied.
        @Override
        public String getEsSource() {
            return "precision mediump float;\n" +
                    "varying vec4 destColor;\n" +
                    "void main() {\n" +
                    "\tgl_FragColor = destColor;\n" +
                    "}\n";
        }

        @Override
        public String getGlslSource() {
            return "#version 330\n" +
                    "in vec4 destColor;\n" +
                    "void main(void) {\n" +
                    "\tgl_FragColor = destColor;\n" +
                    "}\n";
        }

        // The core profile has no gl_FragColor, so the colour goes to a declared out variable.
        @Override
        public String getCoreSource() {
            return "#version 330\n" +
                    "in vec4 destColor;\n" +
                    "out vec4 fragColor;\n" +
                    "void main(void) {\n" +
                    "\tfragColor = destColor;\n" +
                    "}\n";
        }
    };

    SimpleShader(String description) {}
}
