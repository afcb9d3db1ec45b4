/*
 * Keeps an ordered list of boss guids in a table of order and guid pairs. Saving writes each guid
 * with its list position as the order. Loading sorts the rows back by that order, so a saved list
 * comes back in the same sequence.
 */
package app.persist.tables;

import app.storage.jdbc.dao.SingleRowDao;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.db.schema.GameTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BossOrderLoader extends SingleRowDao<List<String>> {
    public BossOrderLoader(SqlConnection database){
        super(database, GameTable.BOSS_ORDER);
    }

    @Override
    protected List<String> readRows(SqlResultRows rows) {
        List<BossOrderEntry> bosses = new ArrayList<>();

        if(rows.moveToFirst()){
            do{
                int order = rows.getInt(0);
                String guid = rows.getString(1);
                bosses.add(new BossOrderEntry(order, guid));
            }while(rows.moveToNext());
        }

        // Sorts by order ascending and breaks ties by guid, ignoring case. For rows (2,b), (0,c)
        // and (2,A) the result is c, A, b.
        Collections.sort(bosses, new Comparator<BossOrderEntry>() {
            @Override
            public int compare(BossOrderEntry boss1, BossOrderEntry boss2) {
                if (boss1.getOrder() < boss2.getOrder()) {
                    return -1;
                } else if (boss1.getOrder() > boss2.getOrder()) {
                    return 1;
                } else {
                    return (boss1.getGuid().compareToIgnoreCase(boss2.getGuid()));
                }
            }
        });

        List<String> guids = new ArrayList<>();
        for(BossOrderEntry entry : bosses){
            guids.add(entry.getGuid());
        }

        return guids;
    }

    @Override
    protected void bindRow(SqlStatement statement, List<String> guids) throws SQLException {
        for(int i=0; i < guids.size(); i++){
            // The list index becomes the stored order, so the orders run from 0 to size minus one
            // and the sort on read restores the list.
            statement.setInt(0, i);
            statement.setString(1, guids.get(i));
            statement.executeUpdate();
        }
    }

    /**
     * Holds one row's order and guid so the rows can be sorted before only the guids are returned.
     */
    private static class BossOrderEntry{
        private final int order;
        private final String guid;

        public BossOrderEntry(int order, String guid){
            this.order = order;
            this.guid = guid;
        }

        public String getGuid(){
            return guid;
        }

        public int getOrder(){
            return order;
        }
    }
}
