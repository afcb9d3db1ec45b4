/*
 * Splits one rectangle into three slots (search, sprint, and a consumable slot stacking a weapon
 * HUD, an aim-guard HUD and a stack count), borders each slot, and adds an enlarged frame around
 * the whole row. All of these are gathered once into a fixed list. setExpanded hands that whole
 * list to the menu manager or takes it back, so the panels exist from construction but are only
 * registered while expanded.
 */
package app.ui.menu.ability;

import app.state.AbilityManager;
import app.state.CameraController;
import app.state.EventController;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.MenuManager;
import app.state.PlayerSave;
import app.hud.action.SearchAction;
import app.hud.action.SprintAction;
import app.hud.config.Entity;
import app.hud.config.MenuGraphic;
import app.geometry.Rect;
import app.game.session.GameSession2;
import app.ui.hud.weapon.AimGuardHudMenu;
import app.ui.hud.weapon.StackCountHudMenu;
import app.ui.hud.weapon.WeaponHudMenu;
import app.ui.menu.IconButton;
import app.ui.menu.MenuBorder;
import game.item.equip.EquipSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AbilityMenu  {
    private final SearchAction searchButton;
    private final SprintAction sprintButton;

    private final WeaponHudMenu weaponHud;
    private final AimGuardHudMenu aimGuardHud;
    private final StackCountHudMenu stackCountHud;

    /**
     * Starts false, so nothing built here is registered with the manager until the first
     * setExpanded(true).
     */
    private boolean expanded = false;
    private final MenuManager handler;

    /**
     * Built once in the constructor in a fixed order: each slot's widgets, then that slot's border
     * pieces, with the frame last. The same list is passed to both addMenus and removeMenus.
     */
    private final List<Entity> panels;
    public AbilityMenu(Rect rect,
                       PlayerSave playerSave,
                       CameraController<?> cameraController,
                       EventController eventMenuManager,
                       ItemState itemState,
                       ItemDiscovery levelFile,
                       MenuManager menuHandler,
                       AbilityManager abilityManager) {

        this.handler = menuHandler;

        // Read once, so every slot rect gets the same aspect adjustment and the layout does not
        // follow later aspect changes.
        float aspectRatio = cameraController.getAspectRatio();

        // sliceX(i, 3) takes slice i of three along x, so indices 0, 1 and 2 give the search,
        // sprint and consumable slots.
        Rect slot1Rect = rect.sliceX(0, 3).scaleWidthToHeightOverAndRelease(aspectRatio);
        searchButton = new SearchAction(abilityManager, slot1Rect);

        Rect slot2Rect = rect.sliceX(1, 3).scaleWidthToHeightOverAndRelease(aspectRatio);
        sprintButton = new SprintAction(abilityManager, slot2Rect);


        Rect slot3Rect = rect.sliceX(2, 3).scaleWidthToHeightOverAndRelease(aspectRatio);
        // All three consumable widgets share slot3Rect and EquipSlot.CONSUMABLE, so they stack on
        // the same square; the stack count gets only one cell of a 3-by-3 subdivision of it.
        weaponHud = new WeaponHudMenu(playerSave, eventMenuManager, itemState, levelFile,EquipSlot.CONSUMABLE, slot3Rect,false);
        aimGuardHud = new AimGuardHudMenu(playerSave, eventMenuManager, itemState, levelFile , EquipSlot.CONSUMABLE, slot3Rect);
        this.stackCountHud = new StackCountHudMenu(playerSave, EquipSlot.CONSUMABLE, slot3Rect.cellAt(0, 2, 3, 3));

        // The frame is 10% larger than the whole rect in both directions. It does nothing when
        // activated and always reports itself click-through.
        Rect toggleRect = rect.scaleAboutCenter(1.1f, 1.1f);
        MenuGraphic frameBG = MenuGraphic.TOGGLE_ABILITY_FRAME_BG;

        IconButton frame = new IconButton(toggleRect, null, frameBG) {
            @Override protected void onActivate(GameSession2<?> session, float x, float y) { }

            @Override public boolean isRemoved() { return true; }
        };

        List<Entity> panels = new ArrayList<>();
        panels.add(searchButton);
        panels.addAll(MenuBorder.createMenuBorder(cameraController, slot1Rect));
        panels.add(sprintButton);
        panels.addAll(MenuBorder.createMenuBorder(cameraController, slot2Rect));
        panels.add(stackCountHud);
        panels.add(aimGuardHud);
        panels.add(weaponHud);
        panels.addAll(MenuBorder.createMenuBorder(cameraController, slot3Rect));
        panels.add(frame);

        this.panels = Collections.unmodifiableList(panels);
    }
    public SearchAction getSearchButton() { return searchButton; }
    public SprintAction getSprintButton() { return sprintButton; }

    public boolean isExpanded() { return expanded; }

    public void setExpanded(boolean state) {
        // Guards against repeat calls: without it a second true would add the panels to the
        // manager again.
        if (expanded == state) {return;}

        this.expanded = state;

        if (state) {
            // Collapsing leaves each panel's visible flag as it was, so expanding forces every
            // panel visible again before re-registering the group.
            int size = panels.size();
            for (int i = 0; i < size; i++) {
                panels.get(i).setVisible2(true);
            }
            this.handler.addMenus(panels);
        } else {
            this.handler.removeMenus(panels);
        }
    }


}
