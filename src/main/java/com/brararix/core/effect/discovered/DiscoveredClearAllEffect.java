/*
 * Resets discovery for whatever character stands at the tile, choosing a branch by the character's
 * kind. For the player it clears all prefs state and the discovered database, also clears the
 * quest's known items when is_forget_items was loaded as true, then refreshes the player view. For
 * a scripted NPC it forgets the player's tile for that NPC and ends its current action; any other
 * character is only logged.
 */
package com.brararix.core.effect.discovered;

import entity.CharacterBase;
import npc.ScriptedNpc;
import app.creature.CharacterType;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Clears the discovered state of the character on the tile, optionally also
 * forgetting the player's known items.
 */
public class DiscoveredClearAllEffect extends TileEffectBase<DiscoveredClearAllEffectIniField> implements SingleTileEffectDefinition<DiscoveredClearAllEffectIniField> {

	/**
	 * Set from is_forget_items in loadParams and stays false until then.
	 */
	private boolean forgetItems = false;

	public DiscoveredClearAllEffect() {
		super(DiscoveredClearAllEffect.class.getSimpleName(), "271c8ddb-4664-4b83-9728-077b8241e4cc",
			EffectPerformType.SINGLE_TILE);
	}

	@Override
	public void loadParams(final Map<String, String> map) {
		super.loadParams(map);
		// Reads the value under the is_forget_items key and passes the enum's default string as
		// the fallback.
		forgetItems = ParseUtil.parseBooleanWithFallback(map.get(DiscoveredClearAllEffectIniField.IS_FORGET_ITEMS.getKey()),
			DiscoveredClearAllEffectIniField.IS_FORGET_ITEMS.getDefault());
	}

	@Override
	public TileEffectDefinition<DiscoveredClearAllEffectIniField> copy() {
		// Returns a new instance with forgetItems false; loadParams must run on it to apply the
		// configured value.
		return new DiscoveredClearAllEffect();
	}

	@Override
	public void applySingle(final GameSession2<?> gs, final Tile tile, final long depth) {
		final CharacterBase charAt = findCharacterAt(gs, tile, depth);
		if (charAt == null) {
			// With no character at the tile there is nothing to clear.
			return;
		}
		// The player is matched by type name rather than by class, and this check runs before the
		// ScriptedNpc branch.
		if (CharacterType.PLAYER.getKey().equals(charAt.getTypeName())) {
			gs.getPrefsState().clearAll(gs);
			gs.getDatabaseState().getDiscovered().clear();
			if (forgetItems) {
				gs.getQuestState().getKnownItems().clear();
			}
			// The refresh runs after all clears, so the view reflects the emptied state.
			gs.getUpdateCycle().getPlayerUpdater().refreshView();
		}
		else if (charAt instanceof ScriptedNpc) {
			final ScriptedNpc npc = (ScriptedNpc) charAt;
			gs.getUpdateCycle().getNpcUpdater().forgetPlayerTile(npc);
			npc.finishAction(gs);
		}
		else {
			Log2.errorWith("Found character that is not player, but is NOT NpcCharacter class", this);
		}
	}
}
