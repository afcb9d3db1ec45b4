/*
 * Named, ordered list of file names reached by index, with a random UUID when no id is given. The
 * list is copied at construction, so later changes to the caller's list do not show here.
 */
package app.audio.model;

import app.content.Lookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class SoundPlaylist implements Lookup {

	private final String id, name;
	
	private final List<String> files;
	
	public SoundPlaylist(String id, String name, List<String> files) {
		this.name = name;
		this.id = (id==null || id.isEmpty()) ? UUID.randomUUID().toString() : id;
		this.files = Collections.unmodifiableList(new ArrayList<>(files));
	}
	
	@Override
	public int size() {
		return files.size();
	}

	@Override
	public String nameAt(int idx) {
		// Out-of-range indexes return null instead of throwing: with three files, index 3 or -1
		// yields null.
		if(idx<0) return null;
		if(idx>=files.size()) return null;
		return files.get(idx);
	}

	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		return getName();
	}
}
