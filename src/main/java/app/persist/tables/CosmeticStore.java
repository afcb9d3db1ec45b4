/*
 * Loads and saves a list of Variant entries, one row each, in either the cosmetics or the
 * customizations table, chosen once in the constructor. readRows turns each row into a Variant and
 * sorts the result with a shared comparator. bindRow writes key, selected flag and index in the
 * same three positions that readRows reads.
 */
package app.persist.tables;

import app.avatar.Variant;
import app.db.schema.GameTable;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.storage.jdbc.dao.SingleRowDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CosmeticStore extends SingleRowDao<List<Variant>> {
    private static final Comparator<Variant> comparator;
    //--------------------------------------- Constructor --------------------------------------------------------------

    public CosmeticStore(SqlConnection connection, boolean cosmetic) {
        super(connection, (((cosmetic)? GameTable.COSMETICS : GameTable.CUSTOMIZATIONS)));
    }

    //---------------------------------------- Auxiliary ---------------------------------------------------------------

    @Override
    protected List<Variant> readRows(SqlResultRows sqlResultRows) {
        List<Variant> list = new ArrayList<>();

        if (sqlResultRows.moveToFirst()) {
            do {
                boolean flag = false;
                String cosmeticGuid = sqlResultRows.getString(0);
                int activeByte = sqlResultRows.getInt(1);
                // Only a stored 1 counts as selected; 0 or any other number reads as not selected.
                if (activeByte == 1) {
                    flag = true;
                }
                int slot = sqlResultRows.getInt(2);
                Variant v = Variant.obtain(cosmeticGuid, flag, slot);
                list.add(v);
            }
            while (sqlResultRows.moveToNext());

            // The list is sorted only when rows were read. Order is by index, then by key ignoring
            // case: entries (2,"b"), (1,"Z"), (1,"a") come out as (1,"a"), (1,"Z"), (2,"b").
            Collections.sort(list, comparator);
        }

       return list;
    }

    @Override
    protected void bindRow(SqlStatement sqlPreparedStatement, List<Variant> list) throws SQLException {
        int size = list.size();
        for (int i = 0; i< size; i++) {
            Variant v = list.get(i);
            sqlPreparedStatement.setString(0, v.getKey());
            // The flag is stored as 1 or 0 to match the check in readRows.
            sqlPreparedStatement.setInt(1, ((v.isSelected())? 1 : 0));
            sqlPreparedStatement.setInt(2, v.getIndex());
            sqlPreparedStatement.executeUpdate();
        }
    }

    //--------------------------------------- Innerclass ---------------------------------------------------------------

    static {
        comparator = new Comparator<Variant>() {
            @Override
            public int compare(Variant o1, Variant o2) {
                int i2 = Integer.compare(o1.getIndex(), o2.getIndex());
                return ((i2 != 0)? i2 :  o1.getKey().compareToIgnoreCase(o2.getKey()));
            }
        };
    }
}
