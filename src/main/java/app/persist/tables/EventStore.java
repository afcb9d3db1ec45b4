/*
 * Saves and restores the list of TileEventInstance objects in the event table. Loading resolves
 * each stored definition name through the tile event registry of the GameServices passed to
 * setServices, so setServices must run before any read. bindRow writes id, definition name, turn
 * and time limits, range, source tile, target tile and a repeating flag into positions 0 to 9, and
 * readRows reads them back in the same order.
 */
package app.persist.tables;

import app.db.schema.GameTable;
import app.geometry.Tile;
import app.services.GameServices;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.storage.jdbc.dao.SingleRowDao;
import app.store.effect.EffectListStore;
import app.tile.effect.TileEvent;
import app.tile.effect.TileEventInstance;
import app.util.log.Log2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EventStore extends SingleRowDao<List<TileEventInstance>> implements EffectListStore {
    private GameServices context;

    public EventStore(SqlConnection connection) {
        super(connection, GameTable.EVENT);
    }

    //---------------------------------------- Mutators ----------------------------------------------------------------

    @Override
    public void setServices(GameServices context) {
        this.context = context;
    }

    //---------------------------------------- Auxiliary ---------------------------------------------------------------

    @Override
    protected List<TileEventInstance> readRows(SqlResultRows sqlResultRows) {
        List<TileEventInstance> list = new ArrayList<>();
        TileEventInstance instance;

        if (sqlResultRows.moveToFirst()) {
            do {
                String instanceId = sqlResultRows.getString(0);
                String definitionName = sqlResultRows.getString(1);
                // context must be set through setServices before loading. Events whose definition
                // name no longer resolves are logged and left out of the list.
                TileEvent definition = context.getTileEventRegistry().getEvent(definitionName);

                if (definition == null) {
                    Log2.errorWith("Attempt to load unknown event '"+ definitionName +", skipping.", this);
                    // In a do-while loop, continue jumps to the moveToNext check, so loading moves
                    // on to the next row instead of stopping.
                    continue;
                }

                long turnLimit= sqlResultRows.getLong(2);
                long timeLimit = sqlResultRows.getLong(3);
                long effectRange= sqlResultRows.getLong(4);

                long sourceX = sqlResultRows.getLong(5);
                long sourceY = sqlResultRows.getLong(6);

                long destX = sqlResultRows.getLong(7);
                long destY = sqlResultRows.getLong(8);

                int repeating = sqlResultRows.getInt(9);

                // A stored 1 means repeating; any other value means not repeating. Turn and time
                // limits are applied after construction through setLimits.
                instance = new TileEventInstance(instanceId, definition, Tile.of(sourceX, sourceY), Tile.of(destX, destY), effectRange, (repeating ==1));
                instance.setLimits(turnLimit, timeLimit);
                list.add(instance);
            }
            while (sqlResultRows.moveToNext());
        }

        return list;
    }

    @Override
    protected void bindRow(SqlStatement sqlPreparedStatement, List<TileEventInstance> eventInstances) throws SQLException {
        String error;

        // Instances with no definition, or with a null source or target tile, are logged and not
        // written, so they are gone on the next load.
        for (TileEventInstance instance : eventInstances) {

            if (instance.getDefinition()== null) {
                error = "Dropping event on save. Definition is null";
            }
            else  if (instance.getSource() == null || instance.getTarget() == null) {
                error = "**** Dropping event '" + instance.getDefinition().getKey() + "' " + instance.getDefinition().getName() + " null source or target tile!";
            }
            else {
                sqlPreparedStatement.setString(0, instance.getId());
                sqlPreparedStatement.setString(1, instance.getDefinition().getName());

                sqlPreparedStatement.setLong(2, instance.getTurnLimit());
                sqlPreparedStatement.setLong(3, instance.getTimeLimit());
                sqlPreparedStatement.setLong(4, instance.getEffectRange());

                sqlPreparedStatement.setLong(5, instance.getSource().getX());
                sqlPreparedStatement.setLong(6, instance.getSource().getY());

                sqlPreparedStatement.setLong(7, instance.getTarget().getX());
                sqlPreparedStatement.setLong(8, instance.getTarget().getY());

                sqlPreparedStatement.setInt(9, ((instance.isRepeating())? 1 : 0));
                sqlPreparedStatement.executeUpdate();
                // This skips the log call below, which only the two dropped cases reach.
                continue;
            }

            Log2.errorWith(error, this);
        }
    }
}
