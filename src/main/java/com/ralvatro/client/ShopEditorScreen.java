/*
 * An admin editor that copies the client's cached shop entries, leaving out the Black Market
 * category, into a local list. It shows that list as a scrollable column on the left and edit
 * fields for the selected entry on the right, and sends the whole list to the server in one packet
 * on Save & Sync. Field responders write straight into the selected copy. Selecting, adding or
 * deleting an entry calls rebuildWidgets(), which reruns init() so every field is refilled from
 * the new selection. Both Save and Cancel open a new ShopScreen.
 */
package com.ralvatro.client;

import com.ralvatro.network.ShopEditPacket;
import com.ralvatro.shop.ShopEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Admin builder for the shop's listing catalogue, opened from the Shop tab. */
public class ShopEditorScreen extends ScaledScreen {

    private static final int PANEL_W = 480;
    private static final int LIST_W = 200;
    private static final int ROW_H = 18;

    /**
     * Working copies in display order; this exact list, with its order, is what saveAndClose()
     * sends.
     */
    private final List<ShopEntry> entries = new ArrayList<>();
    /**
     * Stays 0 even when the list is empty, so entry() is the only way to tell whether an entry is
     * selected.
     */
    private int selected = 0;
    private int listScroll = 0;

    private EditBox itemIdBox, countBox, buyBox, sellBox, categoryBox;
    private boolean updatingFields = false;

    public ShopEditorScreen() {
        super(Component.literal("Shop Editor"));
        // The editor works on the copies returned by copy(). Nothing goes to the server until Save
        // & Sync, so Cancel simply drops this list. The live Black Market offers are not config
        // entries and stay out of it.
        for (ShopEntry e : ClientShopCache.getEntries())
            if (!com.ralvatro.shop.BlackMarketManager.CATEGORY.equals(e.getCategory())) entries.add(e.copy());
    }

    @Override protected float refWidth() { return PANEL_W + 24; }
    @Override protected float refHeight() { return height; }

    /**
     * Centres the panel, e.g. width 524 gives (524 - 480) / 2 = 22.
     */
    private int panelX() { return (width - PANEL_W) / 2; }
    private int panelTop() { return 26; }
    private int panelBottom() { return height - 10; }
    private int listTop() { return 48; }
    /**
     * Stops 32 pixels above the panel bottom to leave room for the + / - Item toolbar drawn at
     * listBottom() + 4.
     */
    private int listBottom() { return panelBottom() - 32; }

    /**
     * Returns null on an empty list or a stale index, which is why every responder and the picker
     * callback check it first.
     */
    private ShopEntry entry() {
        return (selected >= 0 && selected < entries.size()) ? entries.get(selected) : null;
    }

