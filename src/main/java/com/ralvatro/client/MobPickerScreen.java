/*
 * Lists every entity type outside the misc category as rows with a spawn egg icon, a name and an
 * id, filtered by a search box, and passes the clicked entity id to a callback after restoring the
 * parent screen. The registry scan, boss detection and sort run once into a static immutable cache
 * that every picker instance shares. Each instance copies that cache into its own filtered list.
 * Scroll is a pixel offset that is clamped while rendering, and clicks reuse the same row height
 * and offset to find the index.
 */
package com.ralvatro.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

/**
 * Searchable mob picker. Scans the entity registry for non-misc entity types,
 * ranks bosses first (base max health of at least 200), and
 * returns the selected entity id via callback.
 */
public class MobPickerScreen extends ScaledScreen {

    private static final int PANEL_W = 420;
    private static final int ROW_H = 18;

    private record MobEntry(String id, String name, boolean boss, ItemStack icon, String searchText) {}

    // Scanned once and reused by later pickers.
    private static List<MobEntry> cache = null;

    /**
     * Returns the cached list when it exists; otherwise it scans the registry, sorts the entries
     * and stores them.
     */
    private static List<MobEntry> allMobs() {
        if (cache != null) return cache;
        List<MobEntry> list = new ArrayList<>();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (type.getCategory() == MobCategory.MISC) continue; // skip items/projectiles
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            String name;
            // If the translated name cannot be resolved, the path part of the id is shown instead.
            try { name = type.getDescription().getString(); } catch (Throwable t) { name = id.getPath(); }
            // Boss = living mob with a base max health of at least 200.
            boolean boss = false;
            // Any failure in this attribute lookup is swallowed and leaves boss false, so one
            // unusual type cannot stop the scan.
            try {
                @SuppressWarnings("unchecked")
                EntityType<? extends LivingEntity> living =
                        (EntityType<? extends LivingEntity>) type;
                AttributeSupplier attrs =
                        DefaultAttributes.getSupplier(living);
                // A base max health of 200 counts as a boss; 199 does not.
                boss = attrs.hasAttribute(Attributes.MAX_HEALTH)
                        && attrs.getValue(Attributes.MAX_HEALTH) >= 200;
            } catch (Throwable ignored) {}
            ItemStack icon = ItemStack.EMPTY;
            // Types with no spawn egg keep the empty stack, and renderContent skips drawing it.
            SpawnEggItem egg = SpawnEggItem.byId(type);
            if (egg != null) icon = new ItemStack(egg);
            // Lower-casing with Locale.ROOT keeps the search text independent of the system
            // language; applyFilter lower-cases the query the same way.
            list.add(new MobEntry(id.toString(), name, boss, icon, (id + " " + name).toLowerCase(Locale.ROOT)));
        }
        // Bosses first, then modded before vanilla, then alphabetical by name.
        list.sort(Comparator
                .comparing((MobEntry e) -> !e.boss())
                .thenComparing(e -> e.id().split(":")[0].equals("minecraft"))
                .thenComparing(MobEntry::name, String.CASE_INSENSITIVE_ORDER));
        // The list is stored immutable because every screen shares it; applyFilter only ever
        // changes the per-screen filtered copy.
        cache = List.copyOf(list);
        return cache;
    }

    private final Screen parent;
    private final Consumer<String> onPick;
    private PixelUi.PixelEditBox searchBox;
    private final List<MobEntry> filtered = new ArrayList<>();
    private int scroll = 0;

    public MobPickerScreen(Screen parent, Consumer<String> onPick) {
        super(Component.literal("Pick a Mob"));
        this.parent = parent;
        this.onPick = onPick;
        filtered.addAll(allMobs());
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
        searchBox.setHint(Component.literal("Search mobs & bosses... (name or id)"));
        searchBox.setValue(previous);
        searchBox.setResponder(this::applyFilter);
        addRenderableWidget(searchBox);
        setInitialFocus(searchBox);
    }

    private void applyFilter(String query) {
        filtered.clear();
        String q = query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) filtered.addAll(allMobs());
        else for (MobEntry e : allMobs()) if (e.searchText().contains(q)) filtered.add(e);
        scroll = 0;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        PixelUi.drawPanel(g, panelX(), panelTop(), PANEL_W, panelBottom() - panelTop());
        g.drawCenteredString(font, "Pick a Mob (bosses first)", panelX() + PANEL_W / 2, panelTop() - 17, PixelUi.TITLE);
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderWidgets(g, mouseX, mouseY, partialTick);

        // The bottom 22px are kept for the mob count line, so the list band ends above it.
        int visibleH = panelBottom() - 22 - listTop();
        int maxScroll = Math.max(0, filtered.size() * ROW_H - visibleH);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        // Only rows that can be visible are drawn: with scroll 40 and visibleH 200, first is 2 and
        // last is 240 / 18 + 1 = 14, with the extra row covering a partly shown one.
        int first = Math.max(0, scroll / ROW_H);
        // For an empty list, last becomes -1 and the loop does not run.
        int last = Math.min(filtered.size() - 1, (scroll + visibleH) / ROW_H + 1);

        g.enableScissor(panelX() + 4, listTop(), panelX() + PANEL_W - 4, panelBottom() - 22);
        for (int i = first; i <= last; i++) {
            int y = listTop() + i * ROW_H - scroll;
            MobEntry e = filtered.get(i);
            // The extra listTop and bottom bounds stop a row clipped by the scissor from being
            // highlighted.
            boolean hovered = mouseX >= panelX() + 8 && mouseX <= panelX() + PANEL_W - 8
                    && mouseY >= y && mouseY < y + ROW_H && mouseY >= listTop() && mouseY < panelBottom() - 22;
            if (hovered) g.fill(panelX() + 8, y, panelX() + PANEL_W - 8, y + ROW_H, PixelUi.CARD_HOVER);
            if (!e.icon().isEmpty()) g.renderItem(e.icon(), panelX() + 12, y + 1);
            // Bosses get a red skull before their name, written in white.
            String label = (e.boss() ? "§c☠ §f" : "§f") + e.name();
            g.drawString(font, label, panelX() + 32, y + 5, PixelUi.TEXT);
            String idTxt = e.id();
            // The id is right-aligned 12px inside the panel's right edge by subtracting its
            // rendered width.
            g.drawString(font, idTxt, panelX() + PANEL_W - 12 - font.width(idTxt), y + 5, PixelUi.TEXT_DIM);
        }
        g.disableScissor();

        g.drawString(font, filtered.size() + " mobs", panelX() + 12, panelBottom() - 18, PixelUi.TEXT_DIM);
    }

    @Override
    protected boolean clickScaled(double mouseX, double mouseY, int button) {
        if (clickWidgets(mouseX, mouseY, button)) return true;
        if (mouseY >= listTop() && mouseY < panelBottom() - 22 && mouseX >= panelX() + 8 && mouseX <= panelX() + PANEL_W - 8) {
            // The scroll offset is added before dividing: 30px below listTop with scroll 20 gives
            // 50 / 18 = row 2.
            int index = (int) ((mouseY - listTop() + scroll) / ROW_H);
            if (index >= 0 && index < filtered.size()) {
                // The parent screen is restored first, so the callback runs with the parent
                // already current.
                minecraft.setScreen(parent);
                onPick.accept(filtered.get(index).id());
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean scrollScaled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One wheel notch moves 18px, one row; renderContent clamps the result.
        scroll -= (int) (scrollY * ROW_H);
        return true;
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

    @Override public boolean isPauseScreen() { return false; }
}
