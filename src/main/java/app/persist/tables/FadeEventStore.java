/*
 * Persists one EffectLink as two rows in the fade event table, one per EffectGroup. bindRow writes
 * the source group with direction 1 and the target group with direction 0, and each row also
 * carries the link's range and both snapshot tiles. readRows scans rows until it has seen one of
 * each direction and builds the link from them, returning null when either is missing.
 */
package app.persist.tables;

import app.db.schema.GameTable;
import app.geometry.Tile;
import app.render.color.Color;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.storage.jdbc.dao.SingleRowDao;
import app.store.effect.EffectStore;
import app.tile.effect.EffectGroup;
import app.tile.effect.EffectLink;
import app.util2.ListCodec;
import java.sql.SQLException;

public class FadeEventStore extends SingleRowDao<EffectLink> implements EffectStore {
    public FadeEventStore(SqlConnection connection) {
        super(connection, GameTable.FADE_EVENT);
    }

    @Override
    protected EffectLink readRows(SqlResultRows sqlResultRows) {
        EffectGroup source;
        EffectGroup target;
        EffectLink link = null;

        if (sqlResultRows.moveToFirst()) {
            source = null;
            target = null;

            do {
                String codedNameList = sqlResultRows.getString(0);
                Color origin = Color.parse(sqlResultRows.getString(1));
                Color destination = Color.parse(sqlResultRows.getString(2));
                long startTicks = sqlResultRows.getLong(3);
                long endTicks = sqlResultRows.getLong(4);
                long range = sqlResultRows.getLong(5);

                long x1 = sqlResultRows.getLong(6);
                long y1 = sqlResultRows.getLong(7);

                long x2 = sqlResultRows.getLong(8);
                long y2= sqlResultRows.getLong(9);

                int direction = sqlResultRows.getInt(10);

                // The group's effect names are stored as one string through ListCodec, and the
                // colors as hex text that Color.parse reads back.
                EffectGroup group = new EffectGroup(ListCodec.decode(codedNameList), origin, destination, startTicks, endTicks);

                // Any direction other than 1 is treated as the target row. A later row of the same
                // direction replaces the earlier one.
                if (direction == 1) source = group;
                else target = group;

                if (source != null && target != null) {
                    // Range and tiles come from the row that completes the pair. Since bindRow
                    // writes the same values on both rows, either row gives the same link. Rows
                    // after the pair are ignored.
                    link = new EffectLink(source, target, Tile.of(x1, y1), Tile.of(x2, y2), range);
                    break;
                }
            }
            while (sqlResultRows.moveToNext());
        }

        // The result is null for an empty table, or when only source rows or only target rows
        // exist.
        return link;
    }

    @Override
    protected void bindRow(SqlStatement sqlPreparedStatement, EffectLink effectLink) throws SQLException {
        EffectGroup data = effectLink.getSourceGroup();

        // The group fields differ between the two inserts, while positions 5 to 9 (range and
        // snapshot tiles) repeat the same values in both.
        sqlPreparedStatement.setString(0, ListCodec.encode(data.getEffectNames()));

        sqlPreparedStatement.setString(1, data.getOrigin().toHex());
        sqlPreparedStatement.setString(2, data.getDestination().toHex());

        sqlPreparedStatement.setLong(3, data.getStartTicks());
        sqlPreparedStatement.setLong(4, data.getEndTicks());

        sqlPreparedStatement.setLong(5, effectLink.getRange());

        sqlPreparedStatement.setLong(6, effectLink.getSourceSnapshot().getX());
        sqlPreparedStatement.setLong(7, effectLink.getSourceSnapshot().getY());

        sqlPreparedStatement.setLong(8, effectLink.getTargetSnapshot().getX());
        sqlPreparedStatement.setLong(9, effectLink.getTargetSnapshot().getY());

        //The direction value is to discriminate between which row is the source  and which is the target.
        sqlPreparedStatement.setInt(10, 1);
        sqlPreparedStatement.executeUpdate();

        data = effectLink.getTargetGroup();

        sqlPreparedStatement.setString(0, ListCodec.encode(data.getEffectNames()));
        sqlPreparedStatement.setString(1, data.getOrigin().toHex());
        sqlPreparedStatement.setString(2, data.getDestination().toHex());

        sqlPreparedStatement.setLong(3, data.getStartTicks());
        sqlPreparedStatement.setLong(4, data.getEndTicks());

        sqlPreparedStatement.setLong(5, effectLink.getRange());
        sqlPreparedStatement.setLong(6, effectLink.getSourceSnapshot().getX());
        sqlPreparedStatement.setLong(7, effectLink.getSourceSnapshot().getY());

        sqlPreparedStatement.setLong(8, effectLink.getTargetSnapshot().getX());
        sqlPreparedStatement.setLong(9, effectLink.getTargetSnapshot().getY());

        sqlPreparedStatement.setInt(10, 0);
        sqlPreparedStatement.executeUpdate();
    }
}
