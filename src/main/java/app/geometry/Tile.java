/*
 * Integer grid cell with long x and y, drawn from an object pool. The factory methods and every
 * neighbour or arithmetic method return a freshly acquired Tile and leave this one unchanged, so
 * each result needs its own release(). Up means y+1 and right means x+1. ORDER sorts by descending
 * y and then ascending x, and equals and hashCode compare only the coordinates.
 */
package app.geometry;

import app.pool.ObjectPool;
import java.util.Comparator;
import java.util.Random;

public final class Tile {
    private static final ObjectPool<Tile> pool = new ObjectPool<Tile>() {
        @Override
        protected Tile create() {
            return new Tile(0,0);
        }

        @Override
        protected void reset(Tile tile) {
            // Left blank intentionally - the factory methods assign the fields
        }
    };
    
    /**
     * Rows with larger y come first, then smaller x within a row: (5,1) sorts before (0,0), and
     * (1,3) sorts before (2,3).
     */
    public static final Comparator<Tile> ORDER =  new Comparator<Tile>() {
        @Override
        public int compare(Tile t1, Tile t2) {
            if(t1.getY() > t2.getY()) return -1;
            if(t1.getY() < t2.getY()) return  1;
            if(t1.getX() < t2.getX()) return -1;
            if(t1.getX() > t2.getX()) return  1;
            return 0;
        }
    };
    
    /**
     * ORIGIN is built outside the pool and shared. Calling release() on it would put it into the
     * pool, where of() could overwrite its fields.
     */
    public static final Tile ORIGIN = new Tile(0,0);
    
    private long x, y;
    
    /** This is protected it MUST be instantiated via one of the builder methods **/
    protected Tile(long x, long y) {
        this.x = x;
        this.y = y;
    }
    
    public static Tile of(long x, long y) {
        Tile t = pool.acquire();
        t.x = x;
        t.y = y;
        return t;
    }

    /**
     * The cast truncates toward zero, and negative non-whole inputs are then decremented. So 2.7 gives 2,
     * and -0.5 gives 0 and then -1.
     */
    public static Tile fromWorld(double  x, double  y) {
        final long longX = (long)(x / 1.0);
        final long longY = (long)(y / 1.0);
        return Tile.of(
            x < longX ? longX - 1 : longX,
            y < longY ? longY - 1 : longY
        );
    }
    
    public Tile up() {
        return Tile.of(x, y + 1);
    }

    public Tile upLeft() {
        return Tile.of(x - 1, y + 1);
    }

    public Tile upRight() {
        return Tile.of(x + 1, y + 1);
    }
    
    public Tile down() {
        return Tile.of(x, y - 1);
    }
    
    @Override 
    public boolean equals(Object o) {
        if(o == null) return false;
        if(!(o instanceof Tile)) return false;
        if(o == this) return true;
        Tile t1 = (Tile)o;
        return (x == t1.x && y == t1.y);
    }
    
    public Tile downLeft() {
        return Tile.of(x - 1, y - 1);
    }
    
    public Tile downRight() {
        return Tile.of(x + 1, y - 1);
    }
    
    public Tile copy() {
        return Tile.of(x, y);
    }
    
    @Override 
    public int hashCode() {
        // Equal tiles hash alike, and the long result is truncated to int; (1,2) gives 33.
        return (int)(x * 31 + y);
    }
    
    /**
     * The coordinates are zeroed before pooling, so a stale reference reads (0,0) until of()
     * reissues the instance.
     */
    public void release() {
        this.x = 0;
        this.y = 0;
        pool.release(this);
    }
    
    public double distanceTo(Tile other) {
        return Math.sqrt(distanceSquaredTo(other));
    }

    /**
     * Both differences are converted to double for Math.pow; from (1,1) to (4,5) gives 9+16 = 25.
     */
    public double distanceSquaredToCoords(long otherX, long otherY) {
        return Math.pow(otherX - x, 2) + Math.pow(otherY - y, 2);
    }
    
    public double distanceSquaredTo(Tile other) {
        return Math.pow(other.x - x, 2) + Math.pow(other.y - y, 2);        
    }
    
    public long getX() {
        return x;
    }
    
    public long getY() {
        return y;
    }
    
    public Tile left() {
        return Tile.of(x - 1, y);
    }
    
    public Tile minus(Tile other) {
        return Tile.of(x - other.x, y - other.y);
    }
    
    public Tile offset(long x, long y) {
        return Tile.of(this.x + x, this.y + y);
    }
    
    /**
     * x/width and y/height act as the low and high ends of a range. A value is drawn between them
     * unless the two ends are equal, and in that case no random number is consumed. The sample is
     * halved and added to the tile centre: tile (2,3) with x=-1, width=1 and nextFloat 0.5 gives
     * sX 0 and the point (2.5, 3.5).
     */
    public WorldPoint randomWorldPointIn(Random r, float x, float y, float width, float height) {
        float sX = x;
        if(x != width) sX = x + r.nextFloat() * (width - x);
        float sY = y;
        if(y != height) sY = y + r.nextFloat() * (height - y);

        return WorldPoint.of(
            // assume tile size of 1
            (double)(this.x * 1.0f + 0.5f) + (double)(sX * 0.5f),
            (double)(this.y * 1.0f + 0.5f) + (double)(sY * 0.5f)
        );
    }
    
    public Tile right() {
        return Tile.of(x + 1, y);
    }
    
    @Override public String toString() {
        return "Tile [" + x + " x " + y + " ]";
    }
}
