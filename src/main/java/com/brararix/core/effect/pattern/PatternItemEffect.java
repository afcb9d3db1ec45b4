/*
 * Runs a list of tile effects and schedules a list of events across the tiles of an attack
 * pattern, aimed from a source tile toward a destination tile. loadParams reads the flags, a fixed
 * pattern and both lists. applyDirectional picks the pattern: either the larger one held in the
 * hands of the character at the source, or the configured one. It turns source and destination
 * into a direction, and for each pattern tile it runs every effect and then schedules every event.
 */
package com.brararix.core.effect.pattern;

import app.creature.CharacterDefinition;
import app.game.session.GameSession2;
import app.geometry.Direction;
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

import static com.brararix.core.effect.pattern.PatternItemEffectIniField.EFFECT_LIST;
import static com.brararix.core.effect.pattern.PatternItemEffectIniField.EVENT_LIST;
import static com.brararix.core.effect.pattern.PatternItemEffectIniField.IS_REVERSED;
import static com.brararix.core.effect.pattern.PatternItemEffectIniField.IS_USE_LARGEST_EQUIPPED;
import static com.brararix.core.effect.pattern.PatternItemEffectIniField.ITEM_PATTERN;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PatternItemEffect extends TileEffectBase<PatternItemEffectIniField> implements DirectionalTileEffectDefinition<PatternItemEffectIniField> {

    /**
     * When false, the source is the effect source and each pattern tile is the destination.
     */
    private boolean isReversed = false;
    /**
     * Used only when isUseLargestEquippedItemPattern is false. loadParams replaces it with the
     * result of findPattern, and if that is null, applyDirectional uses SINGLE_TILE.
     */
    private AttackPattern defaultItemPattern = AttackPattern.SINGLE_TILE;
    private boolean isUseLargestEquippedItemPattern = true;
    /**
     * Both lists are final and are cleared on each load, so a reload replaces their contents.
     */
    private final List<String> afterAttackEffects;
    private final List<String> afterAttackLoadedEvents;

    public PatternItemEffect() {
        super(PatternItemEffect.class.getSimpleName(), "e8b8e05e-c329-4005-9176-411695a90ae4", EffectPerformType.DIRECTIONAL_TILE);
        this.afterAttackEffects = new ArrayList<>();
        this.afterAttackLoadedEvents = new ArrayList<>();
    }

    @Override
    public void loadParams(Map<String, String> effectParams) {
        super.loadParams(effectParams);
        isReversed = ParseUtil.parseBooleanWithFallback(effectParams.get(IS_REVERSED.getKey()), IS_REVERSED.getDefault());
        isUseLargestEquippedItemPattern = ParseUtil.parseBooleanWithFallback(effectParams.get(IS_USE_LARGEST_EQUIPPED.getKey()), IS_USE_LARGEST_EQUIPPED.getDefault());
        defaultItemPattern = AttackPattern.findPattern(effectParams.get(ITEM_PATTERN.getKey()));
        afterAttackLoadedEvents.clear();
        afterAttackEffects.clear();
        afterAttackLoadedEvents.addAll(ListCodec.decode(effectParams.get(EVENT_LIST.getKey())));
        afterAttackEffects.addAll(ListCodec.decode(effectParams.get(EFFECT_LIST.getKey())));
    }

    @Override
    public TileEffectDefinition<PatternItemEffectIniField> copy() {
        return new PatternItemEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> game, Tile source, Tile destination, long gameCounter) {
        AttackPattern pattern = null;
        if (isUseLargestEquippedItemPattern) {
            // If there is no character at the source, nothing runs at all.
            final CharacterBase character = TileEffectBase.findCharacterAt(game, source, gameCounter);
            if (character == null) {
                Log2.warnWith("Attempt to run " + getName() + " but no character in tile.", this);
                return;
            }

            final ItemInstance leftHandItem = character.getAnimator().getEquipment().get(EquipSlot.LEFT_HAND);
            if (leftHandItem != null) {
                pattern = leftHandItem.getDefinition().getAttackPattern();
            }

            final ItemInstance rightHandItem = character.getAnimator().getEquipment().get(EquipSlot.RIGHT_HAND);
            if (rightHandItem != null) {
                // The right hand wins only with a strictly larger size. Left size 1 and right size
                // 3 picks the right, while two patterns of size 2 keep the left. An empty left
                // hand lets any right-hand pattern in.
                if (pattern == null || pattern.getSize() < rightHandItem.getDefinition().getAttackPattern().getSize()) {
                    pattern = rightHandItem.getDefinition().getAttackPattern();
                }
            }

            // Reached when neither hand supplied a pattern; the registry is looked up by the
            // character's owner name.
            if (pattern == null) {
                // Fall back to the pattern of the character's definition
                final CharacterDefinition definition = game.getNpcState().getCharacterRegistry().getCharacter(character.getOwnerName());
                if (definition != null) {
                    pattern = definition.getAttackPattern();
                } else {
                    // An unknown definition is only logged at info level; the pattern then falls
                    // back to SINGLE_TILE below.
                    Log2.logInfo("Unknown character defintion for '" + character.getOwnerName() + " " + character.getTypeName() + " in " + getName());
                }
            }
        } else {
            pattern = defaultItemPattern;
        }

        // Whichever branch left the pattern unset, it ends as SINGLE_TILE here.
        if (pattern == null) {
            pattern = AttackPattern.SINGLE_TILE;
        }

        Tile applyOrigin = source;

        // When Direction.between yields null, only a warning is logged and no effect or event
        // runs.
        final Direction d = Direction.between(source, destination);
        if (d != null) {
            // The pattern tiles are laid out from the source in direction d.
            final List<Tile> tiles = pattern.getTiles(d, applyOrigin);
            final int tileCount = tiles.size();
            final int effectCount = afterAttackEffects.size();
            final int eventCount = afterAttackLoadedEvents.size();

            for (int i = 0; i < tileCount; ++i) {
                Tile cleaveTile = tiles.get(i);
                Tile effectSource;
                Tile effectDestination;
                // Reversed makes each pattern tile the source and the origin the destination.
                if (isReversed) {
                    effectSource = cleaveTile;
                    effectDestination = applyOrigin;
                } else {
                    effectSource = applyOrigin;
                    effectDestination = cleaveTile;
                }

                // For each tile, all effects run before its events are scheduled, and both use the
                // same source and destination.
                for (int j = 0; j < effectCount; ++j) {
                    game.getEffectState().runTileEffect(game, afterAttackEffects.get(j), effectSource, effectDestination, gameCounter);
                }
                for (int j = 0; j < eventCount; ++j) {
                    game.getEffectState().scheduleEvent(game, afterAttackLoadedEvents.get(j), effectSource, effectDestination, gameCounter);
                }
            }
        } else {
            Log2.warnWith("Attempt to run " + getName() + " but no XyzDirection from " + source + " to " + destination, this);
        }
    }
}
