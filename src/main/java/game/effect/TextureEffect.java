/*
 * Pooled effect that moves one font glyph from one tile to another over a time window, tinted with
 * a given colour. create builds start and end points from the tiles, their difference and a
 * starting position, and fixed render bounds from the scale arguments. update recomputes the
 * position from the session time, and render looks up the glyph's texture. recycle releases the
 * owned points and bounds, then returns the instance to the pool.
 */
package game.effect;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.geometry.XyTransform;
import app.notice.ephemera.BaseEphemera;
import app.pool.ObjectPool;
import app.render.color.Color;
import app.state.TurnState;
import app.text.font.FontMetrics;
import app.texture.source.TextureSource;
import app.trigger.TriggerEvent;
import app.util.log.Log2;
import world.math.Interpolation;

public class TextureEffect extends BaseEphemera {

	private static final ObjectPool<TextureEffect> POOL = new ObjectPool<TextureEffect>() {
		@Override
		protected TextureEffect create() {
			return new TextureEffect();
		}

		@Override
		protected void reset(TextureEffect object) {
		}
	};

	private char textureKey;
	private long startTime;
	private long endTime;

	private Color color;
	private WorldPoint delta;
	private WorldPoint position;
	private WorldPoint startPosition;
	private WorldPoint endPosition;
	private long depth;
	private XyTransform bounds;
	private FontMetrics font;

	protected TextureEffect() {
		super();
	}

	public static TextureEffect create(FontMetrics font, Tile startTile, Tile endTile, long depth, char textureKey,
			float scaleX, float scaleY, float scaleWidth, float scaleHeight, Color color, long startTimestamp,
			long endTimestamp) {
		TextureEffect effect = POOL.acquire();
		effect.textureKey = textureKey;
		effect.color = color;
		effect.startTime = startTimestamp;
		effect.endTime = endTimestamp;
		effect.font = font;
		// Tiles are offset by half a unit, so tile (0, 0) starts at (0.5, 0.5). These points are
		// made here and owned by the effect from the start.
		effect.startPosition = WorldPoint.of((1f * startTile.getX()) + 0.5f, (1f * startTile.getY()) + 0.5f);
		effect.endPosition = WorldPoint.of((1f * endTile.getX()) + 0.5f, (1f * endTile.getY()) + 0.5f);
		effect.delta = WorldPoint.of(effect.endPosition.getX() - effect.startPosition.getX(),
				effect.endPosition.getY() - effect.startPosition.getY());
		effect.position = effect.startPosition.copy();
		effect.depth = depth;
		// The bounds are fixed at creation, and getRenderBounds returns them unchanged for every
		// state.
		effect.bounds = XyTransform.of(scaleX, scaleY, scaleWidth, scaleHeight, 0);
		return effect;
	}

	@Override
	public boolean isActiveFor(GameSession2<?> session) {
		// Active until the session time passes endTime; endTime itself still counts.
		return session.getEphemeralStore().getTimeMs() <= endTime;
	}

	@Override
	public void update(GameSession2<?> session, long tpf) {
		long currentTime = session.getEphemeralStore().getTimeMs();
		long delta = currentTime - startTime;
		long duration = endTime - startTime;

		if (delta < 0 || delta > duration) {
			return;
		}
		WorldPoint old = position;
		// The fraction is (time - start) / (end - start): start 0, end 400 and time 100 give 0.25,
		// which is passed to lerp with each delta component. The old point is released, so a point
		// read from getTimer before this update is no longer held by the effect.
		position = WorldPoint.of(
				startPosition.getX() + Interpolation.lerp((1f * delta) / duration, 0, this.delta.getX()),
				startPosition.getY() + Interpolation.lerp((1f * delta) / duration, 0, this.delta.getY()));
		old.release();
	}

	@Override
	public String getPerTurnEvent() {
		return null;
	}

	@Override
	public boolean hasJustStarted(GameSession2<?> session) {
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

	@Override
	public boolean isVisibleAt(TurnState state) {
		return state.getTimeMs() >= this.startTime;
	}

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public Edge render(TurnState state, TextureSource imageSource) {
		// The font turns the key into a texture name. A missing texture is logged, and null is
		// returned for the caller to handle.
		Edge e = imageSource.findByName(font.getGlyph(textureKey));
		if (e == null) {
			Log2.errorWith("No texture for '" + textureKey + "'", this);
		}
		return e;
	}

	@Override
	public WorldPoint getTimer() {
		return position;
	}

	@Override
	public String getTriggerEventGuid() {
		return null;
	}

	@Override
	public XyTransform getRenderBounds(TurnState state) {
		return bounds;
	}

	@Override
	public void recycle() {
		// The four points and the bounds were all made in create, so this instance releases them.
		// It must not be used again until a new create.
		delta.release();
		delta = null;
		startPosition.release();
		startPosition = null;
		endPosition.release();
		endPosition = null;
		position.release();
		position = null;
		bounds.release();
		POOL.release(this);
	}
}
