/*
 * Shows or hides the HUD as an effect that has no tile target. loadParams parses a boolean from
 * the parameter map, passing the field's default "true" as the fallback. applyNoTile writes the
 * inverse of that boolean into the chat state's hide-HUD flag. loadParams has to run before
 * applyNoTile, or the configured value is never used.
 */
package com.brararix.core.effect.menu;

import app.util2.ParseUtil;
import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class MenuSetHudVisibleEffect
extends TileEffectBase<MenuSetHudVisibleEffectIniField>
implements NoTileEffectDefinition<MenuSetHudVisibleEffectIniField>
{
    /**
     * Holds the desired HUD visibility and stays false until loadParams assigns it.
     */
    private boolean hudVisible;

    public MenuSetHudVisibleEffect()
    {
        super(
            MenuSetHudVisibleEffect.class.getSimpleName(),
            "074ba1f2-81f6-4689-9993-cb1e741cd3ff",
            EffectPerformType.NO_TILE
        );
    }

    @Override
    public void loadParams(final Map<String, String> params)
    {
        // Lets the base class read its own parameters before this effect reads its visibility key.
        super.loadParams(params);
        MenuSetHudVisibleEffectIniField field = MenuSetHudVisibleEffectIniField.IS_SET_VISIBLE;
        hudVisible = ParseUtil.parseBooleanWithFallback(
            params.get(field.getKey()),
            field.getDefault()
        );
    }

    @Override
    public TileEffectDefinition<MenuSetHudVisibleEffectIniField> copy()
    {
        return new MenuSetHudVisibleEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> session)
    {
        // The chat state stores a hide flag, so the value is inverted: hudVisible true calls
        // setHideHud(false), and false calls setHideHud(true).
        session.getChatState().setHideHud(!hudVisible);
    }
}
