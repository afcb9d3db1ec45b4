/*
 * Describes a music track by id, display name, validity and volume. Equality and hash use only the
 * id, so two tracks with the same id but different names are equal. The volume is clamped into
 * zero to one and reported as the weight; the artist argument is not kept.
 */
package app.audio.model;

import app.content.Descriptor;

import java.util.UUID;

public class SoundTrack implements Descriptor {

	private final String id;
	private final String name;
	private final boolean valid;
	private final float volume;

	public SoundTrack(String id, String artist, String name, boolean valid, float volume) {
		this.id = (id==null || id.isEmpty()) ? UUID.randomUUID().toString() : id;
		this.name = name;
		this.valid = valid;
		if(volume<0f) volume=0f;
		else if(volume>1f) volume=1f;
		this.volume = volume;
	}
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	public float getWeight() {
		return volume;
	}

	@Override
	public String getDisplayName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if(o==null) return false;
		if(!(o instanceof SoundTrack)) return false;
		SoundTrack t = (SoundTrack) o;
		return t.id.equals(id);
	}
	
	@Override
	public int hashCode() {
		return id.hashCode();
	}
	
	@Override
	public String toString() {
		// An invalid track shows its name in red HTML.
		if (!valid) {
			return "<html><font color='#FF0000'>" + name + "</font></html>";
		}
		return name;
	}
}
