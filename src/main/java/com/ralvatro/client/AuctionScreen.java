/*
 * Shows a two-section auction client screen backed by the compound tag in ClientAuctionCache. The
 * first init sends one request packet, and tick rebuilds the widgets whenever the cache version
 * changes, so server replies redraw the screen. rows() turns the cached tag into the card list for
 * the current section, and renderCards and clickScaled walk that list with the same card geometry,
 * so a click hits the card drawn under it. Clicking a card sends a buy or cancel packet carrying
 * the row id, and the listing row sends a list packet carrying the typed price.
 */
package com.ralvatro.client;

import com.ralvatro.network.AuctionPackets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Pixel-art auction UI: Market (server shop + player listings) and My Listings. */
public class AuctionScreen extends ScaledScreen
{
    private static final String[] SECTIONS = {"Market", "My Listings"};
    private static final int CARD_H = 26;

    /**
     * Index into SECTIONS; it also picks which cached rows rows() returns and whether the listing
     * row appears.
     */
    private int section = 0;     // 0 market, 1 mine
    private int scroll = 0;
    /**
     * Last cache version built against; tick compares it to detect new data.
     */
    private int cacheVersion = -1;
    /**
     * Kept across rebuildWidgets, which runs init again, so only one request is sent per screen
     * instance.
     */
    private boolean requested = false;
    private PixelUi.PixelEditBox priceBox;
    /**
     * Stored in a field so a rebuild refills the price box with the last valid value, starting at
     * 500.
     */
    private long listPrice = 500;

    public AuctionScreen() { super(Component.literal("Auction House")); }

    private int top() { return PixelUi.panelTop(this.height); }
    private int bottom() { return PixelUi.panelBottom(this.height); }
    private CompoundTag data() { return ClientAuctionCache.get(); }
    private int gridTop() { return top() + 44; }
    /**
     * Leaves 30 px under the grid for the price box and list button when they are shown, otherwise
     * 10 px.
     */
    private int gridBottom() { return bottom() - (needsListRow() ? 30 : 10); }
    private boolean needsListRow() { return section == 0 && data().getBoolean("playerListings"); }

    @Override
    protected void init()
    {
        // Recorded before the widgets are built so the next tick does not trigger a needless
        // rebuild.
        cacheVersion = ClientAuctionCache.getVersion();
        PixelUi.addTabs(this, 5, this::addRenderableWidget);
        int x = PixelUi.panelX(this.width);
        for (int i = 0; i < SECTIONS.length; i++)
        {
            int idx = i;
            PixelUi.PixelButton b = new PixelUi.PixelButton(x + 8 + i * 110, top() + 8, 106, 14,
                    Component.literal(SECTIONS[i]), btn -> { section = idx; scroll = 0; this.rebuildWidgets(); });
            // The current section's button is inactive, so it is the one that cannot be pressed
            // again.
            b.active = i != section;
            this.addRenderableWidget(b);
        }

        if (needsListRow())
        {
            priceBox = new PixelUi.PixelEditBox(this.font, x + PixelUi.PANEL_W - 200, bottom() - 27, 70, 16, Component.empty());
            // Nine digits top out at 999999999, so the value always parses as a long.
            priceBox.setMaxLength(9);
            priceBox.setHint(Component.literal("price"));
            priceBox.setFilter(s -> s.isEmpty() || s.chars().allMatch(Character::isDigit));
            priceBox.setValue(String.valueOf(listPrice));
            priceBox.setResponder(s ->
            {
                // An empty box throws and keeps the previous price, and a typed 0 becomes 1.
                try { listPrice = Math.max(1, Long.parseLong(s)); } catch (NumberFormatException ignored) { }
            });
            this.addRenderableWidget(priceBox);
            this.addRenderableWidget(new PixelUi.PixelButton(x + PixelUi.PANEL_W - 126, bottom() - 27, 118, 16,
                    Component.literal("List Held Item"), b ->
                    PacketDistributor.sendToServer(new AuctionPackets.AuctionActionPacket(
                            AuctionPackets.ACT_LIST, String.valueOf(listPrice)))));
        }

        if (!requested)
        {
            requested = true;
            PacketDistributor.sendToServer(new AuctionPackets.AuctionActionPacket(AuctionPackets.ACT_REQUEST, ""));
        }
    }

