/*
 * Edits working copies of the client's cached gacha pools, laid out as a pool list, a prize list
 * for the selected pool, and a form for the selected prize. EditBox responders and button
 * callbacks write straight into the copied GachaPool and GachaEntry objects. Nothing leaves the
 * screen until Save & Sync sends the whole list in a GachaEditPacket, while Cancel opens
 * GachaScreen without sending. Selection is held as indices, and selection changes, add/delete
 * actions and reward-type changes call rebuildWidgets so init() recreates every widget for the
 * current selection. Rendering and click handling reuse the same column offsets and row heights as
 * init(), so layout numbers must change together.
 */
package com.ralvatro.client;

import com.ralvatro.gacha.GachaEntry;
import com.ralvatro.gacha.GachaPool;
import com.ralvatro.network.GachaEditPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Admin-only editor for rolling banners (pools) and their prizes. */
public class GachaEditorScreen extends ScaledScreen {

    /**
     * Columns are laid out left to right as 6 + POOL_COL_W + 6 + ENTRY_COL_W + 8 + FORM_W = 548,
     * leaving 12 px of the 560-wide panel as margin.
     */
    private static final int PANEL_W = 560;
    private static final int POOL_COL_W = 110;
    private static final int ENTRY_COL_W = 184;
    private static final int FORM_W = 234;
    /**
     * Row heights serve both drawing and mapping a click's y offset back to a list index in
     * clickScaled.
     */
    private static final int POOL_ROW_H = 13;
    private static final int ENTRY_ROW_H = 18;

    /**
     * Working copies filled in the constructor; the add, delete and save actions operate on this
     * list.
     */
    private final List<GachaPool> pools = new ArrayList<>();
    /**
     * Indices rather than object references. They may point past the end when a list is empty, in
     * which case pool() or entry() returns null.
     */
    private int selectedPool = 0;
    private int selectedEntry = 0;
    /**
     * Pixel offset of the prize list. scrollScaled can push it out of range, and renderEntryList
     * clamps it back on the next frame.
     */
    private int entryScroll = 0;

    // Widgets are re-created whenever the selection changes.
    private boolean updatingFields = false;
    /**
     * Raised by addField while it fills in an initial value, so the responder does not write that
     * value back into the model.
     */
    private EditBox poolNameBox, costAmountBox;
    private EditBox nameBox, weightBox, iconBox, itemIdBox, itemCountBox, commandBox, skillPoolBox;

    /**
     * Each pool comes from copy(), so edits act on these copies rather than on the objects held by
     * ClientGachaCache.
     */
    public GachaEditorScreen() {
        super(Component.literal("Gacha Editor"));
        for (GachaPool pool : ClientGachaCache.getPools()) {
            pools.add(pool.copy());
        }
    }

    /**
     * The reference width is the panel plus a 24 px margin (584), while the reference height
     * follows the real screen height.
     */
    @Override protected float refWidth() { return PANEL_W + 24; }
    @Override protected float refHeight() { return height; }

    private int panelX() { return (width - PANEL_W) / 2; }
    private int panelBottom() { return height - 10; }
    private int listTop() { return 56; }
    /**
     * Leaves 32 px under the lists for the +/- buttons placed at listBottom() + 4.
     */
    private int listBottom() { return panelBottom() - 32; }

    /**
     * Callbacks call this at the time of the edit rather than capturing init()'s local, and they
     * do nothing when it returns null.
     */
    private GachaPool pool() {
        return selectedPool >= 0 && selectedPool < pools.size() ? pools.get(selectedPool) : null;
    }

    /**
     * Null when there is no pool or the pool has no entry at selectedEntry, for example right
     * after the last prize is deleted.
     */
    private GachaEntry entry() {
        GachaPool pool = pool();
        if (pool == null) return null;
        List<GachaEntry> entries = pool.getEntries();
        return selectedEntry >= 0 && selectedEntry < entries.size() ? entries.get(selectedEntry) : null;
    }

