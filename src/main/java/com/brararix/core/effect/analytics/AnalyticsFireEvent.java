/*
 * Fires a configured game event through the session's event handler, with no tile involved.
 * loadParams resolves the event from its key and keeps an optional string that is passed along
 * with it. applyNoTile logs and skips when the resolved event is null.
 */
package com.brararix.core.effect.analytics;

import app.event.GameEvent;
import app.util.log.Log2;
import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class AnalyticsFireEvent extends TileEffectBase<AnalyticsFireEventIniField> implements NoTileEffectDefinition<AnalyticsFireEventIniField>
{
	private GameEvent analyticsEvent;
	/**
	 * Extra string passed to the handler; null when the config omits it.
	 */
	private String optionalString;
	
	// ------------------------------------
	// constructors
	// ------------------------------------
	public AnalyticsFireEvent()
	{
		super(AnalyticsFireEvent.class.getSimpleName(), "32645ad8-0fca-48cb-9fa0-4c3fd307dedd",
				EffectPerformType.NO_TILE);
	}
	
	// ------------------------------------
	// base functions
	// ------------------------------------
	@Override
	public void loadParams(Map<String, String> params)
	{
		super.loadParams(params);
		
		this.analyticsEvent = GameEvent.fromKey(params.get(AnalyticsFireEventIniField.ANALYTICS_EVENT.getKey()));
		this.optionalString = params.get(AnalyticsFireEventIniField.OPTIONAL_STRING.getKey());
	}
	
	@Override
	public TileEffectDefinition<AnalyticsFireEventIniField> copy()
	{
		// A fresh instance has no event set, so applyNoTile on it logs and returns until
		// loadParams runs.
		return new AnalyticsFireEvent();
	}
	
	// ------------------------------------
	// effects
	// ------------------------------------
	@Override
	public void applyNoTile(final GameSession2<?> session)
	{
		if (analyticsEvent == null)
		{
			Log2.errorWith("***Ignoring analytics fire event - configured event is null: " + getName(), this);
			return;
		}
		
		// The handler receives the session, the event and the optional string, which may be null.
		session.getEventHandler().handle(session, analyticsEvent, optionalString);
	}

}
