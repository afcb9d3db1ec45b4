/*
 * Converts between a string key paired with a string value and one row of the string key-value
 * table, with the key in column 0 and the value in column 1, both read and bound through the same
 * string accessors.
 */
package b.b.a.e0.k.keyvalue;

import app.db.schema.GameTable;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.storage.jdbc.dao.KeyedDao;
import app.util2.KeyValue;
import java.sql.SQLException;

public class KeyValueStringCodec extends KeyedDao<KeyValue<String>> {
    public KeyValueStringCodec(SqlConnection conn) {
        super(conn, GameTable.KEY_VALUE_STRING);
    }

    @Override
    protected KeyValue<String> readItem(SqlResultRows resultRows) {
        // Only the first row counts; extra rows are ignored and an empty result gives null.
        if (resultRows.moveToFirst()) {
            return new KeyValue<String>(resultRows.getString(0), resultRows.getString(1));
        }
        return null;
    }

    @Override
    protected void bindItem(SqlStatement st, String key, KeyValue<String> keyValue) throws SQLException {
        st.setString(0, keyValue.getKey());
        st.setString(1, keyValue.getValue());
        st.executeUpdate();
    }


}
