/*
 * Value holder for a room's position, size, two flip flags and a lock flag, with a toString that
 * prints position and size.
 */
package app.level.map;

public class Room {

    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final boolean flipX;
    private final boolean flipY;
    private final boolean locked;

    private final String label = null;

    public Room(final int x, final int y, final int width, final int height, final boolean flipX,
                final boolean flipY, final boolean locked) {
        super();

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.flipX = flipX;
        this.flipY = flipY;
        this.locked = locked;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean isFlipX() {
        return this.flipX;
    }

    public boolean isFlipY() {
        return this.flipY;
    }

    public boolean isLocked() {
        return this.locked;
    }

    @Override
    public String toString() {
        // The label prefix is added only when the label is non-empty; otherwise output starts at
        // the coordinates, e.g. "3 , 4  [5 x 6]" for x = 3, y = 4, width 5, height 6.
        final StringBuilder sb = (this.label != null && !this.label.isEmpty()) ?
                new StringBuilder().append(this.label).append(" @ ") :
                new StringBuilder();

        sb.append(this.x).append(" , ").append(this.y)
                .append("  [").append(this.width).append(" x ").append(this.height).append("]");

        return sb.toString();
    }
}
