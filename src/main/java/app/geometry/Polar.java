/*
 * Pooled polar coordinate: a radius and an angle in radians, as used by Math.atan2, cos and sin,
 * that converts to and from WorldPoint. Instances come from of() or fromWorld(), and both
 * overwrite both fields, so the pool's reset can stay empty. release() zeroes the fields before
 * handing the instance back to the pool.
 */
package app.geometry;

import app.pool.ObjectPool;

public class Polar {
    private static final ObjectPool<Polar> pool = new ObjectPool<Polar>() {
        @Override protected Polar create() {
            return new Polar();
        }

        @Override protected void reset(Polar polar) {
            // Left blank intentionally - the factory methods assign the fields
        }
    };
    
    private double radius = 0.0d;
    private double angle = 0.0d;
    
    protected Polar() {
        // Left blank intentionally - fields already initialized
    }
    
    public static Polar of(double radius, double angle) {
        Polar pos = pool.acquire();
        pos.radius = radius;
        pos.angle = angle;
        return pos;
    }
    
    public static Polar fromWorld(WorldPoint point) {
        Polar pos = pool.acquire();
        pos.radius = Math.sqrt(
            (point.getX() * point.getX()) + (point.getY() * point.getY())
        );
        // atan2 takes y first and yields an angle in [-π, π]; the point (0,-1) gives radius 1 and
        // angle -π/2.
        pos.angle = Math.atan2(point.getY(), point.getX());
        return pos;
    }
    
    public void release() {
        angle = 0.0d;
        radius = 0.0d;
        pool.release(this);
    }
    
    public double getAngle() {
        return angle;
    }
    
    public double getRadius() {
        return radius;
    }
    
    /**
     * Returns a freshly acquired pooled WorldPoint; radius 2 with angle 0 gives (2,0).
     */
    public WorldPoint toWorld() {
        return WorldPoint.of(
            (radius * Math.cos(angle)),
            (radius * Math.sin(angle))
        );
    }
}
