package b.b.a.e0.k.structure;

import app.geometry.GridPoint;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.storage.jdbc.dao.ChunkDao;
import app.db.schema.GameTable;
import world.chunk.DiscoveryMask;
import world.DiscoveryMap;
import java.sql.SQLException;

public class DiscoveredCodec extends ChunkDao<DiscoveryMask> {

    /**
     * The forced flag picks a separate table, which keeps forced and normal discovery apart for
     * the same chunk.
     */
    public DiscoveredCodec(SqlConnection conn, boolean forced) {
        super(conn, forced ? GameTable.DISCOVERED_FORCED : GameTable.DISCOVERED);
    }

    @Override
    protected DiscoveryMask readChunk(SqlResultRows resultRows) {
        if (resultRows.moveToFirst()) {
            // Column 3 holds the raw bit bytes. The chunk position columns are not read back.
            return new DiscoveryMap(resultRows.getBytes(3));
        }
        return null;
    }

    @Override
    protected void bindChunk(SqlStatement st, GridPoint pos, DiscoveryMask map) throws SQLException {
        st.setLong(0, pos.getX());
        st.setLong(1, pos.getY());
        st.setLong(2, pos.getZ());
        st.setBytes(3, map.getBits());
        st.executeUpdate();
    }
}
