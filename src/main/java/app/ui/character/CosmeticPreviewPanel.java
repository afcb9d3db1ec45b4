/*
 * Shows a cosmetic preview area in one of two modes: a slot summary (a heading key plus a
 * used/total count), set through setSlot, or one item's details (subtitle, icon, Unlocked/Locked
 * status, badges and preview buttons), set through setItem. Both setters clear the other mode's
 * fields and call refresh, which picks the mode by whether itemKey is non-null and enables or
 * highlights widgets to match. Dragging the common border calls toggleItem, and pressing either
 * preview button calls togglePreview. Each asks the AvatarAppearance for ownership, active and
 * preview state, changes it, then refreshes, dismisses or closes the host ItemMenuPanel.
 * setVisible adds the widgets to the MenuManager and removes them again.
 */
package app.ui.character;

import app.animation.model.AnimationClip;
import app.animation.model.AnimationLibrary;
import app.avatar.ItemSlot;
import app.avatar.LayeredItem;
import app.avatar.SlotItem;
import app.creature.BodyPart;
import app.game.session.GameSession2;
import app.geometry.Direction;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.HudTexture;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.services.GameServices;
import app.state.AvatarAppearance;
import app.state.CameraController;
import app.state.MenuManager;
import app.text.font.TextRegion;
import app.ui.menu.BorderStyle;
import app.ui.menu.ConfigurableWidget;
import app.ui.menu.LocalizedButton;
import app.ui.menu.MenuBorder;
import app.ui.menu.SwitchableWidget;
import app.ui.menu.TextWidget;
import app.ui.menu.Visibility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CosmeticPreviewPanel implements Visibility
{

  private static final Color HEADING_ROW_TYPE = Color.RED;

  private static final Color MIDDLE_ROW_TYPE = Color.BRIGHT;

  private static final Color BOTTOM_ROW_TYPE = Color.WHITE;

  private boolean visible = false;

  private final ItemMenuPanel host;

  private final MenuManager container;

  private final AvatarAppearance manager;

  /**
   * The item shown in item mode, null in slot mode. Like the three fields below it is volatile, so
   * a refresh on another thread sees the latest setter write.
   */
  private volatile app.avatar.Appearance item;

  /**
   * A non-null value selects slot mode in refresh; setItem clears it.
   */
  private volatile String itemKey;

  /**
   * In slot mode the count uses slot when it is set, otherwise equipment; with both null the count
   * label is hidden.
   */
  private volatile BodyPart slot;

  private volatile ItemSlot equipment;

  private final ConfigurableWidget headingLabel;

  private final ConfigurableWidget countLabel;

  private final ConfigurableWidget logLabel;

  private final ConfigurableWidget detailLabel;

  private final ConfigurableWidget statusLabel;

  private final MenuBorder frameBorder;

  private final MenuBorder commonBorder;

  private final SwitchableWidget infoBackground;

  private final LocalizedButton lockedBadge;

  private final LocalizedButton activeBadge;

  private final LocalizedButton previewButton;

  private final LocalizedButton previewActiveButton;

  /**
   * The widgets that setVisible shows and registers together; the two borders are kept out of this
   * list and shown separately.
   */
  private final List<Entity> components;

  public CosmeticPreviewPanel(final ItemMenuPanel host, final MenuManager container, final CameraController<?> camera,
                              final AvatarAppearance manager, final GameServices services, final Rect bounds, final float headingScale,
                              final float logScale, final float textScale, final float metaScale)

  {
    this.host = host;
    this.container = container;
    this.manager = manager;
    final float aspect = camera.getAspectRatio();

    // Every other area is derived from this inset, which is 90% of the bounds' width and 95% of
    // their height about the centre.
    final Rect innerBounds = bounds.scaleAboutCenter(0.9F, 0.95F);
    final Rect headingBounds = innerBounds.copy();

    final Rect countBounds = innerBounds.cellAt(2, 2, 3, 3);

    // square info area, pinned to the left edge just inside the border
    final Rect infoSquare = innerBounds.scaleWidthToHeightOver(aspect).scaleAboutCenter(0.9F, 0.9F);
    // This is the height left over around the square, and half of it goes below the square so it
    // sits centred vertically. For example, a 0.36-high square in a 0.40-high area leaves 0.04, so
    // the square starts 0.02 above the bottom.
    final float infoGap = innerBounds.getHeight() - infoSquare.getHeight();
    // The x offset is twice the border edge thickness divided by the aspect ratio, keeping the
    // square clear of the border's left edge.
    final Rect infoBounds =
            infoSquare.anchorMinAt(innerBounds.getMin().getX() + (MenuBorder.getEdgeThickness() / aspect) * 2.0F, innerBounds.getMin().getY() + infoGap / 2.0F);

    // square preview button area, pinned to the right edge just inside the border
    final Rect previewSquare = innerBounds.scaleWidthToHeightOver(aspect).scaleAboutCenter(0.9F, 0.9F);
    final float previewGap = innerBounds.getHeight() - previewSquare.getHeight();
    // Mirrors the info square: the max corner is set in from the right and top by the same
    // amounts.
    final Rect previewBounds =
            previewSquare.anchorMaxAt(innerBounds.getMax().getX() - (MenuBorder.getEdgeThickness() / aspect) * 2.0F, innerBounds.getMax().getY() - previewGap / 2.0F);
    // Three equal rows of this column hold the log, detail and status text. Each row is moved so
    // it starts 0.03 to the right of the info square's right edge, keeping the text clear of the
    // icon.
    final Rect textColumn = innerBounds.scaleAboutCenter(0.9F, 1.0F);
    final Rect logCell = textColumn.cellAt(0, 0, 1, 3);
    final Rect logBounds = logCell.anchorMinAt(infoBounds.getMax().getX() + 0.03F, logCell.getMin().getY());
    final Rect detailCell = textColumn.cellAt(0, 1, 1, 3);
    final Rect detailBounds = detailCell.anchorMinAt(infoBounds.getMax().getX() + 0.03F, detailCell.getMin().getY());
    final Rect statusCell = textColumn.cellAt(0, 2, 1, 3);
    final Rect statusBounds = statusCell.anchorMinAt(infoBounds.getMax().getX() + 0.03F, statusCell.getMin().getY());
    // The badges sit in opposite corner cells of a 3-by-3 grid over the info square: locked at
    // (2,0), active at (0,2).
    final Rect lockedBadgeBounds = infoBounds.cellAt(2, 0, 3, 3);
    final Rect activeBadgeBounds = infoBounds.cellAt(0, 2, 3, 3);

    // The heading and count use the HEADING text region; the other three labels use LOG and differ
    // only by scale and row.
    this.headingLabel = new ConfigurableWidget(HEADING_ROW_TYPE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
            TextRegion.HEADING, headingScale, headingBounds,
            null)
    {
      @Override
      public boolean isRemoved()
      {
        return true;
      }
    };

    this.countLabel = new ConfigurableWidget(MIDDLE_ROW_TYPE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
            TextRegion.HEADING, textScale, countBounds,
            null)
    {
      @Override
      public boolean isRemoved()
      {
        return true;
      }
    };

    this.logLabel = new ConfigurableWidget(BOTTOM_ROW_TYPE, HorizontalAlignment.LEFT, VerticalAlignment.CENTER,
            TextRegion.LOG, logScale, logBounds,
            null)
    {
      @Override
      public boolean isRemoved()
      {
        return true;
      }
    };

    this.detailLabel = new ConfigurableWidget(BOTTOM_ROW_TYPE, HorizontalAlignment.LEFT, VerticalAlignment.CENTER,
            TextRegion.LOG, textScale, detailBounds, null)
    {
      @Override
      public boolean isRemoved()
      {
        return true;
      }
    };

    this.statusLabel = new ConfigurableWidget(BOTTOM_ROW_TYPE, HorizontalAlignment.LEFT, VerticalAlignment.CENTER,
            TextRegion.LOG, textScale, statusBounds, null)
    {
      @Override
      public boolean isRemoved()
      {
        return true;
      }
    };

    // Two borders cover the same area: refresh enables frameBorder in slot mode and commonBorder
    // in item mode.
    this.frameBorder =
            new MenuBorder(container, camera, innerBounds, MenuGraphic.UNKNOWN_BORDER_CENTER, BorderStyle.UNKNOWN);
    this.commonBorder =
            new MenuBorder(container, camera, innerBounds, MenuGraphic.COMMON_BORDER_CENTER, BorderStyle.COMMON)
            {
              // Dragging on the common border runs toggleItem for the item currently shown.
              @Override
              protected void onDragged(final GameSession2<?> session, final float x, final float y)
              {
                CosmeticPreviewPanel.this.toggleItem(session);
              }

              @Override
              protected boolean canInteract()
              {
                return !this.isEnabled();
              }
            };

    this.infoBackground = new SwitchableWidget(infoBounds, MenuGraphic.ITEM_INFO_BACKGROUND)
    {
      @Override
      public boolean isRemoved()
      {
        return true;
      }
    };

    this.lockedBadge =
            new LocalizedButton(container, services, lockedBadgeBounds, HudTexture.COSMETIC_LOCKED_BADGE, false)
    {
      @Override
      public boolean isRemoved()
      {
        return true;
      }
    };

    this.activeBadge =
            new LocalizedButton(container, services, activeBadgeBounds, HudTexture.COSMETIC_ACTIVE_BADGE, false)
    {
      @Override
      public boolean isRemoved()
      {
        return true;
      }
    };

    this.previewButton = new LocalizedButton(container, services, previewBounds, HudTexture.PREVIEW_COSMETIC, false)
    {
      // Both preview buttons share previewBounds and both call togglePreview. For a locked item
      // refresh highlights exactly one of them, and they are the only components here whose
      // isRemoved returns false.
      @Override
      protected void onActivate(final GameSession2<?> session, final float x, final float y)
      {
        CosmeticPreviewPanel.this.togglePreview(session);
      }

      @Override
      public boolean isRemoved()
      {
        return false;
      }
    };

    this.previewActiveButton = new LocalizedButton(container, services, previewBounds, HudTexture.PREVIEW_COSMETIC_ACTIVE, false)
    {
      @Override
      protected void onActivate(final GameSession2<?> session, final float x, final float y)
      {
        CosmeticPreviewPanel.this.togglePreview(session);
      }

      @Override
      public boolean isRemoved()
      {
        return false;
      }
    };

    // The list is wrapped read-only so setVisible can walk it and pass it to the container knowing
    // its contents stay fixed.
    final List<Entity> list = new ArrayList<Entity>();
    list.add(this.headingLabel);
    list.add(this.countLabel);
    list.add(this.logLabel);
    list.add(this.detailLabel);
    list.add(this.statusLabel);
    list.add(this.lockedBadge);
    list.add(this.activeBadge);
    list.add(this.previewButton);
    list.add(this.previewActiveButton);
    list.add(this.infoBackground);
    this.components = Collections.unmodifiableList(list);
  }

  /**
   * Clears the item, slot and equipment and turns off the labels, background, badges, borders and
   * preview highlights. itemKey is kept and countLabel is left as it was.
   */
  public void reset()
  {
    this.item = null;
    this.slot = null;
    this.equipment = null;

    this.headingLabel.setEnabled(false);
    this.logLabel.setEnabled(false);
    this.statusLabel.setEnabled(false);
    this.detailLabel.setEnabled(false);
    this.infoBackground.setEnabled(false);
    this.lockedBadge.setHighlighted(false);
    this.activeBadge.setHighlighted(false);
    this.frameBorder.setVisible(false);
    this.commonBorder.setVisible(false);
    this.previewButton.setHighlighted(false);
    this.previewActiveButton.setHighlighted(false);
  }

  /**
   * An owned LayeredItem flips between active and inactive, then the panel refreshes and the host
   * is dismissed. An owned SlotItem becomes the active customization and the host closes; if it is
   * already active, nothing happens. Any item that is not owned falls through to the host's item
   * action menu, which is shown for it.
   */
  protected void toggleItem(final GameSession2<?> session)
  {
    // In slot mode there is no item, so there is nothing to act on.
    if (this.item == null)
    {
      return;
    }
    if (this.item instanceof LayeredItem)
    {
      final LayeredItem item = (LayeredItem) this.item;
      if (this.manager.isOwnedCosmetic(item))
      {
        if (this.manager.isActiveCosmetic(item))
        {
          this.manager.deactivateCosmetic(item);
        }
        else
        {
          this.manager.activateCosmetic(item);
        }
        this.refresh(session);
        this.host.dismiss(session);
        // Returning here keeps owned items from reaching the item menu below.
        return;
      }
    }
    else
    {
      final SlotItem item2 = (SlotItem) this.item;
      if (this.manager.isOwnedCustomization(item2))
      {
        if (!this.manager.isActiveCustomization(item2))
        {
          this.manager.setActiveCustomization(item2);
          this.host.close(session);
        }
        return;
      }
    }
    // locked item: open the item menu for it
    final ItemActionMenu menu = this.host.getItemMenu();
    menu.showItem(session, this.item);
    menu.setVisible(true);
  }

  /**
   * Owned items return at once, because preview state is only changed for locked ones. A
   * LayeredItem flips between previewing and not, then the panel refreshes and the host is
   * dismissed. A SlotItem is added to or removed from the pending customizations and the host
   * closes, without a refresh here.
   */
  protected void togglePreview(final GameSession2<?> session)
  {
    if (this.item == null)
    {
      return;
    }
    if (this.item instanceof LayeredItem)
    {
      final LayeredItem item = (LayeredItem) this.item;
      if (this.manager.isOwnedCosmetic(item))
      {
        return;
      }
      if (this.manager.isPreviewingCosmetic(item))
      {
        this.manager.cancelPreview(item);
      }
      else
      {
        this.manager.previewCosmetic(item);
      }
      this.refresh(session);
      this.host.dismiss(session);
    }
    else
    {
      final SlotItem item2 = (SlotItem) this.item;
      if (this.manager.isOwnedCustomization(item2))
      {
        return;
      }
      if (this.manager.isPendingCustomization(item2))
      {
        this.manager.removePending(item2);
      }
      else
      {
        this.manager.addPending(item2);
      }
      this.host.close(session);
    }
  }

  /**
   * In slot mode (itemKey set) the heading shows the key and the count shows used/total; for
   * example, getSlotCount 3 and countCosmetics 12 give "3/12". Otherwise the item labels,
   * background and common border are enabled, and the badges and preview buttons are set from
   * ownership state.
   */
  public void refresh(final GameSession2<?> session)
  {
    // Each volatile field is read once into a local, so the checks and uses below see one value
    // per field even if a setter runs meanwhile.
    final String itemKey = this.itemKey;
    final BodyPart slot = this.slot;
    final ItemSlot equipment = this.equipment;
    if (itemKey != null)
    {
      this.headingLabel.setEnabled(true);
      this.headingLabel.setText(itemKey);
      // A BodyPart slot takes precedence over an ItemSlot; with neither, the count label is
      // hidden.
      if (slot != null)
      {
        this.countLabel.setEnabled(true);
        final ConfigurableWidget countLabel = this.countLabel;
        final StringBuilder builder = new StringBuilder();
        final int current = this.manager.getSlotCount(slot);
        final int total = this.manager.countCosmetics(slot);
        ((TextWidget) countLabel).setText(builder.append(current).append("/").append(total).toString());
      }
      else if (equipment != null)
      {
        this.countLabel.setEnabled(true);
        final ConfigurableWidget countLabel2 = this.countLabel;
        final StringBuilder builder = new StringBuilder();
        final int current = this.manager.getCustomizationCount(equipment);
        final int total = this.manager.countCosmeticsFor(equipment);
        ((TextWidget) countLabel2).setText(builder.append(current).append("/").append(total).toString());
      }
      else
      {
        this.countLabel.setEnabled(false);
      }
      // Slot mode turns off every item-mode widget and highlight so nothing from a previously
      // shown item stays on screen.
      this.frameBorder.setEnabled(true);
      this.logLabel.setEnabled(false);
      this.statusLabel.setEnabled(false);
      this.detailLabel.setEnabled(false);
      this.infoBackground.setEnabled(false);
      this.commonBorder.setEnabled(false);
      this.lockedBadge.setHighlighted(false);
      this.activeBadge.setHighlighted(false);
      this.previewButton.setHighlighted(false);
      this.previewActiveButton.setHighlighted(false);
      return;
    }
    final app.avatar.Appearance item = this.item;
    this.headingLabel.setEnabled(false);
    this.countLabel.setEnabled(false);
    this.frameBorder.setEnabled(false);
    this.logLabel.setEnabled(true);
    this.statusLabel.setEnabled(true);
    this.detailLabel.setEnabled(true);
    this.infoBackground.setEnabled(true);
    this.commonBorder.setEnabled(true);
    this.logLabel.setText(item.getSubtitle());
    final AnimationLibrary library = session.getGameServices().getAnimationLibrary();
    // The icon comes from the clip at the item's path first. Only when that path is null or finds
    // no clip is the side image for Direction.BELOW_Y tried, and the background gets a null icon
    // if both fail.
    AnimationClip sideImage2 = null;
    if (item.getPath() != null)
    {
      sideImage2 = library.getClip(item.getPath());
    }
    if (sideImage2 == null)
    {
      final String image = item.getSideImage(Direction.BELOW_Y);
      if (image != null)
      {
        sideImage2 = library.getClip(image);
      }
    }
    this.infoBackground.setIcon(sideImage2);
    boolean unlocked;
    boolean previewing;
    // previewing stays false for owned items, because preview or pending state is only queried
    // when the item is locked.
    boolean active = previewing = false;
    if (item instanceof LayeredItem)
    {
      final LayeredItem layeredItem = (LayeredItem) item;
      unlocked = this.manager.isOwnedCosmetic(layeredItem);
      active = this.manager.isActiveCosmetic(layeredItem);
      if (!unlocked)
      {
        previewing = this.manager.isPreviewingCosmetic(layeredItem);
      }
    }
    else
    {
      final SlotItem slotItem = (SlotItem) item;
      unlocked = this.manager.isOwnedCustomization(slotItem);
      active = this.manager.isActiveCustomization(slotItem);
      if (!unlocked)
      {
        previewing = this.manager.isPendingCustomization(slotItem);
      }
    }
    if (active)
    {
      this.activeBadge.setHighlighted(true);
    }
    else
    {
      this.activeBadge.setHighlighted(false);
    }
    // Owned items clear the locked badge and both preview highlights. Locked items highlight the
    // locked badge and the preview button that matches the previewing state; for example, a
    // pending SlotItem highlights previewActiveButton and not previewButton.
    if (unlocked)
    {
      this.statusLabel.setText("Unlocked");
      this.lockedBadge.setHighlighted(false);
      this.previewActiveButton.setHighlighted(false);
      this.previewButton.setHighlighted(false);
    }
    else
    {
      item.isFlipped();
      this.statusLabel.setText("Locked");
      this.lockedBadge.setHighlighted(true);
      this.previewActiveButton.setHighlighted(previewing);
      this.previewButton.setHighlighted(!previewing);
    }
  }

  /**
   * Switches to item mode: the slot-mode fields are cleared so refresh takes the item branch.
   */
  public void setItem(final GameSession2<?> session, final app.avatar.Appearance item)
  {
    this.item = item;
    this.itemKey = null;
    this.slot = null;
    this.equipment = null;
    this.refresh(session);
  }

  /**
   * Switches to slot mode by clearing the item; refresh takes the slot branch only while itemKey
   * is non-null.
   */
  public void setSlot(final GameSession2<?> session, final String itemKey, final BodyPart slot, final ItemSlot type)
  {
    this.item = null;
    this.itemKey = itemKey;
    this.slot = slot;
    this.equipment = type;
    this.refresh(session);
  }

  @Override
  public boolean isVisible()
  {
    return this.visible;
  }

  /**
   * Does nothing when the value is unchanged, so repeated calls don't add or remove the components
   * again. Showing marks each component visible, shows both borders, then registers the
   * components; hiding unregisters them first and then hides the borders.
   */
  @Override
  public void setVisible(final boolean value)
  {
    if (this.visible == value)
    {
      return;
    }
    this.visible = value;
    if (value)
    {
      for (int index = 0, count = this.components.size(); index < count; ++index)
      {
        this.components.get(index).setVisible2(true);
      }
      this.frameBorder.setVisible(true);
      this.commonBorder.setVisible(true);
      this.container.addMenus(this.components);
    }
    else
    {
      this.container.removeMenus(this.components);
      this.commonBorder.setVisible(false);
      this.frameBorder.setVisible(false);
    }
  }

}
