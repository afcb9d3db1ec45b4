package app.avatar;

import app.geometry.Direction;
import app.store2.Product;

import java.util.List;

/**
 * Appearance - One option in the character customization screens.
 *
 * Carries one texture path per side plus the metadata used to present and
 * price it.
 */
public interface Appearance extends Product {

    public String getSubtitle();

    public boolean isFlipped();

    public int getColorIndex();

    public int getTextureIndex();

    /**
     * The shown implementations return null for a direction with no texture.
     */
    public String getSideImage(Direction direction);

    public String getPath();

	/**
	 * LayeredItem and SlotItem also use this level as the gold cost.
	 */
	public int getLevel();

	public List<String> getTags();
}
