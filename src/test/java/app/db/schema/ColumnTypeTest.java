package app.db.schema;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.schema.projectile.ProjectileColumn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SQL types the column enums take from ColumnType are ones SQLite gives their affinity to. */
@RunWith(RobolectricTestRunner.class)
public class ColumnTypeTest {

    @Test
    public void columnTypesGiveTheirAffinity() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (" + ProjectileColumn.GUID.getColumnName() + " "
                + ProjectileColumn.GUID.getSqlType() + ", " + ProjectileColumn.DEAD_AT_TURN.getColumnName()
                + " " + ProjectileColumn.DEAD_AT_TURN.getSqlType() + ", r " + ColumnType.REAL.getSqlName() + ")");
        db.execSQL("INSERT INTO t VALUES (?, ?, ?)", new Object[] {12, "7", "1.5"});
        try (Cursor c = db.rawQuery("SELECT typeof(guid), typeof(dead_at_turn), typeof(r) FROM t", null)) {
            c.moveToFirst();
            assertEquals("text", c.getString(0));
            assertEquals("integer", c.getString(1));
            assertEquals("real", c.getString(2));
        }
        db.close();
    }
}
