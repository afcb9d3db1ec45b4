/*
 * Enumerates five music tracks, each carrying a display title returned by getTitle. While the
 * class initializes, an immutable list of all the constants is built in declaration order.
 */
package app.content;

import app.storage.paths.Folder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum MusicTrack {

	INTRO(
			"Intro", 
			Folder.MUSIC.getPath() + "/intro"
		), 
		BOSS(
			"Boss", 
			Folder.MUSIC.getPath() + "/boss"
		), 
		COMBAT(
			"Combat", 
			Folder.MUSIC.getPath() + "/combat"
		), 
		CREDITS(
			"Credits", 
			Folder.MUSIC.getPath() + "/credits"
		), 
		BACKGROUND(
			"Background", 
			Folder.MUSIC.getPath() + "/background"
		);
	
	private final String title;
	private MusicTrack(String title, String path) {
		this.title = title;
	}
	public String getTitle() { return title; }
	
	/**
	 * Built from values(), so it follows declaration order and cannot be modified.
	 */
	private static final List<MusicTrack> VALUES = Collections.unmodifiableList(Arrays.asList(MusicTrack.values()));
	static {
		VALUES.size();
	}
}
