/*
 * Each threat level carries a display label, and fromLabel maps a label back to its constant by
 * scanning LEVELS in order.
 */
package app.util2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Threat levels in ascending order: NONE, then the NPC levels, then the boss levels.
 */
public enum ThreatLevel
{
	NONE("None"),
	LOWEST_NPC("Lowest NPC"),
	VERY_LOW_NPC("Very Low NPC"),
	LOW_NPC("Low NPC"),
	MEDIUM_NPC("Medium NPC"),
	HIGH_NPC("High NPC"),
	VERY_HIGH_NPC("Very High NPC"),
	HIGHEST_NPC("Highest NPC"),
	LOWEST_BOSS("Lowest Boss"),
	VERY_LOW_BOSS("Very Low Boss"),
	LOW_BOSS("Low Boss"),
	MEDIUM_BOSS("Medium Boss"),
	HIGH_BOSS("High Boss"),
	VERY_HIGH_BOSS("Very High Boss"),
	HIGHEST_BOSS("Highest Boss"),
	;
	
	private final static List<ThreatLevel> LEVELS;	
	
	/**
	 * LEVELS lists the constants in declaration order, so each one's index matches its ordinal().
	 */
	static
	{
		List<ThreatLevel> list = new ArrayList<>();
		list.add(NONE);
		
		list.add(LOWEST_NPC);
		list.add(VERY_LOW_NPC);
		list.add(LOW_NPC);
		list.add(MEDIUM_NPC);
		list.add(HIGH_NPC);
		list.add(VERY_HIGH_NPC);
		list.add(HIGHEST_NPC);
		
		list.add(LOWEST_BOSS);
		list.add(VERY_LOW_BOSS);
		list.add(LOW_BOSS);
		list.add(MEDIUM_BOSS);
		list.add(HIGH_BOSS);
		list.add(VERY_HIGH_BOSS);
		list.add(HIGHEST_BOSS);
		LEVELS = Collections.unmodifiableList(list);
	}

	private final String label;

	private ThreatLevel(String label)
	{
		this.label = label;
	}
	
	/**
	 * Matching is exact and case-sensitive: "Low Boss" gives LOW_BOSS, while "low boss", null or
	 * an unknown label gives NONE, as does "None".
	 */
	public static ThreatLevel fromLabel(String label)
	{
		int size = LEVELS.size();
		for(int i=0; i<size; i++)
		{
			if(LEVELS.get(i).getLabel().equals(label))
				return LEVELS.get(i);
		}
		return NONE;
	}
	
	public String getLabel()
	{
		return this.label;
	}
}
