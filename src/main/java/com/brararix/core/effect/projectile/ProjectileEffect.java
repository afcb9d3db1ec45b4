/*
 * Fires a projectile or beam from a source tile toward a target tile, or resolves its impact at
 * once. loadParams reads the projectile GUID, range, stop and stat flags and beam timing from the
 * key-value map. applyDirectional then looks up the projectile definition and picks a range,
 * either the configured value or the source character's ranged attack stat. It computes an end
 * point along the line between tile centres and branches on a line-blocked check. Intermediate
 * points and tiles are handed back with release() once they are no longer used.
 */
package com.brararix.core.effect.projectile;

import app.vision.Vision;
import app.metrics.entry.CharacterStat;
import app.util2.ParseUtil;
import app.util.log.Log2;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import entity.CharacterBase;
import game.ephemera.BeamEphemera;
import game.ephemera.PathEphemera;
import game.ephemera.ProjectileEphemera;
import game.projectile.config.ProjectileDef;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.List;
import java.util.Map;

public class ProjectileEffect extends TileEffectBase<ProjectileEffectIniField> implements DirectionalTileEffectDefinition<ProjectileEffectIniField> {
    /**
     * Looked up in the session's entity registry; a null value makes applyDirectional return
     * before doing anything.
     */
    private String projectileGuid;
    /**
     * Range in world units, used unless useRangedAttackStat swaps in the character stat.
     */
    private double maxProjectileRange;
    /**
     * When true, the shot ends at the target centre if that lies within range; when false it
     * always travels the full range.
     */
    private boolean stopAtTargetTile;
    private boolean useRangedAttackStat;

    /**
     * When true, the blocked-line branch creates BeamEphemera using beamLifetimeMs;
     * birthTimeOffsetMs is added to the store time for beams and single projectiles alike.
     */
    private boolean isBeam;
    private long beamLifetimeMs;
    private long birthTimeOffsetMs;

