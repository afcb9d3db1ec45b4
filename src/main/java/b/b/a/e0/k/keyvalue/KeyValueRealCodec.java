/*
 * Converts between a string key paired with a double value and one row of the real key-value
 * table, with the key in column 0 and the value in column 1.
 */
package b.b.a.e0.k.keyvalue;

import app.db.schema.GameTable;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.storage.jdbc.dao.KeyedDao;
import app.util2.KeyValue;
import java.sql.SQLException;

public class KeyValueRealCodec extends KeyedDao<KeyValue<Double>> {
    public KeyValueRealCodec(SqlConnection conn) {
        super(conn, GameTable.KEY_VALUE_REAL);
    }

    @Override
    protected KeyValue<Double> readItem(SqlResultRows resultRows) {
        // Only the first row counts; extra rows are ignored and an empty result gives null.
        if (resultRows.moveToFirst()) {
            return new KeyValue<Double>(resultRows.getString(0), resultRows.getDouble(1));
        }
        return null;
    }

    @Override
    protected void bindItem(SqlStatement st, String key, KeyValue<Double> keyValue) throws SQLException {
        st.setString(0, keyValue.getKey());
        // The Double value is unboxed here, so a pair holding a null value throws
        // NullPointerException.
        st.setDouble(1, keyValue.getValue());
        st.executeUpdate();
    }


}
