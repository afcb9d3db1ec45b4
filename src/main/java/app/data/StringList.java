/*
 * Copies the strings of a settings batch into an unmodifiable list in batch order, storing each
 * empty string as null so callers see blanks as absent entries.
 */
package app.data;

import app.config.proto.SettingsProto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StringList
{
	private final List<String> items;
	
	public StringList(SettingsProto.Batch batch)
	{
		List<String> items = new ArrayList<>();
		int size = batch.getStringCount();
		for(int i=0; i<size; i++) {
			String item = batch.getString(i);
			if(item.isEmpty()) {
				item = null;
			}
			
			items.add(item);
		}
		this.items = Collections.unmodifiableList(items);
	}
	
	public List<String> getItems()
	{
		return items;
	}
}
