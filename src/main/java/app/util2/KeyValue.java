/*
 * Holds a string key and a value of any type, both fixed when built.
 */
package app.util2;

public class KeyValue<T>
{
	private final String key;
	private final T value;
	
	public KeyValue(String key, T value)
	{
		this.key = key;
		this.value = value;
	}
	
	public String getKey()
	{
		return key;
	}
	
	public T getValue()
	{
		return value;
	}
}
