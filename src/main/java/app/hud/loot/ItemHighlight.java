/*
 * Shows the animated icon for one NPC slot and pans the camera to that NPC when the icon is
 * activated. NpcGrid owns one of these per slot and calls setItem on each refresh. getEdge and
 * locate look up the character definition by the NPC's owner name, fetch its icon clip from the
 * AnimationLibrary, and pick the frame and transform from the turn state and the last activation
 * time. The element counts as removed whenever isEnabled is false, so it vanishes when there is no
 * NPC or while the HUD or highlights are hidden.
 */
package app.hud.loot;

import app.animation.model.AnimationClip;
import app.animation.model.AnimationLibrary;
import app.creature.CharacterDefinition;
import app.creature.CharacterRegistry;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.Tile;
import app.geometry.XyTransform;
import app.hud.config.MenuGraphic;
import app.hud.config.element.AbstractHudElement;
import app.render.color.Color;
import app.state.MenuManager;
import app.state.NpcCache;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;
import npc.ScriptedNpc;

public class ItemHighlight extends AbstractHudElement {
    private final MenuManager player;
    private final CharacterRegistry itemInfo;
    private final AnimationLibrary iconStyles;
    private ScriptedNpc item;

    public ItemHighlight(NpcCache npcCache, MenuManager panel, AnimationLibrary iconStyles, Rect smallerRect) {
        super(smallerRect, null);
        this.player = panel;
        this.itemInfo = npcCache.getCharacterRegistry();
        this.iconStyles = iconStyles;
    }

    @Override
    public Edge getEdge(TurnState state, TextureSource sprites) {
        // Each missing step (no NPC, no icon name, no clip) yields no sprite instead of failing.
        if (item == null) return null;
        String iconSource = itemInfo.getCharacter(item.getOwnerName()).getIcon();
        if (iconSource == null) return null;
        AnimationClip animation = iconStyles.getClip(iconSource);
        if (animation == null) return null;
        return sprites.findByName(animation.getNameFrames().itemAtClock(state, getLastActivatedTime()));
    }

    @Override
    protected void onActivate(GameSession2<?> gameState, float worldMouseX, float worldMouseY) {
        if (!isEnabled()) return;
        Tile start = Tile.fromWorld(gameState.getGlobalStore().getCameraX(), gameState.getGlobalStore().getCameraY());
        // The tile distance is truncated to int, so 4.7 tiles gives 4 and a pan length of 4 * 75 =
        // 300.
        int distance = (int) start.distanceTo(item.getLocation());
        // The start tile is released only after the distance has been read from it.
        start.release();
        // pan to the npc, duration grows with the distance
        gameState.getGlobalStore().startPan(gameState.getEphemeralStore(), item.getCenterX(), item.getCenterY(), distance * 75L);
    }

    public void setItem(ScriptedNpc item) {
        this.item = item;
    }

    @Override
    public XyTransform locate(TurnState state) {
        // Without an NPC, or when its icon has no clip, the element keeps the placement its base
        // class gives.
        if (item == null) return super.locate(state);
        CharacterDefinition def = itemInfo.getCharacter(item.getOwnerName());
        AnimationClip animation = iconStyles.getClip(def.getIcon());
        if (animation == null) return super.locate(state);
        return animation.getImageFrames().itemAtClock(state, getLastActivatedTime());
    }

    @Override
    public boolean isRemoved() {
        return !isEnabled() || super.isRemoved();
    }

    @Override
    public MenuGraphic getBackgroundGraphic() {
        return null;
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
        return item != null && !player.isHideHud() && !player.isHideHighlight();
    }
}
