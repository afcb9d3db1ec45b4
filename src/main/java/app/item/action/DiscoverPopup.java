/*
 * Builds a discover dialog once and reuses it for each item. The constructor lays out a header,
 * the item name, a turn-cost line, gold and mana cost labels with icons, and spend-gold,
 * spend-mana and cancel buttons over one background, then gathers every entity into a single fixed
 * list. showItem stores the item, fills in texts and colours from the player's current gold and
 * mana, and adds that list to the chat state's menus. The spend methods, cancel and click-away all
 * remove the same list through showButtons. The spend methods read the stored item, so they depend
 * on showItem having run first.
 */
package app.item.action;

import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.item.ItemInstance;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.render.color.Color;
import app.state.CameraController;
import app.state.MenuManager;
import app.game.session.GameSession2;
import app.text.font.FontMetrics;
import app.text.font.TextRegion;
import app.ui.item.tooltip.ItemTooltipPanel;
import app.ui.menu.BorderStyle;
import app.ui.menu.ClickAwayWidget;
import app.ui.menu.ConfigurableWidget;
import app.ui.menu.IconButton;
import app.ui.menu.MenuBorder;
import app.ui.menu.TextButton;
import app.ui.menu.TextWidget;
import messages.MessageQueue;
import messages.MessageType;
import entity.CharacterBase;
import app.audio.event.SoundEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiscoverPopup {

    private static final Color TITLE_COLOR = Color.WHITE;
    private static final Color MANA_COLOR = Color.BLUE;
    private static final Color GOLD_COLOR = Color.BRIGHT;
    /**
     * Used for a cost the player can't cover; showItem applies it to both the cost label and the
     * matching spend button.
     */
    private static final Color DISABLED_COLOR = Color.RED;

    /**
     * Set by showItem and read by both spend methods; it stays null until the first showItem.
     */
    private ItemInstance item;
    private final ItemTooltipPanel itemUpdater;

    private final ConfigurableWidget descriptionLabel;
    private final ConfigurableWidget nameLabel;
    private final ConfigurableWidget goldCostLabel;
    private final ConfigurableWidget manaCostLabel;

    private final MenuBorder cancelBackground;
    private final ConfigurableWidget spendGoldButton;

    private final MenuBorder goldBackground;
    private final ConfigurableWidget spendManaButton;

    private final MenuBorder manaBackground;
    /**
     * Every entity the popup adds or removes, kept in one unmodifiable list so adding and removing
     * always act on the same set.
     */
    private final List<Entity> buttons;

    public DiscoverPopup(CameraController<?> camera, MenuManager menuContainer,
            ItemTooltipPanel itemUpdater, Rect bounds) {
        this.itemUpdater = itemUpdater;

        TextRegion buttons = TextRegion.BUTTONS;
        FontMetrics metrics = menuContainer.getFont(buttons);
        // One row is the button font's ascent of 'A' plus its line height at size 12, and the
        // bottom bar is two rows tall.
        float rowHeight = metrics.measureAscent('A', 12f)
                + metrics.measureLineHeight(12f);
        Rect bottomBar = Rect.of(bounds.getMin().getX(), bounds.getMin().getY(),
                bounds.getMax().getX(), bounds.getMin().getY() + rowHeight * 2);
        // The bottom bar is cut into three equal columns that hold the three buttons.
        Rect bl = bottomBar.sliceX(0, 3);
        Rect bc = bottomBar.sliceX(1, 3);
        Rect br = bottomBar.sliceX(2, 3);
        // The info area fills the rest of the bounds above the bottom bar.
        Rect info = Rect.of(bottomBar.getMin().getX(), bottomBar.getMax().getY(), bottomBar.getMax().getX(),
                bounds.getMax().getY());

        // splitY keeps 0.66 of the info area, which is then sliced into three rows for the header,
        // the item name and the turn-cost text.
        Rect infoMin = info.splitY(0.66f, true);
        Rect infoTL = infoMin.sliceY(0, 3);
        Rect infoML = infoMin.sliceY(1, 3);
        Rect infoBL = infoMin.sliceY(2, 3);

        // Areas directly above the left and right buttons
        Rect leftCostArea = bl.copy().anchorMinAt(bl.getMin().getX(), bl.getMax().getY());
        Rect rightCostArea = br.copy().anchorMinAt(br.getMin().getX(), br.getMax().getY());

        // Each icon is made square on screen by scaling its width against the camera aspect ratio.
        // It is then shrunk to 75%, centred horizontally over its cost area and set on that area's
        // top edge.
        Rect goldIcon = leftCostArea.scaleWidthToHeightOver(camera.getAspectRatio());
        goldIcon = goldIcon.scaleAboutCenter(0.75f, 0.75f);
        goldIcon = goldIcon.anchorMinAt(leftCostArea.getCenterX() - goldIcon.getWidth() / 2f, leftCostArea.getMax().getY());

        Rect maniIcon = rightCostArea.scaleWidthToHeightOver(camera.getAspectRatio());
        maniIcon = maniIcon.scaleAboutCenter(0.75f, 0.75f);
        maniIcon = maniIcon.anchorMinAt(rightCostArea.getCenterX() - maniIcon.getWidth() / 2f, rightCostArea.getMax().getY());

        // Clicking outside the popup closes it without discovering anything.
        ClickAwayWidget click = new ClickAwayWidget() {

            @Override
            protected void onActivate(GameSession2<?> session, float xx,
                    float yy) {
                super.onActivate(session, xx, yy);
                // Passing false leaves the bag's item panel open, because nothing was discovered.
                showButtons(session, false);
            }
        };

        MenuBorder background = new MenuBorder(menuContainer, camera, bounds,
                MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND, BorderStyle.DEFAULT);
        descriptionLabel = new ConfigurableWidget(TITLE_COLOR, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.BODY, 12f, infoBL, null);
        TextButton header = new TextButton("Discover?", TITLE_COLOR, HorizontalAlignment.CENTER,
                VerticalAlignment.CENTER, TextRegion.HEADING, 12f, infoTL, null, null,
                null);

        nameLabel = new ConfigurableWidget(TITLE_COLOR, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.BODY, 12f, infoML, null);

        // Both icon buttons are decorative; their onActivate does nothing.
        IconButton manaIconButton = new IconButton(maniIcon, MenuGraphic.GOLD_COST_ICON, null, false) {

            @Override
            protected void onActivate(GameSession2<?> session, float xx,
                    float yy) {

            }

        };
        IconButton goldIconButton = new IconButton(goldIcon, MenuGraphic.MANA_COST_ICON, null, false) {

            @Override
            protected void onActivate(GameSession2<?> session, float xx,
                    float yy) {

            }

        };

        Color noticeColor = GOLD_COLOR;
        goldCostLabel = new ConfigurableWidget(noticeColor, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.BODY, 12f, rightCostArea, null);
        // noticeColor ends as MANA_COLOR, which spendManaButton below also takes as its starting
        // colour.
        noticeColor = MANA_COLOR;
        manaCostLabel = new ConfigurableWidget(noticeColor, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.BODY, 12f, leftCostArea, null);

        cancelBackground = new MenuBorder(menuContainer, camera, br,
                MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND, BorderStyle.DEFAULT);

        // Each button reports itself as never removed, so the popup leaves only through
        // showButtons removing the whole list.
        spendGoldButton = new ConfigurableWidget(GOLD_COLOR, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.BUTTONS, 12f, br, null) {

            @Override
            protected void onActivate(GameSession2<?> session, float xx, float yy) {
                super.onActivate(session, xx, yy);
                discoverWithGold(session);
            }

            @Override
            public boolean isRemoved() {
                return false;
            }
        };
        // The text is set once here; showItem only changes its colour.
        spendGoldButton.setText("Spend Gold ");
        goldBackground = new MenuBorder(menuContainer, camera, bl,
                MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND, BorderStyle.DEFAULT);

        spendManaButton = new ConfigurableWidget(noticeColor, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.BUTTONS, 12f, bl, null) {

            @Override
            protected void onActivate(GameSession2<?> session, float xx, float yy) {
                super.onActivate(session, xx, yy);
                discoverWithMana(session);
            }

            @Override
            public boolean isRemoved() {
                return false;
            }
        };

        spendManaButton.setText("Spend Mana ");

        manaBackground = new MenuBorder(menuContainer, camera, bc,
                MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND, BorderStyle.DEFAULT);
        TextButton cancel = new TextButton("Cancel", TITLE_COLOR, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.BUTTONS, 12f, bc, null, null, null) {
            @Override
            protected void onActivate(GameSession2<?> session, float xx, float yy) {
                super.onActivate(session, xx, yy);
                showButtons(session, false);
            }

            @Override
            public boolean isRemoved() {
                return false;
            }
        };
        // Entries are added in this order, with the background's children and the click-away
        // widget at the end.
        List<Entity> buttonsTmp = new ArrayList<>();
        buttonsTmp.add(cancel);
        buttonsTmp.add(spendManaButton);
        buttonsTmp.add(spendGoldButton);
        buttonsTmp.addAll(goldBackground.getChildren());
        buttonsTmp.addAll(cancelBackground.getChildren());
        buttonsTmp.addAll(manaBackground.getChildren());
        buttonsTmp.add(nameLabel);
        buttonsTmp.add(descriptionLabel);
        buttonsTmp.add(goldCostLabel);
        buttonsTmp.add(manaCostLabel);
        buttonsTmp.add(manaIconButton);
        buttonsTmp.add(goldIconButton);
        buttonsTmp.add(header);
        buttonsTmp.addAll(background.getChildren());
        buttonsTmp.add(click);
        this.buttons = Collections.unmodifiableList(buttonsTmp);

    }

    /**
     * Despite its name, this removes the popup's entities. exitToLoot is true only after a
     * successful discovery, and it also hides the bag's item popup.
     */
    public void showButtons(GameSession2<?> session, boolean exitToLoot) {
        // The whole list is removed in one call, whichever button triggered it.
        session.getChatState().removeMenus(buttons);
        if (exitToLoot) {
            session.getChatState().getInventoryGrid().getItemPanel().hide();
        }
    }

    /**
     * Reads the gold target from the player's stats and charges it only when the value covers the
     * quest state's gold cost for the stored item. Otherwise the only effect is the failure sound.
     */
    protected void discoverWithGold(GameSession2<?> session) {
        CharacterBase player = session.getItemState().getPlayerEntity();
        long cost = session.getQuestState().getGoldCost(item, player);
        CharacterStat stat = CharacterStat.GOLD;
        RangedValue rv = player.getStats().getTarget(stat);
        // Equal is enough. For example, a value of 20 against a cost of 20 pays and leaves 0.
        if (rv.getValue() >= cost) {

            // Discovery is recorded before the stat is charged and before the refreshes below run.
            session.getQuestState().discoverItem(session, item);
            RangedValue spent = rv.subtract(cost);
            player.getStats().putTarget(spent);

            session.getChatState().refresh();
            itemUpdater.refresh();
            // The four posts form one log entry: "Paid", the amount with the stat's display name,
            // "to discover", then the item's flavour text.
            MessageQueue msg = MessageQueue.obtain();
            msg.post("Paid", MessageType.NONE);

            msg.post(cost + " " + stat.getDisplayName(), MessageType.RESOURCE_LOSS);
            msg.post("to discover", MessageType.NONE);
            msg.post(item.getDefinition().getFlavorText(), MessageType.NAME);
            session.getLogState().appendMessage(msg);
            session.getPlatformInfo().playSoundKey(SoundEvent.ITEM_DISCOVERED);
            // The popup is closed before the turn cost is added to the player.
            showButtons(session, true);
            // Discovery costs time. For example, a speed modifier of 1.0 plus a turn cost of 2
            // becomes 3.0.
            double turns = player.getSpeedModifier();
            turns += session.getQuestState().getTurnCost();
            player.setSpeedModifier(turns);

        } else {
            session.getPlatformInfo().playSoundKey(SoundEvent.CANT_DO_SOMETHING);
        }
    }

    /**
     * Follows the same flow as discoverWithGold but charges the mana target, refreshing the
     * tooltip panel after the log entry rather than before it.
     */
    protected void discoverWithMana(GameSession2<?> session) {
        CharacterBase player = session.getItemState().getPlayerEntity();
        long cost = session.getQuestState().getManaCost(item, player);
        CharacterStat stat = CharacterStat.MANA;
        RangedValue rv = player.getStats().getTarget(stat);
        if (rv.getValue() >= cost) {

            session.getQuestState().discoverItem(session, item);
            RangedValue spent = rv.subtract(cost);
            player.getStats().putTarget(spent);
            session.getChatState().refresh();

            MessageQueue msg = MessageQueue.obtain();
            msg.post("Paid", MessageType.NONE);

            msg.post(cost + " " + stat.getDisplayName(), MessageType.RESOURCE_LOSS);
            msg.post("to discover", MessageType.NONE);
            msg.post(item.getDefinition().getFlavorText(), MessageType.NAME);
            session.getLogState().appendMessage(msg);
            itemUpdater.refresh();
            session.getPlatformInfo().playSoundKey(SoundEvent.ITEM_DISCOVERED);
            showButtons(session, true);
            double turns = player.getSpeedModifier();
            turns += session.getQuestState().getTurnCost();
            player.setSpeedModifier(turns);

        } else {
            // cant discover yet
            session.getPlatformInfo().playSoundKey(SoundEvent.CANT_DO_SOMETHING);
        }

    }

    /**
     * other must be non-null, because its definition is read straight away.
     */
    public void showItem(GameSession2<?> session, ItemInstance other) {
        this.item = other;

        this.nameLabel.setText(other.getDefinition().getDescription());

        CharacterBase player = session.getItemState().getPlayerEntity();
        long gold_cost = session.getQuestState().getGoldCost(other, player);
        long mana_cost = session.getQuestState().getManaCost(other, player);

        this.goldCostLabel.setText(gold_cost + " Gold");
        this.manaCostLabel.setText(mana_cost + " Mana");
        // The turn cost shown comes from the quest state, not from the item.
        descriptionLabel.setText("(Spends " + session.getQuestState().getTurnCost() + " Turns)");
        // Colours are based on the stat calculator's summed gold and mana, read fresh on each
        // call.
        long gold = player.getStatCalculator().sumCountFor(CharacterStat.GOLD);
        long mana = player.getStatCalculator().sumCountFor(CharacterStat.MANA);

        TextWidget surplusColor;
        Color deficitColor;

        // For example, 40 gold against a gold cost of 50 paints the gold label and the Spend Gold
        // button in DISABLED_COLOR, while 50 or more uses GOLD_COLOR.
        if (gold >= gold_cost) {
            surplusColor = goldCostLabel;
            deficitColor = DiscoverPopup.GOLD_COLOR;
        } else {
            surplusColor = goldCostLabel;
            deficitColor = this.DISABLED_COLOR;
        }

        surplusColor.setFont(deficitColor);
        this.spendGoldButton.setFont(deficitColor);

        // The mana label and Spend Mana button follow the same rule with MANA_COLOR.
        if (mana >= mana_cost) {
            surplusColor = manaCostLabel;
            deficitColor = DiscoverPopup.MANA_COLOR;
        } else {
            surplusColor = manaCostLabel;
            deficitColor = this.DISABLED_COLOR;
        }

        surplusColor.setFont(deficitColor);
        this.spendManaButton.setFont(deficitColor);

        // Every entity is set visible before the list is added, whatever state an earlier show
        // left it in.
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setVisible2(true);
        }

        // Adds exactly the list that showButtons removes.
        session.getChatState().addMenus(buttons);

    }

}
