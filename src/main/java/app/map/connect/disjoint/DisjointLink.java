/*
 * Builds a jagged path between two tiles. It splits the line at a randomly shifted midpoint and
 * recurses until each piece is shorter than threshold, then draws each short piece with
 * SquareEdgeLink.
 */
package app.map.connect.disjoint;

import app.geometry.Tile;
import app.graph.geometry.Line;
import app.map.connect.LinkStrategy;
import app.map.connect.edge.SquareEdgeLink;
import app.state.WorldRandom;

import java.util.ArrayList;
import java.util.List;

public class DisjointLink implements LinkStrategy<DisjointType> {

	private int threshold = 6;
	private int minStep = 1;
	private int maxStep = 3;
	private LinkStrategy<?> fallbackLink;
	
	public DisjointLink() {
		fallbackLink = new SquareEdgeLink();
	}
	
	@Override
	public List<Tile> connect(WorldRandom rand, Line line) {

		Tile a = line.getStart();
		Tile b = line.getEnd();
		
		double distance = a.distanceTo(b);
		
		// Base case of the recursion: short pieces are drawn directly with the fallback instead of
		// being split.
		if(distance < threshold) {
			return fallbackLink.connect(rand, line);
		}

		// Line between the two points
		List<Tile> connector = new ArrayList<>();
		
		long xDiff = (b.getX() - a.getX());
		long yDiff = (b.getY() - a.getY());

		// Integer halving of the deltas: for (0,0) to (10,0) the midpoint is (5,0), and an offset
		// of 2 moves it to (5,2).
		long px = (long)(a.getX() + (xDiff/2));
		long py = (long)(a.getY() + (yDiff/2));
		
		// With the default fields nextInt gets a bound of 2; a coin flip then picks the sign.
		long offset = minStep + rand.getMapRandom().nextInt(maxStep - minStep);
		if(rand.getMapRandom().nextBoolean()) {
			offset *= -1;
		}
		
		// Shift the midpoint by the offset, scaled by the deltas over the distance
		Tile mid = Tile.of((long) (px + yDiff / distance * offset), (long) (py + offset * (xDiff / distance)));
		
		Line aToB = Line.between(a, mid);
		Line bToA = Line.between(mid, b);
		
		// Each half goes back through this method, so it may be split again; mid ends both halves
		// and so is listed twice.
		connector.addAll(connect(rand, aToB));
		connector.addAll(connect(rand, bToA));
		
		mid.release();
		
		aToB.release();
		bToA.release();
		
		return connector;
	}

	@Override
	public String getDisplayName() {
		return "Disjoint";
	}

}
