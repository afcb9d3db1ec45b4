/*
 * Builds a composite item tooltip and keeps it in step with one ItemInstance at a time. The
 * constructor computes every rectangle from the hitbox, camera aspect ratio and body-font metrics,
 * then creates all widgets once. After that, update(ItemInstance) only rewrites their text, icons,
 * colours and enabled flags. It uses buildStatsText for the header and detail rows and wraps the
 * description across a fixed set of lines. setVisible registers or removes the heading and the
 * fixed children list with the MenuManager, so update can run whether the panel is shown or
 * hidden.
 */
package app.ui.item.tooltip;

import app.animation.model.AnimationClip;
import app.geometry.Rect;
import app.game.session.GameSession2;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.ItemMenuLib;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.item.Item;
import app.item.ItemDefinition;
import app.item.ItemInstance;
import app.item.ItemLocation;
import app.item.ItemType;
import app.item.action.DiscoverButton;
import app.metrics.aggregate.MetricAggregator;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.CombatStat;
import app.render.color.Color;
import app.state.CameraController;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.MenuManager;
import app.text.font.FontMetrics;
import app.text.font.TextRegion;
import app.ui.inventory.popup.InventoryItemActor;
import app.ui.inventory.popup.ItemDetailPanel;
import app.ui.inventory.popup.ItemInfo;
import app.ui.menu.BorderStyle;
import app.ui.menu.CaptionLabel;
import app.ui.menu.ConfigurableWidget;
import app.ui.menu.IconButton;
import app.ui.menu.MenuBorder;
import app.ui.menu.Visibility;
import app.ui.stats.StatEntry;
import app.util.log.Log2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Composite HUD tooltip displaying a heading, item stats, enchantment and description lines for a particular
 * {@link ItemInstance}.
 * <p>
 * All sub-widgets are created once during construction; later updates only change their contents. The abstract
 * methods {@link #getTitle()} and {@link #updateContent()} are hooks for sub-classes; {@link #refresh()} delegates
 * to {@link #updateContent()}.
 */
public abstract class ItemTooltipPanel implements Visibility {
	/**
	 * textColor is the same white as defaultColor; enchantColor and curseColor are the same opaque
	 * red, and positiveColor is opaque green.
	 */
	private static final Color defaultColor = Color.WHITE;
	private static final Color textColor = defaultColor;
	private static final Color enchantColor = Color.of(1.0f, 0.0f, 0.0f, 1.0f);
	private static final Color positiveColor = Color.of(0.0f, 1.0f, 0.0f, 1.0f);
	private static final Color curseColor = Color.of(1.0f, 0.0f, 0.0f, 1.0f);

	/**
	 * Used to give the discover button and image widget their session, and by update to look up
	 * enchantments through getAchievementState().
	 */
	private final GameSession2<?> session;
	/**
	 * Provides fonts and registers the menus of this panel.
	 */
	private final MenuManager menuManager;

	/**
	 * Starts false, and setVisible acts only when the value changes, so the first setVisible(true)
	 * is what registers the menus.
	 */
	private boolean visible = false;
	private final ItemDiscovery itemDiscovery;
	/**
	 * Holds dynamicRowHeight and is passed as the text size of the subtitle label; textWidth holds
	 * valueWidth and is the size argument when update measures description text for wrapping.
	 */
	private final float borderWidth;
	private final float lineSpacing;
	private final float textWidth;

	/**
	 * Its enabled state defines compact mode (isCompact), which switches hoverPanel on and
	 * bottomBox off.
	 */
	private final DiscoverButton discoverButton;

	/**
	 * Built on the same rectangle as discoverButton, and enabled only while the panel is compact.
	 */
	private final MenuBorder hoverPanel;

	/**
	 * Both this and statsWidget sit on symbolRegion and receive the same ItemInstance in update.
	 */
	private final InventoryItemActor descriptionWidget;

	private final MenuBorder statsPanel;

	private final ItemInfo statsWidget;

	/**
	 * Null unless the constructor was asked to build the selected image, so every use checks for
	 * null.
	 */
	private final ItemDetailPanel imageWidget;

	/**
	 * Backdrop behind the heading; like headingLabel it is not in children and is shown and hidden
	 * directly by setVisible.
	 */
	private final MenuBorder idlePanel;
	/**
	 * Added with addMenuFirst in setVisible rather than through children, and its text is
	 * refreshed from getTitle on each update.
	 */
	private final ConfigurableWidget headingLabel;
	/**
	 * Only its children, not the border itself, join the children list, and only when
	 * includeHeaderBorder is true.
	 */
	private final MenuBorder bodyPanel;
	private final ConfigurableWidget subtitleLabel;
	private final IconButton topBox;
	private final IconButton bottomBox;
	private final CaptionLabel nameLabel;
	private final CaptionLabel levelLabel;
	private final StatEntry headerRow;
	private final CaptionLabel typeLabel;
	private final StatEntry detailRow;
	private final StatEntry footerRow;
	/**
	 * Number of description lines that fit in highlightReserved, fixed at construction.
	 */
	private final int lineCount;
	private final List<CaptionLabel> descriptionLines;
	/**
	 * Stat rows per column; with two columns statRows holds four entries.
	 */
	private final int statRowCount;
	private final List<StatEntry> statRows;
	/**
	 * Exact set of entities shown, hidden, added and removed together by setVisible; it is
	 * unmodifiable after construction.
	 */
	private final List<Entity> children;

	/**
	 * Convenience constructor that passes 10 as dynamicRowHeight, 12 as rowGap and 10 as
	 * valueWidth.
	 */
	public ItemTooltipPanel( GameSession2<?> session,
							 MenuManager menuManager,
							 CameraController camera,
							 ItemState itemState,
							 ItemDiscovery itemDiscovery,
							 Rect hitbox,
							 boolean show,
							 boolean includeHeaderBorder,
							 boolean buildSelectedImage ) {
		this(session, menuManager, camera, itemState, itemDiscovery, hitbox, show, includeHeaderBorder,
		     buildSelectedImage, 10, 12, 10);
	}

	/**
	 * dynamicRowHeight sizes the heading and subtitle text, rowGap sizes nameLabel text, and
	 * valueWidth sizes every other label, stat entry and font measurement.
	 */
	public ItemTooltipPanel( GameSession2<?> session,
							 MenuManager menuManager,
							 CameraController camera,
							 ItemState metadata,
							 ItemDiscovery itemDiscovery,
							 Rect hitbox,
							 boolean show,
							 boolean includeHeaderBorder,
							 boolean buildSelectedImage,
							 float dynamicRowHeight,
							 float rowGap,
							 float valueWidth ) {
		this.session = session;
		this.menuManager = menuManager;
		this.itemDiscovery = itemDiscovery;
		this.borderWidth = dynamicRowHeight;
		this.lineSpacing = rowGap;
		this.textWidth = valueWidth;
		/* ------------------------------------------------------------------
		 * 1. Derived sizing and layout math
		 * ------------------------------------------------------------------ */
		final FontMetrics headerFont = menuManager.getFont(TextRegion.BODY);
		// Height of one name line: the ascent of 'A' measured at rowGap plus the line height
		// measured at valueWidth.
		final float narrowRowHeight = headerFont.measureAscent('A', rowGap) + headerFont.measureLineHeight(valueWidth);
		// One body line at valueWidth; a description row is two of these, so with spacingHeight 10
		// a row is 20.
		final float spacingHeight = headerFont.measureAscent('A', valueWidth) + headerFont.measureLineHeight(valueWidth);
		final float descriptionRowHeight = spacingHeight * 2;

		/* ------------------------------------------------------------------
		 * 2. Slice fundamental parent rectangles
		 * ------------------------------------------------------------------ */
		final Rect header = hitbox.splitY(0.1f, true);
		final Rect footer = hitbox.splitY(0.1f, false);
		// Footer with its max Y lowered by the header height plus one and a half name lines; with
		// header height 20 and narrowRowHeight 8 it drops by 32, leaving room for the header and
		// name strip.
		final Rect leftDetailRegion = Rect.of(footer.getMin()
		                                            .getX(),
		                                      footer.getMin()
		                                            .getY(),
		                                      footer.getMax()
		                                            .getX(),
		                                      footer.getMax()
		                                            .getY() - (header.getHeight() + narrowRowHeight + narrowRowHeight / 2));

		/* ------------------------------------------------------------------
		 * 3. Precompute reusable child regions
		 * ------------------------------------------------------------------ */
		/* ----------------------------------------------------------------
		 * 3a. Header block (top bar).
		 * ---------------------------------------------------------------- */
		final Rect headerRegion = header.scaleAboutCenterAndRelease(0.8f, 1);
		// formattedName is placed a full headerRegionHeight below the header's bottom; the
		// subtitle band built later fills that gap.
		final float headerRegionHeight = headerRegion.getHeight();

		// Strip 1.5 narrowRowHeight tall, ending one header height below headerRegion; for example
		// with min Y 100, height 20 and narrowRowHeight 8, it spans Y 68 to 80.
		final Rect formattedName = Rect.of(headerRegion.getMin()
		                                               .getX(),
		                                   headerRegion.getMin()
		                                               .getY() - headerRegionHeight - narrowRowHeight - narrowRowHeight / 2,
		                                   headerRegion.getMax()
		                                               .getX(),
		                                   headerRegion.getMin()
		                                               .getY() - headerRegionHeight);
		// Heading text and its idle backdrop use this 70%-wide centre of the header region.
		final Rect contents = headerRegion.scaleAboutCenter(0.7f, 1);

		/* ----------------------------------------------------------------
		 * 3b. Body block (main details).
		 * ---------------------------------------------------------------- */
		final Rect statsAndFlavor = leftDetailRegion.sliceY(0, 2);

		// leftDetailRegion is cut into two Y halves: slice 0 holds the icon and stats, slice 1 the
		// rarity, stat-row and description area.
		final Rect rarityBox = leftDetailRegion.sliceY(1, 2);
		// bodyContents also anchors the icon's X position and the shared discover/hover rectangle.
		final Rect bodyContents = rarityBox.scaleAboutCenter(0.95f, 1);

		/* ----------------------------------------------------------------
		 * 3c. Identity block (item icon).
		 * ---------------------------------------------------------------- */
		final Rect headerInternal = statsAndFlavor.sliceX(0, 3)
		                                          .scaleHeight(camera.getAspectRatio());
		// One third of the upper half's width, with height scaled by the aspect ratio, then moved
		// so its min X matches bodyContents.
		final Rect regionIdentity = headerInternal.anchorMinAtAndRelease(bodyContents.getMin()
		                                                                             .getX(), headerInternal.getMin()
		                                                                                                 .getY());
		// Icon widgets use the inner 80% of the identity box, and the rarity border frames the
		// full box.
		final Rect symbolRegion = regionIdentity.scaleAboutCenter(0.8f, 0.8f);

		/* ----------------------------------------------------------------
		 * 3d. Stats block beside the icon.
		 * ---------------------------------------------------------------- */
		final Rect regionContext = statsAndFlavor.splitX(regionIdentity.getWidth() / statsAndFlavor.getWidth(), false);

		/* ----------------------------------------------------------------
		 * 3e. Stat rows and description lines.
		 * ---------------------------------------------------------------- */
		final Rect highlightStem = rarityBox.splitY(0.9f, true)
		                                    .scaleAboutCenterAndRelease(0.9f, 1);
		// Band two description rows (four body lines) tall ending one body line below the top of
		// highlightStem; with spacingHeight 10 and top Y 200 it spans Y 150 to 190, and it holds
		// the four stat rows.
		final Rect highlightSpine = Rect.of(highlightStem.getMin()
		                                                 .getX(), highlightStem.getMax()
		                                                                    .getY() - descriptionRowHeight * 2 - spacingHeight, highlightStem.getMax()
		                                                                                                                                  .getX(), highlightStem.getMax()
		                                                                                                                                                     .getY() - spacingHeight)
		                        .scaleAboutCenter(0.95f, 1);
		// Runs from the bottom of rarityBox up to the top of highlightSpine, so the description
		// lines overlap the stat-row band.
		final Rect highlightReserved = Rect.of(highlightSpine.getMin()
		                                                     .getX(), rarityBox.getMin()
		                                                                    .getY(), highlightSpine.getMax()
		                                                                                        .getX(), highlightSpine.getMax()
		                                                                                                            .getY());

		// Shared by discoverButton and hoverPanel, so the hover border frames the discover button.
		final Rect alfa = bodyContents.scaleAboutCenter(0.4f, 0.6f)
		                              .scaleWidthToHeightOverAndRelease(camera.getAspectRatio());

		/* ------------------------------------------------------------------
		 * 4. Widget creation
		 * ------------------------------------------------------------------ */
		this.discoverButton = new DiscoverButton(camera, menuManager, this, alfa);
		// Anonymous subclass so the hover border appears only in compact mode.
		this.hoverPanel = new MenuBorder(menuManager, camera, alfa, null, BorderStyle.HOVER) {
			@Override
			protected boolean isEnabled() {
				return super.isEnabled() && ItemTooltipPanel.this.isCompact();
			}
		};
		// Both this and statsWidget take the ItemState named metadata here, not the session's item
		// definitions.
		this.descriptionWidget = new InventoryItemActor(symbolRegion, null, itemDiscovery, metadata);
		this.statsPanel = new MenuBorder(menuManager, camera, regionIdentity, null, BorderStyle.IDLE);
		this.statsWidget = new ItemInfo(symbolRegion, itemDiscovery, metadata);

		// The image widget occupies one cell of a 3 by 3 grid laid over symbolRegion.
		if ( buildSelectedImage ) {
			final Rect rect = symbolRegion.cellAt(0, 0, 3, 3);
			ItemDetailPanel backgroundBarWidget = new ItemDetailPanel(session, rect);
			this.imageWidget = backgroundBarWidget;
		} else {
			this.imageWidget = null;
		}

		/*
		 * Backdrop behind the heading.
		 */
		this.idlePanel = new MenuBorder(menuManager, camera, contents, MenuGraphic.INVENTORY_TAB_MENU_BACKGROUND, BorderStyle.IDLE);

		/*
		 * Primary heading in the visual header.
		 */
		this.headingLabel = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.CENTER,
												   VerticalAlignment.CENTER,
												   TextRegion.HEADING, dynamicRowHeight, contents, null);

		/*
		 * Optional secondary heading displayed directly beneath the main title. The widget is always allocated but
		 * disabled when the subtitle is {@code null}.
		 */
		Rect bounds = headerRegion.scaleAboutCenter(0.7f, 1);
		// Shifted by minus its own height into the band between the heading and formattedName.
		bounds = bounds.translateAndRelease(0, -bounds.getHeight());
		// Uses the same background graphic as idlePanel so the subtitle band matches the heading
		// band.
		this.bodyPanel = new MenuBorder(menuManager, camera, bounds, MenuGraphic.INVENTORY_TAB_MENU_BACKGROUND, BorderStyle.IDLE);

		// Text size is borderWidth, the same dynamicRowHeight used by the heading.
		this.subtitleLabel = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.CENTER,
													VerticalAlignment.CENTER,
													TextRegion.HEADING, borderWidth, bounds, null);

		/* ----------------------------------------------------------------
		 * 4c. Section backgrounds.
		 * ---------------------------------------------------------------- */
		final MenuGraphic section = MenuGraphic.SECTION_BACKGROUND;
		// topBox is a non-interactive background: its onActivate does nothing and it is only
		// toggled active by update.
		final Rect innerRegion = regionContext.scaleAboutCenter(0.9f, 0.9f);
		this.topBox = new IconButton(innerRegion, null, section, false) {
			@Override
			protected void onActivate( GameSession2<?> actor, float worldX, float worldY ) { }
		};

		// Unlike hoverPanel, this background is hidden in compact mode, so at most one of the two
		// shows.
		final Rect bottomRegion = bodyContents.scaleAboutCenter(0.98f, 0.85f);
		this.bottomBox = new IconButton(bottomRegion, null, MenuGraphic.SECTION_BACKGROUND, false) {
			@Override
			protected void onActivate( GameSession2<?> actor, float worldX, float worldY ) { }

			@Override
			public boolean isEnabled() {
				// Hidden while the panel is in compact mode.
				return super.isEnabled() && !ItemTooltipPanel.this.isCompact();
			}
		};
		// Rows beside the icon are quarter slices of this rectangle: levelLabel takes the second
		// eighth, headerRow quarter 1, detailRow quarter 2 and footerRow quarter 3.
		final Rect linkedDowns = regionContext.scaleAboutCenter(0.9f, 1.0f);
		// Name text uses rowGap as its size, matching the narrowRowHeight measurement that sized
		// formattedName.
		this.nameLabel = new CaptionLabel(defaultColor, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, TextRegion.BODY,
										  rowGap, formattedName, null);
		this.levelLabel = new CaptionLabel(textColor, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, TextRegion.BODY, valueWidth,
										   linkedDowns.sliceY(1, 8), null);

		this.headerRow = new StatEntry(camera, menuManager, linkedDowns.sliceY(1, 4), valueWidth,
									   valueWidth);

		// Shares headerRow's rectangle; update leaves one of them empty, showing "Unknown Stats"
		// here only while the item is not identified.
		this.typeLabel = new CaptionLabel(enchantColor, HorizontalAlignment.LEFT, VerticalAlignment.CENTER, TextRegion.BODY, valueWidth,
										  linkedDowns.sliceY(1, 4), null);
		this.detailRow = new StatEntry(camera, menuManager, linkedDowns.sliceY(2, 4), valueWidth,
									   valueWidth);
		this.footerRow = new StatEntry(camera, menuManager, linkedDowns.sliceY(3, 4), valueWidth,
									   valueWidth);

		// Floor of the reserved height over one body line, plus one; a height of 95 with
		// spacingHeight 10 gives 9 + 1 = 10 lines of 9.5 each.
		this.lineCount = (int) (highlightReserved.getHeight() / spacingHeight) + 1;
		List<CaptionLabel> descriptionWidgets = new ArrayList<>();
		for (int i = 0; i < lineCount; i++)
			descriptionWidgets.add(
					new CaptionLabel(textColor, HorizontalAlignment.LEFT, VerticalAlignment.CENTER, TextRegion.BODY, valueWidth,
									 highlightReserved.sliceY(i, lineCount), null));
		this.descriptionLines = Collections.unmodifiableList(descriptionWidgets);

		// Rows are added column by column, so indices 0 and 1 fill the first column and 2 and 3
		// the second; fillStatRows writes them in that order.
		this.statRowCount = 2;
		List<StatEntry> statEntries = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			final Rect column = highlightSpine.sliceX(i, 2);
			for (int r = 0; r < statRowCount; r++) {
				final Rect entryBounds = column.sliceY(r, statRowCount);
				statEntries.add(new StatEntry(camera, menuManager, entryBounds, valueWidth, valueWidth));
			}
		}
		this.statRows = Collections.unmodifiableList(statEntries);

		/* ----------------------------------------------------------------
		 * 5. Assemble the ordered child list.
		 * ---------------------------------------------------------------- */
		List<Entity> list = new ArrayList<>();
		// With includeHeaderBorder false neither the subtitle nor its border is ever shown, though
		// setSubtitle still updates the label.
		if ( includeHeaderBorder ) {
			list.add(subtitleLabel);
			list.addAll(bodyPanel.getChildren());
		}
		// Everything in this list is toggled by setVisible through setVisible2 and passed to
		// addMenus or removeMenus.
		list.add(statsWidget);
		if ( imageWidget != null ) list.add(imageWidget);
		list.add(descriptionWidget);
		list.addAll(statsPanel.getChildren());

		list.add(typeLabel);

		list.add(headerRow.getIcon());
		list.add(headerRow.getNameLabel());
		list.add(headerRow.getValueLabel());

		list.add(detailRow.getIcon());
		list.add(detailRow.getNameLabel());
		list.add(detailRow.getValueLabel());

		list.add(footerRow.getIcon());
		list.add(footerRow.getNameLabel());
		list.add(footerRow.getValueLabel());

		list.add(nameLabel);
		list.add(levelLabel);

		list.addAll(descriptionLines);

		list.add(discoverButton);

		for (StatEntry row : statRows) {
			list.add(row.getIcon());
			list.add(row.getNameLabel());
			list.add(row.getValueLabel());
		}

		list.add(topBox);
		list.add(bottomBox);

		this.children = Collections.unmodifiableList(list);
	}

	/**
	 * Fills the header row with the main stat of the item type and the detail row with the item's special attack.
	 *
	 * @return the key of the stat shown in the header row, or {@code null}
	 */
	private String buildStatsText( ItemInstance item ) {
		// Needs a non-null instance whose definition is set; update calls it only for identified,
		// non-null items.
		Item definition = item.getDefinition();
		ItemType iconType = definition.getGroup();
		String name = "";
		String text;
		MenuGraphic id;
		// Record the chosen stat so its key can be returned; a CharacterStat takes precedence over
		// a CombatStat.
		CharacterStat CA = null;
		CombatStat melee = null;
		switch (iconType) {
			// Armour shows normal damage resist: min and max are truncated to int, giving "5" when
			// equal and "3 to 5" otherwise.
			case EQUIPMENT_HEAD, EQUIPMENT_CHEST, EQUIPMENT_FEET -> {
				final MetricAggregator rs = item.getModifiers();
				melee = CombatStat.NORMAL_DAMAGE_RESIST;
				int min = (int) rs.peakDoubleByKey(melee);
				int max = (int) item.getModifiers()
				                    .scoreDoubleByKey(melee);
				id = melee.getStat();
				name = melee.getDisplayName();
				text = min == max ? String.valueOf(min) : (new StringBuilder()).append(min)
				                                                               .append(" to ")
				                                                               .append(max)
				                                                               .toString();
			}
			// One-handed weapons try block chance first; if both bounds are 0, or the weapon is
			// two-handed, melee damage is shown instead.
			case MELEE_ONE_HAND, MELEE_TWO_HAND -> {
				int min = 0;
				int max = 0;
				if ( iconType == ItemType.MELEE_ONE_HAND ) {
					// One-handed weapons show their block chance when they have one.
					melee = CombatStat.BLOCK_CHANCE;
					min = (int) item.getModifiers()
					                .peakDoubleByKey(melee);
					max = (int) item.getModifiers()
					                .scoreDoubleByKey(melee);
				}
				if ( min == 0 && max == 0 ) {
					melee = CombatStat.NORMAL_MELEE_DAMAGE;
					min = (int) item.getModifiers()
					                .peakDoubleByKey(melee);
					max = (int) item.getModifiers()
					                .scoreDoubleByKey(melee);
				}
				name = melee.getDisplayName();
				id = melee.getStat();
				text = min == max ? String.valueOf(min) : (new StringBuilder()).append(min)
				                                                               .append(" to ")
				                                                               .append(max)
				                                                               .toString();
			}
			// Ranged items fall back to magic damage when ranged damage is 0 to 0, and always
			// print a range, so equal bounds give "4 to 4".
			case RANGED_WEAPON -> {
				final MetricAggregator rs = item.getModifiers();
				melee = CombatStat.NORMAL_RANGED_DEALING;
				int min = (int) rs.peakDoubleByKey(melee);
				int max = (int) item.getModifiers()
				                    .scoreDoubleByKey(melee);

				if ( min == 0 && max == 0 ) {
					// No ranged damage: show magic damage instead.
					melee = CombatStat.NORMAL_MAGIC_DEALING;
					min = (int) item.getModifiers()
					                .peakDoubleByKey(melee);
					max = (int) item.getModifiers()
					                .scoreDoubleByKey(melee);
				}
				id = melee.getStat();
				name = melee.getDisplayName();
				text = (new StringBuilder()).append(min)
				                            .append(" to ")
				                            .append(max)
				                            .toString();
			}
			// Bags show their summed inventory slot count as a whole number.
			case BAG -> {
				// Inventory capacity display instead of damage
				final MetricAggregator rs = item.getModifiers();
				CA = CharacterStat.INVENTORY_SLOTS;
				long capacity = rs.sumCountFor(CA);
				name = CA.getDisplayName();
				text = String.valueOf(capacity);
				id = CA.getStat();
			}
			// Other groups leave name and text empty and id null, which blanks the header row and
			// makes the method return null.
			default -> {
				// Items: no combat data
				id = null;
				text = "";
			}
		}
		// The header row always gets the chosen stat graphic, name and value, including empty ones
		// from the default case.
		this.headerRow.getIcon()
		              .setWidget(id);
		this.headerRow.getNameLabel()
		              .setText(name);
		this.headerRow.getValueLabel()
		              .setText(text);

		// The detail row is filled for every group from the special-attack clip, subtype and model
		// name.
		final AnimationClip icon = definition.getStatType(ItemLocation.SPECIAL_ATTACK_AVAILABLE);

		this.detailRow.getIcon()
		              .setIcon(icon);
		this.detailRow.getNameLabel()
		              .setText(definition.getSubtype());
		this.detailRow.getValueLabel()
		              .setText(definition.getModelName());

		// This key goes to fillStatRows as the stat name, alongside the stat the header row
		// already shows.
		if ( CA != null ) return CA.getKey();
		if ( melee != null ) return melee.getKey();
		return null;
	}

	/**
	 * Template hook that sub-classes implement to supply the title text displayed in the heading label.
	 *
	 * @return heading text
	 */
	protected abstract String getTitle();

	/**
	 * Template hook for populating or refreshing dynamic content.
	 */
	public abstract void updateContent();

	/**
	 * Compact mode is simply whether the discover button is currently enabled.
	 */
	protected boolean isCompact() { return discoverButton.isEnabled(); }

	/**
	 * Delegates to {@link #updateContent()}.
	 */
	public void refresh() {
		// Subclasses put their refresh logic in updateContent; this method adds nothing around it.
		updateContent();
	}

	/**
	 * Updates or clears the optional secondary heading. If {@code subtitle} is {@code null}, the widget is disabled.
	 *
	 * @param subtitle subtitle string or {@code null}
	 */
	protected void setSubtitle( final String subtitle ) {
		// A null subtitle only disables the label; its previous text is kept.
		if ( subtitle == null ) {
			this.subtitleLabel.setEnabled(false);
		} else {
			// Text is set before enabling, so the label never shows stale text once enabled.
			this.subtitleLabel.setText(subtitle);
			this.subtitleLabel.setEnabled(true);
		}
	}


	/**
	 * Rewrites every widget for the given instance, or clears it when null; lines and rows left
	 * unwritten are blanked at the end.
	 */
	protected void update( final ItemInstance itemInstance ) {
		// Title comes from the subclass hook on every update.
		this.headingLabel.setText(getTitle());
		this.descriptionWidget.setItem(itemInstance);
		this.statsWidget.setItem(itemInstance);
		if ( imageWidget != null ) imageWidget.setItem(itemInstance);
		this.discoverButton.setItem(session, itemInstance);
		// The rarity border is only replaced for a non-null item; for null the statsPanel is
		// disabled instead, hiding any stale border.
		if ( itemInstance != null ) {
			this.statsPanel.getCloseHandle()
			               .setWidget(ItemMenuLib.getRarityBorderCenter(itemInstance.getDefinition()
			                                                                        .getRarity()));
		}
		this.statsPanel.setEnabled(itemInstance != null);

		// Section backgrounds are active only while an item is shown.
		this.topBox.setActive(itemInstance != null);
		this.bottomBox.setActive(itemInstance != null);

		// Number of stat rows in use.
		int filled = 0;
		// Next description line to write.
		int line = 0;
		// Upper bounds for the final clearing loops: lineCount description lines and four stat
		// rows.
		final int maxNameLines = this.descriptionLines.size();
		final int maxValueRows = this.statRows.size();

		// With no item, line and filled stay 0, so every description line and stat row is also
		// cleared below.
		if ( itemInstance == null ) {
			this.nameLabel.setText("");
			this.levelLabel.setText("");
			this.headerRow.getValueLabel()
			              .setText("");
			this.headerRow.getNameLabel()
			              .setText("");
			this.headerRow.getIcon()
			              .setWidget(null);
			this.typeLabel.setText("");
			this.detailRow.getValueLabel()
			              .setText("");
			this.detailRow.getNameLabel()
			              .setText("");
			this.detailRow.getIcon()
			              .setWidget(null);
			this.footerRow.getValueLabel()
			              .setText("");
			this.footerRow.getNameLabel()
			              .setText("");
			this.footerRow.getIcon()
			              .setWidget(null);
		} else {
			final Item item = itemInstance.getDefinition();
			final List<String> flavourLines;
			final ItemType iconType = item.getGroup();
			final String guid = itemInstance.getDefinitionGuid();
			// Identification decides which branch fills the name, footer and stats.
			final boolean isDiscovered = itemDiscovery.isKnownItem(itemInstance);
			// A null guid yields no enchantment. This lookup goes through session, not the
			// ItemState passed to the constructor.
			final ItemDefinition enchantment = guid != null ? session.getAchievementState()
			                                                            .getItemDefinitions()
			                                                            .getAbilityByName(guid) : null;

			// Level text appears only for types that are both leveled and gear.
			if ( !iconType.isLeveled() || !iconType.isGear() ) {
				this.levelLabel.setText("");
			} else {
				this.levelLabel.setText("Level " + itemInstance.getLevel());
			}

			flavourLines = new ArrayList<>();

			// Unidentified items show their description as the name, an "Enchanted" footer in
			// enchantColor when an enchantment exists, and no stats, so line and filled stay 0.
			if ( !isDiscovered ) {
				this.nameLabel.setText(item.getDescription());
				if ( enchantment != null ) {
					this.footerRow.getNameLabel()
					              .setColor(enchantColor);
					this.footerRow.getValueLabel()
					              .setColor(enchantColor);
					this.footerRow.getNameLabel()
					              .setText("Enchanted");
					this.footerRow.getValueLabel()
					              .setText("");
				} else {
					this.footerRow.getValueLabel()
					              .setText("");
					this.footerRow.getNameLabel()
					              .setText("");
				}
				this.footerRow.getIcon()
				              .setWidget(null);
				// typeLabel shares the header row's slot, which is blanked just below.
				this.typeLabel.setText("Unknown Stats");
				this.headerRow.getValueLabel()
				              .setText("");
				this.headerRow.getNameLabel()
				              .setText("");
				this.headerRow.getIcon()
				              .setWidget(null);
				this.detailRow.getValueLabel()
				              .setText("");
				this.detailRow.getNameLabel()
				              .setText("");
				this.detailRow.getIcon()
				              .setWidget(null);
			} else {
				// Identified items show flavor text as the name and get the enchantment, stats and
				// description lines.
				this.nameLabel.setText(item.getFlavorText());

				if ( enchantment != null ) {
					this.footerRow.getIcon()
					              .setIcon(enchantment.getIcon());
					this.footerRow.getNameLabel()
					              .setText(enchantment.getCategory());
					this.footerRow.getValueLabel()
					              .setText(enchantment.getDescription());

					final Color enchantmentColor;
					// Stackable enchantments are drawn in curseColor, the others in positiveColor.
					if ( enchantment.isStackable() ) {
						enchantmentColor = curseColor;
					} else {
						enchantmentColor = positiveColor;
					}
					this.footerRow.getNameLabel()
					              .setColor(enchantmentColor);
					this.footerRow.getValueLabel()
					              .setColor(enchantmentColor);
				} else {
					this.footerRow.getValueLabel()
					              .setText("");
					this.footerRow.getNameLabel()
					              .setText("");
					this.footerRow.getIcon()
					              .setWidget(null);
				}

				// Must run before fillStatRows, which receives its returned stat key.
				final String statName = buildStatsText(itemInstance);
				this.typeLabel.setText("");

				// Multi-line text is split on newlines into separate entries; text without a
				// newline, including empty or null, becomes one entry as-is.
				final String description = item.getIcon();
				if ( description != null && !description.isEmpty() && description.indexOf('\n') >= 0 ) {
					final String[] split = description.split("\n");
					for (final String macro : split) {
						flavourLines.add(macro);
					}
				} else {
					flavourLines.add(description);
				}

				final MetricAggregator aggregator = itemInstance.getModifiers();

				// Without modifiers no stat rows are filled and no description lines are reserved.
				if ( aggregator != null ) {
					// The result is used as the count of stat rows written from index 0.
					filled = ItemMenuLib.fillStatRows(aggregator, this.statRows, statName) + 0;

					// Stat rows take the place of the first description lines.
					final int linesToClear = Math.min(filled, 2) * 2;
					for (int i = 0; i < linesToClear; i++, line++)
						this.descriptionLines.get(line)
						                     .setText("");
				}
			}

			final FontMetrics metrics = menuManager.getFont(TextRegion.BODY);

			// Description text is written only when no lines were reserved; with filled 1, line
			// becomes 2 and every remaining line is cleared instead.
			if ( line < 2 ) {
				// Entries are taken from the front; any still queued when the lines run out are
				// not shown.
				for (; !flavourLines.isEmpty() && line < maxNameLines; line++) {
					final String macro = flavourLines.remove(0);
					final CaptionLabel widget = this.descriptionLines.get(line);
					float visibleWidth = metrics.measureText(macro, this.textWidth);
					float hitboxWidth = widget.getHitbox()
					                          .getWidth();
					// Text narrower than the line's hitbox is written whole.
					if ( visibleWidth < hitboxWidth ) {
						widget.setText(macro);
						continue;
					}
					// The line is too wide: break it at the last space that fits and push the rest to the next line.

					for (int i = macro.length(); i != -1; ) {
						final int nextIndexOfSpace = macro.lastIndexOf(' ', i);
						// A word that cannot be split leaves this line blank and drops that entry;
						// the loop moves on to the next queued entry.
						if ( nextIndexOfSpace == -1 ) {
							Log2.errorWith("Unable to fit item description into line. Too long and no spaces. '" + macro + "'", this);
							widget.setText("");
							break;
						}

						final String adjustedMacro = macro.substring(0, nextIndexOfSpace);
						visibleWidth = metrics.measureText(adjustedMacro, this.textWidth);
						if ( visibleWidth < hitboxWidth ) {
							widget.setText(adjustedMacro);
							flavourLines.add(0, macro.substring(nextIndexOfSpace + 1));
							break;
						}
						i = nextIndexOfSpace - 1;
					}
				}
			}
		}

		// Clear the lines and rows that were not written.
		for (int i = line; i < maxNameLines; i++)
			this.descriptionLines.get(i)
			                     .setText("");
		// Rows from filled upward get empty text and a disabled icon, so a shorter stat list hides
		// leftovers from a previous item.
		for (int i = filled; i < maxValueRows; i++) {
			final StatEntry row = this.statRows.get(i);
			row.getNameLabel()
			   .setText("");
			row.getValueLabel()
			   .setText("");
			row.getIcon()
			   .setEnabled(false);
		}
	}

	/**
	 * Reports the last value accepted by setVisible.
	 */
	@Override
	public boolean isVisible() { return visible; }

	@Override
	public void setVisible( boolean visible ) {
		// Repeated calls with the same value do nothing, so menus are never added or removed
		// twice.
		if ( this.visible != visible ) {
			this.visible = visible;
			// Children are flagged first, then registered or removed as menus.
			for (Entity child : children) {
				child.setVisible2(this.visible);
			}
			// Showing adds the heading with addMenuFirst before the children; hiding undoes the
			// same steps in reverse order.
			if ( this.visible ) {
				this.idlePanel.setVisible(true);
				this.menuManager.addMenuFirst(headingLabel);
				this.menuManager.addMenus(children);
				this.hoverPanel.setVisible(true);
			} else {
				this.hoverPanel.setVisible(false);
				this.menuManager.removeMenus(children);
				this.menuManager.removeMenu(headingLabel);
				this.idlePanel.setVisible(false);
			}
		}
	}
}
