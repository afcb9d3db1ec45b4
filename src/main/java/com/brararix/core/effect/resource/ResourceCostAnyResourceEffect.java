/*
 * Checks whether the character standing on a single tile can afford a cost, deducts it if so, then
 * runs a follow-up effect and schedules a follow-up event chosen by whether payment happened. The
 * amount available is read either as a concrete count or as a dynamic double. The cost is read
 * either as a concrete count or as a value drawn from a dynamic stat using the session's world
 * random source. loadParams fills every setting field, so it must run before applySingle, and copy
 * builds a new instance through the constructor without carrying those settings over.
 */
package com.brararix.core.effect.resource;

import entity.CharacterBase;
import app.creature.CharacterType;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.ScaledStat;
import app.metrics.entry.RangedValue;
import app.geometry.Tile;
import app.util.log.Log2;
import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class ResourceCostAnyResourceEffect extends
       TileEffectBase<ResourceCostAnyResourceEffectIniField>
       implements SingleTileEffectDefinition<ResourceCostAnyResourceEffectIniField> {

    private String paidEvent;
    private String notPaidEvent;
    private String paidEffect;
    private String notPaidEffect;
    /**
     * Picks which of the two pay fields below is read; the other one is ignored for the whole
     * effect.
     */
    private boolean isPayWithConcrete;
    private String concretePayResource;
    private String dynamicPayResource;
    /**
     * Picks which of the two cost fields below is read; the other one is ignored.
     */
    private boolean isCostFromConcrete;
    private String concreteCostResource;
    private String dynamicCostResource;

    /**
     * Registers the class name, a fixed identifier and the single-tile perform type with the base
     * class.
     */
    public ResourceCostAnyResourceEffect () {
        super(ResourceCostAnyResourceEffect.class.getSimpleName(),
                "2f216248-d4a6-4b58-8f24-548c1deeaecb",
                EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams (Map<String, String> params) {
        super.loadParams(params);
        // These four names are read without a fallback, so a missing key leaves the field null
        // even though the enum lists a default such as Gold.
        concretePayResource = params.get(ResourceCostAnyResourceEffectIniField.CONCRETE_PAY_RESOURCE.getKey());
        concreteCostResource = params.get(ResourceCostAnyResourceEffectIniField.CONCRETE_COST_RESOURCE.getKey());
        dynamicPayResource = params.get(ResourceCostAnyResourceEffectIniField.DYNAMIC_PAY_RESOURCE.getKey());
        dynamicCostResource = params.get(ResourceCostAnyResourceEffectIniField.DYNAMIC_COST_RESOURCE.getKey());

        // Parse booleans with input given by user, or fallback to defaults defined in enum
        ResourceCostAnyResourceEffectIniField costField = ResourceCostAnyResourceEffectIniField.IS_COST_FROM_CONCRETE;
        // The enum default is the fallback, and it is true for both flags, so without these keys
        // the effect pays and costs in concrete resources.
        isCostFromConcrete = ParseUtil.parseBooleanWithFallback(params.get(costField.getKey()), costField.getDefault());
        ResourceCostAnyResourceEffectIniField payField = ResourceCostAnyResourceEffectIniField.IS_PAY_WITH_CONCRETE;
        isPayWithConcrete = ParseUtil.parseBooleanWithFallback(params.get(payField.getKey()), payField.getDefault());

        paidEvent = params.get(ResourceCostAnyResourceEffectIniField.EVENT_PAID.getKey());
        notPaidEvent = params.get(ResourceCostAnyResourceEffectIniField.EVENT_NOT_PAID.getKey());
        paidEffect = params.get(ResourceCostAnyResourceEffectIniField.EFFECT_PAID.getKey());
        notPaidEffect = params.get(ResourceCostAnyResourceEffectIniField.EFFECT_NOT_PAID.getKey());
    }

    @Override
    public TileEffectDefinition<ResourceCostAnyResourceEffectIniField> copy () {
        return new ResourceCostAnyResourceEffect();
    }

    @Override
    public void applySingle (GameSession2<?> gs, Tile effectTile, long currentTimeMs) {
        // With nobody on the tile the effect stops before any follow-up effect or event.
        CharacterBase characterOnTile = findCharacterAt(gs, effectTile, currentTimeMs);
        if (characterOnTile == null) {
            return;
        }

        // Do we have enough resource to pay?
        double payValue;
        if (isPayWithConcrete) {
            payValue = characterOnTile.getStatCalculator().sumCount(concretePayResource);
        } else {
            payValue = characterOnTile.getStatCalculator().sumDouble(dynamicPayResource);
        }

        double costValue;
        if (isCostFromConcrete) {
            costValue = characterOnTile.getStatCalculator().sumCount(concreteCostResource);
        } else {
            // The dynamic cost goes through windowDouble with the world random source rather than
            // through a plain sum.
            costValue = characterOnTile.getStatCalculator().windowDouble(gs.getWorldRandom(), dynamicCostResource);
        }

        Log2.infoWith("* " + payValue + " >= " + costValue, this);
        String concreteNextEventKey;
        String concreteNextEffectKey;
        // Equality counts as paid: 10 available against a cost of 10 takes the paid branch and
        // leaves 0.
        if (payValue >= costValue) {
            // Pay up!
            if (isPayWithConcrete) {
                RangedValue updatedConcrete = characterOnTile.getStats().findTarget(concretePayResource);
                // If the character has no such concrete resource, nothing is deducted, yet the
                // paid follow-ups below still run.
                if (updatedConcrete != null) {
                    // For LIFE the step and recovery times are set from the value before the
                    // deduction.
                    if (CharacterStat.LIFE.getKey().equals(updatedConcrete.getKey())) {
                        characterOnTile.setStepTime(gs.getEphemeralStore().getTimeMs());
                        characterOnTile.setRecoveryTime(updatedConcrete.getValue());
                    }
                    // The cast drops any fraction of a dynamic cost, so a cost of 2.7 takes 2 from
                    // the concrete resource.
                    updatedConcrete = updatedConcrete.subtract((long) costValue);
                    Log2.info("* Set " + characterOnTile.getTypeName() + "." + concretePayResource + " == " + updatedConcrete.getValue());
                    // The result of subtract only takes effect on the character once it is written
                    // back here.
                    characterOnTile.getStats().putTarget(updatedConcrete);
                }
            } else {
                ScaledStat updatedDynamic = characterOnTile.getStats().findControl(dynamicPayResource);
                // The dynamic path subtracts the full double cost with no rounding.
                updatedDynamic = updatedDynamic.subtract(costValue);
                Log2.info("* Set " + characterOnTile.getTypeName() + "." + dynamicPayResource + " == " + updatedDynamic.getBaseValue());
                characterOnTile.getStats().putControl(updatedDynamic);
            }
            concreteNextEventKey = paidEvent;
            concreteNextEffectKey = paidEffect;

            // Only player characters trigger the UI refresh.
            if (characterOnTile.getTypeName().equals(CharacterType.PLAYER.getKey())) {
                // Update the player GUI in the UI Window on any resource change
                gs.getChatState().refresh();
            }
        } else {
            // Not enough resource to pay
            concreteNextEventKey = notPaidEvent;
            concreteNextEffectKey = notPaidEffect;
        }

        // An empty or missing key means no follow-up; the effect uses this tile as both source and
        // destination and runs before the event is scheduled.
        if (concreteNextEffectKey != null && !concreteNextEffectKey.isEmpty()) {
            // Run whichever effect follows, if any
            TileEffectDefinition<?> effect = gs.getEffectState().getTileEffectLibrary().getDefinition(concreteNextEffectKey);
            if (effect != null) {
                TileEffectBase.applyDefinition (gs, effect, effectTile, effectTile, currentTimeMs);
            }
        }

        if (concreteNextEventKey != null && !concreteNextEventKey.isEmpty()) {
            // Schedule whichever event follows, if any
            gs.getEffectState().scheduleEvent(gs, concreteNextEventKey, effectTile, effectTile, currentTimeMs);
        }
    }
}
