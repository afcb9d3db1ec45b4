/*
 * Runs a started game and checks what EphemeraManager keeps. Floating text is still present after
 * an update and gone once the session's clock has moved on a minute. A rarity highlight at the
 * player's depth survives removeForEntity called with the next depth value.
 */
package app.notice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.geometry.Tile;
import app.item.Rarity;
import app.notice.ephemera.Ephemera;
import app.render.color.Color;
import app.state.EphemeraManager;

import com.brararix.android.InGame;
import com.brararix.android.platform.AndroidGameState;

import entity.CharacterBase;

import game.effect.RarityHighlightEffect;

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
        // The newest entry in the layer is this text; "7" has a single glyph.
        Ephemera text = foreground.get(foreground.size() - 1);
        // An update straight away keeps the text, because its lifetime has not yet passed.
        notices.update(session, 0L);
        assertTrue(foreground.contains(text));

        // A minute on, well past its start delay and lifetime.
        session.getEphemeralStore().addTimeMs(60_000L);
        // Same 0L argument as before; only the session clock has changed, so the removal comes
        // from the elapsed time.
        notices.update(session, 0L);

        assertFalse(foreground.contains(text));
    }

    @Test
    public void unloadingAnotherDepthKeepsRarityHighlights() {
        InGame game = InGame.start();
        AndroidGameState session = game.getSession();
        EphemeraManager notices = session.getEphemeraState();
        CharacterBase player = session.getItemState().getPlayerEntity();
        long depth = player.getCreatedAt();
        // A rare highlight at the player's tile and depth, with a turn value 20 past the current
        // one.
        RarityHighlightEffect highlight = RarityHighlightEffect.create(session, player.getLocation(), depth, Rarity.RARE,
                session.getEphemeralStore().getTurn() + 20, true);
        notices.addToLayer(RarityHighlightEffect.BACKGROUND_LAYER, highlight);

        // As when a boss level at another depth is unloaded after Live Again.
        notices.removeForEntity(depth + 1);

        // The highlight belongs to depth, not depth + 1, so it must remain.
        assertTrue(notices.getLayer(RarityHighlightEffect.BACKGROUND_LAYER).contains(highlight));
    }
}
