/*
 * Fills a fixed row of NPC slots, each built from a frame, an NPC icon, a center marker, a level
 * badge, a focus icon and a level background, all indexed by slot. updateNpcs must run first. It
 * picks the NPCs to list, taken either from the NPC state's visible list or from those Vision says
 * the player can see. It also adds or removes the slot widgets in the menu manager. refreshNpcs
 * then pages through that list into the slots, after the sibling grid's entries when not reversed,
 * and clears the rest. A grid built with enabled false lists nothing and reports a count of zero.
 */
package app.hud.loot;

import app.animation.model.AnimationLibrary;
import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.MenuGraphic;
import app.hud.layout.HudLayout;
import app.metrics.aggregate.MetricAggregator;
import app.metrics.filter.StatusEffect;
import app.state.CameraController;
import app.state.MenuManager;
import app.state.NpcCache;
import app.state.PlayerSave;
import app.ui.menu.BorderStyle;
import app.ui.menu.MenuBorder;
import app.vision.Vision;
import entity.CharacterBase;
import npc.ScriptedNpc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NpcGrid {
    private static final int SLOT_COUNT = HudLayout.getSlotCount();
    /**
     * True while the slot widgets are registered with the menu manager, so they are added once per
     * change from empty to non-empty.
     */
    private boolean shown = false;
    private int npcCount = 0;
    private final boolean enabled;
    private final PagedArrowController owner;
    private final boolean reversed;
    private final MenuManager panel;
    private List<ScriptedNpc> npcList;
    /**
     * Each per-slot list holds SLOT_COUNT widgets, and index i across all of them is one slot.
     */
    private final List<ItemHighlight> itemHighlights;
    private final List<NpcHighlight> npcCenters;
    private final List<MenuBorder> frames;
    private final List<LevelBadge> levelBadges;
    private final List<NpcFocusHighlight> npcFocus;
    private final List<NpcLevelBackground> npcLevels;

    public NpcGrid(PagedArrowController owner, MenuManager panel, CameraController<?> view, PlayerSave playerState,
                   NpcCache npcCache, AnimationLibrary iconStyles, ArrowAnimationSet geometry, boolean enabled, boolean descending) {
        super();
        this.enabled = enabled;
        this.owner = owner;
        this.reversed = descending;
        this.panel = panel;
        this.npcList = new ArrayList<>();

        List<ItemHighlight> itemHighlights = new ArrayList<>();
        List<MenuBorder> frames = new ArrayList<>();
        List<NpcHighlight> npcCenters = new ArrayList<>();
        List<LevelBadge> levelBadges = new ArrayList<>();
        List<NpcFocusHighlight> npcFocus = new ArrayList<>();
        List<NpcLevelBackground> npcLevels = new ArrayList<>();

        for (int i = 0; i < SLOT_COUNT; i++) {
            Rect slotRect = geometry.getFrame(i);
            Rect subElement = slotRect.scaleAboutCenter(0.75F, 0.75F);

            // The level badge and the level background share cell (3,3) of a 4x4 split of the
            // slot, so the number and the background are drawn in the same spot.
            Rect subElement1 = slotRect.cellAt(3, 3, 4, 4).scaleHeight(view.getAspectRatio());
            // The focus icon takes cell (0,0) of a 90 percent copy of the slot, corrected for the
            // aspect ratio.
            Rect subElement2 = slotRect.scaleAboutCenter(0.9F, 0.9F).cellAtAndRelease(0, 0, 4, 4)
                    .scaleWidthToHeightOver(view.getAspectRatio());
            itemHighlights.add(new ItemHighlight(npcCache, panel, iconStyles, subElement));
            MenuBorder frame = new MenuBorder(panel, view, slotRect, null, BorderStyle.SLOT) {
                @Override
                protected void onDragged(GameSession2<?> gameState, float worldMouseX, float worldMouseY) {
                    super.onDragged(gameState, worldMouseX, worldMouseY);
                }

                @Override
                protected boolean canInteract() {
                    return !isEnabled();
                }

                @Override
                protected boolean isEnabled() {
                    return super.isEnabled() && !panel.isHideHud() && !panel.isHideHighlight();
                }
            };
            frames.add(frame);

            npcCenters.add(new NpcHighlight(npcCache, panel, view, slotRect));
            levelBadges.add(new LevelBadge(panel, npcCache.getCharacterRegistry(), playerState, subElement1));
            npcFocus.add(new NpcFocusHighlight(panel, subElement2));
            npcLevels.add(new NpcLevelBackground(npcCache.getCharacterRegistry(), panel, playerState, subElement1));
        }

        this.itemHighlights = Collections.unmodifiableList(itemHighlights);
        this.npcCenters = Collections.unmodifiableList(npcCenters);
        this.frames = Collections.unmodifiableList(frames);
        this.levelBadges = Collections.unmodifiableList(levelBadges);
        this.npcFocus = Collections.unmodifiableList(npcFocus);
        this.npcLevels = Collections.unmodifiableList(npcLevels);
    }

    /**
     * Returns 5. LevelBadge and NpcLevelBackground compare the level gap against it, so a gap of 5
     * or more shows the skull background instead of a number.
     */
    public static long getUpdateDelay() {
        return 5L;
    }

    public int getVisibleCount() {
        if (!enabled) return 0;
        return npcCount;
    }

    public Entity getFirstHighlight() {
        return itemHighlights.get(0);
    }

    public void updateNpcs(GameSession2<?> state, boolean fov) {
        if (!enabled) return;
        CharacterBase player = state.getItemState().getPlayerEntity();
        npcList.clear();
        Set<String> alreadyShown;
        // Without fov, only NPCs whose unique id is in the NPC state's visible list qualify; the
        // set makes each membership check a hash lookup.
        if (!fov) {
            alreadyShown = new HashSet<>();
            List<ScriptedNpc> visibles = state.getNpcState().getVisibleNpcs();
            for (int i = 0, size = visibles.size(); i < size; i++) {
                ScriptedNpc visible = visibles.get(i);
                alreadyShown.add(visible.getUniqueId());
            }
        } else {
            // With fov the set is never read, since the check below goes through Vision instead.
            alreadyShown = Collections.emptySet();
        }
        List<ScriptedNpc> loaded = state.getNpcState().getActiveNpcs();
        for (int i = 0, size = loaded.size(); i < size; i++) {
            ScriptedNpc scriptedNpc = loaded.get(i);

            // Only NPCs are considered whose creation stamp matches the player's, that are not
            // initialized, and that lack the ENABLE_INVISIBLE status.
            if (scriptedNpc.getCreatedAt() == player.getCreatedAt() && !scriptedNpc.isInitialized()) {
                MetricAggregator statuses = scriptedNpc.getStatCalculator();
                if (!statuses.hasMatch(StatusEffect.ENABLE_INVISIBLE.getStatId())) {
                    // && binds tighter than ||, so this reads as (not fov and listed) or (fov and
                    // visible to the player).
                    if (!fov && alreadyShown.contains(scriptedNpc.getUniqueId()) || fov && Vision.canSeeEntity(state, player, scriptedNpc)) {
                        npcList.add(scriptedNpc);
                    }
                }
            }
        }
        npcCount = npcList.size();
        // Removal runs on every update while nothing qualifies. setVisible2 and adding run only on
        // the first update that finds NPCs.
        if (npcList.isEmpty()) {
            shown = false;
            for (int i = 0, size = frames.size(); i < size; i++) {
                MenuBorder frame = frames.get(i);
                frame.setVisible(false);
            }
            panel.removeMenus(itemHighlights);
            panel.removeMenus(levelBadges);
            panel.removeMenus(npcFocus);
            panel.removeMenus(npcLevels);
            panel.removeMenus(npcCenters);
        } else if (!shown) {
            shown = true;
            for (int i = 0, size = itemHighlights.size(); i < size; i++) {
                itemHighlights.get(i).setVisible2(true);
                levelBadges.get(i).setVisible2(true);
                npcFocus.get(i).setVisible2(true);
                npcLevels.get(i).setVisible2(true);
                npcCenters.get(i).setVisible2(true);
            }
            for (int i = 0, size = frames.size(); i < size; i++) {
                MenuBorder frame = frames.get(i);
                frame.setVisible(true);
            }
            panel.addMenus(itemHighlights);
            panel.addMenus(levelBadges);
            panel.addMenus(npcFocus);
            panel.addMenus(npcLevels);
            panel.addMenus(npcCenters);
        }
    }

    public void refreshNpcs() {
        int size = itemHighlights.size();
        int upIndex, startIndex;
        if (!reversed) {
            // the leading slots are left empty, the list continues after the other grid's entries
            startIndex = owner.getPrevCount();
            // Bounded by SLOT_COUNT so a large sibling count clears every slot without going out
            // of range.
            for (int i = 0; i < startIndex && i < SLOT_COUNT; i++) {
                frames.get(i).setEnabled(false);
                itemHighlights.get(i).setItem(null);
                npcCenters.get(i).setNpc(null);
                levelBadges.get(i).setLevel(null);
                npcFocus.get(i).setNpc(null);
                npcLevels.get(i).setNpc(null);
            }
            // This is the page offset minus the sibling's count, clamped at 0: an offset of 4 with
            // a count of 1 starts at NPC 3.
            upIndex = owner.getPageOffset() > owner.getUpCount() ? owner.getPageOffset() - owner.getUpCount() : 0;
        } else {
            upIndex = owner.getPageOffset();
            startIndex = 0;
        }
        // upIndex advances on every pass, but startIndex advances only when an NPC is placed. An
        // NPC that became initialized or invisible since updateNpcs therefore takes no slot.
        for (int i = npcList.size(); upIndex < i && startIndex < size; upIndex++) {
            ScriptedNpc npc = npcList.get(upIndex);
            if (!npc.isInitialized() && !npc.getStatCalculator().hasMatch(StatusEffect.ENABLE_INVISIBLE.getStatId())) {
                MenuBorder frame = frames.get(startIndex);
                frame.setEnabled(true);
                frame.getCloseHandle().setWidget(MenuGraphic.NPC_HIGHLIGHT_BG);
                itemHighlights.get(startIndex).setItem(npc);
                npcCenters.get(startIndex).setNpc(npc);
                levelBadges.get(startIndex).setLevel(npc);
                npcFocus.get(startIndex).setNpc(npc);
                npcLevels.get(startIndex).setNpc(npc);
                startIndex++;
            }
        }
        // Slots past the last placed NPC are cleared by setting null on each widget, so nothing
        // from an earlier page stays visible.
        for (; startIndex < size; startIndex++) {
            frames.get(startIndex).setEnabled(false);
            itemHighlights.get(startIndex).setItem(null);
            npcCenters.get(startIndex).setNpc(null);
            levelBadges.get(startIndex).setLevel(null);
            npcFocus.get(startIndex).setNpc(null);
            npcLevels.get(startIndex).setNpc(null);
        }
    }
}
