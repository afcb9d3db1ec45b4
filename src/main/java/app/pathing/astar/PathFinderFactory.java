/*
 * Builds a path search for a character: players get AStarPathFinder2, and everyone else, including
 * a null character, gets AStarPathFinder, both with diagonal moves on.
 */
package app.pathing.astar;

import app.creature.CharacterDefinition;
import entity.CharacterBase;
import app.geometry.Tile;
import app.pathing.condition.PathCondition;
import app.path.plan.PossiblePlan;
import app.game.session.GameSession2;

public class PathFinderFactory {

    public PossiblePlan createSearch(GameSession2<?> world, PathCondition condition, CharacterBase character, Tile start, Tile end, long plane) {

        boolean allowDecoratorsToBlock = false;
        CharacterDefinition characterDefinition = null;

        // The definition is looked up by owner name; when none is found, allowDecoratorsToBlock
        // stays false.
        if (character != null)
            characterDefinition = world.getNpcState().getCharacterRegistry().getCharacter(character.getOwnerName());

        if (characterDefinition != null)
            allowDecoratorsToBlock = characterDefinition.isVisible();

        if (character != null && character.isPlayer()) {
            // checkLightAvoid is the negation of the definition's isVisible, so light avoidance is
            // on unless a visible definition was found.
            return new AStarPathFinder2(world, condition, character, start, end, plane, true, !allowDecoratorsToBlock);
        }

        return new AStarPathFinder(world, condition, character, start, end, plane, true, !allowDecoratorsToBlock);
    }
    public PossiblePlan createSearchWithOptions(GameSession2<?> world, PathCondition condition, CharacterBase mob, Tile start, Tile target, long plane, boolean requireLos, boolean checkLightAvoid, long goalRange) {

        if (mob != null && mob.isPlayer()) {
            // ignoreAvoids is always false here; the other options pass through unchanged.
            return new AStarPathFinder2(world, condition, mob, start, target, plane, true, requireLos, checkLightAvoid, goalRange, false);
        }
        return new AStarPathFinder(world, condition, mob, start, target, plane, true, requireLos, checkLightAvoid, goalRange, false);
    }
}
