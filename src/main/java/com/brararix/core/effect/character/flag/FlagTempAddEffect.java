/*
 * Puts or withdraws a keyed status-flag modifier on a character. loadParams reads the modifier
 * key, the add switch, the reversal switch and the flag name. applyDirectional picks the character
 * on the source tile, or on the target tile when reversed. It then either removes the entry stored
 * under the modifier key, or stores under that key a new registry holding only the resolved flag.
 * Adding and removing meet only through that key, so a removing instance must be configured with
 * the same key its adding instance used.
 */
package com.brararix.core.effect.character.flag;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.metrics.aggregate.GameDataRegistry;
import app.metrics.filter.SimpleStatId;
import app.metrics.filter.StatusEffect;
import app.stat.base.StatId;
import app.util.log.Log2;
import app.util2.ParseUtil;
import entity.CharacterBase;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;
import java.util.UUID;

public class FlagTempAddEffect extends TileEffectBase<FlagTempAddIniField> implements DirectionalTileEffectDefinition<FlagTempAddIniField> {

    /**
     * Identifies the stored modifier entry, which is what a later removal looks up.
     */
    private String modifierKey;
    private boolean isAdd = true;
    /**
     * Both initial values are replaced by whatever loadParams reads.
     */
    private boolean isReversed = false;

    private String resource;

    
    public FlagTempAddEffect(){
        super(FlagTempAddEffect.class.getSimpleName(), "5b5be515-8ee3-41d2-91a7-d935fc56fe8f",
                EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);
        this.modifierKey = params.get(FlagTempAddIniField.MODIFIER_KEY.getKey());

        if(this.modifierKey == null || this.modifierKey.isEmpty()){
            Log2.errorWith("Loaded empty modifier key - generating", this);
            // A generated key changes with every load, so a separately configured removal can
            // never match it.
            this.modifierKey = UUID.randomUUID().toString();
        }

        this.isAdd = ParseUtil.parseBooleanWithFallback(params.get(FlagTempAddIniField.IS_ADD.getKey()), FlagTempAddIniField.IS_ADD.getDefault());
        this.isReversed = ParseUtil.parseBooleanWithFallback(params.get(FlagTempAddIniField.IS_REVERSED.getKey()), FlagTempAddIniField.IS_REVERSED.getDefault());

        this.resource = params.get(FlagTempAddIniField.RESOURCE.getKey());
    }



    @Override
    public TileEffectDefinition<FlagTempAddIniField> copy() {
        // The copy keeps the initial switch values, with null key and resource, until its own
        // loadParams runs.
        return new FlagTempAddEffect();
    }


    @Override
    public void applyDirectional(GameSession2<?> gameSession, Tile source, Tile target, long depth) {
        CharacterBase targetCharacter;

        // Unlike the flag-check effect, the default here targets the source tile, and the reversal
        // switch moves it to the target tile.
        if (!isReversed) {
            targetCharacter = TileEffectBase.findCharacterAt(gameSession, source, depth);
        } else {
            targetCharacter = TileEffectBase.findCharacterAt(gameSession, target, depth);
        }

        if (targetCharacter == null) {
            Log2.info("No character found");
            return;
        }

        if (!isAdd) {
            // Removal needs only the key; the resource is not consulted.
            targetCharacter.getStatusEffects().removeLongEntry(modifierKey);
            return;
        }

        // A fresh registry holding only this one flag is built on each add and stored as the entry
        // for the key.
        GameDataRegistry modifierChunk = new GameDataRegistry();
        StatusEffect statusEffect = StatusEffect.fromKey(resource);
        SimpleStatId statId = statusEffect != null ? statusEffect.getStatId() : new SimpleStatId(resource, StatId.defaultCategory());
        modifierChunk.addEffect(statId);

        Log2.info("Adding mod stats for " + modifierKey + " " + resource + " flag");
        targetCharacter.getStatusEffects().putLongEntry(modifierKey, modifierChunk);
    }

}
