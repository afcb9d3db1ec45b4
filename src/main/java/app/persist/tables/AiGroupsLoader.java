/*
 * Loads and saves AI trigger group instances through the single-row DAO base, one row per
 * instance. Each row holds a group guid, two tile positions and five long timing values. Reading
 * resolves the guid against the AI manager library, which it reaches through the services set by
 * setServices, so that call must come before any load. An instance whose guid the library does not
 * know is logged and left out instead of failing the whole load.
 */
package app.persist.tables;

import com.brararix.core.ai.AiManagerLibrary;
import com.brararix.core.ai.manager.AiTriggerGroupInstance;
import com.brararix.core.ai.manager.AiTriggeredGroup;

import app.store.ai.AiTriggerGroupStore;
import app.storage.jdbc.dao.SingleRowDao;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.db.schema.GameTable;
import app.geometry.Tile;
import app.util.log.Log2;
import app.services.GameServices;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves AI trigger group instances
 */
public class AiGroupsLoader extends SingleRowDao<List<AiTriggerGroupInstance>> implements AiTriggerGroupStore {
    /**
     * This is set through setServices. readRows uses it to reach the AI library, so it must be set
     * before any load.
     */
    private GameServices context;

    public AiGroupsLoader(SqlConnection database){
        super(database, GameTable.AI_GROUPS);
    }

    @Override
    public void setServices(GameServices context){
        this.context = context;
    }

    @Override
    protected List<AiTriggerGroupInstance> readRows(SqlResultRows rows) {
        List<AiTriggerGroupInstance> groups = new ArrayList<>();

        if(rows.moveToFirst()){
            // The library is fetched once, and only when there is at least one row, so an empty
            // table never touches the services.
            AiManagerLibrary library = context.getAiManagerLibrary();
            do{
                String guid = rows.getString(0);
                AiTriggeredGroup group = library.getGroup(guid);
                if(group == null){
                    Log2.errorWith("*** Failed to find trigger group for guid on load: "+guid,this);
                } else{
                    // Columns 1 to 4 are the x and y of position A and then of position B. Columns
                    // 5 to 9 are the timing values in the order bindRow writes them.
                    long posAX = rows.getLong(1);
                    long posAY = rows.getLong(2);
                    long posBX = rows.getLong(3);
                    long posBY = rows.getLong(4);
                    long ticksLeft = rows.getLong(5);
                    long triggerTurn = rows.getLong(6);
                    long triggerTime = rows.getLong(7);
                    long disableTurn = rows.getLong(8);
                    long disableTime = rows.getLong(9);

                    // Column 7 is passed before column 6, and column 9 before column 8, so each
                    // turn and time pair swaps between read order and argument order.
                    groups.add(AiTriggerGroupInstance.obtain(
                            group,
                            Tile.of(posAX, posAY),
                            Tile.of(posBX, posBY),
                            ticksLeft, triggerTime, triggerTurn, disableTime, disableTurn));
                }
            }while(rows.moveToNext());
        }

        return groups;
    }

    @Override
    protected void bindRow(SqlStatement statement, List<AiTriggerGroupInstance> groups) throws SQLException {
        // Binds all ten parameters for each instance and runs one update per instance. Column 0 is
        // the group guid, so a later load can resolve the group again.
        int size = groups.size();
        for(int i=0; i < size; i++){
            AiTriggerGroupInstance group = groups.get(i);
            statement.setString(0, group.getGroup().getGuid());
            Tile aPos = group.getPositionA();
            statement.setLong(1, aPos.getX());
            statement.setLong(2, aPos.getY());
            Tile bPos = group.getPositionB();
            statement.setLong(3, bPos.getX());
            statement.setLong(4, bPos.getY());
            statement.setLong(5, group.getStartTime());
            statement.setLong(6, group.getTriggerTurn());
            statement.setLong(7, group.getTriggerTime());
            statement.setLong(8, group.getExpireTurn());
            statement.setLong(9, group.getExpireTime());
            statement.executeUpdate();
        }
    }
}
