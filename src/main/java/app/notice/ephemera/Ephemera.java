package app.notice.ephemera;

import app.callback.TriggerListener;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.WorldPoint;
import app.geometry.XyTransform;
import app.light.data.LightSample;
import app.render.color.Color;
import app.render.lighting.WaveMode;
import app.state.TurnState;
import app.texture.source.TextureSource;
import app.trigger.TriggerEvent;

import java.util.List;

/**
 * A purely presentational game element.
 *
 * Implementations are pooled for reuse.
 * See {@link app.notice.impl} for implementations.
 */
public interface Ephemera extends TriggerListener {

    /**
     * @return guids of the effects run on its tile when it starts, empty by default
    */
    List<String> getOnCreateEffects();

    /**
     * @return guid of the event run each turn while it is active, or null if none
     */
    String getPerTurnEvent();

    /**
     * @return true if this ephemera is drawn in its tile's light (Palette.shade), not its own color
     */
    boolean isLightSink();

    /**
     * Both implementations return the host's getCreatedAt value; CharacterEphemera uses 10000 when
     * the host is null.
     */
    long getDuration();

    /**
     * @return true if this ephemera gives off light (LightUpdater adds its light)
     */
    boolean isLightSource();

    /**
     * @return how the light moves from its start to its end state, or null if none
     */
    WaveMode getLightTransition();

    /**
     * Returns a Color; BaseEphemera defaults to Color.WHITE.
     */
    Color getColor();

    /**
     * Returns the TriggerEvent given at creation.
     */
    TriggerEvent getTriggerType();

    /**
     * @param session current session
     * @return true if this ephemeral should stay active for the given session
     */
    boolean isActiveFor(GameSession2<?> session);

    /**
     * @param turn current turn
    */
    XyTransform getRenderBounds(TurnState turn);

    /**
     * @param session active session
     * @return true once, on the first call made while it is active (its start)
     */
    boolean hasJustStarted(GameSession2<?> session);

    /**
     * Strip off all child references and push to pool
     */
    void recycle();

    /**
     * True if it is drawn also on tiles the player has not visited; BaseEphemera answers false.
     */
    boolean isAlwaysVisible();

    /**
     * Guids of the effects run on its tile when it ends; BaseEphemera returns an empty list, not null.
     */
    List<String> getOnDeathEffects();

    /**
     * The light sample the light transition starts from. Null means no light; BaseEphemera returns null.
     */
    LightSample getStartLight();

    /**
     * Returns true if the ephemera should be shown given the current turn
     */
    boolean isVisibleAt(TurnState turn);

    /**
     * The light sample the light transition moves to. Null means no light; BaseEphemera returns null.
     */
    LightSample getEndLight();

    /**
     * @return the length in ms of one light transition
     */
    long getLightTransitionMs();

    /**
     * @param turn current turn
     * @param textures texture source the frame is looked up in
     */
    Edge render(TurnState turn, TextureSource textures);

    /**
     * @return the host's center position at the last update
     */
    WorldPoint getTimer();

    /**
     * @return guid of the event run when its trigger type fires on its tile, or null if none
     */
    String getTriggerEventGuid();
}
