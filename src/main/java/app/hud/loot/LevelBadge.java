/*
 * Sets the level text and its color for one NPC slot; NpcGrid calls setLevel on each refresh. The
 * level gap is the NPC's summed LEVEL stat minus the player's. NpcLevelBackground uses the same
 * gap and the same threshold. As a result, for each non-null NPC exactly one of the two shows:
 * either the number here or a background there.
 */
package app.hud.loot;

import app.creature.CharacterDefinition;
import app.creature.CharacterRegistry;
import app.geometry.Rect;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.metrics.aggregate.MetricAggregator;
import app.metrics.entry.CharacterStat;
import app.render.color.Color;
import app.state.MenuManager;
import app.state.PlayerSave;
import app.text.font.TextRegion;
import app.ui.menu.ConfigurableWidget;
import npc.ScriptedNpc;

/**
 * Text badge with the NPC's level, colored by how far it is above the player's level. highlight is
 * null on every path, so getBackgroundGraphic always returns null.
 */
public class LevelBadge extends ConfigurableWidget {
    private static final Color STYLE_DEFAULT = Color.WHITE;
    private static final Color STYLE_LEVEL_ONE = Color.YELLOW;
    private static final Color STYLE_LEVEL_TWO = Color.ORANGE;
    private static final Color STYLE_LEVEL_FAR = Color.RED;
    private final MenuManager player;
    private final CharacterRegistry itemDefs;
    private final PlayerSave playerData;
    private MenuGraphic highlight;

    public LevelBadge(MenuManager panel, CharacterRegistry itemDefs, PlayerSave playerData, Rect centerCell) {
        super(STYLE_DEFAULT, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, TextRegion.HUD, 7F, centerCell, null);
        this.player = panel;
        this.itemDefs = itemDefs;
        this.playerData = playerData;
    }

    public void setLevel(ScriptedNpc item) {
        // A null NPC blanks the badge so an empty slot shows no stale level.
        if (item == null) {
            highlight = null;
            super.setText("");
            return;
        }
        CharacterDefinition def = itemDefs.getCharacter(item.getOwnerName());
        // Boss or elite NPCs show no number; NpcLevelBackground gives these their boss or
        // elite background.
        if (def.isBoss() || def.isElite() || item.isElite()) {
            highlight = null;
            super.setText("");
        } else {
            MetricAggregator itemSaves = item.getStatCalculator();
            long itemLevel = itemSaves.sumCountFor(CharacterStat.LEVEL);
            MetricAggregator localLore = playerData.getPlayerEntity().getStatCalculator();
            // The gap is NPC level minus player level; a negative gap means the NPC is below the
            // player.
            long story = itemLevel - localLore.sumCountFor(CharacterStat.LEVEL);
            // far above the player's level the skull background is shown instead of the number
            if (story >= NpcGrid.getUpdateDelay()) {
                highlight = null;
                super.setText("");
                super.setFont(STYLE_DEFAULT);
            } else {
                // A gap of 0 or less is white, 1 is yellow, 2 is orange, and 3 or 4 is red. For
                // example, NPC level 7 against player level 5 gives 2 and orange text. The
                // argument passed to setFont here is the color.
                super.setFont(story <= 0 ? STYLE_DEFAULT : story < 2 ? STYLE_LEVEL_ONE : story < 3 ? STYLE_LEVEL_TWO : STYLE_LEVEL_FAR);
                super.setText(String.valueOf(itemLevel));
                highlight = null;
            }
        }
    }

    @Override
    public boolean isRemoved() {
        return true;
    }

    @Override
    public MenuGraphic getBackgroundGraphic() {
        return highlight;
    }

    @Override
    public boolean isEnabled() {
        return !player.isHideHud() && !player.isHideHighlight();
    }
}
