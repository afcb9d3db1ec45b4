/*
 * Read-only description of a kind of character: its identity, text, animation sets, event scripts,
 * decorator restrictions, tag and alias lists, and physical and combat flags. The constructor does
 * all the normalizing. It picks the id, fills in a display name, turns empty strings into null,
 * replaces null collections with empty ones and stores read-only copies of the rest, so most
 * getters return a field as is. Two lookups add logic on top: getAnimation falls back through idle
 * animations via AnimationKey, and hasAlias binary-searches the alias list that the constructor
 * keeps sorted and free of duplicates.
 */
package app.creature;

import app.vision.EventType;
import app.item.AttackPattern;
import app.item.Rarity;
import app.util2.ThreatLevel;

import com.brararix.core.map.decorator.restriction.DecoratorRestriction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Getters hand out the stored read-only collections directly, so any attempt to modify them throws
 * UnsupportedOperationException.
 */
public class CharacterDefinition {
    private final String id;
    private final String type;
    private final String displayName;
    private final String personalityName;
    private final String description;
    private final String flavor;
    private final String icon;
    private final String title;
    /**
     * Not every key a caller asks for has to be present; getAnimation substitutes idle animations
     * for missing ones.
     */
    private final Map<AnimationKey, AnimationSet> animations;
    private final Map<EventType, String> eventScripts;
    private final List<DecoratorRestriction<?>> restrictions;
    private final List<String> forbidden;
    private final List<String> allowed;
    private final List<String> tags;
    private final List<String> labels;
    private final List<String> aliases;

    private final float speed;
    private final float scale;
    private final float height;
    private final float radius;
    private final double weight;
    private final int health;

    private final AttackPattern attackPattern;

    private final boolean walkable;
    private final boolean collidable;
    private final boolean elite;
    private final boolean boss;
    private final boolean flying;
    private final boolean aggressive;
    private final boolean visible;
    private final boolean fixed;
    private final boolean invincible;
    private final boolean large;

