package app.notice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.geometry.Tile;
import app.notice.ephemera.Ephemera;
import app.render.color.Color;
import app.state.EphemeraManager;

import com.brararix.android.InGame;
import com.brararix.android.platform.AndroidGameState;

import entity.CharacterBase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notices appear and expire: floating text over the player is dropped once its lifetime has passed. */
@RunWith(RobolectricTestRunner.class)
public class NoticesInGameTest {

    @Test
    public void floatingTextExpires() {
        InGame game = InGame.start();
        AndroidGameState session = game.getSession();
        EphemeraManager notices = session.getEphemeraState();
        CharacterBase player = session.getItemState().getPlayerEntity();
        Tile here = player.getLocation();

        notices.showFloatingText("7", here, here.up(), player.getCreatedAt(), Color.WHITE);
        List<Ephemera> foreground = notices.getLayer(EphemeraCategory.FOREGROUND_EFFECT);
        Ephemera text = foreground.get(foreground.size() - 1);
        notices.update(session, 0L);
        assertTrue(foreground.contains(text));

        // A minute on, well past its start delay and lifetime.
        session.getEphemeralStore().addTimeMs(60_000L);
        notices.update(session, 0L);

        assertFalse(foreground.contains(text));
    }
}
