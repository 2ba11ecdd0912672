/*
 * Draws the quest log panel: a header with a dailies note and the reroll count, then a scrollable
 * list of quest cards from ClientQuestCache, where one card at a time can be expanded to show its
 * guide text. Layout is worked out twice, in renderContent for drawing and in clickScaled for
 * hit-testing, and both walk the list with the same heights from questHeight and the same 3 px
 * gap. Mouse coordinates reach both methods already mapped into the scaled space by ScaledScreen.
 * Clicks on a card's buttons send a QuestActionPacket to the server, and other clicks on a card
 * toggle its expansion.
 */
package com.ralvatro.client;

import com.ralvatro.network.QuestActionPacket;
import com.ralvatro.quest.Quest;
import com.ralvatro.quest.QuestType;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/** Pixel-style quest log — centered, scalable. */
public class QuestLogScreen extends ScaledScreen {

    private static final int QUEST_H = 42;  // collapsed card height
    private static final int GUIDE_LINE_H = 10;

    private int scroll = 0;
    /**
     * Id of the one expanded card, or null when every card is collapsed. Clicking a card toggles
     * it, so opening one card closes the previous one.
     */
    private UUID expandedQuest = null;

    public QuestLogScreen() {
        super(Component.literal("Quest Log"));
    }

    /**
     * An expanded card grows only when its guide has text. The wrap width of 420 matches the w -
     * 24 used to draw the guide, since w is 444; both must change together. For example, 3 guide
     * lines give 42 + 6 + 30 = 78.
     */
    private int questHeight(Quest q) {
        if (q.getId().equals(expandedQuest) && !q.getGuide().isBlank()) {
            int lines = font.split(FormattedText.of(q.getGuide()), 420).size();
            return QUEST_H + 6 + lines * GUIDE_LINE_H;
        }
        return QUEST_H;
    }

    @Override
    protected void init() {
        PixelUi.addTabs(this, 0, b -> addRenderableWidget(b));
    }

    private int listTop() { return PixelUi.panelTop(height) + 22; }
    private int listBottom() { return PixelUi.panelBottom(height) - 10; }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int px = PixelUi.panelX(width);
        PixelUi.drawPanel(g, px, PixelUi.panelTop(height), PixelUi.PANEL_W, PixelUi.panelHeight(height));
        PixelUi.drawTitle(g, font, px, PixelUi.panelTop(height), PixelUi.PANEL_W, PixelUi.panelTitle(0, "Quests"));
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderWidgets(g, mouseX, mouseY, partialTick);
        int px = PixelUi.panelX(width);
        List<Quest> quests = ClientQuestCache.getQuests();

        // Header row, left side; the reroll counter is right-aligned on the same baseline below.
        g.drawString(font, "\u00a7e\u2605 Dailies reset each day", px + 10, PixelUi.panelTop(height) + 9, PixelUi.TEXT_DIM);
        // Reroll counter (right side of header).
        int rerolls = ClientMetaCache.getRerollsLeft();
        long resetMin = ClientMetaCache.getRerollResetMinutes();
        // The reset hint appears only while rerolls are spent and a time is known. Example: 125
        // minutes shows "(reset 2h5m)".
        String rr = "\u21BB Rerolls: " + rerolls + "/" + QuestActionPacket.MAX_REROLLS
            + (rerolls < QuestActionPacket.MAX_REROLLS && resetMin > 0 ? " \u00a77(reset " + (resetMin / 60) + "h" + (resetMin % 60) + "m)" : "");
        // The counter uses the normal text colour while rerolls remain and the bad colour at zero.
        g.drawString(font, rr, px + PixelUi.PANEL_W - font.width(rr) - 10, PixelUi.panelTop(height) + 9,
            rerolls > 0 ? PixelUi.TEXT : PixelUi.BAD);

