/*
 * Saves a chunk's room connection lines as one row per line and rebuilds the list from those rows,
 * with the chunk's grid coordinates in columns 0 to 2 and the start and end tiles' x and y in
 * columns 3 to 6.
 */
package b.b.a.e0.k.structure;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.graph.geometry.Line;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.storage.jdbc.dao.ChunkDao;
import app.db.schema.GameTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RoomConnectionCodec extends ChunkDao<List<Line>> {
    public RoomConnectionCodec(SqlConnection conn) {
        super(conn, GameTable.ROOM_CONNECTION);
    }

    @Override
    protected List<Line> readChunk(SqlResultRows resultRows) {
        // The column order is start x, start y, end x, end y, matching bindChunk; columns 0 to 2
        // are not read, and no rows gives null.
        if (resultRows.moveToFirst()) {
            List<Line> out = new ArrayList<>();
            do {
                out.add(
                    Line.fromCoordinates(
                        resultRows.getLong(3), resultRows.getLong(4),
                        resultRows.getLong(5), resultRows.getLong(6)
                    )
                );
            } while (resultRows.moveToNext());
            return out;
        }
        return null;
    }

    @Override
    protected void bindChunk(SqlStatement st, GridPoint pos, List<Line> lines) throws SQLException {
        // The chunk coordinates are bound again for every line because each line is a separate
        // update on the same statement.
        for (int i = 0; i < lines.size(); i++) {
            Line rf = lines.get(i);
            st.setLong(0, pos.getX());
            st.setLong(1, pos.getY());
            st.setLong(2, pos.getZ());

            Tile from = rf.getStart();
            Tile to = rf.getEnd();
            st.setLong(3, from.getX());
            st.setLong(4, from.getY());
            st.setLong(5, to.getX());
            st.setLong(6, to.getY());
            st.executeUpdate();
        }
    }
    
}
