package app.map.generator;

import b.b.a.t.config.ConfigKey;

import java.util.Map;

/**
 * Represent the configuration parameters for a map generator type.
 */
public interface GeneratorConfig<T extends ConfigKey> {
    /**
     * Given a map of all stored parameters, copy out the ones related to the generator instance.
     *
     * @param allParams The parameters, keyed by name.
     */
    void loadParams(Map<String, String> allParams);

    /**
     * The name of the generator, used for display and for the case-insensitive lookup of a layout type.
     *
     * @return The name.
     */
    String getName();

    /**
     * Receives the parameters keyed by the values of the enum type T.
     *
     * @param allParams The parameters, keyed by the enum values.
     */
    void storeParams(Map<T, String> allParams);
}
