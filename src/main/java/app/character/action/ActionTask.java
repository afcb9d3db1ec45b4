package app.character.action;

import app.geometry.Tile;
import app.path.plan.PossiblePlan;

/**
 * One queued NPC action. performMelee treats position as the target tile, and time as the stamp
 * that must equal the defender's creation time.
 */
public class ActionTask {
    private final PossiblePlan plan;
    private final long time;
    private final NpcAction action;
    private final Tile position;

    public ActionTask(final NpcAction action, final PossiblePlan plan, final Tile position, final long time) {
        this.plan = plan;
        this.time = time;
        this.action = action;
        this.position = position;
    }

    public NpcAction getAction() {
        return action;
    }

    public PossiblePlan getPlan() {
        return plan;
    }

    public long getTime() {
        return time;
    }

    public Tile getPosition() {
        return position;
    }
}
