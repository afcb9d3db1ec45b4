/*
 * Saves the decorations of a chunk as one row per decoration, holding the chunk coordinates, the
 * tile's x and y, and the definition's guid, and rebuilds a DecoratorStore from those rows.
 * Loading resolves each stored guid through the decoration index of the GameServices given to
 * setServices, so setServices has to be called before any chunk with rows is read.
 */
package b.b.a.e0.k.structure;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import app.services.GameServices;
import app.store.spell.SpellStore;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.storage.jdbc.dao.ChunkDao;
import app.db.schema.GameTable;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.decorator.PooledDecorationList;

import java.sql.SQLException;
import java.util.List;

public class DecoratorCodec extends ChunkDao<DecoratorStore> implements SpellStore {

    /**
     * Set only through setServices and null until then.
     */
    private GameServices services;

    public DecoratorCodec(SqlConnection conn) {
        super(conn, GameTable.DECORATOR);
    }

    @Override
    public void setServices(GameServices gameServices) {
        services = gameServices;
    }

    @Override
    protected DecoratorStore readChunk(SqlResultRows resultRows) {
        if (resultRows.moveToFirst()) {
            // The store's coordinates come from the first row; later rows only add decorators to
            // it.
            DecoratorStore store = DecoratorStore.fromCoords(
                resultRows.getLong(0),
                resultRows.getLong(1),
                resultRows.getLong(2)
            );
            do {
                long x = resultRows.getLong(3);
                long y = resultRows.getLong(4);
                String guid = resultRows.getString(5);
                DecoratorDefinition item = services.getDecorationIndex().getByName(guid);
                // A guid the index does not know is logged and skipped, so the rebuilt store can
                // hold fewer decorations than were saved.
                if (item == null) {
                    Log2.warnWith("Attempt to load unknown decorator definition '" + guid + "', dropping.", this);
                } else {
                    store.addDecorator(Tile.of(x, y), item);
                }
            } while (resultRows.moveToNext());
            return store;
        }
        return null;
    }

    @Override
    protected void bindChunk(SqlStatement st, GridPoint pos, DecoratorStore store) throws SQLException {
        List<PooledDecorationList> allTiles = store.getTiles();
        // A tile with no decorations produces no row, so it does not come back when the chunk is
        // read.
        for (int i = 0; i < allTiles.size(); i++) {
            PooledDecorationList tile = allTiles.get(i);
            List<DecoratorDefinition> decs = tile.getDecorations();
            // one row per decoration placed on the tile
            for (int j = 0; j < decs.size(); j++) {
                st.setLong(0, pos.getX());
                st.setLong(1, pos.getY());
                st.setLong(2, pos.getZ());
                st.setLong(3, tile.getPlacement().getX());
                st.setLong(4, tile.getPlacement().getY());
                DecoratorDefinition def = decs.get(j);
                st.setString(5, def.getGuid());
                st.executeUpdate();
            }
        }
    }
}
