/*
 * Builds lookup tables of decorator definitions from a settings batch. Animation clips are
 * resolved from the library, and key-value parameter bundles are turned into restriction and
 * trigger objects. The constructor assembles each group into a DecoratorDefinition, keys it by its
 * guid, then indexes it under each of its tags. Both maps are wrapped unmodifiable once built, so
 * the query methods only read them: findByTags merges tag groups, pickRandom draws from the first
 * non-empty tag after a random start, and getByTag and getByName look up directly.
 */
package app.decorator;

import app.config.proto.AnimationParser;
import app.config.proto.SettingsProto;
import app.config.proto.SettingsProto.DecorationType;
import app.config.proto.SettingsProto.DecoratorGroup;
import app.config.proto.SettingsProto.ParamBundle;
import app.config.proto.SettingsProto.ParamEntry;
import decoration.spec.DecorationSpec;
import app.geometry.Placement;
import app.animation.model.AnimationClip;
import app.animation.model.AnimationLibrary;
import app.trigger.TriggerKind;
import app.trigger.base.Trigger;
import app.trigger.base.TriggerParam;
import app.util.log.Log2;

import com.brararix.core.map.decorator.restriction.DecoratorRestriction;
import com.brararix.core.map.decorator.restriction.StandardDecoratorRestriction;
import com.brararix.core.map.decorator.restriction.base.StandardDecoratorRestrictionIniField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * The full decoration definition configuration for a map.
 */
public class DecorationIndex {
    /**
     * Keyed by each definition's guid; a later group with the same guid replaces the earlier one.
     */
    private final Map<String, DecoratorDefinition> decorationsByName;
    /**
     * Keyed by the exact tag string, so lookups are case-sensitive; each list is unmodifiable
     * after construction.
     */
    private final Map<String, List<DecoratorDefinition>> decorationsByTag;

    /**
     * Both arguments must be non-null, since the batch is read at once and the library is queried
     * for every group.
     */
    public DecorationIndex(SettingsProto.Batch decorators, AnimationLibrary animationLibrary) {

        // All Decorations
        List<DecoratorGroup> groups = decorators.getGroupsList();
        Map<String, DecoratorDefinition> decorationsByName = new HashMap<>();

        if(groups != null) {
            int length = groups.size();
            for(int i = 0; i < length; i++) {
                DecoratorGroup group = groups.get(i);
                // The group's own clip is looked up by group name, and a null result is passed to
                // the definition unchanged.
                AnimationClip animationClip = animationLibrary.getClip(group.getName());

                // Decoration Animation Parts
                List<AnimationClip> animationParts = new ArrayList<>();

                int lengthB = group.getPartCount();
                for(int ii = 0; ii < lengthB; ii++){
                    // Part names that resolve to no clip are skipped, so animationParts can be
                    // shorter than the part count.
                    AnimationClip curPartClip = animationLibrary.getClip(group.getPart(ii));

                    if(curPartClip != null) {
                        animationParts.add(curPartClip);
                    }
                }

                // Decoration Restrictions
                List<DecoratorRestriction<?>> restrictions = new ArrayList<>();
                List<ParamBundle> configRestrictions = group.getFieldList();

                if(configRestrictions != null) {
                    // One map is reused and cleared for every bundle, so each load call sees only
                    // that bundle's entries.
                    Map<String, String> params = new HashMap<>();
                    int lengthC = configRestrictions.size();

                    for(int ii = 0; ii < lengthC; ii++) {
                        ParamBundle curBundle = configRestrictions.get(ii);

                        params.clear();
                        List<ParamEntry> curParams = curBundle.getItemsList();
                        int lengthE = curParams.size();

                        for(int iii = 0; iii < lengthE; iii++) {
                            ParamEntry curEntry = curParams.get(iii);
                            // If a bundle repeats a key, the last value wins.
                            params.put(curEntry.getKey(), curEntry.getValue());
                        }

                        String restrictionTypeName = params.get(StandardDecoratorRestrictionIniField.TYPE_NAME.getKey());
                        StandardDecoratorRestriction defaultRestriction = StandardDecoratorRestriction.find(restrictionTypeName);

                        // An unknown type name drops only this bundle; the rest of the group still
                        // loads.
                        if(defaultRestriction == null){
                            Log2.errorWith("Unknown decorator restriction type '" + restrictionTypeName + "', dropping", this);
                            continue;
                        }

                        // Create & Add Restriction
                        DecoratorRestriction typeRestriction = defaultRestriction.copyRestriction();
                        typeRestriction.load(params);

                        restrictions.add(typeRestriction);
                    }
                }

                // Decoration Triggers
                List<Trigger<?>> triggers = new ArrayList<>();
                List<ParamBundle> configTriggers = group.getSecondaryList();

                if(configTriggers != null) {
                    Map<String, String> params = new HashMap<>();
                    int lengthC = configTriggers.size();

                    for(int ii = 0; ii < lengthC; ii++) {
                        ParamBundle curBundle = configTriggers.get(ii);

                        params.clear();
                        List<ParamEntry> curParams = curBundle.getItemsList();
                        int lengthE = curParams.size();

                        for(int iii = 0; iii < lengthE; iii++) {
                            ParamEntry curEntry = curParams.get(iii);
                            params.put(curEntry.getKey(),curEntry.getValue());
                        }

                        // The trigger kind comes from the bundle's type-name entry, and an unknown
                        // name is logged and that bundle skipped, as with restrictions.
                        String triggerCategoryName = params.get(TriggerParam.TYPE_NAME.getKey());
                        TriggerKind type = TriggerKind.fromName(triggerCategoryName);

                        if(type == null){
                            Log2.errorWith("Unknown decorator trigger type '" + triggerCategoryName + "', dropping", this);
                            continue;
                        }

                        // Create & Add Trigger
                        Trigger typeTrigger = type.getTrigger();
                        typeTrigger.load(params);

                        triggers.add(typeTrigger);
                    }
                }

                // Decoration Types
                List<DecorationSpec> decorationTypes = new ArrayList<>();
                List<DecorationType> types = group.getTypeList();

                if(types != null) {
                    int lengthC = types.size();

                    for (int i2 = 0; i2 < lengthC; i2++) {
                        DecorationType type = types.get(i2);
                        // The type's path serves as both the spec's name and its category; the
                        // title is mapped to a placement through Placement.fromId.
                        decorationTypes.add(new DecorationSpec(
                                type.getPath(),
                                type.getPath(),
                                Placement.fromId(type.getTitle()),
                                type.getTagsList(),
                                type.getScore()
                        ));
                    }
                }

                // Create & Add
                DecoratorDefinition decoration = new DecoratorDefinition(AnimationParser.toStringMap(
                        group.getFirstField()),
                        animationClip,
                        animationParts,
                        restrictions,
                        triggers,
                        decorationTypes
                );
                // The guid is read back from the finished definition, which was built from the
                // group's first field.
                decorationsByName.put(decoration.getGuid(), decoration);
            }
        }

        // Group By Tag
        Map<String, List<DecoratorDefinition>> tempDecoByTag = new HashMap<>();
        Set<String> tempTagSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

        Collection<DecoratorDefinition> allValues = decorationsByName.values();

        for(DecoratorDefinition curDecoration : allValues) {
            // Collect Tags
            List<String> decoTags = curDecoration.getTags();
            tempTagSet.addAll(decoTags);

            int lengthC = decoTags.size();

            // Add Decorators
            for(int ii = 0; ii < lengthC; ii++) {
                // Example: A tagged [rock, moss] and B tagged [rock] give rock → A and B, moss →
                // A; a tag listed twice on one definition adds it twice to that tag's list.
                List<DecoratorDefinition> decosInTag = tempDecoByTag.get(decoTags.get(ii));

                // Create Tag
                if(decosInTag == null){
                    decosInTag = new ArrayList<>();
                    tempDecoByTag.put(decoTags.get(ii),decosInTag);
                }

                // Add to Tag
                decosInTag.add(curDecoration);
            }
        }

        // Finish Collections
        for(Map.Entry<String, List<DecoratorDefinition>> curEntry : tempDecoByTag.entrySet()){
            // Replacing the value through the entry while iterating is allowed, and it makes every
            // list handed out by getByTag read-only.
            curEntry.setValue(Collections.unmodifiableList(curEntry.getValue()));
        }

        this.decorationsByName = Collections.unmodifiableMap(decorationsByName);
        Collections.unmodifiableSet(tempTagSet);
        this.decorationsByTag = Collections.unmodifiableMap(tempDecoByTag);
    }

