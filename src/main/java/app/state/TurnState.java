/*
 * Keeps a day/night flag, a time counter that flips it, a turn counter and an accumulated
 * millisecond total. They are loaded from the store's integer values on onInit and written back on
 * onSave under the keys day, time, turn and timeMs. advanceTurn is the only method that counts
 * time and turn upward.
 */
package app.state;

import app.config.GameSettings;
import app.game.session.GameSession2;
import app.game.session.SessionListener;
import app.store.StringKeyedStore;
import app.stats.type.StatisticType;
import app.util.log.Log2;
import app.util2.KeyValue;

public class TurnState implements SessionListener {
    private final SceneStore store;
    private final StatTracker stats;
    private boolean isDay;
    private int time;
    private int turn;
    private long timeMs;

    public TurnState(SceneStore store,
                     StatTracker stats,
                     GameSettings config) {
        this.store = store;
        this.stats = stats;
        this.isDay = true;
        this.time = 0;
        this.turn = 0;
        this.timeMs = 0L;
    }

    /**
     * Resets an out-of-range loaded time or turn to 0 without flipping isDay; only the turn reset
     * is logged.
     */
    private void wrapCounters() {
        if (time > 200 || time < 0) {
            time = 0;
        }

        if (turn >= Integer.MAX_VALUE - 1 || turn < 0) {
            turn = 0;
            Log2.infoWith("RESETTING TURN COUNTER", this);
        }
    }

    @Override
    public void onInit(GameSession2<?> session) {
        Log2.info("Loading " + TurnState.class.getSimpleName() + " to db");
        StringKeyedStore<KeyValue<Long>> longStore = store.getIntValues();
        KeyValue<Long> day = longStore.get("day");
        // A missing day entry means day; a stored value other than 1 means night.
        isDay = (day == null || day.getValue().longValue() == 1L);
        KeyValue<Long> time = longStore.get("time");
        this.time = (time == null ? 0 : time.getValue().intValue());
        KeyValue<Long> turn = longStore.get("turn");
        this.turn = (turn != null ? turn.getValue().intValue() : 0);
        KeyValue<Long> timeMs = longStore.get("timeMs");
        this.timeMs = (timeMs == null ? 0L : timeMs.getValue().longValue());
        // Guards against stored values outside the ranges advanceTurn keeps.
        wrapCounters();
    }

    @Override
    public void onStart(GameSession2<?> session) {
    }

    public long getTimeMs() {
        return this.timeMs;
    }

    /**
     * Wall-clock time, unrelated to the timeMs counter.
     */
    public long getTimeMillis() {
        return System.currentTimeMillis();
    }

    /***
     * Gets a value indicating how many turns have elapsed in this session.
     */
    public int getTurn() {
        return turn;
    }

    public void advanceTurn() {
        stats.increment(StatisticType.TURNS_TAKEN);
        // Starting from 0, the 201st call pushes time to 201, which flips isDay and resets time to
        // 0, so each day or night lasts 201 turns.
        time += 1;
        if (time > 200 || time < 0) {
            isDay = !isDay;
            time = 0;
        }
        turn += 1;
        // Turn wraps to 0 on reaching Integer.MAX_VALUE - 1, so it never overflows.
        if (turn >= Integer.MAX_VALUE - 1 || turn < 0) {
            turn = 0;
        }
    }

    public void addTimeMs(long amount) {
        this.timeMs += amount;
    }

    @Override
    public void onPreSave(GameSession2<?> session) {

    }

    @Override
    public void onSave(GameSession2<?> session) {
        Log2.info("Saving " + TurnState.class.getSimpleName() + " to db");
        // Each value is written as a long, with day as 1 or 0, matching what onInit reads back.
        store.getIntValues().replace("day",
                new KeyValue<>("day",
                        (long)(isDay ? 1 : 0)));
        store.getIntValues().replace("time",
                new KeyValue<>("time",
                        (long) time));
        store.getIntValues().replace("turn",
                new KeyValue<>("turn",
                        (long) turn));
        store.getIntValues().replace("timeMs",
                new KeyValue<>("timeMs",
                        timeMs));
    }
}
