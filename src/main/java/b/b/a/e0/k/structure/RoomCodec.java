/*
 * Saves a chunk's rooms as one row per room and rebuilds the room list from those rows. After the
 * chunk coordinates in columns 0 to 2, each row holds the min corner, width and height, max
 * corner, guid, the start and explored flags, the biome connection's int value and the playable
 * flag, up to column 13.
 */
package b.b.a.e0.k.structure;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.storage.jdbc.dao.ChunkDao;
import app.db.schema.GameTable;
import world.dungeon.Room;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RoomCodec extends ChunkDao<List<Room>> {
    public RoomCodec(SqlConnection conn) {
        super(conn, GameTable.ROOM);
    }

    @Override
    protected List<Room> readChunk(SqlResultRows resultRows) {
        // Unlike the other chunk codecs here, an empty result yields an empty list, never null.
        List<Room> items = new ArrayList<>();
        if (resultRows.moveToFirst()) {
            do {
                Tile minCorner = Tile.of(resultRows.getLong(3), resultRows.getLong(4));
                int width = resultRows.getInt(5);
                int height = resultRows.getInt(6);
                Tile maxCorner = Tile.of(resultRows.getLong(7), resultRows.getLong(8));
                String guid = resultRows.getString(9);
                // Flags are stored as 1 or 0; any other stored value reads as false.
                boolean start = resultRows.getInt(10) == 1;
                boolean explored = resultRows.getInt(11) == 1;
                Room.BiomeConnection connection = Room.BiomeConnection.fromValue(resultRows.getInt(12));
                boolean playable = resultRows.getInt(13) == 1;
                // The constructor takes playable before connection, start and explored, an order
                // that differs from the columns, so match arguments by name when editing.
                Room r = new Room(
                        minCorner, maxCorner, width, height, guid,
                        playable, connection, start, explored
                );
                items.add(r);
            } while (resultRows.moveToNext());
            return items;
        }
        return items;
    }

    @Override
    protected void bindChunk(SqlStatement st, GridPoint pos, List<Room> items) throws SQLException {
        // An empty list writes no rows.
        for (Room r : items) {
            st.setLong(0, pos.getX());
            st.setLong(1, pos.getY());
            st.setLong(2, pos.getZ());

            st.setLong(3, r.getMinCorner().getX());
            st.setLong(4, r.getMinCorner().getY());

            st.setInt(5, r.getWidth());
            st.setInt(6, r.getHeight());

            st.setLong(7, r.getMaxCorner().getX());
            st.setLong(8, r.getMaxCorner().getY());

            st.setString(9, r.getGuid());
            st.setInt(10, r.isStart() ? 1 : 0);
            st.setInt(11, r.isExplored() ? 1 : 0);
            st.setInt(12, r.getBiomeConnection().getValue());
            st.setInt(13, r.isPlayable() ? 1 : 0);
            st.executeUpdate();
        }
    }

}
