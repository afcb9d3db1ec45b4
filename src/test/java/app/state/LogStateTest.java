/*
 * Builds a LogState on a bare TurnState, lays out its message window with the bundle's fonts, and
 * checks how text becomes log lines. Queued messages join into one line. Long lines wrap at the
 * last space, with indented continuation lines. A word too long for an indented line is cut.
 */
package app.state;

import static org.junit.Assert.assertEquals;

import app.config.GameSettings;
import app.services.GameServicesImpl;
import app.util.log.Log2;

import com.brararix.android.InGame;
import com.brararix.android.logging.LogAdapter;

import messages.MessageQueue;
import messages.MessageType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Messages reach the log: LogState keeps the text of each queue and shows it in its message HUD. */
@RunWith(RobolectricTestRunner.class)
public class LogStateTest {

    private LogState log;

    @Before
    public void load() {
        Log2.setBackend(new LogAdapter());
        GameSettings settings = GameSettings.load(InGame.bundle().getSettings());
        GameServicesImpl services = InGame.services(settings);
        log = new LogState(new TurnState(null, new StatTracker(null), settings));
        // As MenuManager lays out the HUD before play.
        log.getLogWindow().layout(services.getFontRegistry(), 0f);
    }

    @Test
    public void queuedMessagesReachTheLog() {
        MessageQueue queue = MessageQueue.obtain();
        queue.post("The rat", MessageType.NAME);
        queue.post("bites you.", MessageType.NONE);

        log.appendMessage(queue);

        assertEquals(2, log.getLineCount());
        // Each message is followed by a space, so the joined line ends with one, and the second
        // log line is empty.
        assertEquals("The rat bites you. ", log.getLine(0));
        assertEquals("", log.getLine(1));
        // Appending leaves the queue's two messages in place.
        assertEquals(2, queue.getMessages().size());
    }

    @Test
    public void longLinesWrapAtTheLastSpace() {
        String text = "You step on a pressure plate and hear a grinding noise from somewhere below you";

        log.appendLine(text);

        // The first line breaks at the space before "below", the last space that fits.
        assertEquals("You step on a pressure plate and hear a grinding noise from somewhere", log.getLine(0));
        assertEquals("     below you", log.getLine(1));
        // In each test the line count is twice the number of text lines: 1 gives 2, 2 gives 4 and
        // 3 gives 6.
        assertEquals(4, log.getLineCount());
    }

    @Test
    public void aWordLongerThanTheIndentedLineIsCut() {
        // A 75-character word: "A", then 70 "a", then "rgh!".
        String word = "A" + "a".repeat(70) + "rgh!";

        log.appendLine("The rat screams " + word);

        assertEquals("The rat screams", log.getLine(0));
        // The second line holds 5 spaces plus the first 65 characters of the word; the remaining
        // 10 characters go on a line indented by 4.
        assertEquals("     " + word.substring(0, 65), log.getLine(1));
        assertEquals("    " + word.substring(65), log.getLine(2));
        // Three text lines give 6, matching the doubling in the other tests.
        assertEquals(6, log.getLineCount());
    }
}
