package app.graph.spanning;

import app.geometry.Tile;
import app.graph.geometry.Line;
import app.util2.DisjointSet;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Builds a modified Minimum Spanning Tree (MST) with Kruskal's algorithm. It
 * generates a set of {@link Line} objects so the {@link Tile} objects remain
 * connected.
 */
public class SpanningTreeBuilder {

    /**
     * Build a Minimum Spanning Tree from a {@link List} of {@link Tile}
     * objects.
     * 
     * @param tiles
     *            The {@link Tile} objects for which we generate the tree
     * @return The {@link List} of {@link Line} which can join all the
     *         {@link Tile} objects together
     */
    public static List<Line> buildTree(final List<Tile> tiles) {
        return buildTreeWithExtras(tiles, 0D);
    }

    /**
     * Builds the spanning tree and optionally keeps some additional edges that
     * would otherwise be discarded.
     * 
     * @param tiles
     *            The {@link Tile} objects to connect
     * @param extraRatio
     *            How many extra edges to keep, relative to the number of tiles
     * @return The list of {@link Line} objects generated
     */
    public static List<Line> buildTreeWithExtras(final List<Tile> tiles, final double extraRatio) {
        final int nodeCount = tiles.size();
        // A spanning tree of n tiles has n - 1 edges. For an empty list this is -1, so the pair
        // loops never run.
        final int lastIndex = nodeCount - 1;

        /* Generate every edge between the tiles, sorted by length */
        final PriorityQueue<Line> sortedEdges = new PriorityQueue<>(Math.max(1, tiles.size() / 2),
                Line.BY_LENGTH);
        // Each unordered pair is added once, so 5 tiles give 10 lines. The queue capacity above is
        // clamped to 1 because PriorityQueue rejects 0, which tiles.size() / 2 gives for zero or
        // one tile.
        for (int i = 0; i < lastIndex; i++) {
            final Tile first = tiles.get(i);
            for (int j = i + 1; j < nodeCount; j += 1) {
                final Tile second = tiles.get(j);
                final Line edge = Line.between(first, second);
                sortedEdges.add(edge);
            }
        }

        /* Tracks which tiles are already connected to each other */
        final DisjointSet<Tile> forest = new DisjointSet<>(tiles);
        final List<Line> spanningTree = new ArrayList<>();

        /*
         * Now use Kruskal's algorithm to find all the Line objects to connect
         * each point
         */
        int createdEdgeCount = 0;
        int extraCount = 0;
        // Truncates: ratio 0.25 with 10 tiles allows 2 extras. buildTree passes 0, so no cycle
        // edges are kept.
        final int extraAllowed = (int) (extraRatio * nodeCount);
        while (createdEdgeCount < lastIndex + extraAllowed) {
            // Ends the loop once every pair has been polled, even if the count target was not
            // reached.
            if (sortedEdges.isEmpty()) {
                break;
            }

            /* Take the shortest remaining edge */
            final Line curEdge = sortedEdges.poll();
            final Tile v1 = curEdge.getStart();
            final Tile v2 = curEdge.getEnd();

            /* If the tiles are not in the same set */
            if (forest.getSet(v1) != forest.getSet(v2)) {
                // Merge now so later edges between these two groups are treated as cycle edges.
                forest.union(v1, v2);
                spanningTree.add(curEdge);
                createdEdgeCount += 1;
            } else if (extraCount < extraAllowed) {
                spanningTree.add(curEdge);
                extraCount += 1;
            } else {
                /* Mark the Edge as no longer needed */
                curEdge.release();
            }
        }

        /* Release the edges that were never used */
        while (!sortedEdges.isEmpty()) {
            // Unused lines go back to the pool; only lines in the returned list remain for the
            // caller.
            sortedEdges.poll().release();
        }

        return spanningTree;
    }
}
