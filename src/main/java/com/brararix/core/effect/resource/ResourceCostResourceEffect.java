/*
 * Charges the character on a single tile in one concrete resource, with the cost derived from
 * another resource, then chains a follow-up effect and event chosen by whether payment happened.
 * The cost has no flat part: it is a fraction of the cost resource's current count plus a fraction
 * of its maximum. That cost is compared against the count of the pay resource. Both resource names
 * may be the same, which is the default. loadParams fills the settings before applySingle, and
 * copy returns a new instance from the constructor without them.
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
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Iterator;
import java.util.Map;

public class ResourceCostResourceEffect extends
        TileEffectBase<ResourceCostResourceEffectIniField>
        implements SingleTileEffectDefinition<ResourceCostResourceEffectIniField> {

    private String paidEvent;
    private String notPaidEvent;
    private String paidEffect;
    private String notPaidEffect;
    private String payResourceType;
    private String costResourceType;
    private float costPercentOfCurrent;
    private float costPercentOfMax;

    public ResourceCostResourceEffect() {
        super(ResourceCostResourceEffect.class.getSimpleName(),
                "5583c4c0-6f22-4e54-b3ff-1d79b50bc576",
                EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);
        ResourceCostResourceEffectIniField field;

        field = ResourceCostResourceEffectIniField.RESOURCE_PAY_TYPE;
        payResourceType = params.get(field.getKey());
        // Missing or empty names fall back to Gold.
        if (payResourceType == null || payResourceType.isEmpty()) {
            payResourceType = field.getDefault();
        }

        field = ResourceCostResourceEffectIniField.RESOURCE_COST_RESOURCE;
        costResourceType = params.get(field.getKey());
        if (costResourceType == null || costResourceType.isEmpty()) {
            costResourceType = field.getDefault();
        }

        field = ResourceCostResourceEffectIniField.RESOURCE_COST_PERCENT_OF_CURRENT;
        // The current fraction defaults to 1 and the max fraction to 0, so an unconfigured effect
        // charges the whole current Gold: 50 Gold costs 50 and leaves 0.
        costPercentOfCurrent = ParseUtil.parseFloatWithFallback(params.get(field.getKey()), field.getDefault());
        field = ResourceCostResourceEffectIniField.RESOURCE_COST_PERCENT_OF_MAX;
        costPercentOfMax = ParseUtil.parseFloatWithFallback(params.get(field.getKey()), field.getDefault());

        paidEvent = params.get(ResourceCostResourceEffectIniField.EVENT_PAID.getKey());
        notPaidEvent = params.get(ResourceCostResourceEffectIniField.EVENT_NOT_PAID.getKey());
        paidEffect = params.get(ResourceCostResourceEffectIniField.EFFECT_PAID.getKey());
        notPaidEffect = params.get(ResourceCostResourceEffectIniField.EFFECT_NOT_PAID.getKey());
    }

    @Override
    public TileEffectDefinition<ResourceCostResourceEffectIniField> copy() {
        return new ResourceCostResourceEffect();
    }

    @Override
    public void applySingle(GameSession2<?> gs, Tile effectTile, long currentTimeMs) {
        // With nobody on the tile there is no charge and no follow-up.
        CharacterBase characterOnTile = findCharacterAt(gs, effectTile, currentTimeMs);
        if (characterOnTile == null) {
            return;
        }

        RangedValue characterPayResource = characterOnTile.getStats().findTarget(payResourceType);
        // Without the pay resource, the character's stored resource names are logged and the
        // effect returns, skipping the not-paid follow-ups as well.
        if (characterPayResource == null) {
            Log2.warnWith("No concrete resource found for '" + payResourceType + "' in " + characterOnTile.getTypeName() + ", can't attempt charge for " + getName(), this);
            Iterator<String> it = characterOnTile.getStats().getTargetNames().iterator();
            while (it.hasNext()) {
                Log2.warnWith("Have resource: " + it.next(), this);
            }
            return;
        }
        // Affordability uses the calculator's count, while the deduction below is applied to the
        // stored target value.
        long payResourceValue = characterOnTile.getStatCalculator().sumCount(payResourceType);

        // The current value comes from sumCount and the maximum from sumLong, both for the same
        // cost resource.
        long chargeResourceMax = characterOnTile.getStatCalculator().sumLong(costResourceType);
        long chargeResourceCurrent = characterOnTile.getStatCalculator().sumCount(costResourceType);

        long baseCost = 0;

        // baseCost is fixed at 0, so the percentages alone make up the cost.
        long actualCost = baseCost;
        if (costPercentOfCurrent > 0) {
            // The compound assignment truncates: 0.5 of a current value of 7 adds 3, not 3.5.
            actualCost += (costPercentOfCurrent * chargeResourceCurrent);
        }
        if (costPercentOfMax > 0) {
            actualCost += (costPercentOfMax * chargeResourceMax);
        }

        Log2.infoWith("Paying with : " + payResourceType + " Charging from: " + costResourceType, this);
        Log2.infoWith("Pay : " + payResourceValue + " Charge cur: " + chargeResourceCurrent + " max " + chargeResourceMax, this);
        Log2.infoWith("Cost == " + actualCost + " with " + costPercentOfCurrent + " % current + " + costPercentOfMax + " % of max", this);

        String concreteNextEventKey;
        String concreteNextEffectKey;
        // Equality counts as paid.
        if (payResourceValue >= actualCost) {
            // Pay up!
            // Start regen again, if this is LIFE
            if (CharacterStat.LIFE.getKey().equals(characterPayResource.getKey())) {
                // For LIFE the step and recovery times are set from the value before the
                // deduction.
                characterOnTile.setStepTime(gs.getEphemeralStore().getTimeMs());
                characterOnTile.setRecoveryTime(characterPayResource.getValue());
            }
            characterPayResource = characterPayResource.subtract(actualCost);
            characterOnTile.getStats().putTarget(characterPayResource);
            // The re-read value is only logged.
            long afterValue = characterOnTile.getStatCalculator().sumCount(payResourceType);
            Log2.infoWith("New value after cost: " + afterValue, this);

            concreteNextEventKey = paidEvent;
            concreteNextEffectKey = paidEffect;

            if (characterOnTile.getTypeName().equals(CharacterType.PLAYER.getKey())) {
                // Update the player GUI in the UI Window on any resource change
                gs.getChatState().refresh();
            }
        } else {
            // Not enough resource to pay
            concreteNextEventKey = notPaidEvent;
            concreteNextEffectKey = notPaidEffect;
        }

        // Follow-ups use this tile as both source and destination, with the effect running before
        // the event; empty keys run nothing.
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
