package app.geometry;

import app.pool.ObjectPool;
import app.util.log.Log2;

/**
 * Axis-aligned rectangle held as two pooled Vec2 corners. Every operation returns a new pooled
 * Rect, and the ...AndRelease variants also release this one.
 */
public class Rect {
    private static final ObjectPool<Rect> pool = new ObjectPool<Rect>() {
        @Override protected Rect create() {
            return new Rect();
        }

        @Override protected void reset(Rect rect) {
            // Left blank intentionally - the factory method assigns the fields
        }
    };
    
    private Vec2 min = null;
    private Vec2 max = null;
    private int holds = 0;

    public static Rect of(float minX, float minY, float maxX, float maxY) {
        Rect rect = pool.acquire();
        rect.min = Vec2.of(minX, minY);
        rect.max = Vec2.of(maxX, maxY);
        return rect;
    }
    
    /**
     * The ratio must lie in 0..1 inclusive. With left set, the result keeps the part of width
     * ratio*width; otherwise it keeps the rest. For x 0..10 and ratio 0.3, left gives 3 wide at
     * 0..3 and right gives 3..10.
     */
    public Rect splitX(float ratio, boolean left) {
        if(ratio < 0.0f || ratio > 1.0f) {
            throw new UnsupportedOperationException("Attempt to split with out of bounds ratio: " + ratio);
        }
        float width = getWidth();
        float subWidth = ratio * width;
        float min, max;
        if(left) {
            min = this.min.getX();
            max = min + subWidth;
        } else {
            min = this.min.getX() + subWidth;
            max = min + (width - subWidth);
        }
        return Rect.of(min, this.min.getY(), max, this.max.getY());
    }
    
    /**
     * The slice width is the full width divided by count, so a count of 0 yields infinite or NaN
     * coordinates. For x 0..12, count 4 and index 1, the slice is 3..6.
     */
    public Rect sliceX(int index, int count) {
        if(index > count) { throw new UnsupportedOperationException("Attempt to slice with index > number of slices"); }
        if(index < 0 || count < 0) { throw new UnsupportedOperationException("Attempt to slice with index or number of slices < 0"); }
        float sliceFraction = (max.getX() - min.getX()) / count;
        float sliceMinX = min.getX();
        float indexCalc = index * sliceFraction;
        
        return Rect.of(
            sliceMinX + indexCalc, min.getY(), 
            min.getX() + index * sliceFraction + sliceFraction, max.getY()
        );
    }
    
    /**
     * With top set, the result keeps a strip of height ratio*height at max y; otherwise it keeps
     * the remaining height at min y. For y 0..10 and ratio 0.3, top gives 7..10 and bottom gives
     * 0..7.
     */
    public Rect splitY(float ratio, boolean top) {
        if(ratio < 0.0f || ratio > 1.0f) {
            throw new UnsupportedOperationException("Attempt to split with out of bounds ratio: " + ratio);
        }
        float height = getHeight();
        float subHeight = ratio * height;
        float min, max;
        if(top) {
            min = this.max.getY() - subHeight;
            max = this.max.getY();
        } else {
            min = this.min.getY();
            max = min + (height - subHeight);
        }
        return Rect.of(this.min.getX(), min, this.max.getX(), max);
    }

    /**
     * Slices are counted down from max y, so index 0 is the topmost slice. For y 0..12, count 4
     * and index 0, the slice is 9..12.
     */
    public Rect sliceY(int index, int count) {
        if(index > count) { throw new UnsupportedOperationException("Attempt to slice with index > number of slices"); }
        if(index < 0 || count < 0) { throw new UnsupportedOperationException("Attempt to slice with index or number of slices < 0"); }
        float sliceFraction = (max.getY() - min.getY()) / count;
        float sliceMaxY = max.getY();
        float indexCalc = index * sliceFraction;

        return Rect.of(
            min.getX(), sliceMaxY - indexCalc - sliceFraction, 
            max.getX(), max.getY() - indexCalc
        );
    }

