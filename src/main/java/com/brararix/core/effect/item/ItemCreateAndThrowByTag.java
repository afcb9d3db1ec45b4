/*
 * Creates a random item and throws it from the source tile to the target tile. loadParams replaces
 * the tag list and the enchant chance. applyDirectional picks a tag at random, then picks an item
 * carrying that tag, and creates an instance of it. It may then switch that instance to a random
 * definition of the same group. Finally it adds a throw ephemera aimed from the centre of the
 * source tile to the centre of the target tile.
 */
package com.brararix.core.effect.item;

import entity.CharacterBase;
import game.ephemera.ThrowItemEphemera;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.item.Item;
import app.item.ItemDefinition;
import app.item.ItemInstance;
import app.util2.ListCodec;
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

public class ItemCreateAndThrowByTag extends TileEffectBase<ItemCreateAndThrowByTagIniField> implements DirectionalTileEffectDefinition<ItemCreateAndThrowByTagIniField> {
	private final List<String> itemTags = new ArrayList<>();
	private float enchantChance;

	/** Must always have an empty constructor. Don't store state in here. */
	public ItemCreateAndThrowByTag() {
		super(ItemCreateAndThrowByTag.class.getSimpleName(), "dab45cc0-9fcc-4ed2-9855-903dcac519f1",
				EffectPerformType.DIRECTIONAL_TILE);
	}

	@Override
	public void loadParams(Map<String, String> paramsOrNull) {
		super.loadParams(paramsOrNull);
		// Clearing first means a second loadParams call replaces the earlier tags instead of
		// appending to them.
		this.itemTags.clear();
		itemTags.addAll(ListCodec.decode(paramsOrNull.get(ItemCreateAndThrowByTagIniField.ITEM_TAGS.getKey())));
		enchantChance = ParseUtil.parseFloatOrDefault(paramsOrNull.get(ItemCreateAndThrowByTagIniField.ENCHANT_CHANCE.getKey()), 0f);
	}

	@Override
	public TileEffectDefinition<ItemCreateAndThrowByTagIniField> copy() {
		return new ItemCreateAndThrowByTag();
	}

	@Override
	public void applyDirectional(GameSession2<?> session, Tile source, Tile target, long currentGameTurn) {
		// With no tags there is nothing to pick, and returning here keeps the nextInt bound below
		// positive.
		if (itemTags.isEmpty()) {
			return;
		}

		// Pick a random item tag to spawn, if there are any tags set.
		int randomId = session.getWorldRandom().getGameRandom()
				.nextInt(itemTags.size());
		// The random draws happen in a fixed order: tag index, item index, then an optional
		// enchant roll. Reordering them changes which item a given random sequence produces.
		String pickedTag = itemTags.get(randomId);

		// Find all the items with that tag.
		List<Item> itemsWithTag = session.getAchievementState()
				.getItemDefinitions().getItemsByTag(pickedTag);
		// A tag matching no definitions is logged and the throw is skipped, so the nextInt bound
		// for the item index is never zero.
		if (itemsWithTag.isEmpty()) {
			Log2.warnWith("No items with tag '" + pickedTag + "' - can't spawn in effect", this);
			return;
		}

		// Pick one of those items at random.
		int index = session.getWorldRandom().getGameRandom()
				.nextInt(itemsWithTag.size());
		Item definitionToSpawn = itemsWithTag.get(index);

		// Create an item instance to throw
		ItemInstance itemInstance = session.getAchievementState()
				.getItemDefinitions().createItemFromEntity(session, definitionToSpawn, currentGameTurn);
		// A chance of zero, which is also the parse fallback, skips the roll entirely, so no
		// random value is drawn for it.
		if (enchantChance > 0f) {
			if (session.getWorldRandom().getGameRandom().nextFloat() <= enchantChance) {
				// The replacement definition is drawn from the group of the item just created.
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
		// Tile coordinates are shifted by half a tile to the centre; for example, tile (3, 7)
		// becomes point (3.5, 7.5).
		WorldPoint point = WorldPoint.of(target.getX() * 1.0f + 0.5f, target.getY() * 1.0f + 0.5f);
		List<WorldPoint> rawTargets = new ArrayList<>();
		rawTargets.add(point);

		// Create the ephemera
		CharacterBase creator = findCharacterAt(session, source, currentGameTurn);
		// The thrower is whatever character is found on the source tile. The throw is stamped with
		// both the game turn and the ephemeral store's millisecond time.
		session.getEphemeraState().addForegroundEphemera(ThrowItemEphemera.createSimpleThrow(session, creator, itemInstance, true, start, rawTargets, currentGameTurn, session.getEphemeralStore().getTimeMs(), false));
	}
}
