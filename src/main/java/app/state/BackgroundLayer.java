/*
 * Keeps a pool of 50 timed star entries for the background. The constructor fixes a tile rectangle
 * from the generated chunk range, and needsRefresh compares the current view against it. When a
 * refresh is due, update fills the pool through initialize on first use, recycles entries whose
 * end time has passed, and replaces them with fresh ones starting now.
 */
package app.state;

import app.callback.TriggerListener;
import app.engine.GameState;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.notice.EphemeraType;
import app.stats.TimedEntry;
import app.util.log.Log2;
import app.world.generate.GenerationState;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BackgroundLayer implements TriggerListener {
    private static final EphemeraType[] STAR_TYPES={EphemeraType.STAR_ONE,EphemeraType.STAR_TWO,EphemeraType.STAR_THREE};
    private static final int STAR_TYPE_COUNT=STAR_TYPES.length;
    private final long minX;
    private final long minY;
    private final long maxX;
    private final long maxY;
    private final List<TimedEntry> entries;

    public BackgroundLayer(GenerationState generationState) {
        // Each bound sits one tile outside the chunk range scaled by 64; for chunks 0 to 2 on X
        // this gives minX -1 and maxX 191.
        this.minX= (generationState.getTicketTracker().getMinChunkX()*64L)-1L;
        this.minY= (generationState.getTicketTracker().getMinChunkY()*64L)-1L;
        this.maxX= (generationState.getTicketTracker().getMaxChunkX()*64L)+64L-1L;
        this.maxY= (generationState.getTicketTracker().getMaxChunkY()*64L)+64L-1L;
        this.entries=new ArrayList<>();
    }

    private static EphemeraType randomStarType(Random random) {
        return STAR_TYPES[random.nextInt(STAR_TYPE_COUNT)];
    }

    /**
     * Gives a duration from 5000 up to 19999 inclusive.
     */
    private static int randomDuration(Random random) {
        return random.nextInt(15000)+5000;
    }

    private boolean hasSameDuration(TimedEntry entry) {
        for(int k=0;k<this.entries.size();k++) {
            // A matching duration only leads to a logged error; the caller still adds the entry.
            if(TimedEntry.DURATION_ORDER.compare(this.entries.get(k),entry)==0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void update(GameSession2<?>gameSession2,long j) {
        int i;
        if(!needsRefresh(gameSession2)) {
            return;
        }
        long timeMillis=gameSession2.getEphemeralStore().getTimeMillis();
        Random gameRandom=gameSession2.getWorldRandom().getGameRandom();
        if(this.entries.isEmpty()) {
            initialize(gameSession2);
        }
        // drop expired entries, then top the layer back up to 50
        int i2=50;
        for(int i3=0;i3<i2;i3++) {
            if(this.entries.get(i3).getEndTime()<=timeMillis) {
                // Decrementing both the index and the bound keeps the scan on the element that
                // shifted into this slot, and stops it at the reduced size.
                this.entries.remove(i3).recycle();
                i3--;
                i2--;
            }
        }
        int i4=50;
        for(i=i2;i<i4;i++) {
            int randomDuration=randomDuration(gameRandom);
            // The second argument shrinks as the duration grows: 5000 gives (20000/5000)*0.19+0.01
            // = 0.77, while 19999 gives about 0.20. The last argument is uniform in [-1, 1).
            TimedEntry obtain=TimedEntry.obtain(randomStarType(gameRandom),((20000.0f/randomDuration)*0.19f)+0.01f,timeMillis,timeMillis+randomDuration,(gameRandom.nextFloat()*2.0f)-1.0f);
            if(hasSameDuration(obtain)) {
                Log2.errorWith("*** HAVE DUPLICATE BACKGROUND ITEMS IN BG LAYER!",this);
            }
            this.entries.add(obtain);
        }
    }

    public List<TimedEntry>getEntries() {
        return this.entries;
    }

    public void initialize(GameSession2<?>gameSession2) {
        long timeMillis=gameSession2.getEphemeralStore().getTimeMillis();
        Random gameRandom=gameSession2.getWorldRandom().getGameRandom();
        int size=this.entries.size();
        int i=0;
        if(size>0) {
            // Old entries are recycled before the list is cleared, so a re-initialise returns them
            // to their pool.
            for(int i2=0;i2<size;i2++) {
                this.entries.get(i2).recycle();
            }
            this.entries.clear();
        }
        for(int i3=50;i<i3;i3=50) {
            int randomDuration=randomDuration(gameRandom);
            // Backdating each start by a random part of its duration places entries at different
            // points in their lifetimes, so they do not all expire together.
            long nextInt=timeMillis-((long) gameRandom.nextInt(randomDuration));
            TimedEntry obtain=TimedEntry.obtain(randomStarType(gameRandom),((20000.0f/randomDuration)*0.19f)+0.01f,nextInt,nextInt+randomDuration,(gameRandom.nextFloat()*2.0f)-1.0f);
            if(hasSameDuration(obtain)) {
                Log2.errorWith("HAVE DUPLICATE BACKGROUND ITEMS IN BG LAYER AT INIT!",this);
            }
            this.entries.add(obtain);
            i++;
        }
    }

    /**
     * Outside GAME_PLAY the layer is always refreshed; during play it is left alone while panning.
     */
    public boolean needsRefresh(GameSession2<?>gameSession2) {
        boolean z=GameState.GAME_PLAY==gameSession2.getModeState().getMode();
        if(!z) {
            return true;
        }
        if(gameSession2.getGlobalStore().isPanning()) {
            return false;
        }
        double viewLeft=gameSession2.getGlobalStore().getViewLeft();
        double viewTop=gameSession2.getGlobalStore().getViewTop();
        double viewRight=gameSession2.getGlobalStore().getViewRight();
        double viewBottom=gameSession2.getGlobalStore().getViewBottom();
        Tile fromWorld=Tile.fromWorld(viewLeft,viewTop);
        Tile fromWorld2=Tile.fromWorld(viewRight,viewBottom);
        // no refresh while the whole view lies inside the generated area
        if(fromWorld.getX()>this.minX&&fromWorld.getY()>this.minY&&fromWorld2.getX()<this.maxX&&fromWorld2.getY()<this.maxY) {
            // Both tiles are released on either return path.
            fromWorld.release();
            fromWorld2.release();
            return false;
        }
        fromWorld.release();
        fromWorld2.release();
        return true;
    }
}
