/*
 * Names the two light targets that the set and reset effects choose between, each built with a key
 * string.
 */
package com.brararix.core.effect.light;

public enum GlobalLightType {

	GLOBAL("global_light"),

	NOT_VISIBLE("not_visible");

    GlobalLightType(String aKey) {

    }


}
