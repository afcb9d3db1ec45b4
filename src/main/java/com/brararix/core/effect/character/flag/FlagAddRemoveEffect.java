/*
 * Adds or removes one status flag on the character at a tile. loadParams reads the flag name and
 * the add switch. applySingle resolves the name to a stat id and adds it to, or removes it from,
 * the character's stat registry. It does nothing when the flag name is missing or empty, or when
 * the tile has no character.
 */
package com.brararix.core.effect.character.flag;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.metrics.aggregate.GameDataRegistry;
import app.metrics.filter.SimpleStatId;
import app.metrics.filter.StatusEffect;
import app.stat.base.StatId;
import app.util2.ParseUtil;
import entity.CharacterBase;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class FlagAddRemoveEffect extends TileEffectBase<FlagAddRemoveEffectIniField> implements SingleTileEffectDefinition<FlagAddRemoveEffectIniField> {

    private String flagName;
    /**
     * True adds the flag, false removes it.
     */
    private boolean isAdd;

    
    public FlagAddRemoveEffect(){
        super(FlagAddRemoveEffect.class.getSimpleName(), "1934298b-084f-4975-a331-e17e35335ed9",
                EffectPerformType.SINGLE_TILE);
    }


    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);
        this.isAdd = ParseUtil.parseBooleanWithFallback(params.get(FlagAddRemoveEffectIniField.IS_ADD.getKey()), FlagAddRemoveEffectIniField.IS_ADD.getDefault());
        // No fallback is applied, so a missing key leaves the name null and applySingle returns
        // early; the enum's default flag is never used here.
        this.flagName = params.get(FlagAddRemoveEffectIniField.FLAG_NAME.getKey());
    }


    @Override
    public TileEffectDefinition<FlagAddRemoveEffectIniField> copy() {
        // The copy has no flag name until loadParams runs, so applying it before then does
        // nothing.
        return new FlagAddRemoveEffect();
    }
    
    
    @Override
    public void applySingle(GameSession2<?> gameSession, Tile location, long depth) {
        if(flagName == null || flagName.isEmpty()){
            return;
        }

        CharacterBase target = TileEffectBase.findCharacterAt(gameSession, location, depth);

        if(target == null){
            return;
        }

        StatusEffect statusEffect = StatusEffect.fromKey(flagName);

        // A name matching a known StatusEffect uses that effect's id; any other name, for example
        // a custom flag, becomes a new id in the default category.
        SimpleStatId statId = statusEffect == null ? new SimpleStatId(flagName, StatId.defaultCategory()) : statusEffect.getStatId();
        
        // Copied into a local and then branched on, so one call either adds or removes, never
        // both.
        boolean isAdding = isAdd;

        GameDataRegistry targetStats = target.getStats();

        if(isAdding){
            targetStats.addEffect(statId);
        }
        else {
            targetStats.removeEffect(statId);
        }
    }
}
