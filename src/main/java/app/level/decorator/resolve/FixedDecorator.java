/*
 * Resolves to the single decorator whose name was fixed at construction, looked up by name in the
 * given index; the random source is ignored.
 */
package app.level.decorator.resolve;

import app.decorator.DecorationIndex;
import app.decorator.DecoratorDefinition;

import java.util.Random;

public class FixedDecorator implements DecoratorChooser {

    private final String tag;

    public FixedDecorator(final String tag) {
        super();

        this.tag = tag;
    }

    @Override
    public DecoratorDefinition resolve(final DecorationIndex idx, final Random rng) {
        // A null name yields null without touching the index.
        if (this.tag == null) {
            return null;
        }

        return idx.getByName(this.tag);
    }
}
