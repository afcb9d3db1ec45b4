package app.game.session;

/**
 * Base class for {@link SessionCallback} implementations.
 */
public abstract class AbstractSessionCallback
implements SessionCallback
{
}
