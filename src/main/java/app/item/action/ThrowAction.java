/*
 * Inventory button that starts aiming a throw of the selected item. A click needs the enabled
 * flag, a live player and a selected instance. It then looks up the item's THROW trigger script
 * and resolves it to a registered event. Finally it stores the item and event on the effect state
 * and hands control to startAim with the throw distance stat and the thrown attack type.
 */
package app.item.action;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.item.Item;
import app.item.ItemInstance;
import app.item.TriggerType;
import app.metrics.entry.CharacterStat;
import app.state.AttackType;
import app.state.TurnState;
import app.tile.effect.TileEvent;
import app.texture.source.TextureSource;
import app.ui.bag.InventoryPanel;
import app.ui.menu.IconButton;
import app.util.log.Log2;

public class ThrowAction extends IconButton {
	private final InventoryPanel slot;
	private final MenuGraphic disabledAction;
	/**
	 * Toggled through setEnabled. When it is false, the icon uses the disabled graphic and clicks
	 * do nothing.
	 */
	private volatile boolean enabled;
	private final MenuGraphic enabledAction;
	
	public ThrowAction(InventoryPanel slot, Rect rect) {
		super(rect, MenuGraphic.ITEM_ACTION_THROW, null);
		this.slot = slot;
		this.enabledAction = MenuGraphic.ITEM_ACTION_THROW;
		this.disabledAction = MenuGraphic.ITEM_ACTION_THROW_DISABLED;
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
			Log2.warnWith("Can't throw item, player is dead", this);
			return;
		}
		
		// The selection comes from the panel, so the button acts on whichever item the bag last
		// selected.
		final ItemInstance instance = this.slot.getSelectedItem();
		if(instance == null) {
			Log2.errorWith("Null item instance for " + this.getName() + " item menu.", this);
			return;
		}
		final Item def = instance.getDefinition();
		final TriggerType event = TriggerType.THROW;
		// An item with no THROW script cannot be thrown; the click only logs an error and returns,
		// leaving the aim state unchanged.
		final String targEvent = def.getTriggerScript(event);
		if(targEvent == null) {
			Log2.errorWith("Null " + event.getKey() + " event for '" + instance.getDefinition().getName() + "' definition. Using default", this);
			return;
		}
		// The script name must resolve in the event registry, otherwise nothing is thrown.
		final TileEvent eventInstance = session.getEffectState().getEventRegistry().getEvent(targEvent);
		if(eventInstance == null) {
			Log2.errorWith("Null " + event.getKey() + " event for '" + targEvent + "' event.", this);
			return;
		}
		
		// Item and event are stored on the event state before startAim runs. Neither is
		// passed to it as an argument.
		session.getEffectState().setSelectedItem(instance);
		session.getEffectState().setPendingEvent(eventInstance);
		session.getEffectState().startAim(session, CharacterStat.THROW_DISTANCE, AttackType.THROWN);
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
