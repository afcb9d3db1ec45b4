/*
 * Holds a single effect link as its one stored value.
 */
package app.store.effect;

import app.store.ValueStore;
import app.tile.effect.EffectLink;

public interface EffectStore extends ValueStore<EffectLink> {}
