/*
 * Displays a fixed list of pre-formatted help lines in a clipped, scrollable panel with a
 * proportional scroll bar and a Back button. Both the Back button and onClose return to the screen
 * given to the constructor. The wheel adjusts a pixel offset without bounds, and each render
 * clamps it to the content height before drawing the visible lines.
 */
package com.ralvatro.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Scrollable guide explaining every tab and action of the menu.
 * Its Back button returns to the parent screen.
 */
public class GuideScreen extends ScaledScreen {

    /**
     * The screen shown again when this guide is left by the Back button or by closing.
     */
    private final Screen parent;
    /**
     * Pixel offset into the line list; it can leave its range between frames until renderContent
     * clamps it.
     */
    private int scroll = 0;

    /**
     * Each entry is drawn as one 11-pixel row. § codes are Minecraft formatting codes for colour
     * and bold, and empty strings make blank spacer rows. Scroll range and bar size come from the
     * list length, so lines can be added or removed without touching the layout code.
     */
    private static final List<String> LINES = List.of(
            "§6§l✦ Restricted Menu — Guide ✦",
            "§7Open the menu with §fG§7. Click the icon tabs on the top-left to switch.",
            "§7Everything is paid with §eRestricted Coins ✦§7 — earn them from quests,",
            "§7casino wins and selling in the shop. Your balance shows on each tab.",
            "",
            "§6§l▍Quests",
            "§7You get §f3 daily quests§7. Complete them for coins; the card shows",
            "§7progress and reward. Click a card to expand its guide.",
            "§7• §fDeliver§7 button: GATHER quests only count items you hand in with it.",
            "§7• §fReroll§7: swap a quest you don't like — §f5 rerolls per 12h§7.",
            "§7• Skill quests complete automatically if you already own the skill.",
            "",
            "§6§l▍Restricted Gacha",
            "§7Pick a banner at the top, then §fRoll§7 or §fx10§7 (x10 costs 9x, one free).",
            "§7The list shows every prize with its drop chance. Hover a card for details.",
            "§7• §5Pity§7: guaranteed §5Epic§7 / §dTop§7 prize after the shown number of rolls.",
            "§7• §e⏳ Limited banners§7 disappear when their end date passes.",
            "§7• Skill prizes grant a random skill from their pool — ones you already",
            "§7  own (or banned ones) are skipped, so no wasted rolls. If nothing new",
            "§7  is available, part of the roll cost is §erefunded§7.",
            "",
            "§6§l▍Casino",
            "§7Ten games — click one to play. Type your bet in the box first.",
            "§7• §fPvP Flip§7: bet against another player, slime picks the winner.",
            "§7• §d🎲 Dice Duel§7: same lobbies, but both roll 2 dice — higher wins.",
            "§7• §fTempest Slots§7: match symbols; jackpot grows until someone hits it.",
            "§7• §fMagicule Wheel§7: roulette — bet colors or numbers.",
            "§7• §fRocket§7: cash out before it explodes.",
            "§7• §fSlime Crossing / Derby / Plinko / Blackjack / Mines§7: classics.",
            "§7• §fLucky Wheel§7: one §afree spin daily§7 (✦1000 value).",
            "§7• §fInfo§7 shows the live win rates. A small tax on wins feeds the",
            "§7  weekly §eLottery§7 pot on the Board tab.",
            "",
            "§6§l▍Shop",
            "§7Buy items for coins; some entries let you §fsell§7 for coins too.",
            "§7• §5Black Market§7: appears every few hours with rare goods at steep",
            "§7  prices and §dlimited global stock§7 — first come, first served!",
            "",
            "§6§l▍Auction House",
            "§7• §fMarket§7: buy items listed by the §6Server§7 or by §bother players§7 —",
            "§7  click a listing to buy it with coins.",
            "§7• §fList Held Item§7: hold an item, type a price, and list it for sale.",
            "§7  When someone buys it, you get the coins (minus a small tax).",
            "§7• §fMy Listings§7: click your own listing to cancel and reclaim the item.",
            "",
            "§6§l▍Board",
            "§7• §fBaltop§7: richest players ranking.",
            "§7• §fBounties§7: place coins on a player's head — whoever kills them",
            "§7  gets the pot. You can retract your own bounty.",
            "§7• §fLogin calendar§7: 30-day streak rewards, one claim per day.",
            "§7• §fLottery§7: buy tickets, drawing happens on the configured days.",
            "§7• §fWeekly§7: leaderboards — top casino profit, most quests and the",
            "§7  luckiest gacha pull each win a coin prize when the week ends.",
            "§7• §fGoal§7: a §eserver-wide community goal§7 — everyone's kills or",
            "§7  deliveries pool together. When it completes, the coin pool is",
            "§7  split by §feach player's share§7 of the total (capped per player),",
            "§7  plus a flat bonus for everyone who pitched in.",
            "",
            "§d§l▍Sponsor — Constellations (Jeremis Tensura)",
            "§7This tab talks to the False Mirage addon. Five sections:",
            "",
            "§b§lStatus §7— your rank, sponsor, probability/faith, scenario stats,",
            "§7your Constellation (name, favor, cooldowns), titles (§fclick to wear§7)",
            "§7and your incarnations if you sponsor someone.",
            "",
            "§b§lScenarios §7— contracts from your Constellation. The current",
            "§7scenario's full details (objective included) show right in the panel;",
            "§7§aAccept§7 / §cDecline§7 buttons appear while it's still an offer.",
            "§7• §f📜 History§7 lists your past completed/failed scenarios.",
            "§7• §6Sponsorship Offers§7 listed here can be accepted/declined inline.",
            "",
            "§b§lShop §7— §dConstellation Boons§7 (Gift / Secondary / Intervention /",
            "§7Stigma) can be requested with Favor, plus the sponsor EP shop below.",
            "§7Sponsors can §fList Held Item§7 (price box) and §fDeposit Held§7 (count box).",
            "§7Click a storage row to withdraw 'count' of it.",
            "",
            "§b§lActions §7— things YOU can do. Click a button; if it needs a",
            "§7target or text, a §fpopup§7 asks you to pick or type it.",
            "§7• §fSponsor Status / List Sponsor Offers§7: info in chat.",
            "§7• §fView / Accept / Decline Offer...§7: pick the offer from a list.",
            "§7• §fRequest Scenario...§7: pick a difficulty (Historical / Narrative /",
            "§7  Mythical / Auto). §fRequest Favor...§7: pick Status, Message, Gift,",
            "§7  Secondary Ability, Intervention (750+ Favor) or Stigma.",
            "§7• §fOffer Contract§7 (sponsors): pick a player, then pick which of",
            "§7  your abilities to sponsor — Common/Extra/Intrinsic, Magic, Resistances.",
            "§7• §fContract Accept / Decline§7: answer a sponsorship contract.",
            "§7• §fSponsor Nickname§7: type your alias (3-40 chars) in the popup.",
            "§7• §fDisplay Rank§7: pick which unlocked rank to display.",
            "§7• §fRegress§7: use your Regression when death is paused.",
            "§7• §fRefuse / Voluntary Regression§7: skip or trigger a regression.",
            "§7• §fGroup Regression§7: Regressors invite up to 4 players; invited",
            "§7  players use Accept / Decline.",
            "",
            "§b§lSponsor §7— appears once you sponsor an incarnation. Actions ask",
            "§7you to pick the incarnation in a popup: reactions, messages, EP",
            "§7rewards, interventions (heal/barrier/buff/teleport), sending items,",
            "§7spectate/manifest/recall, creating scenarios, chosen, project,",
            "§7probability and domain.");

