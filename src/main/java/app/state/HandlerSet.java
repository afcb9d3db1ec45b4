/*
 * Holds one ModeProfile, one TouchFrameHolder and one TouchEventHolder, each built once in the
 * constructor and returned as the same instance by every later getter call.
 */
package app.state;

import app.input.events.ModeProfile;
import app.input.events.TouchEventHolder;
import app.input.events.TouchFrameHolder;

public class HandlerSet {
    private final ModeProfile modeProfile;
    private final TouchFrameHolder touchFrames;
    private final TouchEventHolder touchEvents;

    public HandlerSet() {
        this.modeProfile = new ModeProfile();
        this.touchFrames = new TouchFrameHolder();
        this.touchEvents = new TouchEventHolder();
    }

    public TouchEventHolder getTouchEvents() {
        return this.touchEvents;
    }

    /**
     * Returns the TouchFrameHolder, despite the getter's name.
     */
    public TouchFrameHolder getProps() {
        return this.touchFrames;
    }

    public ModeProfile getModeProfile() {
        return this.modeProfile;
    }
}
