/*
 * Persists each owner's list of ScaledStat entries in the dynamic resources table, and can purge
 * rows for owners that no longer exist. bindItem writes one row per entry that differs from the
 * defaults, with the owner guid at position 0. readItem rebuilds entries from positions 1 to 7:
 * key, category, base value, the primary range as two longs and the secondary range as two floats.
 * prepare builds the delete statement that cleanup runs.
 */
package app.persist.tables;

import app.db.schema.CoreColumn;
import app.db.schema.GameTable;
import com.game.app.data.schema.items.ModifierLinkColumn;
import app.creature.CharacterType;
import app.metrics.entry.ScaledStat;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.storage.jdbc.dao.KeyedDao;
import app.util.log.Log2;
import app.util2.FloatRange;
import app.util2.LongRange;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DynamicResourceStore extends KeyedDao<List<ScaledStat>> {
    private final SqlConnection database;
    private SqlStatement cleanupStatement;

    public DynamicResourceStore(SqlConnection connection) {
        super(connection, GameTable.DYNAMIC_RESOURCES);
        database = connection;
    }

    @Override
    public void prepare() {
        super.prepare();
        try {
            // Rows survive only for the player or for owner guids found in the NPC location table
            // or as a unique guid in the stat link table. If this fails, the error is logged and
            // cleanupStatement keeps its previous value.
            cleanupStatement = database.prepare("DELETE FROM "+ GameTable.DYNAMIC_RESOURCES.getTableName() +
                    " WHERE "+ CoreColumn.GUID.getColumnName() +"!='"+ CharacterType.PLAYER.getValue() +"' AND " +
                    CoreColumn.GUID.getColumnName() +" NOT IN " +
                    "(SELECT "+ CoreColumn.GUID.getColumnName() +" FROM "+ GameTable.NPC_TYPE_LOCATION.getTableName() +
                    " UNION SELECT "+ ModifierLinkColumn.UNIQUE_GUID.getColumnName()
                    +" FROM "+ GameTable.STAT_LINK.getTableName() +")");
        }
        catch (SQLException e) {
            Log2.errorWithCause("Failed to setup cleanup on "+ GameTable.DYNAMIC_RESOURCES.getTableName(), this, e);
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
            Log2.errorWithCause("Failed to cleanup "+ GameTable.DYNAMIC_RESOURCES.getTableName(), this, e);
        }
    }

    @Override
    protected List<ScaledStat> readItem(SqlResultRows sqlResultRows) {
        List<ScaledStat> list = new ArrayList<>();

        if (sqlResultRows.moveToFirst()) {

            do {
                // Each row becomes one ScaledStat, with column 0, the owner guid, skipped. A
                // result with no rows gives an empty list.
                list.add(new ScaledStat(sqlResultRows.getString(1),
                            sqlResultRows.getString(2),
                            sqlResultRows.getDouble(3),
                            new LongRange(sqlResultRows.getLong(4),sqlResultRows.getLong(5)),
                new FloatRange(sqlResultRows.getFloat(6),sqlResultRows.getFloat(7))));
            }
            while (sqlResultRows.moveToNext());
        }

        return list;
    }

    @Override
    protected void bindItem(SqlStatement sqlPreparedStatement, String guid, List<ScaledStat> list) throws SQLException {
        for (int i = 0; i< list.size(); i++) {
            ScaledStat entry= list.get(i);
            //Only save non-default data.
            if (entry.getBaseValue() != 0 || entry.getPrimaryScaler().getMin() != 0
                    || entry.getPrimaryScaler().getMax() !=0 || entry.getSecondaryScaler().getMin() != 1
                    || entry.getSecondaryScaler().getMax() !=1) {
                sqlPreparedStatement.setString(0, guid);
                sqlPreparedStatement.setString(1,  entry.getKey());
                sqlPreparedStatement.setString(2,  entry.getCategory());
                sqlPreparedStatement.setDouble(3,  entry.getBaseValue());
                sqlPreparedStatement.setLong(4,  entry.getPrimaryScaler().getMin());
                sqlPreparedStatement.setLong(5,  entry.getPrimaryScaler().getMax());
                sqlPreparedStatement.setFloat(6,  entry.getSecondaryScaler().getMin());
                sqlPreparedStatement.setFloat(7,  entry.getSecondaryScaler().getMax());
                sqlPreparedStatement.executeUpdate();
            }
        }
    }
}