    /**
     * Returns a list of all decorations that could be tagged by the inputs.
     */
    public List<DecoratorDefinition> findByTags(List<String> tags) {
        // A HashSet drops definitions that appear under several tags: tags [rock, moss] yield A
        // and B once each, in no set order; tags must be non-null.
        Set<DecoratorDefinition> results = new HashSet<>();

        int length = tags.size();
        for(int i = 0; i < length; i++){
            String curTag = tags.get(i % length);

            List<DecoratorDefinition> curGroup = decorationsByTag.get(curTag);
            if(curGroup != null) {
                results.addAll(curGroup);
            }
        }

        List<DecoratorDefinition> resultList = new ArrayList<>(results);
        // The returned list is a new mutable list, separate from the index.
        return resultList;
    }

    /**
     * Walks the tags cyclically from a random index and returns a uniformly chosen definition from
     * the first tag with any; tags [a, b, c] with start 2 are tried as c, a, b. Returns null for
     * null or empty tags or when no tag matches.
     */
    public DecoratorDefinition pickRandom(Random random, List<String> tags) {
        if(tags == null || tags.isEmpty()) {
            return null;
        }

        int length = tags.size();
        int i = random.nextInt(length);

        for(int ii = i; ii < i + length; ii++) {
            String curTag = tags.get(ii % length);
            List<DecoratorDefinition> curDeco = decorationsByTag.get(curTag);

            if(curDeco == null || curDeco.isEmpty()){
                continue;
            }

            // A second draw from the same Random picks within the tag, giving each member of that
            // tag an equal chance.
            return curDeco.get(random.nextInt(curDeco.size()));
        }

        return null;
    }

    /**
     * Returns an empty list rather than null for a null or unknown tag; the list returned is never
     * modifiable.
     */
    public List<DecoratorDefinition> getByTag(String searchTag) {
        if(searchTag == null){
            return Collections.emptyList();
        }

        List<DecoratorDefinition> results = decorationsByTag.get(searchTag);
        return results == null ? Collections.emptyList() : results;
    }

    /**
     * The key is the definition's guid, and null is returned when none matches.
     */
    public DecoratorDefinition getByName(String name) {
        return decorationsByName.get(name);
    }

}
