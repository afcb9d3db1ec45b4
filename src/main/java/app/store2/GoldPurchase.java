package app.store2;

import app.game.session.GameSession2;
import app.hud.config.MenuGraphic;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.ui.menu.PopupDialog;

/**
 * Deducts gold for a purchase and throttles the next action. A free purchase skips both the
 * balance check and the deduction, but still resets the timer and sets the delay.
 */
public class GoldPurchase
{
	/*
	 * Purchase an item with gold, or for free if isFree is true.  Returns a boolean of whether or not the player was able to 
	 * purchase.
	 */
	public static boolean purchase(GameSession2<?> session, int cost, boolean isFree)
	{
		RangedValue gold = session.getItemState().getPlayerEntity().getStats().getTarget(CharacterStat.GOLD);

		// The check comes first, so a refused purchase leaves gold, the timer and the delay
		// untouched.
		if (!isFree && gold.getValue() < cost)
		{
			new PopupDialog(session.getChatState(),session.getGlobalStore(),0.80f, 0.80f, 16.0f,  "Ok", null,"Not enough gold!", null, null, MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND, MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND, false).setShown(session,true);
			return false;
		}

		session.getChatState().getTimer().reset();
		// Delay the next action by 500 ms
		session.getChatState().setNextActionTime(session.getEphemeralStore().getTimeMillis() + 500L);

		// The stat is replaced only through this put, and only for paid purchases.
		if (!isFree)
		{
			RangedValue remaining = gold.subtract(cost);
			session.getItemState().getPlayerEntity().getStats().putTarget(remaining);
		}
		return true;
	}

}
