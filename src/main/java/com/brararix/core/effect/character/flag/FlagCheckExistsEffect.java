/*
 * Branches on whether a character carries a given status flag. loadParams fills four lists of
 * effect and event names, two for a found flag and two for a missing one, replacing what an
 * earlier load left. applyDirectional takes the character on the source tile, or on the target
 * tile when isCheckTarget is set. It resolves the flag name to a stat id and asks the character's
 * stat calculator for a match. It then runs every effect in the chosen list and afterwards
 * schedules every event, each with the original source, target and depth.
 */
package com.brararix.core.effect.character.flag;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.metrics.filter.SimpleStatId;
import app.metrics.filter.StatusEffect;
import app.stat.base.StatId;
import app.util.log.Log2;
import app.util2.ListCodec;
import app.util2.ParseUtil;
import entity.CharacterBase;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlagCheckExistsEffect extends TileEffectBase<FlagCheckExistsEffectIniField> implements DirectionalTileEffectDefinition<FlagCheckExistsEffectIniField> {

    private String flagName;

    /**
     * False checks the character on the source tile; true checks the one on the target tile.
     */
    private boolean isCheckTarget;


    /**
     * These final lists are reused across loads; loadParams clears and refills them.
     */
    private final List<String> eventsFlagFound;
    private final List<String> eventsFlagNotFound;

    private final List<String> effectsFlagFound;
    private final List<String> effectsFlagNotFound;


    public FlagCheckExistsEffect(){
        super(FlagCheckExistsEffect.class.getSimpleName(), "14064bc6-1bff-4d23-ae54-8f2c22c3277e",
                EffectPerformType.DIRECTIONAL_TILE);
        this.eventsFlagFound = new ArrayList<>();
        this.eventsFlagNotFound = new ArrayList<>();
        this.effectsFlagFound = new ArrayList<>();
        this.effectsFlagNotFound = new ArrayList<>();
    }


    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);
        this.flagName = params.get(FlagCheckExistsEffectIniField.FLAG_NAME.getKey());
        // The fallback is a literal false rather than the enum default, though both are false.
        this.isCheckTarget = ParseUtil.parseBooleanOrDefault(params.get(FlagCheckExistsEffectIniField.IS_CHECK_TARGET.getKey()), false);

        // Clearing first keeps a second load from appending to entries from the previous
        // configuration.
        eventsFlagFound.clear();
        eventsFlagNotFound.clear();
        effectsFlagFound.clear();
        effectsFlagNotFound.clear();

        this.eventsFlagFound.addAll(ListCodec.decode(params.get(FlagCheckExistsEffectIniField.EVENTS_FLAG_FOUND.getKey())));
        this.effectsFlagFound.addAll(ListCodec.decode(params.get(FlagCheckExistsEffectIniField.EFFECTS_FLAG_FOUND.getKey())));
        this.eventsFlagNotFound.addAll(ListCodec.decode(params.get(FlagCheckExistsEffectIniField.EVENTS_FLAG_NOT_FOUND.getKey())));
        this.effectsFlagNotFound.addAll(ListCodec.decode(params.get(FlagCheckExistsEffectIniField.EFFECTS_FLAG_NOT_FOUND.getKey())));
    }


    @Override
    public TileEffectDefinition<FlagCheckExistsEffectIniField> copy() {
        // The copy has empty lists and no flag name, so applying it before loadParams only logs a
        // warning.
        return new FlagCheckExistsEffect();
    }


    @Override
    public void applyDirectional(GameSession2<?> gameSession, Tile source, Tile target, long depth) {
        if(flagName == null || flagName.isEmpty()){
            // A missing name is logged, and no effect or event from either branch runs.
            Log2.warnWith(getName() + " missed flag name. Can't run.", this);
            return;
        }

        CharacterBase characterToEffect;

        if(isCheckTarget){
            characterToEffect = TileEffectBase.findCharacterAt(gameSession, target, depth);
        }
        else {
            characterToEffect = TileEffectBase.findCharacterAt(gameSession, source, depth);
        }


        // An empty tile returns before the check, so it fires neither the found lists nor the
        // not-found lists.
        if(characterToEffect == null){
            return;
        }

        StatusEffect statusEffect = StatusEffect.fromKey(flagName);

        // The flag resolves the same way as in the add and remove effect: a known StatusEffect's
        // id, otherwise a custom id in the default category.
        SimpleStatId statId = statusEffect == null ? new SimpleStatId(flagName, StatId.defaultCategory()) : statusEffect.getStatId();

        boolean contains = characterToEffect.getStatCalculator().hasMatch(statId);

        List<String> eventPool, effectPool;

        if(contains){
            eventPool = eventsFlagFound;
            effectPool = effectsFlagFound;
        }
        else {
            eventPool = eventsFlagNotFound;
            effectPool = effectsFlagNotFound;
        }

        // Effects run immediately in list order, and all of them finish before any event is
        // scheduled.
        for(int a = 0; a < effectPool.size(); a++){
            gameSession.getEffectState().runTileEffect(gameSession, effectPool.get(a), source, target, depth);
        }

        for(int a = 0; a < eventPool.size(); a++){
            gameSession.getEffectState().scheduleEvent(gameSession, eventPool.get(a), source, target, depth);
        }
    }
}
