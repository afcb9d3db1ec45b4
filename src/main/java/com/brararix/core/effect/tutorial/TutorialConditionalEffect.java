/*
 * Checks the session's tutorial flag and runs one of two configured sets of follow-up effects and
 * events. loadParams decodes four list parameters into lists held by the instance.
 * applyDirectional picks either the tutorial pair or the non-tutorial pair. It runs each named
 * effect at once, in list order, and then schedules each named event. The direction tile, start
 * tile and depth it receives are passed on unchanged to every effect and event.
 */
package com.brararix.core.effect.tutorial;

import app.util2.ListCodec;
import app.game.session.GameSession2;
import app.geometry.Tile;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TutorialConditionalEffect extends TileEffectBase<TutorialConditionalIniField> implements DirectionalTileEffectDefinition<TutorialConditionalIniField>
{
    /**
     * The lists are final and reused across loadParams calls, so they are emptied and refilled
     * there rather than replaced.
     */
    private final List<String> effectsIfTutorial = new ArrayList<>();
    private final List<String> eventsIfTutorial = new ArrayList<>();

    private final List<String> effectsIfNotTutorial = new ArrayList<>();
    private final List<String> eventsIfNotTutorial = new ArrayList<>();

    public TutorialConditionalEffect()
    {
        super(
            TutorialConditionalEffect.class.getSimpleName(),
            "43b70a4f-5dc4-4bd9-8395-0faa722e44e5",
            EffectPerformType.DIRECTIONAL_TILE
        );
    }

    @Override
    public void loadParams(Map<String, String> params)
    {
        super.loadParams(params);

        // Clear captures to avoid duplicates
        effectsIfTutorial.clear();
        eventsIfTutorial.clear();
        effectsIfNotTutorial.clear();
        eventsIfNotTutorial.clear();

        // Capture
        effectsIfTutorial.addAll(ListCodec.decode(params.get(TutorialConditionalIniField.EFFECTS_IF_TUTORIAL.getKey())));
        eventsIfTutorial.addAll(ListCodec.decode(params.get(TutorialConditionalIniField.EVENTS_IF_TUTORIAL.getKey())));
        effectsIfNotTutorial.addAll(ListCodec.decode(params.get(TutorialConditionalIniField.EFFECTS_IF_NOT_TUTORIAL.getKey())));
        eventsIfNotTutorial.addAll(ListCodec.decode(params.get(TutorialConditionalIniField.EVENTS_IF_NOT_TUTORIAL.getKey())));
    }

    @Override
    public TileEffectDefinition<TutorialConditionalIniField> copy()
    {
        // The copy starts with four empty lists and so does nothing until loadParams is called on
        // it.
        return new TutorialConditionalEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> session, Tile directionTile, Tile startTile, long depth)
    {
        // Check tutorial state
        if (session.getQuestState().isTutorial())
        {
            // In tutorial mode

            // Apply all effects
            for (int e = 0; e < effectsIfTutorial.size(); e++)
            {
                session.getEffectState().runTileEffect(session, effectsIfTutorial.get(e), directionTile, startTile, depth);
            }

            // Apply all events
            for (int e = 0; e < eventsIfTutorial.size(); e++)
            {
                session.getEffectState().scheduleEvent(session, eventsIfTutorial.get(e), directionTile, startTile, depth);
            }
        }
        else
        {
            // Not in tutorial mode

            // Apply all effects
            for (int e = 0; e < effectsIfNotTutorial.size(); e++)
            {
                session.getEffectState().runTileEffect(session, effectsIfNotTutorial.get(e), directionTile, startTile, depth);
            }

            // Apply all events
            for (int e = 0; e < eventsIfNotTutorial.size(); e++)
            {
                session.getEffectState().scheduleEvent(session, eventsIfNotTutorial.get(e), directionTile, startTile, depth);
            }
        }
    }
}
