/*
 * Stores lists of MemoryHeader links under a key, one row per header with its id, name and label.
 * readItem and bindItem convert between rows and lists using the same column order. NpcTable uses
 * each header's id to gather stats and its label to file them. prepare adds a cleanup statement
 * that deletes links whose owner is neither the player value nor an NPC in the NPC location table.
 */
package app.persist.tables;

import app.creature.CharacterType;
import app.util.log.Log2;
import app.memory.MemoryHeader;
import app.memory.MemoryHeaderRepository;
import app.db.schema.CoreColumn;
import app.db.schema.GameTable;
import com.game.app.data.schema.items.ModifierLinkColumn;
import app.storage.jdbc.dao.KeyedDao;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StatLinkTable extends KeyedDao<List<MemoryHeader>> implements MemoryHeaderRepository {


    private final SqlConnection database;
    private SqlStatement cleanupStatement;



    public StatLinkTable(final SqlConnection database) {
        super(database, GameTable.STAT_LINK);
        this.database = database;
    }



    @Override
    public void prepare() {
        super.prepare();
        // Cleared first so that a failed prepare leaves no statement from an earlier prepare in
        // place.
        this.cleanupStatement = null;
        try {
            // Rows owned by the player value survive even though the player has no row in the NPC
            // location table. That value is spliced into the SQL inside single quotes.
            this.cleanupStatement = this.database.prepare("DELETE FROM " + GameTable.STAT_LINK.getTableName() +
                    " WHERE " + ModifierLinkColumn.OWNING_CHARACTER_GUID.getColumnName() +
                    " != '" + CharacterType.PLAYER.getValue() + "'" +
                    " AND " + GameTable.STAT_LINK.getTableName() + "." + ModifierLinkColumn.OWNING_CHARACTER_GUID.getColumnName() +
                    " NOT IN (SELECT " + CoreColumn.GUID.getColumnName() + " FROM " +
                    GameTable.NPC_TYPE_LOCATION.getTableName() + ")");
        } catch (SQLException error) {
            Log2.errorWithCause( "Failed to setup cleanup for " + GameTable.STAT_LINK.getTableName(), this,  error);
        }
    }

    /**
     * Requires a successful prepare first; otherwise the statement is null.
     */
    public void cleanup() {
        try {
            this.cleanupStatement.executeUpdate();
        } catch (SQLException error) {
            Log2.errorWithCause( "Failed to run cleanup on " + GameTable.STAT_LINK.getTableName(), this,  error);
        }
    }



    @Override
    protected List<MemoryHeader> readItem(final SqlResultRows rows) {
        final List<MemoryHeader> list = new ArrayList<>();
        if (rows.moveToFirst()) {
            do {
                // The constructor receives columns 0, 1 and 2, the order in which bindItem writes
                // id, name and label; no rows yield an empty list.
                list.add(new MemoryHeader(rows.getString(0), rows.getString(1), rows.getString(2)));
            }
            while (rows.moveToNext());
        }
        return list;
    }

    @Override
    protected void bindItem(final SqlStatement statement, final String key, final List<MemoryHeader> list) throws SQLException {
        MemoryHeader header;
        // The key argument isn't bound, so each row's columns come only from its header; an empty
        // list writes nothing.
        for (int i = 0, s = list.size(); i < s; i++) {
            header = list.get(i);
            statement.setString(0, header.getId());
            statement.setString(1, header.getName());
            statement.setString(2, header.getLabel());
            statement.executeUpdate();
        }
    }
}
