/*
 * Tracks a discovered flag per grid cell as packed bits, one bit per cell, addressed by the linear
 * index y * size + x.
 */
package world;

import app.util.log.Log2;
import world.chunk.DiscoveryMask;

public class DiscoveryMap implements DiscoveryMask {

    private final byte[] bits;
    private final int size;

    public DiscoveryMap() {
        this(64);
    }

    public DiscoveryMap(int size) {
        // Allocates ceil(size / 8) * size bytes, enough for size * size bits; the default size of
        // 64 gives 512 bytes, and size 0 gives an empty array, which is rejected below.
        this.bits = new byte[((size / 8)
                              + ((size % 8) != 0 ? 1 : 0)) * size];

        this.size = size;

        if (this.bits.length == 0) {
            throw new NullPointerException("Created 0 lenght map!");
        }
    }

    public DiscoveryMap(byte[] bits) {
        this.bits = bits;
        // The array is used as given, and size is fixed at 64 whatever its length.
        this.size = 64;

        if (this.bits.length == 0) {
            throw new NullPointerException("Created 0 length map!");
        }
    }

    @Override
    public byte[] getBits() {
        return this.bits;
    }

    @Override
    public boolean isDiscovered(int x, int y) {
        // For size 64, cell (10, 3) has linear index 202, which is byte 25, bit 2.
        final int i = ((y * this.size) + x) / 8;
        final int j = (x + (y * this.size)) % 8;

        final byte b = this.bits[i];

        return ((b >> j) & 0x1) != 0;
    }

    @Override
    public void setDiscovered(boolean discovered, int x, int y) {
        final int i = ((this.size * y) + x) / 8;
        final int j = ((this.size * y) + x) % 8;

        // An index outside the array is caught and logged here rather than thrown to the caller.
        try {
            final byte b = this.bits[i];
            final byte newb = (byte) (discovered ? (b | (1 << j)) : (b & ~(1 << j)));
            if (b != newb) {
                this.bits[i] = newb;
            }
        } catch (Throwable err) {
            Log2.errorWithCause("Failed to set discovered at " + x + " x " + y + " size: " + this.size, this, err);
        }
    }

    public void setDiscoveredArea(boolean discovered, int x, int y, int width, int height) {
        // Both loops are inclusive, so the call covers width + 1 by height + 1 cells.
        for (int xx = 0; xx <= width; ++xx) {
            for (int yy = 0; yy <= height; ++yy) {
                this.setDiscovered(discovered, x + xx, y + yy);
            }
        }
    }

}
