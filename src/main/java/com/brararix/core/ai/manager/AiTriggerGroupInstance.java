/*
 * Holds one running instance of an AiTriggeredGroup: its two tiles, its start time, the time or
 * turn at which it triggers and the time or turn at which it expires. Instances come from a shared
 * pool through obtain, which fills every field, and callers test them with isTriggered and
 * isExpired.
 */
package com.brararix.core.ai.manager;

import app.geometry.Tile;
import app.pool.ObjectPool;

/** A pooled, running instance of an AiTriggeredGroup. */
public class AiTriggerGroupInstance {

	private static final ObjectPool<AiTriggerGroupInstance> POOL = new ObjectPool<AiTriggerGroupInstance>() {
		@Override
		protected AiTriggerGroupInstance create() {
			return new AiTriggerGroupInstance();
		}

		@Override
		protected void reset(AiTriggerGroupInstance instance) {}
	};

	private AiTriggeredGroup group;
	private long triggerTime;
	private long triggerTurn;
	private long startTime;
	private long expireTurn;
	private long expireTime;

	private Tile positionA;
	private Tile positionB;

	protected AiTriggerGroupInstance() {
	}

	public static AiTriggerGroupInstance obtain(AiTriggeredGroup group, Tile aTile,
			Tile bTile, long gameTime, long triggerTime, long triggerTurn, long lifeTime, long lifeTurns) {
		final AiTriggerGroupInstance aii = POOL.acquire();
		aii.group = group;
		// The instance keeps the tiles returned by copy(), and release() later releases those
		// rather than the caller's tiles.
		aii.positionA = aTile.copy();
		aii.positionB = bTile.copy();
		aii.startTime = gameTime;
		aii.triggerTime = triggerTime;
		aii.triggerTurn = triggerTurn;
		aii.expireTurn = lifeTurns;
		aii.expireTime = lifeTime;
		return aii;
	}

	public void release() {
		this.group = null;
		this.positionA.release();
		this.positionB.release();
	}

	public long getTriggerTurn() { return this.triggerTurn; }
	
	public long getTriggerTime() { return this.triggerTime; }
	
	public long getStartTime() { return this.startTime; }

	public AiTriggeredGroup getGroup() { return this.group; }

	public long getExpireTurn() { return this.expireTurn; }

	public long getExpireTime() { return this.expireTime; }
	
	public Tile getPositionA() { return this.positionA; }
	
	public Tile getPositionB() { return this.positionB; }

	public boolean isExpired(long gameTime, long gameTurn) {
		// A positive expireTime still ahead keeps the instance alive; otherwise the turn decides.
		// Example: expireTime 5000 at time 6000, with expireTurn 12 at turn 10, is not expired.
		if (this.expireTime > 0 && this.expireTime > gameTime) return false;
		return this.expireTurn <= 0 || this.expireTurn <= gameTurn;
	}
	
	public boolean isTriggered(long gameTime, long gameTurn) {
		// Either limit alone triggers, and a zero or negative value disables that limit; for
		// example, triggerTime 0 with triggerTurn 4 triggers from turn 4 on.
		if (this.triggerTime > 0 && this.triggerTime <= gameTime) return true;
		return this.triggerTurn > 0 && this.triggerTurn <= gameTurn;
	}

	public void setExpireTurn(long expireTurn) {
		this.expireTurn = expireTurn;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
}
