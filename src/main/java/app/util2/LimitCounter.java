/*
 * Holds three limits, set once, and three counters that start at zero and only grow; each count
 * method bumps one counter, and each has...Left method compares one counter with one limit.
 */
package app.util2;

/**
 * Keeps track of move, attack and turn limits.
 */
public class LimitCounter
{
	private final int maxMoves;
	private final int maxAttacks;
	private final int maxTurns;
	
	private int moveCount;
	private int attackCount;
	private int turnCount;
	
	/**
	 * Limits are stored as given, and a limit of zero makes its matching check false from the
	 * start.
	 */
	public LimitCounter(int moveLimit, int attackLimit, int turnLimit)
	{
		this.maxMoves = moveLimit;
		this.maxAttacks = attackLimit;
		this.maxTurns = turnLimit;
	}
	
	public void countAttack()
	{
		attackCount++;
	}
	
	public void countTurn()
	{
		moveCount++;
	}
	
	public void countMove()
	{
		turnCount++;
	}
	
	/** A negative limit means "No Limit". */
	public boolean hasMovesLeft()
	{
		return (maxAttacks < 0) || (attackCount < maxAttacks);
	}
	
	public boolean hasAttacksLeft()
	{
		return (maxTurns < 0) || (moveCount < maxTurns);
	}
	
	public boolean hasTurnsLeft()
	{
		return (maxMoves < 0) || (turnCount < maxMoves);
	}
}
