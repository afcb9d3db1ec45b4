/*
 * Checks trigger kinds looked up by name: each lookup hands out a new trigger whose event comes
 * from the enterOrExit entry of the map it loads. One case pairs three kind names with three
 * events and adds an unrecognised event. The other covers name matching, fresh instances, an
 * unknown name and an empty parameter map.
 */
package app.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import app.trigger.base.Trigger;
import app.util.log.Log2;

import com.brararix.android.logging.LogAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Triggers as DecorationIndex builds them: each kind hands out a fresh trigger that loads its event. */
@RunWith(RobolectricTestRunner.class)
public class TriggerKindTest {

    @Before
    public void logToLogcat() {
        // As GameActivity.onCreate does before anything runs.
        Log2.setBackend(new LogAdapter());
    }

    private static Trigger<?> load(String kind, String event) {
        // The kind is looked up by name and a new trigger is taken from it. It is then loaded with
        // a map whose only key is enterOrExit, so every other setting the trigger reads is absent.
        Trigger<?> trigger = TriggerKind.fromName(kind).getTrigger();
        Map<String, String> params = new HashMap<>();
        params.put("enterOrExit", event);
        trigger.load(params);
        return trigger;
    }

    @Test
    public void eachKindLoadsItsEvent() {
        assertEquals(TriggerEvent.ON_ENTER, load("DepthChange", "onEnter").getEvent());
        assertEquals(TriggerEvent.ON_USE_ON_TOP, load("ReplaceDecoratorTrigger", "onUseOnTop").getEvent());
        assertEquals(TriggerEvent.ON_DISCOVER, load("EventTrigger", "onDiscover").getEvent());
        // An unknown event falls back to entering the tile.
        assertEquals(TriggerEvent.ON_ENTER, load("EventTrigger", "onBurn").getEvent());
    }

    @Test
    public void kindsHandOutCopies() {
        // "EVENTTRIGGER" here and "EventTrigger" above both resolve to EVENT_TRIGGER.
        TriggerKind kind = TriggerKind.fromName("EVENTTRIGGER");
        assertEquals(TriggerKind.EVENT_TRIGGER, kind);
        // Two calls return two distinct objects, so each caller gets its own trigger to load.
        assertNotSame(kind.getTrigger(), kind.getTrigger());
        assertNull(TriggerKind.fromName("NoSuchTrigger"));
        Trigger<?> trigger = kind.getTrigger();
        // Nothing is loaded here, and getFlagCondition reads null.
        trigger.load(Collections.<String, String>emptyMap());
        assertNull(trigger.getFlagCondition());
    }
}
