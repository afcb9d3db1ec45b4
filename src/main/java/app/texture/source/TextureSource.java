package app.texture.source;

import app.geometry.Edge;
import app.hud.config.MenuGraphic;
import app.tileset.TileDefinition;

/**
 * Specifies an accessor for textures within an instance of {@link TextureGroup}.
 */
public interface TextureSource {

    /**
     * Locates a named texture by enum.
     *
     * @param handle the menu graphic indicator
     * @return the texture matching the graphic
     */
    Edge findByHandle(MenuGraphic handle);

    /**
     * Locates a named texture by a resource reference (tile).
     *
     * @param tile the backing tile
     * @return the texture referenced by the tile
     */
    Edge findByResource(TileDefinition tile);

    /**
     * Locates a named texture by name.
     *
     * @param name the texture name reference
     * @return the texture matching the name
     */
    Edge findByName(String name);

}
