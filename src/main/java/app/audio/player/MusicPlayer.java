/*
 * Drives both the background music channel and randomly timed positional ambient sounds for a game
 * session. Each updatePlayback call runs the ambient cycle during game play. Then, if music is
 * active and not silenced, it chooses music by game mode: an album set through setSoundSet plays
 * track by track, and otherwise a tag (from map rules or a fixed category) is handed to
 * loadSoundSet, which plays a random track from it. The fields lastState, currentAlbumGuid,
 * albumTrackIndex and lastTrackId carry this choice across calls. applySettings reads enabled
 * flags and volumes from the database state, and onSave writes them back.
 */
package app.audio.player;

import app.audio.playback.SoundPlayer;
import app.content.ItemInfo;
import app.content.MusicTrack;
import app.config.GameSettings;
import app.creature.CharacterDefinition;
import app.decorator.DecoratorDefinition;
import app.engine.GameState;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.store.key.FlagKey;
import app.store.key.VolumeKey;
import app.util.log.Log2;
import app.util2.KeyValue;
import entity.CharacterBase;
import npc.ScriptedNpc;
import world.npc.NpcChunkEntry;

import java.util.ArrayList;
import java.util.List;

public abstract class MusicPlayer<T> extends AbstractAmbientSoundController<T>
{
    /**
     * Fallback used by applySettings when a stored flag is missing, for both music being active
     * and sound effects being enabled.
     */
    private final boolean enabledByDefault;
    /**
     * Mode for which music was last chosen. While the channel is still playing and this matches
     * the current mode group, updatePlayback leaves the track alone, so a new track is picked only
     * when one ends or the mode changes.
     */
    private GameState lastState=null;
    private final SoundPlayer musicChannel;
    /** The album guid being played in sequence, or null if not playing an album. */
    private String currentAlbumGuid=null;
    /**
     * Position within the current album, or -1 when no album is playing; setSoundSet moves it
     * forward by one on each call with the same key.
     */
    private int albumTrackIndex=-1;
    /** The id of the most recently started track. Used to avoid immediate repeats. */
    private String lastTrackId=null;

    /**
     * Same as the four-argument constructor with enabledByDefault set to true.
     */
    public MusicPlayer(GameSession2<?> session, SoundPlayer channel, GameSettings settings)
    {
        this(session,channel,settings,true);
    }

    public MusicPlayer(GameSession2<?> session, SoundPlayer channel, GameSettings settings, boolean enabledByDefault)
    {
        super(session,session.getGameServices(),settings);
        this.musicChannel = channel;
        this.enabledByDefault=enabledByDefault;
    }

    /**
     * Collects NPCs from the chunk entries at the player's grid point plus the active NPCs, then
     * walks that list circularly from a random start and plays the sound of the first usable one
     * at its location. NPCs with no definition or description, and collidable ones, are skipped. A
     * description with no registry entry is logged and ends this cycle without trying other NPCs.
     */
    private void playRandomAmbientSound()
    {
        List<CharacterBase> npcList = new ArrayList<>();
        final var session = getWorld();
        var item = session.getItemState().getPlayerEntity();

        var gp = GridPoint.fromPosition(item.getLocation(),item.getCreatedAt());
        List<NpcChunkEntry> localChunks = session.getNpcState().getEntryNpcs(gp);

        if (!localChunks.isEmpty())
        {
            final var size = localChunks.size();
            for(int i = 0; i < size; i++)
            {
                var chunk = localChunks.get(i);
                var npc = chunk.getNpc();
                npcList.add(npc);
            }
        }

        // The grid point is recycled once the chunk lookup is done and is not read again
        // afterwards.
        gp.recycle();
        List<ScriptedNpc> active = session.getNpcState().getActiveNpcs();
        // With no active NPCs nothing plays this cycle, even if the chunk lookup found NPCs.
        if (active==null || active.isEmpty()) { return; }

        npcList.addAll(active);
        var max = npcList.size();
        var start = session.getWorldRandom().getGameRandom().nextInt(max);
        for(int i = 0; i < max; i++)
        {
            var index = start +i;
            // Circular wrap: with max 5 and start 3 the visit order is 3, 4, 0, 1, 2, so every
            // entry is tried once.
            if (index >= max) { index = index - max; }

            var npc = (ScriptedNpc) npcList.get(index);
            CharacterDefinition def = session.getNpcState().getCharacterRegistry().getCharacter(npc.getOwnerName());
            if (def==null || def.getDescription()==null) { continue; }
            if (def.isCollidable())
            {
                continue;
            }

            var bank = session.getPlatformInfo().getRegistry();
            var sound = bank.findEntry(def.getDescription());
            if (sound == null)
            {
                Log2.errorWith("*** Bad ambient sound set for '"+def.getType()+"' '"+def.getDescription()+"', not playing ambient sound this cycle",this);
                return;
            }
            playSoundAt(sound, npc.getLocation(), npc.getCreatedAt());
            return;
        }
    }

