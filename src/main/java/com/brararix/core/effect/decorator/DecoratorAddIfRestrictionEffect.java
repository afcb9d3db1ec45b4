/*
 * Adds a decorator chosen either by a specific name or at random from tags. It places it at the
 * origin or target tile, or at the first tile within a path range that passes its checks.
 * loadParams settles which start tile, selection mode and placement mode apply. applyDirectional
 * then picks the definition and branches on pathableTileRange. In place, each of the decorator's
 * restrictions must allow the start tile. In range mode, a RestrictionCheck is handed to a limited
 * path search that returns the tile. Both branches release their pooled chunk point and local tile
 * once done.
 */
package com.brararix.core.effect.decorator;

import app.util.math.CoordinateUtil;
import app.decorator.DecorationIndex;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import world.chunk.ChunkProvider;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import app.path.check.RestrictionCheck;
import app.pathing.condition.RadiusFilter;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.game.session.GameSession2;
import app.util2.ListCodec;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.map.decorator.restriction.DecoratorRestriction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Decorator to add with optional restrictions and fall back / look for a tile within radius
 */
public class DecoratorAddIfRestrictionEffect extends TileEffectBase<DecoratorAddIfRestrictionIniField> implements DirectionalTileEffectDefinition<DecoratorAddIfRestrictionIniField> {
  /**
   * Null means selection by tags; an empty config value is turned into null so that tags are used.
   */
  private String specificDecorator; // specific or by tag
  private final List<String> decoratorTags = new ArrayList<>();
  private double pathableTileRange;
  /**
   * When true, a decorator with the same guid already at the tile stops the in-place add and is
   * passed to RestrictionCheck for the search.
   */
  private boolean ignoreIfAlreadyThere;
  /**
   * When true, the target tile is used as the start instead of the origin.
   */
  private boolean isReversed;

  public DecoratorAddIfRestrictionEffect() {
    super(DecoratorAddIfRestrictionEffect.class.getSimpleName(), "698973c3-09fc-4207-a8e5-cdee0f4b3644", EffectPerformType.DIRECTIONAL_TILE);
  }

  @Override
  public void loadParams(Map<String, String> params) {
    super.loadParams(params);

    DecoratorAddIfRestrictionIniField field = DecoratorAddIfRestrictionIniField.IS_REVERSED;
    isReversed = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());

