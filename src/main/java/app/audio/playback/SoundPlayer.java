/*
 * Playback contract: play an item once or looping, set volume, stop, query state.
 */
package app.audio.playback;

import app.content.ItemInfo;

public interface SoundPlayer {

	boolean isPlaying();
	
	void setVolume(float f);
	
	void stop();

	void play(ItemInfo item, boolean loop);
	
}