    /**
     * Runs again on every rebuildWidgets. Each widget reads the current selection, and widgets
     * that need a pool or prize are deactivated when there is none.
     */
    @Override
    protected void init() {
        int x = panelX();
        GachaPool pool = pool();
        GachaEntry entry = entry();

        // Top row — pool metadata
        poolNameBox = addField(x + 40, 24, 150, 64, pool == null ? "" : pool.getDisplayName(),
                v -> { if (pool() != null) pool().setDisplayName(v); });
        // Text that does not parse, including empty text, keeps the previous cost, so typing never
        // stores a bad value.
        costAmountBox = addField(x + 260, 24, 60, 8, pool == null ? "" : String.valueOf(pool.getCostAmount()),
                v -> { if (pool() != null) pool().setCostAmount(parseInt(v, pool().getCostAmount())); });
        // A maximum length of 5 characters limits pity thresholds to five digits.
        EditBox pityEpicBox = addField(x + 372, 24, 38, 5,
                pool == null ? "" : String.valueOf(pool.getPityEpicRolls()),
                v -> { if (pool() != null) pool().setPityEpicRolls(parseInt(v, pool().getPityEpicRolls())); });
        pityEpicBox.setTooltip(Tooltip.create(Component.literal(
                "Guaranteed EPIC+ prize after this many rolls without one. 0 = disabled.")));
        EditBox pityTopBox = addField(x + 460, 24, 38, 5,
                pool == null ? "" : String.valueOf(pool.getPityTopRolls()),
                v -> { if (pool() != null) pool().setPityTopRolls(parseInt(v, pool().getPityTopRolls())); });
        pityTopBox.setTooltip(Tooltip.create(Component.literal(
                "Guaranteed top-rarity prize after this many rolls without one (e.g. 100). 0 = disabled.")));

        // Pool column actions
        int poolColX = x + 6;
        addRenderableWidget(new PixelUi.PixelButton(poolColX, listBottom() + 4, 52, 16,
                Component.literal("+ Pool"), b -> addPool()));
        addRenderableWidget(new PixelUi.PixelButton(poolColX + 56, listBottom() + 4, 52, 16,
                Component.literal("- Pool"), b -> deletePool())).active = pool != null;

        // Entry column actions
        int entryColX = x + 6 + POOL_COL_W + 6;
        addRenderableWidget(new PixelUi.PixelButton(entryColX, listBottom() + 4, 56, 16,
                Component.literal("+ Prize"), b -> addEntry())).active = pool != null;
        addRenderableWidget(new PixelUi.PixelButton(entryColX + 60, listBottom() + 4, 56, 16,
                Component.literal("- Prize"), b -> deleteEntry())).active = entry != null;

        // Entry form
        int formX = x + 6 + POOL_COL_W + 6 + ENTRY_COL_W + 8;
        int fy = listTop();
        boolean hasEntry = entry != null;

        // The maximum length of 64 applies to the name, icon, item id and skill pool fields alike.
        nameBox = addField(formX, fy + 9, FORM_W, 64, hasEntry ? entry.getName() : "",
                v -> { if (entry() != null) entry().setName(v); });
        fy += 28;
        // trimNumber shows a whole weight such as 5.0 as "5". parseDouble keeps the old weight for
        // negative or unparsable input.
        weightBox = addField(formX, fy + 9, 70, 16, hasEntry ? trimNumber(entry.getWeight()) : "",
                v -> { if (entry() != null) entry().setWeight(parseDouble(v, entry().getWeight())); });
        addRenderableWidget(new PixelUi.PixelButton(formX + 78, fy + 8, 156, 16,
                Component.literal("Rarity: " + (hasEntry ? entry.getRarity().getDisplayName() : "-")),
                b -> {
                    if (entry() != null) {
                        // Only this label depends on rarity, so the button updates its own message
                        // instead of rebuilding the screen.
                        entry().setRarity(entry().getRarity().next());
                        b.setMessage(Component.literal("Rarity: " + entry().getRarity().getDisplayName()));
                    }
                })).active = hasEntry;
        fy += 28;
        iconBox = addField(formX, fy + 9, FORM_W - 50, 64, hasEntry ? entry.getIconItem() : "",
                v -> { if (entry() != null) entry().setIconItem(v.trim()); });
        addRenderableWidget(new PixelUi.PixelButton(formX + FORM_W - 46, fy + 9, 22, 15,
                Component.literal("…"), b -> minecraft.setScreen(new ItemPickerScreen(this,
                id -> { if (entry() != null) entry().setIconItem(id); })))).active = hasEntry;
        // Stores the picked skill as "skill:" + id in the icon field, the same string that
        // ClientIcons.draw later receives.
        addRenderableWidget(new PixelUi.PixelButton(formX + FORM_W - 22, fy + 9, 22, 15,
                Component.literal("S"), b -> minecraft.setScreen(new SkillPickerScreen(this,
                id -> { if (entry() != null) entry().setIconItem("skill:" + id); })))).active = hasEntry;
        fy += 28;
        boolean isItem = hasEntry && entry.getRewardType() == GachaEntry.RewardType.ITEM;
        boolean isCommand = hasEntry && entry.getRewardType() == GachaEntry.RewardType.COMMAND;
        boolean isSkill = hasEntry && entry.getRewardType() == GachaEntry.RewardType.SKILL;
        // Any reward type other than ITEM or COMMAND is labelled "Skill".
        String typeLabel = !hasEntry ? "-" : isItem ? "Item" : isCommand ? "Command"
                : "Skill";
        addRenderableWidget(new PixelUi.PixelButton(formX, fy, 112, 16,
                Component.literal("Type: " + typeLabel),
                b -> {
                    if (entry() != null) {
                        GachaEntry.RewardType[] types = GachaEntry.RewardType.values();
                        // Steps to the next constant by ordinal and wraps from the last back to
                        // the first. The rebuild is needed because which type-specific fields are
                        // shown depends on the type.
                        entry().setRewardType(types[(entry().getRewardType().ordinal() + 1) % types.length]);
                        rebuildWidgets();
                    }
                })).active = hasEntry;
        addRenderableWidget(new PixelUi.PixelButton(formX + 120, fy, 114, 16,
                Component.literal("Announce: " + (hasEntry && entry.isBroadcast() ? "Yes" : "No")),
                b -> {
                    if (entry() != null) {
                        entry().setBroadcast(!entry().isBroadcast());
                        b.setMessage(Component.literal("Announce: " + (entry().isBroadcast() ? "Yes" : "No")));
                    }
                })).active = hasEntry;
        fy += 22;
        // The item id, command and skill pool boxes share this position, and visibility further
        // down shows at most one of them.
        itemIdBox = addField(formX, fy + 9, FORM_W - 26, 64, hasEntry ? entry.getItemId() : "",
                v -> { if (entry() != null) entry().setItemId(v.trim()); });
        Button itemPickButton = new PixelUi.PixelButton(formX + FORM_W - 22, fy + 9, 22, 15,
                Component.literal("…"), b -> minecraft.setScreen(new ItemPickerScreen(this,
                id -> { if (entry() != null) entry().setItemId(id); })));
        itemPickButton.active = hasEntry && isItem;
        itemPickButton.visible = hasEntry && isItem;
        addRenderableWidget(itemPickButton);
        // Created even for non-command prizes, so appendToCommand always has a box to write into
        // after init.
        commandBox = addField(formX, fy + 9, FORM_W, 512, hasEntry ? entry.getCommand() : "",
                v -> { if (entry() != null) entry().setCommand(v); });
        skillPoolBox = addField(formX, fy + 9, FORM_W - 26, 64, hasEntry ? entry.getSkillPool() : "",
                v -> { if (entry() != null) entry().setSkillPool(v.trim()); });
        Button skillPickButton = new PixelUi.PixelButton(formX + FORM_W - 22, fy + 9, 22, 15,
                Component.literal("…"), b -> minecraft.setScreen(new SkillPickerScreen(this,
                id -> { if (entry() != null) entry().setSkillPool(id); })));
        skillPickButton.active = hasEntry && isSkill;
        skillPickButton.visible = hasEntry && isSkill;
        addRenderableWidget(skillPickButton);
        fy += 28;
        itemCountBox = addField(formX, fy + 9, 70, 8, hasEntry ? String.valueOf(entry.getItemCount()) : "",
                v -> { if (entry() != null) entry().setItemCount(parseInt(v, entry().getItemCount())); });

        // Command reward composer: buttons that append placeholders or picked ids to the command.
        boolean composer = hasEntry && isCommand;
        // These buttons occupy the row used by itemCountBox. The two never show together because
        // one needs COMMAND and the other ITEM.
        PixelUi.PixelButton[] inserts = {
                new PixelUi.PixelButton(formX, fy + 9, 54, 15, Component.literal("%player%"),
                        b -> appendToCommand("%player%")),
                new PixelUi.PixelButton(formX + 58, fy + 9, 54, 15, Component.literal("+ Skill"),
                        b -> minecraft.setScreen(new SkillPickerScreen(this, this::appendToCommand))),
                new PixelUi.PixelButton(formX + 116, fy + 9, 54, 15, Component.literal("+ Race"),
                        b -> minecraft.setScreen(new RacePickerScreen(this, this::appendToCommand))),
                new PixelUi.PixelButton(formX + 174, fy + 9, 60, 15, Component.literal("+ Mob"),
                        b -> minecraft.setScreen(new MobPickerScreen(this, this::appendToCommand)))
        };
        for (PixelUi.PixelButton insert : inserts) {
            insert.visible = composer;
            insert.active = composer;
            addRenderableWidget(insert);
        }

        boolean formActive = hasEntry;
        // Hidden boxes still exist and keep their responders; only their visibility follows the
        // reward type.
        itemIdBox.visible = formActive && isItem;
        itemCountBox.visible = formActive && isItem;
        commandBox.visible = formActive && isCommand;
        skillPoolBox.visible = formActive && isSkill;
        // With no prize selected these boxes stay visible but read-only, and their callbacks also
        // check entry() for null.
        nameBox.setEditable(formActive);
        weightBox.setEditable(formActive);
        iconBox.setEditable(formActive);

        // Footer
        addRenderableWidget(new PixelUi.PixelButton(x + PANEL_W - 200, panelBottom() - 24, 110, 18,
                Component.literal("§aSave & Sync"), b -> saveAndClose()));
        // Leaves without sending, so the working copies are discarded.
        addRenderableWidget(new PixelUi.PixelButton(x + PANEL_W - 84, panelBottom() - 24, 60, 18,
                Component.literal("Cancel"), b -> minecraft.setScreen(new GachaScreen())));
    }

