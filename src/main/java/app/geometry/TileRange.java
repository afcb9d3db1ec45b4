/*
 * Tile rectangle given by inclusive min and max corner tiles. It tests containment, adjacency,
 * border lines and overlap, and it splits into row or column bands. Each factory and split method
 * returns a new pooled range with its own corner Tiles, so every result must be released
 * separately.
 */
package app.geometry;

import app.pool.ObjectPool;

/**
 * Rectangle of tiles. The range owns its two pooled corner Tiles and releases them in release().
 */
public class TileRange {
    private static final ObjectPool<TileRange> pool = new ObjectPool<TileRange>() {
        @Override
        protected TileRange create() {
            return new TileRange();
        }

        @Override
        protected void reset(TileRange range) {
            range.max = null;
            range.min = null;
        }
    };
    
    protected Tile min, max;
    
    protected TileRange() {
        // Left blank intentionally - the factory methods assign the fields
    }

    public static TileRange of(long minX, long minY, long maxX, long maxY) {
        TileRange range = pool.acquire();
        range.min = Tile.of(minX,minY);
        range.max = Tile.of(maxX,maxY);
        return range;
    }
    
    /**
     * Copies the given tiles, so the caller keeps ownership of its own and may still release them.
     */
    public static TileRange of(Tile min, Tile max) {
        TileRange range = pool.acquire();
        range.min = min.copy();
        range.max = max.copy();
        return range;
    }
    
    public boolean containsInclusive(Tile t) {
        return(
            min.getX() <= t.getX() &&
            max.getX() >= t.getX() &&
            min.getY() <= t.getY() &&
            max.getY() >= t.getY()
        );
    }
    
    /**
     * Excludes the max row and column: for (0,0)-(2,2), tile (2,1) is contained inclusively but
     * not exclusively.
     */
    public boolean containsExclusive(Tile t) {
        return(
            min.getX() <= t.getX() &&
            max.getX() >  t.getX() &&
            min.getY() <= t.getY() &&
            max.getY() >  t.getY()
        );        
    }
    
    /**
     * Accepts tx in [minX-1, maxX] and ty in [minY-1, maxY]. Without diagonals, the four corner
     * tiles of that box are rejected first. For (0,0)-(2,2), tile (-1,-1) gives true only when
     * performDiagonal is set.
     */
    public boolean touches(Tile t, boolean performDiagonal) {
        long tx = t.getX();
        long ty = t.getY();
        if(!performDiagonal) {
            if(
                tx == (min.getX() - 1) && 
                (ty == (min.getY() - 1) || ty == (max.getY())) 
            ) return false;
            if(
                tx == (max.getX()) && 
                (ty == (min.getY() - 1) || ty == (max.getY())) 
            ) return false;
        }
        
        return(
            min.getX() - 1 <= tx &&
            max.getX()     >= tx &&
            min.getY() - 1 <= ty &&
            max.getY()     >= ty
        );
    }
    
    @Override public boolean equals(Object o) {
        if(o == null) return false;
        if(!(o instanceof TileRange)) return false;
        if(o == this) return true;
        TileRange other = (TileRange)o;
        return(
            other.getMin().equals(min) &&
            other.getMax().equals(max)
        );
    }
    
    // true when exactly one of the coordinates lies on a border line (corners excluded)
    public boolean isOnBorder(Tile t) {
        long tx = t.getX();
        long ty = t.getY();
        
        // The border lines are x = minX-1 or maxX and y = minY-1 or maxY, as in touches. For
        // (0,0)-(3,3), (1,3) and (3,1) give true and (3,3) gives false. The other coordinate is
        // not checked against the range, so (10,3) also gives true.
        if(min.getX() - 1 != tx && max.getX() != tx) {
            return min.getY() - 1 == ty || max.getY() == ty;
        }
        return ty != min.getY() - 1 && ty != max.getY();
    }
    
    public TileRange copy() {
        return TileRange.of(min, max);
    }

    public void release() {
        this.min.release();
        this.max.release();
        this.min = null;
        this.max = null;
        pool.release(this);
    }
    
    @Override public int hashCode() {
        return min.hashCode() + max.hashCode();
    }
    
    public long getHeight() {
        return max.getY() - min.getY();
    }
    
    public Tile getMax() {
        return max;
    }
    
    public Tile getMin() {
        return min;
    }
    
    /**
     * Difference of the corners, so (0,0)-(2,2) has width 2 even though containsInclusive spans 3
     * columns.
     */
    public long getWidth() {
        return max.getX() - min.getX();
    }

    /**
     * The ±1 on long values makes the test inclusive: ranges that share only a tile, like
     * (0,0)-(2,2) and (2,2)-(4,4), overlap.
     */
    public boolean overlaps(TileRange range) {
      return(
          min.getX() - 1 < range.max.getX() &&
          max.getX() + 1 > range.min.getX() &&
          min.getY() - 1 < range.max.getY() &&
          max.getY() + 1 > range.min.getY()
      );
    }
    
    /**
     * True if either side is longer, so a 4x1 range and a 1x4 range are each larger than the
     * other.
     */
    public boolean isLargerThan(TileRange range) {
        return (
            this.getWidth() > range.getWidth() || 
            this.getHeight() > range.getHeight()
        );
    }
    
    /**
     * fromTop counts rows up from min y, and the other branch keeps the rest. For y 0..9 and rows
     * 3, fromTop gives 0..2 and otherwise 3..9. With rows 0 and fromTop set, maxY ends up below
     * minY.
     */
    public TileRange takeRows(int rows, boolean fromTop) {
        long minx, miny, maxx, maxy;
        if(fromTop) {
            minx = min.getX();
            miny = min.getY();
            maxx = max.getX();
            maxy = (min.getY() + rows) - 1;
        } else {
            minx = min.getX();
            miny = min.getY() + rows;
            maxx = max.getX();
            maxy = max.getY();
        }
        TileRange result = TileRange.of(minx,miny,maxx,maxy);
        return result;
    }
    
    /**
     * Applies the same split on x: fromLeft keeps min x through min x + cols - 1, and otherwise
     * the remaining columns are kept.
     */
    public TileRange takeColumns(int cols, boolean fromLeft) {
        if(fromLeft) {
            return TileRange.of(
                min.getX(),         min.getY(),
                (min.getX() + cols) - 1, max.getY()
            );
        } else {
            return TileRange.of(
                min.getX() + cols, min.getY(),
                max.getX(),  max.getY()
            );
        }
    }
    
    @Override public String toString() {
        return "[ " + min + " to " + max + " ]";
    }
}
