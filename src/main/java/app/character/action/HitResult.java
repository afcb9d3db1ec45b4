/*
 * Outcome of one attack; priority ranks them, lowest first: CRITICAL_HIT, HIT, BLOCK, DODGE, MISS.
 * pickHigherPriority keeps the lower number and returns the argument on ties.
 */
package app.character.action;

public enum HitResult {
    HIT("hit", 1), CRITICAL_HIT("crit", 0), MISS("miss", 4), DODGE("dodge", 3), BLOCK("block", 2);

    private final int priority;

    HitResult(final String code, final int priority) {
        this.priority = priority;
    }

    public HitResult pickHigherPriority(HitResult otherResult) {
        return priority < otherResult.priority
                ? this
                : otherResult;
    }
}
