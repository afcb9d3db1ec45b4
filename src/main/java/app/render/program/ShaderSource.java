/*
 * Gives one shader's text in four dialects; ProgramBase picks one by target platform.
 */
package app.render.program;

public interface ShaderSource {
    public String getSource ();
    public String getEsSource ();
    public String getGlslSource();

    public String getCoreSource();
}
