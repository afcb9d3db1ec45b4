/*
 * Applies the same flow test as the chunk-based filter, but reads tile bytes and decorator
 * candidates directly from a MapGen. The constructor leaves the map unset, so setTileMap must be
 * called before isAllowed.
 */
package app.pathing.search;

import app.config.GameSetting;
import app.config.GameSettings;
import app.decorator.DecoratorDefinition;
import entity.CharacterBase;
import app.geometry.Tile;
import app.map.gen.MapGen;
import app.pathing.condition.PathCondition;

import java.util.List;

/**
 * Path condition that checks whether flow can pass through a tile of the current tile map.
 */
public class FlowFilter implements PathCondition  {

    private MapGen tileMap;
     private final int maxFlowSearch;
    public FlowFilter(GameSettings settings) {
        this.maxFlowSearch = settings.getInt(GameSetting.MAX_FLOW_TILE_SEARCH);
    }

    @Override
    public boolean isAllowed(CharacterBase entity, Tile current, long time, boolean ignoreAvoid) {
        byte gen = tileMap.getTileValue(current.getX(), current.getY());
        // Walkable means a non-zero byte with the high bit set; on such a tile an avoid-pathing
        // decorator fails unless ignoreAvoid is set, and a no-flow decorator always fails.
        if(gen != 0 && ((gen & 0x80) == 0x80)) {
            //check whether this tile's decorators block flow
            List<DecoratorDefinition> decorators = tileMap.getCandidates(current);
            if (decorators != null) {
                int len = decorators.size();
                for (int i = 0; i < len; i++) {
                    DecoratorDefinition tree = decorators.get(i);
                    if (!ignoreAvoid && tree.isAvoidPathing()) {
                        return false;
                    }
                    if (tree.isNotAllowFlow()) {
                       return false;
                    }
                }
            }
            return true;
        }
        return false;
    }


    @Override
    public int getMaxCost() {
        return maxFlowSearch;
    }


    /**
     * Replaces the map used by later checks; PathService forwards its map here.
     */
    public void setTileMap(MapGen tileMap){
        this.tileMap = tileMap;
    }
}
