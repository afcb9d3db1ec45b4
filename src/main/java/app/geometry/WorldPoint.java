/*
 * Double-precision point taken from an object pool. of(), fromTile() and every arithmetic method
 * fill a freshly acquired instance, so neither the receiver nor the argument is changed and each
 * result needs its own release(). fromTile maps a tile to its centre by adding 0.5.
 */
package app.geometry;

import app.pool.ObjectPool;

/**
 * Pooled double-precision point. release() returns it without clearing its fields.
 */
public final class WorldPoint {
    private static final ObjectPool<WorldPoint> pool = new ObjectPool<WorldPoint>() {
        @Override protected WorldPoint create() {
            return new WorldPoint();
        }

        @Override protected void reset(WorldPoint worldPoint) {
            // Left blank intentionally - the factory methods assign the fields
        }
    };
    
    protected double y = 0.0D;
    protected double x = 0.0D;

    /** This is protected it MUST be instantiated via one of the builder methods **/
    protected WorldPoint() {
        // Left blank intentionally - fields already initialized
    }
    
    public static WorldPoint of(double x, double y) {
        WorldPoint wP = pool.acquire();
        wP.x = x;
        wP.y = y;
        return wP;
    }

    /**
     * Tile (2,-1) gives (2.5, -0.5); the sum is computed in float before it is stored as a double.
     */
    public static WorldPoint fromTile(Tile tile) {
        WorldPoint wP = pool.acquire();
        wP.x = tile.getX() * 1.0f + 0.5f;
        wP.y = tile.getY() * 1.0f + 0.5f;
        return wP;
    }

    public WorldPoint copy() {
        return WorldPoint.of(x, y);
    }
    
    public void release() {
        pool.release(this);
    }

    public double distanceTo(WorldPoint other) {
        return Math.sqrt(distanceSquaredTo(other));
    }

    /**
     * Exact double comparison with no tolerance, so values that differ only by rounding are
     * unequal.
     */
    @Override public boolean equals(Object o) {
        if(o == null) return false;
        if(!(o instanceof WorldPoint)) return false;
        WorldPoint w = (WorldPoint)o;
        return (x == w.x && y == w.y);
    }
    
    public double distanceSquaredTo(WorldPoint other) {
        return Math.pow(other.x - x, 2) + Math.pow(other.y - y, 2);        
    }
    
    /**
     * Division follows IEEE rules, so a divisor of 0 yields infinities or NaN rather than an
     * exception.
     */
    public WorldPoint divideBy(double divisor) {
        return WorldPoint.of(
            x / divisor,
            y / divisor
        );
    }
    
    /**
     * Inclusive: a point exactly distance away counts as within, and a null other gives false.
     */
    public boolean isWithin(WorldPoint other, double distance) {
        if(other == null) return false;
        return distanceTo(other) <= distance;
    }
    
    /**
     * Equal points hash alike; (1.5, 2.0) gives 57.5, truncated to 57.
     */
    @Override public int hashCode() {
        return (int)(x * 37 + y); 
    }
        
    public double getX() {
        return x;
    }
    
    public double getY() {
        return y;
    }
    
    public WorldPoint minus(WorldPoint other) {
        return WorldPoint.of(x - other.x, y - other.y);
    }
    
    public WorldPoint offsetBy(double x, double y) {
        return WorldPoint.of(this.x + x, this.y + y);
    }
    
    public WorldPoint plus(WorldPoint other) {
        return WorldPoint.of(x + other.x, y + other.y);
    }
    

    /**
     * From (0,0) to (3,4) the distance is 5, giving (0.6, 0.8). When both points coincide the
     * distance is 0 and both components become NaN.
     */
    public WorldPoint directionTo(WorldPoint other) {
        // vector from this point to the other point
        double x = other.x - this.x;
        double y = other.y - this.y;
        double distance = this.distanceTo(other);
        // normalize it to unit length
        x = x / distance;
        y = y / distance;
        return WorldPoint.of(x,y);
    }
    
    @Override public String toString() {
        return "World [" + x + " x " + y + " ]";
    }
}
