package app.ui.item.tooltip;

import app.animation.model.AnimationClip;
import app.geometry.Edge;
import app.geometry.Rect;
import app.game.session.GameSession2;
import app.hud.config.MenuGraphic;
import app.hud.config.element.AbstractHudElement;
import app.item.Item;
import app.item.ItemDefinition;
import app.item.ItemInstance;
import app.item.ItemLocation;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;

/**
 * HUD element that draws the icon of an item, or an unknown-item graphic while the item is not identified.
 */
public abstract class ItemNameTooltip extends AbstractHudElement {

	/**
	 * The superclass gets the rectangle from inset(hitbox), not hitbox itself, so the drawn area
	 * follows that cell of the given rectangle.
	 */
	public ItemNameTooltip(Rect hitbox, ItemDiscovery itemDiscovery, ItemState itemState) {
		super(inset(hitbox), null);
		this.itemDiscovery = itemDiscovery;
		this.itemState = itemState;
	}

	private static Rect inset( Rect rect ) {
		return rect.cellAt(0, 2, 3, 3);
	}

	/**
	 * Determines whether the player regards this item as previously identified.
	 *
	 * @param item  the item definition (may be {@code null})
	 * @param stack the corresponding stack instance (may be {@code null})
	 */
	private boolean isUsable( Item item, ItemInstance stack ) {
		// A null item is never treated as identified. render already returns before calling this
		// when the item is null.
		if ( item == null ) return false;
		switch ( item.getGroup() ) {
			case FOOD:
			case DRINK:
			case MISC:
			case LOOT:
				// These item types are always considered identified.
				return true;

			// Potions and scrolls are looked up by the item guid alone, so every stack of the same
			// item shares one known state.
			case POTION:
				return itemDiscovery.getKnownItems()
				                    .isPotionKnown(item.getGuid());

			case SCROLL:
				return itemDiscovery.getKnownItems()
				                    .isScrollKnown(item.getGuid());

			// Only this branch reads the stack, and the stack may be null here.
			default:
				// All other types fall back to the shared discovery registry.
				return itemDiscovery.isKnownItem(stack);
		}
	}

	/**
	 * Resolves which {@link AnimationClip} frame should be rendered for the given item.
	 *
	 * @param turnState current turn state
	 * @param textures  texture source for resolving named frames to {@link Edge}s
	 */
	@Override
	public Edge getEdge( TurnState turnState, TextureSource textures ) {

		final Item item = getItem();
		final ItemInstance stack = getItemStack();

		if ( item == null ) {
			// Nothing to display.
			return null;
		}

		// Computed before the definition lookup because both feed the graphic choice below.
		final boolean identified = isUsable(item, stack);

		final ItemDefinition definition;
		final String guid = stack == null ? null : stack.getDefinitionGuid();
		// A null or empty definition guid means no definition. That selects the plain unknown
		// graphic and the item's own location clip.
		if ( guid != null && !guid.isEmpty() ) {
			definition = itemState.getItemDefinitions()
			                      .getAbilityByName(guid);
		} else {
			definition = null;
		}

		if ( !identified ) {
			// Render the "unknown item" graphic so the player understands
			// identification is still required.
			// Enchanted items get a different unknown graphic.
			return textures.findByHandle(definition != null ? MenuGraphic.UNKNOWN_ITEM_ALSO_ENCHANTED : MenuGraphic.UNKNOWN_ITEM);
		}

		final AnimationClip animation;
		// A definition's clip takes precedence over the item's DISCOVERED_INVENTORY clip.
		if ( definition != null ) {
			// Enchanted items show the animation of their enchantment.
			animation = definition.getIcon();
		} else {
			animation = item.getStatType(ItemLocation.DISCOVERED_INVENTORY);
		}
		
		if ( animation == null ) {
			// The item has no graphical representation defined.
			return null;
		}

		// Grab a frame name and map it to an edge.
		final String key = animation.getNameFrames()
		                            .itemAtClock(turnState, 0L);
		// A clip with no frame name for this turn draws nothing rather than looking up a missing
		// texture.
		if ( key == null ) {
			return null;
		}
		return textures.findByName(key);
	}

	/* ------------------------------------------------------------------
	 * Dependencies
	 * ------------------------------------------------------------------ */
	private final ItemDiscovery itemDiscovery;
	private final ItemState itemState;

	/**
	 * {@inheritDoc}
	 *
	 * <p>No responsibilities.</p>
	 */
	@Override
	protected void onActivate( GameSession2<?> owner, float scaleX, float scaleY ) { }

	/**
	 * Hook for subclasses to supply the item that should be displayed. Return {@code null} to suppress rendering.
	 *
	 * @return the {@link Item} to display, or {@code null}.
	 */
	protected abstract Item getItem();

	/**
	 * Hook for subclasses to supply the {@link ItemInstance} stack that may carry per-instance modifiers.
	 *
	 * @return the {@link ItemInstance} stack, or {@code null}.
	 */
	protected abstract ItemInstance getItemStack();

	/**
	 * {@inheritDoc}
	 *
	 * <p>Always {@code true} for this tooltip.</p>
	 */
	@Override
	public boolean isRemoved() { return true; }

	/**
	 * This element has no text region.
	 */
	@Override
	public TextRegion getTextRegion() { return null; }
}
