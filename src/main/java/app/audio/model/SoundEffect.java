/*
 * Holds one sound effect's name, id, file path, load state, volume and tags, all fixed at
 * construction. A missing id is replaced by a random UUID, the volume is clamped into zero to one,
 * and the reserved argument is not kept. toString marks effects with no file or an unloaded file.
 */
package app.audio.model;

import app.content.ItemInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A sound effect pairs a label with a sound file, a volume and a sorted set
 * of tags.
 */
public class SoundEffect implements ItemInfo {

	private final String name;
	private final String id;
	private final String path;

	private final boolean loaded;
	
	private final float volume;

	private final List<String> tags;

	public SoundEffect(
			String id,
			String name,
			String path,
			Collection<String> tags,
			boolean loaded,
			String reserved,
			float volume) {
		this.name = name;
		this.id = (id==null || id.isEmpty()) ? UUID.randomUUID().toString() : id;
		this.path = path;
		this.loaded = loaded;
		// Clamping keeps the scale in range: 1.5 becomes 1 and -0.2 becomes 0.
		if(volume<0f) volume = 0f;
		else if(volume>1f) volume = 1f;
		this.volume = volume;
		
		// keep tags sorted case-insensitively, without duplicates
		List<String> tmp = new ArrayList<>();
		if(tags!=null) {
			for(String tag : tags) {
				// A non-negative result means a case-insensitive equal is already present, so
				// "Fire" after "fire" is dropped and the first spelling wins.
				int idx = Collections.binarySearch(tmp, tag, String.CASE_INSENSITIVE_ORDER);
				if(idx>=0) continue;
				// binarySearch returns minus the insertion point minus one when absent, so -3
				// becomes index 2.
				idx = (idx+1)*-1;
				tmp.add(idx, tag);
			}
		}
		this.tags = Collections.unmodifiableList(tmp);
	}

	@Override
	public String getKey() { return id; }
	
	@Override
	public float getScale() {
		return volume;
	}
	
	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public String toString() {
		// A missing path is checked first and wins over the loaded flag; otherwise an unloaded
		// effect is shown as red HTML.
		if (path == null || path.isEmpty()) {
			return name + " ** MISSING FILE **";
		}
		return loaded ? name : "<html><font color='#FF0000'>" + name + "</font></html>";
	}

}
