/*
 * Sets the character on one tile of a directional effect to face a fixed configured direction
 * while keeping its current animation state. loadParams parses the direction label and the
 * source-or-target choice. applyDirectional finds the character, builds the animation key for its
 * present state paired with that direction, and stores that key as its behavior. If no key exists
 * for that pairing, the error is logged and the old behavior stays.
 */
package com.brararix.core.effect.character.direction;

import app.creature.AnimationKey;
import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Direction;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class CharacterSetDirectionEffect extends TileEffectBase<CharacterSetDirectionIniField> implements DirectionalTileEffectDefinition<CharacterSetDirectionIniField> {
    private static final String EFFECT_NAME = "CharacterSetDirectionEffect";

    private boolean isRunInSource;
    /**
     * Set to LEFT_X in the constructor and reset to LEFT_X when fromLabel returns null, so it is
     * never null.
     */
    private Direction direction;

    public CharacterSetDirectionEffect() {
        super(EFFECT_NAME, "88daf1bf-a764-4e68-9296-4e419c5f3ab2", EffectPerformType.DIRECTIONAL_TILE);
        this.direction = Direction.LEFT_X;
    }

    @Override
    public void loadParams(Map<String, String> config) {
        super.loadParams(config);
        Direction d = Direction.fromLabel(config.get(CharacterSetDirectionIniField.DIRECTION.getKey()));
        direction = d == null ? Direction.LEFT_X : d;
        isRunInSource = ParseUtil.parseBooleanWithFallback(config.get(CharacterSetDirectionIniField.IS_RUN_IN_SOURCE.getKey()), CharacterSetDirectionIniField.IS_RUN_IN_SOURCE.getDefault());
    }

    @Override
    public TileEffectDefinition<CharacterSetDirectionIniField> copy() {
        return new CharacterSetDirectionEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> session, Tile source, Tile target, long depth) {
        // When the config has no is_run_in_source key, its fallback "true" makes the source tile
        // the one searched.
        Tile focus = isRunInSource ? source : target;
        CharacterBase character = TileEffectBase.findCharacterAt(session, focus, depth);
        if (character == null) {
            return;
        }
        AnimationKey prevKey = character.getBehavior();
        AnimationKey nextKey = AnimationKey.fromStateAndDirection(prevKey.getState(), direction);
        if (nextKey == null) {
            Log2.errorWith("*** No state found for " + prevKey.getState() + " and " + direction.getLabel(), this);
            return;
        }
        character.setBehavior(nextKey);
    }
}
