/*
 * Starts the continuous ambient sounds stored in the decorator chunk that holds the origin tile.
 * applySingle turns the tile and depth into a GridPoint and fetches that chunk's DecoratorStore.
 * It then walks the store's ambient-sound tiles and, for each one, starts the first decoration
 * whose ambient sound is continuous and found in the registry. Each sound is added at its own
 * ambient tile, not at the origin tile. The GridPoint is recycled on both exit paths.
 */
package com.brararix.core.effect.audio;

import app.content.Descriptor;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.List;

public class SoundEffectStartContinuousInChunk
    extends TileEffectBase<NameOnlyTileEffectIniField>
    implements SingleTileEffectDefinition<NameOnlyTileEffectIniField> {

  public SoundEffectStartContinuousInChunk() {
    super(SoundEffectStartContinuousInChunk.class.getSimpleName(),
        "2cef509f-e486-4b1e-a99b-a3828d8e3350", EffectPerformType.SINGLE_TILE);
  }

  @Override
  public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
    return new SoundEffectStartContinuousInChunk();
  }

  @Override
  public void applySingle(GameSession2<?> gameSession, Tile originTile, long depth) {
    // Every return below must call gridPoint.recycle(), as both exits do.
    GridPoint gridPoint = GridPoint.fromPosition(originTile, depth);
    DecoratorStore store = gameSession.getDecoratorState().getStore(gridPoint);

    // A missing chunk means there are no ambient tiles to register, so the effect logs a warning
    // and ends early.
    if (store == null) {
      Log2.warnWith("No decorator chunk found for " + gridPoint + ", can't register continuous ambients.", this);
      gridPoint.recycle();
      return;
    }

    List<Tile> tiles = store.getAmbientSoundTiles();

    for (int i = 0; i < tiles.size(); i++) {
      Tile ambientTile = tiles.get(i);
      List<DecoratorDefinition> decorations = store.decoratorsAt(ambientTile);
      // A null list means the tile has no decorations, and it is skipped.
      if (decorations != null) {
        for (int j = 0; j < decorations.size(); j++) {
          DecoratorDefinition decoration = decorations.get(j);
          // Decorations with no ambient sound, or one that is not continuous, are passed over.
          if (decoration.getAmbientSound() != null && decoration.isAmbientContinuous()) {
            Descriptor sound = gameSession.getPlatformInfo().getRegistry().findEntry(decoration.getAmbientSound());
            if (sound != null) {
              Log2.infoWith("Starting ambient continuous for " + decoration.getDecorationName(), this);
              gameSession.getPlatformInfo().addSound(sound, ambientTile, depth);
              // Only play one per tile.
              break;
            } else {
              // A missing sound does not end the tile's loop. For example, with decoration A
              // (continuous, unknown GUID) and then B (continuous, known GUID), A logs this
              // warning, B plays, and the break stops the loop.
              Log2.warnWith("No sound effect '" + decoration.getAmbientSound() + "' found for " + decoration.getDecorationName() + "'s continuous ambient sound...", this);
            }
          }
        }
      }
    }
    // Reached only when a store was found; the early return recycles separately.
    gridPoint.recycle();
  }
}
