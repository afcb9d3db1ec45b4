/*
 * Loads and saves the active effects of each character, keyed by character guid, and removes
 * effect rows for characters that no longer exist. Reading looks up each stored effect id in the
 * effect registry of the services given to setServices, so that call must come before loading.
 * prepare builds a delete statement after the base statements, and runCleanup runs it. The cleanup
 * keeps rows whose guid is the player value or still appears in the NPC type location table.
 */
package app.persist.tables;

import app.store.entity.ItemRecordListStore;
import app.storage.jdbc.dao.KeyedDao;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.db.schema.CoreColumn;
import app.db.schema.GameTable;
import app.util.log.Log2;
import app.creature.CharacterType;
import app.effects.ActiveEffect;
import app.effects.EffectDefinition;
import app.services.GameServices;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves effects associated with the character
 */
public class CharacterEffectLoader extends KeyedDao<List<ActiveEffect>> implements ItemRecordListStore {
    /**
     * Kept so prepare can build the extra cleanup statement on the same connection.
     */
    private final SqlConnection database;
    /**
     * Null until prepare succeeds.
     */
    private SqlStatement cleanupStatement;
    private GameServices context;

    public CharacterEffectLoader(SqlConnection database){
        super(database, GameTable.CHARACTER_EFFECT);
        this.database = database;
    }

    @Override
    public void setServices(GameServices context){
        this.context = context;
    }

    /**
     * Prepares the cleanup statement again after the base prepare. If preparing fails, the error is
     * only logged and any earlier statement stays in place.
     */
    @Override
    public void prepare() {
        super.prepare();

        try {
            cleanupStatement = database.prepare(
                    "DELETE FROM "+GameTable.CHARACTER_EFFECT.getTableName()+
                            " WHERE "+CoreColumn.GUID.getColumnName()+"!='"+ CharacterType.PLAYER.getValue()+"'" +
                            " AND "+CoreColumn.GUID.getColumnName()+" NOT IN"+
                            " (SELECT "+ CoreColumn.GUID.getColumnName()+" FROM "+GameTable.NPC_TYPE_LOCATION.getTableName()+")");
        } catch (SQLException ex) {
            Log2.errorWithCause("Failed to setup cleanup on "+ GameTable.CHARACTER_EFFECT.getTableName(), this, ex);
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
            Log2.errorWithCause("Failed to cleanup "+ GameTable.CHARACTER_EFFECT.getTableName(), this, sqlException);
        }
    }

    @Override
    protected List<ActiveEffect> readItem(SqlResultRows rows) {
        List<ActiveEffect> activeEffects = new ArrayList<>();

        if(rows.moveToFirst()){
            do{
                boolean isLoaded = true;
                String effectName = rows.getString(1);
                // An unknown effect id is logged and dropped, so a registry change does not stop
                // the rest of the character's effects from loading.
                EffectDefinition effect = context.getEffectRegistry().findEffect(effectName);

                if(effect == null) {
                    Log2.warnWith("Attempt to load unknown effect '"+effectName+"', dropping.", this);
                } else {
                    ActiveEffect activeEffect = ActiveEffect.create(rows.getString(0), effect);
                    // Column 2 holds one tick count whose meaning depends on the definition: turns
                    // left for turn-based effects, otherwise time left.
                    boolean hasTurns = effect.hasTurns();
                    long tickValue = rows.getLong(2);
                    if(hasTurns){
                        activeEffect.setTurnsLeft(tickValue);
                    } else {
                        activeEffect.setTimeLeft(tickValue);
                    }
                    // Column 3 is read as a flag. Only the value 1 marks the effect processed; 0
                    // or any other value leaves it unprocessed.
                    isLoaded = rows.getInt(3) == 1;
                    activeEffect.setProcessed(isLoaded);
                    activeEffects.add(activeEffect);
                }
            }while(rows.moveToNext());
        }

        return activeEffects;
    }

    @Override
    protected void bindItem(SqlStatement statement, String guid, List<ActiveEffect> effects) throws SQLException {
        for(int i=0; i < effects.size(); i++){
            ActiveEffect effect = effects.get(i);
            statement.setString(0, effect.getName());
            statement.setString(1, effect.getDefinition().getId());
            // Writes turns or time depending on the definition, the same choice readItem makes
            // when it loads the value back.
            statement.setLong(2, effect.getDefinition().hasTurns() ? effect.getTurnsLeft() : effect.getTimeLeft());
            // Stored as 1 or 0, which readItem turns back into the processed flag.
            statement.setInt(3, effect.isProcessed() ? 1 : 0);
            statement.executeUpdate();
        }
    }
}
