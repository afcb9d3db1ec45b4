/*
 * Stores each NPC's list of activity instances, one row per activity holding its guid, definition
 * guid, numeric id and three remaining counters. readItem resolves each definition guid through
 * the character registry reached via the services given to setServices. It drops rows whose
 * definition is missing and returns the rest sorted by id. bindItem writes one row per list entry.
 * prepare adds a cleanup statement tied to the NPC location table, and cleanup runs it.
 */
package app.persist.tables;

import app.creature.CharacterRegistry;
import npc.activity.ActivityDefinition;
import npc.activity.ActivityInstance;
import app.util.log.Log2;
import app.db.schema.CoreColumn;
import app.db.schema.GameTable;
import app.store.entity.AchievementListStore;
import app.storage.jdbc.dao.KeyedDao;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.services.GameServices;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NpcActivityTable extends KeyedDao<List<ActivityInstance>> implements AchievementListStore {



    /**
     * Kept apart from the base class so prepare can build the extra cleanup statement on the same
     * connection.
     */
    private final SqlConnection database;
    /**
     * Set by setServices; readItem needs it to reach the character registry, so it must be set
     * before any read.
     */
    private GameServices game;
    private SqlStatement cleanupStatement;



    public NpcActivityTable(final SqlConnection database) {
        super(database, GameTable.NPC_ACTIVITY);
        this.database = database;
    }



    @Override
    public void setServices(final GameServices services) {
        this.game = services;
    }

    @Override
    public void prepare() {
        // The cleanup statement is prepared only here, after the base prepare. If preparation fails,
        // the field keeps whatever it held before.
        super.prepare();
        try {
            this.cleanupStatement = this.database.prepare("DELETE FROM " + GameTable.NPC_ACTIVITY.getTableName() +
                    " WHERE " + CoreColumn.GUID.getColumnName() + " NOT IN (SELECT " +
                    CoreColumn.GUID.getColumnName() + " FROM " + GameTable.NPC_TYPE_LOCATION.getTableName()  + ")");
        } catch (SQLException error) {
            Log2.errorWithCause( "Failed to setup cleanup on " + GameTable.NPC_ACTIVITY.getTableName(), this,  error);
        }
    }

    /**
     * Deletes rows whose guid has no matching row in the NPC location table. Requires a prepare that
     * prepared the statement; before that the field is null.
     */
    public void cleanup() {
        try {
            this.cleanupStatement.executeUpdate();
        } catch (SQLException error) {
            Log2.errorWithCause( "Failed to cleanup " + GameTable.NPC_ACTIVITY.getTableName(), this,  error);
        }
    }



    @Override
    protected List<ActivityInstance> readItem(final SqlResultRows rows) {
        final List<ActivityInstance> items = new ArrayList<>();
        final CharacterRegistry manager = this.game.getCharacterRegistry();
        String definitionGuid;
        ActivityDefinition definition;
        ActivityInstance instance;

        if (rows.moveToFirst()) {
            do {
                definitionGuid = rows.getString(1);
                definition = manager.getTemplate(definitionGuid);
                // A missing definition drops only that row, so the returned list can be shorter
                // than what is stored; no rows at all yield an empty list, not null.
                if (definition == null) {
                    Log2.warnWith( "Unknown activite definition found for guid '" + definitionGuid + "', dropping...", this);
                } else {
                    // Column 0 is the activity's own guid and column 2 its id; columns 3 to 5
                    // restore warmup, cooldown and charges in the order bindItem writes them.
                    instance = new ActivityInstance(rows.getString(0), definition, rows.getInt(2));
                    instance.setTimers(rows.getLong(3), rows.getLong(4), rows.getLong(5));
                    items.add(instance);
                }
            }
            while (rows.moveToNext());
        }

        // Sorting here makes the returned order independent of the order in which the query
        // returns rows.
        Collections.sort(items, ActivityInstance.ORDER_BY_ID);
        return items;
    }

    @Override
    protected void bindItem(final SqlStatement statement, final String key, final List<ActivityInstance> activities) throws SQLException {
        ActivityInstance activity;
        for (int i = 0, s = activities.size(); i< s; i++) {
            activity = activities.get(i);
            // Column 0 gets each activity's own guid; the key argument is not bound into any
            // column.
            statement.setString(0, activity.getGuid());
            statement.setString(1, activity.getDefinition().getGuid());
            statement.setInt(2, activity.getId());
            statement.setLong(3, activity.getWarmupRemaining());
            statement.setLong(4, activity.getCooldownRemaining());
            statement.setLong(5, activity.getChargesRemaining());
            statement.executeUpdate();
        }
    }
}
