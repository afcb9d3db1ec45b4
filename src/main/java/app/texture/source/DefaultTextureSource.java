/*
 * Looks up textures in an animation library, scoping every lookup to the one texture group fixed
 * at construction, keyed by a menu graphic's label, a tile's id or a plain name.
 */
package app.texture.source;

import app.animation.model.AnimationLibrary;
import app.geometry.Edge;
import app.hud.config.MenuGraphic;
import app.tileset.TileDefinition;

public class DefaultTextureSource implements TextureSource {

    private final AnimationLibrary manager;
    private final TextureGroup group;

    /**
     * Instantiator
     *
     * @param group   the texture descriptor group
     * @param manager the library the textures are looked up in
     */
    public DefaultTextureSource(final TextureGroup group, final AnimationLibrary manager) {
        this.manager = manager;
        this.group = group;
    }

    /////////////////////////
    // INTERFACE METHODS
    /////////////////////////

    @Override
    public Edge findByHandle(final MenuGraphic handle) {

        Edge texture = null;

        // A null handle yields null without querying the library.
        if (handle != null) {
            // The handle's label serves as the texture name within the group.
            texture = manager.getTexture(this.group, handle.getLabel());
        }

        return texture;
    }

    @Override
    public Edge findByResource(final TileDefinition tile) {
        return manager.getTexture(this.group, tile.getId());
    }

    @Override
    public Edge findByName(final String name) {
        return manager.getTexture(this.group, name);
    }

}
