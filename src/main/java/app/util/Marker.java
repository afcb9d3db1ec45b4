package app.util;

// Empty marker class.
public final class Marker
{

}
