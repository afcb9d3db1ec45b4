/*
 * Spawns a random item of a configured rarity and throws it from the source tile to the target
 * tile. loadParams resolves the rarity name and the enchant chance. applyDirectional asks the item
 * definitions for a random item of that rarity and creates an instance. It may switch that
 * instance to a random definition of the same group. It then queues a throw ephemera between the
 * tile centres.
 */
package com.brararix.core.effect.item;

import entity.CharacterBase;
import game.ephemera.ThrowItemEphemera;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.item.Item;
import app.item.ItemDefinition;
import app.item.ItemInstance;
import app.item.Rarity;
import app.util2.ParseUtil;
import app.game.session.GameSession2;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ItemCreateAndThrowRandomEffect extends TileEffectBase<ItemCreateAndThrowRandomEffectIniField> implements DirectionalTileEffectDefinition<ItemCreateAndThrowRandomEffectIniField> {
	private Rarity itemRarity;
	private float enchantChance;

	/** Must always have an empty constructor. Don't store state in here. */
	public ItemCreateAndThrowRandomEffect() {
		super(ItemCreateAndThrowRandomEffect.class.getSimpleName(), "d6399e8d-c14a-4a7f-8567-a0c80bac71f4",
				EffectPerformType.DIRECTIONAL_TILE);
	}

	@Override
	public void loadParams(Map<String, String> paramsOrNull) {
		super.loadParams(paramsOrNull);
		// The rarity comes from Rarity.fromName on the configured text, and applyDirectional
		// treats a null result as a configuration error.
		this.itemRarity = Rarity.fromName(paramsOrNull.get(ItemCreateAndThrowRandomEffectIniField.ITEM_RARITY.getKey()));
		enchantChance = ParseUtil.parseFloatOrDefault(paramsOrNull.get(ItemCreateAndThrowRandomEffectIniField.ENCHANT_CHANCE.getKey()), 0f);
	}

	@Override
	public TileEffectDefinition<ItemCreateAndThrowRandomEffectIniField> copy() {
		return new ItemCreateAndThrowRandomEffect();
	}

	@Override
	public void applyDirectional(GameSession2<?> session, Tile source, Tile target, long currentGameTurn) {
		// A null rarity is logged as an error on every application and no item is thrown.
		if (this.itemRarity == null) {
			Log2.errorWith(getName() + " has null item rarity. Skipping spawn.", this);
			return;
		}

		// Decide which item to spawn.
		Item definitionToSpawn = session.getAchievementState()
				.getItemDefinitions().randomItem(session.getWorldRandom(), this.itemRarity);
		// If randomItem yields nothing for this rarity, the effect ends with no log and no throw.
		if (definitionToSpawn == null) {
			return;
		}
		ItemInstance itemInstance = session.getAchievementState()
				.getItemDefinitions().createItemFromEntity(session, definitionToSpawn, currentGameTurn);
		if (enchantChance > 0f) {
			// This roll is only made for a positive chance, so with the default of 0 the draw
			// sequence is just the item pick.
			if (session.getWorldRandom().getGameRandom().nextFloat() <= enchantChance) {
				// The group is read from the created instance's definition.
				ItemDefinition newDefinition = session.getAchievementState()
						.getItemDefinitions().randomAbilityOfType(session.getWorldRandom(),
								itemInstance.getDefinition().getGroup());
				if (newDefinition != null) {
					// Switch the instance over to the enchanted definition.
					itemInstance.setDefinitionGuid(newDefinition.getGuid());
				}
			}
		}

		// Create the start and target points.
		WorldPoint start = WorldPoint.of(source.getX() * 1.0f + 0.5f, source.getY() * 1.0f + 0.5f);
		// Both points sit at tile centres; for example, tile (4, 1) becomes (4.5, 1.5).
		WorldPoint point = WorldPoint.of(target.getX() * 1.0f + 0.5f, target.getY() * 1.0f + 0.5f);
		List<WorldPoint> rawTargets = new ArrayList<>();
		rawTargets.add(point);

		// Create the ephemera
		CharacterBase creator = findCharacterAt(session, source, currentGameTurn);
		// The creator is the character found on the source tile, and the single target point is
		// passed as a one-element list.
		session.getEphemeraState().addForegroundEphemera(ThrowItemEphemera.createSimpleThrow(session, creator, itemInstance, true, start, rawTargets, currentGameTurn, session.getEphemeralStore().getTimeMs(), false));

	}
}
