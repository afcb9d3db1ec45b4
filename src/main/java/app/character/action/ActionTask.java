package app.character.action;

import app.geometry.Tile;
import app.path.plan.PossiblePlan;

/**
 * One queued NPC action. performMelee treats position as the target tile, and depth as the level
 * that must equal the defender's depth.
 */
public class ActionTask {
    private final PossiblePlan plan;
    private final long depth;
    private final NpcAction action;
    private final Tile position;

    public ActionTask(final NpcAction action, final PossiblePlan plan, final Tile position, final long depth) {
        this.plan = plan;
        this.depth = depth;
        this.action = action;
        this.position = position;
    }

    public NpcAction getAction() {
        return action;
    }

    public PossiblePlan getPlan() {
        return plan;
    }

    public long getDepth() {
        return depth;
    }

    public Tile getPosition() {
        return position;
    }
}
