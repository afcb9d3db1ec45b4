package app.render.program;

import app.config.Platform;
import app.render.gl.RenderApi;

/**
 * Holds both stage sources, chosen once for one platform. The int fields stay -1 until load
 * assigns them.
 */
public abstract class ProgramBase<U> implements NamedProgram<U> {
    protected int vertexShader = -1;
    protected int fragmentShader = -1;
    protected int program = -1;
    private final String simpleName;
    protected final RenderApi<U> gl;

    private final String vertexSource;
    private final String fragmentSource;

    public ProgramBase(Class<?> programClass, RenderApi<U> gl, ShaderSource shaderSourceA,
            ShaderSource shaderSourceB, Platform platform) {
        String sourceA, sourceB;
        // getName reports the concrete class's simple name, not a shader name.
        simpleName = programClass.getSimpleName();
        this.gl = gl;
        // pick the shader source variant that matches the target platform
        switch ( platform ) {
            case KYLE_PC:
                sourceA = shaderSourceA.getGlslSource();
                sourceB = shaderSourceB.getGlslSource();
                break;
            case ANDROID:
            case IOS:
                sourceA = shaderSourceA.getEsSource();
                sourceB = shaderSourceB.getEsSource();
                break;
            case MAC:
                sourceA = shaderSourceA.getCoreSource();
                sourceB = shaderSourceB.getCoreSource();
                break;
            // Unlisted platforms get getSource, which every ShaderSource shown here routes to its
            // core variant.
            default:
                sourceA = shaderSourceA.getSource();
                sourceB = shaderSourceB.getSource();
                break;
        }
        vertexSource = sourceA;
        fragmentSource = sourceB;
    }

    @Override public int getProgram() { return program; }
    @Override public String getName() { return simpleName; }

    // sets up both shader sources and combines them into the program; false if either step fails
    protected boolean load(U context) {
        // Both handles are fetched before either check. So if the second check fails, vertexShader
        // keeps its fetched value and only fragmentShader is reset.
        fragmentShader = gl.createFragmentShader(context);
        vertexShader = gl.createVertexShader(context);
        if (!gl.compileShader(context, getVertexSource(), vertexShader)) {
            vertexShader = -1;
            return false;
        }
        if (!gl.compileShader(context, getFragmentSource(), fragmentShader)) {
            fragmentShader = -1;
            return false;
        }
        // program is assigned only after both checks pass. If load returns false, program keeps
        // its previous value.
        program = gl.createProgram(context, vertexShader, fragmentShader);
        return true;
    }

    public String getFragmentSource() { return fragmentSource; }
    public String getVertexSource() { return vertexSource; }
}
