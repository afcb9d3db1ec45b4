/*
 * Immutable inclusive range of longs whose bounds are sorted at construction; next draws a uniform
 * value in it, using Random.nextInt when the span fits an int and a rejection loop otherwise.
 */
package app.util2;

import java.util.Random;

public class LongRange
{
	public static final LongRange ZERO = new LongRange(0, 0);
	
	private final long min;
	private final long max;
	private final long span; 
	
	private final boolean fitsInt;
	private final int intSpan;
	
	public LongRange(long min, long max)
	{
		this.min = Math.min(min, max);
		this.max = Math.max(min, max);
		this.span = this.max - this.min;
		
		// The comparison is strictly below Integer.MAX_VALUE so that intSpan + 1 stays a positive
		// int bound.
		if(this.span < Integer.MAX_VALUE)
		{
			this.fitsInt = true;
			this.intSpan = (int)this.span;
		}
		else
		{
			this.fitsInt = false;
			this.intSpan = 0;
		}
	}
	
	public long getMax()
	{
		return max;
	}
	
	public long getMin()
	{
		return min;
	}
	
	public long next(Random r)
	{
		if(this.span == 0)
			return this.min;
		else if(this.fitsInt)
			return this.min + r.nextInt(this.intSpan + 1);
		else return this.min + nextLong(r, this.span);
	}
	
	/**
	 * Returns a uniformly distributed value between 0 and span, both inclusive.
	 */
	private static long nextLong(Random r, long span)
	{
		// Here bound = span + 1 would overflow, and the unsigned-shifted long already covers
		// 0..Long.MAX_VALUE.
		if(span == Long.MAX_VALUE)
			return r.nextLong() >>> 1;
		long bound = span + 1;
		long bits, val;
		do
		{
			bits = r.nextLong() >>> 1;
			val = bits % bound;
		}
		while(bits - val + (bound - 1) < 0);
		return val;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj == null || !(obj instanceof LongRange))
			return false;
		
		if(obj == this)
			return true;
		
		LongRange other = (LongRange)obj;
		return ((other.max == this.max) && (other.min == this.min));
	}
	
	@Override
	public int hashCode()
	{
		//multiply min and max by arbitrary primes to get a more unique hash
		return (int)(this.min * 3) + (int)(this.max * 5);
	}
}
