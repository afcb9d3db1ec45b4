/*
 * Pooled holder of three room sets, taken with obtain and handed back with release.
 */
package world.dungeon;

import app.pool.ObjectPool;

public final class RoomSetTriple {



    public static RoomSetTriple obtain(final RoomSet forwards,
                                     final RoomSet sideways, final RoomSet backwards) {
        RoomSetTriple item = pool.acquire();
        // The arguments are stored crosswise: backwards goes to second, sideways to first and
        // forwards to third.
        item.second = backwards;
        item.first = sideways;
        item.third = forwards;
        return item;
    }


    protected RoomSetTriple() {

    }

    private static final ObjectPool<RoomSetTriple> pool = new ObjectPool<RoomSetTriple>() {

        @Override
        protected RoomSetTriple create() {
            return new RoomSetTriple();
        }

        // Reset does nothing, because release clears the fields before the object goes back to the
        // pool.
        @Override
        protected void reset(RoomSetTriple object) {
        }
    };


    private RoomSet first;
    private RoomSet second;
    private RoomSet third;

    /**
     * After release, callers must stop using this instance, since the pool may hand it out again.
     */
    public void release() {
        this.first = null;
        this.second = null;
        this.third = null;
        pool.release(this);
    }

    public RoomSet getSecond() {
        return second;
    }

    public RoomSet getFirst() {
        return first;
    }

    public RoomSet getThird() {
        return third;
    }
}