    /**
     * Joins with a single space, so "give" plus "%player%" becomes "give %player%". setValue fires
     * the responder, which stores the new text through setCommand because updatingFields is false
     * here.
     */
    private void appendToCommand(String text) {
        if (commandBox == null) return;
        String current = commandBox.getValue();
        commandBox.setValue(current.isEmpty() ? text : current + " " + text);
    }

    /**
     * Every field is 15 px tall. The flag around setValue keeps the initial fill from reaching
     * onChange, while the tooltip is still refreshed on every change.
     */
    private EditBox addField(int x, int y, int w, int maxLength, String value, Consumer<String> onChange) {
        EditBox box = new PixelUi.PixelEditBox(font, x, y, w, 15, Component.empty());
        box.setMaxLength(maxLength);
        updatingFields = true;
        box.setValue(value);
        updatingFields = false;
        updateFieldTooltip(box, value);
        box.setResponder(v -> {
            updateFieldTooltip(box, v);
            if (!updatingFields) onChange.accept(v);
        });
        return addRenderableWidget(box);
    }

    private void updateFieldTooltip(EditBox box, String value) {
        // A tooltip with the full text appears only when the text is wider than the box.
        boolean cutOff = value != null && !value.isEmpty() && font.width(value) > box.getWidth();
        box.setTooltip(cutOff ? Tooltip.create(Component.literal(value)) : null);
    }

