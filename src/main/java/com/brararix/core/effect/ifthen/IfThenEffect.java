/*
 * Tests a named filter at one of two tiles. Depending on the result, it runs a single effect,
 * schedules a single event and runs a list of further effects from the true or false branch.
 * loadParams stores the filter name, the branch identifiers, two flags and two decoded lists.
 * applyDirectional resolves the filter through the session's filter set and tests tileA or tileB.
 * It gives the branch targets both tiles, swapped when isReversed is set. If the filter name is
 * missing, the filter is unknown, or the filter is null, the call ends with nothing run.
 */
package com.brararix.core.effect.ifthen;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util2.ListCodec;
import app.util2.ParseUtil;
import app.query.filter.NamedFilter;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IfThenEffect extends TileEffectBase<IfThenEffectIniField>
        implements DirectionalTileEffectDefinition<IfThenEffectIniField>
{
    /**
     * This name is looked up in the session's filter set each time the effect is applied; null
     * makes applyDirectional return at once.
     */
    private String ifThen;
    /**
     * These single identifiers are null when absent from params. Only null is skipped later, so an
     * empty string is passed on to the effect state as it is.
     */
    private String effectIfTrue;
    private String eventIfTrue;
    private String effectIfFalse;
    private String eventIfFalse;
    /**
     * These lists are final and refilled by loadParams, which clears them before decoding.
     */
    private final List<String> effectListIfTrue = new ArrayList<>();
    private final List<String> effectListIfFalse = new ArrayList<>();

    /**
     * When true, the filter is tested at tileB instead of tileA.
     */
    private boolean isCheckTarget = false;
    /**
     * When true, the branch targets get tileB as start and tileA as end. It does not change which
     * tile the filter tests.
     */
    private boolean isReversed = false;

    public IfThenEffect()
    {
        super(IfThenEffect.class.getSimpleName(),
                "2ecdb4ce-d3dc-4231-b5ed-0b912905fbb2",
                EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> params)
    {
        super.loadParams(params);
        ifThen = params.get(IfThenEffectIniField.IF_THEN.getKey());
        effectIfFalse = params.get(IfThenEffectIniField.EFFECT_IF_FALSE.getKey());
        eventIfFalse = params.get(IfThenEffectIniField.EVENT_IF_FALSE.getKey());
        effectIfTrue = params.get(IfThenEffectIniField.EFFECT_IF_TRUE.getKey());
        eventIfTrue = params.get(IfThenEffectIniField.EVENT_IF_TRUE.getKey());
        isCheckTarget = ParseUtil.parseBooleanWithFallback(params.get(IfThenEffectIniField.IS_CHECK_TARGET.getKey()),
                IfThenEffectIniField.IS_CHECK_TARGET.getDefault());
        isReversed = ParseUtil.parseBooleanWithFallback(params.get(IfThenEffectIniField.IS_REVERSED.getKey()),
                IfThenEffectIniField.IS_REVERSED.getDefault());
        effectListIfTrue.clear();
        effectListIfFalse.clear();
        effectListIfTrue.addAll(ListCodec.decode(params.get(IfThenEffectIniField.EFFECT_LIST_IF_TRUE.getKey())));
        effectListIfFalse.addAll(ListCodec.decode(params.get(IfThenEffectIniField.EFFECT_LIST_IF_FALSE.getKey())));
    }

    @Override
    public TileEffectDefinition<IfThenEffectIniField> copy()
    {
        return new IfThenEffect();
    }

    @Override
    public void applyDirectional(final GameSession2<?> session,
                                 final Tile tileA,
                                 final Tile tileB,
                                 final long depth)
    {
        // A missing filter name returns quietly, while an unknown or null filter below is logged
        // as an error.
        if (ifThen == null)
        {
            return;
        }
        final String effectName;
        final String eventName;
        final List<String> additionalEffects;
        // The filter is looked up on every application rather than cached in loadParams, so it
        // reflects the filter set at the time the effect is applied.
        final NamedFilter namedItf = session.getGameServices().getFilterSet().getFilter(ifThen);
        if (namedItf == null)
        {
            final String msg = "Unknown IF stored for " + getName() + ", skipping";
            Log2.errorWith(msg, this);
            return;
        }
        if (namedItf.getFilter() == null)
        {
            String msg = "Null IF found for NamedIfThen: ";
            msg += namedItf.getLabel();
            msg += " in ";
            msg += getName();
            Log2.errorWith(msg, this);
            return;
        }
        final Tile filterTile;
        // The tested tile depends only on isCheckTarget, and the swapped start and end below
        // depend only on isReversed.
        if (isCheckTarget)
        {
            filterTile = tileB;
        }
        else
        {
            filterTile = tileA;
        }
        // Example: with isCheckTarget and isReversed both true, the filter is tested at tileB, and
        // the chosen branch receives tileB as start and tileA as end.
        if (namedItf.getFilter().matches(session, filterTile, depth))
        {
            effectName = effectIfTrue;
            eventName = eventIfTrue;
            additionalEffects = effectListIfTrue;
        }
        else
        {
            effectName = effectIfFalse;
            eventName = eventIfFalse;
            additionalEffects = effectListIfFalse;
        }
        final Tile tileStart = isReversed ? tileB : tileA;
        final Tile tileEnd = isReversed ? tileA : tileB;
        // On the chosen branch, the single effect runs first, then the single event is scheduled,
        // then the list effects run in order.
        if (effectName != null)
        {
            session.getEffectState().runTileEffect(session,
                    effectName,
                    tileStart,
                    tileEnd,
                    depth);
        }
        if (eventName != null)
        {
            session.getEffectState().scheduleEvent(session,
                    eventName,
                    tileStart,
                    tileEnd,
                    depth);
        }
        if (additionalEffects != null)
        {
            // Each list effect runs with the same start and end tiles and the same depth as the
            // single effect.
            for (String effect : additionalEffects)
            {
                session.getEffectState().runTileEffect(session,
                        effect,
                        tileStart,
                        tileEnd,
                        depth);
            }
        }
    }
}