    /**
     * Picks a random ambient tile from the decorator store at the player's grid point, then scans
     * the decorators on that tile circularly from a random start. The first decorator that has an
     * ambient sound and is not continuous is played at that tile, at the global store's depth.
     */
    private void playRandomAmbientGroup()
    {
        final var session = getWorld();
        var item = session.getItemState().getPlayerEntity();

        var gp = GridPoint.fromPosition(item.getLocation(),item.getCreatedAt());
        var dec = session.getDecoratorState().getStore(gp);
        gp.recycle();
        if (dec==null) { return; }

        var list = dec.getAmbientSoundTiles();
        if (list.isEmpty()) { return; }
        var random = session.getWorldRandom().getGameRandom();
        Tile t = list.get(random.nextInt(list.size()));
        List<DecoratorDefinition> decoratorList = dec.decoratorsAt(t);
        if (decoratorList==null) { return; }
        var max = decoratorList.size();
        var start = session.getWorldRandom().getGameRandom().nextInt(max);
        // pick the first non-looping decoration that has an ambient sound, then run with it
        for(int i = 0; i < max; i++)
        {
            var index = start+i;
            if (index>= max) { index-=max; }

            var def = decoratorList.get(index);
            var sound = def.getAmbientSound();
            if (sound==null || def.isAmbientContinuous()) {  continue; }
            var desc = getRegistry().findEntry(sound);
            if (desc==null)
            {
                Log2.errorWith("*** Bad ambient sound set for '"+def.getDecorationName()+"' '"+sound+"', not playing ambient sound this cycle",this);
                return;
            }
            playSoundAt(desc, t, session.getGlobalStore().getDepth());
            return;
        }
    }

    /**
     * Sends the same value to the music channel, so the volume onSave stores under MUSIC_VOLUME is
     * the one the channel plays at.
     */
    @Override
    public void setVolume(float volume)
    {
        super.setVolume(volume);
        musicChannel.setVolume(volume);
    }

    @Override
    public void onPreSave(GameSession2<?> session)
    {
        super.onPreSave(session);
        // Music stops before a save in every mode except SAVE_SLOT_LOADING.
        if (session.getModeState().getMode() != GameState.SAVE_SLOT_LOADING)
        {
            getMusicChannel().stop();
        }
    }

    /**
     * Turning sound effects off clears the current sounds. Turning them on restarts the ambient
     * timer at the current time and refreshes nearby sounds around the player's location and
     * layer.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (!enabled)
        {
            clearSounds();
            return;
        }

        super.resetTimer(getWorld().getEphemeralStore().getTimeMs());
        refreshNearby(super.getWorld().getItemState().getPlayerEntity().getLocation(),super.getWorld().getItemState().getPlayerEntity().getCreatedAt());
    }

    protected SoundPlayer getMusicChannel() { return musicChannel; }

    @Override
    public void setActive(boolean active)
    {
        super.setActive(active);
        // Turning music off also stops any track that is still playing.
        if (!active && this.musicChannel.isPlaying())
        {
            this.musicChannel.stop();
        }
    }

    /**
     * The timer is reset whenever it is due, before the enabled check, so it keeps cycling while
     * effects are disabled. When it is due and effects are enabled, a coin flip picks a decorator
     * group sound or a single NPC sound. updateAmbientSounds then runs on every enabled call.
     */
    protected void updateAmbientPlayback()
    {
        var session = getWorld();
        boolean check = super.isDue(session.getEphemeralStore().getTimeMs());
        if (check)
        {
            super.resetTimer(session.getEphemeralStore().getTimeMs());
        }

        if (!super.isEnabled()) { return; }
        if (check)
        {
            boolean group = session.getWorldRandom().getGameRandom().nextBoolean();
            if (group) { playRandomAmbientGroup(); }
            else { playRandomAmbientSound(); }
        }

        super.updateAmbientSounds();
    }