    // ─── Pools ──────────────────────────────────────────────────────

    private void addPool() {
        // Picks the smallest unused "pool_N" id: with pool_1 and pool_3 present the new pool
        // becomes pool_2. The new pool is then selected.
        int n = 1;
        while (hasPoolId("pool_" + n)) n++;
        pools.add(new GachaPool("pool_" + n, "New Banner", "minecraft:emerald", 1));
        selectedPool = pools.size() - 1;
        selectedEntry = 0;
        entryScroll = 0;
        rebuildWidgets();
    }

    private boolean hasPoolId(String id) {
        for (GachaPool pool : pools) if (pool.getId().equals(id)) return true;
        return false;
    }

    private void deletePool() {
        if (pool() == null) return;
        pools.remove(selectedPool);
        // Keeps the index in range: deleting index 2 of three pools selects 1, and deleting the
        // only pool gives max(0, -1) = 0, where pool() returns null.
        selectedPool = Math.max(0, Math.min(selectedPool, pools.size() - 1));
        selectedEntry = 0;
        entryScroll = 0;
        rebuildWidgets();
    }

    // ─── Entries ────────────────────────────────────────────────────

    private void addEntry() {
        GachaPool pool = pool();
        if (pool == null) return;
        // The new prize is appended and becomes the selection.
        pool.getEntries().add(GachaEntry.createDefault());
        selectedEntry = pool.getEntries().size() - 1;
        rebuildWidgets();
    }

