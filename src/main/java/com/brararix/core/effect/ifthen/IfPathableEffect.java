/*
 * Tests whether a path exists between two tiles for a character found on one of them, then runs
 * every effect and schedules every event in the pathable or not-pathable lists. loadParams reads
 * three flags and four decoded name lists. applyDirectional picks the character and a blocking
 * condition, runs an AStarPathFinder to completion, and chooses the lists from the plan's hasPath
 * result. isReversed only swaps the tiles handed to effects and events; it does not change the
 * search direction.
 */
package com.brararix.core.effect.ifthen;

import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.pathing.astar.AStarPathFinder;
import app.path.plan.PossiblePlan;
import app.util2.ListCodec;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs a path search between tile A and tile B for the character found in one of them,
 * then fires the pathable or not-pathable effects and events.
 */
public class IfPathableEffect extends TileEffectBase<IfPathableIniField>
        implements DirectionalTileEffectDefinition<IfPathableIniField>
{
    /**
     * These lists are final and refilled in place by loadParams, which clears them first so
     * entries from an earlier load do not remain.
     */
    private final List<String> effectsPathable = new ArrayList<>();
    private final List<String> eventsPathable = new ArrayList<>();
    private final List<String> effectsNotPathable = new ArrayList<>();
    private final List<String> eventsNotPathable = new ArrayList<>();

    /**
     * When true, triggered effects and events get tileB as start and tileA as end.
     */
    private boolean isReversed;
    /**
     * When true, the character comes from tileB; otherwise it comes from tileA.
     */
    private boolean isCharacterInTarget;
    /**
     * When true, the search uses the primary cost function, and a character on the opposite tile
     * counts as blocking.
     */
    private boolean isIgnoreCharacters;

    public IfPathableEffect()
    {
        super(IfPathableEffect.class.getSimpleName(),
                "f662fbe0-c4e4-4911-83e7-89ac9a4c0efa",
                EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> params)
    {
        super.loadParams(params);
        // Each flag is parsed with its enum default, "false", passed as the fallback.
        isReversed = ParseUtil.parseBooleanWithFallback(params.get(IfPathableIniField.IS_REVERSED.getKey()),
                                                        IfPathableIniField.IS_REVERSED.getDefault());
        isCharacterInTarget = ParseUtil.parseBooleanWithFallback(params.get(IfPathableIniField.IS_CHARACTER_IN_TARGET.getKey()),
                                                                 IfPathableIniField.IS_CHARACTER_IN_TARGET.getDefault());
        isIgnoreCharacters = ParseUtil.parseBooleanWithFallback(params.get(IfPathableIniField.IS_IGNORE_CHARACTERS.getKey()),
                                                                 IfPathableIniField.IS_IGNORE_CHARACTERS.getDefault());
        // Clearing before addAll stops a second loadParams call from appending to the lists filled
        // by the first.
        effectsPathable.clear();
        eventsPathable.clear();
        effectsNotPathable.clear();
        eventsNotPathable.clear();
        // ListCodec.decode turns each stored string into a list of names. That order becomes the
        // run order in applyDirectional.
        effectsPathable.addAll(ListCodec.decode(params.get(IfPathableIniField.EFFECTS_PATHABLE.getKey())));
        eventsPathable.addAll(ListCodec.decode(params.get(IfPathableIniField.EVENTS_PATHABLE.getKey())));
        effectsNotPathable.addAll(ListCodec.decode(params.get(IfPathableIniField.EFFECTS_NOT_PATHABLE.getKey())));
        eventsNotPathable.addAll(ListCodec.decode(params.get(IfPathableIniField.EVENTS_NOT_PATHABLE.getKey())));
    }

    @Override
    public TileEffectDefinition<IfPathableIniField> copy()
    {
        return new IfPathableEffect();
    }

    @Override
    public void applyDirectional(final GameSession2<?> session,
                                 final Tile tileA,
                                 final Tile tileB,
                                 final long depth)
    {
        final CharacterBase character;
        final boolean isBlocked;
        // Example: with isCharacterInTarget false and isIgnoreCharacters true, the character comes
        // from tileA. If findCharacterAt also finds someone on tileB, isBlocked is true and no
        // search runs.
        if (isCharacterInTarget)
        {
            character = findCharacterAt(session, tileB, depth);
            // Because of the short-circuit &&, the opposite tile is queried only when
            // isIgnoreCharacters is true. With the flag off, isBlocked is always false.
            isBlocked = isIgnoreCharacters && findCharacterAt(session, tileA, depth) != null;
        }
        else
        {
            character = findCharacterAt(session, tileA, depth);
            isBlocked = isIgnoreCharacters && findCharacterAt(session, tileB, depth) != null;
        }
        final PossiblePlan plan;
        if (isBlocked)
        {
            // A null plan stands for no path, so the not-pathable lists are chosen below.
            plan = null;
        }
        else
        {
            // The two constructions differ only in the cost function: primary when
            // isIgnoreCharacters is true, secondary otherwise. Both search from tileA to tileB.
            if (isIgnoreCharacters)
            {
                plan = new AStarPathFinder(session,
                                           session.getPurchaseState().getPrimaryCostFunction(),
                                           character,
                                           tileA,
                                           tileB,
                                           depth,
                                           true,
                                           false,
                                           true,
                                           -1L,
                                           true);
            }
            else
            {
                plan = new AStarPathFinder(session,
                                           session.getPurchaseState().getSecondaryCostFunction(),
                                           character,
                                           tileA,
                                           tileB,
                                           depth,
                                           true,
                                           false,
                                           true,
                                           -1L,
                                           true);
            }
            // The search advances in steps of 10 within this call, and the loop ends only when
            // isComplete reports true. So the path answer is known before any list is chosen.
            while (!plan.isComplete())
            {
                plan.advance(10);
            }
        }
        // The tiles are swapped after the search, so reversal affects only what the triggered
        // effects and events receive.
        final Tile tileStart = isReversed ? tileB : tileA;
        final Tile tileEnd = isReversed ? tileA : tileB;
        final List<String> effectList;
        final List<String> eventList;
        // Both a blocked test and a finished search without a path lead to the not-pathable
        // branch.
        if (plan == null || !plan.hasPath())
        {
            effectList = effectsNotPathable;
            eventList = eventsNotPathable;
        }
        else
        {
            effectList = effectsPathable;
            eventList = eventsPathable;
        }
        // Effects on the chosen branch run immediately, in list order, and the events are
        // scheduled afterwards. An empty list skips its loop.
        for (int i = 0, n = effectList.size(); i < n; i++)
        {
            String effectName = effectList.get(i);
            session.getEffectState().runTileEffect(session,
                                                 effectName,
                                                 tileStart,
                                                 tileEnd,
                                                 depth);
        }
        // Each event gets the same possibly swapped start and end tiles and the same depth as the
        // effects.
        for (int i = 0, n = eventList.size(); i < n; i++)
        {
            String effectName = eventList.get(i);
            session.getEffectState().scheduleEvent(session,
                                               effectName,
                                               tileStart,
                                               tileEnd,
                                               depth);
        }
    }
}
