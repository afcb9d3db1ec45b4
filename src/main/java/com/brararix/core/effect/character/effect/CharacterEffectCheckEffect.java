/*
 * Checks whether the character on one tile of a directional effect carries a given character
 * effect, then runs a success branch or a fail branch. loadParams fills both effect-id lists and
 * the two event ids from config. applyDirectional searches the character's active effects for a
 * matching definition id. Only a character that has the effect is rolled against fail_chance. The
 * chosen branch runs its tile effects with the original source and target, then schedules its
 * event if one is set.
 */
package com.brararix.core.effect.character.effect;

import app.effects.ActiveEffect;
import app.effects.EffectDefinition;
import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util2.ListCodec;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Determines if a target has a particular character effect in place, and runs a series of success or fail effects.
 */
public class CharacterEffectCheckEffect extends TileEffectBase<CharacterEffectCheckEffectIniField> implements DirectionalTileEffectDefinition<CharacterEffectCheckEffectIniField> {
    private boolean isCheckInSourceTile = false;
    private boolean isLogRollResults = false;

    /**
     * Effect ids for the fail branch, decoded from the fail_effects list string. The field is
     * final, so loadParams empties and refills the list rather than replacing it.
     */
    private final List<String> failedEffects = new ArrayList<>();
    private final List<String> successEffects = new ArrayList<>();

    private String effectToCheckFor;
    /**
     * Upper bound on the random float that selects the fail branch; parsed from fail_chance with
     * fallback "0.5".
     */
    private float failChance;
    private String failedEvent;
    private String successEvent;

    public CharacterEffectCheckEffect() {
        super(CharacterEffectCheckEffect.class.getSimpleName(), "83cf8eea-f1b2-450f-a044-19476cfbfbd2", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> config) {
        super.loadParams(config);
        // Clearing first stops a repeated loadParams from appending onto the lists from an earlier
        // load.
        successEffects.clear();
        failedEffects.clear();

        effectToCheckFor = config.get(CharacterEffectCheckEffectIniField.EFFECT_TO_CHECK_FOR.getKey());
        failChance = ParseUtil.parseFloatWithFallback(config.get(CharacterEffectCheckEffectIniField.FAIL_CHANCE.getKey()), CharacterEffectCheckEffectIniField.FAIL_CHANCE.getDefault());
        isCheckInSourceTile = ParseUtil.parseBooleanWithFallback(config.get(CharacterEffectCheckEffectIniField.IS_CHECK_IN_SOURCE_TILE.getKey()), CharacterEffectCheckEffectIniField.IS_CHECK_IN_SOURCE_TILE.getDefault());
        isLogRollResults = ParseUtil.parseBooleanWithFallback(config.get(CharacterEffectCheckEffectIniField.IS_LOG_ROLL_RESULTS.getKey()), CharacterEffectCheckEffectIniField.IS_LOG_ROLL_RESULTS.getDefault());
        successEvent = config.get(CharacterEffectCheckEffectIniField.SUCCESS_EVENT.getKey());
        failedEvent = config.get(CharacterEffectCheckEffectIniField.FAILED_EVENT.getKey());

        successEffects.addAll(ListCodec.decode(config.get(CharacterEffectCheckEffectIniField.SUCCESS_EFFECT_LIST.getKey())));
        failedEffects.addAll(ListCodec.decode(config.get(CharacterEffectCheckEffectIniField.FAILED_EFFECT_LIST.getKey())));
    }

    @Override
    public TileEffectDefinition<CharacterEffectCheckEffectIniField> copy() {
        return new CharacterEffectCheckEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> session, Tile source, Tile target, long depth) {
        // With nothing to look for, or nothing to run on either branch, the call ends before any
        // character lookup or random draw.
        if (effectToCheckFor == null || effectToCheckFor.isEmpty()
                || (failedEffects.isEmpty() && successEffects.isEmpty() && (failedEvent == null || failedEvent.isEmpty()) && (successEvent == null || successEvent.isEmpty()))) {
            return;
        }
        CharacterBase character = TileEffectBase.findCharacterAt(session, isCheckInSourceTile ? source : target, depth);
        if (character == null) {
            return;
        }
        // Stays false unless an active effect's definition id equals effect_to_check_for; the loop
        // stops at the first match.
        boolean characterState = false;
        List<ActiveEffect> events = character.getEffects();
        for (int i = 0; i < events.size(); i++) {
            ActiveEffect charEvent = events.get(i);
            EffectDefinition def = charEvent.getDefinition();
            if (effectToCheckFor.equals(def.getId())) {
                characterState = true;
                break;
            }
        }

        String eventResult;
        List<String> resultEffects;
        // Because && short-circuits, the random draw happens only for a character that has the
        // effect, and a character without it goes straight to success. With fail_chance 0.5, a
        // draw of 0.3 gives 0.3 <= 0.5 and picks the fail branch, while a draw of 0.7 picks
        // success.
        if (characterState && session.getWorldRandom().getGameRandom().nextFloat() <= failChance) {
            resultEffects = failedEffects;
            eventResult = failedEvent;
            if (isLogRollResults) {
                Log2.infoWith(character.getTypeName() + " FAILED roll for " + getName(), this);
            }
        } else {
            resultEffects = successEffects;
            eventResult = successEvent;
            if (isLogRollResults) {
                Log2.infoWith(character.getTypeName() + " WON roll for " + getName(), this);
            }
        }

        // Each listed effect runs in list order with the same source, target and depth this effect
        // received, before the event is scheduled.
        for (int i = 0; i < resultEffects.size(); i++) {
            session.getEffectState().runTileEffect(session, resultEffects.get(i), source, target, depth);
        }
        if (eventResult != null && !eventResult.isEmpty()) {
            session.getEffectState().scheduleEvent(session, eventResult, source, target, depth);
        }
    }
}
