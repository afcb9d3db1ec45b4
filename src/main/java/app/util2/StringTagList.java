/*
 * Pairs an optional tag with an unmodifiable copy of a string list; a null list becomes empty, and
 * a null tag makes hasTag false.
 */
package app.util2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StringTagList
{
	private final String tag;
	private final List<String> items;
	
	public StringTagList(String tag, List<String> items)
	{
		this.tag = tag;
		this.items = (items == null) ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(items));
	}
	
	public String getTag()
	{
		return tag;
	}
	
	public List<String> getItems()
	{
		return items;
	}
	
	public boolean hasTag()
	{
		return tag != null;
	}
}
