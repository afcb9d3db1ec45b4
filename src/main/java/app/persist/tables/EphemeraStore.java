/*
 * Stores a flat list of StoredEphemera records in the ephemera table, one row per record. readRows
 * and bindRow use the same eight positions: effect guid, host id, turn limit, start time, time
 * limit, tile x, tile y and depth.
 */
package app.persist.tables;

import app.db.schema.GameTable;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.storage.jdbc.dao.SingleRowDao;
import com.brararix.core.effect.ephemera.storage.StoredEphemera;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EphemeraStore extends SingleRowDao<List<StoredEphemera>> {
    public EphemeraStore(SqlConnection connection) {
        super(connection, GameTable.EPHEMERA);
    }

    @Override
    protected List<StoredEphemera> readRows(SqlResultRows sqlResultRows) {
        List<StoredEphemera> list = new ArrayList<>();

        if (sqlResultRows.moveToFirst()) {
            do {
                // The positions follow the order bindRow writes them. Changing one side without
                // the other would shift values between fields, for example start time into time
                // limit.
                StoredEphemera data = new StoredEphemera(
                        sqlResultRows.getString(0),
                        sqlResultRows.getString(1),
                        sqlResultRows.getLong(2),
                        sqlResultRows.getLong(3),
                        sqlResultRows.getLong(4),
                        sqlResultRows.getLong(5),
                        sqlResultRows.getLong(6),
                        sqlResultRows.getLong(7));
                list.add(data);
            }
            while (sqlResultRows.moveToNext());
        }

        return list;
    }

    @Override
    protected void bindRow(SqlStatement sqlPreparedStatement, List<StoredEphemera> list) throws SQLException {
        // Every record is written with no filtering, and an empty list runs no insert.
        for (int i = 0; i< list.size(); i++) {
            StoredEphemera data = list.get(i);
            sqlPreparedStatement.setString(0, data.getEffectGuid());
            sqlPreparedStatement.setString(1, data.getHostId());
            sqlPreparedStatement.setLong(2, data.getTurnLimit());
            sqlPreparedStatement.setLong(3, data.getStartTime());
            sqlPreparedStatement.setLong(4, data.getTimeLimit());
            sqlPreparedStatement.setLong(5, data.getTileX());
            sqlPreparedStatement.setLong(6, data.getTileY());
            sqlPreparedStatement.setLong(7, data.getDepth());
            sqlPreparedStatement.executeUpdate();
        }
    }
}
