/*
 * Loads and saves a list of stat ids for each character guid, stored as key and category text, and
 * removes flag rows for characters that are gone. prepare adds a delete statement after the base
 * statements, and runCleanup runs it. The cleanup keeps rows for the player value, for guids in
 * the NPC type location table and for unique guids in the stat link table.
 */
package app.persist.tables;

import app.storage.jdbc.dao.KeyedDao;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.db.schema.CoreColumn;
import app.db.schema.GameTable;
import com.game.app.data.schema.items.ModifierLinkColumn;
import app.util.log.Log2;
import app.creature.CharacterType;
import app.stat.base.StatId;
import app.metrics.filter.SimpleStatId;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves flags associated with the character
 */
public class CharacterFlagLoader extends KeyedDao<List<SimpleStatId>> {
    private final SqlConnection database;
    /**
     * Set by prepare; null until then.
     */
    private SqlStatement cleanupStatement;

    public CharacterFlagLoader(SqlConnection database){
        super(database, GameTable.CHARACTER_FLAG);
        this.database = database;
    }

    @Override
    public void prepare() {
        super.prepare();

        try {
            // The UNION merges the two guid sets whose flags must stay, so a row is deleted only
            // when its guid is in neither set and is not the player's.
            cleanupStatement = database.prepare(
                    "DELETE FROM "+GameTable.CHARACTER_FLAG.getTableName()+
                            " WHERE "+CoreColumn.GUID.getColumnName()+"!='"+ CharacterType.PLAYER.getValue()+"'" +
                            " AND "+CoreColumn.GUID.getColumnName()+" NOT IN"+
                            " (SELECT "+ CoreColumn.GUID.getColumnName()+" FROM "+GameTable.NPC_TYPE_LOCATION.getTableName() +
                            " UNION SELECT "+ ModifierLinkColumn.UNIQUE_GUID.getColumnName()+" FROM "+GameTable.STAT_LINK.getTableName()+")");
        } catch (SQLException ex) {
            Log2.errorWithCause("Failed to setup cleanup on "+ GameTable.CHARACTER_FLAG.getTableName(), this, ex);
        }
    }

    /**
     * Uses the statement prepared in prepare, so prepare must have run first. SQL errors are logged
     * and not rethrown.
     */
    public void runCleanup() {
        try{
            cleanupStatement.executeUpdate();
        } catch (SQLException sqlException) {
            Log2.errorWithCause("Failed to cleanup "+ GameTable.CHARACTER_FLAG.getTableName(), this, sqlException);
        }
    }

    @Override
    protected List<SimpleStatId> readItem(SqlResultRows rows) {
        List<SimpleStatId> stats = new ArrayList<>();
        if(rows.moveToFirst()){
            do{
                // Columns 1 and 2 become the key and category of each stat id. An empty table
                // gives an empty list.
                stats.add(new SimpleStatId(rows.getString(1), rows.getString(2)));
            }while(rows.moveToNext());
        }

        return stats;
    }

    @Override
    protected void bindItem(SqlStatement statement, String guid, List<SimpleStatId> stats) throws SQLException {
        for(int i=0; i < stats.size(); i++){
            StatId stat = stats.get(i);
            // The owning guid is bound on every row so each flag row carries its character.
            statement.setString(0, guid);

            statement.setString(1, stat.getKey());
            statement.setString(2, stat.getCategory());
            statement.executeUpdate();
        }
    }
}
