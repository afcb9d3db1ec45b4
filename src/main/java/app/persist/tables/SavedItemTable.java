/*
 * Loads and saves the items lying on the tiles of one chunk, one row per item instance. Each row
 * holds chunk coordinates, local tile, instance id, item guid, level, experience and a definition
 * guid. readChunk resolves each item guid through the item database from setServices and groups
 * the instances by tile in a map. bindChunk walks the map and writes each tile's list in order.
 */
package app.persist.tables;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.item.Item;
import app.item.ItemInstance;
import app.util.log.Log2;
import app.store.map.MapStore;
import app.db.schema.GameTable;
import app.storage.jdbc.dao.ChunkDao;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.services.GameServices;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SavedItemTable extends ChunkDao<Map<Tile, List<ItemInstance>>> implements MapStore {



    private GameServices services;



    public SavedItemTable(final SqlConnection connection) {
        super(connection, GameTable.ITEM);
    }



    @Override
    public void setServices(final GameServices services) {
        this.services = services;
    }



    @Override
    protected Map<Tile, List<ItemInstance>> readChunk(final SqlResultRows rows) {
        // Always returns a map, empty when there are no rows; the chunk coordinates in columns 0
        // to 2 are not read.
        final Map<Tile, List<ItemInstance>> items = new HashMap<>();
        String itemGuid;
        Item item;
        List<ItemInstance> tileItems;
        Tile tileKey;
        ItemInstance saved;

        if (rows.moveToFirst()) {
            do {
                tileKey = Tile.of(rows.getLong(3), rows.getLong(4));
                itemGuid = rows.getString(6);
                item = this.services.getItemDatabase().getItem(itemGuid);

                // An unresolved item guid drops only that row, after its tile is released.
                if (item == null) {
                    Log2.error( "Unknown item definition '" + itemGuid + "' saved at " + tileKey);
                    tileKey.release();
                    continue;
                }

                // When the map already holds an equal tile, the new tile is released and the
                // existing list is reused, so each tile keeps one list and one key object.
                tileItems = items.get(tileKey);
                if (tileItems == null) {
                    tileItems = new ArrayList<>();
                    items.put(tileKey, tileItems);
                } else {
                    tileKey.release();
                }
                // Column 5 is the instance id, 7 and 8 are level and experience, and 9 is a
                // separate definition guid restored through setDefinitionGuid.
                saved = new ItemInstance(rows.getString(5), item, rows.getLong(7), rows.getLong(8));
                saved.setDefinitionGuid(rows.getString(9));
                tileItems.add(saved);
            }
            while (rows.moveToNext());
        }

        return items;
    }

    @Override
    protected void bindChunk(final SqlStatement statement, final GridPoint point, final Map<Tile, List<ItemInstance>> pairs) throws SQLException {
        final Iterator<Map.Entry<Tile, List<ItemInstance>>> tileIterator = pairs.entrySet().iterator();
        Map.Entry<Tile, List<ItemInstance>> entry;
        Tile tileKey;
        List<ItemInstance> items;
        int itemCount;
        ItemInstance instance;
        while (tileIterator.hasNext()) {
            entry = tileIterator.next();
            tileKey = entry.getKey();

            // Position columns are bound again for every tile and stay bound across that tile's
            // item rows; a tile with an empty list writes nothing and is absent after a reload.
            statement.setLong(0, point.getX());
            statement.setLong(1, point.getY());
            statement.setLong(2, point.getZ());
            statement.setLong(3, tileKey.getX());
            statement.setLong(4, tileKey.getY());

            items = entry.getValue();
            itemCount = items.size();
            for (int i = 0; i < itemCount; i++) {
                instance = items.get(i);
                statement.setString(5, instance.getInstanceId());
                statement.setString(6, instance.getDefinition().getGuid());
                statement.setLong(7, instance.getLevel());
                statement.setLong(8, instance.getExperience());
                statement.setString(9, instance.getDefinitionGuid());
                statement.executeUpdate();
            }
        }
    }
}
