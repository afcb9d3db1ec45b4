/*
 * Stores and loads the list of move mode levels as rows of one table, with the mode label in the
 * first column and its integer level in the second.
 */
package app.persist.tables;

import app.storage.jdbc.dao.SingleRowDao;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.db.schema.GameTable;
import app.npc.mode.ModeLevel;
import app.npc.mode.MoveMode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves the level of each move mode ability
 */
public class AbilityLoader extends SingleRowDao<List<ModeLevel>> {
    public AbilityLoader(SqlConnection database){
        super(database, GameTable.ABILITIES);
    }

    @Override
    protected List<ModeLevel> readRows(SqlResultRows rows) {
        List<ModeLevel> modes = new ArrayList<>();

        // Rows whose label does not resolve to a move mode are skipped, so the result can be
        // shorter than the row count. An empty table gives an empty list.
        if(rows.moveToFirst()){
            do{
                MoveMode mode = MoveMode.fromLabel(rows.getString(0));

                if(mode != null) {
                    modes.add(new ModeLevel(mode, rows.getInt(1)));
                }
            }while(rows.moveToNext());
        }
        return modes;
    }

    @Override
    protected void bindRow(SqlStatement statement, List<ModeLevel> modes) throws SQLException {
        // Runs one update per entry and rebinds both parameters each time. An empty list writes
        // nothing.
        for(int i=0; i < modes.size(); i++){
            ModeLevel modeLevel = modes.get(i);
            statement.setString(0, modeLevel.getMode().getLabel());
            statement.setInt(1, modeLevel.getLevel());
            statement.executeUpdate();
        }
    }
}
