/*
 * Store screen listing products in rows, each with an icon, a title, an optional gold-price button
 * and an optional real-money price button. The constructor builds every widget once into an
 * unmodifiable list. setVisible adds that whole list to the menu manager or removes it, and
 * refreshes the gold display when opening. Gold clicks run handlePurchase, which checks life caps,
 * spends gold, applies lives or donation statistics and refreshes prices; real-money clicks hand
 * the product to the leaderboard manager. buttonsByKey and prices share product ids, so
 * refreshPrices can dim the gold buttons the player cannot afford.
 */
package app.ui.store;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.render.color.Color;
import app.state.CameraController;
import app.state.GraphicsSettings;
import app.game.session.LeaderboardManager;
import app.state.MenuManager;
import app.state.PlayerSave;
import app.stats.type.StatisticType;
import app.store2.GoldPurchase;
import app.store2.Product;
import app.text.font.FontMetrics;
import app.text.font.TextRegion;
import app.ui.menu.BorderStyle;
import app.ui.menu.ClickAwayWidget;
import app.ui.menu.ConfigurableWidget;
import app.ui.menu.IconButton;
import app.ui.menu.MenuBorder;
import app.ui.menu.PopupDialog;
import app.ui.menu.TextButton;
import app.ui.menu.TextWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreMenu {

    /**
     * Tracks whether the widgets are registered; setVisible returns early when asked for the value
     * it already holds.
     */
    private boolean visible = false;

    private final MenuManager host;

    private final PlayerSave playerData;

    private final ConfigurableWidget coinsLabel;

    private final MenuBorder frame;
    private final List<Entity> items;
    // Borders of the gold purchase buttons, keyed by product id.
    private final Map<String, MenuBorder> buttonsByKey;
    /**
     * Holds every product by id, including those without a gold price; refreshPrices looks up only
     * the ids that are present in buttonsByKey.
     */
    private final Map<String, Product> prices;

    public StoreMenu(
            MenuManager host,
            CameraController<?> cameraController,
            LeaderboardManager leaderboardManager,
            PlayerSave playerData,
            GraphicsSettings graphicsSettings,
            List<? extends Product> products,
            String title) {

        this.host = host;
        this.playerData = playerData;

        final Rect hitbox = Rect.of(-0.9f, -0.9f, 0.9f, 0.9f);
        // header and body are the two parts of the popup split at 0.07 along y; the body is then
        // narrowed to 90% of its width about its center.
        final Rect header = hitbox.splitY(0.07f, true);
        final Rect body = hitbox.splitY(0.07f, false)
                .scaleAboutCenter(0.9f, 1f);

        final Rect titleHitbox = header.scaleAboutCenter(0.2f, 1f);
        // The coin counter sits at the header's right end, starting 1.8 title-widths left of the
        // right edge and ending 0.3 title-widths from it, and hangs 0.8 title-heights below the
        // header's bottom edge.
        final Rect coinsHitbox = Rect.of(
                header.getMax().getX() - (titleHitbox.getWidth() * 1.8f),
                header.getMin().getY() - (titleHitbox.getHeight() * 0.8f),
                header.getMax().getX() - (titleHitbox.getWidth() * 0.3f),
                header.getMin().getY() + 0f);

        final FontMetrics metrics = host.getFont(TextRegion.BODY);

        // One row is twice the sum of the body font's ascent of 'A' and its line height at 14
        // points; numRows below is how many such rows fit in the body height, truncated.
        final float rowHeightHint = (metrics.measureAscent('A', 14f) + metrics.measureLineHeight(14f)) * 2f;

        final TextButton title2 = new TextButton(
                title,
                Color.WHITE,
                HorizontalAlignment.CENTER,
                VerticalAlignment.CENTER,
                TextRegion.HEADING,
                14f,
                titleHitbox,
                null, null, null);
        final TextButton coins = new TextButton(
                "Gold",
                Color.BRIGHT,
                HorizontalAlignment.LEFT,
                VerticalAlignment.CENTER,
                TextRegion.HEADING,
                14f,
                coinsHitbox,
                null, null, null);

        // Shares coinsHitbox with the left-aligned "Gold" label but is right-aligned, so the two
        // texts sit at opposite ends of the same box; its text is the gold total written by
        // refreshPrices.
        coinsLabel = new ConfigurableWidget(
                Color.BRIGHT,
                HorizontalAlignment.RIGHT,
                VerticalAlignment.CENTER,
                TextRegion.HEADING,
                14f,
                coinsHitbox,
                null);

        final ClickAwayWidget dismisser = new ClickAwayWidget() {
            @Override
            protected void onActivate(GameSession2<?> game, float clickX, float clickY) {
                StoreMenu.this.setVisible(false);
            }
        };
        this.frame = new MenuBorder(
                host,
                cameraController,
                hitbox,
                MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND,
                BorderStyle.STANDARD) {

            @Override
            protected void onDragged(GameSession2<?> game, float clickX, float clickY) {

            }

            @Override
            protected boolean canInteract() {
                return false;
            }
        };

        // The back button starts as the cell at 0,0 of an 8 by 8 grid over the popup, is reshaped
        // by the aspect ratio, and is moved so its left edge meets the popup's left edge and its
        // top meets the popup's top.
        final Rect backButtonHitbox = hitbox.cellAt(0, 0, 8, 8).scaleWidthToHeightOver(cameraController.getAspectRatio());
        final Rect backButtonHitbox2 = backButtonHitbox.anchorMinAt(
                hitbox.getMin().getX(),
                hitbox.getMax().getY() - backButtonHitbox.getHeight());
        final IconButton backButton = new IconButton(
                backButtonHitbox2,
                MenuGraphic.BACK_BUTTON,
                null) {

            @Override
            protected void onActivate(GameSession2<?> game, float clickX, float clickY) {
                StoreMenu.this.setVisible(false);
            }
        };
        final List widgets = new ArrayList<>();
        final Map<String, MenuBorder> buttons = new HashMap<>();
        final Map<String, Product> prices = new HashMap<>();

        final int numRows = (int) (body.getHeight() / rowHeightHint);

        // Real-money buttons are disabled when real money is turned off in the graphics settings,
        // or when the leaderboard manager is disabled or logged out. The flag is read once here,
        // so a later change in any of these needs a new StoreMenu.
        final boolean purchasesDisabled =
                graphicsSettings.isRealMoneyDisabled() || !leaderboardManager.isEnabled() || !leaderboardManager.isLoggedIn();

        for (int j = 0, n = products.size(); j < n; ++j) {
            final Product price = products.get(j);
            prices.put(price.getId(), price);
            // Row 0 is left free for the back button.
            final int i = j + 1;
            final Rect row = body.sliceY(i, numRows);

            // The icon starts from the first third of the row, is reshaped by the aspect ratio and
            // is pinned to the row's left edge; clicking it does nothing.
            final Rect icon = row.sliceX(0, 3).scaleWidthToHeightOver(cameraController.getAspectRatio());
            final Rect iconHitbox = icon.anchorMinAt(row.getMin().getX(), icon.getMin().getY());
            final MenuGraphic storeGraphic = price.getLabelKey();
            final IconButton image = new IconButton(iconHitbox, null, storeGraphic) {
                @Override
                protected void onActivate(GameSession2<?> game, float clickX, float clickY) {

                }
            };

            // The row is split into one column for the title, one more for a gold price, and one
            // more when the product is available for real money. Gold plus real money gives 3
            // columns (title 0, gold 1, price 2); real money alone gives 2 (title 0, price 1);
            // gold alone gives 2 (title 0, gold 1); neither gives 1, the title alone.
            final int colsReserved = price.isGoldPriced() ? 2 : 1;
            final int priceSlices = price.isAvailable() ? colsReserved + 1 : colsReserved;

            final String text = price.getTitle();
            final Rect labelHitbox = row.sliceX(0, priceSlices);
            final TextButton label = new TextButton(
                    text,
                    Color.WHITE,
                    HorizontalAlignment.CENTER,
                    VerticalAlignment.CENTER,
                    TextRegion.BODY,
                    14f,
                    labelHitbox,
                    null, null, null
            );

            // colSlice is the column of the real-money button: 1 right after the title, or 2 when
            // a gold button sits between them.
            int colSlice = 1;

            if (price.isGoldPriced()) {
                colSlice = 2;

                final Rect goldHitbox = row.sliceX(1, priceSlices);

                final TextWidget button = new ConfigurableWidget(
                        Color.WHITE,
                        HorizontalAlignment.CENTER,
                        VerticalAlignment.CENTER,
                        TextRegion.BUTTONS,
                        14f,
                        goldHitbox,
                        null) {

                    @Override
                    protected void onActivate(GameSession2<?> game, float clickX, float clickY) {
                        handlePurchase(game, price, true, false);
                    }

                    @Override
                    public boolean isRemoved() {
                        return false;
                    }
                };
                // Its border is stored by product id so that refreshPrices can swap its graphic
                // between the enabled and disabled backgrounds.
                final MenuBorder buttonBorder = new MenuBorder(
                        host,
                        cameraController,
                        goldHitbox,
                        MenuGraphic.STORE_BUTTON_BACKGROUND,
                        BorderStyle.STANDARD);

                button.setText(price.getGoldLabel());
                buttons.put(price.getId(), buttonBorder);
                widgets.add(button);
                widgets.addAll(buttonBorder.getChildren());
            }

            if (price.isAvailable()) {

                final Rect donationHitbox = row.sliceX(colSlice, priceSlices);
                // When purchases are disabled, the button reads "Not Available", ignores clicks
                // and reports itself removed.
                final String priceText = purchasesDisabled ?
                        "Not Available" :
                        price.getPriceLabel();
                widgets.add(new TextButton(
                        priceText,
                        Color.WHITE,
                        HorizontalAlignment.CENTER,
                        VerticalAlignment.CENTER,
                        TextRegion.BUTTONS,
                        14f,
                        donationHitbox,
                        null, null, null
                        ) {

                    @Override
                    protected void onActivate(GameSession2<?> game, float clickX, float clickY) {
                        if (purchasesDisabled) {
                            return;
                        }
                        handlePurchase(game, price, false, false);
                    }

                    @Override
                    public boolean isRemoved() {
                        return purchasesDisabled;
                    }
                });
                widgets.addAll(MenuBorder.createBorderInStyle(
                        cameraController,
                        donationHitbox,
                        MenuGraphic.STORE_BUTTON_BACKGROUND));
            }

            widgets.add(label);
            widgets.add(image);
        }

        // The gold counter and its label are added only when at least one product has a gold
        // price.
        if (!buttons.isEmpty()) {
            widgets.add(coinsLabel);
            widgets.add(coins);
        }
        widgets.add(title2);
        widgets.addAll(MenuBorder.createBorderInStyle(
                cameraController,
                title2.getHitbox(),
                MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND));
        widgets.add(backButton);
        widgets.addAll(frame.getChildren());
        // The dismisser is added last; clicking it, like the back button, hides the store.
        widgets.add(dismisser);

        this.items = Collections.unmodifiableList(widgets);
        this.buttonsByKey = Collections.unmodifiableMap(buttons);
        this.prices = Collections.unmodifiableMap(prices);
    }

    protected void handlePurchase(GameSession2<?> game, Product product, boolean inGold, boolean inCrypto) {

        // lifeStat stays null for non-life products; for life products it is reused after payment
        // to add the lives.
        RangedValue lifeStat = null;
        if (product.isLifeProduct()) {
            lifeStat = playerData.getPlayerEntity().getStats().getTarget(product.getRewardType());
            // Refuses any purchase that would reach or pass the cap. With a max of 5 and 2 lives
            // per purchase, a current value of 3 is refused because 5 - 2 = 3 ≤ 3, while a value
            // of 2 passes.
            if (product.getRewardType().isCapped() && lifeStat.getMax() - product.getLifeCount() <= lifeStat.getValue()) {
                new PopupDialog(
                        game.getChatState(),
                        game.getGlobalStore(), 0.5f, 0.5f,
                        14f,
                        "Ok", null,
                        "Can't buy more lives. Already at max: " + lifeStat.getMax(),
                        null, null,
                        MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND,
                        MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND,
                        false)
                        .setShown(game, true);
                return;
            }
        }

        // Real-money purchases, with or without the crypto flag, go to the leaderboard manager's
        // handleDispatchedAction and return without changing gold, lives or prices here.
        if (!inGold) {
            if (inCrypto) {
                game.getLeaderboardManager().handleDispatchedAction(game, product);
            } else {
                game.getLeaderboardManager().handleDispatchedAction(game, product);
            }
            return;
        }

        // Stops when GoldPurchase.purchase returns false, so lives and statistics change only
        // after it returns true.
        if (!GoldPurchase.purchase(game, product.getGoldCost(), inCrypto)) {
            return;
        }

        if (product.isLifeProduct() && lifeStat != null) {
            // The result of add is assigned and written back through putTarget.
            lifeStat = lifeStat.add(product.getLifeCount());
            playerData.getPlayerEntity().getStats().putTarget(lifeStat);
        }

        if (product.isDonation()) {
            final StatisticType type = product.getCategory();
            if (type != null) {
                // A donation adds the product's dollar cost to its category statistic; a product
                // without a category adds nothing.
                game.getPlayerState().add(type, product.getDollarCost());
            }
        }
        // Refreshes the gold total and the button states after spending; the game-over menu's
        // extra lives are updated only while that menu is visible.
        refreshPrices();

        host.refresh();

        if (host.getGameOverMenu().isVisible()) {
            host.getGameOverMenu().updateExtraLives();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void refreshPrices() {
        final long gold = playerData.getPlayerEntity().getStatCalculator()
                .sumCountFor(CharacterStat.GOLD);

        coinsLabel.setText(String.valueOf(gold));

        for (Map.Entry<String, MenuBorder> entry : buttonsByKey.entrySet()) {
            // A gold button is enabled when gold covers the cost: with 120 gold, a 100-gold
            // product keeps STORE_BUTTON_BACKGROUND and a 150-gold product gets the disabled
            // background.
            final long price = prices.get(entry.getKey()).getGoldCost();
            entry.getValue().getCloseHandle().setWidget(
                    gold >= price ?
                            MenuGraphic.STORE_BUTTON_BACKGROUND :
                            MenuGraphic.STORE_BUTTON_DISABLED_BACKGROUND);
        }
    }

    public void setVisible(boolean mapVisible) {

        // Repeated calls with the current value do nothing, so the list is never added or removed
        // twice in a row.
        if (visible == mapVisible) {
            return;
        }
        visible = mapVisible;

        host.setLoaded(mapVisible);

        if (mapVisible) {
            // Prices are refreshed before the widgets are added, so the gold counter and button
            // backgrounds are current; every widget in the list is marked visible, then all of
            // them are registered together.
            refreshPrices();
            for (int i = 0, n = items.size(); i < n; ++i) {
                items.get(i).setVisible2(true);
            }
            host.addMenus(items);
        } else {
            host.removeMenus(items);
        }
    }
}
