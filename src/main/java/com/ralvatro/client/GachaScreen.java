/*
 * Shows the currently active gacha banners as tabs and lists the selected banner's prizes with
 * their chances in a scrollable two-column card grid. It also sends roll requests to the server. A
 * roll creates a GachaRollAnimation, calls ClientCurrencyCache.hold and sends a GachaRollPacket.
 * The server's reply reaches the listener registered with ClientGachaCache, which either hands the
 * prizes to the animation or drops it. Each path that ends the animation, and removed, calls
 * ClientCurrencyCache.release to pair with that hold. While an animation exists, init adds no
 * widgets, rendering shows only the animation, and a click after the reveal clears it and rebuilds
 * the normal view.
 */
package com.ralvatro.client;

import com.ralvatro.gacha.GachaEntry;
import com.ralvatro.gacha.GachaPool;
import com.ralvatro.network.GachaRollPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Gacha menu screen — prize list with chances, pity counters and the roll
 * animation.
 */
public class GachaScreen extends ScaledScreen {

    /**
     * Height of one prize card; rows are laid out 27 pixels apart, which leaves a 3-pixel gap
     * between cards.
     */
    private static final int CARD_H = 24;

    /**
     * selectedPool indexes into this filtered list, not the full cache, so the same index can
     * point at a different banner after a banner starts or ends.
     */
    private static List<GachaPool> activePools() {
        List<GachaPool> active = new ArrayList<>();
        for (GachaPool p : ClientGachaCache.getPools()) {
            if (p.isActiveNow()) active.add(p);   // hides limited banners past their end date
        }
        return active;
    }

    /**
     * Index into activePools(); init and currentPool both guard against it being past the end of
     * that list.
     */
    private int selectedPool = 0;
    /**
     * Pixel offset of the prize grid; scroll input may push it out of range, and renderContent
     * clamps it before drawing.
     */
    private int scroll = 0;
    /**
     * Cache version seen by the last init; tick compares against it to rebuild the widgets once
     * per cache change.
     */
    private int cacheVersion = -1;
    /**
     * Non-null from the moment a roll is sent until it fails, returns no prizes, or is dismissed
     * after the reveal; it gates widgets, rendering, clicks and scrolling.
     */
    private GachaRollAnimation animation = null;

    private PixelUi.PixelButton rollButton;
    private PixelUi.PixelButton roll10Button;

    public GachaScreen() {
        super(Component.literal("Gacha"));
    }

    @Override
    protected void init() {
        // Recording the version here stops tick from rebuilding again on every tick after this
        // rebuild.
        cacheVersion = ClientGachaCache.getVersion();
        // While an animation exists no tabs, Edit button or roll buttons are added, so nothing can
        // start a second roll.
        if (animation != null) {
            registerRollListener();   // re-init (e.g. resize) mid-animation: keep listening
            return;
        }
        PixelUi.addTabs(this, 1, this::addRenderableWidget);

        List<GachaPool> pools = activePools();
        // With fewer banners than before, the selection moves to the last one; with none it
        // becomes 0 and currentPool returns null.
        if (selectedPool >= pools.size()) selectedPool = Math.max(0, pools.size() - 1);

        int x = PixelUi.panelX(width);
        int top = PixelUi.panelTop(height);
        // Banner tabs for each pool
        int by = top + 10;
        int tx = x + 8;
        // Tabs run left to right, each sized to its label plus 14 pixels with a 4-pixel gap. For
        // example, a 40-pixel label gives a 54-pixel tab, and the next tab starts 58 pixels later.
        // The selected tab is made inactive.
        for (int i = 0; i < pools.size(); i++) {
            GachaPool p = pools.get(i);
            final int idx = i;
            int bw = font.width(p.getDisplayName()) + 14;
            addRenderableWidget(new PixelUi.PixelButton(tx, by, bw, 14,
                    Component.literal(p.getDisplayName()),
                    b -> { selectedPool = idx; scroll = 0; rebuildWidgets(); }))
                    .active = (i != selectedPool);
            tx += bw + 4;
        }

        // The Edit button is only offered to players with permission level 2 or higher.
        if (minecraft != null && minecraft.player != null && minecraft.player.hasPermissions(2)) {
            addRenderableWidget(new PixelUi.PixelButton(x + PixelUi.PANEL_W - 52, by, 46, 14,
                    Component.literal("✎ Edit"), b -> minecraft.setScreen(new GachaEditorScreen())));
        }

        // The two buttons straddle x + 230: the single roll spans x+126 to x+226 and the x10 roll
        // spans x+234 to x+334, leaving an 8-pixel gap.
        rollButton = addRenderableWidget(new PixelUi.PixelButton(x + 230 - 104, PixelUi.panelBottom(height) - 28,
                100, 20, Component.literal("⚄ Roll"), b -> startRoll(1)));
        roll10Button = addRenderableWidget(new PixelUi.PixelButton(x + 230 + 4, PixelUi.panelBottom(height) - 28,
                100, 20, Component.literal("⚄ x10"), b -> startRoll(10)));
        // Sets the buttons' enabled state and labels immediately instead of waiting for the next
        // tick.
        updateRollButton();
        registerRollListener();
    }

