/*
 * Shows up to ten timed text rows stacked down the HUD, newest at the top. addMessage puts each
 * MessageQueue at the front of messages, with an expiry 5000 ms after the clock time at the same
 * index of timestamps. expireMessages draws live entries into the MessageLine rows, fades their
 * last 2000 ms and drops expired ones. layout must run before any message is added, because lines
 * is null until then, and it flushes and discards every queued message.
 */
package app.hud.toast;

import app.geometry.Rect;
import app.hud.config.HorizontalAlignment;
import app.hud.config.VerticalAlignment;
import app.state.TurnState;
import app.text.font.FontRegistry;
import app.text.font.TextRegion;
import app.ui.menu.ConfigurableWidget;
import messages.Message;
import messages.MessageQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageHud
{
  private final static TextRegion hudLayer = TextRegion.HUD;

  private final TurnState                clock;
  /**
   * Ten rows built by layout; row i shows messages.get(i).
   */
  private       List<MessageLine>        lines;
  /**
   * Every segment widget of every row (ten rows of six), refilled in place by layout so the list
   * handed out by getEntries stays the same object.
   */
  private final List<ConfigurableWidget> visibleEntries = new ArrayList<>();
  private final List<Long>               timestamps     = new ArrayList<>();
  private final List<MessageQueue>       messages       = new ArrayList<>();

  public MessageHud(TurnState clock)
  {
    this.clock = clock;
  }

  public void addMessage(MessageQueue message)
  {
    final long now = this.clock.getTimeMs();
    // Index 0 is newest, so expiry times shrink along the list and expireMessages can stop at the
    // first expired entry.
    this.messages.add(0, message);
    this.timestamps.add(0, now + 5000L);

    this.expireMessages(now);
  }

  public List<ConfigurableWidget> getEntries()
  {
    return this.visibleEntries;
  }

  public void layout(FontRegistry fonts, float top)
  {
    final List<MessageLine> elements = new ArrayList<>();

    float pad         = 0.05f;
    float bottom_pad  = 0;
    float par_y       = top + pad;
    float par_h       = fonts.getFont(hudLayer).measureLineHeight(12.0f);
    int   count       = 10;

    this.visibleEntries.clear();

    for (int i=0; i<count; i++)
    {
      // Rows stack at a pitch of par_h, since bottom_pad is 0; with top 0 and par_h 0.1, row 3
      // spans 0.35 to 0.45.
      float y      = par_y + i * (bottom_pad + par_h);
      Rect  bounds = Rect.of(-0.95f, y, 1.0f, y + bottom_pad + par_h);
      MessageLine body = new MessageLine(fonts, bounds, HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM, hudLayer, 12.0f);
      elements.add(body);
      this.visibleEntries.addAll(body.getSegments());
    }

    this.lines = Collections.unmodifiableList(elements);

    // The rows were just replaced, so every queued message is flushed and dropped rather than kept
    // against the new rows.
    for (int i=0, s=this.messages.size(); i<s; i++)
    {
      this.messages.get(i).flush();
    }
    this.messages.clear();
    this.timestamps.clear();
  }

  public void updateTimers()
  {
    this.expireMessages(this.clock.getTimeMs());
  }

  public void expireMessages(long now)
  {
    int removeStart = -1;
    int size        = this.timestamps.size();
    for (int i=0; i<size; i++)
    {
      long remaining = this.timestamps.get(i) - now;

      // Entries are newest first, so the first expired one ends the scan, leaving removeStart at
      // the last live index.
      if (remaining <= 0)
      {
        break;
      }

      // Live entries past the tenth stay queued but get no row.
      if (i < 10)
      {
        MessageLine  line    = this.lines   .get(i);
        MessageQueue msg     = this.messages.get(i);

        List<Message> msgs;
        float fade;
        // Fade runs over the final 2000 ms: 500 ms left gives 0.25, while earlier entries get 0.
        if (remaining <= 2000L)
        {
          fade  = remaining / 2000.0f;
          msgs = msg.getMessages();
        }
        else
        {
          fade  = 0f;
          msgs = msg.getMessages();
        }

        line.setSegments(msgs, fade);
      }

      removeStart = i;
    }

    // removeStart now points at the first expired entry; each pass removes at that same index
    // because the lists shift down, and hides row i, whose entry has moved up or gone.
    removeStart++;
    for (int i=removeStart; i < 10; i++)
    {
      if (i < size)
      {
        this.lines.get(i).hideSegments();
        MessageQueue queue = this.messages.remove(removeStart);
        this.timestamps   .remove(removeStart);
        queue.flush();
      }
    }
  }
}
