/*
 * Inventory button, plus a static helper, that use an item by running its USE trigger script at
 * the player's tile. onActivate checks only the enabled flag, a live player and the panel's
 * selection before calling useItem, which can also be called directly with any instance. useItem
 * adds its own turn and death checks and counts the use in the player statistics by item group. It
 * then marks the item discovered if it was not known, schedules the event and hides the inventory
 * panel.
 */
package app.item.action;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.Tile;
import app.hud.config.MenuGraphic;
import app.item.Item;
import app.item.ItemInstance;
import app.item.ItemType;
import app.item.TriggerType;
import app.state.TurnState;
import app.stats.type.StatisticType;
import app.texture.source.TextureSource;
import app.ui.bag.InventoryPanel;
import app.ui.menu.IconButton;
import app.util.log.Log2;
import entity.CharacterBase;
import messages.MessageQueue;
import messages.MessageType;

public class UseAction extends IconButton {
	private final InventoryPanel slot;
	private final MenuGraphic disabledAction;
	private final MenuGraphic enabledAction;
	/**
	 * Set through setEnabled. It picks which of the two graphics passed to the constructor is
	 * drawn, and it gates onActivate.
	 */
	private volatile boolean enabled;
	
	public UseAction(MenuGraphic enabledAction, MenuGraphic disabledAction, InventoryPanel slot, Rect rect) {
		super(rect, MenuGraphic.ITEM_ACTION_USE, null);
		this.slot = slot;
		this.enabledAction = enabledAction;
		this.disabledAction = disabledAction;
	}
	
	public static void useItem(GameSession2<?> session, ItemInstance instance) {
		final CharacterBase player = session.getItemState().getPlayerEntity();
		// A spentTurns value at or above the turn limit means no turn is left. With a limit of 100,
		// a modifier of 100 refuses the use.
		if(player.getSpeedModifier() >= session.getEphemeralStore().getTurn()) {
			Log2.logInfo("Player can't use - no turn to spend");
			return;
		}
		
		if(player.isInitialized() || player.isDead()) {
			Log2.logInfo("Player can't use - player is dead");
			return;
		}
		final Item def = instance.getDefinition();
		final TriggerType event = TriggerType.USE;
		final String targEvent = def.getTriggerScript(event);
		if(targEvent == null) {
			Log2.error("Null " + event.getKey() + " event for '" + instance.getDefinition().getName() + "' definition.");
			return;
		}
		
		// Only the food, drink, potion and scroll groups raise a statistic, each by one; any other
		// group is used without being counted.
		final ItemType type = instance.getDefinition().getGroup();
		if(ItemType.FOOD == type) {
			session.getPlayerState().add(StatisticType.FOOD_EATEN, 1);
		} else if(ItemType.DRINK == type) {
			session.getPlayerState().add(StatisticType.DRINKS_DRANK, 1);
		} else if(ItemType.POTION == type) {
			session.getPlayerState().add(StatisticType.POTIONS_DRANK, 1);
		} else if(ItemType.SCROLL == type) {
			session.getPlayerState().add(StatisticType.SCROLLS_READ, 1);
		}
		
		// update item discovery
		if(!session.getQuestState().isKnownItem(instance)) {
			Log2.info("Setting item discovered on use");
			if(session.getQuestState().discoverItem(session, instance)) {
				MessageQueue queue = MessageQueue.obtain();
				queue.post("Discovered", MessageType.NONE);
				queue.post(instance.getDefinition().getFlavorText(), MessageType.NAME);
				session.getLogState().appendMessage(queue);
			}
		}
		
		// run event
		final Tile tile = player.getLocation();
		// The player's tile is passed as both source and target, and the player's creation time as
		// the last argument.
		session.getEffectState().scheduleEvent(session, targEvent, tile, tile, player.getCreatedAt());
		
		// hide item remote help
		session.getChatState().getInventoryPanel().setVisible(false);
	}
	
	@Override
	public Edge getEdge(TurnState turnState, TextureSource textureMap) {
		MenuGraphic vis = enabled ? this.enabledAction : this.disabledAction;
		
		return textureMap.findByHandle(vis);
	}
	
	@Override
	protected void onActivate(GameSession2<?> session, float mouseX, float mouseY) {
		if(!enabled) {
			return;
		}
		
		if(session.getItemState().getPlayerEntity().isInitialized() || session.getItemState().getPlayerEntity().isDead()) {
			Log2.warnWith("Can't use item, player is dead", this);
			return;
		}
		
		final ItemInstance instance = this.slot.getSelectedItem();
		if(instance == null) {
			Log2.errorWith("Null item instance for " + this.getName() + " item menu.", this);
			return;
		}
		
		UseAction.useItem(session, instance);
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
