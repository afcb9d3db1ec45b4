/*
 * Holds a turn number and prints it as "Turn N"; the constructor's timestamp, position and depth
 * are not stored.
 */
package app.util2;

import app.geometry.Tile;

public class Turn
{
	private final long turn;

	public Turn(long turn, long timestamp, Tile position, long depth)
	{
		this.turn = turn;
		position.copy(); // the copy is not kept
	}

	public long getTurn()
	{
		return this.turn;
	}
	
	@Override
	public String toString()
	{
		return "Turn " + this.turn;
	}
}
