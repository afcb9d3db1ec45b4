/*
 * Flies an item along a chain of waypoints and lands it on the ground. obtainThrow fills a pooled
 * instance and starts the first leg. update plays the optional effect once the throw becomes
 * visible, then lets the base class step the path. On impact, an attached target is placed at the
 * landing tile, then either the highlight menu is refreshed on the player's tile or a pair of
 * rarity highlights is added elsewhere, and an optional impact event is scheduled at that tile.
 * Drawing uses the randomized attachment item's on-floor animation.
 */
package game.ephemera;

import app.state.TurnState;
import app.geometry.Edge;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.geometry.XyTransform;
import app.game.session.GameSession2;
import app.animation.model.AnimationClip;
import app.texture.source.TextureSource;
import app.pool.ObjectPool;
import app.item.Item;
import app.item.ItemInstance;
import app.item.ItemLocation;
import app.item.Rarity;
import app.content.Descriptor;
import app.path.walk.LineWalk;
import app.util.log.Log2;
import game.effect.RarityHighlightEffect;
import entity.CharacterBase;

import java.util.List;

public class ThrowItemEphemera extends PathEphemera {
	


	@Override
	protected void onImpact(GameSession2<?> sm, Tile wO, long sprawned) {
		Tile attachmentLocation;
		
		if(attachToTarget || tracksTarget){
			attachmentLocation = resolveBlockedPosition(sm, wO, sprawned);
		} else {
			attachmentLocation = wO;
		}
		
		// Only an attached, non-null target is placed; without one, just the impact event may run.
		if(target != null && attachToTarget) {
			sm.getAchievementState().placeItem(sm, target, attachmentLocation, sprawned, shakeCamera);
			
			// Landing on the player's tile refreshes the ground-item list instead of adding highlights.
			if(attachmentLocation.equals(sm.getItemState().getPlayerEntity().getLocation())) {
				sm.getChatState().getHighlightMenu().refresh(sm, false);
			} else {
				
				Rarity level = target.getDefinition().getRarity();
				
				int turn = sm.getEphemeralStore().getTurn();
				CharacterBase player = sm.getItemState().getPlayerEntity();
				
				if(!player.getLocation().equals(attachmentLocation) || player.getCreatedAt() != sprawned) {
					// Both highlight layers get the target's rarity and the current turn plus 20,
					// e.g. 25 at turn 5.
					RarityHighlightEffect background = RarityHighlightEffect.create(sm, attachmentLocation, spawnTime, level, turn + 20, true);
					RarityHighlightEffect foreground = RarityHighlightEffect.create(sm, attachmentLocation, spawnTime, level, turn + 20, false);
					sm.getEphemeraState().addToLayer(RarityHighlightEffect.BACKGROUND_LAYER, background);
					sm.getEphemeraState().addToLayer(RarityHighlightEffect.FOREGROUND_LAYER, foreground);
				}
			}
		}
		
		// The impact event uses the landing tile as both origin and destination.
		if(impactEvent != null) {
		sm.getEffectState().scheduleEvent(sm, impactEvent, attachmentLocation, attachmentLocation,  sprawned);
		}
	}
	
	
	private static final ObjectPool<ThrowItemEphemera> pool = new ObjectPool<ThrowItemEphemera>() {

		@Override
		protected ThrowItemEphemera create() {
			return new ThrowItemEphemera();
		}

		@Override
		protected void reset(ThrowItemEphemera e) {
			// Clearing waypoints here keeps a reused instance from continuing a previous path.
			e.pathPoints.clear();
			LineWalk trajectory = e.trajectory;
		}
		
	}
	;
	
	public static ThrowItemEphemera createThrow(GameSession2<?> sm, CharacterBase owner, ItemInstance target, boolean attach, WorldPoint start, List<WorldPoint> pathPoints, long spawnTimestamp,
			long timeStamp, Descriptor guid, boolean noAnimate) {
		// attach is passed as both attach and track, no impact event string is given, and the
		// camera shake flag is set.
		return obtainThrow(sm, owner, target, attach, attach, start, pathPoints, spawnTimestamp, timeStamp, null, guid, noAnimate, true);
	}
	public static ThrowItemEphemera createSimpleThrow(GameSession2<?> sm, CharacterBase owner, ItemInstance target, boolean attach, WorldPoint start, List<WorldPoint> pathPoints, long spawnTimestamp,
			long timeStamp, boolean noAnimate) {
		// Like createThrow but with no effect descriptor, so no effect is played.
		return obtainThrow(sm, owner, target, attach, attach, start, pathPoints, spawnTimestamp, timeStamp, null, null, noAnimate, true);
	}
	
