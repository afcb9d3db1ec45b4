package app.pathing.span;

import app.pool.ObjectPool;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of spans sorted ascending by low
 */
public class SpanSet {

    private static final ObjectPool<SpanSet> POOL = new ObjectPool<>() {
        @Override
        protected SpanSet create() {
            return new SpanSet();
        }

        @Override
        protected void reset(SpanSet spanSet) {

        }
    };
    private final List<Span> spans = new ArrayList<>();

    protected SpanSet(){}

    public static SpanSet obtain() {
        return POOL.acquire();
    }

    /**
     * Insert a span, merges with neighbors as necessary
     * @param span to add - note - span is reset and shouldn't be used after call
     */
    public void insert(Span span) {

        int length = spans.size();
        int cutOff = length;
        int index;
        double insertLow;
        double insertHigh;

        insertLow = span.getLow();
        insertHigh = span.getHigh();

        //find where to insert
        for (index = 0; index < length; index++) {
            // cutOff is the first span whose low is at least insertLow, or length if there is
            // none.
            if (spans.get(index).getLow() >= insertLow) {
                cutOff = index;
                break;
            }
        }

        Span prev = null, next = null;

        //test for overlap with previous span
        if (cutOff > 0) {
            prev = spans.get(cutOff - 1);
            // Ranges that only touch (prev.high == insertLow) do not count as overlapping and stay
            // separate.
            if (!(prev.getHigh() > insertLow)) {
                prev = null;
            }
        }

        //test for overlap with next span
        if (cutOff < length) {
            next = spans.get(cutOff);
            // As with prev, next.low == insertHigh does not count as overlap.
            if (!(next.getLow() < insertHigh)) {
                next = null;
            }
        }

        //overlaps both neighbours - merge previous and next
        if (prev != null && next != null) {
            //this is to ensure we merge the size of the 2 surrounding spans
            Span partial = prev.merge(span);
            Span merged = partial.merge(next);
            partial.reset();
            // Adding at cutOff shifts next to cutOff+1. Removing next first keeps prev at
            // cutOff-1.
            spans.add(cutOff, merged);

            //remove old spans
            Span removedNext = spans.remove(cutOff + 1);//hmm remove the next
            Span removedPrev = spans.remove(cutOff - 1);//remember index change

            // Identity checks confirm the index arithmetic removed the expected spans.
            if (removedNext != next) {
                throw new NullPointerException("Bad indexes - next doesn;t match");
            }
            if (removedPrev != prev) {
                throw new NullPointerException("Bad indexes - prev doesn;t match");
            }

            prev.reset();
            next.reset();
        } else if (prev != null) { //wow we have a match to prev
            //merge with previous span
            Span merged = prev.merge(span);

            //replace
            Span old = spans.set(cutOff - 1, merged);
            if (old != prev) {
                throw new NullPointerException("2Bad indexes - prev doesn;t match");
            }
            prev.reset();
        } else if (next == null) {//that was easy no neighbours - just insert
            // A copy is stored because the passed span is reset at the end of every branch.
            spans.add(cutOff, span.copy());

            //need to release that which was passed
        } else {//we found next
            Span merged = next.merge(span);

            //replace
            Span old = spans.set(cutOff, merged);
            if (old != next) {
                throw new NullPointerException("2Bad indexes - next doesn;t match");
            }
            next.reset();
        }

        span.reset();

    }

    /**
     * Return to the pool
     */
    public void release() {
        // Stored spans are reset before the set itself returns to the pool.
        int length = spans.size();

        for (int i = 0; i < length; i++) {
            spans.get(i).reset();
        }

        spans.clear();
        POOL.release(this);
    }

    public boolean isFullRange() {
        if (spans.size() != 1) {
            return false;
        }
        Span merged = spans.get(0);
        // Exact equality: only a single span covering exactly 0 to 1 counts as the full range.
        return merged.getLow() == 0 && merged.getHigh() == 1;
    }

    /**
     * Given the range of the source span do we contain the target
     * @param target the target to find
     * @return true if it's in range
     */
    public boolean containsSpan(Span target) {
        for (int i = 0; i < spans.size(); i++) {
            if (spans.get(i).containsMidpoint(target)) {
                return true;
            }
        }
        return false;
    }
}
