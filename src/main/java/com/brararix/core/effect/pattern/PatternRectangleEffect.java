/*
 * Expands one directional trigger into a rectangle of tile effects. loadParams reads the half
 * sizes, the centring and swap flags and an ordered list of effect names from a key map.
 * applyDirectional then walks every tile of a (2·halfWidth+1) by (2·halfHeight+1) box around the
 * chosen centre and asks the session's effect state to run each listed effect there. Fields set by
 * loadParams are only read by applyDirectional, so loadParams must run first for anything to
 * happen.
 */
package com.brararix.core.effect.pattern;

import app.geometry.Tile;
import app.game.session.GameSession2;
import app.util2.ListCodec;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PatternRectangleEffect extends TileEffectBase<PatternRectangleIniField> implements DirectionalTileEffectDefinition<PatternRectangleIniField> {
	
	/**
	 * Half extents in tiles on each side of the centre. The defaults of 1 give a 3 by 3 box, and a
	 * negative value makes its loop run zero times.
	 */
	private int halfWidthTiles, halfHeightTiles;
	private boolean isReverse, isUseTarget;
	private final List<String> effectList = new ArrayList<>();
	
	public PatternRectangleEffect() {
		super(PatternRectangleEffect.class.getSimpleName(), "d227f1c8-4b5a-4d4c-a50a-56d3ebc56733", EffectPerformType.DIRECTIONAL_TILE);
	}
	
	@Override
	public void loadParams(Map<String, String> src) {
		super.loadParams(src);
		halfWidthTiles = ParseUtil.parseIntWithFallback(src.get(PatternRectangleIniField.HALF_WIDTH_TILES.getKey()), PatternRectangleIniField.HALF_WIDTH_TILES.getDefault());
		halfHeightTiles = ParseUtil.parseIntWithFallback(src.get(PatternRectangleIniField.HALF_HEIGHT_TILES.getKey()), PatternRectangleIniField.HALF_HEIGHT_TILES.getDefault());
		isUseTarget = ParseUtil.parseBooleanWithFallback(src.get(PatternRectangleIniField.IS_USE_TARGET.getKey()), PatternRectangleIniField.IS_USE_TARGET.getDefault());
		isReverse = ParseUtil.parseBooleanWithFallback(src.get(PatternRectangleIniField.IS_REVERSE.getKey()), PatternRectangleIniField.IS_REVERSE.getDefault());
		
		// Cleared first so a second loadParams replaces the list instead of appending to it.
		effectList.clear();
		effectList.addAll(ListCodec.decode(src.get(PatternRectangleIniField.EFFECT_LIST.getKey())));
	}
	
	@Override
	public TileEffectDefinition<PatternRectangleIniField> copy() {
		return new PatternRectangleEffect();
	}
	
	@Override
	public void applyDirectional(GameSession2<?> session, Tile sourceTile, Tile targetTile, long effectAreaZ) {
		int effectCount = effectList.size();
		// With no effects there is nothing to run, so the tile walk is skipped.
		if (effectCount == 0) { return; }
		Tile resolvedPos = isUseTarget ? targetTile : sourceTile;
		// Offsets are inclusive at both ends. halfWidth 1 and halfHeight 2 give x in -1..1 and y
		// in -2..2, which is 15 tiles; with 2 effects that makes 30 runs, in list order at each
		// tile.
		for (int xOff = -halfWidthTiles; xOff <= halfWidthTiles; xOff++) {
			for (int yOff = -halfHeightTiles; yOff <= halfHeightTiles; yOff++) {
				Tile rectTile = resolvedPos.offset(xOff, yOff);
				for (int i = 0; i < effectCount; i++) {
					// Normally the centre is the source and the rectangle tile is the target;
					// isReverse swaps them so each tile acts on the centre.
					if (isReverse) {
						session.getEffectState().runTileEffect(session, effectList.get(i), rectTile, resolvedPos, effectAreaZ);
					} else {
						session.getEffectState().runTileEffect(session, effectList.get(i), resolvedPos, rectTile, effectAreaZ);
					}
				}
			}
		}
	}
}
