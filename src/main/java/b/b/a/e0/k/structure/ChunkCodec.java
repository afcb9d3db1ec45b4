/*
 * Saves and loads a whole block chunk as one row: the grid position in columns 0 to 2 and the
 * chunk's raw data bytes in column 3.
 */
package b.b.a.e0.k.structure;

import app.geometry.GridPoint;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.storage.jdbc.dao.ChunkDao;
import app.db.schema.GameTable;
import world.BlockChunk;
import java.sql.SQLException;

public class ChunkCodec extends ChunkDao<BlockChunk> {

    public ChunkCodec(SqlConnection conn) {
        super(conn, GameTable.CHUNK);
    }

    @Override
    protected BlockChunk readChunk(SqlResultRows resultRows) {
        if (resultRows.moveToFirst()) {
            // The position comes from the stored row, not from the point used to look the chunk
            // up; only the first row is read, and no row gives null.
            return new BlockChunk(
                GridPoint.of(
                    resultRows.getLong(0),
                    resultRows.getLong(1),
                    resultRows.getLong(2)
                ),
                resultRows.getBytes(3)
            );
        }
        return null;
    }

    @Override
    protected void bindChunk(SqlStatement st, GridPoint pos, BlockChunk chunk) throws SQLException {
        st.setLong(0, pos.getX());
        st.setLong(1, pos.getY());
        st.setLong(2, pos.getZ());
        st.setBytes(3, chunk.getData());
        st.executeUpdate();
    }
}
