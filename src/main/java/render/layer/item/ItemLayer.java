/*
 * Feeds the shared tile renderer with items and their sprites. Item lists per tile come from the
 * item state's map for a grid point. Each tile's base clip is the item tile highlight sprite, and
 * each item's clip is the ON_FLOOR clip of its chosen definition.
 */
package render.layer.item;

import app.animation.model.AnimationClip;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.item.ItemInstance;
import app.item.ItemLocation;
import app.notice.EphemeraRegistry;
import app.notice.EphemeraType;
import app.render.gl.RenderApi;
import app.render.shader.TextureProgram;
import app.render.shape.ShapeRegistry;
import app.render.tiles.AbstractTileRenderer;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.texture.source.TextureGroup;

import java.util.List;
import java.util.Map;

/**
 * Tile layer that draws the items lying on the floor.
 */
public class ItemLayer<U> extends AbstractTileRenderer<ItemInstance, U> {
	private final ItemState itemIndex;
	private final ItemDiscovery nameResolver;
	private final EphemeraRegistry spriteRegistry;

	public ItemLayer(final ItemState itemState, final ItemDiscovery idNameResolver,
		final EphemeraRegistry spriteRegistry, final ShapeRegistry shapeRegistry,
		final TextureProgram<U> shaderState, final RenderApi<U> renderStateHandle) {
		super("Item Layer", shapeRegistry, shaderState, renderStateHandle, true, false, TextureGroup.ITEMS,
			5);

		this.itemIndex = itemState;
		this.nameResolver = idNameResolver;
		this.spriteRegistry = spriteRegistry;
	}

	@Override
	protected Map<Tile, List<ItemInstance>> getTileMap(final GridPoint point) {
		return itemIndex.getMap(point);
	}

	@Override
	protected AnimationClip getBaseClip() {
		// Every tile gets this same highlight clip, fetched through the registry on each call.
		return spriteRegistry.loadSpriteForType(EphemeraType.ITEM_TILE_HIGHLIGHT);
	}

	@Override
	protected AnimationClip getItemClip(final ItemInstance instance, final int x, final int y) {
		// A null instance yields no clip instead of failing.
		if (instance == null) {
			return null;
		}

		// When a randomized graphic name comes back, that name picks another definition from the
		// item definitions; with no name, the instance's own definition supplies the ON_FLOOR
		// clip.
		final String graphicName = nameResolver.getRandomizedGraphic(instance.getDefinition().getGuid());

		final AnimationClip sprite = (graphicName != null
			? itemIndex.getItemDefinitions().getItem(graphicName)
			: instance.getDefinition()).getStatType(ItemLocation.ON_FLOOR);
		return sprite;
	}
}
