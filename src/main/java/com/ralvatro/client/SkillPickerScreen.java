/*
 * Shows every registered skill as a searchable list and hands the clicked skill's registry id to a
 * callback before returning to the parent screen. allSkills builds a sorted, cached list once, and
 * each new screen copies it into filtered. The search box's responder refilters that list and
 * resets scroll. renderContent clamps scroll and draws only the visible rows. clickScaled maps the
 * click position back to a row using the same ROW_H and scroll that the drawing code uses.
 */
package com.ralvatro.client;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Searchable picker over every skill registered in the game (all installed mods,
 * not just the tensura_quests namespace). The list is read from the skill
 * registry once and cached for the rest of the session. Skill names come from
 * ManasSkill#getName, falling back to a prettified registry path. Picks return
 * the full registry id ("namespace:path") through the callback.
 */
public class SkillPickerScreen extends ScaledScreen {
    /**
     * ROW_H drives both row drawing and click-to-index mapping, so the two stay aligned only while
     * both use this one constant.
     */
    private static final int PANEL_W = 420;
    private static final int ROW_H = 18;

    /**
     * searchText is the id and the name joined and lowercased, so a single substring test matches
     * either one; id "mod:fire_ball" named "Fire Ball" gives "mod:fire_ball fire ball".
     */
    private record SkillEntry(String id, String name, String searchText) {}

    private static List<SkillEntry> allSkills() {
        // Built once and reused for the session.
        if (cache != null) return cache;
        List<SkillEntry> list = new ArrayList<>();
        // If iterating the registry throws partway through, the entries gathered so far are still
        // sorted and cached, so the registry is not read again this session.
        try {
            for (Map.Entry<ResourceKey<ManasSkill>, ManasSkill> entry :
                    SkillAPI.getSkillRegistry().entrySet()) {
                ResourceLocation id = entry.getKey().location();
                ManasSkill skill = entry.getValue();
                String name;
                // A failing getName only drops that skill back to its prettified path; the other
                // skills are unaffected.
                try {
                    name = skill.getName().getString();
                } catch (Throwable t) {
                    name = prettify(id.getPath());
                }
                if (name == null || name.isBlank()) name = prettify(id.getPath());
                list.add(new SkillEntry(id.toString(), name, (id + " " + name).toLowerCase()));
            }
        } catch (Throwable ignored) { /* keep whatever was collected */ }
        // Sorting by the full id string groups skills by namespace.
        list.sort(Comparator.comparing(SkillEntry::id));
        // The cached list is immutable and shared by every picker instance.
        cache = List.copyOf(list);
        return cache;
    }

    /**
     * Splits on underscores, upper-cases each segment's first letter and joins the segments with
     * spaces; empty segments are skipped, so "fire__ball" gives "Fire Ball".
     */
    private static String prettify(String path) {
        StringBuilder sb = new StringBuilder();
        for (String word : path.split("_")) {
            if (!word.isEmpty()) sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Null until allSkills runs for the first time.
     */
    private static List<SkillEntry> cache;

    private final Screen parent;
    private final Consumer<String> onPick;
    private EditBox searchBox;
    private final List<SkillEntry> filtered = new ArrayList<>();
    /**
     * Scroll offset in pixels, not rows.
     */
    private int scroll = 0;

    public SkillPickerScreen(Screen parent, Consumer<String> onPick) {
        super(Component.literal("Pick a Skill"));
        this.parent = parent;
        this.onPick = onPick;
        filtered.addAll(allSkills());
    }

    /**
     * Layout is recomputed from width and height on every call, so it follows resizes.
     */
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
        searchBox.setHint(Component.literal("Search skills... (name or id)"));
        searchBox.setValue(previous);
        searchBox.setResponder(this::applyFilter);
        addRenderableWidget(searchBox);
        setInitialFocus(searchBox);
    }

    /**
     * Runs on each edit of the search box; a blank query restores the full list, and scroll
     * returns to the top because old offsets may exceed the new list.
     */
    private void applyFilter(String query) {
        filtered.clear();
        String q = query.trim().toLowerCase();
        if (q.isEmpty()) {
            filtered.addAll(allSkills());
        } else {
            for (SkillEntry entry : allSkills()) if (entry.searchText().contains(q)) filtered.add(entry);
        }
        scroll = 0;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        PixelUi.drawPanel(g, panelX(), panelTop(), PANEL_W, panelBottom() - panelTop());
        PixelUi.drawTitle(g, font, panelX(), panelTop(), PANEL_W, "Pick a Skill (all mods)");
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderWidgets(g, mouseX, mouseY, partialTick);
        int rows = filtered.size();
        // The bottom 22 pixels of the panel are kept for the skill count line.
        int visibleH = panelBottom() - 22 - listTop();
        // With 30 rows and visibleH 300, maxScroll is 540 - 300 = 240.
        int maxScroll = Math.max(0, rows * ROW_H - visibleH);
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        // The +1 on last covers a row cut off at the bottom edge; an empty list gives last = -1,
        // so the loop does not run.
        int first = Math.max(0, scroll / ROW_H);
        int last = Math.min(filtered.size() - 1, (scroll + visibleH) / ROW_H + 1);
        // The scissor clips rows that are only partly inside the list area.
        g.enableScissor(panelX() + 4, listTop(), panelX() + PANEL_W - 4, panelBottom() - 22);
        for (int i = first; i <= last; i++) {
            int y = listTop() + i * ROW_H - scroll;
            SkillEntry entry = filtered.get(i);
            // Hover also requires the pointer to be inside the list area, so clipped rows never
            // highlight.
            boolean hovered = mouseX >= panelX() + 8 && mouseX <= panelX() + PANEL_W - 8
                    && mouseY >= y && mouseY < y + ROW_H && mouseY >= listTop() && mouseY < panelBottom() - 22;
            if (hovered) g.fill(panelX() + 8, y, panelX() + PANEL_W - 8, y + ROW_H, PixelUi.CARD_HOVER);
            ClientIcons.draw(g, "skill:" + entry.id(), panelX() + 12, y + 1);
            g.drawString(font, entry.name(), panelX() + 32, y + 5, PixelUi.TEXT);
            String id = entry.id();
            g.drawString(font, id, panelX() + PANEL_W - 12 - font.width(id), y + 5, PixelUi.TEXT_DIM);
        }
        g.disableScissor();

        g.drawString(font, filtered.size() + " skills",
                panelX() + 12, panelBottom() - 18, PixelUi.TEXT_DIM);
    }

    @Override
    protected boolean clickScaled(double mouseX, double mouseY, int button) {
        if (clickWidgets(mouseX, mouseY, button)) return true;
        if (mouseY >= listTop() && mouseY < panelBottom() - 22 && mouseX >= panelX() + 8 && mouseX <= panelX() + PANEL_W - 8) {
            // With listTop 58, scroll 36 and mouseY 100, index = (100 - 58 + 36) / 18 = 4.
            int index = (int) ((mouseY - listTop() + scroll) / ROW_H);
            if (index >= 0 && index < filtered.size()) {
                // The callback runs before the parent screen is restored.
                onPick.accept(filtered.get(index).id());
                minecraft.setScreen(parent);
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean scrollScaled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves 16 pixels; the result is not bounded here and is clamped on the
        // next renderContent.
        scroll -= (int) (scrollY * 16);
        return true;
    }

    @Override public void onClose() { minecraft.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
