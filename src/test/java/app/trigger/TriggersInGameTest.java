/*
 * Builds a started game, installs an enter trigger by hand on the player's own tile, and reports a
 * move onto that tile. The update cycle resolves the arrival tile to its chunk and local
 * coordinates, finds the trigger list there and runs the loaded event. After some frames, the
 * player's life and step count show that the event ran.
 */
package app.trigger;

import static org.junit.Assert.assertEquals;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.stats.type.StatisticType;
import app.trigger.base.Trigger;
import app.util.math.CoordinateUtil;

import com.brararix.android.InGame;
import com.brararix.android.platform.AndroidGameState;

import entity.CharacterBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Triggers fire on enter: stepping onto a tile runs its enter trigger's event through the session. */
@RunWith(RobolectricTestRunner.class)
public class TriggersInGameTest {

    @Test
    public void enterTriggerRunsItsEvent() {
        InGame game = InGame.start();
        AndroidGameState session = game.getSession();
        CharacterBase player = session.getItemState().getPlayerEntity();
        Tile here = player.getLocation().copy();
        long depth = player.getCreatedAt();
        RangedValue life = player.getStats().getTarget(CharacterStat.LIFE);
        // Life is set to 1 so the heal gives a known number: 1 + 10 is the 11 asserted at the end.
        player.getStats().putTarget(life.withValue(1L));
        long steps = session.getPlayerState().get(StatisticType.STEPS_TAKEN);

        // A decorator's trigger, as DecorationIndex loads it: on enter, run ev_potion_drink (heal 10).
        Trigger<?> trigger = TriggerKind.EVENT_TRIGGER.getTrigger();
        Map<String, String> params = new HashMap<>();
        params.put("enterOrExit", "onEnter");
        params.put("event_guid", "ev_potion_drink");
        trigger.load(params);
        List<Trigger<?>> triggers = new ArrayList<>();
        triggers.add(trigger);
        GridPoint chunk = GridPoint.fromPosition(here, depth);
        // The trigger map is found by chunk and depth. The list is keyed by the tile's local
        // coordinates inside that chunk.
        session.getTriggerDispatcher().getMap(chunk).put(CoordinateUtil.toLocalCoords(here), triggers);

        // The move goes from the tile above onto the trigger tile, at the same depth. The 20
        // frames give the session time to run the event.
        session.getUpdateCycle().onPlayerMoved(here.up(), here, depth, depth);
        game.frames(20);

        assertEquals(11L, player.getStats().getTarget(CharacterStat.LIFE).getValue());
        // Besides the heal, the move itself counts one step.
        assertEquals(steps + 1, session.getPlayerState().get(StatisticType.STEPS_TAKEN));
    }
}
