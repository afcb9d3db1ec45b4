/*
 * Holds the vertex and fragment text for layered character sprites. Each stage comes in a GLSL ES
 * form, a desktop #version 330 form and a core-profile form, and getSource falls back to the core
 * form for ProgramBase's default case. The vertex stage copies a colour and five texture
 * coordinates through. The fragment stage samples one shared texture up to five times and blends
 * the samples from back to front. A layer whose coordinate has x below zero is switched off. The
 * vertex outputs and fragment inputs share names, so VERTEX and FRAGMENT link as a pair in the
 * same dialect.
 */
package app.render.shader2;

import app.render.program.ShaderSource;

/**
 * Each constant overrides all four getters in its own body, so changing one dialect means editing
 * that constant's method and no shared code.
 */
public enum CharacterShader implements ShaderSource {
    /**
     * Transforms position by the matrix uniform and forwards srcColor and the five layer
     * coordinates unchanged, so interpolation between vertices happens only in the rasterizer.
     */
    VERTEX ("character vertex") {
        @Override
        public String getSource() {
            // Platforms without a dedicated case get the core text, so ProgramBase's default and
            // core branches compile identical vertex shaders.
            return getCoreSource();
        }
        @Override
        public String getEsSource() {
            // GLSL ES uses attribute and varying and has no #version line. Each varying here must
            // keep the same name and type as its counterpart in FRAGMENT's ES text, because the
            // stages link by name.
            return "uniform mat4 matrix;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 srcColor;\n" +
                    "varying vec4 destColor;\n" +
                    "attribute vec2 vEffectBg;\n" +
                    "attribute vec2 vEquipBg;\n" +
                    "attribute vec2 vCharacter;\n" +
                    "attribute vec2 vEquipFg;\n" +
                    "attribute vec2 vEffectFg;\n" +
                    "varying vec2 fEffectBg;\n" +
                    "varying vec2 fEquipBg;\n" +
                    "varying vec2 fCharacter;\n" +
                    "varying vec2 fEquipFg;\n" +
                    "varying vec2 fEffectFg;\n" +
                    "void main() {\n" +
                    "\tdestColor = srcColor;\n" +
                    "\tfEffectBg = vEffectBg;\n" +
                    "\tfEquipBg = vEquipBg;\n" +
                    "\tfCharacter = vCharacter;\n" +
                    "\tfEquipFg = vEquipFg;\n" +
                    "\tfEffectFg = vEffectFg;\n" +
                    "\tgl_Position = matrix * position;\n" +
                    "}\n";
        }

        @Override
        public String getGlslSource() {
            // Body identical to the core form. Here in and out replace attribute and varying, and
            // the five out vec2 names must equal the fragment stage's inputs.
            return "#version 330\n" +
                    "uniform mat4 matrix;\n" +
                    "in vec4 position;\n" +
                    "in vec4 srcColor;\n" +
                    "out vec4 destColor;\n" +
                    "in vec2 vEffectBg;\n" +
                    "in vec2 vEquipBg;\n" +
                    "in vec2 vCharacter;\n" +
                    "in vec2 vEquipFg;\n" +
                    "in vec2 vEffectFg;\n" +
                    "out vec2 fEffectBg;\n" +
                    "out vec2 fEquipBg;\n" +
                    "out vec2 fCharacter;\n" +
                    "out vec2 fEquipFg;\n" +
                    "out vec2 fEffectFg;\n" +
                    "void main(void) {\n" +
                    "\tdestColor = srcColor;\n" +
                    "\tfEffectBg = vEffectBg;\n" +
                    "\tfEquipBg = vEquipBg;\n" +
                    "\tfCharacter = vCharacter;\n" +
                    "\tfEquipFg = vEquipFg;\n" +
                    "\tfEffectFg = vEffectFg;\n" +
                    "\tgl_Position = matrix * position;\n" +
                    "}\n";
        }

        @Override
        public String getCoreSource() {
            // Same text as getGlslSource: the vertex stage writes only gl_Position and uses none
            // of the built-ins that the core profile removes, so it needs no core-specific
            // changes.
            return "#version 330\n" +
                    "uniform mat4 matrix;\n" +
                    "in vec4 position;\n" +
                    "in vec4 srcColor;\n" +
                    "out vec4 destColor;\n" +
                    "in vec2 vEffectBg;\n" +
                    "in vec2 vEquipBg;\n" +
                    "in vec2 vCharacter;\n" +
                    "in vec2 vEquipFg;\n" +
                    "in vec2 vEffectFg;\n" +
                    "out vec2 fEffectBg;\n" +
                    "out vec2 fEquipBg;\n" +
                    "out vec2 fCharacter;\n" +
                    "out vec2 fEquipFg;\n" +
                    "out vec2 fEffectFg;\n" +
                    "void main(void) {\n" +
                    "\tdestColor = srcColor;\n" +
                    "\tfEffectBg = vEffectBg;\n" +
                    "\tfEquipBg = vEquipBg;\n" +
                    "\tfCharacter = vCharacter;\n" +
                    "\tfEquipFg = vEquipFg;\n" +
                    "\tfEffectFg = vEffectFg;\n" +
                    "\tgl_Position = matrix * position;\n" +
                    "}\n";
        }
    },
    /**
     * Composites samples of one texture in a fixed order: effect background, equipment background,
     * character, equipment foreground, then effect foreground. Each later layer paints over the
     * earlier ones.
     */
    FRAGMENT ("character fragment") {
        @Override
        public String getSource() {
            // The default platform case receives the core-profile text, which declares its own
            // output variable.
            return getCoreSource();
        }
        // Literals are written as 0.0 because GLSL ES does not convert int to float implicitly.
        // The precision line is needed because ES fragment shaders have no default float
        // precision.
        @Override
        public String getEsSource() {
            // The effect background replaces the transparent start colour outright, and the next
            // two layers blend with mix(a, b, b.w) = a*(1-b.w) + b*b.w. Example: equipment
            // background alone with alpha 0.5 gives actColor = 0.5 * sample, so alpha 0.25. The
            // foreground layers run only where the character sample's alpha is above zero, so they
            // stay inside the character's silhouette. When fCharacter.x is below zero, fgCharColor
            // stays zero and both foregrounds are skipped.
            return "precision mediump float;\n" +
                    "varying vec4 destColor;\n" +
                    "varying vec2 fEffectBg;\n" +
                    "varying vec2 fEquipBg;\n" +
                    "varying vec2 fCharacter;\n" +
                    "varying vec2 fEquipFg;\n" +
                    "varying vec2 fEffectFg;\n" +
                    "uniform sampler2D texture;\n" +
                    "uniform float diffuse;\n" +
                    "void main() {\n" +
                    "\tvec4 actColor = vec4(0.0,0.0,0.0,0.0);\n" +
                    "\tvec4 tempColor = vec4(0.0,0.0,0.0,0.0);\n" +
                    "\tif (fEffectBg.x >= 0.0) {\n" +
                    "\t\tactColor = texture2D(texture, fEffectBg);\t}\n" +
                    "\tif (fEquipBg.x >= 0.0) {\n" +
                    "\t\ttempColor = texture2D(texture, fEquipBg);\n" +
                    "\t\tactColor = mix(actColor, tempColor, tempColor.w);\n" +
                    "\t}\n" +
                    "\tvec4 fgCharColor = vec4(0.0,0.0,0.0,0.0);\n" +
                    "\tif (fCharacter.x >= 0.0) {\n" +
                    "\t\tfgCharColor = texture2D(texture, fCharacter);\n" +
                    "\t\tactColor = mix(actColor, fgCharColor, fgCharColor.w);\n" +
                    "\t}\n" +
                    "\tif (fEquipFg.x >= 0.0 && fgCharColor.w > 0.0) {\n" +
                    "\t\ttempColor = texture2D(texture, fEquipFg);\n" +
                    "\t\tactColor.xyz = mix(actColor.xyz, tempColor.xyz, tempColor.w);\n" +
                    "\t\tactColor.w = max(fgCharColor.w, actColor.w);\n" +
                    "\t}\n" +
                    "\tif (fEffectFg.x >= 0.0 && fgCharColor.w > 0.0) {\n" +
                    "\t\ttempColor = texture2D(texture, fEffectFg);\n" +
                    "\t\tactColor.xyz = mix(actColor.xyz, tempColor.xyz, tempColor.w);\n" +
                    "\t\tactColor.w = max(fgCharColor.w, tempColor.w);\n" +
                    "\t}" +
                    "   gl_FragColor.xyz = (destColor * diffuse * actColor).xyz;\n" +
                    "\tgl_FragColor.w = actColor.w;\n" +
                    "}\n";
        }

        // RGB is destColor * diffuse * actColor, while alpha is actColor.w alone, so diffuse and
        // vertex alpha never change coverage. Example: destColor white, diffuse 0.5 and actColor
        // (0.8, 0.4, 0.2, 1) give rgb (0.4, 0.2, 0.1) with alpha 1.
        @Override
        public String getGlslSource() {
            // Plain int literals such as 0 are accepted because #version 330 converts them to
            // float. After the equipment foreground, alpha becomes max(character alpha, running
            // alpha). After the effect foreground, it becomes max(character alpha, effect sample
            // alpha), replacing the running value. Example: with character 0.6, running 0.8 and
            // effect 0.3, alpha goes to 0.8 and then to 0.6.
            return "#version 330\n" +
                    "in vec4 destColor;\n" +
                    "in vec2 fEffectBg;\n" +
                    "in vec2 fEquipBg;\n" +
                    "in vec2 fCharacter;\n" +
                    "in vec2 fEquipFg;\n" +
                    "in vec2 fEffectFg;\n" +
                    "uniform sampler2D texture;\n" +
                    "uniform float diffuse;\n" +
                    "void main(void) {\n" +
                    "\tvec4 actColor = vec4(0,0,0,0);\n" +
                    "\tvec4 tempColor = vec4(0,0,0,0);\n" +
                    "\tif (fEffectBg.x >= 0) {\n" +
                    "\t\tactColor = texture2D(texture, fEffectBg);\t}\n" +
                    "\tif (fEquipBg.x >= 0) {\n" +
                    "\t\ttempColor = texture2D(texture, fEquipBg);\n" +
                    "\t\tactColor = mix(actColor, tempColor, tempColor.w);\n" +
                    "\t}\n" +
                    "\tvec4 fgCharColor = vec4(0,0,0,0);\n" +
                    "\tif (fCharacter.x >= 0) {\n" +
                    "\t\tfgCharColor = texture2D(texture, fCharacter);\n" +
                    "\t\tactColor = mix(actColor, fgCharColor, fgCharColor.w);\n" +
                    "\t}\n" +
                    "\tif (fEquipFg.x >= 0 && fgCharColor.w > 0) {\n" +
                    "\t\ttempColor = texture2D(texture, fEquipFg);\n" +
                    "\t\tactColor.xyz = mix(actColor.xyz, tempColor.xyz, tempColor.w);\n" +
                    "\t\tactColor.w = max(fgCharColor.w, actColor.w);\n" +
                    "\t}\n" +
                    "\tif (fEffectFg.x >= 0 && fgCharColor.w > 0) {\n" +
                    "\t\ttempColor = texture2D(texture, fEffectFg);\n" +
                    "\t\tactColor.xyz = mix(actColor.xyz, tempColor.xyz, tempColor.w);\n" +
                    "\t\tactColor.w = max(fgCharColor.w, tempColor.w);\n" +
                    "\t}" +
                    "   gl_FragColor.xyz = (destColor * diffuse * actColor).xyz;\n" +
                    "\tgl_FragColor.w = actColor.w;\n" +
                    "}\n";
        }

        // sampleCharacter is defined above the uniform named texture, so its call to the built-in
        // texture() is compiled before that name is taken by a global variable. main samples only
        // through this helper.
        @Override
        public String getCoreSource() {
            // The core profile offers neither gl_FragColor nor texture2D, so this form declares
            // out vec4 fragColor and samples with texture(). The blending steps match the other
            // two forms line for line.
            return "#version 330\n" +
                    "in vec4 destColor;\n" +
                    "in vec2 fEffectBg;\n" +
                    "in vec2 fEquipBg;\n" +
                    "in vec2 fCharacter;\n" +
                    "in vec2 fEquipFg;\n" +
                    "in vec2 fEffectFg;\n" +
                    "out vec4 fragColor;\n" +
                    "vec4 sampleCharacter(sampler2D s, vec2 c) {\n" +
                    "\treturn texture(s, c);\n" +
                    "}\n" +
                    "uniform sampler2D texture;\n" +
                    "uniform float diffuse;\n" +
                    "void main(void) {\n" +
                    "\tvec4 actColor = vec4(0,0,0,0);\n" +
                    "\tvec4 tempColor = vec4(0,0,0,0);\n" +
                    "\tif (fEffectBg.x >= 0) {\n" +
                    "\t\tactColor = sampleCharacter(texture, fEffectBg);\t}\n" +
                    "\tif (fEquipBg.x >= 0) {\n" +
                    "\t\ttempColor = sampleCharacter(texture, fEquipBg);\n" +
                    "\t\tactColor = mix(actColor, tempColor, tempColor.w);\n" +
                    "\t}\n" +
                    "\tvec4 fgCharColor = vec4(0,0,0,0);\n" +
                    "\tif (fCharacter.x >= 0) {\n" +
                    "\t\tfgCharColor = sampleCharacter(texture, fCharacter);\n" +
                    "\t\tactColor = mix(actColor, fgCharColor, fgCharColor.w);\n" +
                    "\t}\n" +
                    "\tif (fEquipFg.x >= 0 && fgCharColor.w > 0) {\n" +
                    "\t\ttempColor = sampleCharacter(texture, fEquipFg);\n" +
                    "\t\tactColor.xyz = mix(actColor.xyz, tempColor.xyz, tempColor.w);\n" +
                    "\t\tactColor.w = max(fgCharColor.w, actColor.w);\n" +
                    "\t}\n" +
                    "\tif (fEffectFg.x >= 0 && fgCharColor.w > 0) {\n" +
                    "\t\ttempColor = sampleCharacter(texture, fEffectFg);\n" +
                    "\t\tactColor.xyz = mix(actColor.xyz, tempColor.xyz, tempColor.w);\n" +
                    "\t\tactColor.w = max(fgCharColor.w, tempColor.w);\n" +
                    "\t}" +
                    "   fragColor.xyz = (destColor * diffuse * actColor).xyz;\n" +
                    "\tfragColor.w = actColor.w;\n" +
                    "}\n";
        }
    };

    CharacterShader(String description) {}
}
