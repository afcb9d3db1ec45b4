/*
 * Chooses the background behind an NPC slot's level badge: boss, elite, or a skull when the NPC is
 * at least 5 levels above the player, and otherwise none. NpcGrid calls setNpc on each refresh.
 * The choice mirrors LevelBadge, which shows its number only in the case where no background is
 * set here.
 */
package app.hud.loot;

import app.creature.CharacterDefinition;
import app.creature.CharacterRegistry;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.metrics.aggregate.MetricAggregator;
import app.metrics.entry.CharacterStat;
import app.state.MenuManager;
import app.state.PlayerSave;
import app.ui.menu.SwitchableWidget;
import npc.ScriptedNpc;

public class NpcLevelBackground extends SwitchableWidget {
    private final CharacterRegistry itemDefs;
    private final PlayerSave playerData;
    private final MenuManager player;

    public NpcLevelBackground(CharacterRegistry itemDefs, MenuManager panel, PlayerSave playerData, Rect centerCell) {
        super(centerCell, null);
        this.itemDefs = itemDefs;
        this.playerData = playerData;
        this.player = panel;
    }

    public void setNpc(ScriptedNpc item) {
        // A null NPC clears the background of an empty slot.
        if (item == null) {
            super.setWidget(null);
            return;
        }
        CharacterDefinition def = itemDefs.getCharacter(item.getOwnerName());
        MenuGraphic highlight;
        // Checked before the elite flag, so a boss NPC always gets the boss background.
        if (def.isBoss()) {
            highlight = MenuGraphic.NPC_BOSS_LEVEL_BG_MENU;
        } else if (def.isElite() || item.isElite()) {
            highlight = MenuGraphic.NPC_ELITE_LEVEL_BG_MENU;
        } else {
            MetricAggregator itemSaves = item.getStatCalculator();
            long itemLevel = itemSaves.sumCountFor(CharacterStat.LEVEL);
            MetricAggregator localLore = playerData.getPlayerEntity().getStatCalculator();
            // The gap is NPC level minus player level, each taken as the summed LEVEL stat. NPC 12
            // against player 6 gives 6, which reaches the threshold of 5 and selects the skull.
            long story = itemLevel - localLore.sumCountFor(CharacterStat.LEVEL);
            if (story < NpcGrid.getUpdateDelay()) {
                // Below the threshold no background is set, so the level number from LevelBadge
                // stands alone.
                super.setWidget(null);
                return;
            }
            highlight = MenuGraphic.NPC_SKULL_LEVEL_BG_MENU;
        }
        super.setWidget(highlight);
    }

    @Override
    public boolean isRemoved() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled() && !player.isHideHud() && !player.isHideHighlight();
    }
}
