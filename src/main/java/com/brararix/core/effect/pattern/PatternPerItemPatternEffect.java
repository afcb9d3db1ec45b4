/*
 * Picks one of five pairs of effect and event lists from the attack pattern of the character
 * standing on the source tile, and runs them between source and destination. The pattern comes
 * from the equipped hands first, then from the character definition looked up by owner name, and
 * finally falls back to SINGLE_TILE. loadParams must run before applyDirectional to fill the lists
 * and the reverse flag; applyDirectional only reads them.
 */
package com.brararix.core.effect.pattern;

import app.creature.CharacterDefinition;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.item.AttackPattern;
import app.item.ItemInstance;
import app.util.log.Log2;
import app.util2.ListCodec;
import app.util2.ParseUtil;
import entity.CharacterBase;
import game.item.equip.EquipSlot;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PatternPerItemPatternEffect extends TileEffectBase<PatternPerItemPatternIniField> implements DirectionalTileEffectDefinition<PatternPerItemPatternIniField> {

    /**
     * When set, dest is passed to the effects as source and source as destination; the character
     * lookup still uses source.
     */
    private boolean isReversed;

    /**
     * Each pattern owns an effects list that runs immediately and an events list that is scheduled
     * afterwards.
     */
    private final List<String> singleEffects = new ArrayList<>();
    private final List<String> singleEvents = new ArrayList<>();

    private final List<String> thrustEffects = new ArrayList<>();
    private final List<String> thrustEvents = new ArrayList<>();

    private final List<String> leftRightEffects = new ArrayList<>();
    private final List<String> leftRightEvents = new ArrayList<>();

    private final List<String> halfCircleEffects = new ArrayList<>();
    private final List<String> halfCircleEvents = new ArrayList<>();

    private final List<String> fullCircleEffects = new ArrayList<>();
    private final List<String> fullCircleEvents = new ArrayList<>();

    public PatternPerItemPatternEffect() {
        super(PatternPerItemPatternEffect.class.getSimpleName(), "8a631f0b-fd97-44ec-81c2-89d191fce761", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);

        // All ten lists are cleared first so reloading replaces earlier names instead of adding to
        // them.
        this.singleEffects.clear();
        this.singleEvents.clear();
        this.thrustEffects.clear();
        this.thrustEvents.clear();
        this.leftRightEffects.clear();
        this.leftRightEvents.clear();
        this.halfCircleEffects.clear();
        this.halfCircleEvents.clear();
        this.fullCircleEffects.clear();
        this.fullCircleEvents.clear();

        // A missing or unparsable value falls back to a literal false here rather than to the enum
        // default.
        isReversed = ParseUtil.parseBooleanOrDefault(params.get(PatternPerItemPatternIniField.IS_REVERSED.getKey()), false);
        singleEffects.addAll(ListCodec.decode(params.get(PatternPerItemPatternIniField.SINGLE_EFFECTS.getKey())));
        singleEvents.addAll(ListCodec.decode(params.get(PatternPerItemPatternIniField.SINGLE_EVENTS.getKey())));
        thrustEffects.addAll(ListCodec.decode(params.get(PatternPerItemPatternIniField.THRUST_EFFECTS.getKey())));
        thrustEvents.addAll(ListCodec.decode(params.get(PatternPerItemPatternIniField.THRUST_EVENTS.getKey())));
        leftRightEffects.addAll(ListCodec.decode(params.get(PatternPerItemPatternIniField.LEFT_RIGHT_EFFECTS.getKey())));
        leftRightEvents.addAll(ListCodec.decode(params.get(PatternPerItemPatternIniField.LEFT_RIGHT_EVENTS.getKey())));
        halfCircleEffects.addAll(ListCodec.decode(params.get(PatternPerItemPatternIniField.HALF_CIRCLE_EFFECTS.getKey())));
        halfCircleEvents.addAll(ListCodec.decode(params.get(PatternPerItemPatternIniField.HALF_CIRCLE_EVENTS.getKey())));
        fullCircleEffects.addAll(ListCodec.decode(params.get(PatternPerItemPatternIniField.FULL_CIRCLE_EFFECTS.getKey())));
        fullCircleEvents.addAll(ListCodec.decode(params.get(PatternPerItemPatternIniField.FULL_CIRCLE_EVENTS.getKey())));
    }

    @Override
    public TileEffectDefinition<PatternPerItemPatternIniField> copy() {
        // Fresh instance with empty lists; loadParams is needed again before use.
        return new PatternPerItemPatternEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> session2, Tile source, Tile dest, long depth) {
        // Looked up on source even when isReversed swaps the effect ends.
        CharacterBase characterAt = TileEffectBase.findCharacterAt(session2, source, depth);
        if(characterAt != null) {
            AttackPattern appearance = null;
            //Use the attack pattern of the held item with the larger size
            ItemInstance leftHandItem = characterAt.getAnimator().getEquipment().get(EquipSlot.LEFT_HAND);

            if(leftHandItem != null) {
                appearance = leftHandItem.getDefinition().getAttackPattern();
            }
            ItemInstance rightHandItem = characterAt.getAnimator().getEquipment().get(EquipSlot.RIGHT_HAND);
            if(rightHandItem != null) {
                // The right-hand pattern replaces the left only when strictly larger: sizes 2 and
                // 3 pick the right hand, equal sizes keep the left.
                if(appearance == null || appearance.getSize() < rightHandItem.getDefinition().getAttackPattern().getSize()) {
                    appearance =  rightHandItem.getDefinition().getAttackPattern();
                }
            }

            // The registry is consulted only when neither hand gave a pattern.
            if(appearance == null) {
                //If we have nothing set yet, try the character definition
                CharacterDefinition characterDefinition = session2.getNpcState().getCharacterRegistry().getCharacter(characterAt.getOwnerName());
                if(characterDefinition != null) {
                    appearance = characterDefinition.getAttackPattern();
                }
                else {
                    Log2.logInfo("Unknown character defintion for '" + characterAt.getOwnerName() + " " + characterAt.getTypeName() + " in " + getName());
                }
            }

            // Also covers an unknown definition or one without a pattern, so the switch always has
            // a value.
            if(appearance == null) {
                appearance = AttackPattern.SINGLE_TILE;
            }

            List<String> effectNames;
            List<String> eventNames;
            switch (appearance) {
                case SINGLE_TILE:
                    effectNames = singleEffects;
                    eventNames = singleEvents;
                    break;
                case THRUST:
                    effectNames = thrustEffects;
                    eventNames = thrustEvents;
                    break;
                case LEFT_AND_RIGHT:
                    effectNames = leftRightEffects;
                    eventNames = leftRightEvents;
                    break;
                case HALF_CIRCLE:
                    effectNames = halfCircleEffects;
                    eventNames = halfCircleEvents;
                    break;
                case FULL_CIRCLE:
                    effectNames = fullCircleEffects;
                    eventNames = fullCircleEvents;
                    break;

                // Reached for any pattern constant without its own case; nothing runs and the
                // method returns after the warning.
                default:
                    StringBuilder builder = new StringBuilder();
                    builder.append("Unsupported item pattern found in ");
                    builder.append(getName());
                    builder.append(" ");
                    builder.append(appearance);
                    Log2.warnWith(builder.toString(), this);
                    return;
            }

            Tile effectSource = this.isReversed ? dest : source;
            Tile effectDest = this.isReversed ? source : dest;

            // Effects run in list order first, then events are scheduled with the same ends and
            // depth.
            int effectNameCount = effectNames.size();
            for (int i = 0; i < effectNameCount; i++) {
                session2.getEffectState().runTileEffect(session2, effectNames.get(i), effectSource, effectDest, depth);
            }

            int eventNameCount = eventNames.size();
            for (int i = 0; i < eventNameCount; i++) {
                session2.getEffectState().scheduleEvent(session2, eventNames.get(i), effectSource, effectDest, depth);
            }
        }
        else {
            // Without a character on source no pattern can be chosen, so only a warning is logged.
            StringBuilder builder = new StringBuilder();
            builder.append("Attempt to run ");
            builder.append(getName());
            builder.append(" but no character in tile.");
            Log2.warnWith(builder.toString(), this);
        }
    }
}
