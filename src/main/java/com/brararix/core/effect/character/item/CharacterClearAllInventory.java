/*
 * Empties the bag of the character on the source tile and, when configured, unequips every slot
 * from EquipSlot.getAllSlots(). It then refreshes the inventory slot label. loadParams must run
 * before applySingle for the gear flag to reflect configuration, because until then the flag stays
 * false.
 */
package com.brararix.core.effect.character.item;

import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util2.ParseUtil;
import game.item.equip.EquipSlot;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Clears the bag of the character on the tile, optionally also the equipped gear
 */
public class CharacterClearAllInventory extends TileEffectBase<CharacterClearAllIniField> implements SingleTileEffectDefinition<CharacterClearAllIniField>
{
	/**
	 * Set only by loadParams. A missing or unparseable value falls back to the enum default
	 * "false".
	 */
	private boolean removeEquippedGear = false;

	/**
	 * Default constructor
	 */
	public CharacterClearAllInventory()
	{
		super(CharacterClearAllInventory.class.getSimpleName(), "193b3a41-d39c-4bce-97db-ee5628cbfe14", EffectPerformType.SINGLE_TILE);
	}

	@Override
	public void loadParams(Map<String, String> params)
	{
		super.loadParams(params);

		CharacterClearAllIniField field = CharacterClearAllIniField.IS_REMOVE_EQUIPPED;
		this.removeEquippedGear = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());
	}

	@Override
	public TileEffectDefinition<CharacterClearAllIniField> copy()
	{
		// Returns a fresh instance without loaded params, so its gear flag is false until
		// loadParams is called on it.
		return new CharacterClearAllInventory();
	}

	@Override
	public void applySingle(GameSession2<?> session, Tile source, long time)
	{
		CharacterBase character = findCharacterAt(session, source, time);
		// With no character on the tile, nothing is cleared and the label is not refreshed.
		if(character == null)
		{
			return;
		}

		character.getAnimator().getStacks().clear();
		// The bag is cleared whatever this flag says. The flag only adds the pass over the
		// equipment slots.
		if(removeEquippedGear)
		{
			for(EquipSlot slot : EquipSlot.getAllSlots())
			{
				character.getAnimator().getEquipment().unequip(slot);
			}
		}
		// Runs after both the bag clear and any unequips, so the label reflects the final state.
		session.getChatState().updateInventorySlotsLabel();
	}
}