    @Override
    protected void init() {
        int x = panelX();
        ShopEntry e = entry();
        // Without a selected entry, the delete button, picker and all five fields are disabled, so
        // no edit can reach a null entry.
        boolean any = e != null;

        // list toolbar
        addRenderableWidget(new PixelUi.PixelButton(x + 8, listBottom() + 4, 56, 16,
                Component.literal("+ Item"), b -> addEntry()));
        PixelUi.PixelButton delBtn = new PixelUi.PixelButton(x + 68, listBottom() + 4, 56, 16,
                Component.literal("- Item"), b -> deleteEntry());
        delBtn.active = any;
        addRenderableWidget(delBtn);

        // detail fields
        int fx = x + 16 + LIST_W, fw = 248;
        int fy = listTop();
        // The id box is fw - 26 = 222 wide so the 22-wide picker at fx + fw - 22 fits beside it
        // with a 4-pixel gap.
        itemIdBox = addField(fx, fy + 9, fw - 26, 64,
                any ? e.getItemId() : "", v -> { if (entry() != null) entry().setItemId(v.trim()); });
        // picker button next to the item-id field
        PixelUi.PixelButton pick = new PixelUi.PixelButton(fx + fw - 22, fy + 9, 22, 15,
                Component.literal("…"), b -> minecraft.setScreen(new ItemPickerScreen(this,
                        id -> { if (entry() != null) entry().setItemId(id); })));
        // The picker callback calls entry() when it fires, so the chosen id goes to whichever
        // entry is selected at that moment.
        pick.active = any;
        addRenderableWidget(pick);
        fy += 28;
        // Non-numeric text keeps the old count and anything below 1 becomes 1, e.g. "0" stores 1;
        // the box text itself is not rewritten.
        countBox = addField(fx, fy + 9, 70, 8,
                any ? String.valueOf(e.getCount()) : "", v -> { if (entry() != null) entry().setCount(Math.max(1, parseInt(v, entry().getCount()))); });
        fy += 28;
        // Costs are clamped to 0 or more; the labels treat 0 as turning buying or selling off.
        buyBox = addField(fx, fy + 9, 70, 8,
                any ? String.valueOf(e.getBuyCost()) : "", v -> { if (entry() != null) entry().setBuyCost(Math.max(0, parseInt(v, entry().getBuyCost()))); });
        sellBox = addField(fx + 90, fy + 9, 70, 8,
                any ? String.valueOf(e.getSellPay()) : "", v -> { if (entry() != null) entry().setSellPay(Math.max(0, parseInt(v, entry().getSellPay()))); });
        fy += 28;
        categoryBox = addField(fx, fy + 9, fw, 32,
                any ? e.getCategory() : "", v -> { if (entry() != null) entry().setCategory(v.trim()); });
        itemIdBox.setEditable(any);
        countBox.setEditable(any);
        buyBox.setEditable(any);
        sellBox.setEditable(any);
        categoryBox.setEditable(any);

        // bottom bar
        addRenderableWidget(new PixelUi.PixelButton(x + PANEL_W - 202, panelBottom() - 24, 110, 18,
                Component.literal("§aSave & Sync"), b -> saveAndClose()));
        addRenderableWidget(new PixelUi.PixelButton(x + PANEL_W - 86, panelBottom() - 24, 60, 18,
                Component.literal("Cancel"), b -> minecraft.setScreen(new ShopScreen())));
    }

    /**
     * The value is set before the responder is attached, and the responder also ignores changes
     * while updatingFields is true, so filling a box never writes back into the entry.
     */
    private EditBox addField(int bx, int by, int bw, int max, String value, Consumer<String> onChange) {
        EditBox box = new PixelUi.PixelEditBox(font, bx, by, bw, 15, Component.empty());
        // EditBox limits setValue as well as typing to this length: 64 for ids, 32 for categories,
        // 8 for numbers.
        box.setMaxLength(max);
        updatingFields = true;
        box.setValue(value);
        updatingFields = false;
        box.setResponder(v -> { if (!updatingFields) onChange.accept(v); });
        return addRenderableWidget(box); // tracked so it dies with rebuildWidgets()
    }

    private void addEntry() {
        // The new default entry is appended and selected; the rebuild then fills the fields from
        // it.
        entries.add(ShopEntry.createDefault());
        selected = entries.size() - 1;
        rebuildWidgets();
    }

    private void deleteEntry() {
        if (entry() == null) return;
        entries.remove(selected);
        // Keeps the index in range, e.g. deleting index 2 of three entries selects 1; deleting the
        // only entry leaves 0 on an empty list, so entry() returns null.
        selected = Math.max(0, Math.min(selected, entries.size() - 1));
        rebuildWidgets();
    }

    private void saveAndClose() {
        // Sends the full list, so entries deleted here are absent from the packet.
        PacketDistributor.sendToServer(new ShopEditPacket(entries));
        minecraft.setScreen(new ShopScreen());
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float pt) {
        super.renderBackground(g, mouseX, mouseY, pt);
        int x = panelX();
        PixelUi.drawPanel(g, x, panelTop(), PANEL_W, panelBottom() - panelTop());
        PixelUi.drawTitle(g, font, x, panelTop(), PANEL_W, "Shop Editor (Admin)");
        // list/detail divider
        g.fill(x + 12 + LIST_W, listTop() - 8, x + 13 + LIST_W, listBottom() + 22, PixelUi.BORDER);
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float pt) {
        renderWidgets(g, mouseX, mouseY, pt);
        int x = panelX();
        g.drawString(font, "Listings", x + 8, listTop() - 10, PixelUi.TITLE);
        renderList(g, mouseX, mouseY);

        int fx = x + 16 + LIST_W;
        int fy = listTop();
        g.drawString(font, "Item ID (e.g. minecraft:diamond)", fx, fy, PixelUi.TEXT_DIM);
        fy += 28; g.drawString(font, "Bundle Count", fx, fy, PixelUi.TEXT_DIM);
        fy += 28; g.drawString(font, "Buy Cost ✦ (0 = off)", fx, fy, PixelUi.TEXT_DIM);
        g.drawString(font, "Sell Pay ✦ (0 = off)", fx + 90, fy, PixelUi.TEXT_DIM);
        fy += 28; g.drawString(font, "Category (shop tab, e.g. Blocks)", fx, fy, PixelUi.TEXT_DIM);
        fy += 28; g.drawString(font, "Prices are in Restricted Coins (✦)", fx, fy, PixelUi.GOLD);

        if (entry() == null) {
            g.drawString(font, "Add a listing to edit it.", fx, fy + 30, PixelUi.TEXT_DIM);
        }
    }