    public void applySettings(GameSession2<?> session)
    {
        // Stored flags count as on only when their value is 1; a missing key falls back to
        // enabledByDefault.
        var currentStored = (KeyValue<Long>)session.getDatabaseState().getRemoteIntValues().get(FlagKey.IS_MUSIC_ENABLED.getKey());

        this.setActive((currentStored!=null) ? (currentStored.getValue()==1) : enabledByDefault);

        currentStored = (KeyValue<Long>)session.getDatabaseState().getRemoteIntValues().get(FlagKey.IS_SOUND_EFFECTS_ENABLED.getKey());
        if (currentStored!=null)
        {
            // Before the database is loaded, only the superclass flag is set, skipping this
            // class's clearSounds, timer reset and refreshNearby.
            if (!session.getDatabaseState().isLoaded())
            {
                this.setSoundEffectsEnabledDirect(currentStored.getValue() == 1);
            }
            else
            {
                this.setEnabled(currentStored.getValue() == 1);
            }
        }
        else
        { this.setEnabled(enabledByDefault); }

        // The effects volume goes to setScale and the music volume to setVolume. A missing value
        // leaves the current setting unchanged.
        var flaggedValue = (KeyValue<Double>)session.getDatabaseState().getRemoteRealValues().get(VolumeKey.SOUND_EFFECTS_VOLUME.getKey());
        if (flaggedValue!=null)
        {
            this.setScale(flaggedValue.getValue().floatValue());
        }

        flaggedValue = (KeyValue<Double>)session.getDatabaseState().getRemoteRealValues().get(VolumeKey.MUSIC_VOLUME.getKey());
        if (flaggedValue!=null)
        {
            this.setVolume(flaggedValue.getValue().floatValue());
        }
    }

    public void playMusicForCategory(MusicTrack trackCategory)
    {
        this.loadSoundSet(trackCategory.getTitle());
    }

    /**
     * Plays one track by key without looping. An unknown key is ignored and leaves lastTrackId
     * unchanged.
     */
    public void playTrack(String trackId)
    {
        var bank = getRegistry();
        var info = bank.findItemByKey(trackId);

        if (info==null) { return; }
        lastTrackId = trackId;
        musicChannel.play(info,false);
    }

    @Override
    public void release()
    {
        musicChannel.stop();
    }

    protected void setSoundEffectsEnabledDirect(boolean enabled) { super.setEnabled(enabled); }

    /**
     * The parameter supplies the registry rules and randomness, while getWorld() supplies the mode
     * and the player's position. Ambient playback runs before the music checks, so it continues
     * even while music is inactive or silenced.
     */
    @Override
    public void updatePlayback(GameSession2<?> world)
    {
        var session = getWorld();
        var state = session.getModeState().getMode();
        if (state == GameState.GAME_PLAY)
        {
            updateAmbientPlayback();
        }

        if(!this.isActive()) { return; }
        if (this.isSilenced())
        {
            return;
        }

        switch(state)
        {
            case INITIAL_LAUNCH:
            case SAVE_SLOT_LOADING:
            case GAME_STATE_LOADING:
            case INTRO_PLAY:
            case OUTSIDE_GAME_MENU:
                // Menu-type modes share one group: switching between them does not restart a
                // playing track, because this branch records its state as INTRO_PLAY, which is in
                // the accepted list.
                if (musicChannel.isPlaying() &&
                        (lastState==GameState.OUTSIDE_GAME_MENU || lastState==GameState.GAME_STATE_LOADING || lastState==GameState.SAVE_SLOT_LOADING || lastState==GameState.INITIAL_LAUNCH || lastState==GameState.INTRO_PLAY))
                {
                    return;
                }
                // An album in progress takes priority over category music; setSoundSet moves on to
                // its next track and lastState is left unchanged.
                if (this.currentAlbumGuid !=null)
                {
                    this.setSoundSet(this.currentAlbumGuid);
                    return;
                }
                playMusicForCategory(MusicTrack.INTRO);
                this.lastState = GameState.INTRO_PLAY;
                return;
            case GAME_PLAY:
                if (musicChannel.isPlaying() && lastState == GameState.GAME_PLAY)
                {
                    return;
                }
                if (this.currentAlbumGuid !=null)
                {
                    this.setSoundSet(this.currentAlbumGuid);
                    return;
                }

                // Rules are checked in list order. The first one whose condition matches the
                // player's tile and layer and has a non-empty tag list wins. Matching rules with
                // empty tags are logged and skipped. If nothing matches, the BACKGROUND category
                // plays.
                var list = world.getPlatformInfo().getRegistry().getDescriptors();
                var found = false;
                if (!list.isEmpty())
                {
                    var layer = session.getItemState().getPlayerEntity().getCreatedAt();
                    var tile = session.getItemState().getPlayerEntity().getLocation();
                    final var size = list.size();
                    for (int i = 0; i < size; i++)
                    {
                        var rule = list.get(i);
                        if (rule.getCondition() != null && rule.getCondition().matches(world,tile,layer))
                        {
                            var tagList = rule.getTags();
                            if (tagList == null || tagList.isEmpty())
                            {
                                Log2.errorWith("*** Attempt to play music rule with empty tag list! " + rule.getName(),this);
                                continue;
                            }
                            found = true;
                            // With 3 tags, nextInt(3) picks index 0 to 2; a single tag uses index
                            // 0 without drawing a random number.
                            var index = tagList.size() != 1 ? world.getWorldRandom().getGameRandom().nextInt(tagList.size()) : 0;
                            loadSoundSet(tagList.get(index));
                            break;
                        }
                    }
                }
                if (!found)
                {
                    playMusicForCategory(MusicTrack.BACKGROUND);
                }
                this.lastState = GameState.GAME_PLAY;
                return;
            case CREDITS:
                if (musicChannel.isPlaying() && lastState == GameState.CREDITS)
                {
                    return;
                }
                if (this.currentAlbumGuid !=null)
                {
                    this.setSoundSet(this.currentAlbumGuid);
                    return;
                }
                playMusicForCategory(MusicTrack.CREDITS);
                this.lastState = GameState.CREDITS;
                return;
        }
    }

