/*
 * Decides whether the character on one tile belongs to a configured faction, then runs one of two
 * configured branches. loadParams fills the flags, the faction name and four name lists from a
 * parameter map. applyDirectional later reads that state. It picks the origin or target tile,
 * finds the character there and compares the character's registry definition type with the
 * faction. On a match it runs the "found" effects and schedules the "found" events; otherwise it
 * does the same with the "not found" lists.
 */
package com.brararix.core.effect.character.check;

import app.creature.CharacterDefinition;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util2.ListCodec;
import app.util2.ParseUtil;
import entity.CharacterBase;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CharacterFactionCheck extends TileEffectBase<CharacterFactionCheckIniField>
        implements DirectionalTileEffectDefinition<CharacterFactionCheckIniField> {

    /**
     * Compared with the found character's definition type. If it is null or empty,
     * applyDirectional logs a warning and does nothing.
     */
    private String factionToCheckFor;

    /**
     * The false values set in the constructor last only until loadParams, which sets all three
     * flags from the params with each field's default as fallback. The ignore-dead flag defaults
     * to true.
     */
    private boolean ignoreDead;
    private boolean reversed;
    private boolean runWithNoCharacter;

    /**
     * These lists are final and are refilled by each loadParams. The "found" pair runs on a match
     * and the "not found" pair runs otherwise.
     */
    private final List<String> eventsIfFound;
    private final List<String> effectsIfFound;
    private final List<String> eventsNotFound;
    private final List<String> effectsNotFound;

    public CharacterFactionCheck() {
        super(CharacterFactionCheck.class.getSimpleName(),
                "TODO",
                EffectPerformType.DIRECTIONAL_TILE);
        ignoreDead = false;
        reversed = false;
        runWithNoCharacter = false;
        eventsIfFound = new ArrayList<>();
        effectsIfFound = new ArrayList<>();
        eventsNotFound = new ArrayList<>();
        effectsNotFound = new ArrayList<>();
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);
        CharacterFactionCheckIniField field = CharacterFactionCheckIniField.IS_IGNORE_DEAD;
        ignoreDead = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());
        field = CharacterFactionCheckIniField.IS_REVERSED;
        reversed = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());
        field = CharacterFactionCheckIniField.IS_RUN_WITH_NO_CHARACTER;
        runWithNoCharacter = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());

        field = CharacterFactionCheckIniField.FACTION_TO_CHECK_FOR;
        // Read raw with no default applied, so a missing key leaves this null.
        factionToCheckFor = params.get(field.getKey());

        // Clearing first makes a second loadParams call replace the earlier names instead of
        // appending to them.
        eventsIfFound.clear();
        effectsIfFound.clear();
        eventsNotFound.clear();
        effectsNotFound.clear();

        field = CharacterFactionCheckIniField.EVENTS_IF_FOUND;
        List<String> paramList = ListCodec.decode(params.get(field.getKey()));
        eventsIfFound.addAll(paramList);

        field = CharacterFactionCheckIniField.EFFECTS_IF_FOUND;
        paramList = ListCodec.decode(params.get(field.getKey()));
        effectsIfFound.addAll(paramList);

        field = CharacterFactionCheckIniField.EVENTS_NOT_FOUND;
        paramList = ListCodec.decode(params.get(field.getKey()));
        eventsNotFound.addAll(paramList);

        field = CharacterFactionCheckIniField.EFFECTS_NOT_FOUND;
        paramList = ListCodec.decode(params.get(field.getKey()));
        effectsNotFound.addAll(paramList);
    }

    @Override
    public TileEffectDefinition<CharacterFactionCheckIniField> copy() {
        // Returns a new instance with constructor state only. No loaded params are carried over,
        // so the copy needs its own loadParams call.
        return new CharacterFactionCheck();
    }

    @Override
    public void applyDirectional(GameSession2<?> session, Tile origin, Tile target, long depth) {
        if (factionToCheckFor == null || factionToCheckFor.isEmpty()) {
            Log2.warnWith("No npc faction set to search for, can't run: " + getName(), this);
            return;
        }

        Tile tileToCheck;
        // Reversed inspects the origin tile; by default the target tile is checked.
        // CharacterKillEffect uses the opposite convention.
        if (reversed) {
            tileToCheck = origin;
        } else {
            tileToCheck = target;
        }

        CharacterBase characterFound = TileEffectBase.findCharacterAt(session, tileToCheck, depth);

        boolean isMatchFound = false;
        if (characterFound != null) {
            CharacterDefinition cDef = session.getNpcState().getCharacterRegistry().getCharacter(characterFound.getOwnerName());
            // With ignoreDead set, a character reporting isDead or isInitialized counts as no
            // match. Control then goes to the not-found lists rather than returning.
            if (ignoreDead && (characterFound.isDead() || characterFound.isInitialized())) {
                // No match if we should ignore dead characters.
            } else if (factionToCheckFor.equals(cDef.getType())) {
                // We have a match!
                isMatchFound = true;
            }
        } else {
            // On an empty tile with runWithNoCharacter false, nothing runs at all. When it is
            // true, isMatchFound stays false and the not-found effects and events run.
            if (!runWithNoCharacter) {
                // No character found, return based on config.
                return;
            }
        }

        // Within the chosen branch, effects run immediately in list order before any event is
        // scheduled. All of them receive the same origin, target and depth.
        if (isMatchFound) {
            for (int i = 0; i < effectsIfFound.size(); i++) {
                session.getEffectState().runTileEffect(session, effectsIfFound.get(i), origin, target, depth);
            }

            for (int i = 0; i < eventsIfFound.size(); i++) {
                session.getEffectState().scheduleEvent(session, eventsIfFound.get(i), origin, target, depth);
            }
        } else {
            for (int i = 0; i < effectsNotFound.size(); i++) {
                session.getEffectState().runTileEffect(session, effectsNotFound.get(i), origin, target, depth);
            }

            for (int i = 0; i < eventsNotFound.size(); i++) {
                session.getEffectState().scheduleEvent(session, eventsNotFound.get(i), origin, target, depth);
            }
        }
    }
}
