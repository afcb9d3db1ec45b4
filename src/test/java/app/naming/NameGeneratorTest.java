/*
 * Tests NameGenerator built from a settings batch. With the bundle, a name is one part from a
 * first list and one from a second list, and the same WorldRandom seeds give the same name. With a
 * hand-built batch, only groups whose labels are recognised take part, and a batch with no groups
 * gives an empty name.
 */
package app.naming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.proto.SettingsProto;
import app.state.WorldRandom;
import app.util.log.Log2;

import com.brararix.android.InGame;
import com.brararix.android.logging.LogAdapter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Names are generated: NameGenerator draws from the name groups of the bundle, as CharacterRegistry builds it. */
@RunWith(RobolectricTestRunner.class)
public class NameGeneratorTest {

    @Before
    public void logToLogcat() {
        // As GameActivity.onCreate does before anything runs.
        Log2.setBackend(new LogAdapter());
    }

    @Test
    public void namesComeFromTheBundleGroups() throws Exception {
        NameGenerator names = new NameGenerator(InGame.bundleProto());

        String name = names.generateName(new WorldRandom(7L, 7L));

        // The parts are joined by single spaces, so a name from two groups splits into exactly
        // two.
        String[] parts = name.split(" ");
        assertEquals(name, 2, parts.length);
        assertTrue(name, Arrays.asList("Ada", "Bram", "Cora").contains(parts[0]));
        assertTrue(name, Arrays.asList("Ash", "Reed").contains(parts[1]));
        // The same seeds draw the same name.
        assertEquals(name, names.generateName(new WorldRandom(7L, 7L)));
    }

    @Test
    public void oneGroupAloneGivesThatName() {
        // The first group's label is lower case, and the second group's label matches no group, so
        // only "Reed" can be drawn.
        SettingsProto.Batch batch = SettingsProto.Batch.newBuilder()
                .setMeta(SettingsProto.Batch2.newBuilder()
                        .addItem(SettingsProto.Item5.newBuilder().setName("last name").addNames("Reed"))
                        .addItem(SettingsProto.Item5.newBuilder().setName("Nickname").addNames("Bo")))
                .build();

        NameGenerator names = new NameGenerator(batch);

        // Labels match ignoring case; an unknown group is dropped.
        assertEquals("Reed", names.generateName(new WorldRandom(1L, 1L)));
        // A batch with no groups yields the empty string, not an exception.
        assertEquals("", new NameGenerator(SettingsProto.Batch.getDefaultInstance()).generateName(new WorldRandom(1L, 1L)));
    }
}
