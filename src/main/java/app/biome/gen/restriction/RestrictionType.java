/*
 * Maps each restriction type to one handler instance, created once when the enum loads, and to the
 * type name that handler reports. fromName finds a type by a case-insensitive scan over all
 * constants and returns null when none matches. The handler it exposes is a shared prototype,
 * which BiomeSource copies before loading settings into it.
 */
package app.biome.gen.restriction;

import app.biome.restriction.chance.ChanceRestriction2;
import app.biome.restriction.chance.ChanceSetting;
import app.biome.restriction.connections.ConnectionsRestriction;
import app.biome.restriction.connections.ConnectionsSetting;
import distance.DistanceConfigKey;
import distance.DistanceRestriction;
import div.DivConfigKey;
import div.DivRestriction2;
import app.biome.restriction.limit.LimitRestriction;
import app.biome.restriction.limit.LimitSetting;
import app.biome.restriction.month.MonthRestriction;
import app.biome.restriction.month.MonthSetting;
import zalvatro.ZalvaTroRestriction;
import app.biome.gen.restriction.param.RestrictionParam;
import radius.RadiusConfigKey;
import radius.RadiusRestriction;
import ring.RingConfigKey;
import ring.RingRestriction;
import restriction.startbiome.StartingBiomeKey;
import restriction.startbiome.StartingBiomeRestriction;
import restriction.surface.SurfaceRestriction;
import restriction.surface.SurfaceRestrictionKey;
import restriction.xyz.XyzExclusiveMaxRestriction;
import restriction.xyz.XyzExclusiveMinRestriction;
import restriction.xyz.XyzRestrictionKey;
import restriction.xyz.XyzSpecificRestriction;
import b.b.a.t.config.ConfigKey;

/**
 * A list of all available restriction handlers and the labels to find them/map them with.
 *
 */
public enum RestrictionType {
    CHANCE(new ChanceRestriction2(), ChanceSetting.class),
    CONNECTION(new ConnectionsRestriction(), ConnectionsSetting.class),
    DISTANCE(new DistanceRestriction(), DistanceConfigKey.class),
    DIV(new DivRestriction2(), DivConfigKey.class),
    LIMIT(new LimitRestriction(), LimitSetting.class),
    MAX_XYZ(new XyzExclusiveMaxRestriction(), XyzRestrictionKey.class),
    MIN_XYZ(new XyzExclusiveMinRestriction(), XyzRestrictionKey.class),
    MONTH(new MonthRestriction(), MonthSetting.class),
    NEVER_SPAWN(new ZalvaTroRestriction(), RestrictionParam.class),
    RADIUS(new RadiusRestriction(), RadiusConfigKey.class),
    RING(new RingRestriction(), RingConfigKey.class),
    SPECIFIC_XYZ(new XyzSpecificRestriction(), XyzRestrictionKey.class),
    STARTING(new StartingBiomeRestriction(), StartingBiomeKey.class),
    SURFACE(new SurfaceRestriction(), SurfaceRestrictionKey.class),
        ;

    private final Restriction<?> handler;
    private final String name;

    /**
     * The type name is read from the handler once here, so getName and toString follow the handler
     * rather than the constant's own name.
     */
    RestrictionType(final Restriction<?> handler, final Class<? extends ConfigKey> keyClass) {
        this.handler = handler;
        this.name = handler.getTypeName();
    }

    /**
     * A null or unknown name matches nothing, because equalsIgnoreCase returns false for null, and
     * the method returns null. If two handlers report the same name, the earlier constant in
     * declaration order wins.
     */
    public static RestrictionType fromName(final String nameIn) {
        for (final RestrictionType restriction : values()) {
            if (restriction.getName().equalsIgnoreCase(nameIn)) {
                return restriction;
            }
        }

        return null;
    }

    public String getName() {
        return name;
    }

    /**
     * Every call returns the same instance; BiomeSource calls copy before load so that the
     * settings go into a fresh object, not the shared one.
     */
    public Restriction<?> getHandler() {
        return handler;
    }

    @Override
    public String toString() {
        return name;
    }
}