    /**
     * Keeps the size and moves the center to 0,0. A 4x2 rectangle becomes -2,-1 to 2,1.
     */
    public Rect centerAtOrigin() {
        float width = this.getWidth(); 
        float height = this.getHeight(); 
        float halfWidth = width / 2.0f; 
        float halfHeight = height / 2.0f;
        
        return Rect.of(
            -halfWidth,
            -halfHeight,
            halfWidth,
            halfHeight
        );
    }
    
    /**
     * The edges are inclusive. A disposed Rect with null corners logs an error and returns false
     * instead of throwing.
     */
    public boolean contains(float x, float y) {
        Vec2 min = this.min;
        Vec2 max = this.max;
        if(min == null || max == null) {
            Log2.errorWith("ATTEMPT TO RUN CONTAINS CHECK ON BOUNDS WITH NULL MIN / MAX", this);
            return false;
        }
        return(
            min.getX() <= x &&
            max.getX() >= x &&
            min.getY() <= y &&
            max.getY() >= y
        );
    }
    
    public Rect copy() {
        return Rect.of(min.x, min.y, max.x, max.y);
    }
    
    /**
     * Adds a hold. The creator's hold and the first retain count as one, so a Rect retained n
     * times goes back to the pool at its n-th release, and one never retained at its first.
     */
    public void retain() {
        holds++;
    }

    /**
     * Releases both corners and then this Rect. Any Vec2 obtained from getMin() or getMax() is
     * invalid afterwards, and a second call throws NullPointerException on the null min.
     */
    public void release() {
        // Another retain still holds it: only that hold is let go.
        if (holds > 1) {
            holds--;
            return;
        }
        holds = 0;
        min.release();
        min = null;
        max.release();
        max = null;
        pool.release(this);
    }
    
    public float getCenterX() {
        return(min.x + (max.x - min.x) / 2.0f);
    }

    public float getCenterY() {
        return(min.y + (max.y - min.y) / 2.0f);
    }

    public float getHeight() {
        return max.getY() - min.getY();
    }

    /**
     * Returns the live corner, not a copy, and it is released along with this Rect.
     */
    public Vec2 getMax() {
        return max;
    }

    public Vec2 getMin() {
        return min;
    }

    public float getWidth() {
        return max.getX() - min.getX();
    }

    public boolean isValid() {
        return(
            min.isWithinUnit() &&
            max.isWithinUnit()
        );
    }
    
    /**
     * Returns the bounding box of both rectangles. Neither input is released.
     */
    public Rect union(Rect other) {
        return Rect.of(
            Math.min(min.x, other.min.x),
            Math.min(min.y, other.min.y),
            Math.max(max.x, other.max.x),
            Math.max(max.y, other.max.y)
        );
    }
    
    /**
     * Creates a new rectangle by reducing this rectangle's width and height while
     * keeping the minimum corner in the same position.
     *
     * @param dx The amount to reduce the width by.
     * @param dy The amount to reduce the height by.
     * @return A new, shrunken {@link Rect}.
     */
    public Rect shrink(float dx, float dy) {
        // Calculate the new maximum position.
        float newMaxX = max.getX() - dx;
        // A negative dx or dy enlarges the rectangle instead. The min corner never moves.
        float newMaxY = max.getY() - dy;

        return Rect.of(
            min.getX(),
            min.getY(),
            newMaxX,
            newMaxY
        );
    }
    
    public Rect translate(float dx, float dy) {
        return Rect.of(
            min.getX() + dx,
            min.getY() + dy,
            max.getX() + dx,
            max.getY() + dy
        );
    }

    /**
     * The translated copy must be built before release(), because translate reads the corners that
     * release() clears.
     */
    public Rect translateAndRelease(float dx, float dy) {
        Rect translated = translate(dx,dy);
        this.release();
        return translated;
    }
    
    public Rect anchorMaxAt(float maxX, float maxY) {
        return Rect.of(
            maxX - getWidth(),
            maxY - getHeight(),
            maxX,
            maxY
        );
    }
    
    public Rect anchorMinAt(float minX, float minY) {
        return Rect.of(
            minX,
            minY,
            minX + getWidth(),
            minY + getHeight()
        );
    }

