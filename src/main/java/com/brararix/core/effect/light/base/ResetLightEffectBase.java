/*
 * Abstract no-tile effect that resets one part of the session's light state, chosen by the
 * GlobalLightType fixed at construction. Subclasses supply the name and guid. applyNoTile switches
 * on that type, and for GLOBAL it also clears the light propagator after the reset.
 */
package com.brararix.core.effect.light.base;

import app.game.session.GameSession2;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.light.GlobalLightType;

public abstract class ResetLightEffectBase  extends TileEffectBase<ResetLightEffectBaseIniField> implements NoTileEffectDefinition<ResetLightEffectBaseIniField> {

    private final GlobalLightType lightType;

    public ResetLightEffectBase(String effectName, String guid, GlobalLightType lightType)
    {
        super(effectName, guid, EffectPerformType.NO_TILE);
        this.lightType = lightType;
    }

    @Override
    public void applyNoTile(GameSession2<?> gs) {

        // NOT_VISIBLE only resets that state and leaves the propagator untouched; any other type
        // value is logged as a warning and nothing changes.
        switch (this.lightType) {

            case GLOBAL:
                gs.getCacheState().getLightState().resetGlobal();

                // Clear the static light maps
                Log2.infoWith("Clearing static light maps", this);
                gs.getCacheState().getLightPropagator().clear();

                break;

            case NOT_VISIBLE:

                gs.getCacheState().getLightState().resetNotVisible();

                break;

            default:
                Log2.warnWith("Unknown light type found in " + this.toString() + " " + this.lightType, this);
        }

    }

}
