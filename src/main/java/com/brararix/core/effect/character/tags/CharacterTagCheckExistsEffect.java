/*
 * Checks whether the character on the source or target tile matches configured tags or specific
 * definition ids, then runs one of two branches of follow-up effects and events. loadParams
 * replaces every list from the config map. applyDirectional finds the character, looks up its
 * definition in the character registry and sets a found flag. The found branch runs its effects
 * and schedules its events. The not-found branch is taken when nothing matched or when no
 * character stands on the tile.
 */
package com.brararix.core.effect.character.tags;

import app.creature.CharacterDefinition;
import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util2.ListCodec;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CharacterTagCheckExistsEffect
        extends TileEffectBase<CharacterTagCheckExistsIniField>
        implements DirectionalTileEffectDefinition<CharacterTagCheckExistsIniField> {

    /**
     * True tests the character on toLocation and false the one on fromLocation; the value falls
     * back to false when it is not parsed.
     */
    private boolean checkTarget;

    private List<String> specificCharacters = new ArrayList<>();
    private List<String> tags = new ArrayList<>();

    private final List<String> eventsTagFound = new ArrayList<>();
    private final List<String> eventsTagNotFound = new ArrayList<>();
    private final List<String> effectsTagFound = new ArrayList<>();
    private final List<String> effectsTagNotFound = new ArrayList<>();


    public CharacterTagCheckExistsEffect() {
        super(CharacterTagCheckExistsEffect.class.getSimpleName(),
                "f5cb686e-e7a0-4cc7-903d-9a18e0b02291", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> effectTriggerMap) {
        super.loadParams(effectTriggerMap);
        checkTarget = ParseUtil.parseBooleanOrDefault(effectTriggerMap.get(CharacterTagCheckExistsIniField.IS_CHECK_TARGET.getKey()), false);
        // Every list is cleared before it is refilled, so loading again replaces the earlier
        // values instead of appending to them.
        specificCharacters.clear();
        tags.clear();
        eventsTagFound.clear();
        eventsTagNotFound.clear();
        effectsTagFound.clear();
        effectsTagNotFound.clear();

        specificCharacters.addAll(ListCodec.decode(effectTriggerMap.get(CharacterTagCheckExistsIniField.SPECIFIC_CHARACTERS.getKey())));
        tags.addAll(ListCodec.decode(effectTriggerMap.get(CharacterTagCheckExistsIniField.TAGS.getKey())));

        eventsTagFound.addAll(ListCodec.decode(effectTriggerMap.get(CharacterTagCheckExistsIniField.EVENTS_TAG_FOUND.getKey())));
        effectsTagFound.addAll(ListCodec.decode(effectTriggerMap.get(CharacterTagCheckExistsIniField.EFFECTS_TAG_FOUND.getKey())));
        eventsTagNotFound.addAll(ListCodec.decode(effectTriggerMap.get(CharacterTagCheckExistsIniField.EVENTS_TAG_NOT_FOUND.getKey())));
        effectsTagNotFound.addAll(ListCodec.decode(effectTriggerMap.get(CharacterTagCheckExistsIniField.EFFECTS_TAG_NOT_FOUND.getKey())));

    }

    @Override
    public TileEffectDefinition<CharacterTagCheckExistsIniField> copy() {
        return new CharacterTagCheckExistsEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> runner, Tile fromLocation, Tile toLocation, long depth) {

        // With neither tags nor ids configured the check has nothing to compare, so no branch runs
        // at all.
        if (specificCharacters.isEmpty() && tags.isEmpty()) {
            Log2.warnWith(getName() + " missing tags and types. Can't run.", this);
            return;
        }

        boolean eventFound = false;
        CharacterBase base;
        if (checkTarget) {
            base = findCharacterAt(runner, toLocation, depth);
        } else {
            base = findCharacterAt(runner, fromLocation, depth);
        }
        // When no character is found, eventFound stays false and the not-found branch runs.
        if (null != base) {
            CharacterDefinition definition = runner
                    .getGameServices()
                    .getCharacterRegistry()
                    .getCharacter(base.getOwnerName());
            if (null != definition) {
                // Tags take precedence, so when both lists are set the specific ids are ignored.
                // For example, tags [a] with ids [x] can match only through the alias check.
                if(!tags.isEmpty()){
                    eventFound = definition.hasAnyAlias(tags);
                }else {
                    String id = definition.getId();
                    // The definition id is compared as an exact string, and the first match ends
                    // the loop.
                    for (int i = 0; i < specificCharacters.size(); i++) {
                        if (id.equals(specificCharacters.get(i))) {
                            eventFound = true;
                            break;
                        }
                    }
                }
            } else {
                // An unregistered owner name aborts without running either branch, unlike a
                // missing character, which runs the not-found branch.
                Log2.error("Unknown character definition for '" + base.getOwnerName() + "' named " + base.getTypeName());
                return;
            }
        }

        List<String> events;
        List<String> effects;
        if (eventFound) {
            events = eventsTagFound;
            effects = effectsTagFound;
        } else {
            events = eventsTagNotFound;
            effects = this.effectsTagNotFound;
        }
        // All effects run before any events, each in configured order, with the same from, to and
        // depth.
        for (int i = 0; i < effects.size(); i++) {
            runner.getEffectState().runTileEffect(runner, effects.get(i), fromLocation, toLocation, depth);
        }
        for (int i = 0; i < events.size(); i++) {
            runner.getEffectState().scheduleEvent(runner, events.get(i), fromLocation, toLocation, depth);
        }

    }
}
