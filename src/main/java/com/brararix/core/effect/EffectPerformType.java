/*
 * Targeting kinds a tile effect passes to its base constructor; AbilityStartOrStopEffect uses
 * NO_TILE.
 */
package com.brararix.core.effect;

public enum EffectPerformType
{
    NO_TILE("noTile"),
    SINGLE_TILE("singleTile"),
    DIRECTIONAL_TILE("directionalTile");

    private EffectPerformType(final String name)
    {
    }
}