    public Rect anchorMinAtAndRelease(float minX, float minY) {
        Rect anchored = anchorMinAt(minX, minY);
        release();
        return anchored;
    }
    
    /**
     * Moves this rectangle so it starts gap to the right of other's max x. The y range is kept.
     */
    public Rect placeAfter(Rect other, float gap) {
        return Rect.of(
            other.getMax().getX() + gap,
            this.getMin().getY(),
            other.getMax().getX() + gap + this.getWidth(),
            this.getMax().getY()
        );
    }
    
    /**
     * The factors multiply width and height about the unchanged center. A 4x2 rectangle at the
     * origin scaled by (2,1) gives -4,-1 to 4,1.
     */
    public Rect scaleAboutCenter(float x, float y) {
        float width = max.x - min.x;
        float height = max.y - min.y;
        float cX = min.x + width / 2.0f;
        float cY = min.y + height / 2.0f;
        float halfWidth = width * x / 2.0f;
        float halfHeight = height * y / 2.0f;

        return Rect.of(
            (cX - halfWidth),
            (cY - halfHeight),
            (cX + halfWidth),
            (cY + halfHeight)
        );
    }

    public Rect scaleAboutCenterAndRelease(float x, float y) {
        Rect scaled = scaleAboutCenter(x,y);
        release();
        return scaled;
    }
    
    /**
     * The width factor is (height/width)/divisor, so the width becomes height/divisor; the height is
     * unchanged. For a 4x2 rectangle and divisor = 1, this gives a 2x2 square. A height of 0 makes
     * the aspect infinite.
     */
    public Rect scaleWidthToHeightOver(float divisor) {
        float aspect = getWidth() / getHeight();
        return scaleAboutCenter(
            (1.0f / aspect) * 1.0f / divisor, 1.0f
        );
    }

    public Rect scaleWidthToHeightOverAndRelease(float divisor) {
        Rect scaled = scaleWidthToHeightOver(divisor);
        release();
        return scaled;
    }

    /**
     * Scales the **height** of the rectangle about its center by the given factor
     * multiplied by the current aspect ratio (width / height). The width is unchanged.
     *
     * @param y The height scaling factor, applied together with the aspect ratio.
     * @return A new, scaled {@link Rect} that is centered at the original.
     */
    public Rect scaleHeight(float y) {
        // The height factor is aspect*y. For a 4x2 rectangle and y = 1, the height becomes 4.
        float aspect = getWidth() / getHeight();
        return scaleAboutCenter(
            1.0F, (aspect * y)
        );
    }

    /**
     * Calculates a sub-rectangle (a single cell) of this rectangle
     * divided into a grid of cols x rows. Rows are counted from the maximum y.
     *
     * @param col       The column index of the cell to find (0-based).
     * @param row       The row index of the cell to find (0-based).
     * @param cols      The total number of columns in the grid.
     * @param rows      The total number of rows in the grid.
     * @return A new {@link Rect} representing the cell.
     */
    public Rect cellAt(int col, int row, int cols, int rows) {
        // Calculate the width and height of a single cell by dividing
        // the total dimensions by the number of cols and rows.
        float cellWidth = (max.x - min.x) / cols;
        float cellHeight = (max.y - min.y) / rows;

        // Calculate the min corner of the cell
        float startX = min.x + (col * cellWidth);
        // Rows count down from max y, so the cell's min y is measured from the top. For y 0..10,
        // rows 5 and row 0, the cell spans 8..10.
        float startY = max.y - (row * cellHeight) - cellHeight;

        return Rect.of(
            startX,
            startY,
            min.x + (col * cellWidth) + cellWidth,
            max.y - (row * cellHeight)
        );
    }

    /**
     * The cell is computed before the source is disposed, because cellAt reads its corners.
     */
    public Rect cellAtAndRelease(int col, int row, int cols, int rows) {
        Rect cell = cellAt(col,row,cols,rows);
        this.release();
        return cell;
    }
    
    @Override public String toString() {
        // The identity hash from super.toString() distinguishes pooled instances that hold equal
        // corners.
        return min + " to " + max + " " + super.toString();
    }   
}
