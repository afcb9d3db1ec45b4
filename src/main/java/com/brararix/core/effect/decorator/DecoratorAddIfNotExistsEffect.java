/*
 * Places one configured decorator on a tile unless a decorator with the same guid is already at
 * that local position. The definition is looked up by name, and the chunk store is resolved from
 * the world tile. The tile is turned into chunk-local coordinates before the store is scanned. The
 * pooled GridPoint and Tile objects are handed back on every exit path after the store lookup.
 */
package com.brararix.core.effect.decorator;

import app.util.math.CoordinateUtil;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import app.state.DecorationCache;
import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.List;
import java.util.Map;

/**
 * Add decorator but only if the same one doesn't already exist
 */
public class DecoratorAddIfNotExistsEffect extends TileEffectBase<DecoratorAddIfNotExistsEffectIniField> implements SingleTileEffectDefinition<DecoratorAddIfNotExistsEffectIniField> {
  private String decoratorGuid;

  public DecoratorAddIfNotExistsEffect() {
    super(DecoratorAddIfNotExistsEffect.class.getSimpleName(), "861d5c8e-be70-4492-b51f-f145b430fe2c", EffectPerformType.SINGLE_TILE);
  }

  @Override
  public void loadParams(Map<String, String> params) {
    super.loadParams(params);

    decoratorGuid = params.get(DecoratorAddIfNotExistsEffectIniField.DECORATOR_GUID.getKey());
  }

  @Override
  public TileEffectDefinition<DecoratorAddIfNotExistsEffectIniField> copy() {
    return new DecoratorAddIfNotExistsEffect();
  }

  /**
   * Run when the effect is fired on a tile
   */
  @Override
  public void applySingle(GameSession2<?> session, Tile effectedTile, long now) {
    // The lookup is by name, while the duplicate scan below compares decorator guids against the
    // same configured string.
    DecoratorDefinition toAdd = session.getDecoratorState().getDecorationIndex().getByName(decoratorGuid);
    if (toAdd == null) {
      Log2.errorWith("No decorator found for " + decoratorGuid + ", can't add in " + getName(), this);
      return;
    }

    GridPoint curChunk = GridPoint.fromPosition(effectedTile, now);
    DecorationCache decorationStore = session.getDecoratorState();
    DecoratorStore currentStore = decorationStore.getStore(curChunk);

    // A chunk without a store ends the effect; the pooled chunk point is recycled before
    // returning.
    if (currentStore == null) {
      Log2.warnWith("Null decorator map at " + curChunk + ", can't fire effect " + this.getName(), this);
      curChunk.recycle();
      return;
    }

    Tile mapCoord = CoordinateUtil.toLocalCoords(effectedTile);

    boolean exists = false;
    List<DecoratorDefinition> curDec = currentStore.decoratorsAt(mapCoord);
    if (curDec != null && !curDec.isEmpty()) {
      final int count = curDec.size();
      for (int i = 0; i < count; i++) {
        DecoratorDefinition decorationDefinition = curDec.get(i);
        // The scan stops at the first match; a null or empty list means nothing exists and the
        // decorator gets added.
        if (decorationDefinition.getGuid().equals(decoratorGuid)) {
          exists = true;
          break;
        }
      }
    }

    if (!exists) {
      currentStore.addDecorator(mapCoord, toAdd);
      session.getTriggerDispatcher().release(curChunk);
      // Ambient-continuous decorators also register a source with the platform info at the world
      // tile.
      if (toAdd.isAmbientContinuous()) {
        session.getPlatformInfo().addSourceToObject(toAdd, effectedTile, now);
      }
    }
    // The chunk joins the chunk list even when a duplicate blocked the add.
    decorationStore.getChunkList().add(curChunk);
    mapCoord.release();

    curChunk.recycle();
  }
}