    private void deleteEntry() {
        GachaPool pool = pool();
        if (pool == null || entry() == null) return;
        pool.getEntries().remove(selectedEntry);
        // Same clamp as deletePool. Removing the last remaining prize leaves index 0 with entry()
        // null.
        selectedEntry = Math.max(0, Math.min(selectedEntry, pool.getEntries().size() - 1));
        rebuildWidgets();
    }

    // ─── Save ───────────────────────────────────────────────────────

    private void saveAndClose() {
        // The full pool list is sent in one packet, including pools that were not changed.
        PacketDistributor.sendToServer(new GachaEditPacket(pools));
        minecraft.setScreen(new GachaScreen());
    }

    // ─── Rendering ──────────────────────────────────────────────────

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // The panel spans from y = 10 down to panelBottom().
        int x = panelX(), y = 10, h = panelBottom() - y;
        PixelUi.drawPanel(g, x, y, PANEL_W, h);
        // Column dividers
        int poolColRight = x + 6 + POOL_COL_W;
        int entryColRight = poolColRight + 6 + ENTRY_COL_W;
        // The dividers sit in the 6 px gap after the pool column and the 8 px gap after the prize
        // column.
        g.fill(poolColRight + 2, listTop() - 12, poolColRight + 3, listBottom() + 22, PixelUi.BORDER_DARK);
        g.fill(entryColRight + 4, listTop() - 12, entryColRight + 5, listBottom() + 22, PixelUi.BORDER_DARK);
        PixelUi.drawDivider(g, x + 6, listTop() - 15, PANEL_W - 12);
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first, so the labels below are painted on top of them.
        renderWidgets(g, mouseX, mouseY, partialTick);
        int x = panelX();

        // Labels matching the widget positions set in init().
        g.drawCenteredString(font, "✦ Gacha Editor (Admin) ✦", x + PANEL_W / 2, 14, PixelUi.GOLD);
        g.drawString(font, "Name", x + 8, 28, PixelUi.TEXT_DIM);
        g.drawString(font, "Cost ✦", x + 218, 28, PixelUi.GOLD);
        g.drawString(font, "§5Pity E", x + 330, 28, PixelUi.TEXT_DIM);
        g.drawString(font, "§dPity T", x + 418, 28, PixelUi.TEXT_DIM);

