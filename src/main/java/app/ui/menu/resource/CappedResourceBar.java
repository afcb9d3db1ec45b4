/*
 * A smoothly animated bar whose length follows the player's summed count for its stat. The count
 * is scaled down when the stat's cap exceeds HudLayout's maximum charge, and for XP the cap is the
 * XP needed for the next level. Its background graphic comes from the bar theme.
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

public class CappedResourceBar extends AnimatedResourceBar {
    private final MenuGraphic barBackground;

    public CappedResourceBar(String stat) {
        super(stat, true);
        this.barBackground = super.getBarTheme();
    }

    @Override
    public void render(CameraController<?> cameraController, PlayerSave playerSave, PlayerUpdater playerUpdater, TurnState turnState) {
        long value;
        long setValue;

        // Without a player entity the bar logs and keeps its previous target.
        if (playerSave.getPlayerEntity() == null) {
            Log2.errorWith("No player on resource menu recalculate", this);
            return;
        }
        setValue = playerSave.getPlayerEntity().getStatCalculator().sumCount(super.getStatName());
        // Change detection uses only this raw count; the cap is read after the gate.
        if (!super.updateValue(setValue)) return; // no update needed



        double target;
        if (CharacterStat.XP == super.getStat()) {
            value = playerSave.getPlayerEntity().getStatCalculator().sumCountFor(CharacterStat.LEVEL);
            target = playerUpdater.getXpForLevel(value + 1);

        } else {
            target = playerSave.getPlayerEntity().getStatCalculator().sumLong(super.getStatName());
        }

        // scale the value down so the bar fits the maximum fill
        if (target > HudLayout.getMaxCharge()) {
            // With a maximum charge of 100, a count of 30 against a cap of 200 becomes 100 * 0.15
            // = 15; a cap at or below the maximum leaves the count as is.
            setValue = (long) (HudLayout.getMaxCharge() *(setValue / target));
        }

        Rect home = HudLayout.getCooldownBarRect(super.getBarIndex(), setValue);
        super.setTarget(turnState, home);
    }

    @Override
    public MenuGraphic getBackgroundGraphic() {
        return this.barBackground;
    }

    @Override
    public Edge getEdge(TurnState turnState, TextureSource textureSource) {
        return null;
    }
}
