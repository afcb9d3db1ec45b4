/*
 * Ordered list of entries, each holding either a typed item or a name with an optional value, read
 * back by index.
 */
package app.util2;

import java.util.ArrayList;
import java.util.List;

public class NamedValueList<T>
{
	private final List<Entry<T>> entries;
	
	public NamedValueList()
	{
		this.entries = new ArrayList<>();
	}

	
	
	public void add(T item)
	{
		entries.add(new Entry<T>(item));
	}
	
	/**
	 * Adds a named entry whose value is null.
	 */
	public void addName(String property)
	{
		entries.add(new Entry<T>(property));
	}
	
	public void addNamed(String property, Object value)
	{
		entries.add(new Entry<T>(property, value));
	}
	
	/**
	 * The index must be below size, or List.get throws; item entries return null here.
	 */
	public Object getValue(int i)
	{
		return entries.get(i).getValue();
	}
	
	public String getName(int i)
	{
		return entries.get(i).getName();
	}
	
	public T getItem(int i)
	{
		return entries.get(i).getItem();
	}
	
	public int size()
	{
		return entries.size();
	}
	
	/**
	 * True for every named entry, since item stays null there, and for item entries that were
	 * added as null.
	 */
	public boolean isNull(int i)
	{
		return entries.get(i).isNull();
	}
	
	/**
	 * An item entry has a null name and value; a named entry has a null item.
	 */
	private static class Entry<T>
	{
		private final T item;
		private final String name;
		private final Object value;
		
		public Entry(T item)
		{
			this.item = item;
			this.name = null;
			this.value = null;
		}
		
		public Entry(String property)
		{
			this(property, null);
		}
		
		public Entry(String name, Object value)
		{
			this.item = null;
			this.name = name;
			this.value = value;
		}
		
		/** Returns the name. returns null for item entries */
		public String getName()
		{
			return name;
		}
		
		public Object getValue()
		{
			return value;
		}
		
		public T getItem()
		{
			return item;
		}
		
		public boolean isNull()
		{
			return item == null;
		}
	}
}
