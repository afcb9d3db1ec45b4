/*
 * Keeps running game statistics in memory and moves them to and from the scene store. onInit
 * reloads each statistic from the local integer values, except donations, which come from the
 * remote integer values. onSave writes them back to the same two places under each statistic's
 * UUID. Between those calls, increment, add, setIfGreater and set change the in-memory counts, and
 * add caps at Long.MAX_VALUE.
 */
package app.state;

import app.game.session.GameSession2;
import app.game.session.SessionListener;
import app.stats.type.StatisticType;
import app.util.log.Log2;
import app.util2.KeyValue;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatTracker implements SessionListener {
    private static final List<StatisticType>ALL_STATISTICS=Arrays.asList(StatisticType.values());
    /**
     * Written for any statistic with no recorded value, so saved data holds an explicit 0.
     */
    private static final Long ZERO=0L;
    private final SceneStore store;
    private final Map<StatisticType,Long>values;

    public StatTracker(SceneStore store) {
        this.store=store;
        values=new HashMap<>();
        // Starts empty; a statistic absent from the map reads as 0 through get.
        reset();
    }

    @Override
    public void onInit(GameSession2<?>session) {
        Log2.infoWith("Loading "+(StatTracker.class.getSimpleName())+" from database.",this);
        reset();
        int i=0;
        for(int j=ALL_STATISTICS.size();i<j;i++) {
            StatisticType statisticType=ALL_STATISTICS.get(i);
            if(StatisticType.DONATIONS!=statisticType) {
                // Looked up by UUID first and then by display name, so entries stored under either
                // key are found; onSave always writes the UUID key.
                KeyValue<Long>keyValue=(KeyValue)this.store.getIntValues().get(statisticType.getUuid());
                if(keyValue==null) {
                    keyValue=(KeyValue)this.store.getIntValues().get(statisticType.getDisplayName());
                }
                // A statistic found under neither key stays absent and reads as 0.
                if(keyValue!=null) {
                    Long value=(Long)keyValue.getValue();
                    values.put(statisticType,value);
                }
            }
        }
        // donations are kept in a separate store
        KeyValue<Long>donations=(KeyValue)this.store.getRemoteIntValues().get(StatisticType.DONATIONS.getUuid());
        if(donations==null) {
            donations=(KeyValue)this.store.getRemoteIntValues().get(StatisticType.DONATIONS.getDisplayName());
        }
        if(donations!=null) {
            values.put(StatisticType.DONATIONS,donations.getValue());
        }
    }

    @Override
    public void onStart(GameSession2<?>session) {
    }

    @Override
    public void onPreSave(GameSession2<?>session) {
    }

    @Override
    public void onSave(GameSession2<?>gameSession2) {
        Log2.infoWith("Saving "+(StatTracker.class.getSimpleName())+" to database.",this);
        // Non-donation statistics are written only while the store's slot is open; otherwise their
        // in-memory values are not saved.
        if(this.store.isSlotOpen()) {
            int i=0;
            for(int j=ALL_STATISTICS.size();i<j;i++) {
                StatisticType statisticType=ALL_STATISTICS.get(i);
                if(StatisticType.DONATIONS!=statisticType) {
                    Long l=(Long)this.values.get(statisticType);
                    if(l==null) {
                        l=ZERO;
                    }
                    this.store.getIntValues().replace(statisticType.getUuid(),new KeyValue<>(statisticType.getUuid(),l));
                }
            }
        }
        // Donations are saved whenever the account connection is open, regardless of
        // store.isSlotOpen().
        if(this.store.getAccountConnection().isOpen()) {
            StatisticType statisticType2=StatisticType.DONATIONS;
            Long l=(Long)this.values.get(statisticType2);
            if(l==null) {
                l=ZERO;
            }
            this.store.getRemoteIntValues().replace(statisticType2.getUuid(),new KeyValue<>(statisticType2.getUuid(),l));
        }
    }

    public void reset() {
        values.clear();
    }

    public void increment(StatisticType statisticType) {
        add(statisticType,1L);
    }

    /**
     * Keeps the larger of the stored and given values, so this call never lowers a statistic; an
     * absent statistic takes the given value.
     */
    public void setIfGreater(StatisticType statisticType,long j) {
        Long l=(Long)values.get(statisticType);
        if(l==null||l<j) {
            values.put(statisticType,j);
        }
    }

    public void add(StatisticType statisticType,long j) {
        long j2;
        Long l=(Long)values.get(statisticType);
        long j3=0;
        if(l!=null) {
            j3=l.longValue();
        }
        // Example: at Long.MAX_VALUE - 1, adding 5 fails this test, and the value is capped at
        // Long.MAX_VALUE with a warning.
        if(j3<Long.MAX_VALUE-j) {
            j2=j3+j;
        }
        else {
            Log2.warnWith("Max value hit for "+(statisticType.getDisplayName())+". Capping.",this);
            // At the cap already, the map is left unchanged, though the warning is still logged.
            if(Long.MAX_VALUE==j3) {
                return;
            }
            j2=Long.MAX_VALUE;
        }
        values.put(statisticType,j2);
    }

    public long get(StatisticType statisticType) {
        Long l=(Long)values.get(statisticType);
        if(l==null) {
            return 0;
        }
        return l.longValue();
    }

    /**
     * Overwrites unconditionally, so, unlike setIfGreater, it can lower a value.
     */
    public void set(StatisticType statisticType,long j) {
        values.put(statisticType,j);
    }
}
