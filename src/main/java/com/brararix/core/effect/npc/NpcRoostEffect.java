/*
 * Runs a configured tile effect, schedules an event, or both, at the roost tiles of the decorator
 * store covering a target tile, picking tiles by whether an NPC stands on them. loadParams fills
 * the flags, guids and required focus from a config map keyed by NpcRoostEffectIniField.
 * applySingle then reads the chunk's store, looks up the effect definition once, and either visits
 * every roost tile in list order or draws tiles at random until one qualifies. copy returns a new
 * instance that carries no settings until loadParams runs on it.
 */
package com.brararix.core.effect.npc;

import npc.ScriptedNpc;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import app.game.session.GameSession2;
import app.util2.Deck;
import app.util2.ParseUtil;
import app.decorator.DecoratorStore;

import com.brararix.core.ai.AiFocus;
import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.List;
import java.util.Map;

/**
 * Iterates a roost looking for NPCs
 */
public class NpcRoostEffect extends TileEffectBase<NpcRoostEffectIniField> implements SingleTileEffectDefinition<NpcRoostEffectIniField> {
  private boolean runOnFullRoost;
  private boolean runOnEmptyRoost;
  private boolean runOnOneRoost;

  private String eventGuid;
  private String effectGuid;

  /**
   * Null lets any occupied tile qualify; otherwise the NPC's focus must equal this value exactly,
   * and only when runOnFullRoost is set.
   */
  private AiFocus requiredFocus;

  public NpcRoostEffect() {
    super(NpcRoostEffect.class.getSimpleName(), "5c032500-55b3-481b-9ed7-178e858a7d2f", EffectPerformType.SINGLE_TILE);
  }

  @Override
  public void loadParams(Map<String, String> params) {
    super.loadParams(params);

    this.eventGuid = params.get(NpcRoostEffectIniField.EVENT_GUID.getKey());
    this.effectGuid = params.get(NpcRoostEffectIniField.EFFECT_GUID.getKey());

    this.runOnFullRoost = ParseUtil.parseBooleanWithFallback(params.get(NpcRoostEffectIniField.IS_RUN_ON_FULL_ROOST.getKey()), NpcRoostEffectIniField.IS_RUN_ON_FULL_ROOST.getDefault());
    this.runOnEmptyRoost = ParseUtil.parseBooleanWithFallback(params.get(NpcRoostEffectIniField.IS_RUN_ON_EMPTY_ROOST.getKey()), NpcRoostEffectIniField.IS_RUN_ON_EMPTY_ROOST.getDefault());
    this.runOnOneRoost = ParseUtil.parseBooleanWithFallback(params.get(NpcRoostEffectIniField.IS_RUN_ON_ONE_ROOST.getKey()), NpcRoostEffectIniField.IS_RUN_ON_ONE_ROOST.getDefault());

    this.requiredFocus = AiFocus.fromLabel(params.get(NpcRoostEffectIniField.REQUIRED_FOCUS.getKey()));
  }

  @Override
  public TileEffectDefinition<NpcRoostEffectIniField> copy() {
    return new NpcRoostEffect();
  }

  @Override
  public void applySingle(GameSession2<?> game2, Tile targetTile, long timestamp) {
    // Without at least one occupancy flag no tile could ever qualify, so the run stops here with a
    // warning.
    if (!runOnFullRoost && !runOnEmptyRoost) {
      Log2.warnWith(getDisplayName() + " is setup to never actually run. Both npc flags flase.", this);
      return;
    }

    // With neither a definition guid nor an event guid there is nothing to run, so the call
    // returns without logging.
    if ((effectGuid == null || effectGuid.isEmpty()) && (eventGuid == null || eventGuid.isEmpty())) {
      return;
    }

    // The finally block recycles this chunk point on every exit after it is created, including the
    // returns for a missing store and an empty roost.
    final GridPoint chunk = GridPoint.fromPosition(targetTile, timestamp);
    try {
      DecoratorStore store = game2.getDecoratorState().getStore(chunk);
      if (store == null) {
        return;
      }

      List<Tile> roostTiles = store.getRoostTiles();

      // TODO: Add a logging message here saying the effect is trying to run but roost specified no items???
      if (roostTiles.isEmpty()) {
        return;
      }

      // Looked up once before the loops; if no guid is set or the library gives null, each
      // qualifying tile gets only the event.
      TileEffectDefinition<?> effectDefinition = null;
      if (effectGuid != null && !effectGuid.isEmpty()) {
        effectDefinition = game2.getEffectState().getTileEffectLibrary().getDefinition(effectGuid);
      }

      if (runOnOneRoost) {
        // Single-roost mode draws tiles with the world's game random. Empty tiles are skipped when
        // runOnEmptyRoost is off, and occupied ones when runOnFullRoost is off or the focus
        // differs. The first tile that qualifies gets the effect and then the event, and break
        // ends the search; if none qualify, the deck runs dry and nothing fires.
        Deck<Tile> tileDeck = new Deck<>(roostTiles);
        while (!tileDeck.isEmpty()) {
          Tile currentTile = tileDeck.draw(game2.getWorldRandom().getGameRandom());
          ScriptedNpc candidate = game2.getNpcState().getNpcAt(currentTile, timestamp);

          if (candidate == null) {
            if (runOnEmptyRoost) {
              if (effectDefinition != null) {
                // The target tile goes in as the source and the roost tile as the target, the same
                // pair the event receives.
                applyDefinition(game2, effectDefinition, targetTile, currentTile, timestamp);
              }
              if (eventGuid != null && !eventGuid.isEmpty()) {
                game2.getEffectState().scheduleEvent(game2, eventGuid, targetTile, currentTile, timestamp);
              }
              break;
            }
          } else if (runOnFullRoost && (requiredFocus == null || candidate.getAiFocus() == requiredFocus)) {
            if (effectDefinition != null) {
              applyDefinition(game2, effectDefinition, targetTile, currentTile, timestamp);
            }
            if (eventGuid != null && !eventGuid.isEmpty()) {
              game2.getEffectState().scheduleEvent(game2, eventGuid, targetTile, currentTile, timestamp);
            }
            break;
          }
        }

        return;
      }

      // In all-tiles mode each roost tile fires on its own. Example: three roost tiles, two empty
      // and one holding an NPC with the required focus, with both flags true, give three effect
      // runs and three events; with only runOnFullRoost true, they give one of each.
      int tileCount = roostTiles.size();
      for (int i = 0; i < tileCount; i++) {
        Tile currentTile = roostTiles.get(i);
        ScriptedNpc candidate = game2.getNpcState().getNpcAt(currentTile, timestamp);
        if (candidate == null) {
          if (runOnEmptyRoost) {
            if (effectDefinition != null) {
              applyDefinition(game2, effectDefinition, targetTile, currentTile, timestamp);
            }
            if (eventGuid != null && !eventGuid.isEmpty()) {
              game2.getEffectState().scheduleEvent(game2, eventGuid, targetTile, currentTile, timestamp);
            }
          }
          continue;
        }

        if (runOnFullRoost && (requiredFocus == null || candidate.getAiFocus() == requiredFocus)) {
          if (effectDefinition != null) {
            applyDefinition(game2, effectDefinition, targetTile, currentTile, timestamp);
          }
          if (eventGuid != null && !eventGuid.isEmpty()) {
            game2.getEffectState().scheduleEvent(game2, eventGuid, targetTile, currentTile, timestamp);
          }
        }
      }
    } finally {
      chunk.recycle();
    }
  }
}
