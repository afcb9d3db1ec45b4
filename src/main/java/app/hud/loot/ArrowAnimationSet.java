/*
 * Holds a start rectangle, an end rectangle and an unmodifiable copy of a list of frame
 * rectangles. Later changes to the caller's list don't reach the copy, and getFrame throws
 * IndexOutOfBoundsException for an out-of-range index.
 */
package app.hud.loot;

import app.geometry.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArrowAnimationSet {
  private final Rect endState;
  private final Rect startState;

  private final List<Rect> frames;

  public ArrowAnimationSet(Rect startState, List<Rect> frames, Rect endState) {
    this.endState = endState;
    this.startState = startState;
    this.frames = Collections.unmodifiableList(new ArrayList<>(frames));
  }

  public Rect getEndState() {
    return endState;
  }

  public Rect getStartState() {
    return startState;
  }

  public Rect getFrame(int index) {
    return frames.get(index);
  }
}
