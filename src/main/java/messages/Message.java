/*
 * Pooled message pairing a MessageType with text; obtain takes an instance from POOL and sets both
 * fields, and recycle returns it.
 */
package messages;

import app.pool.ObjectPool;

public class Message {
	private final static ObjectPool<Message> POOL = new ObjectPool<Message>() {
		@Override
		protected Message create() {
			return new Message();
		}

		// Nothing is cleared here; stale fields stay until the next obtain overwrites them.
		@Override
		protected void reset(Message object) {

		}
	};

	public static Message obtain(MessageType style, String text) {
		Message message = POOL.acquire();
		message.text = text;
		message.type = style;
		return message;
	}

	protected MessageType type;
	protected String text;

	public void recycle() {
		POOL.release(this);
	}

	protected Message() {

	}

	public MessageType getType() {
		return type;
	}

	public String getText() {
		return text;
	}
}
