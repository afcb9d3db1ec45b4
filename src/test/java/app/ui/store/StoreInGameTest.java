package app.ui.store;

import static org.junit.Assert.assertEquals;

import app.metrics.aggregate.GameDataRegistry;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.store2.LifeProduct;

import com.brararix.android.InGame;
import com.brararix.android.platform.AndroidGameState;

import entity.CharacterBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Choosing a product in the store of a started game: real purchases are disabled, nothing is
 * bought; a gold purchase is refused for too little gold or lives at their cap, and else paid.
 */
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

    @Test
    public void goldPurchaseIsRefusedOrPaid() {
        final AndroidGameState session = InGame.start().getSession();
        final GameDataRegistry stats = session.getItemState().getPlayerEntity().getStats();
        final StoreMenu store = session.getChatState().getStoreMenu();
        final LifeProduct life = LifeProduct.ONE_LIFE;
        final RangedValue lives = stats.getTarget(CharacterStat.EXTRA_GAME_LIFE);
        store.setVisible(true);

        // Too little gold: refused, nothing charged or given.
        stats.putTarget(stats.getTarget(CharacterStat.GOLD).withValue(life.getGoldCost() - 1));
        store.handlePurchase(session, life, true, false);
        assertEquals(life.getGoldCost() - 1, stats.getTarget(CharacterStat.GOLD).getValue());
        assertEquals(lives.getValue(), stats.getTarget(CharacterStat.EXTRA_GAME_LIFE).getValue());

        // Enough gold: the cost is deducted and the life given.
        stats.putTarget(stats.getTarget(CharacterStat.GOLD).withValue(life.getGoldCost() + 5));
        store.handlePurchase(session, life, true, false);
        assertEquals(5, stats.getTarget(CharacterStat.GOLD).getValue());
        assertEquals(lives.getValue() + life.getLifeCount(), stats.getTarget(CharacterStat.EXTRA_GAME_LIFE).getValue());

        // Lives at their cap: refused before any gold is charged.
        stats.putTarget(lives.withValue(lives.getMax()));
        stats.putTarget(stats.getTarget(CharacterStat.GOLD).withValue(life.getGoldCost()));
        store.handlePurchase(session, life, true, false);
        assertEquals(life.getGoldCost(), stats.getTarget(CharacterStat.GOLD).getValue());
        assertEquals(lives.getMax(), stats.getTarget(CharacterStat.EXTRA_GAME_LIFE).getValue());
    }
}
