/*
 * Draws one HUD text row from six pooled widget segments, one per Message, so each message keeps
 * its own style. The constructor measures the space width and creates the six segments once.
 * setSegments measures each message glyph by glyph, places the whole run by the row's alignment,
 * fills segments left to right with a space-width gap and disables the unused ones. hideSegments
 * disables all six.
 */
package app.hud.toast;

import app.geometry.Rect;
import app.hud.config.HorizontalAlignment;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.text.font.FontMetrics;
import app.text.font.FontRegistry;
import app.text.font.TextRegion;
import app.ui.menu.ConfigurableWidget;
import app.util.log.Log2;
import messages.Message;
import messages.MessageStyles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageLine
{
  private final static MessageStyles          colorizer        = MessageStyles.getInstance();


  private final Rect                    bounds;
  private final HorizontalAlignment     horizontalAlign;
  private final VerticalAlignment       verticalAlign;
  private final FontMetrics             font;
  private final float                   fontSize;
  private final float                   spaceWidth;
  /**
   * Fixed at six widgets; setSegments and hideSegments only enable, disable and refill them.
   */
  private final List<ConfigurableWidget> segments;

  public MessageLine(FontRegistry fonts, Rect bounds, HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment, TextRegion layer, float fontSize)
  {
    this.bounds          = bounds;
    this.horizontalAlign = horizontalAlignment;
    this.verticalAlign   = verticalAlignment;
    this.font            = fonts.getFont(layer);
    this.fontSize        = fontSize;
    this.spaceWidth      = this.font.measureSpace(fontSize);

    final List<ConfigurableWidget> segs = new ArrayList<>();
    for (int i=0; i<6; i++)
    {
      ConfigurableWidget text = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.LEFT, VerticalAlignment.CENTER, layer, fontSize,bounds.copy(), null)
      {
        @Override
        public boolean isRemoved()
        {
          return true;
        }
      };
      segs.add(text);
    }
    this.segments        = Collections.unmodifiableList(segs);
  }

  public List<ConfigurableWidget> getSegments()
  {
    return this.segments;
  }

  public void hideSegments()
  {
    for (int i=0; i<6; i++)
    {
      this.segments.get(i).setEnabled(false);
    }
  }

  public void setSegments(List<Message> msgs, float fade)
  {
    int size               = msgs.size();
    int usedSegments       = size;

    // With more than six messages, every text is logged and only the first six are shown.
    if (size > 6)
    {
      Log2.errorWith("**** Attempt to log more segments than available. Will miss color coding. " + size + " > 6", this);
      usedSegments = 6;
      for (int i=0; i<size; i++)
      {
        Log2.error(i + " = '" + msgs.get(i).getText() + "'");
      }
    }

    List<Float> advancesAndSpaces = new ArrayList<>();
    float totalAdvance = 0f;
    float maxAscent    = 0f;
    for (int i=0; i<size; i++)
    {
      String text = msgs.get(i).getText();
      int l       = text.length();
      float advance = 0;
      // Spaces add spaceWidth and never raise maxAscent; other characters add their advance, and
      // the tallest ascent sets the height of the run.
      for (int c=0; c<l; c++)
      {
        char e = text.charAt(c);
        if (e == ' ')
        {
          advance += this.spaceWidth;
        }
        else
        {
          advance  += this.font.measureAdvance(e, this.fontSize);
          float ascent = this.font.measureAscent(e, this.fontSize);
          if (ascent > maxAscent)
          {
            maxAscent = ascent;
          }
        }
      }
      advancesAndSpaces.add(advance);
      // totalAdvance holds text widths plus the spaceWidth gap before every segment after the first.
      if (i > 0)
      {
        totalAdvance += this.spaceWidth;
      }
      totalAdvance += advance;
    }

    float textAnchor;
    // Example: widths 0.2 and 0.1 with spaceWidth 0.02 give totalAdvance 0.32; CENTER in bounds
    // -0.95 to 1.0 puts the anchor at 0.025 - 0.16 = -0.135.
    switch (this.horizontalAlign)
    {
      case RIGHT: textAnchor = this.bounds.getMax().getX() - totalAdvance;                                               break;
      case CENTER: textAnchor = this.bounds.getMin().getX() + (this.bounds.getMax().getX() - this.bounds.getMin().getX())/2 - (totalAdvance / 2); break;
      default: textAnchor = this.bounds.getMin().getX(); break;
    }

    float fontVertPos;
    // BOTTOM uses the row's minimum y; TOP and the default case use maxAscent so the tallest glyph
    // fits inside the row.
    switch (this.verticalAlign)
    {
      case BOTTOM: fontVertPos = this.bounds.getMin().getY();             break;
      case TOP   : fontVertPos = this.bounds.getMax().getY() - maxAscent; break;
      default    : fontVertPos = this.bounds.getMin().getY() + this.bounds.getHeight()/2 - (maxAscent/2); break;
    }


    int bc=0;
    for (int i=0; i<usedSegments; i++)
    {
      Message   segment     = msgs.get(i);
      float     advance     = advancesAndSpaces.get(i);
      Rect      bounds      = Rect.of(textAnchor, fontVertPos, textAnchor + advance, fontVertPos + maxAscent);

      // Continuing the example, the first segment spans -0.135 to 0.065 and the next one starts at
      // 0.085.
      textAnchor += advance + this.spaceWidth;

      ConfigurableWidget text     = this.segments.get(bc++);
      text.setEnabled (true);
      text.setText    (segment.getText());
      // The message type picks a style from the shared MessageStyles instance, sampled at fade.
      text.setFont    (colorizer.getStyle(segment.getType()).sample(fade));
      // The widget's previous bounds and hitbox are released before the new bounds are set.
      text.getBounds  ().release();
      text.getHitbox  ().release();
      text.setBounds  (bounds);
    }

    // Segments past the last one used are disabled, so text from an earlier, longer call does not
    // stay on screen.
    for (int i=bc; i<6; i++)
    {
      this.segments.get(i).setEnabled(false);
    }
  }
}
