/*
 * Persists each owner's list of PersonalStat entries (string key, category and value) in the
 * character key-value table, and can purge rows whose owner is gone. bindItem writes one row per
 * entry with the owner guid at position 0, and readItem rebuilds the list from positions 1 to 3.
 * prepare builds the delete statement that cleanup runs.
 */
package app.persist.tables;

import app.db.schema.CoreColumn;
import app.db.schema.GameTable;
import com.game.app.data.schema.items.ModifierLinkColumn;
import app.creature.CharacterType;
import app.stat.personal.PersonalStat;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.storage.jdbc.dao.KeyedDao;
import app.util.log.Log2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class KeyValueStore extends KeyedDao<List<PersonalStat>> {
    private final SqlConnection database;
    private SqlStatement cleanupStatement;

    public KeyValueStore(SqlConnection connection) {
        super(connection, GameTable.CHARACTER_KEY_VALUE);
        database = connection;
    }

    @Override
    public void prepare() {
        super.prepare();
        try {
            // Rows are deleted unless the owner is the player or appears in the NPC location table
            // or as a unique guid in the stat link table. On failure the error is logged and the
            // previous statement, if any, is kept.
            cleanupStatement = database.prepare("DELETE FROM "+ GameTable.CHARACTER_KEY_VALUE.getTableName() +
                    " WHERE "+ CoreColumn.GUID.getColumnName() +"!='"+ CharacterType.PLAYER.getValue() +"' AND " +
                    CoreColumn.GUID.getColumnName() +" NOT IN " +
                    "(SELECT "+ CoreColumn.GUID.getColumnName() +" FROM "+ GameTable.NPC_TYPE_LOCATION.getTableName() +
                    " UNION SELECT "+ ModifierLinkColumn.UNIQUE_GUID.getColumnName()
                    +" FROM "+ GameTable.STAT_LINK.getTableName() +")");
        }
        catch (SQLException e) {
            Log2.errorWithCause("Failed to setup cleanup on "+ GameTable.CHARACTER_KEY_VALUE.getTableName(), this, e);
        }
    }

    /**
     * Needs a statement from an earlier prepare. Failures are only logged.
     */
    public void cleanup() {
        try {
            cleanupStatement.executeUpdate();
        }
        catch (SQLException e) {
            Log2.errorWithCause("Failed to cleanup "+ GameTable.CHARACTER_KEY_VALUE.getTableName(), this, e);
        }
    }

    @Override
    protected List<PersonalStat> readItem(SqlResultRows sqlResultRows) {
        List<PersonalStat> list = new ArrayList<>();

        if (sqlResultRows.moveToFirst()) {
            do {
                // Columns 1 to 3 are key, category and value, matching the bindItem positions after
                // the owner guid in position 0.
                list.add( new PersonalStat(sqlResultRows.getString(1),
                                            sqlResultRows.getString(2),
                                            sqlResultRows.getString(3)));
            }
            while (sqlResultRows.moveToNext());
        }
        
        // A result with no rows gives an empty list rather than null.
        return list;
    }

    @Override
    protected void bindItem(SqlStatement sqlPreparedStatement, String guid, List<PersonalStat> list) throws SQLException {
        // Nothing is filtered here: every entry becomes one insert, and an empty list writes
        // nothing.
        for (int i = 0; i< list.size(); i++) {
            PersonalStat stat = list.get(i);
            sqlPreparedStatement.setString(0, guid);
            sqlPreparedStatement.setString(1, stat.getKey());
            sqlPreparedStatement.setString(2, stat.getCategory());
            sqlPreparedStatement.setString(3, stat.getValue());
            sqlPreparedStatement.executeUpdate();
        }
    }
}
