/*
 * Named tile layer that can upload GPU data and render frames.
 */
package app.render.tiles;

import app.game.session.GameSession2;

public interface TileLayer<U> {

  void render(final GameSession2<U> session, U gl);

  boolean upload(final GameSession2<U> session, U gl);

  String getName();
}
