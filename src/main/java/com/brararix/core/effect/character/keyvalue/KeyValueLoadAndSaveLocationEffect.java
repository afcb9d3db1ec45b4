/*
 * Writes a character's position into three key-value stats, or reads it back from them and moves
 * the character, depending on the is_save_location flag. loadParams fills the keys, the flag and
 * the failure hooks from the effect's parameter map, so it must run before applySingle.
 * applySingle finds the character standing on the target tile and does nothing if there is none.
 * Saving stores x, y and the value of getCreatedAt as decimal strings. Loading parses those
 * strings back to longs; if any of the three is missing or not a number, it runs the configured
 * fail effect and event instead of moving the character.
 */
package com.brararix.core.effect.character.keyvalue;

import entity.CharacterBase;
import app.creature.CharacterType;
import app.stat.personal.PersonalKey;
import app.stat.personal.PersonalStat;
import app.stat.base.StatId;
import app.util2.ParseUtil;
import app.game.session.GameSession2;
import app.geometry.Tile;
import npc.ScriptedNpc;
import app.metrics.aggregate.GameDataRegistry;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/** Method to load or save a character location into Key Value Stats */
public class KeyValueLoadAndSaveLocationEffect extends TileEffectBase<KeyValueLoadAndSaveLocationIniField> implements SingleTileEffectDefinition<KeyValueLoadAndSaveLocationIniField> {

    /**
     * Names of the stats that hold x, y and the third coordinate; each may be a built-in personal
     * key or a custom key.
     */
    private String xKey;
    private String yKey;
    private String zKey;
    /**
     * True writes the current position into the stats; false reads the stats and relocates the
     * character.
     */
    private boolean saveLocation;
    /**
     * Effect and event ids used when a load fails; null or an empty string means none is run.
     */
    private String onFailEffect;
    private String onFailEvent;

    public KeyValueLoadAndSaveLocationEffect() {
        super(KeyValueLoadAndSaveLocationEffect.class.getSimpleName(), "dcee3f68-ba57-47d3-8122-43528c80e0fc", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);
        this.onFailEffect = params.get(KeyValueLoadAndSaveLocationIniField.ON_FAIL_EFFECT.getKey());
        this.onFailEvent = params.get(KeyValueLoadAndSaveLocationIniField.ON_FAIL_EVENT.getKey());
        this.xKey = params.get(KeyValueLoadAndSaveLocationIniField.X_KEY.getKey());
        this.yKey = params.get(KeyValueLoadAndSaveLocationIniField.Y_KEY.getKey());
        this.zKey = params.get(KeyValueLoadAndSaveLocationIniField.Z_KEY.getKey());
        // A missing flag is resolved with true as the default, so the effect saves unless the
        // parameters say otherwise.
        this.saveLocation = ParseUtil.parseBooleanOrDefault(
                params.get(KeyValueLoadAndSaveLocationIniField.IS_SAVE_LOCATION.getKey()), true);
    }

    @Override
    public TileEffectDefinition<KeyValueLoadAndSaveLocationIniField> copy() {
        // Returns a fresh, unconfigured instance, which needs its own loadParams call before it
        // does anything.
        return new KeyValueLoadAndSaveLocationEffect();
    }