    public ProjectileEffect()
    {
        super(ProjectileEffect.class.getSimpleName(), "3822d951-b9c7-48dc-8aac-55abb9fe11d3", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> keyValues)
    {
        super.loadParams(keyValues);
        // Read with no fallback, so a missing key leaves the GUID null rather than taking the enum
        // default.
        projectileGuid = keyValues.get(ProjectileEffectIniField.PROJECTILE_TYPE_GUID.getKey());
        // Each parse call gets the raw string, which may be null, and the matching enum default as
        // its fallback argument.
        maxProjectileRange = ParseUtil.parseDoubleWithFallback(keyValues.get(ProjectileEffectIniField.MAX_PROJECTILE_WORLD_RANGE.getKey()), ProjectileEffectIniField.MAX_PROJECTILE_WORLD_RANGE.getDefault());
        stopAtTargetTile = ParseUtil.parseBooleanWithFallback(keyValues.get(ProjectileEffectIniField.IS_STOP_AT_TARGET_TILE.getKey()), ProjectileEffectIniField.IS_STOP_AT_TARGET_TILE.getDefault());
        useRangedAttackStat = ParseUtil.parseBooleanWithFallback(keyValues.get(ProjectileEffectIniField.IS_USE_RANGED_ATTACK_STAT.getKey()), ProjectileEffectIniField.IS_USE_RANGED_ATTACK_STAT.getDefault());

        birthTimeOffsetMs = ParseUtil.parseLongWithFallback(keyValues.get(ProjectileEffectIniField.BIRTH_TIME_OFFSET_MS.getKey()), ProjectileEffectIniField.BIRTH_TIME_OFFSET_MS.getDefault());
        isBeam = ParseUtil.parseBooleanWithFallback(keyValues.get(ProjectileEffectIniField.IS_BEAM.getKey()), ProjectileEffectIniField.IS_BEAM.getDefault());
        beamLifetimeMs = ParseUtil.parseLongWithFallback(keyValues.get(ProjectileEffectIniField.BEAM_LIFETIME_MS.getKey()), ProjectileEffectIniField.BEAM_LIFETIME_MS.getDefault());
    }

    @Override
    public TileEffectDefinition<ProjectileEffectIniField> copy()
    {
        ProjectileEffect copy = new ProjectileEffect();
        return copy;
    }

    @Override
    public void applyDirectional(GameSession2<?> session, Tile sourceTile, Tile targetTile, long depth)
    {
        if(projectileGuid == null) return;

        ProjectileDef projDef = session.getEffectState().getEntityRegistry().getByGuid(projectileGuid);
        if(projDef == null) {
            Log2.errorWith("No projectile definition found for '" + projectileGuid + "'. Skipping effect for " + super.getName(), this);
            return;
        }

        // The stat, when used, replaces this configured range entirely rather than capping it.
        double effectiveMaxShootRange = maxProjectileRange;

        if(useRangedAttackStat) {
            CharacterBase sourceCharacter = findCharacterAt(session, sourceTile, depth);
            if(sourceCharacter == null) {
                Log2.errorWith("No character found at " + sourceTile + " @ " + depth + " to get projectile distance from for " + getName() + ". Skipping effect.", this);
                return;
            }

            effectiveMaxShootRange = sourceCharacter.getStatCalculator().sumCountFor(CharacterStat.RANGED_ATTACK_DISTANCE);
            if(effectiveMaxShootRange <= 0) {
                Log2.errorWith("Ranged attack distance of source character <= 0 from " + sourceCharacter.getTypeName() + " at " + sourceTile + " @ " + depth + " for " + getName() + ". Skipping effect", this);
                return;
            }
        }

        // Tile coordinates are shifted to the tile centre, e.g. tile (3, 4) becomes (3.5, 4.5).
        WorldPoint sP = WorldPoint.of(sourceTile.getX() * 1f + .5f, sourceTile.getY() * 1f + .5f);
        WorldPoint tP = WorldPoint.of(targetTile.getX() * 1f + .5f, targetTile.getY() * 1f + .5f);

        // Shoot the full range unless told to stop at a target tile within range
        final double targetDist = sP.distanceTo(tP);
        double maxShootDist = targetDist;
        // Example: source (0.5, 0.5) and target (3.5, 4.5) are 5 apart; with stopAtTargetTile and
        // range 20 the shot goes 5, without it the shot goes 20, and with range 4 it goes 4 either
        // way.
        if(!stopAtTargetTile || maxShootDist > effectiveMaxShootRange) maxShootDist = effectiveMaxShootRange;

        WorldPoint dir = tP.minus(sP);
        // Dividing by the distance gives a unit direction, in the example (3, 4) / 5 = (0.6, 0.8).
        WorldPoint step = dir.divideBy(targetDist);

        // End point is source plus direction times distance, e.g. (0.5 + 0.6 * 20, 0.5 + 0.8 * 20)
        // = (12.5, 16.5).
        final WorldPoint endPoint = WorldPoint.of(sP.getX() + (step.getX()*maxShootDist), sP.getY() + (step.getY()*maxShootDist));

        // sP and endPoint are still needed below, so only these three are released here.
        tP.release();
        dir.release();
        step.release();

        // Source character, if found, is handed on to the projectile logic
        CharacterBase sourceCharacter = findCharacterAt(session, sourceTile, depth);

        // The same source and target make the division above 0/0, which can surface here as NaN.
        if(Double.isNaN(endPoint.getX()) || Double.isNaN(endPoint.getY())) {
            Log2.errorWith("Trying to shoot projectile to NaN coordinates - ignoring projectile spawn. Original Source: " + sourceTile + " Orignal Target: " + targetTile, this);
            return;
        }

        // The centre and end point are turned back into tiles for the line check and the impact
        // event.
        final Tile sTile = Tile.fromWorld(sP.getX(), sP.getY());
        final Tile eTile = Tile.fromWorld(endPoint.getX(), endPoint.getY());

        // The line check between the source and the end point decides whether the projectile
        // is spawned or its impact is resolved right away
        boolean isClearLoS = !Vision.isLineBlocked(session, sTile, eTile);

        // Both spawn paths take the world points sP and endPoint, not these tiles, so the tiles
        // can be released first.
        if(!isClearLoS) {
            sTile.release();
            eTile.release();

            if(this.isBeam)
            {
                // Birth time is the store's current time plus the configured offset, e.g. 1000 + 0
                // gives 1000. The depth is passed separately.
                List<BeamEphemera> beams = BeamEphemera.createBeams(session, sourceCharacter, projDef, sP, endPoint, depth, (session.getEphemeralStore().getTimeMs() + this.birthTimeOffsetMs), this.beamLifetimeMs, effectiveMaxShootRange);
                int size = beams.size();
                // Every beam returned goes onto the same layer named by the projectile definition.
                for(int i = 0; i < size; i++) session.getEphemeraState().addToLayer(projDef.getEphemeraLayer(), beams.get(i));
            }
            else session.getEphemeraState().addToLayer(projDef.getEphemeraLayer(), ProjectileEphemera.create(session, sourceCharacter, projDef, sP, endPoint, depth, (session.getEphemeralStore().getTimeMs() + this.birthTimeOffsetMs), effectiveMaxShootRange));
            return;
        }

        // Tile where the projectile ends up
        Tile destinationTile = PathEphemera.computeEndPoint(session, sourceCharacter, projDef, sP, endPoint, depth, effectiveMaxShootRange);

        // With an impact event GUID the event is scheduled from source to destination; otherwise
        // only wall impact triggers may run.
        String impactEventGuid = projDef.getImpactEventGuid();
        if(impactEventGuid != null) {
            // A copy of sTile is passed because sTile itself is released right after.
            session.getEffectState().scheduleEvent(session, impactEventGuid, sTile.copy(), destinationTile, depth);
            sTile.release();
            eTile.release();
        }
        else {
            // Wall impact handling, if the projectile asks for it
            if(projDef.isRunOnImpactWall()) session.getTriggerDispatcher().runProjectileImpactTriggers(session, destinationTile, depth);
            sTile.release();
            eTile.release();
        }
    }
}
