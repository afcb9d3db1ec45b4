/*
 * Pairs a tile position with a sorted list of decorator definitions, reusing instances through a
 * static object pool. obtain copies the tile and sorts the definitions with
 * DecoratorDefinition.ORDER_COMPARATOR. recycle releases the tile copy, clears the list and
 * returns the instance. The pool's reset hook does nothing, so recycle is the only place that
 * clears state.
 */
package app.decorator;

import app.geometry.Tile;
import app.pool.ObjectPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A wrapper for an instance of a map decoration.
 */
public class PooledDecorationList implements Comparable<Tile> {

    private final static ObjectPool<PooledDecorationList> POOL = new ObjectPool<PooledDecorationList>() {
        @Override
        protected PooledDecorationList create() {
            return new PooledDecorationList();
        }
        @Override
        protected void reset(PooledDecorationList object) {
        }
    };

    /** The current xy placement of this decoration. */
    private Tile placement;
    /** The current decoration spawned here. Collections of decorations are possible. */
    private final List<DecoratorDefinition> decorations = new ArrayList<>();

    protected PooledDecorationList(){
    }

    public static PooledDecorationList obtain(Tile placement, List<DecoratorDefinition> decorations){
        PooledDecorationList result = POOL.acquire();
        // This copy belongs to the instance and is released in recycle.
        result.placement = placement.copy();
        result.decorations.addAll(decorations);
        Collections.sort(result.decorations, DecoratorDefinition.ORDER_COMPARATOR);
        return result;
    }

    @Override
    public int compareTo(Tile o) {
        if(placement.getY() > o.getY()){
            return -1;
        }else if(placement.getY() < o.getY()){
            return 1;
        }else if(placement.getX() < o.getX()){
            return -1;
        }else if(placement.getX() > o.getX()){
            return 1;
        }
        return 0;
    }

    public void recycle() {
        if(placement != null) {
            placement.release();
        }
        placement = null;
        decorations.clear();
        POOL.release(this);
    }

    public List<DecoratorDefinition> getDecorations() {
        return decorations;
    }

    public Tile getPlacement() {
        return placement;
    }

}
