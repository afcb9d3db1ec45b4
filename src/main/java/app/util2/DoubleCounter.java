/*
 * Keeps a running sum and a separate count; add changes only the total and increment changes only
 * the count.
 */
package app.util2;

public class DoubleCounter
{
	private double total;
	private double count;
	
	public DoubleCounter()
	{
		this.total = 0;
		this.count = 0;
	}
	
	public double getCount()
	{
		return count;
	}
	
	public double getTotal()
	{
		return total;
	}
	
	public void increment()
	{
		this.count++;
	}
	
	public void add(double value)
	{
		this.total += value;
	}
}
