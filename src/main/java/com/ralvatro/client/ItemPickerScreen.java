/*
 * Shows every registered item except air as a scrollable grid of icons under a search box, and
 * passes the clicked item's registry id to a callback before returning to the parent screen. The
 * constructor builds the full entry list once. The search box's responder rebuilds the filtered
 * list from that list and resets the scroll. Each frame, rendering clamps the scroll against the
 * filtered row count. Clicks map the mouse position back to a list index using the same cell
 * geometry and scroll offset, so drawing and hit-testing must change together.
 */
package com.ralvatro.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Icon picker: a searchable grid of every registered item.
 * Calls back with the chosen item id.
 */
public class ItemPickerScreen extends ScaledScreen {

    private static final int PANEL_W = 400;
    private static final int CELL = 20;    // grid cell size (16px icon + padding)
    /**
     * Eighteen 20px columns span 360px, which leaves 20px on each side of the 400px panel;
     * gridLeft centres the grid using this.
     */
    private static final int COLS = 18;

    private final Screen parent;
    private final Consumer<String> onPick;
    private EditBox searchBox;

    private final List<ItemEntry> allItems = new ArrayList<>();
    private final List<ItemEntry> filtered = new ArrayList<>();
    /**
     * Pixel offset into the grid; scrollScaled can push it out of range, and renderContent clamps
     * it back each frame.
     */
    private int scroll = 0;

    /**
     * searchText joins the id and the display name in lower case, so one substring test matches
     * either.
     */
    private record ItemEntry(String id, ItemStack stack, String searchText) {}

    public ItemPickerScreen(Screen parent, Consumer<String> onPick) {
        super(Component.literal("Pick an Item"));
        this.parent = parent;
        this.onPick = onPick;

        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) continue;
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
            ItemStack stack = new ItemStack(item);
            allItems.add(new ItemEntry(key.toString(), stack,
                    (key + " " + stack.getHoverName().getString()).toLowerCase()));
        }
        filtered.addAll(allItems);
    }

    private int panelX() { return (width - PANEL_W) / 2; }
    private int panelTop() { return 26; }
    private int panelBottom() { return height - 14; }
    private int gridTop() { return panelTop() + 32; }
    /**
     * With the constants above this is panelX() + (400 - 360) / 2, that is panelX() + 20.
     */
    private int gridLeft() { return panelX() + (PANEL_W - COLS * CELL) / 2; }

    @Override
    protected void init() {
        // init runs again on resize, so the typed query is carried into the new box, which keeps
        // it matching the filtered list.
        String previous = searchBox == null ? "" : searchBox.getValue();
        searchBox = new PixelUi.PixelEditBox(font, panelX() + 12, panelTop() + 10, PANEL_W - 24, 16, Component.empty());
        searchBox.setMaxLength(64);
        searchBox.setHint(Component.literal("Search items... (name or id)"));
        // The responder is attached after the old text is restored, so restoring it does not rerun
        // applyFilter, and the filtered list and scroll position survive a resize.
        searchBox.setValue(previous);
        searchBox.setResponder(this::applyFilter);
        addRenderableWidget(searchBox);
        setInitialFocus(searchBox);
    }

    private void applyFilter(String query) {
        filtered.clear();
        // A query that is blank after trimming shows every item.
        String q = query.trim().toLowerCase();
        if (q.isEmpty()) {
            filtered.addAll(allItems);
        } else {
            for (ItemEntry entry : allItems) {
                if (entry.searchText().contains(q)) filtered.add(entry);
            }
        }
        // The old offset may be past the end of a shorter result, so the grid goes back to the
        // top.
        scroll = 0;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        PixelUi.drawPanel(g, panelX(), panelTop(), PANEL_W, panelBottom() - panelTop());
        PixelUi.drawTitle(g, font, panelX(), panelTop(), PANEL_W, "Pick an Item");
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderWidgets(g, mouseX, mouseY, partialTick);

        // Ceiling division: 37 items give (37 + 17) / 18 = 3 rows.
        int rows = (filtered.size() + COLS - 1) / COLS;
        int visibleH = panelBottom() - 8 - gridTop();
        int maxScroll = Math.max(0, rows * CELL - visibleH);
        // This is the only place scroll is bounded; with 3 rows (60px) and a 100px visible band,
        // maxScroll is 0 and any wheel offset snaps back to 0.
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        g.enableScissor(panelX() + 4, gridTop(), panelX() + PANEL_W - 4, panelBottom() - 8);
        ItemEntry hoveredEntry = null;
        for (int i = 0; i < filtered.size(); i++) {
            int col = i % COLS;
            int row = i / COLS;
            int ix = gridLeft() + col * CELL;
            int iy = gridTop() + row * CELL - scroll;
            // Cells wholly above or below the visible band are skipped; the scissor clips the
            // partly visible ones.
            if (iy + CELL < gridTop() || iy > panelBottom() - 8) continue;
            // Hover also requires the pointer to be inside the grid band, so a clipped cell under
            // the search box is never highlighted.
            boolean hovered = mouseX >= ix && mouseX < ix + CELL && mouseY >= iy && mouseY < iy + CELL
                    && mouseY >= gridTop() && mouseY < panelBottom() - 8;
            if (hovered) {
                g.fill(ix, iy, ix + CELL, iy + CELL, PixelUi.CARD_HOVER);
                hoveredEntry = filtered.get(i);
            }
            // A 2px inset centres the 16px icon in the 20px cell.
            g.renderItem(filtered.get(i).stack(), ix + 2, iy + 2);
        }
        g.disableScissor();

        g.drawString(font, filtered.size() + " items", panelX() + 12, panelBottom() - 20, PixelUi.TEXT_DIM);

        if (hoveredEntry != null) {
            g.renderTooltip(font,
                    Component.literal(hoveredEntry.stack().getHoverName().getString()
                            + " §7(" + hoveredEntry.id() + ")"), mouseX, mouseY);
        }
    }

    @Override
    protected boolean clickScaled(double mouseX, double mouseY, int button) {
        if (clickWidgets(mouseX, mouseY, button)) return true;
        if (mouseY < gridTop() || mouseY >= panelBottom() - 8) return false;
        // floor keeps a point left of the grid negative (-0.5 gives -1, which is rejected), where
        // a plain cast would truncate it to column 0; 45px right of gridLeft gives column 2.
        int col = (int) Math.floor((mouseX - gridLeft()) / CELL);
        int row = (int) ((mouseY - gridTop() + scroll) / CELL);
        if (col < 0 || col >= COLS) return false;
        int index = row * COLS + col;
        if (index < 0 || index >= filtered.size()) return false;
        // The callback runs while this screen is still current, and only then is the parent shown.
        onPick.accept(filtered.get(index).id());
        minecraft.setScreen(parent);
        return true;
    }

    @Override
    protected boolean scrollScaled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One wheel notch moves 20px, one row; positive scrollY scrolls up.
        scroll -= (int) (scrollY * CELL);
        return true;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
