/*
 * Persists a string-to-string map through SingleRowDao's readRows and bindRow hooks, one row per
 * entry with the key in column 0 and the value in column 1.
 */
package app.persist.tables;

import app.db.schema.GameTable;
import app.storage.jdbc.dao.SingleRowDao;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RandomGraphicsTable extends SingleRowDao<Map<String, String>> {



    public RandomGraphicsTable(final SqlConnection connection) {
        super(connection, GameTable.ITEM_RANDOM_GRAPHICS);
    }



    @Override
    protected Map<String, String> readRows(final SqlResultRows rows) {
        final Map<String, String> items = new HashMap<>();
        if (rows.moveToFirst()) {
            do {
                // Because this is HashMap.put, a later row with the same key overwrites an earlier
                // one; the iteration order of the result is unspecified.
                items.put(rows.getString(0), rows.getString(1));
            }
            while (rows.moveToNext());
        }
        return items;
    }

    @Override
    protected void bindRow(final SqlStatement statement, final Map<String, String> map) throws SQLException {
        // Each entry gets one executeUpdate; an empty map writes nothing.
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            statement.setString(0, entry.getKey());
            statement.setString(1, entry.getValue());
            statement.executeUpdate();
        }
    }
}
