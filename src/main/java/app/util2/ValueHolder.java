/*
 * A Source whose get returns the value given at construction.
 */
package app.util2;

public class ValueHolder<T> implements Source<T>
{
	private final T value;
	
	public ValueHolder(T t)
	{
		this.value = t;
	}
	
	@Override
	public T get()
	{
		return value;
	}
}