    /**
     * Installs the handler for the server's roll reply. A reply arriving with no animation is
     * ignored. On success, each compound in the "prizes" list gives one GachaEntry plus its
     * "wonSkill" string. On failure the animation is dropped, the currency hold released and the
     * normal widgets rebuilt.
     */
    private void registerRollListener() {
        ClientGachaCache.setRollResultListener(result -> {
            if (animation == null) return;
            if (result.success()) {
                ListTag list = result.entryTag().getList("prizes", Tag.TAG_COMPOUND);
                List<GachaEntry> prizes = new ArrayList<>();
                List<String> skills = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    prizes.add(GachaEntry.load(list.getCompound(i)));
                    skills.add(list.getCompound(i).getString("wonSkill"));
                }
                // A successful reply with no prizes ends the animation, releases the hold and
                // returns to the normal view.
                if (prizes.isEmpty()) { animation = null; ClientCurrencyCache.release(); rebuildWidgets(); return; }
                // prizes and skills are parallel lists: index i of skills belongs to index i of
                // prizes.
                animation.setResults(prizes, skills);
            } else {
                animation = null;
                ClientCurrencyCache.release();
                rebuildWidgets();
            }
        });
    }

    @Override
    public void removed() {
        // Clearing the listener means a reply arriving after the screen closes is not delivered to
        // this screen; the hold is released in case a roll was still pending.
        ClientGachaCache.setRollResultListener(null);
        ClientCurrencyCache.release();
    }

    private GachaPool currentPool() {
        List<GachaPool> pools = activePools();
        // Returns null when no banner is active, which every caller treats as "nothing to roll or
        // show".
        if (pools.isEmpty() || selectedPool >= pools.size()) return null;
        return pools.get(selectedPool);
    }

    private void startRoll(int count) {
        GachaPool pool = currentPool();
        // A roll already in flight blocks another, so only one request is outstanding at a time.
        if (pool == null || animation != null) return;
        // The animation is set before rebuildWidgets, so init takes its early-return path and the
        // roll buttons are not re-added during the animation.
        animation = new GachaRollAnimation();
        ClientCurrencyCache.hold();
        PacketDistributor.sendToServer(new GachaRollPacket(pool.getId(), count));
        rebuildWidgets();
    }

    /**
     * Creative mode and free banners skip the balance check, and the check uses getRealBalance
     * rather than the displayed balance. Example: cost 100 makes x10 cost 900, so with a balance
     * of 500 the single roll is enabled while x10 reads "Need ✦ 900". A banner whose total weight
     * is 0 never enables either button.
     */
    private void updateRollButton() {
        if (rollButton == null || roll10Button == null) return;
        GachaPool pool = currentPool();
        boolean creative = minecraft != null && minecraft.player != null && minecraft.player.isCreative();
        boolean canRoll = animation == null && pool != null && pool.totalWeight() > 0;
        long cost1 = pool == null ? 0 : pool.getCostAmount();
        long cost10 = cost1 * 9; // 10 pulls for the price of 9
        boolean can1 = pool != null && (pool.isFree() || creative || ClientCurrencyCache.getRealBalance() >= cost1);
        boolean can10 = pool != null && (pool.isFree() || creative || ClientCurrencyCache.getRealBalance() >= cost10);
        rollButton.active = canRoll && can1;
        roll10Button.active = canRoll && can10;
        // The single-roll label only changes to show its cost when the player cannot afford it;
        // the x10 label always shows its cost on paid banners.
        rollButton.setMessage(Component.literal(pool != null && !can1 ? "Need ✦ " + cost1 : "⚄ Roll"));
        roll10Button.setMessage(Component.literal(pool != null && !can10 ? "Need ✦ " + cost10
                : (pool != null && !pool.isFree() ? "⚄ x10 (✦" + cost10 + ")" : "⚄ x10")));
    }

    @Override
    public void tick() {
        // rebuildWidgets reruns init, which picks up the new pool list and stores the new version.
        if (cacheVersion != ClientGachaCache.getVersion()) rebuildWidgets();
        if (animation != null) animation.tick();
        // Runs every tick so balance, game mode and animation changes are reflected in the buttons
        // without any explicit refresh.
        updateRollButton();
    }

    /**
     * The grid sits 46 pixels below the panel top, leaving room for the tabs, the divider and the
     * info line drawn 11 pixels above it; gridBottom leaves 34 pixels for the roll buttons.
     */
    private int gridTop() { return PixelUi.panelTop(height) + 46; }
    private int gridBottom() { return PixelUi.panelBottom(height) - 34; }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        int x = PixelUi.panelX(width);
        PixelUi.drawPanel(graphics, x, PixelUi.panelTop(height), PixelUi.PANEL_W, PixelUi.panelHeight(height));
        PixelUi.drawTitle(graphics, font, x, PixelUi.panelTop(height), PixelUi.PANEL_W,
                PixelUi.panelTitle(1, "Restricted Gacha"));
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderWidgets(g, mouseX, mouseY, partialTick);
        int x = PixelUi.panelX(width);

        // During a roll only the animation is drawn; the prize grid and tooltip are skipped.
        if (animation != null) {
            animation.render(g, font, this.width, this.height, partialTick);
            return;
        }

        PixelUi.drawDivider(g, x + 8, PixelUi.panelTop(height) + 26, 444);

        GachaPool pool = currentPool();
        if (pool == null) {
            PixelUi.drawEmblem(g, x + 230 - 16, gridTop() + 30, 32);
            g.drawCenteredString(font, "No gacha banners available right now.", x + 230, gridTop() + 20, PixelUi.TEXT_DIM);
            return;
        }

        // Info line
        String cost = pool.isFree() ? "Cost: Free" : "Cost: ✦ " + pool.getCostAmount();
        // A negative value means the banner has no end, so nothing is appended; 0 shows the red
        // "Ends today!" text.
        long days = pool.daysRemaining();
        if (days >= 0) cost += (days == 0 ? "  §c⏳ Ends today!" : "  §e⏳ Ends in " + days + "d");
        g.drawString(font, cost, x + 8, gridTop() - 11, PixelUi.TEXT_DIM);
        // Index 0 is the Epic counter and index 1 the Top counter. Each part appears only if the
        // banner sets that threshold above 0. For example, 12 rolls toward a 50-roll Epic
        // threshold reads "Pity: Epic 12/50".
        int[] pity = ClientMetaCache.getPity(pool.getId());
        if (pity != null && (pool.getPityEpicRolls() > 0 || pool.getPityTopRolls() > 0)) {
            StringBuilder pityInfo = new StringBuilder("§7Pity:");
            if (pool.getPityEpicRolls() > 0)
                pityInfo.append(" §5Epic ").append(pity[0]).append("/").append(pool.getPityEpicRolls());
            if (pool.getPityTopRolls() > 0)
                pityInfo.append(" §dTop ").append(pity[1]).append("/").append(pool.getPityTopRolls());
            g.drawCenteredString(font, pityInfo.toString(), x + 230 + 40, gridTop() - 11, PixelUi.TEXT_DIM);
        }
        String bal = "✦ " + ClientCurrencyCache.getBalance();
        g.drawString(font, bal, x + PixelUi.PANEL_W - font.width(bal) - 10, gridTop() - 11, PixelUi.GOLD);

        List<GachaEntry> entries = pool.getEntries();
        int cardW = 220;
        int cols = 2;
        // Rows round up: 5 entries in 2 columns give 3 rows, so contentH is 81 pixels.
        int rows = (entries.size() + cols - 1) / cols;
        int contentH = rows * 27;
        int maxScroll = Math.max(0, contentH - (gridBottom() - gridTop()));
        // Clamping here keeps the offset valid after scroll input or a banner switch to a shorter
        // list.
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        // The scissor clips cards that are only partly inside the grid area.
        g.enableScissor(x + 3, gridTop(), x + PixelUi.PANEL_W - 3, gridBottom());
        GachaEntry hovered = null;
        for (int i = 0; i < entries.size(); i++) {
            GachaEntry en = entries.get(i);
            int col = i % cols;
            int row = i / cols;
            int cx = x + 8 + col * (cardW + 4);
            int cy = gridTop() + row * 27 - scroll;
            // Cards entirely above or below the visible grid are skipped.
            if (cy + CARD_H < gridTop() || cy > gridBottom()) continue;
            // Hover also requires the pointer to be inside the grid, so a clipped card edge
            // outside the visible area shows no tooltip.
            boolean isHover = animation == null && mouseX >= cx && mouseX <= cx + cardW
                    && mouseY >= cy && mouseY <= cy + CARD_H
                    && mouseY >= gridTop() && mouseY <= gridBottom();
            PixelUi.drawCard(g, cx, cy, cardW, CARD_H, isHover, en.getRarity().getColor());
            if (isHover) hovered = en;

            ClientIcons.draw(g, en.getIconItem(), cx + 6, cy + 4);
            String name = font.plainSubstrByWidth(en.getName(), cardW - 30);
            g.drawString(font, name, cx + 26, cy + 3, en.getRarity().getColor());
            // Chance is printed with one decimal, e.g. 2.345 becomes "2.3%".
            String chance = String.format("%.1f%%", pool.chanceOf(en));
            String reward;
            if (en.getRewardType() == GachaEntry.RewardType.ITEM) {
                reward = chance + "  x" + en.getItemCount();
            } else {
                reward = chance + "  ✦";
            }
            g.drawString(font, reward, cx + 26, cy + 13, PixelUi.TEXT_DIM);
        }
        g.disableScissor();

        // The tooltip is drawn after the scissor is disabled, so it is not clipped to the grid.
        if (hovered != null) {
            List<Component> tip = new ArrayList<>();
            tip.add(Component.literal(hovered.getRarity().getChatColor() + hovered.getName()));
            tip.add(Component.literal("§7" + hovered.getRarity().getDisplayName() + " §8• §7"
                    + String.format("%.1f%% chance", pool.chanceOf(hovered))));
            switch (hovered.getRewardType()) {
                case ITEM -> tip.add(Component.literal("§7Reward: §f" + hovered.getItemCount() + "x " + hovered.getItemId()));
                case SKILL -> tip.add(Component.literal("§7Reward: §bskill from '" + hovered.getSkillPool()
                        + "'§8 (owned ones are skipped)"));
                // Command rewards get only a generic label; no command detail is shown.
                case COMMAND -> tip.add(Component.literal("§7Reward: §especial"));
            }
            g.renderComponentTooltip(font, tip, mouseX, mouseY);
        }
    }

    @Override
    protected boolean clickScaled(double mouseX, double mouseY, int button) {
        // During a roll every click is consumed; only a click after the reveal dismisses the
        // animation and restores the widgets.
        if (animation != null) {
            if (animation.isRevealed()) {
                animation = null;
                ClientCurrencyCache.release();
                rebuildWidgets();
            }
            return true;
        }
        return clickWidgets(mouseX, mouseY, button);
    }

    @Override
    protected boolean scrollScaled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (animation != null) return true;
        // Each wheel notch moves 14 pixels, with no bound here; the next render clamps the value.
        scroll -= (int)(scrollY * 14);
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind this screen.
        return false;
    }
}