    /**
     * Plays a random track carrying the given tag, without looping. With more than one choice it
     * redraws up to 5 times to avoid repeating lastTrackId. With two tracks and A last played,
     * each draw has a 1/2 chance of A, so A can still repeat with chance 1/32. A single choice
     * plays even if it repeats. An unknown or empty tag only logs a warning.
     */
    @Override
    public void loadSoundSet(String resourceId)
    {
        var bank = getRegistry();
        List<ItemInfo> choices = bank.getTagged(resourceId);
        var found = 0;
        if (choices==null || choices.isEmpty())
        {
            Log2.warnWith("*** No music found for tag '"+resourceId+"'", this);
            return;
        }

        var session = getWorld();
        var size = choices.size();
        if (size>1)
        {
            if (lastTrackId !=null)
            {
                var count = 0;
                do
                {
                    found = session.getWorldRandom().getGameRandom().nextInt(size);
                    count++;
                } while (choices.get(found).getKey().equals(lastTrackId) && count<5);
            }
            else
            {
                found = session.getWorldRandom().getGameRandom().nextInt(size);
            }
        }

        var toPlay = choices.get(found);
        lastTrackId=toPlay.getKey();
        musicChannel.play(toPlay,false);
    }

    /**
     * Writes the effects volume (scale), the music volume, the effects flag (isEnabled) and the
     * music flag (isActive). Flags are written as 1 or 0, matching the value of 1 that
     * applySettings reads as on.
     */
    @Override
    public void onSave(GameSession2<?> session)
    {
        Log2.infoWith("Saving audio state to database", this);
        super.onSave(session);
        var volume = getScale();
        session.getDatabaseState().getRemoteRealValues().replace(VolumeKey.SOUND_EFFECTS_VOLUME.getKey(), new KeyValue<Double>(VolumeKey.SOUND_EFFECTS_VOLUME.getKey(), (double)volume));
        volume = getVolume();
        session.getDatabaseState().getRemoteRealValues().replace(VolumeKey.MUSIC_VOLUME.getKey(), new KeyValue<Double>(VolumeKey.MUSIC_VOLUME.getKey(), (double)volume));

        var enabled = isEnabled();

        session.getDatabaseState().getRemoteIntValues().replace(FlagKey.IS_SOUND_EFFECTS_ENABLED.getKey(), new KeyValue<Long>(FlagKey.IS_SOUND_EFFECTS_ENABLED.getKey(),enabled ? 1l : 0l));
        enabled = isActive();
        session.getDatabaseState().getRemoteIntValues().replace(FlagKey.IS_MUSIC_ENABLED.getKey(),new KeyValue<Long>(FlagKey.IS_MUSIC_ENABLED.getKey(),enabled ? 1l : 0l));
    }

    /**
     * Steps through an album one track per call. A new key starts at index 0, and the same key
     * advances the index. Going past the end clears the album state and stops the channel. For an
     * album of 3, repeated calls with the same key play indices 1 and 2, then 3 is at least 3, so
     * playback stops. An unknown key clears the album state without stopping the current track.
     */
    @Override
    public void setSoundSet(String soundSetKey)
    {
        var bank = getRegistry();
        var album = bank.findRecord(soundSetKey);
        if (album==null)
        {
            Log2.logInfo("*** No album with guid '"+soundSetKey+"'");
            currentAlbumGuid=null;
            albumTrackIndex=-1;
            return;
        }
        if (soundSetKey.equals(this.currentAlbumGuid))
        {
            albumTrackIndex++;
            if (albumTrackIndex >= album.size())
            {
                currentAlbumGuid = null;
                albumTrackIndex=-1;
                this.musicChannel.stop();
                return;
            }
        }
        else
        {
            currentAlbumGuid=soundSetKey;
            albumTrackIndex=0;
        }

        // The track key comes from the album's entry at the current index. playTrack sets
        // lastTrackId again only if the key resolves.
        lastTrackId = album.nameAt(albumTrackIndex);
        this.playTrack(lastTrackId);
    }
}
