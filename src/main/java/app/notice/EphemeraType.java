/*
 * Lists the presentational event kinds, each tied to the config key under which its setting is
 * read. EphemeraRegistry walks every constant and uses getKey to pull a name from the batch's
 * ephemera entries, so each key here must match the entry key in the settings. The second
 * constructor argument groups constants by area but is not stored, so no method exposes it.
 */
package app.notice;

import b.b.a.t.config.ConfigKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public enum EphemeraType implements ConfigKey {

    /**
     * Keys are lowercase snake case and do not always echo the constant name; for example
     * RESOURCE_GOLD reads the entry "gold".
     */
    PLAYER_WALK_PATH("player_walk", "player"),
    PLAYER_WAIT("player_wait", "player"),
    PLAYER_SEARCH_TILE("player_search", "player"),
    PLAYER_SPRINT("player_sprint", "player"),
    PLAYER_BAG_FULL("player_bag_full", "player"),
    PLAYER_HEALTH_FULL("player_health_full", "player"),
    PLAYER_MANA_FULL("player_mana_full", "player"),
    PLAYER_SPECIAL_ATTACK_FULL("player_special_attack_full", "player"),
    DISCOVERED_DECORATOR("discovered_decorator", "player"),
    DISCOVERED_ITEM("discovered_item", "player"),

    ITEM_TILE_HIGHLIGHT("item_tile_highlight", "world"),
    ITEM_RARITY_HIGHLIGHT_COMMON_BG("item_rarity_highlight_common_bg", "item"),
    ITEM_RARITY_HIGHLIGHT_COMMON_FG("item_rarity_highlight_common_fg", "item"),
    ITEM_RARITY_HIGHLIGHT_RARE_BG("item_rarity_highlight_rare_bg", "item"),
    ITEM_RARITY_HIGHLIGHT_RARE_FG("item_rarity_highlight_rare_fg", "item"),
    ITEM_RARITY_HIGHLIGHT_EPIC_BG("item_rarity_highlight_epic_bg", "item"),
    ITEM_RARITY_HIGHLIGHT_EPIC_FG("item_rarity_highlight_epic_fg", "item"),
    ITEM_RARITY_HIGHLIGHT_LEGENDARY_BG("item_rarity_highlight_legendary_bg", "item"),
    ITEM_RARITY_HIGHLIGHT_LEGENDARY_FG("item_rarity_highlight_legendary_fg", "item"),
    ITEM_RARITY_HIGHLIGHT_UNCOMMON_BG("item_rarity_highlight_uncommon_bg", "item"),
    ITEM_RARITY_HIGHLIGHT_UNCOMMON_FG("item_rarity_highlight_uncommon_fg", "item"),
    ITEM_STOLEN("item_stolen", "combat"),

    /**
     * The NPC variants differ from their player counterparts only by key, so each range highlight
     * is configured separately.
     */
    RANGED_ATTACK_RANGE_HIGHLIGHT("ranged_range_highlight", "world"),
    RANGED_ATTACK_NPC_RANGE_HIGHLIGHT("ranged_range_npc_highlight", "world"),
    WAND_ATTACK_RANGE_HIGHLIGHT("wand_range_highlight", "world"),
    WAND_ATTACK_NPC_RANGE_HIGHLIGHT("wand_range_npc_highlight", "world"),
    SPECIAL_ATTACK_RANGE_HIGHLIGHT("special_range_highlight", "world"),
    SPECIAL_ATTACK_NPC_RANGE_HIGHLIGHT("special_range_npc_highlight", "world"),
    THROW_ITEM_RANGE_HIGHLIGHT("throw_item_range_highlight", "world"),
    THROW_ITEM_NPC_RANGE_HIGHLIGHT("throw_item_range_npc_highlight", "world"),
    THROW_ITEM_TRAP_RANGE_HIGHLIGHT("throw_item_range_trap_highlight", "world"),

    NPC_TILE_HIGHLIGHT("npc_tile_highlight", "world"),
    NPC_KNOWS_PLAYER_LOCATION("npc_knows_player_location", "npc"),
    NPC_LOST_PLAYER_LOCATION("npc_lost_player_location", "npc"),
    NPC_SEARCHING("npc_searching", "npc"),

    /**
     * The constant name is used as it stands; its key is "attack_blocked".
     */
    ATTACK_BLOCEKD("attack_blocked", "combat"),
    ATTACK_MISSED("attack_missed", "combat"),
    ATTACK_CRIT("attack_crit", "combat"),
    ATTACK_DODGE("attack_dodge", "combat"),


    PATH_BLOCKED("path_blocked", "player"),
    ACTION_CANCELLED("action_cancelled", "player"),

    RESOURCE_GOLD("gold", "resource"),
    RESOURCE_PERCEPTION("perception", "resource"),
    RESOURCE_INTELLIGENCE("intelligence", "resource"),
    RESOURCE_STRENGTH("strength", "resource"),
    RESOURCE_DEXTERITY("dexterity", "resource"),

    /**
     * Star keys take a numeric suffix, star_1 through star_3.
     */
    STAR_ONE("star_1", "space BG"),
    STAR_TWO("star_2", "space BG"),
    STAR_THREE("star_3", "space BG"),
    ;


    /**
     * Cached value of the enum constants
     */
    private static final List<EphemeraType> allTypes = Collections.unmodifiableList(Arrays.asList(values()));

    static {
        allTypes.size();
    }


    private final String key;

    /**
     * The group argument is accepted but dropped, so only the key identifies a constant's setting.
     */
    EphemeraType(final String key, final String group) {
        this.key = key;

    }


    @Override
    public String getKey() {
        return key;
    }

    /**
     * The default answer is the empty string for every constant.
     */
    @Override
    public String getDefault() {
        return "";
    }
}
