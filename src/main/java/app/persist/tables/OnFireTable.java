/*
 * Saves and restores a flat list of tile keys, one row of x, y and z per key, through
 * SingleRowDao's readRows and bindRow hooks.
 */
package app.persist.tables;

import app.geometry.TileKey;
import app.db.schema.GameTable;
import app.storage.jdbc.dao.SingleRowDao;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OnFireTable extends SingleRowDao<List<TileKey>> {



    public OnFireTable(final SqlConnection connection) {
        super(connection, GameTable.ON_FIRE);
    }



    @Override
    protected List<TileKey> readRows(final SqlResultRows rows) {
        final List<TileKey> items = new ArrayList<>();
        // No rows yield an empty list, never null; the list keeps the order in which rows are
        // returned.
        if (rows.moveToFirst()) {
            do {
                items.add(TileKey.of(rows.getLong(0), rows.getLong(1), rows.getLong(2)));
            }
            while (rows.moveToNext());
        }
        return items;
    }

    @Override
    protected void bindRow(final SqlStatement statement, final List<TileKey> tiles) throws SQLException {
        // An empty list writes no rows, and duplicate keys are written as separate rows.
        for (final TileKey tile : tiles) {
            statement.setLong(0, tile.getX());
            statement.setLong(1, tile.getY());
            statement.setLong(2, tile.getZ());
            statement.executeUpdate();
        }
    }
}
