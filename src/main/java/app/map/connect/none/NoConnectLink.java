/*
 * Strategy that links nothing: connect returns a new empty list on each call and uses neither rand
 * nor the line.
 */
package app.map.connect.none;

import app.geometry.Tile;
import app.graph.geometry.Line;
import app.map.connect.LinkStrategy;
import app.state.WorldRandom;

import java.util.ArrayList;
import java.util.List;

public class NoConnectLink implements LinkStrategy<NoConnectType> {

	@Override
	public List<Tile> connect(WorldRandom rand, Line line) {
		return new ArrayList<>();
	}

	@Override
	public String getDisplayName() {
		return "No Connect";
	}

}