    public CharacterDefinition(final String id, final String type, final String displayName, final String personalityName,
                               final String icon, final Rarity rarity,
                               final String description, final boolean isCollidable,
                               final Map<AnimationKey, AnimationSet> animations,
                               final Map<EventType, String> eventScripts,
                               final List<DecoratorRestriction<?>> restrictions,
                               final List<String> tags, final List<String> labels, final int health, final boolean aggressive,
                               final String title, final List<String> allowed, final List<String> forbidden, final boolean elite,
                               final boolean hasObviousVisibility, final boolean boss, final float speed, final float scale, final float height,
                               final ThreatLevel flavor1,
                               final ThreatLevel flavor2,
                               final ThreatLevel flavor3,
                               final ThreatLevel flavor4,
                               final AttackPattern attackPattern,
                               final boolean visible, final boolean walkable, final boolean fixed,
                               final float radius, final String flavor, final boolean invincible,
                               final boolean large, final boolean flying,
                               final double weight, final List<String> aliases) {

        // Id rule: a type equal, ignoring case, to the player type's key always takes the player
        // type's value, even if an id was passed. Otherwise a null or empty id gets a fresh random
        // UUID string, and any other id is kept.
        String tempId = id;
        if (CharacterType.PLAYER.getKey().equalsIgnoreCase(type)) {
            tempId = CharacterType.PLAYER.getValue();
        } else if (id == null || id.isEmpty()) {
            // The random id differs on every construction, so two definitions built from the same
            // data with no id get different ids.
            tempId = UUID.randomUUID().toString();
        }

        this.id = tempId;
        this.type = type;

        // Falls back to type, which may itself be null.
        if (displayName == null || displayName.isEmpty()) {
            this.displayName = type;
        } else {
            this.displayName = displayName;
        }
        this.attackPattern = attackPattern;
        this.visible = visible;
        this.walkable = walkable;
        this.personalityName = personalityName;
        // An empty description is stored as null, so callers need only test for null.
        this.description = description == null || description.isEmpty() ? null : description;
        this.collidable = isCollidable;
        this.icon = icon;
        this.fixed = fixed;
        this.radius = radius;
        this.flavor = flavor;
        this.invincible = invincible;
        this.large = large;
        this.flying = flying;
        this.weight = weight;

        if (tags == null) {
            this.tags = Collections.emptyList();
        } else {
            // Copied and sorted case-insensitively. Duplicates are kept, and since
            // Collections.sort is stable, entries such as "Fire" and "fire" stay in input order.
            final ArrayList<String> list = new ArrayList<>(tags);
            Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
            this.tags = Collections.unmodifiableList(list);
        }

        if (labels == null) {
            this.labels = Collections.emptyList();
        } else {
            // Gets the same treatment as tags.
            final ArrayList<String> list = new ArrayList<>(labels);
            Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
            this.labels = Collections.unmodifiableList(list);
        }

        this.health = health;
        this.aggressive = aggressive;

        // An empty title becomes null, matching the getTitle contract.
        this.title = title == null || title.isEmpty() ? null : title;

        this.elite = elite;
        this.boss = boss;
        this.speed = speed;
        this.scale = scale;
        this.height = height;

        // A null map becomes an empty one, so getAnimation and getEventScript can look up without
        // null checks.
        if (animations == null) {
            this.animations = Collections.emptyMap();
        } else {
            // Copies the caller's map, so later edits to it do not change this definition.
            this.animations = Collections.unmodifiableMap(new HashMap<>(animations));
        }


        if (eventScripts == null) {
            this.eventScripts = Collections.emptyMap();
        } else {
            this.eventScripts = Collections.unmodifiableMap(new HashMap<>(eventScripts));
        }

        if (restrictions == null) {
            this.restrictions = Collections.emptyList();
        } else {
            // Restrictions, and the allowed and forbidden lists below, are copied in input order,
            // unsorted and with duplicates kept.
            this.restrictions = Collections.unmodifiableList(new ArrayList<>(restrictions));
        }

        if (allowed == null) {
            this.allowed = Collections.emptyList();
        } else {
            this.allowed = Collections.unmodifiableList(new ArrayList<>(allowed));
        }

        if (forbidden == null) {
            this.forbidden = Collections.emptyList();
        } else {
            this.forbidden = Collections.unmodifiableList(new ArrayList<>(forbidden));
        }

        Collections.unmodifiableSet(new HashSet<>(this.allowed));
        Collections.unmodifiableSet(new HashSet<>(this.forbidden));


        // Kept sorted case-insensitively and free of duplicates, so hasAlias can binary search.
        final List<String> finalAliases = new ArrayList<>();
        if (aliases != null) {
            for (final String alias : aliases) {
                // Null and empty aliases are dropped rather than stored.
                if (alias == null || alias.isEmpty()) {
                    continue;
                }
                // A negative result encodes the insertion point as -(point) - 1. A non-negative
                // one means a case-insensitive duplicate, so the first spelling seen wins.
                final int index = Collections.binarySearch(finalAliases, alias, String.CASE_INSENSITIVE_ORDER);
                if (index >= 0) {
                    continue;
                }
                // Turns the search result back into the insertion point. With [Bat, Orc] and the
                // alias "cat", the search returns -2, so (-2 + 1) * -1 = 1 and the list becomes
                // [Bat, cat, Orc].
                finalAliases.add(((index + 1) * -1), alias);
            }
        }
        this.aliases = Collections.unmodifiableList(finalAliases);
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isBoss() {
        return boss;
    }

    public boolean isInvincible() {
        return invincible;
    }

    public boolean isElite() {
        return elite;
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isWalkable() {
        return walkable;
    }

    public boolean isLarge() {
        return large;
    }

    public boolean isFlying() {
        return flying;
    }

    public String getPersonalityName() {
        return personalityName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * animationKey must not be null, because a null key misses the map and then fails at
     * getDirection. Lookup order is the exact key, then IDLE in the same direction, then IDLE_LEFT
     * or IDLE_RIGHT; the result is null if none of those is stored.
     */
    public AnimationSet getAnimation(final AnimationKey animationKey) {
        final AnimationSet actionState = animations.get(animationKey);
        if (actionState != null) {
            return actionState;
        }
        // This lookup always finds a constant, because every key's direction is one of the four
        // that the IDLE constants cover.
        final AnimationKey fallbackKey = AnimationKey.fromStateAndDirection(
                ActionType.IDLE,
                animationKey.getDirection()
        );
        final AnimationSet actionState1 = animations.get(fallbackKey);
        if (actionState1 != null) {
            return actionState1;
        }

        // Only a direction whose getDy() is -1 picks IDLE_LEFT; every other direction ends at
        // IDLE_RIGHT.
        if (animationKey.getDirection().getDy() == -1) {
            return animations.get(AnimationKey.IDLE_LEFT);
        }

        return animations.get(AnimationKey.IDLE_RIGHT);
    }

    public AttackPattern getAttackPattern() {
        return attackPattern;
    }

    public String getId() {
        return id;
    }

    /**
     * Sorted case-insensitively, read-only and never null.
     */
    public List<String> getTags() {
        return tags;
    }

    public List<String> getLabels() {
        return labels;
    }

    public String getDisplayName() {
        return displayName;
    }

    public float getScale() {
        return scale;
    }

    public String getEventScript(EventType event) {
        // Null when no script is stored for the event.
        return eventScripts.get(event);
    }

    public String getFlavor() {
        return flavor;
    }

    public List<String> getAllowed() {
        return allowed;
    }

    public List<String> getForbidden() {
        return forbidden;
    }

    public String getIcon() {
        return icon;
    }

    public float getHeight() {
        return height;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the title of the character, or null if none is set.
     */
    public String getTitle() {
        return title;
    }

    public List<DecoratorRestriction<?>> getRestrictions() {
        return restrictions;
    }

    public float getSpeed() {
        return speed;
    }

    public int getHealth() {
        return health;
    }

    /**
     * The weight of this character.
     *
     * @return The weight.
     */
    public double getWeight() {
        return weight;
    }

    /**
     * The alternate names of this character.
     * <p>
     * See {@link #hasAlias(String)}.
     *
     * @return The aliases.
     */
    public List<String> getAliases() {
        return aliases;
    }

    /**
     * The CharacterDefinition's radius.
     *
     * @return The radius.
     */
    public float getRadius() {
        return radius;
    }

    /**
     * False for a null or empty list; otherwise returns true at the first element that hasAlias
     * accepts and skips the rest.
     */
    public boolean hasAnyAlias(List<String> aliases) {
        if (aliases == null) {
            return false;
        }
        for (int i = 0, max = aliases.size(); i < max; ++i) {
            if (hasAlias(aliases.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the CharacterDefinition has a given alias in its list, ignoring case.
     *
     * @param alias The alias to check.
     * @return If the alias is known.
     */
    public boolean hasAlias(final String alias) {
        // Correct only because the constructor sorts aliases with this same comparator; a
        // different order here would make the search miss entries. Matching ignores case, so "ORC"
        // finds "Orc".
        return Collections.binarySearch(aliases, alias, String.CASE_INSENSITIVE_ORDER) >= 0;
    }

    /**
     * If the character is collidable or not.
     *
     * @return True, if this character is collidable.
     */
    public boolean isCollidable() {
        return collidable;
    }

    @Override
    public String toString() {
        // Returns the type, not the id or display name, so logs show the raw type string.
        return getType();
    }
}
