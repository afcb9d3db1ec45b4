/*
 * Connects two tiles with an L-shaped path of two axis-aligned runs, one leaving the start and one
 * reaching the end, each including both of its end tiles.
 */
package app.map.connect.edge;

import app.geometry.Tile;
import app.graph.geometry.Line;
import app.map.connect.LinkStrategy;
import app.state.WorldRandom;

import java.util.ArrayList;
import java.util.List;

public class SquareEdgeLink implements LinkStrategy<SquareEdgeType> {

	@Override
	public List<Tile> connect(WorldRandom rand, Line line) {

		List<Tile> connector = new ArrayList<>();
		Tile a = line.getStart();
		Tile b = line.getEnd();

		// Identical endpoints produce no tiles.
		if (a.equals(b)) {
			return connector;
		}

		long xDiff = (b.getX() - a.getX());
		long yDiff = (b.getY() - a.getY());

		// Edge based, starts from each point
		// Forms square
		if (xDiff < yDiff) {

			// The comparison is signed. For (0,0) to (2,5) the horizontal run (0,0)..(2,0) comes
			// first, then the vertical run along x=2 from y 0 to 5, so the corner (2,0) is added
			// by both runs.
			if (xDiff != 0) {
				long xDist = Math.abs(xDiff);
				long xDir = (xDiff < 0) ? -1 : 1;

				for (int i = 0; i <= xDist; i++) {

					long x = a.getX() + (i * xDir);
					long y = a.getY();

					connector.add(Tile.of(x, y));

				}
			}

			if (yDiff != 0) {

				long yDist = Math.abs(yDiff);
				long yDir = (yDiff < 0) ? -1 : 1;

				for (int i = 0; i <= yDist; i++) {

					long x = b.getX();
					long y = a.getY() + (i * yDir);

					connector.add(Tile.of(x, y));

				}
			}
		}

		// Others
		else {

			// For (0,0) to (5,2) the vertical run along x=0 comes first, then the run across y=2;
			// a zero delta skips its run and leaves a straight line.
			if (yDiff != 0) {

				long yDist = Math.abs(yDiff);
				long yDir = (yDiff < 0) ? -1 : 1;

				for (int i = 0; i <= yDist; i++) {

					long x = a.getX();
					long y = a.getY() + (i * yDir);

					connector.add(Tile.of(x, y));

				}
			}

			if (xDiff != 0) {
				long xDist = Math.abs(xDiff);
				long xDir = (xDiff < 0) ? -1 : 1;

				for (int i = 0; i <= xDist; i++) {

					long x = a.getX() + (i * xDir);
					long y = b.getY();

					connector.add(Tile.of(x, y));

				}
			}
		}

		return connector;
	}

	@Override
	public String getDisplayName() {
		return "Square Edge";
	}
}
