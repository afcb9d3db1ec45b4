/*
 * Picks one decorator at random from those the index lists under a fixed tag. When nothing carries
 * the tag it logs an error and returns null.
 */
package app.level.decorator.resolve;

import app.decorator.DecorationIndex;
import app.decorator.DecoratorDefinition;
import app.util.log.Log2;

import java.util.List;
import java.util.Random;

public class TaggedDecorator implements DecoratorChooser {

    private final String tag;

    public TaggedDecorator(final String tag) {
        super();

        this.tag = tag;
    }

    @Override
    public DecoratorDefinition resolve(final DecorationIndex idx, final Random rng) {
        // A null tag yields null before any index lookup.
        if (this.tag == null) {
            return null;
        }

        final List<DecoratorDefinition> options = idx.getByTag(this.tag);
        final int count = options.size();

        if (count == 0) {
            Log2.errorWith("**** No decorators with tag '" + this.tag + "'", this);

            return null;
        }

        // With one option the random source is not called at all; otherwise nextInt(count) gives a
        // uniform index, e.g. 0, 1 or 2 for three options.
        return options.get(count == 1 ? 0 : rng.nextInt(count));
    }
}
