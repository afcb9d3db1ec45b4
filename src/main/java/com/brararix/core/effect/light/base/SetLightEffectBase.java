/*
 * Abstract no-tile effect that sets one part of the session's light state to a configured color.
 * loadParams must run before applyNoTile: it replaces the initial transparent color with the
 * parsed set_color value. applyNoTile then writes that color to the global or not-visible light
 * state, according to the GlobalLightType given at construction.
 */
package com.brararix.core.effect.light.base;

import app.game.session.GameSession2;
import app.render.color.Color;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.light.GlobalLightType;

import java.util.Map;

public abstract class SetLightEffectBase extends TileEffectBase<SetLightBaseIniField> implements NoTileEffectDefinition<SetLightBaseIniField> {

    /**
     * Starts as transparent, so an effect applied before loadParams still holds a non-null color.
     */
    private Color lightColor = Color.TRANSPARENT;
    private final GlobalLightType lightType;

    protected SetLightEffectBase(String effectName, String guid, GlobalLightType lightType)
    {
        super(effectName, guid, EffectPerformType.NO_TILE);
        this.lightType = lightType;
    }

    @Override
    public void loadParams(Map<String, String> props) {

        super.loadParams(props);
        this.lightColor = Color.parse(props.get(SetLightBaseIniField.SET_COLOR.getKey()));

    }

    @Override
    public void applyNoTile(GameSession2<?> gs) {

        if(this.lightColor == null)
        {
            Log2.warnWith("Attept to run " + this.toString() + " with null color", this);
            return;
        }

        switch (this.lightType) {

            // The global branch also clears the light propagator; the not-visible branch only
            // stores the color, and an unknown type is logged without any change.
            case GLOBAL:

                gs.getCacheState().getLightState().setGlobal(this.lightColor);

                // Clear the static light maps
                Log2.infoWith("Clearing static light maps", this);
                gs.getCacheState().getLightPropagator().clear();

                break;

            case NOT_VISIBLE:

                gs.getCacheState().getLightState().setNotVisible(this.lightColor);

                break;

            default:
                Log2.warnWith("Unknown light type found in " + this.toString() + " " + this.lightType, this);
        }
    }

}
