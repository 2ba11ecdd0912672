/*
 * Shows a centered popup that lists choices as buttons, and adds a search box that filters by
 * label or value when there are more than 8 entries. The layout helpers work out the popup size
 * and position from the screen height and the filtered count. init() builds the widgets for the
 * current scroll offset, and typing or scrolling changes the filter or offset and then calls
 * rebuildWidgets(), which runs init() again. Picking a row returns to the parent screen and passes
 * the row's value to the callback; Cancel and closing return without calling it.
 */
package com.ralvatro.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Custom-themed scrollable picker popup. Searchable when there are more than 8 entries. */
public class ChoiceScreen extends ScaledScreen {

    /**
     * label is shown and searched, value is searched and handed to onPick, and a null or blank
     * description adds no tooltip.
     */
    public record Choice(String label, String value, String description) {}

    private static final int POPUP_W = 280;
    private final Screen parent;
    private final String heading;
    private final List<Choice> choices;
    private final Consumer<String> onPick;

    public ChoiceScreen(Screen parent, String heading, List<Choice> choices, Consumer<String> onPick) {
        super(Component.literal(heading));
        this.parent = parent;
        this.heading = heading;
        this.choices = choices;
        this.onPick = onPick;
    }

    private int offset = 0;
    private String filter = "";
    /**
     * Cached result of filtered(); null marks it stale, so clearing it forces a recompute on the
     * next call.
     */
    private List<Choice> filtered;
    /**
     * Set while init() restores the saved filter into a fresh search box; the responder returns
     * early while it is true.
     */
    private boolean updatingSearch = false;

    /**
     * With an empty filter it returns the choices list itself, not a copy; otherwise it builds a
     * new list of entries whose lowercased label or value contains the lowercased query, using
     * Locale.ROOT so matching does not depend on the user's locale.
     */
    private List<Choice> filtered() {
        if (filtered == null) {
            if (filter.isEmpty()) {
                filtered = choices;
            } else {
                String q = filter.toLowerCase(Locale.ROOT);
                filtered = new ArrayList<>();
                for (Choice c : choices) {
                    if (c.label().toLowerCase(Locale.ROOT).contains(q)
                            || c.value().toLowerCase(Locale.ROOT).contains(q)) {
                        filtered.add(c);
                    }
                }
            }
        }
        return filtered;
    }

    private boolean searchable() { return choices.size() > 8; }
    private int searchH() { return searchable() ? 20 : 0; }

    /**
     * Allows 21 px per row in the height left after 110 px of surrounding layout and the search
     * bar, but never fewer than 3 rows; e.g. height 300 with search gives (300-110-20)/21 = 8.
     */
    private int maxVisible() { return Math.max(3, (height - 110 - searchH()) / 21); }
    private int visibleCount() { return Math.min(filtered().size(), maxVisible()); }
    private boolean scrollable() { return filtered().size() > maxVisible(); }
    /**
     * Adds 34 for the heading, the search bar, 21 per visible row, 26 for the Cancel area and 10
     * for the scroll hint; e.g. 8 rows with search and scrolling gives 34+20+168+26+10 = 258.
     */
    private int popupH() { return 34 + searchH() + visibleCount() * 21 + 26 + (scrollable() ? 10 : 0); }
    private int popupX() { return (width - POPUP_W) / 2; }
    private int popupY() { return (height - popupH()) / 2; }

    @Override
    protected void init() {
        int x = popupX();
        // Widgets start 28 px below the popup top, under the heading.
        int y = popupY() + 28;
        if (searchable()) {
            PixelUi.PixelEditBox search = new PixelUi.PixelEditBox(font, x + 14, y, POPUP_W - 28, 16, Component.empty());
            search.setMaxLength(48);
            search.setHint(Component.literal("Search..."));
            updatingSearch = true;
            search.setValue(filter);
            updatingSearch = false;
            search.setResponder(v -> {
                // Skipping an unchanged value matters because rebuildWidgets() runs init() again,
                // which puts the same text back into the box.
                if (updatingSearch || v.equals(filter)) return;
                filter = v;
                // Clearing the cache and going back to the top keeps the offset valid for a
                // possibly shorter list.
                filtered = null;
                offset = 0;
                rebuildWidgets();
            });
            addRenderableWidget(search);
            setInitialFocus(search);
            y += 20;
        }
        // Clamps offset to 0..size-visibleCount; e.g. 20 matches with 8 visible allows 0 to 12,
        // and with no matches it becomes 0 and no rows are added.
        offset = Math.max(0, Math.min(offset, filtered().size() - visibleCount()));
        for (int i = offset; i < offset + visibleCount(); i++) {
            Choice choice = filtered().get(i);
            PixelUi.PixelButton row = new PixelUi.PixelButton(x + 14, y, POPUP_W - 28, 18, Component.literal(choice.label()), b -> {
                // The parent is restored before the callback runs, so a callback that opens
                // another screen is not overwritten.
                minecraft.setScreen(parent);
                onPick.accept(choice.value());
            });
            if (choice.description() != null && !choice.description().isBlank()) {
                row.setTooltip(Tooltip.create(Component.literal(choice.description())));
            }
            addRenderableWidget(row);
            y += 21;
        }
        // Leaves room for the scroll hint so Cancel sits below it.
        if (scrollable()) y += 10;
        addRenderableWidget(new PixelUi.PixelButton(x + POPUP_W / 2 - 34, y + 4, 68, 16, Component.literal("Cancel"), b -> minecraft.setScreen(parent)));
    }

    @Override
    protected boolean scrollScaled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollable()) {
            // Moves one row per scroll event; a positive scrollY lowers offset to show earlier
            // rows, and the same clamp as in init() keeps it in range.
            offset = Math.max(0, Math.min(offset - (int) Math.signum(scrollY), filtered().size() - visibleCount()));
            rebuildWidgets();
            return true;
        }
        // When every entry fits, the scroll goes to the widgets.
        return scrollWidgets(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        PixelUi.drawPanel(g, popupX(), popupY(), POPUP_W, popupH());
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderWidgets(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, heading, popupX() + POPUP_W / 2, popupY() + 12, PixelUi.TITLE);
        if (scrollable()) {
            // Shows a 1-based range; e.g. offset 12 with 8 visible of 20 reads 13-20 of 20, and
            // the §7 prefix greys the text.
            g.drawCenteredString(font, "\u00a77scroll for more (" + (offset + 1) + "-" + (offset + visibleCount()) + " of " + filtered().size() + ")",
                    popupX() + POPUP_W / 2, popupY() + 30 + searchH() + visibleCount() * 21, PixelUi.TEXT_DIM);
        }
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

    @Override
    public boolean isPauseScreen() { return false; }
}
