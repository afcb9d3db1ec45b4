/*
 * Maps the labels "Left", "Center" and "Right" to horizontal alignment values, falling back to
 * CENTER when a label does not match.
 */
package app.hud.config;

public enum HorizontalAlignment {
  LEFT("Left"),
  CENTER("Center"),
  RIGHT("Right"),
  ;

  private final String label;

  HorizontalAlignment(String label) {
    this.label = label;
  }

  /**
   * Matching is exact and case-sensitive, so "left", null or any unknown text gives CENTER rather
   * than null.
   */
  public static HorizontalAlignment fromLabel(String label) {
    for (HorizontalAlignment value : HorizontalAlignment.values()) {
      if (value.label.equals(label)) {
        return value;
      }
    }

    return HorizontalAlignment.CENTER;
  }
}
