/*
 * Static helpers that build SQL statements as strings by joining table names from GameTable with
 * column names and types from Column values; nothing here runs a statement. The table, insert and
 * select builders each walk a column list, placing commas (or AND for conditions) between entries,
 * and insert and select leave '?' placeholders for the caller to bind. upgradeStatements combines
 * the table and column builders into the ordered statements that bring a stored database from a
 * given version up to SCHEMA_VERSION. The point and guid column lists are built once and returned
 * as shared unmodifiable instances.
 */
package app.db.schema;

import app.db.schema.columns.MapColumn;
import app.db.schema.columns.RoomColumn;
import app.db.schema.entity.CharacterEffectColumn;
import app.db.schema.entity.NpcColumn;
import app.util.log.Log2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SchemaSql {

    private static final int SCHEMA_VERSION = 9;  // Update every time a schema changes

    /**
     * Parenthesised list of the three MapColumn coordinate names, built once at class load and
     * appended after ON, so the coordinate index covers x, y and z in that order.
     */
    private static final String coordinateSuffix = " (" + MapColumn.X_INDEX.getColumnName() + ", "
                                                   + MapColumn.Y_INDEX.getColumnName() + ", "
                                                   + MapColumn.Z_INDEX.getColumnName() + ")";

    /**
     * Wrapped as unmodifiable, so getPointColumns gives every caller the same instance, and add or
     * remove on it throws UnsupportedOperationException.
     */
    private static final List<Column> pointColumns = Collections.unmodifiableList(
        new ArrayList<Column>() {{
            add(CoreColumn.X_INDEX);
            add(CoreColumn.Y_INDEX);
            add(CoreColumn.Z_INDEX);
        }}
    );

    /**
     * Single-element list holding CoreColumn.GUID, shared the same way as pointColumns.
     */
    private static final List<Column> guidColumns = Collections.unmodifiableList(
        new ArrayList<Column>() {{
            add(CoreColumn.GUID);
        }}
    );

    /**
     * Produces one ALTER TABLE statement with no default or constraint; for a table named npc and
     * NpcColumn.HOME_X it gives 'ALTER TABLE npc ADD COLUMN home_x ' followed by that column's SQL
     * type.
     */
    public static String addColumnSql(final GameTable table, final Column column) {
        return "ALTER TABLE "
               + table.getTableName()
               + " ADD COLUMN "
               + column.getColumnName()
               + " "
               + column.getSqlType();
    }

    /**
     * The index name is IDX_, then the column name, an underscore and the table name, so a unique
     * index on guid of a table named npc becomes 'CREATE UNIQUE INDEX IF NOT EXISTS IDX_guid_npc
     * ON npc(guid)'; IF NOT EXISTS lets it run again without error once that name exists.
     */
    public static String createIndexSql(final GameTable table, final ColumnIndex index) {
        return (index.isUnique()
                ? "CREATE UNIQUE INDEX IF NOT EXISTS "
                : "CREATE INDEX IF NOT EXISTS ") + "IDX_" + index.getColumn()
            .getColumnName() + "_" + table.getTableName()
               + " ON " + table.getTableName() + "(" + index.getColumn().getColumnName() + ")";
    }

    /**
     * Follows the createIndexSql pattern but uses the fixed name IDX_XYZ_ plus the table name and
     * the three-column suffix, giving one coordinate index per table.
     */
    public static String createCoordinateIndexSql(final GameTable table, final boolean unique) {
        return (unique
                ? "CREATE UNIQUE INDEX IF NOT EXISTS "
                : "CREATE INDEX IF NOT EXISTS ")
               + "IDX_XYZ_"
               + table.getTableName()
               + " ON "
               + table.getTableName()
               + coordinateSuffix;
    }

    /**
     * Writes each column as 'name type' with bare commas and no constraints; X_INDEX and Y_INDEX
     * on a table named t give 'CREATE TABLE IF NOT EXISTS t (x_index INTEGER,y_index INTEGER)',
     * and a table with no columns yields '()'.
     */
    public static String createTableSql(final GameTable table) {
        final StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        builder.append(table.getTableName())
               .append(" (");
        boolean isFirstColumn = true;
        for (final Column column : table.getColumns()) {
            if (!isFirstColumn) {
                builder.append(',');
            }
            else {
                isFirstColumn = false;
            }
            builder.append(column.getColumnName())
                   .append(' ')
                   .append(column.getSqlType());
        }
        return builder.append(')')
                      .toString();
    }

    public static int schemaVersion() {
        return SCHEMA_VERSION;
    }

    public static List<Column> getGuidColumns() {
        return guidColumns;
    }

    /**
     * World-database cases deliberately fall through, so starting from version N collects every
     * later step in version order. Starting from 1 adds all columns and ends by creating
     * AI_GROUPS; starting from 8 only creates AI_GROUPS.
     */
    public static List<String> upgradeStatements(final int fromVersion, final boolean isAccountDatabase) {
        // At the current version this returns an immutable empty list at once, so callers must not
        // add to the result.
        if (fromVersion == SCHEMA_VERSION) {
            Log2.info("No updates needed for database");
            return Collections.emptyList();
        }
        else {
            Log2.info("Upgrading database from v" + fromVersion + " to v" + SCHEMA_VERSION);
            // Statements are appended in the order the switch reaches them, which is the order the
            // upgrade steps apply.
            final List<String> statements = new ArrayList<>();
            // Holds the table whose CREATE TABLE is appended after the switch; in the world branch
            // each case reached by fall-through overwrites it, so only the value set by the case
            // that breaks reaches that final call.
            GameTable table;
            // Account databases only change for versions 1 to 5. Versions 6 to 8 return an empty
            // list.
            if (isAccountDatabase) {
                // Every version from 1 to 5 gives the same two statements: create COSMETICS, then,
                // after the switch, create CUSTOMIZATIONS.
                switch (fromVersion) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        statements.add(createTableSql(GameTable.COSMETICS));
                        table = GameTable.CUSTOMIZATIONS;
                        break;
                    }
                    // This also covers any version below 1 or above SCHEMA_VERSION; they return
                    // the still-empty list without the trailing CREATE TABLE.
                    default: {
                        return statements;
                    }
                }
            }
            else {
                // Worked count: from 4 the steps are ELITE_DEFINITION_GUID, DISCOVERED_FORCED,
                // IS_MONSTROUS, IS_RUNT and then the AI_GROUPS table, five statements in all; from
                // 1 there are fifteen.
                switch (fromVersion) {
                    case 1: {
                        table = GameTable.NPC_TYPE_LOCATION;
                        statements.add(addColumnSql(table, NpcColumn.HOME_X));
                        statements.add(addColumnSql(table, NpcColumn.HOME_Y));
                        statements.add(addColumnSql(table, NpcColumn.FOCUS_X));
                        statements.add(addColumnSql(table, NpcColumn.FOCUS_Y));
                    }
                    case 2: {
                        table = GameTable.ROOM;
                        statements.add(addColumnSql(table, RoomColumn.ROOM_TYPE));
                        statements.add(addColumnSql(table, RoomColumn.IS_SHOULD_DECORATE));
                        table = GameTable.NPC_TYPE_LOCATION;
                        statements.add(addColumnSql(table, NpcColumn.IS_EFFECTS_CHANGED));
                        statements.add(addColumnSql(table, NpcColumn.IS_ITEMS_CHANGED));
                    }
                    case 3: {
                        table = GameTable.NPC_TYPE_LOCATION;
                        statements.add(addColumnSql(table, NpcColumn.IS_ELITE));
                        table = GameTable.CHARACTER_EFFECT;
                        statements.add(addColumnSql(table, CharacterEffectColumn.IS_FOREVER));
                    }
                    case 4: {
                        table = GameTable.NPC_TYPE_LOCATION;
                        statements.add(addColumnSql(table, NpcColumn.ELITE_DEFINITION_GUID));
                    }
                    // Versions 5 and 6 share one step, so a database at 6 also creates
                    // DISCOVERED_FORCED; IF NOT EXISTS makes that a no-op when the table is
                    // already there.
                    case 5:
                    case 6: {
                        statements.add(createTableSql(GameTable.DISCOVERED_FORCED));
                    }
                    case 7: {
                        table = GameTable.NPC_TYPE_LOCATION;
                        statements.add(addColumnSql(table, NpcColumn.IS_MONSTROUS));
                        statements.add(addColumnSql(table, NpcColumn.IS_RUNT));
                    }
                    // This is the only break in the world switch; it leaves table set to AI_GROUPS
                    // for the shared CREATE TABLE after the switch.
                    case 8: {
                        table = GameTable.AI_GROUPS;
                        break;
                    }
                    // Versions 0 and below, and versions above SCHEMA_VERSION, land here and yield
                    // an empty list; version 9 never reaches this because of the early return.
                    default: {
                        return statements;
                    }
                }
            }

            statements.add(createTableSql(table)); // all breaks will get here
            return statements;
        }
    }

    public static List<Column> getPointColumns() {
        return pointColumns;
    }

    /**
     * The column names come from the table's full column list, while the number of '?'
     * placeholders equals the size of columns; three columns give 'VALUES (?,?,?)'.
     */
    public static String insertSql(final GameTable table, final List<? extends Column> columns) {
        final StringBuilder builder = new StringBuilder("INSERT INTO ");
        builder.append(table.getTableName())
               .append(" (");
        boolean isStart = true;
        for (final Column column : table.getColumns()) {
            if (!isStart) {
                builder.append(',');
            }
            else {
                isStart = false;
            }
            builder.append(column.getColumnName());
        }
        builder.append(") VALUES (");
        int counter = 0;
        for (final Column column : columns) {
            // The post-increment makes this test false only for the first element, so commas
            // appear only between placeholders.
            if (counter++ > 0) {
                builder.append(',');
            }
            builder.append('?');
        }
        return builder.append(')')
                      .toString();
    }

    /**
     * Builds text such as 'SELECT a,b FROM t WHERE c=? AND d=?', with one placeholder per
     * condition column, to be bound in the same order as toWhere.
     */
    public static String selectSql(final GameTable table,
                                   final List<? extends Column> toSelect,
                                   final List<? extends Column> toWhere) {
        final StringBuilder builder = new StringBuilder("SELECT ");
        boolean isStart = true;
        for (final Column column : toSelect) {
            if (!isStart) {
                builder.append(',');
            }
            else {
                isStart = false;
            }
            builder.append(column.getColumnName());
        }
        builder.append(" FROM ")
               .append(table.getTableName());
        // A null or empty toWhere leaves out the WHERE clause, so the query selects every row.
        if (toWhere != null && !toWhere.isEmpty()) {
            builder.append(" WHERE ");
            isStart = true;
            for (final Column column : toWhere) {
                if (!isStart) {
                    builder.append(" AND ");
                }
                else {
                    isStart = false;
                }
                builder.append(column.getColumnName())
                       .append("=?");
            }
        }
        return builder.toString();
    }
}
