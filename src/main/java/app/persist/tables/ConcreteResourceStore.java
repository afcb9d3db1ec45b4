/*
 * Persists each owner's list of RangedValue entries in the concrete resources table, and can purge
 * rows whose owner no longer exists. The KeyedDao base supplies the owner guid. bindItem writes
 * one row per non-zero entry with that guid in position 0, and readItem rebuilds the list from
 * positions 1 to 6 in the same order. Only prepare builds the delete statement, so it must run
 * before cleanup, and the constructor's flag decides whether the statement is built at all.
 */
package app.persist.tables;

import app.db.schema.CoreColumn;
import app.db.schema.GameTable;
import com.game.app.data.schema.items.ModifierLinkColumn;
import app.creature.CharacterType;
import app.metrics.entry.RangedValue;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.storage.jdbc.dao.KeyedDao;
import app.util.log.Log2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ConcreteResourceStore extends KeyedDao<List<RangedValue>> {
    private final SqlConnection database;
    private SqlStatement cleanupStatement;
    private boolean skipCleanup;

    public ConcreteResourceStore(SqlConnection connection, boolean skipCleanup) {
        super(connection, GameTable.CONCRETE_RESOURCES);
        database = connection;
        // When skipCleanup is true, prepare builds no cleanup statement.
        this.skipCleanup = skipCleanup;
    }

    @Override
    public void prepare() {
        super.prepare();
        // Cleared first so that a statement from an earlier prepare is never reused when cleanup is
        // skipped or prepare fails. cleanup() must not be called in that state.
        cleanupStatement = null;
        if (!skipCleanup) {
            try {
                // The delete keeps the player's rows and the rows of any owner guid listed in the
                // NPC location table or as a unique guid in the stat link table. Every other
                // owner's rows are removed. The player value is written into the SQL as a quoted
                // literal, not bound as a parameter.
                cleanupStatement = database.prepare("DELETE FROM " + GameTable.CONCRETE_RESOURCES.getTableName() +
                        " WHERE " + CoreColumn.GUID.getColumnName() + "!='" + CharacterType.PLAYER.getValue() + "' AND " +
                        CoreColumn.GUID.getColumnName() + " NOT IN " +
                        "(SELECT " + CoreColumn.GUID.getColumnName() + " FROM " + GameTable.NPC_TYPE_LOCATION.getTableName() +
                        " UNION SELECT " + ModifierLinkColumn.UNIQUE_GUID.getColumnName()
                        + " FROM " + GameTable.STAT_LINK.getTableName() + ")");
            } catch (SQLException e) {
                Log2.errorWithCause("Failed to setup cleanup on " + GameTable.CONCRETE_RESOURCES.getTableName(), this, e);
            }
        }
    }

    public void cleanup() {
        try {
            // Errors are logged and swallowed, so the caller gets no signal that the purge failed.
            cleanupStatement.executeUpdate();
        }
        catch (SQLException e) {
            Log2.errorWithCause("Failed to cleanup "+ GameTable.CONCRETE_RESOURCES.getTableName(), this, e);
        }
    }

    @Override
    protected List<RangedValue> readItem(SqlResultRows sqlResultRows) {
        // An empty result gives an empty list, never null. Position 0, the owner guid, is not read
        // back.
        List<RangedValue> list = new ArrayList<>();

        if (sqlResultRows.moveToFirst()) {
            do {
                list.add(new RangedValue(sqlResultRows.getString(1),
                                         sqlResultRows.getString(2),
                                         sqlResultRows.getLong(3),
                                         sqlResultRows.getInt(4),
                                         sqlResultRows.getLong(5),
                                         sqlResultRows.getLong(6)));
            }
            while (sqlResultRows.moveToNext());
        }
        
        return list;
    }

    @Override
    protected void bindItem(SqlStatement sqlPreparedStatement, String guid, List<RangedValue> list) throws SQLException {
        for (int i = 0; i< list.size(); i++) {
            RangedValue value= list.get(i);
            //Only save non-zero data.
            if (value.getValue() != 0 || value.getModifier() !=0 || value.getMin() != 0 || value.getMax() !=0) {
                sqlPreparedStatement.setString(0, guid);
                sqlPreparedStatement.setString(1, value.getKey());
                sqlPreparedStatement.setString(2, value.getCategory());
                sqlPreparedStatement.setLong(3, value.getValue());
                sqlPreparedStatement.setInt(4, value.getModifier());
                sqlPreparedStatement.setLong(5, value.getMin());
                sqlPreparedStatement.setLong(6, value.getMax());
                // There is one insert per kept entry on the same statement, and each pass
                // overwrites all seven parameters.
                sqlPreparedStatement.executeUpdate();
            }
        }
    }
}
