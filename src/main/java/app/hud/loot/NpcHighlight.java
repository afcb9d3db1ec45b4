/*
 * Marks an NPC slot's center while the camera sits on that NPC's tile, and pans the camera back to
 * the player when activated. NpcGrid sets the NPC on each refresh. isEnabled compares the camera's
 * tile with the NPC's center tile on every call, and isRemoved is its negation. So the marker
 * appears once the camera is on the NPC and disappears when the camera moves away.
 */
package app.hud.loot;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.Tile;
import app.hud.config.MenuGraphic;
import app.hud.config.element.AbstractHudElement;
import app.render.color.Color;
import app.state.CameraController;
import app.state.MenuManager;
import app.state.NpcCache;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;
import entity.CharacterBase;
import npc.ScriptedNpc;

public class NpcHighlight extends AbstractHudElement {
    private final MenuManager player;
    private final CameraController<?> view;
    private ScriptedNpc npc;

    public NpcHighlight(NpcCache npcCache, MenuManager panel, CameraController<?> view, Rect centerCell) {
        super(centerCell, MenuGraphic.NPC_HIGHLIGHT_CENTER);
        this.player = panel;
        this.view = view;
    }

    @Override
    public Edge getEdge(TurnState state, TextureSource sprites) {
        return null;
    }

    @Override
    protected void onActivate(GameSession2<?> gameState, float worldMouseX, float worldMouseY) {
        if (!isEnabled()) return;
        CharacterBase player = gameState.getItemState().getPlayerEntity();
        Tile start = Tile.fromWorld(gameState.getGlobalStore().getCameraX(), gameState.getGlobalStore().getCameraY());
        // The distance is truncated to int: 3.9 tiles gives 3 and a pan length of 225.
        int distance = (int) start.distanceTo(player.getLocation());
        start.release();
        // pan back to the player, duration grows with the distance
        gameState.getGlobalStore().startPan(gameState.getEphemeralStore(), player.getCenterX(), player.getCenterY(), distance * 75L);
    }

    public void setNpc(ScriptedNpc npc) {
        this.npc = npc;
    }

    @Override
    public boolean isRemoved() {
        return !isEnabled();
    }

    @Override
    public Color getTint() {
        return Color.WHITE;
    }

    @Override
    public TextRegion getTextRegion() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        // Dead or initialized NPCs, and a hidden HUD or highlight, disable the marker before any
        // tiles are built.
        if (npc != null && !npc.isDead() && !npc.isInitialized() && !player.isHideHud() && !player.isHideHighlight()) {
            Tile camera = Tile.fromWorld(view.getCameraX(), view.getCameraY());
            Tile npcLocation = Tile.fromWorld(npc.getCenterX(), npc.getCenterY());
            // The result is taken before both tiles are released.
            boolean result = camera.equals(npcLocation);
            camera.release();
            npcLocation.release();
            return result;
        }
        return false;
    }
}
