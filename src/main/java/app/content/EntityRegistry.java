/*
 * Indexes a parsed Batch into lookup tables that are built once in the constructor and then only
 * read. Listeners become NamedEntry objects, and the primary field maps each SoundEvent to a track
 * key. Details become playlists keyed by id, items become effects indexed by key, title and tag,
 * and records become tracks keyed by id and also sorted by display name. The constructor fills
 * local maps first and stores unmodifiable wrappers at the end. findByType chains the event-to-key
 * map into the track map.
 */
package app.content;

import app.audio.event.SoundEvent;
import app.audio.model.SoundEffect;
import app.audio.model.SoundPlaylist;
import app.audio.model.SoundTrack;
import app.config.proto.AnimationParser;
import app.config.proto.SettingsProto.Batch;
import app.config.proto.SettingsProto.Detail;
import app.config.proto.SettingsProto.Entry2;
import app.config.proto.SettingsProto.Equation.NodeCase;
import app.config.proto.SettingsProto.Item7;
import app.config.proto.SettingsProto.ListenerConfig;
import app.config.proto.SettingsProto.Record9;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityRegistry {

	/**
	 * Playlists keyed by getId. findRecord returns null for an unknown id.
	 */
	private final Map<String, Lookup> recordsById;
	private final List<NamedEntry> entries;
	public Lookup findRecord(String key) { return recordsById.get(key); }
	public List<NamedEntry> getDescriptors() { return entries; }
	
	/**
	 * Effects keyed by title and by key, both filled from the same items.
	 */
	private final Map<String, ItemInfo> itemsByTitle, itemsByKey;
	public EntityRegistry(Batch batch) {
		final Map<String, ItemInfo> mapByName = new HashMap<>();
		final Map<String, ItemInfo> mapIndexed = new HashMap<>();
		final Map<String, List<ItemInfo>> mapByTag = new HashMap<>();
		final Map<String, Descriptor> sounds = new HashMap<>();
		final Map<String, Lookup> recordsByName = new HashMap<>();
		final Map<String, Lookup> recordsByNumber = new HashMap<>();
		final List<NamedEntry> descriptors = new ArrayList<>();
		for (int i = 0, count = batch.getListenerCount(); i < count; i ++) {
			final ListenerConfig listener = batch.getListener(i);
			descriptors.add(new NamedEntry(
				listener.getCount(),
				listener.getName(),
				listener.getValuesList(),
				listener.getOptions() != null && 
				listener.getOptions().getNodeCase() != NodeCase.NODE_NOT_SET ? 
				AnimationParser.toCondition(listener.getOptions()) : null
			));
		}
		final Map<SoundEvent, String> entityNamesByEvent = new HashMap<>();
		final Entry2 entry = batch.getPrimaryField();
		// Without a primary field, keyByType stays empty. Events missing from the params are
		// stored with a null key, so findByType returns null for them.
		if (entry != null) {
			final Map<String, String> params = AnimationParser.toStringMap(entry);
			for (SoundEvent event : SoundEvent.values()) {
				entityNamesByEvent.put(event, params.get(event.getKey()));
			}
		}
		this.keyByType = Collections.unmodifiableMap(entityNamesByEvent);
		for (int i = 0, count = batch.getDetailCount(); i < count; i ++) {
			final Detail detail = batch.getDetail(i);
			final SoundPlaylist record = new SoundPlaylist(
				detail.getLabel(),
				detail.getName(), 
				detail.getTagsList()
			);
			// A later detail with the same name or id replaces the earlier one in that map.
			recordsByName.put(record.getName(), record);
			recordsByNumber.put(record.getId(), record);
		}
		for (int i = 0, count = batch.getItemCount(); i < count; i ++) {
			final Item7 item = batch.getItem(i);
			final SoundEffect sound = new SoundEffect(
				item.getDescription(), 
				item.getLabel(), 
				item.getCode(), 
				item.getItemList(), 
				true,
				null,
				item.getWeight()
			);
			mapIndexed.put(sound.getKey(), sound);
			mapByName.put(sound.getTitle(), sound);
			// The effect is appended once per tag in the item's list, so a tag that repeats adds
			// the effect more than once under that tag.
			for (int j = 0, length = item.getItemCount(); j < length; j ++) {
				final String tag = item.getItem(j);
				List<ItemInfo> sidesByTag = mapByTag.get(tag);
				if (sidesByTag == null) {
					mapByTag.put(tag, sidesByTag = new ArrayList<>());
				}
				sidesByTag.add(sound);
			}
		}
		for (int i = 0, count = batch.getRecordCount(); i < count; i ++) {
			final Record9 record = batch.getRecord(i);
			final Descriptor sound = new SoundTrack(
				record.getDescription(), 
				record.getLocation(), 
				record.getLabel(), 
				true,
				record.getWeight()
			);
			// Tracks are keyed by getId, and a repeated id keeps the last record.
			sounds.put(sound.getId(), sound);
		}
		// The list is taken after duplicates have been removed by id, so it holds one track per
		// id, sorted by display name with case ignored.
		final List<Descriptor> list = new ArrayList<>(sounds.values());
		Collections.sort(list, NAME_COMPARATOR);
		this.sortedEntries = Collections.unmodifiableList(list);
		this.tagIndex = Collections.unmodifiableMap(mapByTag);
		this.itemsByTitle = Collections.unmodifiableMap(mapByName);
		// the wrapper by name is built but not kept
		Collections.unmodifiableMap(recordsByName);
		this.entriesByKey = Collections.unmodifiableMap(sounds);
		this.itemsByKey = Collections.unmodifiableMap(mapIndexed);
		this.recordsById = Collections.unmodifiableMap(recordsByNumber);
		this.entries = Collections.unmodifiableList(descriptors);
	}

	public static final Comparator<Descriptor> NAME_COMPARATOR = new Comparator<Descriptor>() {
		
		@Override
		public int compare(Descriptor a, Descriptor b) {
			// Orders by display name, ignoring case.
			return a.getDisplayName().compareToIgnoreCase(b.getDisplayName());
		}
	};
	
	private final Map<String, Descriptor> entriesByKey;
	public Descriptor findEntry(String key) {
		return entriesByKey.get(key);
	}
	private final List<Descriptor> sortedEntries;
	public List<Descriptor> getSortedEntries() {
		return sortedEntries;
	}
	/**
	 * Gives null when the event has no key or when the key names no track.
	 */
	public Descriptor findByType(SoundEvent type) {
		final String key = keyByType.get(type);
		return key == null ? null : findEntry(key);
	}
	
	/**
	 * Looks up an effect by its title; findItemByKey looks it up by its key.
	 */
	public ItemInfo findItemByTitle(String key) {
		return this.itemsByTitle.get(key);
	}
	public ItemInfo findItemByKey(String key) {
		return this.itemsByKey.get(key);
	}
	private final Map<SoundEvent, String> keyByType;
	private final Map<String, List<ItemInfo>> tagIndex;
	/**
	 * An unknown tag gives an immutable empty list instead of null.
	 */
	public List<ItemInfo> getTagged(String tag) {
		final List<ItemInfo> items = tagIndex.get(tag);
		return items == null ? Collections.emptyList() : items;
	}
	/**
	 * Returns a new list on each call, sorted with case ignored, so a caller can change it without
	 * touching the registry.
	 */
	public List<String> getItemTitles() {
		final List<String> keys = new ArrayList<>(this.itemsByTitle.keySet());
		Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
		return keys;
	}
}
