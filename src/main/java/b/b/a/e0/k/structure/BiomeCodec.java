/*
 * Stores a chunk's list of tile snapshots as one table row per snapshot and rebuilds the list from
 * those rows. Each row repeats the chunk's grid coordinates in columns 0 to 2, then holds the
 * tile's x and y, an int value, a name and three flags stored as 1 or 0.
 */
package b.b.a.e0.k.structure;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.map.tilecache.TileSnapshot;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.storage.jdbc.dao.ChunkDao;
import app.db.schema.GameTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BiomeCodec extends ChunkDao<List<TileSnapshot>> {
    public BiomeCodec(SqlConnection conn) {
        super(conn, GameTable.BIOME_INFO);
    }

    @Override
    protected List<TileSnapshot> readChunk(SqlResultRows resultRows) {
        // No rows gives null rather than an empty list.
        if (resultRows.moveToFirst()) {
            List<TileSnapshot> out = new ArrayList<>();
            do {
                long timestamp = resultRows.getLong(2);
                Tile tile = Tile.of(resultRows.getLong(3), resultRows.getLong(4));
                // The flags are compared against 1, so any stored value other than 1 reads back as
                // false.
                out.add(TileSnapshot.createAt(
                        tile, timestamp,
                        resultRows.getInt(5),
                        resultRows.getString(6),
                        resultRows.getInt(7) == 1,
                        resultRows.getInt(8) == 1,
                        resultRows.getInt(9) == 1
                ));
                // The tile is released only after createAt has been given it, so this call has to
                // stay after the add.
                tile.release();
            } while (resultRows.moveToNext());
            return out;
        }
        return null;
    }

    @Override
    protected void bindChunk(SqlStatement st, GridPoint pos, List<TileSnapshot> snapshots) throws SQLException {
        // An empty list executes no update, so nothing is written for that chunk.
        int size = snapshots.size();
        for (int i = 0; i < size; i++) {
            TileSnapshot rf = snapshots.get(i);
            st.setLong(0, pos.getX());
            st.setLong(1, pos.getY());
            st.setLong(2, pos.getZ());
            st.setLong(3, rf.getPos().getX());
            st.setLong(4, rf.getPos().getY());
            st.setInt(5, rf.getValue());
            st.setString(6, rf.getName());
            st.setInt(7, rf.isDirty() ? 1 : 0);
            st.setInt(8, rf.isLocked() ? 1 : 0);
            st.setInt(9, rf.isReady() ? 1 : 0);
            st.executeUpdate();
        }
    }

}
