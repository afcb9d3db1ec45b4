/*
 * Refuses a spawn tile when any enabled neighbour already holds a decoration. load builds a map
 * from each enum constant to its raw ini string, and loadRestrictionFlags turns that map into a
 * display name and eight direction flags. allows and allowsAt both get their neighbours from
 * collectEnabledNeighbors and then ask either a DecorationCache or a MapGen about each tile. Call
 * load before either check, because every flag starts false, and with no flag set the neighbour
 * list is empty and both checks pass. Each tile collected is released once, whether it was checked
 * or skipped after an early failure.
 */
package com.brararix.core.map.decorator.restriction.adjacent;

import app.util2.Provider;
import app.util2.ParseUtil;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.geometry.Tile;
import app.decorator.DecoratorDefinition;
import app.map.gen.MapGen;

import com.brararix.core.map.decorator.restriction.DecoratorRestriction;
import com.brararix.core.map.decorator.restriction.base.DecoratorRestrictionBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NoAdjacentDecoratorRestriction extends DecoratorRestrictionBase<NoAdjacentDecoratorRestrictionIniField>
{
	/**
	 * Only loadRestrictionFlags sets these flags, and each true flag adds one neighbour tile to
	 * the list that gets checked.
	 */
	private boolean checkAboveLeft;
	private boolean checkAboveRight;
	private boolean checkBelowLeft;
	private boolean checkBelowRight;
	private boolean checkLeft;
	private boolean checkRight;
	private boolean checkBelow;
	private boolean checkAbove;

    /**
     * Passed to the base as the type name, which toString shows in brackets.
     */
    private final static String restrictionName = "NoAdjacentDecoratorRestriction";

    public NoAdjacentDecoratorRestriction()
    {
        // The base returns the priority 24 from getOrder, and ORDER_COMPARATOR sorts on it in
        // ascending order.
        super("b539ec3e-27e8-41b8-99b0-a06530fa137b", restrictionName, 24);
    }

	/**
	 * Creates new neighbour tiles in a fixed order: the four diagonals, then left, right, up and
	 * down, which is also the order the checks visit them. For example, with checkLeft and
	 * checkAbove set the list is [left, up]. The caller must release every tile in it.
	 */
	private List<Tile> collectEnabledNeighbors(Tile tile)
	{
		List<Tile> neighbors = new ArrayList<Tile>();
        if (checkAboveLeft) neighbors.add(tile.upLeft());
        if (checkAboveRight) neighbors.add(tile.upRight());
        if (checkBelowLeft) neighbors.add(tile.downLeft());
        if (checkBelowRight) neighbors.add(tile.downRight());
        if (checkLeft) neighbors.add(tile.left());
        if (checkRight) neighbors.add(tile.right());
        if (checkAbove) neighbors.add(tile.up());
        if (checkBelow) neighbors.add(tile.down());
		return neighbors;
	}

	@Override
	public DecoratorRestriction<NoAdjacentDecoratorRestrictionIniField> copy()
	{
		return new NoAdjacentDecoratorRestriction();
	}

	@Override
	public void load(Map<String, String> iniValues)
	{
		// A key missing from iniValues is stored here as null.
		Map<NoAdjacentDecoratorRestrictionIniField, String> typedMap = new HashMap <NoAdjacentDecoratorRestrictionIniField, String>();
		
		for (NoAdjacentDecoratorRestrictionIniField restrictionItem : NoAdjacentDecoratorRestrictionIniField.values())
		{
			typedMap.put(restrictionItem, iniValues.get(restrictionItem.getKey()));
		}
		
		loadRestrictionFlags(typedMap);
	}

	@Override
	public boolean allows(Provider marshaller, DecorationCache decorationCache, NpcCache npcCache, Random rand, Tile spawnTile, long seed)
	{
		// Tiles are removed from the front, so they are checked in collection order and the check
		// stops at the first neighbour that has decorations. With [left, up] and a decoration on
		// left, left is released, failedCheck becomes true, the loop breaks, up is released below,
		// and the result is false.
		List<Tile> neighbors = collectEnabledNeighbors(spawnTile);

		boolean failedCheck = false;
		while (!neighbors.isEmpty())
		{
			Tile adjacentTile = neighbors.remove(0);
			List<DecoratorDefinition> decorators = decorationCache.getDecorations(adjacentTile, seed);
			
			// The tile is released right after the lookup and before the test, so it is freed on
			// both the pass and the fail path.
			adjacentTile.release();

			// A null or empty list counts as no decoration.
			if (decorators != null && !decorators.isEmpty())
			{
				failedCheck = true;
				break;
			}
		}
		
		// Release the neighbors that were not checked
		for (Tile neighbor : neighbors)
		{
			neighbor.release();
		}

		// When no flags are set the list is empty, the loop is skipped and the result is true.
		return !failedCheck;
	}

	@Override
	public boolean allowsAt(Random rand, MapGen mapGenerator, Tile spawnTile, long seed)
	{
		// Follows the same steps as allows, except that it asks the map generator's getCandidates
		// about each neighbour instead of the decoration cache.
		List<Tile> neighbors = collectEnabledNeighbors(spawnTile);

		boolean failedCheck = false;
		while (!neighbors.isEmpty())
		{
			Tile adjacentTile = neighbors.remove(0);
			List<DecoratorDefinition> decorators = mapGenerator.getCandidates(adjacentTile);
			
			adjacentTile.release();

			if (decorators != null && !decorators.isEmpty())
			{
				failedCheck = true;
				break;
			}
		}
		
		// Release the neighbors that were not checked
		for (Tile neighbor : neighbors)
		{
			neighbor.release();
		}

		return !failedCheck;
	}
	
	/**
	 * This method is public, so a caller that already has a typed map can skip load. Each flag
	 * falls back to false through the default argument of parseBooleanOrDefault.
	 */
	public void loadRestrictionFlags(Map<NoAdjacentDecoratorRestrictionIniField, String> iniValues)
	{
		super.setDisplayName(iniValues.get(NoAdjacentDecoratorRestrictionIniField.RESTRICTION_NAME));
		
		checkAboveLeft = ParseUtil.parseBooleanOrDefault(iniValues.get(NoAdjacentDecoratorRestrictionIniField.ABOVE_LEFT_XY), false);
		checkAboveRight = ParseUtil.parseBooleanOrDefault(iniValues.get(NoAdjacentDecoratorRestrictionIniField.ABOVE_RIGHT_XY), false);
		checkBelowLeft = ParseUtil.parseBooleanOrDefault(iniValues.get(NoAdjacentDecoratorRestrictionIniField.BELOW_LEFT_XY), false);
		checkBelowRight = ParseUtil.parseBooleanOrDefault(iniValues.get(NoAdjacentDecoratorRestrictionIniField.BELOW_RIGHT_XY), false);
		checkLeft = ParseUtil.parseBooleanOrDefault(iniValues.get(NoAdjacentDecoratorRestrictionIniField.LEFT_X), false);
		checkRight = ParseUtil.parseBooleanOrDefault(iniValues.get(NoAdjacentDecoratorRestrictionIniField.RIGHT_X), false);
		checkAbove = ParseUtil.parseBooleanOrDefault(iniValues.get(NoAdjacentDecoratorRestrictionIniField.ABOVE_Y), false);
		checkBelow = ParseUtil.parseBooleanOrDefault(iniValues.get(NoAdjacentDecoratorRestrictionIniField.BELOW_Y), false);
	}
}