    private void renderList(GuiGraphics g, int mouseX, int mouseY) {
        int lx = panelX() + 8;
        int contentH = entries.size() * ROW_H;
        int maxScroll = Math.max(0, contentH - (listBottom() - listTop()));
        // Clamped here because scrollScaled changes listScroll without bounds; e.g. 20 rows are
        // 360 px, and in a 200 px list the scroll is capped at 160.
        listScroll = Math.max(0, Math.min(listScroll, maxScroll));

        g.enableScissor(lx, listTop(), lx + LIST_W, listBottom());
        for (int i = 0; i < entries.size(); i++) {
            ShopEntry e = entries.get(i);
            int ty = listTop() + i * ROW_H - listScroll;
            // Rows wholly outside the list are skipped; partly visible ones are clipped by the
            // scissor.
            if (ty + ROW_H < listTop() || ty > listBottom()) continue;
            boolean isSel = i == selected;
            // Hover is also limited to the list bounds so clipped row parts do not highlight.
            boolean hov = mouseX >= lx && mouseX <= lx + LIST_W && mouseY >= ty && mouseY < ty + ROW_H
                    && mouseY >= listTop() && mouseY < listBottom();
            if (isSel || hov) g.fill(lx, ty, lx + LIST_W, ty + ROW_H, isSel ? PixelUi.CARD_HOVER : PixelUi.CARD);
            g.renderItem(e.displayStack(), lx + 2, ty + 1);
            String name = e.getItemId().replace("minecraft:", "") + " x" + e.getCount();
            // The name is cut to LIST_W - 70 = 130 px so it does not run into the right-aligned
            // buy/sell price.
            g.drawString(font, font.plainSubstrByWidth(name, LIST_W - 70), lx + 21, ty + 5,
                    isSel ? PixelUi.TITLE : PixelUi.TEXT);
            String price = e.getBuyCost() + "/" + e.getSellPay();
            g.drawString(font, price, lx + LIST_W - font.width(price) - 3, ty + 5, PixelUi.TEXT_DIM);
        }
        g.disableScissor();

        if (entries.isEmpty()) g.drawString(font, "(empty)", lx + 3, listTop() + 3, PixelUi.TEXT_DIM);
    }

    @Override
    protected boolean clickScaled(double mx, double my, int btn) {
        if (clickWidgets(mx, my, btn)) return true;
        int lx = panelX() + 8;
        if (mx >= lx && mx <= lx + LIST_W && my >= listTop() && my < listBottom()) {
            // Maps the click to a row, e.g. my 84, listTop 48 and scroll 18 give (36 + 18) / 18 =
            // row 3.
            int idx = (int) ((my - listTop() + listScroll) / ROW_H);
            // Rebuilds only when the selection changes; clicks below the last row are still
            // consumed.
            if (idx >= 0 && idx < entries.size() && idx != selected) { selected = idx; rebuildWidgets(); }
            return true;
        }
        return false;
    }

    @Override
    protected boolean scrollScaled(double mx, double my, double hs, double vs) {
        int lx = panelX() + 8;
        // The wheel over the list column at any height scrolls it 12 px per notch, unclamped until
        // the next render; elsewhere it goes to the widgets.
        if (mx >= lx && mx <= lx + LIST_W) { listScroll -= (int) (vs * 12); return true; }
        return scrollWidgets(mx, my, hs, vs);
    }

    /**
     * Empty text, non-digits and values beyond int range all return the fallback.
     */
    private static int parseInt(String s, int fallback) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return fallback; }
    }

    @Override public boolean isPauseScreen() { return false; }
}
