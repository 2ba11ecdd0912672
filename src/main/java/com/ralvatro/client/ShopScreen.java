/*
 * Player shop view over ClientShopCache. Categories come from the entries in first-seen order, and
 * the current category's entries are sorted by display name and laid out two cards per row. A left
 * or right click on a card sends a ShopTransactPacket with the chosen quantity. tick() rebuilds
 * the widgets whenever the cache version differs from the one read in init(), which also refreshes
 * the category buttons. renderContent and clickScaled compute card positions with the same formula
 * over visibleEntries() and scroll, so the two must change together.
 */
package com.ralvatro.client;

import com.ralvatro.network.ShopTransactPacket;
import com.ralvatro.shop.ShopEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Player Shop tab: a category row over a two-column card grid. LMB buys the
 * chosen quantity, RMB sells it. Balances are shown live from {@link ClientCurrencyCache}.
 */
public class ShopScreen extends ScaledScreen {

    private static final int CARD_H = 30;

    /**
     * Clamped only in renderContent; scrollScaled changes it freely.
     */
    private int scroll = 0;
    private int cacheVersion = -1;
    /**
     * Null, or a category that no longer exists, falls back to the first category in
     * currentCategory().
     */
    private String selectedCategory = null;
    private int qty = 1;
    private EditBox qtyBox;
    private boolean updatingQty = false;

    public ShopScreen() {
        super(Component.literal("Shop"));
    }

    private List<String> categories() {
        // The LinkedHashSet removes duplicates while keeping the order in which categories first
        // appear in the cache.
        LinkedHashSet<String> cats = new LinkedHashSet<>();
        for (ShopEntry e : ClientShopCache.getEntries()) cats.add(e.getCategory());
        return new ArrayList<>(cats);
    }

    private String currentCategory() {
        List<String> cats = categories();
        if (cats.isEmpty()) return null;
        if (selectedCategory == null || !cats.contains(selectedCategory)) return cats.get(0);
        return selectedCategory;
    }

    private List<ShopEntry> visibleEntries() {
        String cat = currentCategory();
        List<ShopEntry> out = new ArrayList<>();
        for (ShopEntry e : ClientShopCache.getEntries()) if (e.getCategory().equals(cat)) out.add(e);
        // Sorting by display name makes card order independent of cache order; clickScaled depends
        // on this same order to find the clicked entry.
        out.sort(Comparator.comparing(e -> e.displayStack().getHoverName().getString()));
        return out;
    }

    @Override
    protected void init() {
        cacheVersion = ClientShopCache.getVersion();
        PixelUi.addTabs(this, 3, this::addRenderableWidget);

        // buy/sell quantity field
        int x = PixelUi.panelX(width), top = PixelUi.panelTop(height);
        qtyBox = new PixelUi.PixelEditBox(font, x + 210, top + 7, 40, 14, Component.empty());
        // Two digits plus a digit-only filter; the responder then clamps to 1..64, e.g. "99"
        // becomes 64 and "0" becomes 1, while empty text leaves qty unchanged.
        qtyBox.setMaxLength(2);
        qtyBox.setFilter(s -> s.isEmpty() || s.chars().allMatch(Character::isDigit));
        updatingQty = true;
        // qty is a field, so the chosen amount survives rebuilds.
        qtyBox.setValue(String.valueOf(qty));
        updatingQty = false;
        qtyBox.setResponder(s -> {
            if (updatingQty) return;
            try { qty = Math.max(1, Math.min(64, Integer.parseInt(s))); } catch (NumberFormatException ignored) { }
        });
        addRenderableWidget(qtyBox);

        if (minecraft != null && minecraft.player != null && minecraft.player.hasPermissions(2)) {
            addRenderableWidget(new PixelUi.PixelButton(x + PixelUi.PANEL_W - 60, top + 8, 46, 14,
                    Component.literal("✎ Edit"), b -> minecraft.setScreen(new ShopEditorScreen())));
        }

        // category row
        int cx = x + 8;
        for (String cat : categories()) {
            int w = font.width(cat) + 14;
            PixelUi.PixelButton b = new PixelUi.PixelButton(cx, top + 24, w, 13,
                    Component.literal(cat), btn -> { selectedCategory = cat; scroll = 0; rebuildWidgets(); });
            // The current category's button is disabled to mark it as selected.
            b.active = !cat.equals(currentCategory());
            addRenderableWidget(b);
            cx += w + 4;
        }
    }

    @Override
    public void tick() {
        // Picks up cache updates such as new categories or stock changes.
        if (cacheVersion != ClientShopCache.getVersion()) rebuildWidgets();
    }

    private int gridTop() { return PixelUi.panelTop(height) + 42; }
    private int gridBottom() { return PixelUi.panelBottom(height) - 10; }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int x = PixelUi.panelX(width);
        PixelUi.drawPanel(g, x, PixelUi.panelTop(height), PixelUi.PANEL_W, PixelUi.panelHeight(height));
        PixelUi.drawTitle(g, font, x, PixelUi.panelTop(height), PixelUi.PANEL_W,
                PixelUi.panelTitle(3, "Shop"));
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderWidgets(g, mouseX, mouseY, partialTick);
        int x = PixelUi.panelX(width);

