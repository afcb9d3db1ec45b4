/*
 * Stores a chunk's list of tile bounds, each a from tile and a to tile, as one row per bound and
 * rebuilds the list from those rows. Columns 0 to 2 hold the chunk's grid coordinates and columns
 * 3 to 6 hold from x, from y, to x and to y.
 */
package b.b.a.e0.k.structure;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.map.tilecache.TileBounds;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.storage.jdbc.dao.ChunkDao;
import app.db.schema.GameTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BiomeConnectionCodec extends ChunkDao<List<TileBounds>> {
    public BiomeConnectionCodec(SqlConnection conn) {
        super(conn, GameTable.BIOME_CONNECTION_INFO);
    }

    @Override
    protected List<TileBounds> readChunk(SqlResultRows resultRows) {
        // No rows gives null, not an empty list.
        if (resultRows.moveToFirst()) {
            List<TileBounds> out = new ArrayList<>();
            do {
                // Column 2, which bindChunk fills from the chunk's z, is passed as the last
                // argument of TileBounds.create.
                long gridZ = resultRows.getLong(2);
                out.add(TileBounds.create(
                        resultRows.getLong(3), resultRows.getLong(4),
                        resultRows.getLong(5), resultRows.getLong(6),
                        gridZ
                        ));
            } while (resultRows.moveToNext());
            return out;
        }
        return null;
    }

    @Override
    protected void bindChunk(SqlStatement st, GridPoint pos, List<TileBounds> bounds) throws SQLException {
        // Every bound reuses the same statement, so the chunk coordinates are set again before
        // each update.
        for (int i = 0; i < bounds.size(); i++) {
            TileBounds rf = bounds.get(i);
            st.setLong(0, pos.getX());
            st.setLong(1, pos.getY());
            st.setLong(2, pos.getZ());

            Tile from = rf.getFrom();
            Tile to = rf.getTo();
            st.setLong(3, from.getX());
            st.setLong(4, from.getY());
            st.setLong(5, to.getX());
            st.setLong(6, to.getY());
            st.executeUpdate();
        }
    }

}