    field = DecoratorAddIfRestrictionIniField.IGNORE_IF_ALREADY_THERE;
    ignoreIfAlreadyThere = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());

    field = DecoratorAddIfRestrictionIniField.PATHABLE_TILE_RANGE;
    pathableTileRange = ParseUtil.parseDoubleWithFallback(params.get(field.getKey()), field.getDefault());

    // decorator specific or tags
    specificDecorator = params.get(DecoratorAddIfRestrictionIniField.DECORATOR_GUID.getKey());
    if (specificDecorator != null && specificDecorator.isEmpty()) {
      specificDecorator = null;
    }

    // Cleared first so that reloading params replaces, rather than appends to, the tag list.
    decoratorTags.clear();
    decoratorTags.addAll(ListCodec.decode(params.get(DecoratorAddIfRestrictionIniField.DECORATOR_TAGS.getKey())));
  }

  @Override
  public TileEffectDefinition<DecoratorAddIfRestrictionIniField> copy() {
    return new DecoratorAddIfRestrictionEffect();
  }

  /**
   * Run when the effect is fired from the origin tile at the target tile
   */
  @Override
  public void applyDirectional(GameSession2<?> session, Tile originTile, Tile targetTile, long now) {
    // Every later lookup, restriction check and search radius is measured from this start tile.
    Tile start = isReversed ? targetTile : originTile;
    DecorationCache decorationStore = session.getDecoratorState();
    DecorationIndex index = decorationStore.getDecorationIndex();
    Random rng = session.getWorldRandom().getGameRandom();
    // 1. find one specific or based on tags
    final DecoratorDefinition toAdd = (specificDecorator != null)
        ? index.getByName(specificDecorator)
        : index.pickRandom(session.getWorldRandom().getGameRandom(), decoratorTags);
    // Returns when there is no named definition or no definition for the tags; nothing is placed.
    if (toAdd == null) {
      Log2.errorWith("*** No decorator / specific or with tags, found for " + getName(), this);
      return;
    }
    // 2. look in same chunk
    if (pathableTileRange <= 0) {
      GridPoint curChunk = GridPoint.fromPosition(start, now);
      DecoratorStore currentStore = decorationStore.getStore(curChunk);
      if (currentStore == null) {
        Log2.warnWith("Trying to add decorator in chunk that doesn't exist: " + curChunk + " for " + getName(), this);
        curChunk.recycle();
        return;
      }

      // In the in-place branch both the local tile and the chunk come from start.
      Tile mapCoord = CoordinateUtil.toLocalCoords(start);
      final String guid = toAdd.getGuid();

      boolean exists = false;
      if (ignoreIfAlreadyThere) {
        List<DecoratorDefinition> curDec = currentStore.decoratorsAt(mapCoord);
        if (curDec != null && !curDec.isEmpty()) {
          final int count = curDec.size();
          for (int i = 0; i < count; i++) {
            DecoratorDefinition decoratorDefinition = curDec.get(i);
            if (decoratorDefinition.getGuid().equals(guid)) {
              exists = true;
              break;
            }
          }
        }
        // On a duplicate, both pooled objects are handed back before the early return.
        if (exists) {
          curChunk.recycle();
          mapCoord.release();
          return;
        }
      }

      // restrictions
      // get current shard
      NpcCache npcStore = session.getNpcState();
      ChunkProvider shardService = new ChunkProvider(session);

      boolean allow = true;
      List<DecoratorRestriction<?>> restrictions = toAdd.getRestrictions();
      int count = restrictions.size();
      for (int j = 0; j < count; j++) {
        DecoratorRestriction restriction = restrictions.get(j);
        // All restrictions must allow the start tile; the first refusal stops the loop and nothing
        // is added.
        if (!restriction.allows(shardService, decorationStore, npcStore, rng, start, now)) {
          allow = false;
          break;
        }
      }

      // The trigger release and the chunk-list entry happen only when the decorator was actually
      // added.
      if (allow) {
        currentStore.addDecorator(mapCoord, toAdd);
        if (toAdd.isAmbientContinuous()) {
          session.getPlatformInfo().addSourceToObject(toAdd, start, now);
        }

        session.getTriggerDispatcher().release(curChunk);
        decorationStore.getChunkList().add(curChunk);
      }

      curChunk.recycle();
      mapCoord.release();
    }
    // 3. or find a place around in pathable range
    else {
      // search for a tile within range that passes the decorator's restrictions
      RadiusFilter pathingCondition = new RadiusFilter(start, pathableTileRange);
      // The search uses the same restriction rules plus the duplicate check, so no separate
      // restriction loop is needed in this branch.
      RestrictionCheck allow = new RestrictionCheck(toAdd, ignoreIfAlreadyThere);
      // The step limit is the range truncated after adding 1, so a range of 2.5 allows 3 steps.
      Tile addTo = session.getPurchaseState().getSecondarySearch().findPathLimited(session, pathingCondition, allow, null, start, now, (int) (pathableTileRange + 1), true);
      // No suitable tile within range means nothing is added.
      if (addTo == null) {
        return;
      }

      GridPoint curChunk = GridPoint.fromPosition(addTo, now);
      Tile mapCoord = CoordinateUtil.toLocalCoords(addTo);
      // A missing store at the found tile returns quietly, after releasing both pooled objects.
      DecoratorStore currentStore = session.getDecoratorState().getStore(curChunk);
      if (currentStore == null) {
        curChunk.recycle();
        mapCoord.release();
        return;
      }

      currentStore.addDecorator(mapCoord, toAdd);
      if (toAdd.isAmbientContinuous()) {
        session.getPlatformInfo().addSourceToObject(toAdd, addTo, now);
      }

      session.getTriggerDispatcher().release(curChunk);
      decorationStore.getChunkList().add(curChunk);

      curChunk.recycle();
      mapCoord.release();
    }
  }
}
