/*
 * Picks a small icon for an NPC slot from the NPC's current AI focus. NpcGrid sets the NPC on each
 * refresh, and getEdge maps the focus to a graphic on every draw.
 */
package app.hud.loot;

import app.ui.menu.SwitchableWidget;
import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.state.MenuManager;
import app.state.TurnState;
import app.texture.source.TextureSource;
import app.util.log.Log2;
import com.brararix.core.ai.AiFocus;
import npc.ScriptedNpc;

public class NpcFocusHighlight extends SwitchableWidget {
    private final MenuManager player;
    private ScriptedNpc npc;

    public NpcFocusHighlight(MenuManager panel, Rect subElement1) {
        super(subElement1, null);
        this.player = panel;
    }

    @Override
    public Edge getEdge(TurnState state, TextureSource sprites) {
        // An empty slot draws nothing.
        if (npc == null) return null;
        AiFocus focus = npc.getAiFocus();
        // A null focus is logged and then drawn as WAIT.
        if (focus == null) {
            Log2.error("Null focus on npc");
            focus = AiFocus.WAIT;
        }
        // Attack, wander or patrol, flee, the FIND_ group and sleep each get their own graphic.
        // WAIT and any focus not listed here fall through to the idle graphic.
        switch (focus) {
            case MELEE_ATTACK, RANGED_ATTACK -> {
                return sprites.findByHandle(MenuGraphic.NPC_HIGHLIGHT_ATTACK);
            }
            case WANDER, PATROL -> {
                return sprites.findByHandle(MenuGraphic.NPC_HIGHLIGHT_WANDER_PATROL);
            }
            case FLEE -> {
                return sprites.findByHandle(MenuGraphic.NPC_HIGHLIGHT_FLEE);
            }
            case FIND_ITEM, FIND_RALLY, FIND_NPC_INTEREST, FIND_ROOST, FIND_DECORATOR -> {
                return sprites.findByHandle(MenuGraphic.NPC_HIGHLIGHT_SEARCH);
            }
            case SLEEP -> {
                return sprites.findByHandle(MenuGraphic.NPC_HIGHLIGHT_SLEEP);
            }
        }
        return sprites.findByHandle(MenuGraphic.NPC_HIGHLIGHT_IDLE);
    }

    public void setNpc(ScriptedNpc npc) {
        this.npc = npc;
    }

    @Override
    public boolean isRemoved() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        // Hidden when the HUD or highlights are turned off, on top of the base enabled state.
        return super.isEnabled() && !player.isHideHud() && !player.isHideHighlight();
    }
}
