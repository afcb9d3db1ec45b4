/*
 * Contract for producing the tiles that link a Line's two endpoints, using rand for random
 * choices.
 */
package app.map.connect;

import app.geometry.Tile;
import app.graph.geometry.Line;
import b.b.a.t.config.ConfigKey;
import app.state.WorldRandom;

import java.util.List;

public interface LinkStrategy<T extends ConfigKey> {

	public List<Tile> connect(WorldRandom rand, Line line);
	
	public String getDisplayName();
}
