/*
 * Saves and restores each owner's Inventory in the character inventory table, one row per item
 * instance. The slot label in position 1 tells loose stack items from equipped ones. readItem
 * looks up each row's item definition through the GameServices passed to setServices, so that call
 * must come first, then puts the instance into the stacks or into the matching equipment slot.
 * bindItem writes stack items first with the NONE slot label, then each occupied equipment slot.
 * prepare builds the delete that cleanup runs to drop rows of owners that no longer exist.
 */
package app.persist.tables;

import app.creature.CharacterType;
import app.db.schema.CoreColumn;
import app.db.schema.GameTable;
import app.item.Item;
import app.item.ItemInstance;
import app.services.GameServices;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.storage.jdbc.dao.KeyedDao;
import app.store.entity.MonsterStore;
import app.util.log.Log2;
import game.item.equip.EquipSlot;
import game.item.equip.EquippedGear;
import game.item.equip.Inventory;
import game.item.stack.ItemStack;
import game.item.stack.StackContainer;

import java.sql.SQLException;
import java.util.List;

public class InventoryStore extends KeyedDao<Inventory> implements MonsterStore {
    private final SqlConnection database;
    private GameServices context;
    private SqlStatement cleanupStatement;

    public InventoryStore(SqlConnection connection) {
        super(connection, GameTable.CHARACTER_INVENTORY);
        database = connection;
    }

    @Override
    public void setServices(GameServices context) {
        this.context = context;
    }

    /**
     * The cleanup statement is only built here, after the base prepare, so cleanup() must not run
     * before a prepare has succeeded. If prepare fails, the error is logged and the field keeps its
     * previous value.
     */
    @Override
    public void prepare() {
        super.prepare();
        try {
            // Rows are kept only for the player and for owner guids in the NPC location table; the
            // stat link table is not consulted here.
            cleanupStatement = database.prepare("DELETE FROM "+ GameTable.CHARACTER_INVENTORY.getTableName() +
                    " WHERE "+ CoreColumn.GUID.getColumnName() +"!='"+ CharacterType.PLAYER.getValue() +"' AND " +
                    CoreColumn.GUID.getColumnName() +" NOT IN " +
                    "(SELECT "+ CoreColumn.GUID.getColumnName() +" FROM "+ GameTable.NPC_TYPE_LOCATION.getTableName() +")");
        }
        catch (SQLException e) {
            Log2.errorWithCause("Failed to setup cleanup on "+ GameTable.CHARACTER_INVENTORY.getTableName(), this, e);
        }
    }

    public void cleanup() {
        try {
            cleanupStatement.executeUpdate();
        }
        catch (SQLException e) {
            Log2.errorWithCause("Failed to cleanup "+ GameTable.CHARACTER_INVENTORY.getTableName(), this, e);
        }
    }

    @Override
    protected Inventory readItem(SqlResultRows rows) {
        ItemInstance instance;
        // The inventory is built with a null first argument and Integer.MAX_VALUE as the second,
        // and rows are then added one by one. An owner with no rows gets this empty inventory,
        // never null.
        Inventory inventory = new Inventory(null, Integer.MAX_VALUE);

        if (rows.moveToFirst()) {
            do {
                String slotName = rows.getString(1);
                String guid = rows.getString(2);
                // Position 3 holds the definition used to look up the Item. Position 6, read
                // below, is a separate definition guid stored on the instance through
                // setDefinitionGuid.
                String trueDefinitionGuid = rows.getString(3);

                long lv = rows.getLong(4);
                long xp = rows.getLong(5);

                Item definition = context.getItemDatabase().getItem(trueDefinitionGuid);
                if (definition == null){
                    Log2.warnWith("Unknown item definition found '"+ trueDefinitionGuid +" in inventory. Skipping", this);
                    // Rows with an unknown definition are skipped with a warning. The continue
                    // still reaches moveToNext, so loading goes on with the next row.
                    continue;
                }

                instance = new ItemInstance(guid, definition, lv, xp);
                String originatingDefinition = rows.getString(6);
                instance.setDefinitionGuid(originatingDefinition);

                EquipSlot slot = EquipSlot.fromLabel(slotName);
                // A label that maps to NONE goes into the stacks. A failed add is only logged, and
                // that item is left out of the result.
                if (EquipSlot.NONE == slot) {
                    boolean flag = inventory.getStacks().add(instance);
                    if (!flag) {
                        Log2.errorWith("***** FAILED ITEM ADD ON LOAD OF INVENTORY", this);
                    }
                }
                else {
                    // Any other slot label puts the instance straight into that equipment slot.
                    inventory.getEquipment().equip(slot, instance);
                }
            }
            while (rows.moveToNext());
        }
        return inventory;
    }

    @Override
    protected void bindItem(SqlStatement preparedStatement, String guid, Inventory inventory) throws SQLException {
        StackContainer equip = inventory.getStacks();
        int stackCount = equip.getStackCount();

        for (int stackIndex = 0; stackIndex< stackCount; stackIndex++) {
            ItemStack iis = equip.getStack(stackIndex);
            Item definition = iis.getDefinition();
            // All instances in one stack share the stack's definition guid in position 3.
            // Positions in a stack that hold null are not written.
            String defName = definition.getGuid();
            int stackSize = iis.size();

            for (int slotIndex = 0; slotIndex< stackSize; slotIndex++) {
                ItemInstance instance = iis.get(slotIndex);
                if (instance != null) {
                    String instanceId = instance.getInstanceId();
                    preparedStatement.setString(0, guid);
                    preparedStatement.setString(1, EquipSlot.NONE.getLabel());
                    preparedStatement.setString(2, instanceId);
                    preparedStatement.setString(3, defName);

                    preparedStatement.setLong(4, instance.getLevel());
                    preparedStatement.setLong(5, instance.getExperience());

                    preparedStatement.setString(6, instance.getDefinitionGuid());
                    preparedStatement.executeUpdate();
                }
            }
        }

        EquippedGear equipment = inventory.getEquipment();
        List<EquipSlot> slots = EquipSlot.getAllSlots();

        int size =slots.size();
        // Equipment is walked in the order EquipSlot.getAllSlots returns. Only occupied slots are
        // written, each with its own label, so readItem can route it back to the same slot.
        for (int j = 0; j< size; j++) {
            EquipSlot slot = slots.get(j);
            ItemInstance instance = equipment.get(slot);
            if (instance != null) {
                preparedStatement.setString(0, guid);
                preparedStatement.setString(1, slot.getLabel());
                preparedStatement.setString(2, instance.getInstanceId());
                preparedStatement.setString(3, instance.getDefinition().getGuid());

                preparedStatement.setLong(4, instance.getLevel());
                preparedStatement.setLong(5, instance.getExperience());

                preparedStatement.setString(6, instance.getDefinitionGuid());
                preparedStatement.executeUpdate();
            }
        }
    }
}
