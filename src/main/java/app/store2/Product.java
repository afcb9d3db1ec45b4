package app.store2;

import app.hud.config.MenuGraphic;
import app.metrics.entry.CharacterStat;
import app.stats.type.StatisticType;

/**
 * Common view of anything sold in the store, implemented by DonationProduct and LifeProduct.
 * Real-money and gold prices sit side by side, and isGoldPriced says which one applies.
 */
public interface Product
{

	/*
	 * ID of the product.
	 */
	public String getId();

	public String getTitle();

	/*
	 * Whether this item is considered a special product
	 * (EXTRA_GAME_LIFE).
	 */
	public boolean isLifeProduct();

	/*
	 * Whether this item is considered a donation
	 */
	public boolean isDonation();

	/*
	 * Whether this item is priced inside-game or outside-game
	 */
	public boolean isGoldPriced();

	/*
	 * Price to display in the UI if this item costs real money
	 */
	public String getPriceLabel();

	/*
	 * Key of the button background to use in the UI
	 */
	public MenuGraphic getLabelKey();

	/* Statistics category, or null if none */
	public StatisticType getCategory();

	/* Price in gold */
	public int getGoldCost();

	/* Label shown to the player for the costs of this item, like "5,000 Gold" */
	public String getGoldLabel();

	/* Real money cost in whole dollars */
	public int getDollarCost();

	public boolean isSale();

	public boolean isAvailable();

	public boolean isRecurring();

	/* How many game lives this gives the player **/
	public int getLifeCount();

	/**
	 * Stat granted on purchase, or null when nothing is granted, as for donations.
	 */
	public CharacterStat getRewardType();


}
