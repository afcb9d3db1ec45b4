package messages;

import app.pool.ObjectPool;
import java.util.ArrayList;
import java.util.List;

/**
 * Buffers pooled messages until flush. The pool reset does nothing, so a reused queue keeps any
 * messages that were never flushed.
 */
public class MessageQueue {
	private final static ObjectPool<MessageQueue> POOL = new ObjectPool<MessageQueue>() {
		@Override
		protected MessageQueue create() {
			return new MessageQueue();
		}

		@Override
		protected void reset(MessageQueue object) {

		}
	};

	public static MessageQueue obtain() {
		return POOL.acquire();
	}

	private final List<Message> messages;

	protected MessageQueue() {
		messages = new ArrayList<Message>();
	}

	/**
	 * Place a message in the queue.
	 * 
	 * @param message Text of the message.
	 * @param style Type of the message.
	 */
	public void post(String message, MessageType style) {
		messages.add(Message.obtain(style, message));
	}

	/**
	 * List of buffered messages.
	 * 
	 * @return List, available until flush.
	 */
	public List<Message> getMessages() {
		return messages;
	}

	/**
	 * Clear any messages.
	 */
	public void flush() {
		// Each message is returned to its pool here, so references taken from getMessages must not
		// be used after flush.
		for (int i = 0, s = messages.size(); i < s; i++) {
			messages.get(i).recycle();
		}

		messages.clear();
	}
}
