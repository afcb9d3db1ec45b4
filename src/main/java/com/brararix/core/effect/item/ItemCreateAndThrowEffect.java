/*
 * Creates one configured item on the source tile and throws it at the target tile. loadParams
 * stores the definition guid and enchant chance. applyDirectional resolves the guid against the
 * item definitions and creates an instance. A successful enchant roll may swap the instance to a
 * random definition of the same group. It then queues a throw ephemera between the two tile
 * centres.
 */
package com.brararix.core.effect.item;

import entity.CharacterBase;
import game.ephemera.ThrowItemEphemera;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.item.Item;
import app.item.ItemDefinition;
import app.item.ItemInstance;
import app.util2.ParseUtil;
import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Create the item on the source tile, and then throw it at the target tile
 * like a normal throw of an item.
 */
public class ItemCreateAndThrowEffect extends TileEffectBase<ItemCreateAndThrowEffectIniField> implements DirectionalTileEffectDefinition<ItemCreateAndThrowEffectIniField> {
	private String itemDefinitionGuid;
	private float enchantChance;

	/** Must always have an empty constructor. Don't store state in here. */
	public ItemCreateAndThrowEffect() {
		super(ItemCreateAndThrowEffect.class.getSimpleName(), "94c090dc-c7c8-44ba-8a9f-26c2628127ed",
				EffectPerformType.DIRECTIONAL_TILE);
	}

	@Override
	public void loadParams(Map<String, String> paramsOrNull) {
		super.loadParams(paramsOrNull);
		// The guid stays null when the key is absent, and applyDirectional then does nothing.
		this.itemDefinitionGuid = paramsOrNull.get(ItemCreateAndThrowEffectIniField.ITEM_DEFINITION_GUID.getKey());
		// The chance falls back to 0 when the value is missing or unparsable, which disables
		// enchanting.
		enchantChance = ParseUtil.parseFloatOrDefault(paramsOrNull.get(ItemCreateAndThrowEffectIniField.ENCHANT_CHANCE.getKey()), 0f);
	}

	@Override
	public TileEffectDefinition<ItemCreateAndThrowEffectIniField> copy() {
		return new ItemCreateAndThrowEffect();
	}

	@Override
	public void applyDirectional(GameSession2<?> session, Tile source, Tile target, long currentGameTurn) {
		// Error catching
		if (this.itemDefinitionGuid == null) {
			return;
		}
		Item definition = session.getAchievementState().getItemDefinitions().getItem(this.itemDefinitionGuid);
		// A guid that matches no definition ends the effect quietly, with no log, unlike the
		// by-tag and random variants.
		if (definition == null) {
			return;
		}

		// Create an item instance to throw
		ItemInstance itemInstance = session.getAchievementState().getItemDefinitions().createItemFromEntity(session, definition, currentGameTurn);
		// The roll happens only for a positive chance, so a zero chance consumes no random value.
		if (enchantChance > 0f) {
			if (session.getWorldRandom().getGameRandom().nextFloat() <= enchantChance) {
				// The group comes from the configured definition, so the swap stays within the
				// same kind of item.
				ItemDefinition newDefinition = session.getAchievementState().getItemDefinitions().randomAbilityOfType(session.getWorldRandom(), definition.getGroup());
				if (newDefinition != null) {
					// Switch the instance over to the enchanted definition.
					itemInstance.setDefinitionGuid(newDefinition.getGuid());
				}
			}
		}

		// Create the start and target points.
		WorldPoint start = WorldPoint.of(source.getX() * 1.0f + 0.5f, source.getY() * 1.0f + 0.5f);
		// Each tile maps to its centre point; for example, source (0, 0) and target (2, 5) give a
		// throw from (0.5, 0.5) to (2.5, 5.5).
		WorldPoint point = WorldPoint.of(target.getX() * 1.0f + 0.5f, target.getY() * 1.0f + 0.5f);
		List<WorldPoint> rawTargets = new ArrayList<>();
		rawTargets.add(point);

		// Create the ephemera
		CharacterBase creator = findCharacterAt(session, source, currentGameTurn);
		// The throw uses the character found on the source tile as its creator, and its target
		// list always holds this single point.
		session.getEphemeraState().addForegroundEphemera(ThrowItemEphemera.createSimpleThrow(session, creator, itemInstance, true, start, rawTargets, currentGameTurn, session.getEphemeralStore().getTimeMs(), false));
	}
}
