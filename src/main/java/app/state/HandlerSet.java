package app.state;

import app.input.events.ModeProfile;
import app.input.events.TouchEventHolder;
import app.input.events.TouchFrameHolder;

/**
 * Holds one instance each of the three input holders. They are created together and never
 * replaced.
 */
public class HandlerSet {
    private final ModeProfile entities;
    private final TouchFrameHolder props;
    private final TouchEventHolder flags;

    public HandlerSet() {
        this.entities = new ModeProfile();
        this.props = new TouchFrameHolder();
        this.flags = new TouchEventHolder();
    }

    /**
     * Returns the TouchEventHolder kept in flags, while getFlags returns the ModeProfile kept in
     * entities.
     */
    public TouchEventHolder getEntities() {
        return this.flags;
    }

    public TouchFrameHolder getProps() {
        return this.props;
    }

    public ModeProfile getFlags() {
        return this.entities;
    }
}
