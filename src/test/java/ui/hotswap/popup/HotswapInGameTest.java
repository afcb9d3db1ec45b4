/*
 * Starts a game, equips one bow in the player's ranged slot and puts a second, separately created
 * bow into the stacks, then shows the chat state's ranged swap popup and confirms its selection.
 * The assertions check identity, so the two bows must be distinct instances.
 */
package ui.hotswap.popup;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.item.ItemDatabase;
import app.item.ItemInstance;

import com.brararix.android.InGame;
import com.brararix.android.platform.AndroidGameState;

import entity.CharacterBase;
import game.item.equip.EquipSlot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Swapping the ranged weapon through the HUD's ranged hotswap popup in a started game. */
@RunWith(RobolectricTestRunner.class)
public class HotswapInGameTest {

    @Test
    public void hotswapTheRangedWeapon() {
        final AndroidGameState session = InGame.start().getSession();
        final CharacterBase player = session.getItemState().getPlayerEntity();
        final ItemDatabase items = session.getAchievementState().getItemDefinitions();
        final ItemInstance worn = items.createItemFromEntity(session, items.getItem("item_bow"), player.getCreatedAt());
        final ItemInstance spare = items.createItemFromEntity(session, items.getItem("item_bow"), player.getCreatedAt());
        player.getAnimator().getEquipment().equip(EquipSlot.RANGED, worn);
        assertTrue(player.getAnimator().getStacks().add(spare));

        final HotswapPopup popup = session.getChatState().getRangedSwapPopup();
        popup.show();
        // equipSelected follows show with no choice made, so the test relies on the popup
        // selecting the spare bow on its own.
        popup.equipSelected();

        assertSame(spare, player.getAnimator().getEquipment().get(EquipSlot.RANGED));
        // Finding the worn bow by its item id also shows that the spare left the stacks, since
        // only one of the two bows answers the lookup.
        assertSame(worn, player.getAnimator().getStacks().findById("item_bow"));
    }
}
