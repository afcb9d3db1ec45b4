/*
 * Floods outward from a start tile over a MapGen and collects every tile the search visits within
 * a skill-based radius. Each call pairs a new RadiusFilter with the shared FlowFilter, and
 * setTileMap must precede findPath.
 */
package app.pathing.search;

import app.config.GameSetting;
import app.config.GameSettings;
import app.geometry.Tile;
import app.map.gen.MapGen;
import app.path.check.RecordingCheck;
import app.pathing.condition.CombinedCondition;
import app.pathing.condition.RadiusFilter;
import app.pathing.flood.TileSearch;
import app.state.PathFinder;

import java.util.List;

public class PathService {
    private final TileSearch finder;
    private final FlowFilter flowFilter;

    public PathService(GameSettings settings)  {
        this.finder = new TileSearch(settings.getInt(GameSetting.MAX_BFS_TILE_RADIUS), false);
        this.flowFilter = new FlowFilter(settings);

    }

    public List<Tile> findPath(Tile start, long currentTime, double skill) {
        RecordingCheck rc = new RecordingCheck(PathFinder.getTileBuffer()) ;
        RadiusFilter rf = new RadiusFilter(start, skill);
        CombinedCondition combinedCondition = new CombinedCondition(rf, flowFilter);
        // The step limit is (int)(skill+1), e.g. skill 4 gives 5; the returned tile is released
        // and only the recorded visited tiles are returned.
        Tile t = this.finder.findPathLimited(null,
                combinedCondition,
                rc,
                null,
                start,
                currentTime,
                (int)(skill+1), //convert radius to int
                true);

        if (t != null) {
            t.release();
        }

        return rc.getVisited();
    }

    public void setTileMap(MapGen tileMap){
        this.flowFilter.setTileMap(tileMap);
    }
}
