/*
 * Exposes packed discovery bits plus reading and setting one cell's flag.
 */
package world.chunk;

public interface DiscoveryMask {

    byte[] getBits();

    boolean isDiscovered(int x, int y);

    void setDiscovered(boolean discovered, int x, int y);

}
