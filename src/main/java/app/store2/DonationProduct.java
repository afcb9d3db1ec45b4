/*
 * Donation tiers bought with real money. Each is priced in whole dollars, has no gold cost and
 * grants no lives, and reports the DONATIONS statistic category. getAll returns a fixed list of
 * the tiers in declaration order.
 */
package app.store2;

import app.hud.config.MenuGraphic;
import app.metrics.entry.CharacterStat;
import app.stats.type.StatisticType;

import java.util.Arrays;
import java.util.List;

// This is a list of all the donation items the player can purchase.
public enum DonationProduct implements Product
{
	/**
	 * The cents column is written as 00, an octal literal equal to zero, so every tier here costs
	 * a whole number of dollars.
	 */
	ONE("one_dollar",               "One",    	     1, 00, MenuGraphic.DONATE_ONE_DOLLAR, 			"TODO"),
	FIVE("five_dollar",  		 	"Five",  		 5, 00, MenuGraphic.DONATE_FIVE_DOLLAR, 			"TODO"),
	TEN("ten_dollar",        		"Ten",           10, 00, MenuGraphic.DONATE_TEN_DOLLAR, 			"TODO"),
	TWENTY_FIVE("twenty_five_dollar",         "Twenty Five",   25, 00, MenuGraphic.DONATE_TWENTY_FIVE_DOLLAR,		"TODO"),
	FIFTY("fifty_dollar", 			"Fifty",     50, 00, MenuGraphic.DONATE_FIFTY_DOLLAR, 		"TODO"),

	;

	//
	// Static functions
	//

	private static final List<DonationProduct> allProducts = Arrays.asList(
			DonationProduct.ONE,
			DonationProduct.FIVE,
			DonationProduct.TEN,
			DonationProduct.TWENTY_FIVE,
			DonationProduct.FIFTY
			);

	/**
	 * Returns the shared list itself, so every caller sees the same five entries in declaration
	 * order.
	 */
	public static final List<DonationProduct> getAll()
	{
		return allProducts;
	}


	//
	// Private Member Variables
	//

	private final String			id;
	private final MenuGraphic 		labelKey;
	private final String            title;
	private final int 				dollars;
	private final String 			priceLabel;


	//
	// Constructor
	//
	private DonationProduct(final String id, final String title,
			final int dollars, final int cents,
			final MenuGraphic labelKey,
			final String goldPackageJson
			)
	{
		this.id = id;
		this.title = title;
		this.dollars = dollars;
		this.labelKey = labelKey;

		// Built once per constant. For ONE, dollars 1 and cents 0 give "$ 1.00", with the zero
		// case spelled out as "00".
		priceLabel = "$ " + dollars + "." + (cents==0 ? "00" : String.valueOf(cents));
	}

	@Override
	public final String getId()
	{
		return id;
	}

	@Override
	public final String getTitle()
	{
		return title;
	}

	@Override
	public final boolean isDonation()
	{
		return true;
	}

	@Override
	public final boolean isGoldPriced()
	{
		return false;
	}

	@Override
	public final boolean isAvailable()
	{
		return true;
	}

	@Override
	public final boolean isRecurring()
	{
		return false;
	}

	@Override
	public final boolean isSale()
	{
		return false;
	}

	@Override
	public final boolean isLifeProduct()
	{
		return false;
	}

	@Override
	public final String getPriceLabel()
	{
		return priceLabel;
	}

	@Override
	public final MenuGraphic getLabelKey()
	{
		return labelKey;
	}

	@Override
	public final int getDollarCost()
	{
		return dollars;
	}

	@Override
	public final int getGoldCost()
	{
		return 0;
	}

	@Override
	public final int getLifeCount() {
		return 0;
	}

	/**
	 * Null because donations are not paid in gold; getGoldCost gives 0 to match.
	 */
	@Override
	public final String getGoldLabel()
	{
		return null;
	}

	@Override
	public final CharacterStat getRewardType()
	{
		return null;
	}

	/**
	 * The category these purchases are counted under in statistics.
	 */
	@Override
	public final StatisticType getCategory()
	{
		return StatisticType.DONATIONS;
	}
}
