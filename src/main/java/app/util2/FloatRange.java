package app.util2;

import java.util.Random;

public class FloatRange
{
	public static final FloatRange ONE = new FloatRange(1f, 1f);
	
	private final float min;
	private final float max;
	private final float span; 
	
	static
	{
		// a zero range is built here but not kept
		new FloatRange(0f, 0f);
	}
	
	/**
	 * The bounds may come in either order. For example, (3, 1) gives min 1 and max 3.
	 */
	public FloatRange(float min, float max)
	{
		this.min = Math.min(min, max);
		this.max = Math.max(min, max);
		this.span = this.max - this.min;
	}
	
	public float getMax()
	{
		return max;
	}
	
	public float getMin()
	{
		return min;
	}
	
	public float next(Random r)
	{
		// A zero span returns min without using the random source.
		if(this.span == 0)
			return this.min;
		// nextFloat is in [0, 1), so the result runs from min up to below max.
		return this.min + (r.nextFloat() * this.span);
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj == null || !(obj instanceof FloatRange))
			return false;

		if(obj == this)
			return true;

		FloatRange other = (FloatRange) obj;
		return ((other.max == this.max) && (other.min == this.min));
	}

	@Override
	public int hashCode()
	{
		//multiply min and max by arbitrary primes to get a more unique hash
		return (int) (this.min * 3) + (int) (this.max * 5);
	}
}
