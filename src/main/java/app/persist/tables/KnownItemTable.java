/*
 * Loads and saves the set of discovered item identifiers under a key, one row per identifier
 * together with its item type name. readItem sorts each row into the potion, scroll or equipment
 * set of a new KnownItems. bindItem writes those three sets back in that order, with equipment
 * getting a null type. The weapon-and-armor setting is read once at construction and passed to
 * every KnownItems this table builds.
 */
package app.persist.tables;

import app.config.GameSetting;
import app.config.GameSettings;
import app.item.ItemType;
import game.item.discovery.KnownItems;
import app.util.log.Log2;
import app.db.schema.GameTable;
import app.storage.jdbc.dao.KeyedDao;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;

public class KnownItemTable extends KeyedDao<KnownItems> {



    /**
     * Copied from settings once in the constructor, so a later change to the setting only affects
     * tables built afterwards.
     */
    private final boolean weaponArmorAlwaysKnown;



    public KnownItemTable(final SqlConnection connection, final GameSettings settings) {
        super(connection, GameTable.ITEM_KNOWN);
        this.weaponArmorAlwaysKnown = settings.getBoolean(GameSetting.IS_WEAPON_ARMOR_ALWAYS_KNOWN);
    }



    @Override
    protected KnownItems readItem(final SqlResultRows rows) {
        final KnownItems knwonItems = new KnownItems(this.weaponArmorAlwaysKnown);
        ItemType type;
        String typeString, guid;
        Set<String> items;
        if (rows.moveToFirst()) {
            do {
                // Column 1 holds the item guid and column 2 the type name, matching the indices
                // bindItem binds; column 0 carries the key and isn't read here.
                guid = rows.getString(1);
                typeString = rows.getString(2);
                type = ItemType.fromName(typeString);

                // A type name that fromName cannot resolve maps to equipment, which matches bindItem
                // writing equipment with a null type.
                if (type == null) {
                    items = knwonItems.getEquipment();
                } else {
                    switch (type) {
                        case POTION:
                            items = knwonItems.getPotions();
                            break;

                        case SCROLL:
                            items = knwonItems.getScrolls();
                            break;

                        default:
                            // Any resolved type other than potion or scroll is logged and dropped.
                            // The continue jumps to the moveToNext condition of the do-while, so
                            // the cursor still advances.
                            Log2.errorWith("Unhandled item type loaded '" + typeString + "' for '" + guid + "', skipping",
                                    this);
                            continue;
                    }
                }

                // The target is a set, so a guid stored twice collapses into one entry.
                items.add(guid);
            }
            while (rows.moveToNext());
        }
        return knwonItems;
    }

    @Override
    protected void bindItem(final SqlStatement statement, final String key, final KnownItems knownItems) throws SQLException {
        Iterator<String> iterator;

        // Each identifier gets its own executeUpdate with the key bound again every time; empty
        // sets write nothing, so an empty KnownItems produces no rows.
        iterator = knownItems.getPotions().iterator();
        while (iterator.hasNext()) {
            statement.setString(0, key);
            statement.setString(1, iterator.next());
            statement.setString(2, ItemType.POTION.getName());
            statement.executeUpdate();
        }

        iterator = knownItems.getScrolls().iterator();
        while (iterator.hasNext()) {
            statement.setString(0, key);
            statement.setString(1, iterator.next());
            statement.setString(2, ItemType.SCROLL.getName());
            statement.executeUpdate();
        }

        iterator = knownItems.getEquipment().iterator();
        while (iterator.hasNext()) {
            statement.setString(0, key);
            statement.setString(1, iterator.next());
            statement.setString(2, null);
            statement.executeUpdate();
        }
    }
}
