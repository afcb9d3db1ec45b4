/*
 * Writes one configured string into a key-value stat of the character standing on the target tile.
 * loadParams reads the key and the value from the parameter map and must run before applySingle.
 * If no key was given, or no character is on the tile, the effect does nothing.
 */
package com.brararix.core.effect.character.keyvalue;

import app.stat.personal.PersonalKey;
import app.stat.personal.PersonalStat;
import app.stat.base.StatId;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import entity.CharacterBase;
import app.metrics.aggregate.GameDataRegistry;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class KeyValueSetEffect extends TileEffectBase<KeyValueSetEffectIniField> implements SingleTileEffectDefinition<KeyValueSetEffectIniField> {

    private String key;
    private String value;

    public KeyValueSetEffect() {
        super(KeyValueSetEffect.class.getSimpleName(), "a10c5447-fa1b-42b8-b9a5-30e43b9ee788", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);
        this.key = params.get(KeyValueSetEffectIniField.KEY.getKey());
        // An absent value stays null and is written as null, because applySingle checks only the
        // key.
        this.value = params.get(KeyValueSetEffectIniField.VALUE.getKey());
    }

    @Override
    public TileEffectDefinition<KeyValueSetEffectIniField> copy() {
        // Returns a fresh instance with no key or value until loadParams is called on it.
        return new KeyValueSetEffect();
    }

    @Override
    public void applySingle(GameSession2<?> gameSession, Tile location, long depth) {
        if (this.key == null) {
            Log2.logInfo("Null key found in " + getName() + ". Ignoring.");
            return;
        }
        //GET THE PLAYER IF THERE IS ONE ON THE TILE
        CharacterBase player = TileEffectBase.findCharacterAt(gameSession, location, depth);
        if (player == null) {
            // NO PLAYER CURRENTLY ON TILE. GET OUT FAST.
            return;
        }
        //KEYS HAVE BEEN SET. LOAD UP STATS
        GameDataRegistry dataRegistry = player.getStats();
        // Built-in personal keys are stored through their constant. Any other key becomes a custom
        // stat in the default category, so an unrecognised key is never rejected.
        PersonalKey personalKey = PersonalKey.fromKey(this.key);
        if (personalKey != null) {
            dataRegistry.putState(new PersonalStat(personalKey, this.value));
        } else {
            dataRegistry.putState(new PersonalStat(this.key, StatId.defaultCategory(), this.value));
        }
    }
}
