/*
 * Extra-life packs that the player buys with in-game gold. Each pack sets its gold cost, a dollar
 * price label, the number of lives it adds and the stat those lives go to. The constructor builds
 * both display labels once. getAll lists the three packs in order.
 */
package app.store2;

import app.hud.config.MenuGraphic;
import app.metrics.entry.CharacterStat;
import app.stats.type.StatisticType;

import java.util.Arrays;
import java.util.List;

// This is a list of all the extra-life items the player can purchase.
public enum LifeProduct implements Product
{
	/**
	 * Columns are id, title, gold cost, dollars, cents, button graphic, lives granted, reward stat
	 * and a package name, which the constructor does not store.
	 */
	ONE_LIFE("one_life",               "1 Life",    	 1000,0  ,    25,	MenuGraphic.STORE_ONE_LIFE,    	1,  CharacterStat.EXTRA_GAME_LIFE, "life_1"),
	FIVE_LIFE("five_life",  		 "5 Life",  		 4000,1,  		0,		MenuGraphic.STORE_FIVE_LIFE,    					5,	CharacterStat.EXTRA_GAME_LIFE,	"life_5"),
	TEN_LIFE("ten_life",        		"10 Life",    		 8000, 2,    	 00,MenuGraphic.STORE_TEN_LIFE,					10, CharacterStat.EXTRA_GAME_LIFE, "life_10");

	;


	//
	// Static functions
	//

	private static final List<LifeProduct> allProducts = Arrays.asList(
			LifeProduct.ONE_LIFE,
			LifeProduct.FIVE_LIFE,
			LifeProduct.TEN_LIFE
			);

	/**
	 * Returns the shared list, whose order follows the declarations.
	 */
	public static final List<LifeProduct> getAll()
	{
		return allProducts;
	}


	//
	// Private Member Variables
	//

	private final String			id;
	private final MenuGraphic 		labelKey;
	private final String            title;
	private final int 				gold;
	private final String 			priceLabel;
	private final String 			goldLabel;
	private final int 				lifeCount;
	private final CharacterStat 	rewardType;


	//
	// Constructor
	//
	private LifeProduct(final String id, final String title,
			final int gold, final int dollars, final int cents,
			final MenuGraphic labelKey,
			final int lifeCount,
			final CharacterStat rewardType,
			final String goldPackageJson
			)
	{
		this.id = id;
		this.title = title;
		this.gold = gold;
		this.labelKey = labelKey;
		this.lifeCount = lifeCount;
		this.rewardType =  rewardType;
		// For ONE_LIFE, dollars 0 and cents 25 give "$ 0.25"; FIVE_LIFE, with dollars 1 and cents
		// 0, gives "$ 1.00".
		priceLabel = "$ " + dollars + "." + (cents==0 ? "00" : String.valueOf(cents));

		// Splits the gold into thousands and the rest for the label, e.g. 4000 gives k1 4 and k2
		// 0, which becomes "4,000 Gold".
		int k1 = gold / 1000;
		int k2 = gold % 1000;
		// With a remainder of zero the label prints "000" after the comma, so 8000 reads "8,000
		// Gold" and 1000 reads "1,000 Gold".
		goldLabel = (k1 > 0 ? String.valueOf(k1) + "," : "") + (k2==0 ? "000" : String.valueOf(k2)) + " Gold";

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
		return false;
	}

	@Override
	public final boolean isGoldPriced()
	{
		return true;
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
		return true;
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
		// Zero because these packs are paid in gold, which getGoldCost and isGoldPriced report.
		return 0;
	}

	@Override
	public final int getGoldCost()
	{
		return gold;
	}

	@Override
	public final int getLifeCount() {
		return lifeCount;
	}

	@Override
	public final String getGoldLabel()
	{
		return goldLabel;
	}

	@Override
	public final CharacterStat getRewardType()
	{
		// The stat the granted lives are added to; every pack here uses EXTRA_GAME_LIFE.
		return rewardType;
	}

	@Override
	public final StatisticType getCategory()
	{
		// Life packs have no statistics category, so callers must handle null here.
		return null;
	}
}
