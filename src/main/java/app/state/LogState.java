/*
 * Keeps the message log as lines in a 100-entry ring buffer and forwards each message queue to a
 * message HUD. onInit rebuilds the buffer from one newline-joined string in the database's string
 * values, and onSave writes it back the same way, so the log survives a reload. appendMessage
 * joins message texts into one line, which appendLine wraps.
 */
package app.state;

import messages.Message;
import messages.MessageQueue;
import app.game.session.GameSession2;
import app.game.session.SessionListener;
import app.store.key.LogKey;
import app.hud.toast.MessageHud;
import app.util2.KeyValue;
import app.util2.RingBuffer;
import java.util.List;

public class LogState implements SessionListener {
	
	private final MessageHud logWindow;
	private final RingBuffer logBuffer = new RingBuffer(100);
	
	public LogState(TurnState turnState) {
		this.logWindow = new MessageHud(turnState);
	}
	
	@Override
	public void onInit(GameSession2<?> engine) {
		this.clearLog();
		
		KeyValue<String> savedLog = engine.getDatabaseState().getStringValues().get(LogKey.LOG_LINES.getKey());
		if (savedLog != null) {
			// String.split drops trailing empty strings, so the blank lines saved after entries
			// are lost. For example, the buffer ["a", ""] saves as "a\n\n" and splits to ["a"];
			// the blank line is added back below when the last restored line has text.
			String[] split = savedLog.getValue().split("\n");
			if (split != null) {
				for (int i = 0; i < split.length; i++) {
					this.logBuffer.add(split[i]);
				}
				if (split.length > 0 && (split[split.length-1] != null && !split[split.length-1].isEmpty())) {
					this.logBuffer.add("");
				}
			}
		}
	}

	@Override
	public void onStart(GameSession2<?> engine) {
		
	}

	@Override
	public void onPreSave(GameSession2<?> engine) {
		
	}

	@Override
	public void onSave(GameSession2<?> engine) {
		// Every line, blank ones included, is followed by a newline.
		StringBuilder str = new StringBuilder();
		int size = this.logBuffer.getSize();
		for (int a = 0; a < size; a++) {
			String val = this.logBuffer.get(a);
			str.append(val);
			str.append('\n');
		}
		String val = str.toString();
		engine.getDatabaseState().getStringValues().replace(LogKey.LOG_LINES.getKey(), new KeyValue<>(LogKey.LOG_LINES.getKey(), val));
	}
	
	/**
	 * Each text is followed by a space, so the texts "Hit" and "Miss" give the line "Hit Miss ".
	 */
	public void appendMessage(MessageQueue messages) {
		String out = "";
		List<Message> list = messages.getMessages();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Message msg = list.get(i);
			out = out + msg.getText() + " ";
		}
		this.appendLine(out);
		this.displayMessage(messages);
	}
	
	public void appendLine(String in) {
		// Lines longer than 70 chars are broken at the last space within the first 70, or hard-cut
		// if there is none after non-blank text. The remainder, which keeps its leading space, is indented by four
		// spaces and wrapped again. Because each recursive call adds its own blank line, wrapped
		// pieces are separated by blank lines.
		if (in.length() > 70) {
			String sub = in.substring(0, 70);
			int lastSpace = sub.lastIndexOf(' ');
			
			if (lastSpace != -1 && !sub.substring(0, lastSpace).trim().isEmpty()) {
				sub = sub.substring(0, lastSpace);
			}
			
			this.logBuffer.add(sub);
			// For a 100-character line whose last space in the first 70 is at index 64, the first
			// piece is 64 characters. The remaining 36, starting with that space, are logged as a
			// 40-character indented line.
			String remainder = in.substring(sub.length());
			this.appendLine("    " + remainder);
		} else {
			this.logBuffer.add(in);
		}
		
		this.logBuffer.add(""); // blank line
	}
	
	public void displayMessage(MessageQueue messages) {
		this.logWindow.addMessage(messages);
	}
	
	public void clearLog() {
		this.logBuffer.clear();
	}
	
	public MessageHud getLogWindow() {
		return this.logWindow;
	}
	
	public String getLine(int index) {
		return this.logBuffer.get(index);
	}
	
	public int getLineCount() {
		return this.logBuffer.getSize();
	}
}
