/*
 * Finds the tiles reachable from a start tile within a radius, walking only tiles that the loaded
 * chunks and their decorators let flow through. Each call combines a fresh RadiusFilter with the
 * shared ChunkWalkFilter and returns the tiles recorded during the search.
 */
package app.pathing.search;

import app.config.GameSetting;
import app.config.GameSettings;
import app.geometry.Tile;
import app.map.tilecache.TileCache;
import app.path.check.RecordingCheck;
import app.pathing.condition.CombinedCondition;
import app.pathing.condition.PathCondition;
import app.pathing.condition.RadiusFilter;
import app.pathing.flood.TileSearch;
import app.state.DecorationCache;
import app.state.PathFinder;

import java.util.List;

/**
 * Radius-limited tile search over the loaded chunks.
 */
public class ChunkPathService {
    private final TileSearch finder;
    private final PathCondition filter;

    public ChunkPathService(TileCache tileCache, DecorationCache decorationCache, GameSettings settings) {
        this.finder = new TileSearch(settings.getInt(GameSetting.MAX_BFS_TILE_RADIUS), false);
        this.filter = new ChunkWalkFilter(tileCache, decorationCache, settings);
    }

    public List<Tile> findPath(Tile start, long currentTime, double skill) {
        RecordingCheck rc = new RecordingCheck(PathFinder.getTileBuffer()) ;
        RadiusFilter rf = new RadiusFilter(start, skill);
        CombinedCondition combinedCondition = new CombinedCondition(rf, filter);

        // The step limit is the radius plus one, truncated: skill 2.5 gives radius squared 6.25
        // and limit 3; the found tile is released and only the visited list is returned.
        Tile t = this.finder.findPathLimited(null,
                combinedCondition,
                rc,
                null,
                start,
                currentTime,
                (int)(skill+1),
                true);

        if (t != null) t.release();
        return rc.getVisited();
    }
}