        renderPoolList(g, mouseX, mouseY);
        renderEntryList(g, mouseX, mouseY);
        renderFormLabels(g);
    }

    private void renderPoolList(GuiGraphics g, int mouseX, int mouseY) {
        int x = panelX() + 6;
        g.drawString(font, "Pools", x, listTop() - 10, PixelUi.GOLD);
        int y = listTop(), i = 0;
        // The loop stops when the next row would cross listBottom(). Pools that do not fit are not
        // drawn, and this list has no scroll offset.
        for (; i < pools.size() && y + POOL_ROW_H <= listBottom(); y += POOL_ROW_H, i++) {
            boolean selected = i == selectedPool;
            boolean hovered = mouseX >= x && mouseX <= x + POOL_COL_W && mouseY >= y && mouseY < y + POOL_ROW_H;
            if (selected || hovered) {
                g.fill(x, y, x + POOL_COL_W, y + POOL_ROW_H,
                        PixelUi.CARD_HOVER);
            }
            // Names are cut to the column width minus 6 px of padding.
            String name = font.plainSubstrByWidth(pools.get(i).getDisplayName(), POOL_COL_W - 6);
            g.drawString(font, name, x + 3, y + 3, selected ? PixelUi.GOLD : PixelUi.TEXT);
        }
        if (pools.isEmpty()) {
            g.drawString(font, "(none)", x + 3, listTop() + 3, PixelUi.TEXT_DIM);
        }
    }

    private void renderEntryList(GuiGraphics g, int mouseX, int mouseY) {
        int x = panelX() + 6 + POOL_COL_W + 6;
        g.drawString(font, "Prizes", x, listTop() - 10, PixelUi.GOLD);
        GachaPool pool = pool();
        if (pool == null) return;
        List<GachaEntry> entries = pool.getEntries();

        // Example: 20 prizes make 360 px of content, so with a 300 px tall list the scroll is
        // clamped to 0..60.
        int contentH = entries.size() * ENTRY_ROW_H;
        int maxScroll = Math.max(0, contentH - (listBottom() - listTop()));
        entryScroll = Math.max(0, Math.min(entryScroll, maxScroll));

        // The scissor clips rows that are partly outside the list area.
        g.enableScissor(x, listTop(), x + ENTRY_COL_W, listBottom());
        for (int i = 0; i < entries.size(); i++) {
            GachaEntry entry = entries.get(i);
            int y = listTop() + i * ENTRY_ROW_H - entryScroll;
            // Rows lying entirely above or below the list area are skipped.
            if (y + ENTRY_ROW_H < listTop() || y > listBottom()) continue;

            boolean selected = i == selectedEntry;
            // Also requires the mouse to be inside the list area, so rows cut off by the scissor
            // do not highlight.
            boolean hovered = mouseX >= x && mouseX <= x + ENTRY_COL_W && mouseY >= y && mouseY < y + ENTRY_ROW_H
                    && mouseY >= listTop() && mouseY < listBottom();
            if (selected || hovered) {
                g.fill(x, y, x + ENTRY_COL_W, y + ENTRY_ROW_H,
                        PixelUi.CARD_HOVER);
            }
            // A 2 px stripe in the rarity colour on the row's left edge.
            g.fill(x, y, x + 2, y + ENTRY_ROW_H, entry.getRarity().getColor());
            ClientIcons.draw(g, entry.getIconItem(), x + 4, y + 1);
            // The name gets the width left after the 23 px text offset, a 3 px right pad, 2 px of
            // spacing and the chance text.
            String chance = String.format("%.1f%%", pool.chanceOf(entry));
            int chanceW = font.width(chance);
            String name = font.plainSubstrByWidth(entry.getName(), ENTRY_COL_W - 28 - chanceW);
            g.drawString(font, name, x + 23, y + 5, entry.getRarity().getColor());
            g.drawString(font, chance, x + ENTRY_COL_W - chanceW - 3, y + 5, PixelUi.TEXT_DIM);
        }
        g.disableScissor();
        if (entries.isEmpty()) {
            g.drawString(font, "(no prizes)", x + 3, listTop() + 3, PixelUi.TEXT_DIM);
        }
    }

    private void renderFormLabels(GuiGraphics g) {
        GachaEntry entry = entry();
        int formX = panelX() + 6 + POOL_COL_W + 6 + ENTRY_COL_W + 8;
        int fy = listTop();
        g.drawString(font, "Prize Name", formX, fy, PixelUi.TEXT_DIM);
        fy += 28;
        g.drawString(font, "Weight (chance)", formX, fy, PixelUi.TEXT_DIM);
        fy += 28;
        g.drawString(font, "Icon Item (e.g. minecraft:diamond)", formX, fy, PixelUi.TEXT_DIM);
        // A step of 50 equals the 28 px icon row plus the 22 px type row in init(), so this label
        // sits 9 px above the first type-specific field, like the other labels.
        fy += 50;
        if (entry == null) {
            g.drawString(font, "Select or add a prize to edit it.", formX, fy, PixelUi.TEXT_DIM);
            return;
        }
        // There is no default branch, so a reward type not listed here gets no label.
        switch (entry.getRewardType()) {
            case ITEM -> {
                g.drawString(font, "Reward Item ID", formX, fy, PixelUi.TEXT_DIM);
                fy += 28;
                g.drawString(font, "Count", formX, fy, PixelUi.TEXT_DIM);
            }
            case SKILL -> g.drawString(font, "Pool / skill id / all_skills / type_unique...", formX, fy,
                    PixelUi.TEXT_DIM);
            case COMMAND -> g.drawString(font, "Command (%player% = roller)", formX, fy, PixelUi.TEXT_DIM);
        }
    }

    // ─── Input ──────────────────────────────────────────────────────

    @Override
    protected boolean clickScaled(double mouseX, double mouseY, int button) {
        // Clicks that a widget handles are consumed before the lists are checked.
        if (clickWidgets(mouseX, mouseY, button)) return true; // editboxes + buttons
        int poolX = panelX() + 6;
        if (mouseX >= poolX && mouseX <= poolX + POOL_COL_W && mouseY >= listTop() && mouseY < listBottom()) {
            // Example: a click 30 px below listTop gives 30 / 13 = row 2.
            int index = (int) ((mouseY - listTop()) / POOL_ROW_H);
            // Clicking the row that is already selected changes nothing but still consumes the
            // click.
            if (index >= 0 && index < pools.size() && index != selectedPool) {
                selectedPool = index;
                selectedEntry = 0;
                entryScroll = 0;
                rebuildWidgets();
            }
            return true;
        }
        int entryX = poolX + POOL_COL_W + 6;
        GachaPool pool = pool();
        if (pool != null && mouseX >= entryX && mouseX <= entryX + ENTRY_COL_W
                && mouseY >= listTop() && mouseY < listBottom()) {
            // Adds the scroll offset: with a scroll of 36, a click 10 px below listTop gives (10 +
            // 36) / 18 = row 2.
            int index = (int) ((mouseY - listTop() + entryScroll) / ENTRY_ROW_H);
            if (index >= 0 && index < pool.getEntries().size() && index != selectedEntry) {
                selectedEntry = index;
                rebuildWidgets();
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean scrollScaled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int entryX = panelX() + 6 + POOL_COL_W + 6;
        if (mouseX >= entryX && mouseX <= entryX + ENTRY_COL_W) {
            // Moves 12 px per wheel step wherever the mouse is vertically, as long as it is within
            // the prize column's x range. Scrolling up lowers the offset.
            entryScroll -= (int) (scrollY * 12);
            return true;
        }
        return scrollWidgets(mouseX, mouseY, scrollX, scrollY);
    }

    private static int parseInt(String value, int fallback) {
        // Returns the fallback for blank, non-numeric or out-of-int-range text. Negative numbers
        // are accepted.
        try { return Integer.parseInt(value.trim()); } catch (NumberFormatException e) { return fallback; }
    }

    private static double parseDouble(String value, double fallback) {
        try {
            double d = Double.parseDouble(value.trim());
            // Negative weights are refused and keep the fallback.
            return d < 0 ? fallback : d;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String trimNumber(double value) {
        // Whole values print without a decimal part, so 3.0 becomes "3" while 2.5 stays "2.5".
        return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /**
     * Returning false lets a single-player world keep running while the editor is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