    @Override
    public void tick()
    {
        // A version change rebuilds the widgets, which also adds or removes the listing row if the
        // playerListings flag changed.
        if (cacheVersion != ClientAuctionCache.getVersion())
        {
            cacheVersion = ClientAuctionCache.getVersion();
            this.rebuildWidgets();
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick)
    {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int x = PixelUi.panelX(this.width);
        PixelUi.drawPanel(g, x, top(), PixelUi.PANEL_W, PixelUi.panelHeight(this.height));
        PixelUi.drawTitle(g, this.font, x, top(), PixelUi.PANEL_W, PixelUi.panelTitle(5, "Auction House"));
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick)
    {
        renderWidgets(g, mouseX, mouseY, partialTick);
        int x = PixelUi.panelX(this.width);
        String balance = "✦ " + ClientCurrencyCache.getBalance();
        g.drawString(this.font, balance, x + PixelUi.PANEL_W - this.font.width(balance) - 12, top() + 11, PixelUi.GOLD);

        // While the auction is disabled, no cards are drawn and clickScaled ignores card clicks.
        if (!data().getBoolean("enabled"))
        {
            g.drawCenteredString(this.font, "§7The Auction House is closed right now.", x + 230, gridTop() + 20, PixelUi.TEXT_DIM);
            return;
        }

        List<CompoundTag> rows = rows();
        if (rows.isEmpty())
        {
            g.drawCenteredString(this.font, section == 0 ? "§7Nothing for sale yet." : "§7You have no active listings.",
                    x + 230, gridTop() + 20, PixelUi.TEXT_DIM);
        }
        else
        {
            renderCards(g, rows, x, mouseX, mouseY);
        }

        if (needsListRow())
        {
            g.drawString(this.font, "§7Hold an item, set a price, and List it →", x + 12, bottom() - 24, PixelUi.TEXT_DIM);
        }
    }

    private List<CompoundTag> rows()
    {
        List<CompoundTag> out = new ArrayList<>();
        if (section == 0)
        {
            // Server entries come first and player entries after; click handling relies on rows()
            // returning the same order as rendering.
            ListTag server = data().getList("server", Tag.TAG_COMPOUND);
            for (int i = 0; i < server.size(); i++) out.add(server.getCompound(i));
            ListTag player = data().getList("player", Tag.TAG_COMPOUND);
            for (int i = 0; i < player.size(); i++) out.add(player.getCompound(i));
        }
        else
        {
            ListTag player = data().getList("player", Tag.TAG_COMPOUND);
            // My Listings shows only the player rows flagged mine in the cached data.
            for (int i = 0; i < player.size(); i++) if (player.getCompound(i).getBoolean("mine")) out.add(player.getCompound(i));
        }
        return out;
    }

    private void renderCards(GuiGraphics g, List<CompoundTag> rows, int x, int mouseX, int mouseY)
    {
        int cardW = PixelUi.PANEL_W - 16;
        // Each card takes CARD_H plus a 3 px gap, 29 px in all; for example 10 rows need 290 px,
        // and with a 200 px grid the maximum scroll is 90.
        int contentH = rows.size() * (CARD_H + 3);
        int maxScroll = Math.max(0, contentH - (gridBottom() - gridTop()));
        // The scroll is clamped only here, which also corrects any overshoot left by scrollScaled.
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        g.enableScissor(x + 4, gridTop(), x + PixelUi.PANEL_W - 4, gridBottom());
        for (int i = 0; i < rows.size(); i++)
        {
            CompoundTag row = rows.get(i);
            int cy = gridTop() + i * (CARD_H + 3) - scroll;
            // Cards lying wholly above or below the grid are skipped; partly visible ones are cut
            // off by the scissor.
            if (cy + CARD_H < gridTop() || cy > gridBottom()) continue;
            int cx = x + 8;
            // The pointer must also be inside the grid, so clipped parts of a card do not light
            // up.
            boolean hovered = mouseX >= cx && mouseX <= cx + cardW && mouseY >= cy && mouseY <= cy + CARD_H
                    && mouseY >= gridTop() && mouseY <= gridBottom();
            boolean mine = row.getBoolean("mine");
            // Server shop rows are told apart only by having a stock key.
            boolean server = row.contains("stock");
            int bar = server ? PixelUi.GOLD : (mine ? 0xFF47C7DC : PixelUi.BORDER);
            PixelUi.drawCard(g, cx, cy, cardW, CARD_H, hovered, bar);

            String name = "§f" + row.getInt("count") + "x " + row.getString("item");
            g.drawString(this.font, this.font.plainSubstrByWidth(name, cardW - 130), cx + 8, cy + 4, PixelUi.TEXT);

            String who = server
                    ? "§6Server" + (row.getInt("stock") >= 0 ? " §7(" + row.getInt("stock") + " left)" : "")
                    : (mine ? "§bYour listing" : "§7by " + row.getString("seller"));
            g.drawString(this.font, who, cx + 8, cy + 15, PixelUi.TEXT_DIM);

            String price = "✦ " + row.getLong("price");
            g.drawString(this.font, price, cx + cardW - 12 - this.font.width(price) - 46, cy + 4, PixelUi.GOLD);
            // Every row in My Listings and every own row in Market offers Cancel instead of Buy.
            String action = section == 1 || mine ? "§c[Cancel]" : "§a[Buy]";
            g.drawString(this.font, action, cx + cardW - 12 - this.font.width(action), cy + 15, hovered ? PixelUi.TITLE : PixelUi.TEXT);
        }
        g.disableScissor();
    }

    @Override
    protected boolean clickScaled(double mouseX, double mouseY, int button)
    {
        if (clickWidgets(mouseX, mouseY, button)) return true;
        if (button != 0 || !data().getBoolean("enabled")) return false;

        List<CompoundTag> rows = rows();
        int x = PixelUi.panelX(this.width);
        int cardW = PixelUi.PANEL_W - 16;
        for (int i = 0; i < rows.size(); i++)
        {
            int cy = gridTop() + i * (CARD_H + 3) - scroll;
            // Repeats the render layout so the card picked here matches the card drawn, using the
            // scroll value clamped by the last render.
            if (cy + CARD_H < gridTop() || cy > gridBottom()) continue;
            int cx = x + 8;
            if (mouseX >= cx && mouseX <= cx + cardW && mouseY >= cy && mouseY <= cy + CARD_H
                    && mouseY >= gridTop() && mouseY <= gridBottom())
            {
                CompoundTag row = rows.get(i);
                String id = row.getString("id");
                // Uses the same rule as the action label, so the packet sent matches the label
                // shown.
                boolean cancel = section == 1 || row.getBoolean("mine");
                PacketDistributor.sendToServer(new AuctionPackets.AuctionActionPacket(
                        cancel ? AuctionPackets.ACT_CANCEL : AuctionPackets.ACT_BUY, id));
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean scrollScaled(double mouseX, double mouseY, double scrollX, double scrollY)
    {
        // Each wheel step moves the view 16 px; scrolling up lowers the offset, and bounds are
        // enforced on the next render.
        scroll -= (int) (scrollY * 16);
        return true;
    }

    @Override public boolean isPauseScreen() { return false; }
}