        // qty box label + balances in the info line
        boolean hasSell = ClientShopCache.getEntries().stream().anyMatch(e -> e.getSellPay() > 0);
        g.drawString(font, hasSell ? "Click: buy   Right-click: sell   Amt:" : "Click: buy   Amt:", x + 10,
                PixelUi.panelTop(height) + 11, PixelUi.TEXT_DIM);
        renderBalances(g, x);

        List<ShopEntry> entries = visibleEntries();
        if (entries.isEmpty()) {
            g.drawCenteredString(font, "The shop is empty.", x + 230,
                    gridTop() + 24, PixelUi.TEXT_DIM);
            return;
        }

        int colW = 220;
        // Rows round up, e.g. 5 entries make 3 rows, or 99 px of content.
        int rows = (entries.size() + 1) / 2;
        int contentH = rows * (CARD_H + 3);
        int maxScroll = Math.max(0, contentH - (gridBottom() - gridTop()));
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        g.enableScissor(x + 3, gridTop(), x + PixelUi.PANEL_W - 3, gridBottom());
        for (int i = 0; i < entries.size(); i++) {
            ShopEntry e = entries.get(i);
            int col = i % 2, row = i / 2;
            int cx = x + 8 + col * (colW + 4);
            int cy = gridTop() + row * (CARD_H + 3) - scroll;
            if (cy + CARD_H < gridTop() || cy > gridBottom()) continue;

            // Entries with stock of zero or more get a distinct border colour and a stock label;
            // negative stock shows neither.
            boolean black = e.getStock() >= 0;
            boolean hov = isCardHovered(mouseX, mouseY, cx, cy, colW);
            PixelUi.drawCard(g, cx, cy, colW, CARD_H, hov, black ? 0xFF9C5BD6 : PixelUi.BORDER);

            ItemStack stack = e.displayStack();
            g.renderItem(stack, cx + 6, cy + 7);
            String name = stack.getHoverName().getString()
                    + (e.getCount() > 1 ? " x" + e.getCount() : "");
            g.drawString(font, font.plainSubstrByWidth(name, colW - 48), cx + 26, cy + 5, PixelUi.TEXT);

            String priceLine = e.getBuyCost() > 0 ? "Buy: ✦" + e.getBuyCost() : "Not for sale";
            g.drawString(font, priceLine, cx + 26, cy + 17,
                    e.getBuyCost() > 0 ? PixelUi.GOOD : PixelUi.TEXT_DIM);
            if (e.getSellPay() > 0) {
                String sell = "Sell: ✦" + e.getSellPay();
                // The sell price is placed 8 px after the buy text, whatever that text's width.
                g.drawString(font, sell, cx + 26 + font.width(priceLine) + 8, cy + 17, PixelUi.GOLD);
            }
            if (black) {
                String stock = e.getStock() <= 0 ? "§8SOLD OUT" : "§d" + e.getStock() + " left";
                g.drawString(font, stock, cx + colW - 8 - font.width(stock), cy + 5, PixelUi.TEXT);
            }
        }
        g.disableScissor();
    }

    private void renderBalances(GuiGraphics g, int x) {
        if (minecraft == null || minecraft.player == null) return;
        String bal = "✦ " + ClientCurrencyCache.getBalance();
        int bx = x + PixelUi.PANEL_W - font.width(bal) - 12
                - (minecraft.player.hasPermissions(2) ? 52 : 0);
        g.drawString(font, bal, bx, PixelUi.panelTop(height) + 11, PixelUi.GOLD);
    }

    private boolean isCardHovered(int mouseX, int mouseY, int cx, int cy, int colW) {
        // Also bounded by the grid, so parts of cards clipped by the scissor can neither highlight
        // nor be clicked.
        return mouseX >= cx && mouseX <= cx + colW && mouseY >= cy && mouseY <= cy + CARD_H
                && mouseY >= gridTop() && mouseY <= gridBottom();
    }

    @Override
    protected boolean clickScaled(double mouseX, double mouseY, int button) {
        if (clickWidgets(mouseX, mouseY, button)) return true;

        List<ShopEntry> entries = visibleEntries();
        int x = PixelUi.panelX(width);
        int colW = 220;
        for (int i = 0; i < entries.size(); i++) {
            int cx = x + 8 + (i % 2) * (colW + 4);
            int cy = gridTop() + (i / 2) * (CARD_H + 3) - scroll;
            if (isCardHovered((int) mouseX, (int) mouseY, cx, cy, colW)) {
                boolean buy = button == 0;
                // Other mouse buttons on a card are consumed without sending anything.
                if (button != 0 && button != 1) return true;
                // A sold-out card sends no buy; a sell still goes to the server.
                if (buy && entries.get(i).getStock() == 0) return true; // sold out
                PacketDistributor.sendToServer(
                        new ShopTransactPacket(entries.get(i).getId(), buy, qty));
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean scrollScaled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // 14 px per wheel notch anywhere on the screen; renderContent clamps it on the next frame.
        scroll -= (int) (scrollY * 14);
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
