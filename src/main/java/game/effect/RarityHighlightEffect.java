/*
 * Pooled highlight drawn on a tile for an item of a given rarity, lasting until a turn-based
 * expiry. create picks a sprite for the rarity and layer, offsets the animation clock by a random
 * amount, and stores its own copy of the tile plus a world point built from it. isActiveFor
 * compares the session turn with expiry, which expire can force to zero. recycle releases the tile
 * copy and the world point, then returns the instance to the pool.
 */
package game.effect;

import app.animation.model.AnimationClip;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.geometry.XyTransform;
import app.item.Rarity;
import app.notice.EphemeraCategory;
import app.notice.EphemeraRegistry;
import app.notice.EphemeraType;
import app.notice.ephemera.BaseEphemera;
import app.pool.ObjectPool;
import app.state.TurnState;
import app.texture.source.TextureSource;
import app.trigger.TriggerEvent;

public class RarityHighlightEffect extends BaseEphemera {

	private static final ObjectPool<RarityHighlightEffect> POOL = new ObjectPool<RarityHighlightEffect>() {
		protected RarityHighlightEffect create() {
			return new RarityHighlightEffect();
		}

		@Override
		protected void reset(RarityHighlightEffect instance) {
		}
	};

	public static final EphemeraCategory BACKGROUND_LAYER = EphemeraCategory.BACKGROUND_EFFECT;
	public static final EphemeraCategory FOREGROUND_LAYER = EphemeraCategory.FOREGROUND_EFFECT;

	private Tile position;
	private WorldPoint screenPosition;
	private long depth;
	private long expiry;

	private Rarity rarity;

	private AnimationClip highlightSource;
	private long phase;

	public static RarityHighlightEffect create(GameSession2<?> session, Tile position, long depth, Rarity rarity,
			long expiry, boolean background) {
		RarityHighlightEffect highlight = POOL.acquire();

		// A rarity not listed below leaves type null. The effect then has no sprite: render
		// returns null and the render bounds fall back to the base class.
		EphemeraType type = null;
		EphemeraRegistry reg = session.getEphemeraState().getAnimationLibrary();
		// Each of the five listed rarities maps to a background or a foreground sprite type,
		// chosen by the background flag.
		if (Rarity.COMMON == rarity) {
			if (background) {
				type = EphemeraType.ITEM_RARITY_HIGHLIGHT_COMMON_BG;
			} else {
				type = EphemeraType.ITEM_RARITY_HIGHLIGHT_COMMON_FG;
			}
		} else if (Rarity.UNCOMMON == rarity) {
			if (background) {
				type = EphemeraType.ITEM_RARITY_HIGHLIGHT_UNCOMMON_BG;
			} else {
				type = EphemeraType.ITEM_RARITY_HIGHLIGHT_UNCOMMON_FG;
			}
		} else if (Rarity.RARE == rarity) {
			if (background) {
				type = EphemeraType.ITEM_RARITY_HIGHLIGHT_RARE_BG;
			} else {
				type = EphemeraType.ITEM_RARITY_HIGHLIGHT_RARE_FG;
			}
		} else if (Rarity.EPIC == rarity) {
			if (background) {
				type = EphemeraType.ITEM_RARITY_HIGHLIGHT_EPIC_BG;
			} else {
				type = EphemeraType.ITEM_RARITY_HIGHLIGHT_EPIC_FG;
			}
		} else if (Rarity.LEGENDARY == rarity) {
			if (background) {
				type = EphemeraType.ITEM_RARITY_HIGHLIGHT_LEGENDARY_BG;
			} else {
				type = EphemeraType.ITEM_RARITY_HIGHLIGHT_LEGENDARY_FG;
			}
		}

		if (type != null) {
			highlight.highlightSource = reg.loadSpriteForType(type);
		}

		// random phase offset so neighbouring highlights don't animate in sync
		highlight.phase = session.getEphemeralStore().getTimeMs() - session.getWorldRandom().getGameRandom().nextInt(1200);
		// The tile is copied so that recycle can release this copy without touching the caller's
		// tile.
		highlight.position = position.copy();
		highlight.depth = depth;
		// screenPosition is what getTimer returns; it is built from the caller's tile and released
		// by recycle.
		highlight.screenPosition = WorldPoint.fromTile(position);
		highlight.expiry = expiry;
		highlight.rarity = rarity;
		return highlight;
	}

	@Override
	public boolean isActiveFor(GameSession2<?> session) {
		// Expiry is a turn number and is inclusive: with expiry 7 the highlight stays active
		// through turn 7.
		return session.getEphemeralStore().getTurn() <= expiry;
	}

	@Override
	public void update(GameSession2<?> ge, long tpf) {
	}

	@Override
	public String getPerTurnEvent() {
		return null;
	}

	@Override
	public boolean hasJustStarted(GameSession2<?> session2) {
		return false;
	}

	@Override
	public TriggerEvent getTriggerType() {
		return null;
	}

	@Override
	public long getDuration() {
		return depth;
	}

	public Rarity getRarity() {
		return rarity;
	}

	@Override
	public Edge render(TurnState state, TextureSource imageSource) {
		if (highlightSource == null) {
			return null;
		}
		// Frames are picked with phase as the clock start, and a null frame name gives no texture.
		String handle = highlightSource.getNameFrames().itemAtClock(state, phase);
		if (handle == null) {
			return null;
		}
		return imageSource.findByName(handle);
	}

	@Override
	public WorldPoint getTimer() {
		return screenPosition;
	}

	@Override
	public String getTriggerEventGuid() {
		return null;
	}

	@Override
	public XyTransform getRenderBounds(TurnState state) {
		if (highlightSource == null) {
			return super.getRenderBounds(state);
		}
		return highlightSource.getImageFrames().itemAtClock(state, phase);
	}

	public Tile getTile() {
		return position;
	}

	public void expire() {
		// With expiry 0, isActiveFor fails from turn 1 onwards, but at turn 0 the highlight still
		// counts as active.
		expiry = 0;
	}

	@Override
	public void recycle() {
		position.release();
		screenPosition.release();
		// The instance must not be used after this call, since the pool can hand it out again.
		POOL.release(this);
	}
}