    public GuideScreen(Screen parent) {
        super(Component.literal("Guide"));
        this.parent = parent;
    }

    private int top() { return PixelUi.panelTop(height); }
    private int bottom() { return PixelUi.panelBottom(height); }

    @Override
    protected void init() {
        // The only widget is the Back button, 80 pixels wide and centred on x + 230.
        int x = PixelUi.panelX(width);
        addRenderableWidget(new PixelUi.PixelButton(x + 230 - 40, bottom() - 24, 80, 16,
                Component.literal("« Back"), b -> minecraft.setScreen(parent)));
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int x = PixelUi.panelX(width);
        PixelUi.drawPanel(g, x, top(), PixelUi.PANEL_W, PixelUi.panelHeight(height));
        g.drawCenteredString(font, "Guide", x + 230, top() - 17, PixelUi.TITLE);
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderWidgets(g, mouseX, mouseY, partialTick);
        int x = PixelUi.panelX(width);
        // The text area starts 8 pixels below the panel top and stops 30 pixels above the bottom,
        // leaving room for the Back button.
        int listTop = top() + 8;
        int listBottom = bottom() - 30;
        // Example: 100 lines give 1100 pixels; in a 300-pixel area, maxScroll is 800.
        int contentH = LINES.size() * 11;
        int maxScroll = Math.max(0, contentH - (listBottom - listTop));
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        g.enableScissor(x + 4, listTop, x + PixelUi.PANEL_W - 4, listBottom);
        // The first line starts above listTop by the scroll offset, so scrolling moves all rows
        // up.
        int y = listTop - scroll;
        for (String line : LINES) {
            // Only rows that can overlap the area are drawn; the scissor trims rows that are
            // partly outside it.
            if (y > listTop - 12 && y < listBottom) {
                g.drawString(font, line, x + 14, y, PixelUi.TEXT);
            }
            y += 11;
        }
        g.disableScissor();
        // The bar is drawn only when content overflows, which also keeps maxScroll above 0 for the
        // division below.
        if (maxScroll > 0) { // scroll bar
            // Bar height is the visible fraction of the content, at least 12 pixels. With a
            // 300-pixel view and 1100 pixels of content, it is 300*300/1100 = 81.
            int barH = Math.max(12, (listBottom - listTop) * (listBottom - listTop) / contentH);
            // The bar moves over the track space left after its own height. With scroll 400 of 800
            // and an 81-pixel bar, it sits (300-81)*400/800 = 109 pixels down.
            int barY = listTop + (listBottom - listTop - barH) * scroll / maxScroll;
            // A 2-pixel-wide dark track runs the full list height behind the bar.
            g.fill(x + PixelUi.PANEL_W - 8, listTop, x + PixelUi.PANEL_W - 6, listBottom, 0xFF041D2C);
            g.fill(x + PixelUi.PANEL_W - 8, barY, x + PixelUi.PANEL_W - 6, barY + barH, PixelUi.BORDER);
        }
    }

    @Override
    protected boolean scrollScaled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // 14 pixels per wheel notch, left unbounded here because renderContent clamps it.
        scroll -= (int)(scrollY * 14);
        return true;
    }

    @Override
    public void onClose() {
        // Closing (Escape) returns to the parent instead of closing all screens.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
