/*
 * Trigger that, when fired, asks the session's effect state to schedule the event named by its
 * configured guid, passing the actor tile, target tile and depth through unchanged.
 */
package app.trigger2;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.trigger.base.BaseTrigger;
import app.trigger.base.Trigger;

import java.util.Map;

public class EventTrigger extends BaseTrigger<TriggerOption> {
	private String eventGuid;
	
	public EventTrigger()
	{
		super("EventTrigger");
	}
	
	@Override
	public Trigger<TriggerOption> copy()
	{
		// The copy has not been loaded, so its eventGuid stays null until load runs on it.
		return new EventTrigger();
	}
	
	@Override
	public void load(Map<String, String> config)
	{
		super.load(config);
		eventGuid = config.get(TriggerOption.EVENT_GUID.getKey());
	}

	@Override
	public void fire(GameSession2<?> session, Tile actorPosition, Tile tilePosition, long depth)
	{
		session.getEffectState().scheduleEvent(session, eventGuid, actorPosition, tilePosition, depth);
	}
}
