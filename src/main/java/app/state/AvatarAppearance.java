/*
 * Tracks which avatar items a player owns, which are selected, and which are being previewed or
 * held as pending choices, and moves that state to and from the session's database store. onInit
 * rebuilds everything from four default-item settings plus the stored customization and cosmetic
 * lists. The mutators then edit the in-memory maps, and those that change owned or selected state
 * mark it dirty. onSave writes both lists back only when dirty. Slot items allow one per ItemSlot,
 * while layered items stack in a list per BodyPart; previews and pending customizations live only
 * in memory and are never saved.
 */
package app.state;

import app.avatar.ItemCatalog;
import app.avatar.ItemSlot;
import app.avatar.LayeredItem;
import app.avatar.SlotItem;
import app.avatar.Variant;
import app.config.GameSetting;
import app.config.GameSettings;
import app.creature.BodyPart;
import app.game.session.GameSession2;
import app.game.session.SessionListener;
import app.services.GameServices;
import app.util.log.Log2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AvatarAppearance implements SessionListener {
  /**
   * Ids of selected layered items, kept in step with the lists in cosmeticsBySlot so membership
   * checks need no list scan; onSave uses it to split selected entries from owned-only ones.
   */
  private final Set<String> activeCosmeticIds = new HashSet<>();

  /**
   * Set by each mutator of owned or selected state, then read and cleared by onSave, which skips
   * writing while it is false; preview and pending changes leave it untouched.
   */
  private boolean dirty = false;
  private final GameServices store;

  /**
   * Owned ids; only an id newly added here increments the per-slot counters, so a duplicate is
   * counted once.
   */
  private final Set<String> ownedCosmeticIds;
  private final Set<String> ownedCustomizationIds;

  /**
   * At most one selected item per ItemSlot; putting a second item for the same slot replaces the
   * first.
   */
  private final Map<ItemSlot, SlotItem> activeCustomizations;
  /**
   * Selected layered items per BodyPart in the order they were activated or loaded; onSave numbers
   * them in this order.
   */
  private final Map<BodyPart, List<LayeredItem>> cosmeticsBySlot;
  /**
   * Number of distinct owned cosmetic ids per BodyPart, unlike countCosmetics, which counts the
   * whole catalog.
   */
  private final Map<BodyPart, Integer> slotCounts;
  private final Map<ItemSlot, Integer> customizationCounts;


  /**
   * Per-slot customization choices held apart from the active set; never saved, and cleared
   * together with the previews.
   */
  private final Map<ItemSlot, SlotItem> pendingCustomizations;

  private final Set<String> previewIds = new HashSet<>();
  /**
   * Preview counterpart of cosmeticsBySlot, paired with previewIds the same way.
   */
  private final Map<BodyPart, List<LayeredItem>> previewsBySlot;

  public AvatarAppearance(GameServices store) {
    this.store = store;
    this.ownedCosmeticIds = new HashSet<>();
    this.ownedCustomizationIds = new HashSet<>();
    this.activeCustomizations = new HashMap<>();
    this.cosmeticsBySlot = new HashMap<>();
    this.slotCounts = new HashMap<>();
    this.customizationCounts = new HashMap<>();
    this.pendingCustomizations = new HashMap<>();
    this.previewsBySlot = new HashMap<>();
  }

  /**
   * Adds one to the owned count for a part, starting from 0 when absent, so the first owned item
   * gives 1; a null part is ignored.
   */
  private void bumpCosmeticCount(BodyPart slot) {
    if (slot == null) {
      return;
    }
    Integer e = slotCounts.get(slot);
    if (e == null) {
      e = 0;
    }
    e++;
    slotCounts.put(slot, e);
  }

  /**
   * Same counting rule as bumpCosmeticCount, keyed by ItemSlot.
   */
  private void bumpCustomizationCount(ItemSlot slot) {
    if (slot == null) {
      return;
    }
    Integer e = customizationCounts.get(slot);
    if (e == null) {
      e = 0;
    }
    e++;
    customizationCounts.put(slot, e);
  }

  @Override
  public void onInit(GameSession2<?> session) {
    final ItemCatalog customizations = getCustomizations();

    // Every map and set is emptied first, so calling onInit again for another session does not mix
    // in the previous player's items.
    cosmeticsBySlot.clear();
    activeCosmeticIds.clear();
    activeCustomizations.clear();
    ownedCosmeticIds.clear();
    ownedCustomizationIds.clear();
    slotCounts.clear();
    customizationCounts.clear();
    previewIds.clear();
    previewsBySlot.clear();
    pendingCustomizations.clear();

    final GameSettings sessionSettings = session.getAccountState().getSettings();

    // Load the default settings that every player should get
    String defaultCustomizationKey = sessionSettings.getString(GameSetting.CUSTOMIZATION_DEFAULT_BODY);
    // Each default is both selected and owned; a missing setting or an unknown key is skipped
    // without a log. If two defaults share a slot, the later one in body, shirt, head, hair order
    // stays selected.
    if (defaultCustomizationKey != null) {
      SlotItem child = customizations.findSlotItem(defaultCustomizationKey);
      if (child != null) {
        activeCustomizations.put(child.getSlot(), child);
        if (ownedCustomizationIds.add(child.getId3())) {
          bumpCustomizationCount(child.getSlot());
        }
      }
    }
    defaultCustomizationKey = sessionSettings.getString(GameSetting.CUSTOMIZATION_DEFAULT_SHIRT);
    if (defaultCustomizationKey != null) {
      SlotItem child = customizations.findSlotItem(defaultCustomizationKey);
      if (child != null) {
        activeCustomizations.put(child.getSlot(), child);
        if (ownedCustomizationIds.add(child.getId3())) {
          bumpCustomizationCount(child.getSlot());
        }
      }
    }
    defaultCustomizationKey = sessionSettings.getString(GameSetting.CUSTOMIZATION_DEFAULT_HEAD);
    if (defaultCustomizationKey != null) {
      SlotItem child = customizations.findSlotItem(defaultCustomizationKey);
      if (child != null) {
        activeCustomizations.put(child.getSlot(), child);
        if (ownedCustomizationIds.add(child.getId3())) {
          bumpCustomizationCount(child.getSlot());
        }
      }
    }
    defaultCustomizationKey = sessionSettings.getString(GameSetting.CUSTOMIZATION_DEFAULT_HAIR);
    if (defaultCustomizationKey != null) {
      SlotItem child = customizations.findSlotItem(defaultCustomizationKey);
      if (child != null) {
        activeCustomizations.put(child.getSlot(), child);
        if (ownedCustomizationIds.add(child.getId3())) {
          bumpCustomizationCount(child.getSlot());
        }
      }
    }


    // Load the users custom settings
    final List<Variant> customizationList = session.getDatabaseState().getCustomizations().get();
    // Stored rows load after the defaults, so a selected row replaces the default for its slot;
    // because that slot is already filled, the duplicate message is logged in that case too.
    // Unknown keys are logged and skipped.
    if (customizationList != null) {
      for (int j = 0, sz = customizationList.size(); j < sz; j++) {
        final Variant variant = customizationList.get(j);
        SlotItem child = customizations.findSlotItem(variant.getKey());
        if (child == null) {
          Log2.errorWith("Attempt to load unknown customization from db '" + variant.getKey() + "'", this);
        } else {
          // add returns false for an id already owned, for example a default loaded above, so the
          // counter is not bumped twice.
          if (ownedCustomizationIds.add(child.getId3())) {
            bumpCustomizationCount(child.getSlot());
          }
          if (variant.isSelected()) {
            SlotItem test = activeCustomizations.get(child.getSlot());
            if (test != null) {
              Log2.errorWith("Multiple customizations found active for '" + child.getSlot() + "'", this);
            }
            activeCustomizations.put(child.getSlot(), child);
          }
        }
      }
    }


    // Cosmetic rows follow the same rules, except that selected ones are appended to their part's
    // list, so several can be active per part and they keep the stored order.
    final List<Variant> list = session.getDatabaseState().getCosmetics().get();
    if (list != null) {
      for (int j = 0, sz = list.size(); j < sz; j++) {
        final Variant variant = list.get(j);
        LayeredItem layeredItem = customizations.findLayeredItem(variant.getKey());
        if (layeredItem == null) {
          Log2.errorWith("Attempt to load unknown cosmetic from db '" + variant.getKey() + "'", this);
        } else {
          if (ownedCosmeticIds.add(layeredItem.getId2())) {
            bumpCosmeticCount(layeredItem.getLayer());
          }

          if (variant.isSelected()) {
            List<LayeredItem> cosmeticsList = cosmeticsBySlot.get(layeredItem.getLayer());
            if (cosmeticsList == null) {
              cosmeticsList = new ArrayList<>();
              cosmeticsBySlot.put(layeredItem.getLayer(), cosmeticsList);
            }

            cosmeticsList.add(layeredItem);
            activeCosmeticIds.add(layeredItem.getId2());
          }

        }
      }
    }
  }

  public boolean isActiveCosmetic(LayeredItem c) {
    return activeCosmeticIds.contains(c.getId2());
  }

  public boolean isActiveCustomization(SlotItem c) {
    // Only the item currently selected for c's own slot is compared, by id.
    final SlotItem customization = activeCustomizations.get(c.getSlot());
    if (customization == null) {
      return false;
    }
    return customization.getId3().equals(c.getId3());
  }

  public boolean isPreviewingCosmetic(LayeredItem c) {
    return previewIds.contains(c.getId2());
  }

  @Override
  public void onStart(GameSession2<?> session) {

  }

  /**
   * Same comparison as isActiveCustomization, made against the pending map.
   */
  public boolean isPendingCustomization(SlotItem c) {
    final SlotItem customization = pendingCustomizations.get(c.getSlot());
    if (customization == null) {
      return false;
    }
    return customization.getId3().equals(c.getId3());
  }

  public boolean isOwnedCosmetic(LayeredItem c) {
    return ownedCosmeticIds.contains(c.getId2());
  }

  public boolean isOwnedCustomization(SlotItem c) {
    return ownedCustomizationIds.contains(c.getId3());
  }

  /**
   * Logs and returns if the id is not active; otherwise it removes the first entry with the same
   * id from the item's own layer list and drops the id from the active set.
   */
  public void deactivateCosmetic(LayeredItem s) {
    if (!activeCosmeticIds.contains(s.getId2())) {
      Log2.errorWith("Attempt to deactivate cosmetic that is NOT active", this);
      return;
    }
    final List<LayeredItem> list = cosmeticsBySlot.get(s.getLayer());
    if (list == null) {
      return;
    }

    final int sz = list.size();
    // The loop breaks right after remove, because the list has shrunk and the cached size would
    // otherwise run the index past the end.
    for (int i = 0; i < sz; i++) {
      if (list.get(i).getId2().equals(s.getId2())) {
        list.remove(i);
        activeCosmeticIds.remove(s.getId2());
        break;
      }
    }
    this.dirty = true;
  }

  @Override
  public void onPreSave(GameSession2<?> session) {

  }

  /**
   * Mirrors deactivateCosmetic on the preview maps but leaves dirty unset, since previews are not
   * saved.
   */
  public void cancelPreview(LayeredItem s) {
    if (!previewIds.contains(s.getId2())) {
      Log2.errorWith("Attempt to un-preview cosmetic that is NOT preview", this);
      return;
    }
    final List<LayeredItem> list = previewsBySlot.get(s.getLayer());
    if (list == null) {
      return;
    }

    final int sz = list.size();
    for (int i = 0; i < sz; i++) {
      if (list.get(i).getId2().equals(s.getId2())) {
        list.remove(i);
        previewIds.remove(s.getId2());

        break;
      }
    }

  }

  public void removePending(SlotItem item) {
    // Removing by the item's slot clears whatever pending item that slot holds, even one with a
    // different id.
    pendingCustomizations.remove(item.getSlot());

  }

  /**
   * Replaces any selection in the item's slot and marks dirty; the owned set is not changed here.
   */
  public void setActiveCustomization(SlotItem item) {
    activeCustomizations.put(item.getSlot(), item);
    this.dirty = true;
  }

  public void addPending(SlotItem item) {
    // Replaces any pending item in the same slot; dirty is not set.
    pendingCustomizations.put(item.getSlot(), item);
  }

  /**
   * Returns true and bumps the part's owned count only when the id is new; a repeat returns false
   * and leaves the state unchanged.
   */
  public boolean addOwnedCosmetic(LayeredItem s) {
    if (ownedCosmeticIds.add(s.getId2())) {
      this.dirty = true;
      bumpCosmeticCount(s.getLayer());
      return true;
    }
    return false;
  }


  public boolean addOwnedCustomization(SlotItem item) {
    if (ownedCustomizationIds.add(item.getId3())) {
      this.dirty = true;
      bumpCustomizationCount(item.getSlot());
      return true;
    }
    return false;
  }

  /**
   * Appends to the end of the part's list, creating the list on first use; that position decides
   * the number onSave gives this item.
   */
  public void activateCosmetic(LayeredItem s) {
    if (activeCosmeticIds.contains(s.getId2())) {
      Log2.errorWith("Attempt to activate cosmetic that is already active", this);
      return;
    }
    List<LayeredItem> list = cosmeticsBySlot.get(s.getLayer());
    if (list == null) {
      list = new ArrayList<>();
      cosmeticsBySlot.put(s.getLayer(), list);
    }
    list.add(s);
    activeCosmeticIds.add(s.getId2());
    this.dirty = true;
  }


  public void previewCosmetic(LayeredItem s) {
    if (previewIds.contains(s.getId2())) {
      Log2.errorWith("Attempt to preview cosmetic that is already active", this);
      return;
    }
    List<LayeredItem> list = previewsBySlot.get(s.getLayer());
    if (list == null) {
      list = new ArrayList<>();
      previewsBySlot.put(s.getLayer(), list);
    }
    list.add(s);
    previewIds.add(s.getId2());
  }

  /**
   * Also drops pending customizations, so one call resets every unsaved choice while selected and
   * owned state stay.
   */
  public void clearPreviews() {
    previewIds.clear();
    previewsBySlot.clear();
    pendingCustomizations.clear();
  }

  /**
   * Returns the stored list itself, so changes made by a caller alter this state; a part with
   * nothing selected gets an immutable empty list.
   */
  public List<LayeredItem> getActiveCosmetics(BodyPart slot) {
    List<LayeredItem> list = cosmeticsBySlot.get(slot);
    if (list == null) {
      return Collections.emptyList();
    }
    return list;
  }

  public SlotItem getActiveCustomization(ItemSlot slot) {
    return activeCustomizations.get(slot);
  }

  @Override
  public void onSave(GameSession2<?> session) {
    // The flag is cleared before writing, so a second call with no changes in between writes
    // nothing.
    if (!this.dirty) {
      return;
    }
    this.dirty = false;


    // Customizations are written selected first with a third argument of 0, then each owned id
    // that is not selected, marked unselected.
    Set<String> activeCustomizationIds = new HashSet<>();
    List<Variant> customizationList = new ArrayList<>();
    for (SlotItem s : this.activeCustomizations.values()) {
      customizationList.add(Variant.obtain(s.getId3(), true, 0));
      activeCustomizationIds.add(s.getId3());
    }
    for (String s : this.ownedCustomizationIds) {
      if (activeCustomizationIds.contains(s)) {
        continue;
      }
      customizationList.add(Variant.obtain(s, false, 0));
    }

    session.getDatabaseState().getCustomizations().clear();
    session.getDatabaseState().getCustomizations().put(customizationList);


    List<Variant> variantsList = new ArrayList<>();
    // counter runs across all parts, so selected cosmetics get 0, 1, 2 and so on in map iteration
    // order, then list order. For example, lists [a, b] and [c] visited in that order give a=0,
    // b=1, c=2; owned unselected ones all get 0.
    int counter = 0;
    for (List<LayeredItem> e : cosmeticsBySlot.values()) {
      for (int i = 0, sz = e.size(); i < sz; i++, counter++) {
        LayeredItem layeredItem = e.get(i);
        Variant n = Variant.obtain(layeredItem.getId2(), true, counter);
        variantsList.add(n);
      }
    }

    for (String s : this.ownedCosmeticIds) {
      if (activeCosmeticIds.contains(s)) {
        continue;
      }
      variantsList.add(Variant.obtain(s, false, 0));
    }

    session.getDatabaseState().getCosmetics().clear();
    session.getDatabaseState().getCosmetics().put(variantsList);
  }

  public ItemCatalog getCustomizations() {
    return store.getItemCatalog();
  }

  public List<LayeredItem> getPreviewCosmetics(BodyPart slot) {
    List<LayeredItem> list = previewsBySlot.get(slot);
    if (list == null) {
      return Collections.emptyList();
    }
    return list;
  }

  public SlotItem getPendingCustomization(ItemSlot slot) {
    return pendingCustomizations.get(slot);
  }

  /**
   * Counts every layered item the catalog has for the part, owned or not; getSlotCount gives the
   * owned number. A null part gives 0.
   */
  public int countCosmetics(BodyPart bp) {
    if (bp == null) {
      return 0;
    }
    final List<LayeredItem> layeredItems = store.getItemCatalog().getLayeredItems(bp);
    return layeredItems.size();
  }

  /**
   * Catalog count of slot items for the ItemSlot, the catalog-wide counterpart of
   * getCustomizationCount.
   */
  public int countCosmeticsFor(ItemSlot c) {
    if (c == null) {
      return 0;
    }
    final List<SlotItem> slotItems = store.getItemCatalog().getSlotItems(c);
    return slotItems.size();
  }

  /**
   * Owned count kept by bumpCosmeticCount; a part with nothing owned, or a null part, gives 0.
   */
  public int getSlotCount(BodyPart slot) {
    if (slot == null) {
      return 0;
    }
    Integer e = slotCounts.get(slot);
    if (e == null) {
      return 0;
    }
    return e;
  }

  public int getCustomizationCount(ItemSlot ci) {
    if (ci == null) {
      return 0;
    }
    Integer e = customizationCounts.get(ci);
    if (e == null) {
      return 0;
    }
    return e;
  }
}
