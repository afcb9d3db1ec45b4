/*
 * Reports whether a byte's top bit is set, meaning it is negative.
 */
package app.tileset;

public class ByteFlags {
   public static boolean hasHighBit(byte b) { return (b & ~127) != 0; }
}
