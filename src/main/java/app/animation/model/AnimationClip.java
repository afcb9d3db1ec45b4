package app.animation.model;

import java.util.UUID;

public class AnimationClip {

	private final NameFrames nameFrames;
	private final ImageFrames imageFrames;
	private final String id, name;
	private final boolean looping;

	public AnimationClip(
			String id,
			String name,
			String tags,
			boolean looping,
			NameFrames nameFrames, 
			ImageFrames imageFrames,
			FileFrames files,
			boolean ignoreMirror) {
		// A null or empty id gets a fresh random UUID.
		this.id = (id==null || id.isEmpty()) ? UUID.randomUUID().toString() : id;
		this.name = name;
		// the cleaned tags are not kept
		if (tags != null) {
			tags.replaceAll("[,=]", "");
		}

		this.looping = looping;
		this.nameFrames = nameFrames;
		this.imageFrames = imageFrames;
	}

	/**
	 * Same as the full constructor, with no file frames.
	 */
	public AnimationClip(String id, String name,
			String tags, boolean looping,
			NameFrames nameFrames, 
			ImageFrames imageFrames, boolean ignoreMirror) {
		this(id, name, tags, looping, nameFrames, imageFrames, null, ignoreMirror);
	}

	public String getId() { return id; }

	public ImageFrames getImageFrames() { return imageFrames; }

	public NameFrames getNameFrames() { return nameFrames; }

	public boolean isLooping() {
		return looping;
	}

	/**
	 * Lets go of the clip after a read. Clips are shared through the library and own nothing
	 * pooled, so nothing is freed and the clip stays usable for every other holder.
	 */
	public void release() {
	}

	/**
	 * Equality and hash use only the id, so clips with the same id match whatever their name,
	 * frames or looping.
	 */
	@Override
	public boolean equals(Object o) {
		if(o==null) return false;
		if(!(o instanceof AnimationClip)) return false;
		AnimationClip a = (AnimationClip) o;
		return a.id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
