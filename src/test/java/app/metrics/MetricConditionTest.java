/*
 * Builds a MetricAggregator over a stats registry and a MetricIndex of keyed effect entries. The
 * first test checks that stat sums include each temporary entry until its key is removed. The
 * second loads a trigger from a parameter map, reads its event and flag condition, and checks that
 * hasMatch follows whether the flag is present in the index. JUnit makes a new instance for each
 * test, so the three fields start empty every time.
 */
package app.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.metrics.aggregate.GameDataRegistry;
import app.metrics.aggregate.MetricAggregator;
import app.metrics.aggregate.MetricIndex;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.metrics.filter.SimpleStatId;
import app.metrics.filter.StatusEffect;
import app.trigger.TriggerEvent;
import app.trigger.TriggerKind;
import app.trigger.base.Trigger;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Metric conditions decide effects: a character's MetricAggregator sums its own stats and the
 * entries temporary effects put in its MetricIndex, as CharacterBase wires them.
 */
@RunWith(RobolectricTestRunner.class)
public class MetricConditionTest {

    private final GameDataRegistry stats = new GameDataRegistry();
    private final MetricIndex effects = new MetricIndex();
    /**
     * The aggregator reads both stores live, so entries added or removed after it is built change
     * its answers.
     */
    private final MetricAggregator calc = new MetricAggregator(stats, effects);

    private static GameDataRegistry lifeBoost(long value, int hundredths) {
        GameDataRegistry boost = new GameDataRegistry();
        boost.putTarget(new RangedValue(CharacterStat.LIFE, value, hundredths, 0L, value));
        return boost;
    }

    @Test
    public void temporaryEntriesAddToTheStat() {
        stats.putTarget(new RangedValue(CharacterStat.LIFE, 10L, 0, 0L, 20L));
        // As ResourceTempAddEffect stores its modifiers under its key.
        effects.putLongEntry("boost_a", lifeBoost(5L, 60));
        effects.putLongEntry("boost_b", lifeBoost(5L, 70));

        // 60 + 70 hundredths carry one whole point.
        assertEquals(21L, calc.sumCountFor(CharacterStat.LIFE));
        // sumCountFor adds the second argument and the hundredths: 10 + 5 + 5 whole points plus 60
        // + 70 = 130 hundredths, which carries one point, gives 21. sumLong sums the last argument
        // instead: 20 + 5 + 5 = 30.
        assertEquals(30L, calc.sumLong(CharacterStat.LIFE.getKey()));

        effects.removeLongEntry("boost_b");
        // With boost_b gone, the sum is 10 + 5 whole points and 60 hundredths, which does not
        // carry, so 15.
        assertEquals(15L, calc.sumCountFor(CharacterStat.LIFE));
    }

    @Test
    public void flagConditionSuppressesTheTrigger() {
        // Gets a fresh trigger of the kind named "eventtrigger" and loads its settings from string
        // parameters.
        Trigger<?> trigger = TriggerKind.fromName("eventtrigger").getTrigger();
        Map<String, String> params = new HashMap<>();
        params.put("enterOrExit", "onUseAdjacent");
        params.put("dont_trigger_if_character_has_flag", "disable_move");
        params.put("event_guid", "ev_lever");
        trigger.load(params);

        SimpleStatId flag = trigger.getFlagCondition();
        assertEquals(TriggerEvent.ON_USE_ADJACENT, trigger.getEvent());
        // The flag parameter's text resolves to the stat id of the DISABLE_MOVE status.
        assertEquals(StatusEffect.DISABLE_MOVE.getStatId(), flag);
        // TriggerDispatcher fires it only while the character lacks the flag.
        assertFalse(calc.hasMatch(flag));

        GameDataRegistry frozen = new GameDataRegistry();
        frozen.addEffect(StatusEffect.DISABLE_MOVE.getStatId());
        // A registry holding only the flag, stored under an effect key, is enough for hasMatch to
        // see it.
        effects.putLongEntry("ce_freeze", frozen);
        assertTrue(calc.hasMatch(flag));

        effects.removeLongEntry("ce_freeze");
        assertFalse(calc.hasMatch(flag));
    }
}
