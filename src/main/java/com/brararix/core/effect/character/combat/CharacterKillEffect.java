/*
 * Kills the character on one tile by setting its LIFE stat target to zero, after passing it
 * through configured filters. loadParams sets the player and reverse flags, the log text and the
 * allowed owner names. applyDirectional picks origin or target, finds the character there and
 * filters by owner name and player status. It may post a log line with the character's display
 * name, then replaces the LIFE target.
 */
package com.brararix.core.effect.character.combat;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.util.log.Log2;
import app.util2.ListCodec;
import app.util2.ParseUtil;
import app.creature.CharacterDefinition;
import entity.CharacterBase;
import messages.MessageQueue;
import messages.MessageType;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CharacterKillEffect extends TileEffectBase<CharacterKillEffectIniField>
        implements DirectionalTileEffectDefinition<CharacterKillEffectIniField> {

    private boolean isPlayerAllowed;
    private boolean isReversed;
    /**
     * When non-empty, a log message with the victim's display name followed by this text is
     * appended before the kill.
     */
    private String textForLog;
    /**
     * Holds allowed owner names; an empty set means every character type may be killed.
     */
    private final Set<String> targetCharacterTypes;

    public CharacterKillEffect() {
        super(CharacterKillEffect.class.getSimpleName(),
                "94cb834e-5ca0-4ec9-a88b-343f4825aa81",
                EffectPerformType.DIRECTIONAL_TILE);
        targetCharacterTypes = new HashSet<>();
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);

        CharacterKillEffectIniField field = CharacterKillEffectIniField.IS_PLAYER_ALLOWED;
        // Both flags fall back to a literal false rather than the field's getDefault, which holds
        // the same "false".
        isPlayerAllowed = ParseUtil.parseBooleanOrDefault(params.get(field.getKey()), false);

        field = CharacterKillEffectIniField.IS_REVERSED;
        isReversed = ParseUtil.parseBooleanOrDefault(params.get(field.getKey()), false);

        field = CharacterKillEffectIniField.TEXT_FOR_LOG;
        textForLog = params.get(field.getKey());

        field = CharacterKillEffectIniField.TARGET_CHARACTER_TYPES;
        List<String> csv = ListCodec.decode(params.get(field.getKey()));
        targetCharacterTypes.clear();
        targetCharacterTypes.addAll(csv);
    }

    @Override
    public TileEffectDefinition<CharacterKillEffectIniField> copy() {
        return new CharacterKillEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> session, Tile origin, Tile target,
                                 long depth) {
        Tile tileToCheckFor;
        // Reversed selects the target tile here, and the default is the origin. This is the
        // opposite of CharacterFactionCheck.
        if (isReversed) {
            tileToCheckFor = target;
        } else {
            tileToCheckFor = origin;
        }

        CharacterBase character = TileEffectBase.findCharacterAt(session, tileToCheckFor, depth);
        if (character == null) {
            return;
        }

        // Example: with set {X}, a character owned by X passes and one owned by Y returns
        // unchanged; an empty set lets every character through.
        if (!targetCharacterTypes.isEmpty() && !targetCharacterTypes.contains(character.getOwnerName())) {
            return;
        }

        // Players are skipped unless isPlayerAllowed was set true.
        if (character.isPlayer() && !isPlayerAllowed) {
            return;
        }

        if (textForLog != null && !textForLog.isEmpty()) {
            CharacterDefinition cDef =
                    session.getNpcState().getCharacterRegistry().
                            getCharacter(character.getOwnerName());

            // If the definition is missing, an error is logged and only the message is skipped;
            // the kill below still happens.
            if (cDef == null) {
                Log2.errorWith("About to kill an npc with an unknown definition guid '" +
                        character.getOwnerName() + "' named '" + character.getTypeName() +
                        "'. Can't add log text", this);
            } else {
                MessageQueue msg = MessageQueue.obtain();
                msg.post(cDef.getDisplayName(), MessageType.NAME);
                msg.post(textForLog, MessageType.NONE);
                session.getLogState().appendMessage(msg);
            }
        }

        // The kill is done by storing the LIFE target's withValue(0) result back through
        // putTarget.
        RangedValue rangedValue = character.getStats().getTarget(CharacterStat.LIFE);
        RangedValue replacement = rangedValue.withValue(0l);
        character.getStats().putTarget(replacement);
    }
}
