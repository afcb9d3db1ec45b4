/*
 * Keeps lists of activity instances under string keys and takes game services through setServices.
 */
package app.store.entity;

import app.services.GameServices;
import app.store.StringKeyedStore;
import npc.activity.ActivityInstance;

import java.util.List;

public interface AchievementListStore extends StringKeyedStore<List<ActivityInstance>> {

    void setServices( GameServices services );
}
