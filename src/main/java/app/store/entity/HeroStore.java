/*
 * Keeps NpcChunk values keyed by grid point, with game services set separately.
 */
package app.store.entity;

import app.services.GameServices;
import app.store.ObjectStore;
import world.npc.NpcChunk;

public interface HeroStore extends ObjectStore<NpcChunk> {

    void setServices( GameServices services );
}
