/*
 * Persists a chunk's schedule state as a single row holding the grid position in columns 0 to 2
 * and the stage's integer index in column 3.
 */
package b.b.a.e0.k.structure;

import app.geometry.GridPoint;
import app.map.tilecache.TileStage;
import app.map.tilecache.TileState;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.storage.jdbc.dao.ChunkDao;
import app.db.schema.GameTable;
import java.sql.SQLException;

public class ChunkScheduleCodec extends ChunkDao<TileState> {

    public ChunkScheduleCodec(SqlConnection conn) {
        super(conn, GameTable.CHUNK_SCHEDULE_INFO);
    }

    @Override
    protected TileState readChunk(SqlResultRows resultRows) {
        if (resultRows.moveToFirst()) {
            // The stage is rebuilt from its stored index through TileStage.fromIndex, the reverse
            // of getIndex in bindChunk; only the first row is read, and no row gives null.
            return TileState.obtain(
                GridPoint.of(
                    resultRows.getLong(0),
                    resultRows.getLong(1),
                    resultRows.getLong(2)
                ),
                TileStage.fromIndex(resultRows.getInt(3))
            );
        }
        return null;
    }

    @Override
    protected void bindChunk(SqlStatement st, GridPoint pos, TileState state) throws SQLException {
        st.setLong(0, pos.getX());
        st.setLong(1, pos.getY());
        st.setLong(2, pos.getZ());
        // Only the stage comes from the state; the position columns are taken from pos.
        st.setInt(3, state.getStage().getIndex());
        st.executeUpdate();
    }
}
