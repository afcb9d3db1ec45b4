/*
 * Runs DisjointLink over the same line once, then runs it again when a random float is at most
 * chance, and concatenates both paths into one list.
 */
package app.map.connect.twice;

import app.geometry.Tile;
import app.graph.geometry.Line;
import app.map.connect.LinkStrategy;
import app.map.connect.disjoint.DisjointLink;
import app.state.WorldRandom;

import java.util.ArrayList;
import java.util.List;

public class RunTwiceLink implements LinkStrategy<RunTwiceType> {

	private LinkStrategy<?> baseLink;
	private final float chance;
	
	public RunTwiceLink() {
		this(1f);
	}
	
	public RunTwiceLink(float chance) {
		this.baseLink = new DisjointLink();
		this.chance = chance;
	}
	
	@Override
	public List<Tile> connect(WorldRandom rand, Line line) {
		List<Tile> connector = new ArrayList<>();
		
		connector.addAll(baseLink.connect(rand, line));
		// Each pass makes its own random draws, so the two paths can differ; tiles that lie on
		// both paths appear twice.
		if(rand.getMapRandom().nextFloat() <= this.chance) {
			connector.addAll(baseLink.connect(rand, line));
		}
		
		return connector;
	}

	@Override
	public String getDisplayName() {
		return "Run Twice";
	}

}
