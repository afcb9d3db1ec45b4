/*
 * Builds a cone of tiles that widens away from the source, snapped to one of eight compass
 * directions toward the target. It then runs one named effect, schedules one named event, or both,
 * on each cone tile. applyDirectional checks for a positive integer length and at least one
 * resolvable name. It turns the source-to-target vector into an angle in degrees, buckets the
 * angle into 45° sectors to get a unit direction, and lays the tiles out row by row. It releases
 * the temporary points and every generated tile after use.
 */
package com.brararix.core.effect.pattern;

import app.util2.ParseUtil;
import app.tile.effect.TileEvent;
import app.game.session.GameSession2;
import app.geometry.Polar;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.util.math.CoordinateUtil;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PatternConeEffect extends TileEffectBase<PatternConeIniField> implements DirectionalTileEffectDefinition<PatternConeIniField> {
    private boolean isSourceToDest;
    /**
     * Number of rows in the cone; a straight cone of length L holds L² tiles and a diagonal one
     * L(L+1)/2.
     */
    private int patternLength;
    private String targetEffectGuid;
    private String targetEventGuid;

    public PatternConeEffect()
    {
        super(PatternConeEffect.class.getSimpleName(), "813bcd40-1bd4-46d5-b5cb-084ce322723f", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> paramMap)
    {
        super.loadParams(paramMap);
        this.isSourceToDest = ParseUtil.parseBooleanWithFallback(paramMap.get(PatternConeIniField.IS_SOURCE_TO_DEST.getKey()), PatternConeIniField.IS_SOURCE_TO_DEST.getDefault());
        this.patternLength = ParseUtil.parseIntWithFallback(paramMap.get(PatternConeIniField.PATTERN_LENGTH.getKey()), PatternConeIniField.PATTERN_LENGTH.getDefault());
        this.targetEffectGuid = paramMap.get(PatternConeIniField.TARGET_EFFECT_GUID.getKey());
        this.targetEventGuid = paramMap.get(PatternConeIniField.TARGET_EVENT_GUID.getKey());
    }

    @Override
    public TileEffectDefinition<PatternConeIniField> copy()
    {
        return new PatternConeEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> gameSession, Tile source, Tile target, long authoredTimestamp) {

        // A zero or negative length, including one that fails to parse when its fallback is not
        // positive, logs a warning and builds nothing.
        if (patternLength <= 0) {
            Log2.warnWith("**** Non-positive pattern length for " + getDisplayName(), this);
            return;
        }

        // Either lookup may fail; the effect stops only when both fail, and later each call is
        // made only when its own lookup succeeded.
        final TileEffectDefinition<?> tileEffectDefinition = gameSession.getEffectState().getTileEffectLibrary().getDefinition(targetEffectGuid);
        final TileEvent eventDefinition =  gameSession.getEffectState().getEventRegistry().getEvent(targetEventGuid);
        if (tileEffectDefinition == null && eventDefinition == null) {
            Log2.warnWith("No effect for '" + targetEffectGuid + "' and no event for '" + targetEventGuid + "' - skipping " + getDisplayName(), this);
            return;
        }

        int dirX = 0;
        int dirY = 0;

        // The direction comes from the world-space difference target minus source, turned into a
        // polar angle and converted to degrees, e.g. a target two tiles along +x and two along +y
        // gives 45 and so the (1,1) direction under the table below.
        WorldPoint s = WorldPoint.fromTile(source);
        WorldPoint t = WorldPoint.fromTile(target);
        WorldPoint diff = t.minus(s);
        Polar polar = Polar.fromWorld(diff);
        float theta = CoordinateUtil.toDegrees((float) polar.getAngle());

        // Released once theta, a primitive, has been taken from them; none of these objects is
        // used afterwards.
        s.release();
        t.release();
        diff.release();
        polar.release();

        // depends on parent coordinate system - should be alright as long as the encoded theta angle and x/y directions are all aligned
        //          |  dirX  dirY | angle
        //          |   1     0   |  0
        //          |   0     1   | 90
        //          |  -1     0   | 180        this can be -180 or 180
        //          |   0    -1   | -90
        //          |   1     1   | 45
        //          |  -1     1   | 135
        //          |  -1    -1   | -135
        //          |   1    -1   | -45

        //          |   1     1   |  45
        //          |   0     1   |  90
        //          |  -1     1   | 135
        //          |  -1     0   | 180 or -180
        //          |  -1    -1   | -135
        //          |   0    -1   | -90
        //          |   1    -1   | -45
        if (theta >= 67.5 && theta <= 112.5) {  // 90 +- 22.5
            // Each shared boundary goes to whichever test comes first: 67.5 and 112.5 both land
            // here as (0,1), 22.5 gives (1,1), -22.5 gives (1,0), 157.5 gives (-1,1) and -157.5
            // gives (-1,-1).
            dirX = 0;
            dirY = 1;
        }
        else if (theta >= 22.5 && theta <= 67.5) {  // 45 +- 22.5
            dirX = 1;
            dirY = 1;
        }
        else if (theta <= 22.5 && theta >= -22.5) { // 0 +- 22.5
            dirX = 1;
            dirY = 0;
        }
        else if (theta >= -67.5 && theta <= -22.5) {    // -45 +- 22.5
            dirX = 1;
            dirY = -1;
        }
        else if (theta <= 157.5 && theta >= 112.5) { // 135 +- 22.5
            dirX = -1;
            dirY = 1;
        }
        else if (theta <= -67.5 && theta >= -112.5) {   // -90 +- 22.5
            dirX = 0;
            dirY = -1;
        }
        else if (theta <= -112.5 && theta >= -157.5) {  // -135 +- 22.5
            dirX = -1;
            dirY = -1;
        }
        else {
            // left over will be: <= -157.5 || >= 157.5; anything else (NaN) gives no direction
            dirX = (theta <= -157.5 || theta >= 157.5) ? -1 : 0;
            dirY = 0;
        }

        // out-dir runs perpendicular to the main direction
        int outDirX = dirY;
        // Rotating (x,y) to (y,-x) gives the row direction, e.g. (1,0) becomes (0,-1) and (1,1)
        // becomes (1,-1).
        int outDirY = -dirX;

        List<Tile> r = new ArrayList<>();

        // Diagonal directions need a different layout, because their rows run along the
        // anti-diagonal rather than across one axis.
        final boolean isDiagonal = (dirX != 0) && (dirY != 0);
        int outOffsetX = 0;
        int outOffsetY = 0;

        if (isDiagonal) {
            // each further row starts one step further along a single axis
            if ((outDirX + outDirY) == 0)
            {
                // For (1,1) the row direction is (1,-1), whose parts sum to 0, so each row start
                // moves one step further along y: offset (0,1).
                outOffsetX = 0;
                outOffsetY = -outDirY;
            }
            else
            {
                // For (1,-1) the row direction is (-1,-1), whose parts do not sum to 0, so each
                // row start moves along x instead: offset (1,0).
                outOffsetX = -outDirX;
                outOffsetY = 0;
            }
        }

        // Rows run from 1 to patternLength inclusive, and row z lies z steps out from the source.
        for (int z = 1; z <= patternLength; z++) {
            if (!isDiagonal) {
                // The straight layout places a centre tile z steps along the direction and z-1
                // tiles on each side, giving rows of 1, 3, 5…; for (1,0) and z=2 that is (2,0),
                // (2,-1) and (2,1).
                Tile tile = source.offset(dirX * z, dirY * z);
                r.add(tile);

                for (int i = 1; i < z; i++) {
                    Tile outL = tile.offset(outDirX * i, outDirY * i);
                    Tile outR = tile.offset(-outDirX * i, -outDirY * i);

                    r.add(outL);
                    r.add(outR);
                }
            }
            else {
                // The diagonal layout gives row z its shifted start and z tiles along the row
                // direction; for (1,1), z=3 yields (1,3), (2,2) and (3,1), so length 3 gives 6
                // tiles.
                Tile tilePtr = source.offset(dirX + (outOffsetX * (z - 1)), dirY + (outOffsetY * (z - 1)));
                for (int i = 0; i < z; i++) {
                    r.add(tilePtr.offset(outDirX * i, outDirY * i));
                }
                // Only offsets of the row start were added to r, so the start itself can be
                // released here.
                tilePtr.release();
            }
        }

        // Each cone tile gets the effect call, then the event call, each only if its lookup
        // succeeded earlier.
        final int len = r.size();
        for (int i = 0; i < len; i++) {
            Tile tilePtr = r.get(i);
            if (isSourceToDest) {
                if (tileEffectDefinition != null) {
                    gameSession.getEffectState().runTileEffect(gameSession, targetEffectGuid, source, tilePtr.copy(), authoredTimestamp);
                }
                if (eventDefinition != null) {
                    gameSession.getEffectState().scheduleEvent(gameSession, targetEventGuid, source, tilePtr.copy(), authoredTimestamp);
                }
            }
            else {
                if (tileEffectDefinition != null) {
                    // Reversed direction: the cone tile is the origin and the source the
                    // destination.
                    gameSession.getEffectState().runTileEffect(gameSession, targetEffectGuid, tilePtr.copy(), source, authoredTimestamp);
                }
                if (eventDefinition != null) {
                    gameSession.getEffectState().scheduleEvent(gameSession, targetEventGuid, tilePtr.copy(), source, authoredTimestamp);
                }
            }

            // Each generated tile is released after both calls, which received copy() results
            // rather than the tile itself.
            tilePtr.release();
        }
    }
}