    @Override
    @SuppressWarnings("OverlyLongMethod")
    public void applySingle(GameSession2<?> gameSession, Tile location, long depth) {
        // params.get gives null for an absent key, and both modes need all three coordinates, so
        // one missing key turns the whole effect into a logged no-op.
        if (this.xKey == null || this.yKey == null || this.zKey == null) {
            Log2.logInfo("Null key(s) found in " + getName() + ". Ignoring.");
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

        if (this.saveLocation) {
            // GET THE CHARACTERS LOCATION AND SAVE IT
            String loadX = String.valueOf(player.getLocation().getX());
            String loadY = String.valueOf(player.getLocation().getY());
            // The third coordinate comes from getCreatedAt and is restored through setCreatedAt on
            // load. For a character at x 12, y 7 with getCreatedAt 3, the three stats become "12",
            // "7" and "3".
            String loadZ = String.valueOf(player.getCreatedAt());
            // fromKey returns null for keys that are not built-in; those are stored as custom
            // stats under the default category. The same choice is made for y and z below.
            PersonalKey xPersonal = PersonalKey.fromKey(this.xKey);
            if (xPersonal != null) {
                dataRegistry.putState(new PersonalStat(xPersonal, loadX));
            } else {
                dataRegistry.putState(new PersonalStat(this.xKey, StatId.defaultCategory(), loadX));
            }
            PersonalKey yPersonal = PersonalKey.fromKey(this.yKey);
            if (yPersonal != null) {
                dataRegistry.putState(new PersonalStat(yPersonal, loadY));
            } else {
                dataRegistry.putState(new PersonalStat(this.yKey, StatId.defaultCategory(), loadY));
            }
            PersonalKey zPersonalz = PersonalKey.fromKey(this.zKey);
            if (zPersonalz != null) {
                dataRegistry.putState(new PersonalStat(zPersonalz, loadZ));
            } else {
                dataRegistry.putState(new PersonalStat(this.zKey, StatId.defaultCategory(), loadZ));
            }

        } else {
            // LOADING A LOCATION
            long locationX = 0L;
            long locationY = 0L;
            long locationZ = 0L;
            // Any of the three reads below can set this, and none of them stops early, so every
            // missing or bad coordinate is logged before the outcome is chosen.
            boolean failure = false;
            // LOAD X VALUE
            PersonalStat xStat = dataRegistry.findState(this.xKey);
            // An empty stored string counts the same as no stat at all. A value of "12" parses to
            // 12, while "12.5" or " 12" throws and marks the load as failed.
            if (xStat != null && !xStat.getValue().isEmpty()) {
                try {
                    locationX = Long.parseLong(xStat.getValue());
                } catch (NumberFormatException e) {
                    failure = true;
                    Log2.errorWithCause("Attempt to convert " + xStat.getKey() + " '" + xStat.getValue()
                                    + "' to tile coordinate... Failing",
                            this,
                            e
                    );
                }
            } else {
                Log2.error("No value found for '" + this.xKey + "', failing " + getName());
                failure = true;
            }

            // LOAD Y VALUE
            PersonalStat yStat = dataRegistry.findState(this.yKey);
            if (yStat != null && !yStat.getValue().isEmpty()) {
                try {
                    locationY = Long.parseLong(yStat.getValue());
                } catch (NumberFormatException e) {
                    failure = true;
                    Log2.errorWithCause("Attempt to convert " + yStat.getKey() + " '" + yStat.getValue()
                                    + "' to tile coordinate... Failing",
                            this,
                            e
                    );
                }
            } else {
                Log2.error("No value found for '" + this.yKey + "', failing " + getName());
                failure = true;
            }

            // LOAD Z VALUE
            PersonalStat zStat = dataRegistry.findState(this.zKey);
            if (zStat != null && !zStat.getValue().isEmpty()) {
                try {
                    locationZ = Long.parseLong(zStat.getValue());
                } catch (NumberFormatException e) {
                    failure = true;
                    Log2.errorWithCause("Attempt to convert " + zStat.getKey() + " '" + zStat.getValue()
                                    + "' to tile coordinate... Failing",
                            this,
                            e
                    );
                }
            } else {
                Log2.error("No value found for '" + this.zKey + "', failing " + getName());
                failure = true;
            }

            // On failure the character stays where it is. The fail effect runs at once on the same
            // tile, and the fail event, if also set, is scheduled as well, so both can fire.
            if (failure) {
                if (this.onFailEffect != null && !this.onFailEffect.isEmpty()) {
                    gameSession.getEffectState().runTileEffect(gameSession, this.onFailEffect, location, location, depth);
                }
                if (this.onFailEvent != null && !this.onFailEvent.isEmpty()) {
                    gameSession.getEffectState().scheduleEvent(gameSession, this.onFailEvent, location, location, depth);
                }
            } else {
                player.setLocation(Tile.of(locationX, locationY));
                player.setCreatedAt(locationZ);
				// A character whose type name matches the player type key also updates the
				// session's global depth; any other character is moved through the NPC state.
				if (CharacterType.PLAYER.getKey().equals(player.getTypeName())) {
					// MUST ALSO UPDATE THE GLOBAL PROPERTIES IF THIS IS A PLAYER
					gameSession.getGlobalStore().setDepth(locationZ);
				} else
				{
					// The cast expects every non-player character found here to be a ScriptedNpc;
					// any other kind throws ClassCastException.
					gameSession.getNpcState().moveNpc((ScriptedNpc) player, location);
				}
            }
        }
    }
}
