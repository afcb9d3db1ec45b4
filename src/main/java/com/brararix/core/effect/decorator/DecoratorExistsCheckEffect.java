/*
 * Tests whether a tile holds a matching decorator and runs one of two configured outcomes.
 * loadParams reads a decorator guid, a tag list, and found and not-found event and effect guids
 * into fields. applySingle matches by guid first, then by tags, and with neither configured any
 * decorator counts. It then schedules the chosen event before applying the chosen effect, each
 * only when its guid is non-empty.
 */
package com.brararix.core.effect.decorator;

import app.decorator.DecoratorDefinition;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util2.ListCodec;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Checks if the chunk decorator matrix has a non-empty value for the given tile.
 */
public class DecoratorExistsCheckEffect extends TileEffectBase<DecoratorExistsCheckEffectIniField>
                                        implements SingleTileEffectDefinition<DecoratorExistsCheckEffectIniField> {

    private String foundEvent;
    private String foundEffect;
    private String notFoundEvent;
    private String notFoundEffect;
    private String targetDecorator;
    /**
     * Final list reused across loads; loadParams clears it before refilling.
     */
    private final List<String> targetDecoratorTags = new ArrayList<>();

    public DecoratorExistsCheckEffect() {
        super(DecoratorExistsCheckEffect.class.getSimpleName(),
                "9898f706-806e-41bb-a296-e06b896b659a",
                EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> paramMap) {
        super.loadParams(paramMap);

        targetDecorator = paramMap.get(DecoratorExistsCheckEffectIniField.TARGET_DECORATOR.getKey());
        // An empty guid becomes null, so the tag check or the match-anything case is used instead.
        if (targetDecorator != null && targetDecorator.isEmpty()) {
            targetDecorator = null;
        }

        // These stay null when the key is absent; applySingle skips null and empty values alike.
        foundEffect = paramMap.get(DecoratorExistsCheckEffectIniField.DECORATOR_FOUND_EFFECT.getKey());
        notFoundEffect = paramMap.get(DecoratorExistsCheckEffectIniField.DECORATOR_NOT_FOUND_EFFECT.getKey());
        foundEvent = paramMap.get(DecoratorExistsCheckEffectIniField.DECORATOR_FOUND_EVENT.getKey());
        notFoundEvent = paramMap.get(DecoratorExistsCheckEffectIniField.DECORATOR_NOT_FOUND_EVENT.getKey());

        // Clearing first keeps tags from a previous load from accumulating.
        targetDecoratorTags.clear();
        targetDecoratorTags.addAll(ListCodec.decode(
                paramMap.get(DecoratorExistsCheckEffectIniField.TARGET_DECORATOR_TAGS.getKey())
        ));
    }

    @Override
    public TileEffectDefinition<DecoratorExistsCheckEffectIniField> copy() {
        // The copy is a fresh instance whose fields stay unset until loadParams is called on it.
        return new DecoratorExistsCheckEffect();
    }

    @Override
    public void applySingle(GameSession2<?> session, Tile targetTile, long startMillis) {
        boolean foundDecorator = false;

        // Lookup uses the world tile and start time; a null or empty list leaves foundDecorator
        // false and selects the not-found outcome.
        final List<DecoratorDefinition> decorators = session.getDecoratorState().getDecorations(targetTile, startMillis);
        if (decorators != null && !decorators.isEmpty()) {
            // A configured guid takes precedence and tags are ignored even if set. Example: with
            // guid X and tags [t], a tile holding only a decorator tagged t counts as not found.
            if (targetDecorator != null) {
                final int decoratorCount = decorators.size();
                for (int i = 0; i < decoratorCount; i++) {
                    final DecoratorDefinition decoratorDefinition = decorators.get(i);
                    if (targetDecorator.equals(decoratorDefinition.getGuid())) {
                        foundDecorator = true;
                        break;
                    }
                }
            } else if (!targetDecoratorTags.isEmpty()) {
                final int decoratorCount = decorators.size();
                for (int i = 0; i < decoratorCount; i++) {
                    final DecoratorDefinition decoratorDefinition = decorators.get(i);
                    if (decoratorDefinition.hasAnyTag(targetDecoratorTags)) {
                        foundDecorator = true;
                        break;
                    }
                }
            } else {
                // no target and no tags configured: any decorator counts
                foundDecorator = true;
            }
        }

        final String eventGuid;
        final String effectGuid;

        if (foundDecorator) {
            eventGuid = this.foundEvent;
            effectGuid = this.foundEffect;
        } else {
            eventGuid = this.notFoundEvent;
            effectGuid = this.notFoundEffect;
        }

        // The event is scheduled before the effect runs.
        if (eventGuid != null && !eventGuid.isEmpty()) {
            session.getEffectState()
                .scheduleEvent(session, eventGuid, targetTile, targetTile, startMillis);
        }

        if (effectGuid != null && !effectGuid.isEmpty()) {
            final TileEffectDefinition<?> effectDefinition = session.getEffectState()
                .getTileEffectLibrary().getDefinition(effectGuid);
            // An effect guid absent from the library is skipped without a warning.
            if (effectDefinition != null) {
                TileEffectBase.applyDefinition(session, effectDefinition, targetTile, targetTile, startMillis);
            }
        }
    }
}
