/*
 * Offers a searchable list of every race in the RaceAPI registry and hands the chosen race id to a
 * callback. The race list is built once, sorted by display name and cached statically. Each change
 * to the search box rebuilds the filtered subset, which render and click both index by row.
 * Picking a row or closing the screen returns to the parent screen.
 */
package com.ralvatro.client;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Searchable race picker. Lists every race registered in ManasCore's RaceAPI —
 * i.e. from ALL loaded mods.
 */
public class RacePickerScreen extends ScaledScreen {
    /**
     * ROW_H sets both the row drawing and the click-to-index arithmetic.
     */
    private static final int PANEL_W = 420, ROW_H = 13;

    /**
     * Filled on first use and reused by every later picker. Nothing here clears it.
     */
    private static List<RaceEntry> cache;
    /**
     * searchText is the lower-cased "id name" pair, so one substring test matches either one.
     */
    private record RaceEntry(String id, String name, String searchText) {}

    private static List<RaceEntry> allRaces() {
        if (cache != null) return cache;
        List<RaceEntry> out = new ArrayList<>();
        // Any failure while reading the registry is swallowed, and whatever entries were already
        // collected are still sorted and cached.
        try {
            for (Map.Entry<ResourceKey<ManasRace>, ManasRace> e :
                    RaceAPI.getRaceRegistry().entrySet()) {
                ResourceLocation id = e.getKey().location();
                String name;
                // A name that fails to resolve, or that is blank, falls back to the prettified id
                // path.
                try { name = e.getValue().getName().getString(); }
                catch (Throwable t) { name = prettify(id.getPath()); }
                if (name == null || name.isBlank()) name = prettify(id.getPath());
                out.add(new RaceEntry(id.toString(), name, (id + " " + name).toLowerCase(Locale.ROOT)));
            }
        } catch (Throwable ignored) {}
        out.sort(Comparator.comparing(RaceEntry::name, String.CASE_INSENSITIVE_ORDER));
        // The cached list cannot be changed. filtered is a separate mutable copy for the current
        // query.
        cache = List.copyOf(out);
        return cache;
    }

    /**
     * Splits on underscores, capitalises the first letter of each non-empty piece and joins the
     * pieces with spaces. For example, "dark__elf" becomes "Dark Elf", and the rest of each piece
     * keeps its case.
     */
    private static String prettify(String path) {
        StringBuilder sb = new StringBuilder();
        for (String w : path.split("_"))
            if (!w.isEmpty()) sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(' ');
        return sb.toString().trim();
    }

    private final Screen parent;
    private final Consumer<String> onPick;
    private PixelUi.PixelEditBox searchBox;
    private final List<RaceEntry> filtered = new ArrayList<>();
    private int scroll = 0;

    public RacePickerScreen(Screen parent, Consumer<String> onPick) {
        super(Component.literal("Pick a Race"));
        this.parent = parent;
        this.onPick = onPick;
        // Filled before init runs, so the list shows every race until the user types.
        filtered.addAll(allRaces());
    }

    private int panelX() { return (width - PANEL_W) / 2; }
    private int panelTop() { return 26; }
    private int panelBottom() { return height - 14; }
    private int listTop() { return panelTop() + 32; }

    @Override
    protected void init() {
        // init runs again on resize, so the typed query is carried into the new box, which keeps
        // it matching the filtered list.
        String previous = searchBox == null ? "" : searchBox.getValue();
        searchBox = new PixelUi.PixelEditBox(font, panelX() + 12, panelTop() + 10, PANEL_W - 24, 16, Component.empty());
        searchBox.setMaxLength(64);
        searchBox.setHint(Component.literal("Search races... (name or id)"));
        searchBox.setValue(previous);
        searchBox.setResponder(this::applyFilter);
        addRenderableWidget(searchBox);
        setInitialFocus(searchBox);
    }

    /**
     * The query is trimmed and lower-cased. For example, "  Elf " becomes "elf", which matches any
     * entry whose id or name contains it. An empty query restores the full list.
     */
    private void applyFilter(String q) {
        filtered.clear();
        String f = q.trim().toLowerCase(Locale.ROOT);
        if (f.isEmpty()) filtered.addAll(allRaces());
        else for (RaceEntry e : allRaces()) if (e.searchText().contains(f)) filtered.add(e);
        // Each new query starts from the top of the list.
        scroll = 0;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        PixelUi.drawPanel(g, panelX(), panelTop(), PANEL_W, panelBottom() - panelTop());
        // Centered title above the panel.
        g.drawCenteredString(font, "Pick a Race (all mods)", panelX() + PANEL_W / 2, panelTop() - 17, PixelUi.TITLE);
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderWidgets(g, mouseX, mouseY, partialTick);

        // The bottom 22 px are kept for the race count footer.
        int viewH = panelBottom() - 22 - listTop();
        int maxScroll = Math.max(0, filtered.size() * ROW_H - viewH);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        // Example: with scroll 30 and viewH 100, rows run from 30/13 = 2 to 130/13 + 1 = 11. The
        // +1 covers a partly visible row. An empty list gives last = -1, so nothing is drawn.
        int first = Math.max(0, scroll / ROW_H);
        int last = Math.min(filtered.size() - 1, (scroll + viewH) / ROW_H + 1);

        g.enableScissor(panelX() + 4, listTop(), panelX() + PANEL_W - 4, panelBottom() - 22);
        for (int i = first; i <= last; i++) {
            int ry = listTop() + i * ROW_H - scroll;
            RaceEntry re = filtered.get(i);
            // The hover test is limited to the visible list area, so rows clipped by the scissor
            // do not highlight.
            boolean hover = mouseX >= panelX() + 8 && mouseX <= panelX() + PANEL_W - 8
                && mouseY >= ry && mouseY < ry + ROW_H && mouseY >= listTop() && mouseY < panelBottom() - 22;
            if (hover) g.fill(panelX() + 8, ry, panelX() + PANEL_W - 8, ry + ROW_H, PixelUi.CARD_HOVER);
            g.drawString(font, re.name(), panelX() + 12, ry + 2, PixelUi.TEXT);
            String id = re.id();
            g.drawString(font, id, panelX() + PANEL_W - 12 - font.width(id), ry + 2, PixelUi.TEXT_DIM);
        }
        g.disableScissor();

        g.drawString(font, filtered.size() + " races", panelX() + 12, panelBottom() - 18, PixelUi.TEXT_DIM);
    }

    @Override
    protected boolean clickScaled(double mx, double my, int button) {
        if (clickWidgets(mx, my, button)) return true;
        if (my >= listTop() && my < panelBottom() - 22 && mx >= panelX() + 8 && mx <= panelX() + PANEL_W - 8) {
            // Example: a click 20 px below listTop with scroll 10 gives (20 + 10) / 13 = row 2.
            int idx = (int) ((my - listTop() + scroll) / ROW_H);
            if (idx >= 0 && idx < filtered.size()) {
                // The parent screen is shown again before the callback receives the chosen id.
                minecraft.setScreen(parent);
                onPick.accept(filtered.get(idx).id());
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean scrollScaled(double mx, double my, double sx, double sy) {
        // Scrolls 16 px per unit. The bounds are enforced on the next render.
        scroll -= (int)(sy * 16); return true;
    }

    /**
     * Closing, for example with Escape, goes back to the parent instead of leaving all screens.
     */
    @Override public void onClose() { minecraft.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
