package com.brararix.android.resources;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import app.audio.playback.SoundPlayer;
import app.content.ItemInfo;
import app.game.session.GameSession2;
import app.util.Marker;
import app.util.log.Log2;

import com.brararix.android.platform.AndroidGameState;

/** Plays music through a MediaPlayer. */
public class MusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, SoundPlayer {
    //region --Members--
    private final Marker lock = new Marker();

    // Music.
    private final AndroidGameState gameState;
    /**
     * All fields below are guarded by lock; MediaPlayer callbacks compare their player to the
     * current one before changing state.
     */
    private ItemInfo currentMusic;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean preparing;
    //endregion

    //region --Constructors--
    public MusicPlayer(GameSession2<?> gameState) {
        this.gameState = (AndroidGameState)gameState;
    }
    //endregion

    //region --Getters / Setters--
    @Override
    public boolean isPlaying() {
        synchronized (lock) {
            // A preparing player counts as playing, so play() of the same song during preparation
            // does not restart it.
            return mediaPlayer != null && (prepared || preparing);
        }
    }
    //endregion

    //region --Methods--
    /**
     * Plays the given song, replacing the current one.
     */
    @Override
    public void play(ItemInfo song, boolean looping) {
        synchronized (lock) {
            // The same song by reference while playing is a no-op; isPlaying takes the same lock
            // again, which Java monitors allow.
            if (currentMusic == song && isPlaying()) {
                return;
            }

            // Stop the current song.
            stop();
            // Set after stop(), which clears it. It is kept even when no resource is found, and
            // isPlaying stays false, so a later call tries again.
            currentMusic = song;

            // A null song only stops the music.
            if (song == null) {
                return;
            }

            // Look up the music resource.
            Integer resId = gameState.getPlatformInfo().getMusicId(song);
            if (resId == null) {
                Log2.warnWith("Music resource not found: " + song, this);
                return;
            }

            // Attempt to start playing the music file.
            try {
                // Create media player.
                mediaPlayer = MediaPlayer.create(gameState.getActivity().getApplicationContext(),
                        resId);

                // Set audio attribs
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AudioAttributes.Builder builder = new AudioAttributes.Builder();
                    builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                    builder.setUsage(AudioAttributes.USAGE_GAME);
                    mediaPlayer.setAudioAttributes(builder.build());
                } else {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }

                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnCompletionListener(this);
                // The starting volume is the song's scale on both channels; setVolume later
                // overrides it.
                mediaPlayer.setVolume(song.getScale(), song.getScale());
                mediaPlayer.setLooping(looping);

                // MediaPlayer.create returns an already prepared player, so onPrepared is called
                // directly to start it. A null from create throws on its first use and lands in
                // the catch.
                this.preparing = true;
                this.prepared = false;
                onPrepared(mediaPlayer);
            } catch (Throwable e) {
                // On any failure the player is released and dropped, leaving isPlaying false.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = null;
                Log2.errorWithCause("Failed to play " + song, this, e);
            }
        }
    }

    /**
     * Implements the music player volume.
     * @param newVolume The new music volume
     */
    @Override
    public void setVolume(float newVolume) {
        synchronized (lock) {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(newVolume, newVolume);
            }
        }
    }
    //endregion

    //region --Interface Methods - MediaPlayer.OnCompletionListener--
    @Override
    // Marks the current player as no longer prepared.
    public void onCompletion(MediaPlayer mediaPlayer) {
        synchronized (lock) {
            // Only the current player counts; a late callback from a replaced one is ignored.
            if (mediaPlayer == this.mediaPlayer) {
                this.prepared = false;
            }
        }
    }
    //endregion

    //region --Interface Methods - MediaPlayer.OnErrorListener--
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        synchronized (lock) {
            if (this.mediaPlayer != null) {
                if (this.mediaPlayer == mediaPlayer) {
                    this.prepared = false;
                    this.preparing = false;
                }
                this.mediaPlayer = null;
            }
            mediaPlayer.release();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
    //endregion

    //region --Interface Methods - MediaPlayer.OnPreparedListener--
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        synchronized (lock) {
            this.preparing = false;
            this.prepared = true;

            // Need to make sure we don't start a cancelled song.
            if (this.mediaPlayer != null && mediaPlayer == this.mediaPlayer) {
                this.mediaPlayer.start();
            }
        }
    }
    //endregion

    //region --Interface Methods - SoundPlayer--
    @Override
    public void stop() {
        synchronized (lock) {
            currentMusic = null;

            if (mediaPlayer != null) {
                // stop() is called only on a player that got as far as preparing; it is released
                // either way.
                if (prepared || preparing) {
                    mediaPlayer.stop();
                }
                prepared = false;
                preparing = false;

                // Release the audio player.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
    //endregion
}
