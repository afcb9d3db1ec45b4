package com.brararix.core.effect.base;

import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.EffectPerformType;

import java.util.Map;

/** The base type for an instance of a tile effect definition. */
public interface TileEffectDefinition<T extends ConfigKey>
{
	/**
	 * Creates a new instance of this definition.
	 * 
	 * @return a new instance of this definition.
	 */
	TileEffectDefinition<T> copy();
	
	/**
	 * Loads the effect parameters from the specified map.
	 * 
	 * @param attribMap
	 *            The map containing the parameter key/value data.
	 */
	void loadParams(final Map<String, String> attribMap);
	
	/**
	 * Returns the performType that the TileEffect uses to get its positions from a map location.
	 * 
	 * @return The performType that the TileEffect uses to get its positions from a map location.
	 */
	EffectPerformType getPerformType();
	
	/**
	 * Returns the typeGuid.
	 * 
	 * @return The typeGuid.
	 */
	String getTypeGuid();
	
	/**
	 * Returns the guid.
	 * 
	 * @return The guid.
	 */
	String getGuid();
	
	/**
	 * Returns the name.
	 * 
	 * @return The name.
	 */
	String getName();
	
	/**
	 * Returns the name of the specific class that represents the implemented effect.
	 * 
	 * @return The simple name of the specific class that represents the implemented effect.
	 */
	String getSimpleName();
}
