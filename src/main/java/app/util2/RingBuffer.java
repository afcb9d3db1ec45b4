/*
 * Fixed-capacity string buffer that keeps the newest entries and overwrites the oldest once full;
 * get(0) is the oldest entry kept.
 */
package app.util2;

public class RingBuffer
{
	private final String[] items;
	private final int capacity;
	private int head;
	private int size;
	
	public RingBuffer(int capacity)
	{
		this.items = new String[capacity];
		this.capacity = capacity;
		this.head = 0;
		this.size = 0;
	}
	
	public void add(String s)
	{
		this.items[(this.head + this.size) % this.capacity] = s;
		if(this.size == this.capacity)
		{
			// When the buffer is full, the write replaced the oldest slot, so head moves on; with
			// capacity 3 holding a, b, c, adding d leaves b, c, d.
			this.head++;
			if(this.head == this.size)
			{
				this.head = 0;
			}
		}
		else
		{
			this.size++;
		}
	}
	
	public void clear()
	{
		this.head = 0;
		this.size = 0;
	}
	 
	public String get(int i)
	{
		if(i >= this.size)
		{
			return "";
		}
		return this.items[(this.head + i) % this.capacity];
	}
	
	public int getSize()
	{
		return this.size;
	}
}
