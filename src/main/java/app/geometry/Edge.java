/*
 * Pairs two texture-space points as an edge. The start and end Texels are kept by reference, while
 * mid is a separate pooled Texel computed once at construction.
 */
package app.geometry;

public class Edge {
    private final Texel start;
    private final Texel end;
    private final Texel mid;
    
    public Edge(Texel start, Texel end) {
        this.start = start;
        this.end = end;
        // Averages u and v of the endpoints, so (0,0) and (1,0.5) give a midpoint of (0.5,0.25).
        this.mid = Texel.of(
            (start.getU() + end.getU()) / 2.0f,
            (start.getV() + end.getV()) / 2.0f
        );
    }

    public Texel getEnd() {
        return end;
    }

    public Texel getMid() {
        return mid;
    }

    public Texel getStart() {
        return start;
    }
    
    @Override public String toString() {
        return start + " - " + end;
    }
}
