/*
 * Plays music and sound effects on Android through a SoundPool with 16 streams, built the way the
 * device's API level allows. Effects load in two stages. loadSoundEffect records each descriptor
 * id against a raw resource id. loadSoundPool then loads those into the pool once and stores the
 * pool's sample ids, which playEffect, playSoundAt and createSound look up. Effects cannot play
 * until loadSoundPool has run. Audio focus changes, from requestFocus, abandonFocus or the system
 * listener, all go through setFocusGranted, which stops the music channel whenever focus is lost.
 */
package com.brararix.android.platform;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import app.content.Descriptor;
import app.content.ItemInfo;
import app.audio.player.MusicPlayer;
import app.config.GameSettings;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import app.storage.paths.ResourceLoader;
import com.brararix.android.resources.MusicResolver;
import com.brararix.android.resources.RawResourceMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Android sound manager backed by a {@link SoundPool}.<br>
 * The SDK is checked at run-time to choose how the pool is built.
 */
public class AndroidSoundManager extends MusicPlayer<Integer> {
	
	/**
	 * Every loss variant clears focus and so stops music. A gain sets focus again, and any other
	 * code is ignored.
	 */
	private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS: // -1
				setFocusGranted(false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // -2
				setFocusGranted(false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // -3
				setFocusGranted(false);
				break;
			case AudioManager.AUDIOFOCUS_GAIN: // +1
				setFocusGranted(true);
				break;
			}
		}
	};
	
	private final SoundPool soundPool;
	private final Map<String, Integer> musicResourceIds;
	private final MusicResolver resourceLoader;
	
	/**
	 * These flags are volatile, so a write from the focus callback is seen by other threads.
	 */
	private volatile boolean focusGranted = false;
	private volatile boolean soundsLoaded = false;
	
	/**
	 * Maps a descriptor id to an Android raw resource id, filled by loadSoundEffect.
	 */
	private final Map<String, Integer> effectResourceIds = 
			new HashMap<String, Integer>();
	
	/**
	 * Maps a descriptor id to a SoundPool sample id. It stays empty until loadSoundPool runs.
	 */
	private final Map<String, Integer> loadedEffectIds =
			new HashMap<String, Integer>();
	
	@SuppressWarnings("deprecation")
	public AndroidSoundManager(GameSession2<?> session, GameSettings settings) {
		// The fully qualified name selects the Android resources MusicPlayer, not the base class
		// this type extends.
		super(session, new com.brararix.android.resources.MusicPlayer(session), settings);

		// SoundPool.Builder and AudioAttributes exist only from API 21. Older devices use the
		// deprecated constructor, which is why the warning is suppressed.
		if (Build.VERSION.SDK_INT >= 21) {
			// API level 21 and above.
			AudioAttributes.Builder audioAttrBuilder = new AudioAttributes.Builder();

			audioAttrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
			audioAttrBuilder.setUsage(AudioAttributes.USAGE_GAME);

			final SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();

			// Max sounds played at once.
			final int maxStreams = 16;

			soundPoolBuilder.setMaxStreams(maxStreams);
			soundPoolBuilder.setAudioAttributes(audioAttrBuilder.build());

			soundPool = soundPoolBuilder.build();
		} else {
			// Older API levels.
			final int maxStreams = 16;
			
			// The last argument is the sample-rate quality setting, left at 0.
			soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
		}

		musicResourceIds = new HashMap<String, Integer>();
		resourceLoader = new RawResourceMap();
		super.loadAmbient(session.getResourceLoader(), session.getGameDebugger());
	}
	
	@Override
	protected void loadSound(ItemInfo music, ResourceLoader resources) {
		Integer resourceId = resourceLoader.getMusicResourceId(music);
		
		if(resourceId == null) {
			Log2.errorWith("Failed to find resource for '" + music.getTitle() + "' " + music.getKey(), this);
			return;
		}
		
		if(music == null) {
			Log2.warnWith("Attempt to load null music", this);
			return;
		}
		
		// Stored under the item's key, which getMusicId uses for lookup.
		musicResourceIds.put(music.getKey(), resourceId);
	}
	
	@Override
	public void playEffect(Descriptor descriptor) {

		if (!isEnabled()) {
			return;
		}
		
		if (descriptor == null) {
			return;
		}

		Integer resourceId = loadedEffectIds.get(descriptor.getId());
		if (resourceId == null) {
			Log2.warnWith("No loaded sound effect for " + descriptor + ", have " + loadedEffectIds.size() + " items in id map", this);
			return;
		}
		
		// Both channels get scale times weight. For example, a scale of 0.5 and a weight of 0.8
		// gives 0.4, played once (loop 0) at normal rate 1.0.
		float volume = getScale() * descriptor.getWeight();
		
		soundPool.play(resourceId, volume, volume, 0, 0, 1.0f);
	}

	@Override
	protected Integer createSound(Descriptor descriptor, float volume) {
		Integer resourceId = loadedEffectIds.get(descriptor.getId());
		if (resourceId == null) {
			Log2.errorWith("No loaded sound effect for " + descriptor, this);
			return null;
		}
		
		// For example, volume 1.0, scale 0.5 and weight 0.8 give 0.4.
		float customVolume = volume * getScale() * descriptor.getWeight();
		// Loop until stopped.
		final int loop = -1;
	
		// A loop value of -1 repeats the sound until stopSound is called with the returned stream
		// id. That stream id is also the channel later passed to applyVolume.
		final int streamId = soundPool.play(resourceId, customVolume, customVolume, 0, loop, 1.0f);
		
		return streamId;
	}
	
	/**
	 * Returns null for a null item or for a key that loadSound never recorded.
	 */
	public Integer getMusicId(ItemInfo music) {
		if (music == null) {
			return null;
		}
		
		String key = music.getKey();
		
		Integer resourceId = musicResourceIds.get(key);
		
		return resourceId;
	}
	
	public void abandonFocus(Context context) {
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		manager.abandonAudioFocus(focusListener);
		setFocusGranted(false);
	}
	
	public void requestFocus(Context context) {
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Request audio focus in order to allow music and effects.
		final int hints = AudioManager.AUDIOFOCUS_GAIN;
		final int streamType = AudioManager.STREAM_MUSIC;
		// Only a granted result sets focus. Any other result leaves the flag as it was.
		int result = manager.requestAudioFocus(focusListener, streamType, hints);
		if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			setFocusGranted(true);
		}
	}
	
	/**
	 * Loads each registered sound effect into the sound pool, once.
	 */
	public void loadSoundPool() {
		if(soundsLoaded) {
			return;
		}
		// The flag is set before the loop, so later calls do nothing and any effect registered
		// after this call is never loaded.
		soundsLoaded = true;
		
		Log2.infoWith("Populating sound pool " + effectResourceIds.size(), this);
		
		for(Map.Entry<String, Integer> resource : effectResourceIds.entrySet()) {
			// This requires the world to be an AndroidGameState, otherwise the cast throws.
			Context context = ((AndroidGameState) super.getWorld()).getActivity().getApplicationContext();
			int priority = 1;

			// SoundPool.load returns a sample id straight away and loads in the background, so a
			// play call before loading finishes may not sound.
			int outputId = soundPool.load(context, resource.getValue(), priority);

			loadedEffectIds.put(resource.getKey(), outputId);
		}
	}

	protected void setFocusGranted(boolean isGranted) {
		focusGranted = isGranted;

		// When focus is lost, stop music.
		if (!focusGranted) {
			// Only a loss acts here. Regaining focus does not restart music.
			super.getMusicChannel().stop();
		}
	}

	@Override
	protected void applyVolume(Integer channel, float scale) {
		// channel is a stream id returned by createSound.
		soundPool.setVolume(channel.intValue(), scale, scale);
	}

	@Override
	protected void stopSound(Integer channel) {
		soundPool.stop(channel.intValue());
	}

	@Override
	protected void disposeSound(Integer channel) {
	}

	@Override
	protected void releaseSounds() {
	}
	
	@Override
	public void playSoundAt(Descriptor descriptor, Tile tileAt, long depth) {
		
		if (!isEnabled()) {
			return;
		}
		
		if (descriptor == null) {
			return;
		}

		Integer resourceId = loadedEffectIds.get(descriptor.getId());
		if (resourceId == null) {
			Log2.warnWith("No loaded sound effect for " + descriptor, this);
			return;
		}
		
		// Only requests for the current depth play; requests from any other depth are dropped.
		if(depth != super.getWorld().getGlobalStore().getDepth()) {
			return;
		}
		
		// Volume falls off with distance from the camera.
		float tileProximity = super.getTileVolume(tileAt);
		
		// A tile at proximity 0 or less makes no sound at all.
		if(tileProximity <= 0) {
			return;
		}
		
		// For example, a proximity of 0.5 with scale 1.0 and weight 0.6 gives a volume of 0.3.
		float volume = tileProximity * getScale() * descriptor.getWeight();
		
		soundPool.play(resourceId, volume, volume, 0, 0, 1.0f);
	}

	@Override
	protected void loadSoundEffect(Descriptor descriptor, ResourceLoader loader) {
		// Effects are resolved through getDefaultMusicId and then queued for loadSoundPool.
		Integer resourceId = resourceLoader.getDefaultMusicId(descriptor);
		
		if(resourceId == null) {
			Log2.errorWith("Failed to find resource for '" + descriptor.getDisplayName() + "' " + descriptor.getId(), this);
			return;
		}
		
		effectResourceIds.put(descriptor.getId(), resourceId);
	}
}
