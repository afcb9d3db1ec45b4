/*
 * Checks StatTracker both directly and through TurnState, which adds to TURNS_TAKEN on each
 * advanceTurn. The cases cover counting up from nothing, reading an untouched statistic, addition
 * that stops at the top of long, and keep-the-larger updates.
 */
package app.state;

import static org.junit.Assert.assertEquals;

import app.config.GameSettings;
import app.config.proto.SettingsProto;
import app.stats.type.StatisticType;
import app.util.log.Log2;

import com.brararix.android.logging.LogAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player's statistics change with play: each turn the session's TurnState counts into StatTracker. */
@RunWith(RobolectricTestRunner.class)
public class StatTrackerTest {

    @Before
    public void logToLogcat() {
        // As GameActivity.onCreate does before anything runs.
        Log2.setBackend(new LogAdapter());
    }

    @Test
    public void turnsTakenCountsEachTurn() {
        StatTracker stats = new StatTracker(null);
        // TurnState is given the tracker it reports into and default settings loaded from an empty
        // settings batch; null fills the first argument of both constructors.
        TurnState turns = new TurnState(null, stats, GameSettings.load(SettingsProto.Batch.getDefaultInstance()));

        turns.advanceTurn();
        turns.advanceTurn();
        turns.advanceTurn();

        assertEquals(3, turns.getTurn());
        assertEquals(3L, stats.get(StatisticType.TURNS_TAKEN));
        // A statistic never counted reads as zero.
        assertEquals(0L, stats.get(StatisticType.STEPS_TAKEN));
    }

    @Test
    public void countsCapAndMaximaOnlyRise() {
        StatTracker stats = new StatTracker(null);

        stats.set(StatisticType.DAMAGE_DEALT, Long.MAX_VALUE - 1);
        // Long.MAX_VALUE - 1 plus 5 would wrap to a negative long, but the assertion below expects
        // the sum to stop at Long.MAX_VALUE.
        stats.add(StatisticType.DAMAGE_DEALT, 5L);
        assertEquals(Long.MAX_VALUE, stats.get(StatisticType.DAMAGE_DEALT));

        stats.setIfGreater(StatisticType.BOSSES_LEVEL, 4L);
        // The smaller value 2 is ignored, so the stored maximum stays 4.
        stats.setIfGreater(StatisticType.BOSSES_LEVEL, 2L);
        assertEquals(4L, stats.get(StatisticType.BOSSES_LEVEL));
    }
}
