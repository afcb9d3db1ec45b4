package app.ui.store;

import static org.junit.Assert.assertEquals;

import app.metrics.entry.CharacterStat;
import app.store2.LifeProduct;

import com.brararix.android.InGame;
import com.brararix.android.platform.AndroidGameState;

import entity.CharacterBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing a product in the store of a started game: real purchases are disabled, nothing is bought. */
@RunWith(RobolectricTestRunner.class)
public class StoreInGameTest {

    @Test
    public void choosingAProductBuysNothing() {
        final AndroidGameState session = InGame.start().getSession();
        final CharacterBase player = session.getItemState().getPlayerEntity();
        final long lives = player.getStats().getTarget(CharacterStat.EXTRA_GAME_LIFE).getValue();
        final long gold = player.getStats().getTarget(CharacterStat.GOLD).getValue();
        final StoreMenu store = session.getChatState().getStoreMenu();
        store.setVisible(true);

        // The real-money button of the first life product.
        store.handlePurchase(session, LifeProduct.ONE_LIFE, false, false);

        assertEquals(lives, player.getStats().getTarget(CharacterStat.EXTRA_GAME_LIFE).getValue());
        assertEquals(gold, player.getStats().getTarget(CharacterStat.GOLD).getValue());
    }
}
