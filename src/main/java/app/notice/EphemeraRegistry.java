/*
 * Builds read-only lookups from a settings batch and turns them into animation clips. The
 * constructor copies each contact into a TextPair keyed by contact name, sorts the contacts'
 * emails case-insensitively, and maps each EphemeraType to the string its key names in the batch's
 * ephemera entries. loadSpriteForType chains these lookups: type to configured string, that string
 * to a contact entry by name, and the entry's value to a clip in the animation library.
 */
package app.notice;

import app.animation.model.AnimationClip;
import app.animation.model.AnimationLibrary;
import app.config.proto.AnimationParser;
import app.config.proto.SettingsProto.Batch;
import app.config.proto.SettingsProto.ContactInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EphemeraRegistry {

    private final AnimationLibrary loader;

    private final Map<String, TextPair> entriesByName;

    private final Map<EphemeraType, String> namesByType;

    private final List<String> sortedNames;


    public EphemeraRegistry(final Batch batch, final AnimationLibrary loader) {
        this.loader = loader;
        final List<String> giantList = new ArrayList<>();
        final Map<String, TextPair> entriesByName = new HashMap<>();
        final Map<String, TextPair> entriesByEmail = new HashMap<>();

        final int length = batch.getContactInfoCount();
        for (int i = 0; i < length; i++) {
            final ContactInfo info = batch.getContactInfo(i);
            final TextPair pair = new TextPair(info.getName(), info.getEmail(), info.getPhone());
            // A later contact with the same name replaces the earlier contact's entry.
            entriesByName.put(info.getName(), pair);
            entriesByEmail.put(info.getEmail(), pair);
            giantList.add(info.getEmail());
        }


        final Map<String, String> ephemera = AnimationParser.toStringMap(batch.getEphemeraEntries());
        final Map<EphemeraType, String> namesByType = new HashMap<>();
        for (final EphemeraType type : EphemeraType.values()) {
            // A type whose key is absent from the entries gets a null name, which
            // loadSpriteForType reports as a null clip.
            namesByType.put(type, ephemera.get(type.getKey()));
        }


        // Sort names alphabetically, ignoring case
        Collections.sort(giantList, String.CASE_INSENSITIVE_ORDER);
        this.sortedNames = Collections.unmodifiableList(giantList);
        // Persist values
        this.namesByType = Collections.unmodifiableMap(namesByType);
        Collections.unmodifiableMap(entriesByEmail);
        this.entriesByName = Collections.unmodifiableMap(entriesByName);
    }

    /**
     * Returns null when no entry matches; otherwise the clip is fetched by the entry's value,
     * which holds the contact's phone field.
     */
    public AnimationClip loadSprite(final String email) {
        final TextPair type = findEntry(email);
        if (type == null) {
            return null;
        }

        //retrieve sprite for entry
        return loader.getClip(type.getValue());
    }

    /**
     * Despite the parameter name, the lookup is by contact name; null input returns null without
     * querying the map.
     */
    public TextPair findEntry(final String email) {
        if (email == null) {
            return null;
        }
        return entriesByName.get(email);
    }


    public AnimationClip loadSpriteForType(final EphemeraType type) {
        final String name = namesByType.get(type);
        if (name == null) {
            return null;
        }
        return loadSprite(name);
    }


}
