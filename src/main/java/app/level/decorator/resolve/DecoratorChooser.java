/*
 * Strategy for picking one decorator definition out of an index, with a random source available
 * for choosing among several.
 */
package app.level.decorator.resolve;

import app.decorator.DecorationIndex;
import app.decorator.DecoratorDefinition;

import java.util.Random;

public interface DecoratorChooser {

    DecoratorDefinition resolve(final DecorationIndex idx, final Random rng);
}
