/*
 * Holds the credit lines and an elapsed-time offset for scrolling them, with the scroll speed read
 * once from settings; callers combine offset and speed themselves.
 */
package app.state;

import app.config.GameSetting;
import app.config.GameSettings;
import app.data.StringList;
import java.util.List;

public class CreditsScroll {


  private final float scrollSpeedPx;

  private long scrollOffset;

  private final List<String> lines;

  public CreditsScroll(StringList lines, GameSettings settings) {
    this.scrollSpeedPx = settings.getFloat(GameSetting.CREDITS_SCROLL_SPEED_PX);
    this.lines = lines.getItems();
  }

  /**
   * Non-positive deltas are ignored, so the offset only grows until reset.
   */
  public void advance(long deltaTimeMs) {
    if (deltaTimeMs > 0) {
      this.scrollOffset += deltaTimeMs;
    }
  }

  public void reset() {
    this.scrollOffset = 0;
  }

  public int getLineCount() {
    return lines.size();
  }

  public String getLine(int lineNumber) {
    // An index at or past the end returns null instead of throwing.
    if (lineNumber >= lines.size()) {
      return null;
    }
    return lines.get(lineNumber);
  }

  public long getScrollOffset() {
    return scrollOffset;
  }

  public float getScrollSpeed() {
    return scrollSpeedPx;
  }
}
