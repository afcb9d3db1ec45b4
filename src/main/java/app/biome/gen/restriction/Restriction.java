package app.biome.gen.restriction;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.state.WorldRandom;
import b.b.a.t.config.ConfigKey;

import java.util.List;
import java.util.Map;

/**
 * T is the config key type describing the restriction's settings.
 */
public interface Restriction<T extends ConfigKey> {
    String getTypeName();

    /**
     * Each type keeps one shared handler, and callers copy it before load(). A copy must therefore
     * be a new instance.
     */
    Restriction<T> copy();

    String getKey();

    /**
     * Configure the restriction instance.
     * @param values Field values for the restriction.
     */
    void load(Map<String, String> values);

    /**
     * describe() takes the same arguments and explains a false result.
     */
    boolean isSatisfied(WorldRandom worldRandom, GridPoint coordinates, Tile pos, double radius, int connections, List<String> pickedBiomes);

    /**
     * Construct a String describing what is wrong with a tile which didn't satisfy the isSatisfied method.
     * @param pos The tile that didn't meet the requirement.
     * @return A description of the failure.
     */
    String describe(WorldRandom worldRandom, GridPoint coordinates, Tile pos, double radius, int connections, List<String> pickedBiomes);}
