/*
 * Charges the character standing on the source tile of a directional effect in one concrete
 * resource, then chains a follow-up effect and event chosen by whether the charge was paid. The
 * cost is a flat amount plus optional fractions of the resource's current value and of its maximum
 * from the stat calculator. loadParams must fill the settings before applyDirectional runs, and
 * copy returns a new instance from the constructor without those settings. When the reverse flag
 * is set, the follow-ups receive the destination as their first tile and the source as their
 * second.
 */
package com.brararix.core.effect.resource;

import entity.CharacterBase;
import app.creature.CharacterType;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.geometry.Tile;
import app.util.log.Log2;
import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class ResourceCostEffect extends
        TileEffectBase<ResourceCostEffectIniField>
        implements DirectionalTileEffectDefinition<ResourceCostEffectIniField> {

    private String paidEvent;
    private String notPaidEvent;
    private String paidEffect;
    private String notPaidEffect;
    private String resourceType;
    private long costAmount;
    private float costPercentOfCurrent;
    private float costPercentOfMax;
    private boolean isReverseDirection;
    private boolean isShowFloatingText;

    public ResourceCostEffect () {
        super(ResourceCostEffect.class.getSimpleName(),
                "dfec62f7-3777-4fb6-afa4-faf96a98b129",
                EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams (Map<String, String> params) {
        super.loadParams(params);
        ResourceCostEffectIniField field;

        field = ResourceCostEffectIniField.RESOURCE_TYPE;
        resourceType = params.get(field.getKey());
        // A missing or empty name falls back to the enum default, Gold.
        if (resourceType == null || resourceType.isEmpty()) {
            resourceType = field.getDefault();
        }

        field = ResourceCostEffectIniField.RESOURCE_COST_AMOUNT;
        // The flat amount is parsed as an int and widened into the long field.
        costAmount = ParseUtil.parseIntWithFallback(params.get(field.getKey()), field.getDefault());

        field = ResourceCostEffectIniField.RESOURCE_COST_PERCENT_OF_CURRENT;
        // Percent values are used as plain multipliers: 0.25 with a current value of 80 adds 20.
        costPercentOfCurrent = ParseUtil.parseFloatWithFallback(params.get(field.getKey()), field.getDefault());

        field = ResourceCostEffectIniField.RESOURCE_COST_PERCENT_OF_MAX;
        costPercentOfMax = ParseUtil.parseFloatWithFallback(params.get(field.getKey()), field.getDefault());

        field = ResourceCostEffectIniField.IS_REVERSE_DIRECTION;
        isReverseDirection = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());

        field = ResourceCostEffectIniField.IS_SHOW_FLOATING_TEXT;
        isShowFloatingText = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());

        paidEvent = params.get(ResourceCostEffectIniField.EVENT_PAID.getKey());
        notPaidEvent = params.get(ResourceCostEffectIniField.EVENT_NOT_PAID.getKey());
        paidEffect = params.get(ResourceCostEffectIniField.EFFECT_PAID.getKey());
        notPaidEffect = params.get(ResourceCostEffectIniField.EFFECT_NOT_PAID.getKey());
    }

    @Override
    public TileEffectDefinition<ResourceCostEffectIniField> copy() {
        return new ResourceCostEffect();
    }

    @Override
    public void applyDirectional (GameSession2<?> gs, Tile src, Tile dst, long currentTimeMs) {
        // Only the source tile is searched for the paying character.
        CharacterBase characterOnTile = findCharacterAt(gs, src, currentTimeMs);
        if (characterOnTile == null) {
            return;
        }

        RangedValue characterResource = characterOnTile.getStats().findTarget(resourceType);
        // Without the resource the effect returns early, so the not-paid effect and event do not
        // run either.
        if (characterResource == null) {
            Log2.warnWith("No concrete resource found for '" + resourceType + "', can't add", this);
            return;
        }
        // The maximum comes from the stat calculator, while the current value comes from the
        // stored target.
        long max = characterOnTile.getStatCalculator().sumLong(resourceType);
        long current = characterResource.getValue();

        long costValue = costAmount;
        // Zero or negative fractions add nothing.
        if (costPercentOfCurrent > 0) {
            // The compound assignment truncates after each addition: an amount of 5 plus 0.1 of 47
            // gives 9.7, which is stored as 9.
            costValue += (costPercentOfCurrent * current);
        }
        if (costPercentOfMax > 0) {
            costValue += (costPercentOfMax * max);
        }

        String concreteNextEventKey;
        String concreteNextEffectKey;

        // Equal values pay, and with every cost setting at its default the cost is 0, so any
        // character holding the resource pays.
        if (current >= costValue) {
            // Pay up!
            // Start regen again, if this is LIFE
            if (CharacterStat.LIFE.getKey().equals(characterResource.getKey())) {
                // For LIFE the step and recovery times are set from the value before the
                // deduction.
                characterOnTile.setStepTime(gs.getEphemeralStore().getTimeMs());
                characterOnTile.setRecoveryTime(characterResource.getValue());
            }
            characterResource = characterResource.subtract(costValue);
            // The reduced value only takes effect once it is stored back here.
            characterOnTile.getStats().putTarget(characterResource);

            concreteNextEventKey = paidEvent;
            concreteNextEffectKey = paidEffect;

            if (characterOnTile.getTypeName().equals(CharacterType.PLAYER.getKey())) {
                // Update the player GUI in the UI Window on any resource change
                gs.getChatState().refresh();
            }

            // The floating text shows the cost as a negative change.
            if (isShowFloatingText) {
                gs.getEphemeraState().showResourceChange(
                        gs, characterOnTile, CharacterStat.fromKey(resourceType), -costValue);
            }
        } else {
            // Not enough resource to pay
            concreteNextEventKey = notPaidEvent;
            concreteNextEffectKey = notPaidEffect;
        }

        if (concreteNextEffectKey != null && !concreteNextEffectKey.isEmpty()) {
            // Run whichever effect follows, if any
            TileEffectDefinition<?> effect = gs.getEffectState().getTileEffectLibrary().getDefinition(concreteNextEffectKey);
            if (effect != null) {
                // Reversal swaps which tile the follow-up effect treats as first and which as
                // second.
                Tile first = (isReverseDirection) ? dst : src;
                Tile second = (isReverseDirection) ? src : dst;
                TileEffectBase.applyDefinition(gs, effect, first, second, currentTimeMs);
            }
        }

        if (concreteNextEventKey != null && !concreteNextEventKey.isEmpty()) {
            // Schedule whichever event follows, if any
            Tile first = (isReverseDirection) ? dst : src;
            Tile second = (isReverseDirection) ? src : dst;
            // Without reversal, first and second already equal src and dst, so both branches pass
            // the tiles in the order the flag selects.
            if (isReverseDirection) {
                gs.getEffectState()
                        .scheduleEvent(gs, concreteNextEventKey, first, second, currentTimeMs);
            } else {
                gs.getEffectState()
                        .scheduleEvent(gs, concreteNextEventKey, src, dst, currentTimeMs);
            }
        }
    }
}