        // Returns before the list layout runs, so scroll is not clamped while the list is empty.
        if (quests.isEmpty()) {
            g.drawCenteredString(font, "No active quests.", px + 230, listTop() + 24, PixelUi.TEXT_DIM);
            return;
        }

        int contentH = 0;
        for (Quest q : quests) contentH += questHeight(q) + 3;
        // Example: three collapsed cards take 3 × (42 + 3) = 135 px. With a 100 px list area,
        // maxScroll is 35. scrollScaled changes scroll without bounds, so this clamp on every
        // frame is what keeps it in range.
        int maxScroll = Math.max(0, contentH - (listBottom() - listTop()));
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        g.enableScissor(px + 3, listTop(), px + PixelUi.PANEL_W - 3, listBottom());
        int qy = listTop() - scroll;
        for (Quest q : quests) {
            int h = questHeight(q);
            // Only cards that overlap the visible band are drawn, but qy advances for every card
            // so later positions stay correct.
            if (qy + h >= listTop() && qy <= listBottom())
                renderQuestEntry(g, q, px + 8, qy, 444, h, mouseX, mouseY);
            qy += h + 3;
        }
        g.disableScissor();
    }

    private void renderQuestEntry(GuiGraphics g, Quest q, int x, int y, int w, int h, int mx, int my) {
        // The hover test also requires the mouse to be inside the list area. Without it, card
        // parts clipped by the scissor would still highlight.
        boolean hovered = mx >= x && mx <= x + w && my >= y && my <= y + h && my >= listTop() && my <= listBottom();
        boolean expanded = q.getId().equals(expandedQuest);
        // Switch expressions must cover every enum constant, so a new QuestType needs a case here
        // and in the icon switch below.
        int typeColor = switch (q.getType()) {
            case KILL -> 0xFFE55039; case GATHER -> 0xFF78E08F;
            case SKILL -> 0xFFA29BFE; case EXPLORE -> 0xFF74B9FF;
        };
        PixelUi.drawCard(g, x, y, w, h, hovered || expanded, typeColor);

        if (expanded && !q.getGuide().isBlank()) {
            // The guide starts just under the divider drawn at QUEST_H, inside the extra height
            // that questHeight reserved.
            int gy = y + QUEST_H + 2;
            g.fill(x + 6, y + QUEST_H, x + w - 6, y + QUEST_H + 1, PixelUi.BORDER_DARK); // thin divider
            for (FormattedCharSequence line : font.split(FormattedText.of(q.getGuide()), w - 24)) {
                g.drawString(font, line, x + 12, gy + 2, PixelUi.GOLD);
                gy += GUIDE_LINE_H;
            }
        }
        // Type icon + badges
        ItemStack typeIcon = new ItemStack(switch (q.getType()) {
            case KILL -> Items.IRON_SWORD; case GATHER -> Items.CHEST;
            case SKILL -> Items.ENCHANTED_BOOK; case EXPLORE -> Items.FILLED_MAP;
        });
        g.renderItem(typeIcon, x + 7, y + 5);
        // Daily star badge + optional coin reward on the same row.
        String typeLabel = q.isDaily() ? "\u00a7e\u2605[DAILY]" : "[" + q.getType().name() + "]";
        g.drawString(font, typeLabel, x + 28, y + 4, q.isDaily() ? PixelUi.GOLD : typeColor);
        g.drawString(font, q.getTitle(), x + 28 + font.width(typeLabel) + 5, y + 4,
            q.isCompleted() ? PixelUi.TEXT_DIM : PixelUi.TITLE);
        if (q.getCoinReward() > 0) {
            String rw = "\u2726 " + q.getCoinReward();
            g.drawString(font, rw, x + w - font.width(rw) - 7, y + 4, PixelUi.GOLD);
        }
        // The description is cut to w - 110 px so it does not run into the action buttons on the
        // right.
        g.drawString(font, font.plainSubstrByWidth(q.getDescription(), w - 110), x + 28, y + 15, PixelUi.TEXT_DIM);

        // Right side: completion status OR action buttons.
        if (q.isCompleted()) {
            g.drawString(font, "\u00a7a\u2714 DONE", x + w - 48, y + 16, PixelUi.GOOD);
        } else {
            if (q.getType() == QuestType.GATHER) {
                // Button geometry here must match the ranges tested in clickScaled: Deliver spans
                // x+w-78 to x+w-22, and reroll spans x+w-20 to x+w-6.
                PixelUi.drawCard(g, x + w - 78, y + 14, 56, 12, false, PixelUi.GOOD);
                g.drawCenteredString(font, "Deliver", x + w - 50, y + 16, PixelUi.GOOD);
            }
            if (!q.isDaily()) {                              // dailies can't be rerolled
                PixelUi.drawCard(g, x + w - 20, y + 14, 14, 12, false, PixelUi.BORDER);
                g.drawCenteredString(font, "\u21BB", x + w - 13, y + 16, PixelUi.TEXT);
            }
        }
        // Segmented progress bar
        float frac = q.isCompleted() ? 1f : (float) q.getProgress() / q.getRequired();
        int fillColor = q.isCompleted() ? PixelUi.GOOD : 0xFF47C7DC;
        // The bar is w - 70 wide, which leaves room at the right for the progress text.
        PixelUi.drawSegmentBar(g, x + 7, y + QUEST_H - 12, w - 70, 8, frac, fillColor);
        String prog = q.getProgress() + "/" + q.getRequired();
        g.drawString(font, prog, x + w - font.width(prog) - 7, y + QUEST_H - 12, PixelUi.TEXT);
    }

    @Override
    protected boolean clickScaled(double mx, double my, int button) {
        // Widgets such as the tabs take the click first.
        if (clickWidgets(mx, my, button)) return true;
        int px = PixelUi.panelX(width), w = 444;
        // Clicks outside the visible list band are ignored, so cards scrolled under the clipped
        // edges cannot be hit.
        if (mx >= px + 8 && mx <= px + PixelUi.PANEL_W - 8 && my >= listTop() && my <= listBottom()) {
            int qy = listTop() - scroll;
            for (Quest q : ClientQuestCache.getQuests()) {
                int h = questHeight(q);
                // The range is half-open, so a click in the 3 px gap between cards matches neither
                // card.
                if (my >= qy && my < qy + h) {
                    int x = px + 8;
                    // Completed cards draw no buttons, so any click on one only toggles expansion.
                    if (!q.isCompleted()) {
                        // Same row as the buttons drawn at y + 14 with height 12.
                        int rowY = qy + 14;
                        // Reroll button (right end of the action row) — dailies excluded.
                        if (my >= rowY && my < rowY + 12) {
                            if (!q.isDaily() && mx >= x + w - 20 && mx < x + w - 6) {
                                PacketDistributor.sendToServer(new QuestActionPacket(q.getId(), QuestActionPacket.ACTION_REROLL));
                                return true;
                            }
                            // Deliver button (GATHER quests)
                            if (q.getType() == QuestType.GATHER
                                    && mx >= x + w - 78 && mx < x + w - 22) {
                                PacketDistributor.sendToServer(new QuestActionPacket(q.getId(), QuestActionPacket.ACTION_DELIVER));
                                return true;
                            }
                        }
                    }
                    // Otherwise toggle guide expansion.
                    expandedQuest = q.getId().equals(expandedQuest) ? null : q.getId();
                    return true;
                }
                qy += h + 3;
            }
        }
        return false;
    }

    @Override
    protected boolean scrollScaled(double mx, double my, double sx, double sy) {
        // A positive sy (scrolling up) lowers the offset by 14 px per unit. The next render clamps
        // the result.
        scroll -= (int)(sy * 14); return true;
    }

    /**
     * Returning false keeps the game running while the log is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
