/*
 * Overwrites one resource stat of the character standing on a tile with a configured amount.
 * loadParams reads the resource key, a lump amount and a percent from the effect's config map, and
 * applySingle later uses those stored fields, so loadParams must run first. When applied, the
 * target stat is looked up in the character's stats, or built fresh if the character lacks it, and
 * the new value is written back with putTarget.
 */
package com.brararix.core.effect.resource;

import entity.CharacterBase;
import app.creature.CharacterType;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.stat.base.StatId;
import app.geometry.Tile;
import app.util.log.Log2;
import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/** Sets the amount of a resource for a character.
 * eg Life to 5. Takes lump value OR percent, with percent trumping lump */
public class ResourceSetEffect extends TileEffectBase<ResourceSetEffectIniField> implements SingleTileEffectDefinition<ResourceSetEffectIniField> {
    /**
     * Stat key to overwrite; after loadParams it is never null or empty, because it falls back to
     * the Mana key.
     */
    private String resourceType;
    private long lumpAmount;
    /**
     * Fraction of the stat's max; any nonzero value replaces lumpAmount in applySingle.
     */
    private float percentAmount;

    public ResourceSetEffect() {
        super(ResourceSetEffect.class.getSimpleName(), "0712ad29-e373-46c2-84f3-09d45cc65130", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);
        ResourceSetEffectIniField resourceKey = ResourceSetEffectIniField.RESOURCE_TYPE;
        String typeName = params.get(resourceKey.getKey());
        resourceType = typeName;
        // A missing or empty resource_type means Mana, so applySingle has a key whenever
        // loadParams has run.
        if (typeName == null || typeName.isEmpty()) {
            resourceType = CharacterStat.MANA.getKey();
            Log2.logInfo("Unknown resource type '"+params.get(resourceKey.getKey()) + "' found for " + super.getName() + ", swapping with " + resourceType);
        }

        String rawLump = params.get(ResourceSetEffectIniField.LUMP_AMOUNT.getKey());
        String rawPercent = params.get(ResourceSetEffectIniField.PERCENT_AMOUNT.getKey());

        // Absent, empty or unparsable numbers leave the amount at 0; for example, lump_amount
        // "five" makes lumpAmount 0.
        long lump = 0L;
        // TODO should I fallback to default when parse fails?
        if (rawLump != null && !"".equals(rawLump)) {
            try {
                lump = Long.parseLong(rawLump);
            } catch (NumberFormatException ignore) {

            }
        }
        float percent = 0;
        if (rawPercent != null && !"".equals(rawPercent)) {
            try {
                percent = Float.parseFloat(rawPercent);
            } catch (NumberFormatException ignored) {

            }
        }
        lumpAmount = lump;
        percentAmount = percent;
    }

    @Override
    public TileEffectDefinition<ResourceSetEffectIniField> copy() {
        return new ResourceSetEffect();
    }

    @Override
    public void applySingle(GameSession2<?> session, Tile host, long eventTime) {
        // Only reachable if loadParams never ran, since loadParams fills in Mana.
        if (resourceType == null || resourceType.isEmpty()) {
            Log2.errorWith("Have null resource name. Can't set for " + getName(), this);
            return;
        }
        CharacterBase character = TileEffectBase.findCharacterAt(session, host, eventTime);
        if (character == null) {
            return;
        }
        boolean isPlayer = character.getTypeName().equals(CharacterType.PLAYER.getKey());
        RangedValue rv = character.getStats().findTarget(resourceType);
        // A character without this stat gets a new value starting at 0 with max Long.MAX_VALUE -
        // 1, so percent amounts are taken of that max.
        if (rv == null) {
            CharacterStat asEnum = CharacterStat.fromKey(resourceType);
            // TODO potential bug, maxes for DYNAMIC resource - should they be infinite or flex with current value?
            if (asEnum == null) {
                rv = new RangedValue(resourceType, StatId.defaultCategory(), 0L, 0, 0L, Long.MAX_VALUE - 1);
            } else {
                rv = new RangedValue(asEnum, 0, 0, 0, Long.MAX_VALUE - 1);
            }
        }
        // Percent wins over lump: with max 200 and percentAmount 0.25, amount is (long)(200 *
        // 0.25) = 50 whatever lumpAmount holds, and negative percents also count.
        long amount = lumpAmount;
        // if we have a percent specified, use that to calculate the amount instead of using the lump value
        if (percentAmount != 0) {
            long max = rv.getMax();
            if (percentAmount != 0) {
                amount = (long) (max * percentAmount);
            }
        }
        // Setting life also records the current step and the previous life value
        if (CharacterStat.LIFE.getKey().equals(rv.getKey())) {
            long stepTime = session.getEphemeralStore().getTimeMs();
            character.setStepTime(stepTime);
            character.setRecoveryTime(rv.getValue());
        }
        // rv now holds the new amount, but the character's stats only hold it once putTarget runs.
        rv = rv.withValue(amount);
        if (session.getGameDebugger().isDebugOn()) {
            Log2.info("Set " + amount + " " + resourceType + " == " + rv.getValue() + "." + rv.getModifier());
        }
        character.getStats().putTarget(rv);
        // Only player targets refresh the chat state.
        if (isPlayer) {
            session.getChatState().refresh();
        }
    }

}
