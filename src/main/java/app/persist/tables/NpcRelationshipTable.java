/*
 * Persists an NPC's allowed and blocked target lists, one row per target. Each row holds a flag (1
 * for allowed, 0 for blocked) and the target's position within its list. readItem folds the rows
 * back into two sets inside a ListPair whose owner comes from the key column. bindItem expands a
 * ListPair into rows. prepare also builds a cleanup statement against the NPC location table.
 */
package app.persist.tables;

import entity.pairs.ListPair;
import app.util.log.Log2;
import app.db.schema.CoreColumn;
import app.db.schema.GameTable;
import app.store.entity.StatisticStore;
import app.storage.jdbc.dao.KeyedDao;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * NPC relationship to other characters.
 */
public class NpcRelationshipTable extends KeyedDao<ListPair> implements StatisticStore {



    /**
     * Held so prepare can build the cleanup statement on the same connection.
     */
    private final SqlConnection database;
    private SqlStatement cleanupStatement;



    public NpcRelationshipTable(final SqlConnection database) {
        super(database, GameTable.NPC_RELATIONSHIP);
        this.database = database;
    }



    @Override
    public void prepare() {
        // The cleanup statement is prepared only here, after the base prepare. If preparation fails,
        // the field keeps whatever it held before.
        super.prepare();
        try {
            this.cleanupStatement = this.database.prepare("DELETE FROM " + GameTable.NPC_RELATIONSHIP.getTableName() +
                    " WHERE " + CoreColumn.GUID.getColumnName() + " NOT IN (SELECT " +
                    CoreColumn.GUID.getColumnName() + " FROM " + GameTable.NPC_TYPE_LOCATION.getTableName()  + ")");
        } catch (SQLException error) {
            Log2.errorWithCause( "Failed to setup cleanup on " + GameTable.NPC_RELATIONSHIP.getTableName(), this,  error);
        }
    }

    /**
     * Deletes rows whose guid has no matching row in the NPC location table. Requires a prepare that
     * prepared the statement first.
     */
    public void cleanup() {
        try {
            this.cleanupStatement.executeUpdate();
        } catch (SQLException error) {
            Log2.errorWithCause( "Failed to cleanup " + GameTable.NPC_RELATIONSHIP.getTableName(), this,  error);
        }
    }



    @Override
    protected ListPair readItem(final SqlResultRows rows) {
        final Set<String> allowedIds = new HashSet<>();
        final Set<String> blockedIds = new HashSet<>();
        String ownerId = null;

        if (rows.moveToFirst()) {
            do {
                // Only the first row sets the owner; later rows contribute targets only.
                if (ownerId == null) {
                    ownerId = rows.getString(0);
                }

                // Column 3 holds the target id. The position in column 2 isn't read, so the
                // original list order is lost and duplicate ids collapse into one set entry.
                if (rows.getInt(1) == 1) {
                    allowedIds.add(rows.getString(3));
                } else {
                    blockedIds.add(rows.getString(3));
                }
            }
            while (rows.moveToNext());
        }

        // With no rows the owner stays null and the method returns null instead of an empty pair;
        // NpcTable checks for null and then sets no targets.
        if (ownerId == null) {
            return null;
        }

        return new ListPair(ownerId, allowedIds, blockedIds);
    }

    @Override
    protected void bindItem(final SqlStatement statement, final String key, final ListPair pair) throws SQLException {
        // Example: allowed [a, b] and blocked [c] write (key,1,0,a), (key,1,1,b) and (key,0,0,c);
        // each list restarts its index at 0.
        List<String> list = pair.getFirst();
        for (int i = 0, s = list.size(); i < s; i++) {
            statement.setString(0, key);
            statement.setInt(1, 1);
            statement.setInt(2,  i);
            statement.setString(3, list.get(i));
            statement.executeUpdate();
        }

        list = pair.getSecond();
        for (int i = 0, s = list.size(); i < s; i++) {
            statement.setString(0, key);
            statement.setInt(1, 0);
            statement.setInt(2, i);
            statement.setString(3, list.get(i));
            statement.executeUpdate();
        }
    }
}