	public static ThrowItemEphemera obtainThrow(GameSession2<?> sm, CharacterBase owner, ItemInstance target, boolean attach, boolean track, WorldPoint start, List<WorldPoint> pathPoints, long spawnTimestamp,
			long timeStamp, String guid, Descriptor impactEvent, boolean noAnimate, boolean shakeCamera) {
		
		ThrowItemEphemera ephemera = pool.acquire();
		
		// Leftover waypoints from a previous use are logged and cleared before the new path is
		// copied in.
		if(!ephemera.pathPoints.isEmpty()) {
			Log2.error("**** Non-empty target path for previously disposed throw item ephemera");
			
			ephemera.pathPoints.clear();
		}
		ephemera.level = owner;
		ephemera.pathPoints.addAll(pathPoints);
		ephemera.spawnTime = spawnTimestamp;
		ephemera.startTime = timeStamp;
		ephemera.target = target;
		if (target != null) {
			// The drawn item is a randomized pick from the item definitions, based on the target's
			// definition.
			ephemera.attachment = sm.getQuestState().getRandomizedItem(
					sm.getAchievementState().getItemDefinitions(), target.getDefinition());
		}
		ephemera.active = true;
		ephemera.attachToTarget = attach;
		ephemera.tracksTarget = track;
		// The String argument guid becomes the scheduled impact event, and the Descriptor argument
		// impactEvent becomes the effect to play.
		ephemera.impactEvent = guid;
		ephemera.effect = impactEvent;
		// Without an effect descriptor the effect counts as already played, so update never plays
		// one.
		ephemera.spawned = impactEvent == null;
		ephemera.playOnce = noAnimate;
		ephemera.shakeCamera = shakeCamera;
		// Pops the first waypoint and builds the first walk from start; with waypoints [A, B] it
		// flies start to A now, then A to B when that walk completes, then lands.
		ephemera.startNextSegment(sm, start);
		return ephemera;
	}


	protected ItemInstance target;
	protected Item attachment;
	protected boolean attachToTarget;
	protected boolean tracksTarget;
	protected String impactEvent;
	protected boolean spawned;
	protected boolean playOnce;
	protected boolean shakeCamera;
	protected Descriptor effect;
	
	protected ThrowItemEphemera() {
		
	}
	
	@Override
	public void update(GameSession2<?> sm, long time) {
		// The effect plays once, on the first update at or after startTime; with no current point
		// it plays unpositioned, otherwise at the tile under the current point.
		if(!spawned && super.isVisibleAt(sm.getEphemeralStore())) {
			WorldPoint timer = getTimer();
			
			if(timer == null) {
				sm.getPlatformInfo().playEffect(effect);
			} else {
				Tile position = Tile.fromWorld(timer.getX(), timer.getY());
				sm.getPlatformInfo().playSoundAt(effect, position, spawnTime);
				position.release();
			}
			spawned = true;	
		}
		super.update(sm, time);
	}
	
	@Override
	public boolean isLightSink() {
		return true;
	}
	
	@Override
	public XyTransform getRenderBounds(TurnState turn) {
		// A null on-floor clip gives null bounds, and render returns nothing for it either.
		AnimationClip clip = attachment.getStatType(ItemLocation.ON_FLOOR);
		if(clip == null)return null;
		return clip.getImageFrames().itemAtClock(turn, startTime);
	}
	
	@Override
	public boolean hasJustStarted(GameSession2<?> sm) {
		return false;
	}

	@Override
	public void recycle() {
		// Only hands the instance back to the pool; no transforms are owned here to release.
		pool.release(this);
	}
	
	@Override
	public Edge render(TurnState state, TextureSource source) {
		AnimationClip clip = attachment.getStatType(ItemLocation.ON_FLOOR);
		if(clip == null)return null;
		String name = clip.getNameFrames().itemAtClock(state, startTime);
		return source.findByName(name);
	}

}
