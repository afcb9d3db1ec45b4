/*
 * Maps the labels "Center", "Bottom" and "Top" to vertical alignment values, with CENTER as the
 * result for any label that does not match exactly.
 */
package app.hud.config;

public enum VerticalAlignment {
  CENTER("Center"),
  BOTTOM("Bottom"),
  TOP("Top"),
  ;

  private final String label;

  VerticalAlignment(String label) {
    this.label = label;
  }

  public static VerticalAlignment fromLabel(String label) {
    for (VerticalAlignment value : VerticalAlignment.values()) {
      if (value.label.equals(label)) {
        return value;
      }
    }

    return VerticalAlignment.CENTER;
  }
}
