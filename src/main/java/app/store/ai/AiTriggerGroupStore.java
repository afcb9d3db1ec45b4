package app.store.ai;

import app.services.GameServices;
import app.store.ValueStore;
import com.brararix.core.ai.manager.AiTriggerGroupInstance;

import java.util.List;

/**
 * Specifies a store for the list of AI trigger group instances.
 */
public interface AiTriggerGroupStore extends ValueStore<List<AiTriggerGroupInstance>> {

    /**
     * Holds one list as a single value, not keyed entries.
     */
    void setServices(GameServices services);
}
