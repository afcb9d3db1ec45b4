/*
 * Adds or removes one named decorator at a tile's chunk-local position, depending on a boolean
 * param. The definition and chunk store are resolved first, and a missing one of either ends the
 * effect. A successful add or removal releases the chunk's triggers. The ambient source of an
 * ambient-continuous decorator is registered or removed to match. The chunk is put on the chunk
 * list whenever a store was found.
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
 * Add or remove specific decorator at specific tile
 */
public class DecoratorAddOrRemoveEffect extends TileEffectBase<DecoratorAddOrRemoveEffectIniField> implements SingleTileEffectDefinition<DecoratorAddOrRemoveEffectIniField> {
  private String decoratorGuid;
  private boolean isAdd;

  public DecoratorAddOrRemoveEffect() {
    super(DecoratorAddOrRemoveEffect.class.getSimpleName(), "1d92527c-6f39-4cff-a931-f6a4286a83ea", EffectPerformType.SINGLE_TILE);
  }

  @Override
  public void loadParams(Map<String, String> params) {
    super.loadParams(params);

    decoratorGuid = params.get(DecoratorAddOrRemoveEffectIniField.DECORATOR_GUID.getKey());
    // Boolean.valueOf makes a missing key or any text other than "true" (any case) mean remove.
    isAdd = Boolean.valueOf(params.get(DecoratorAddOrRemoveEffectIniField.IS_ADD.getKey()));
  }

  @Override
  public TileEffectDefinition<DecoratorAddOrRemoveEffectIniField> copy() {
    return new DecoratorAddOrRemoveEffect();
  }

  /**
   * Run when the effect is fired on a tile
   */
  @Override
  public void applySingle(GameSession2<?> session, Tile effectedTile, long now) {
    DecoratorDefinition toAdd = session.getDecoratorState().getDecorationIndex().getByName(decoratorGuid);
    if (toAdd == null) {
      Log2.errorWith("No decorator found for " + decoratorGuid + ", can't add/remove in " + getName(), this);
      return;
    }

    GridPoint curChunk = GridPoint.fromPosition(effectedTile, now);
    DecorationCache decorationStore = session.getDecoratorState();
    DecoratorStore currentStore = decorationStore.getStore(curChunk);

    if (currentStore == null) {
      Log2.warnWith("Null decorator map at " + curChunk + ", can't fire effect " + this.getName(), this);
      curChunk.recycle();
      return;
    }

    Tile mapCoord = CoordinateUtil.toLocalCoords(effectedTile);

    List<DecoratorDefinition> curDec = currentStore.decoratorsAt(mapCoord);
    if (isAdd) {
      // A non-null list, even an empty one, triggers the warning; the add always goes ahead, so
      // duplicates can stack.
      if (curDec != null) {
        Log2.warnWith("Trying to add decorators in " + curChunk + " @ local " + mapCoord + " for " + getName() + " trying to add " + decoratorGuid + " but " + curDec.size() + " decorators exist... Adding anyway", this);
      }
      currentStore.addDecorator(mapCoord, toAdd);
      if (toAdd.isAmbientContinuous()) {
        session.getPlatformInfo().addSourceToObject(toAdd, effectedTile, now);
      }
      session.getTriggerDispatcher().release(curChunk);
    }
    else {
      if (curDec != null) {
        // The ambient source is removed and triggers are released only when the store reports that
        // it removed something.
        boolean res = currentStore.removeDecorator(mapCoord, toAdd);
        if (res) {
          if (toAdd.isAmbientContinuous()) {
            session.getPlatformInfo().removeSourceFromObject(toAdd, effectedTile, now);
          }
          session.getTriggerDispatcher().release(curChunk);
        }
      }
      else {
        // A null list means the position has no decorators at all, so the removal is only logged.
        Log2.errorWith("No decorators to remove from in " + curChunk + " " + getName() + " trying to remove " + decoratorGuid, this);
      }
    }
    // The chunk is listed on both the add and remove paths, including when the removal found
    // nothing.
    decorationStore.getChunkList().add(curChunk);
    mapCoord.release();

    curChunk.recycle();
  }
}
