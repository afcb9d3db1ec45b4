/*
 * A bar without the vertical bulge, drawn over the stat's background theme. For XP it tracks the
 * player's level and sizes itself from the XP needed for the next level; for other stats it uses
 * the stat's summed long value.
 */
package app.ui.menu.resource;

import app.state.CameraController;
import app.state.PlayerSave;
import app.npc.active.PlayerUpdater;
import app.state.TurnState;
import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.hud.layout.HudLayout;
import app.metrics.entry.CharacterStat;
import app.texture.source.TextureSource;
import app.util.log.Log2;

public class LevelProgressBar extends AnimatedResourceBar {
    private final MenuGraphic barBackground;


    public LevelProgressBar(String stat) {
        super(stat, false);
        this.barBackground = super.getBackgroundTheme();
    }

    @Override
    public void render(CameraController<?> cameraController, PlayerSave playerSave,  PlayerUpdater playerUpdater, TurnState turnState) {

        long value;
        Rect target;
        // Without a player entity the bar logs and keeps its previous target.
        if (playerSave.getPlayerEntity() == null) {
            Log2.errorWith("No player on resource menu recalculate", this);
            return;
        }

        if (CharacterStat.XP == super.getStat()) {
            // For XP the gate watches the level, not current XP, so the bar only moves when the
            // level changes.
            value = playerSave.getPlayerEntity().getStats().getTarget(CharacterStat.LEVEL).getValue();
            if (!super.updateValue(value)) return; // no update needed
            // value + 1: at level 4 this asks for the XP needed to reach level 5.
            target = HudLayout.getClampedCooldownRect(playerUpdater.getXpForLevel(value + 1));
        } else {
            value = playerSave.getPlayerEntity().getStatCalculator().sumLong(super.getStatName());
            // don't update if value is unchanged
            if (!super.updateValue(value)) return;

            target = HudLayout.getCooldownRect(super.getBarIndex(), value);
        }
        super.setTarget(turnState, target);
    }

    @Override
    public Edge getEdge(TurnState turnState, TextureSource textureSource) {
        return null;
    }

    @Override
    public MenuGraphic getBackgroundGraphic() {
        return this.barBackground;
    }

}
