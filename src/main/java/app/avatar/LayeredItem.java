/*
 * Read-only cosmetic that pairs a body layer with four directional textures and pricing data,
 * exposed through Appearance. The constructor copies tags and textures into read-only collections
 * and formats the gold and price labels once through ListCodec, so every getter returns stored
 * values. It is priced only in gold: the dollar cost is fixed at zero and it reports itself as
 * recurring and not on sale.
 */
package app.avatar;

import app.creature.BodyPart;
import app.geometry.Direction;
import app.hud.config.MenuGraphic;
import app.metrics.entry.CharacterStat;
import app.stats.type.StatisticType;
import app.util2.ListCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LayeredItem - A cosmetic drawn on one body-part layer of the character.
 * Carries one texture path per side direction.
 */
public class LayeredItem implements Appearance {
    private final String goldLabel;
    private final String priceLabel;
    private final String id;
    private final String name;
    private final String subtitle;
    private final List<String> tags;
    private final BodyPart layer;
    private final Map<Direction, String> textures;
    private final String texturePath;
    private final boolean flipped;
    private final int level;
    private final String category;
    private final int patternIndex;
    private final int colorIndex;

    public LayeredItem(String id, String shortName, String name, String subtitle, List<String> tags,
                       BodyPart layer, Map<Direction, String> textures, String texturePath, boolean flipped,
                       int level, String category, int patternIndex, int colorIndex) {
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
        // A null tag list becomes an empty list; otherwise the list is copied, so later changes to
        // the caller's list are not seen.
        this.tags = tags == null ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList(tags));
        // A null layer falls back to HEAD, so getLayer never returns null and ItemCatalog can
        // bucket every item.
        this.layer = layer == null ? BodyPart.HEAD : layer;
        // textures must not be null, since the HashMap copy constructor throws on a null map.
        this.textures = Collections.unmodifiableMap(new HashMap(textures));
        this.texturePath = texturePath;
        this.flipped = flipped;
        this.level = level;
        this.category = category;
        this.patternIndex = patternIndex;
        this.colorIndex = colorIndex;

        // Labels are derived once here from level and the two indices, and the getters return
        // these cached strings.
        this.goldLabel = ListCodec.formatGold(level);
        this.priceLabel = ListCodec.formatMoney(patternIndex, colorIndex);
    }

    public int getTextureIndex() {
        return patternIndex;
    }

    public boolean isLifeProduct() {
        return false;
    }

    public int getLifeCount() {
        return 0;
    }

    public String getSideImage(Direction dir) {
        return textures.get(dir);
    }

    public boolean isFlipped() {
        return flipped;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    /**
     * Available when either index is positive: pattern 0 with color 2 gives true, both 0 gives
     * false.
     */
    public boolean isAvailable() {
        return patternIndex > 0 || colorIndex > 0;
    }

    public String getGoldLabel() {
        return goldLabel;
    }

    /**
     * level doubles as the gold cost, and isGoldPriced is true only when it is above zero.
     */
    public int getGoldCost() {
        return level;
    }

    public String getPriceLabel() {
        return priceLabel;
    }

    public int getDollarCost() {
        return 0;
    }

    public boolean isRecurring() {
        return true;
    }

    public BodyPart getLayer() {
        return layer;
    }

    public String getCategory2() {
        return category;
    }

    /**
     * getId returns the subtitle, while ItemCatalog indexes items by getId2, the id passed first
     * to the constructor.
     */
    public String getId() {
        return subtitle;
    }

    public String getId2() {
        return id;
    }

    public boolean isDonation() {
        return false;
    }

    public boolean isGoldPriced() {
        return level > 0;
    }

    public String getPath() {
        return texturePath;
    }

    public int getLevel() {
        return level;
    }

    public List<String> getTags() {
        return tags;
    }

    @Override
    public MenuGraphic getLabelKey() {
        return null;
    }

    @Override
    public CharacterStat getRewardType() {
        return null;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public StatisticType getCategory() {
        return null;
    }

    @Override
    public boolean isSale() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String toString() {
        // With name "Cap" and subtitle "red" this prints "Cap (red)"; a null subtitle prints just
        // "Cap".
        return subtitle == null ? name : name + " (" + subtitle + ")";
    }
}
