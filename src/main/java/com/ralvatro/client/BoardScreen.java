/*
 * Client screen that draws server-supplied board data from ClientBoardCache in one of six sections
 * and turns clicks into network packets. init builds the section tabs and the action buttons of
 * the current section, then asks the server for fresh data with a BoardRequestPacket. Switching
 * tabs calls rebuildWidgets, which runs init again. Each frame, renderContent draws the widgets
 * and then reads the cache directly for the chosen section, so the text follows new data without a
 * rebuild. tick only watches the cache version to refresh the Goal button. clickScaled repeats the
 * row layout of renderBounties to find which bounty or player was clicked.
 */
package com.ralvatro.client;

import com.ralvatro.network.BoardRequestPacket;
import com.ralvatro.network.BountyPlacePacket;
import com.ralvatro.network.BountyRetractPacket;
import com.ralvatro.network.GoalContributePacket;
import com.ralvatro.network.LotteryBuyPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Board hub with six sections: Top coins, Bounties, Daily, Lottery, Weekly, Goal. The displayed cache version is tracked so the contribute button updates as soon as new board data arrives. */
public class BoardScreen extends ScaledScreen {
   /**
    * Tab labels in order; a label's index is the value stored in section and switched on in
    * renderContent and init.
    */
   private static final String[] SECTIONS = new String[]{"Top Coins", "Bounties", "Daily", "Lottery", "Weekly", "Goal"};
   /**
    * Index into SECTIONS of the visible section; it survives rebuildWidgets because only init's
    * widgets are recreated.
    */
   private int section = 0;
   /**
    * Bounty stake sent with BountyPlacePacket; it changes only through the chip buttons and is not
    * checked against the cache's bountyMin here.
    */
   private long bountyAmount = 500L;
   private int scroll = 0;
   /**
    * Last ClientBoardCache version this screen reacted to; -1 until init takes the first snapshot.
    */
   private int cacheVersion = -1;
   /**
    * Non-null only while the Goal section is shown, which lets tick skip the visibility refresh on
    * other sections.
    */
   private PixelUi.PixelButton contributeBtn;

   public BoardScreen() {
      super(Component.literal("Board"));
   }

   private int top() {
      return PixelUi.panelTop(this.height);
   }

   private int bottom() {
      return PixelUi.panelBottom(this.height);
   }

   private int areaTop() {
      // Content area starts 44 px below the panel top, leaving room for the tab row and the bounty
      // chip row above it.
      return this.top() + 44;
   }

   protected void init() {
      // Snapshot taken before the buttons read the cache, so tick reacts only to data that arrives
      // after this build.
      this.cacheVersion = ClientBoardCache.getVersion();
      PixelUi.addTabs(this, 4, this::addRenderableWidget);
      int x = PixelUi.panelX(this.width);

      for (int i = 0; i < SECTIONS.length; i++) {
         final int index = i;
         // Six 71 px buttons on a 74 px step leave a 3 px gap; clicking one resets scroll and
         // rebuilds so the new section's own buttons are created.
         PixelUi.PixelButton b = new PixelUi.PixelButton(x + 8 + i * 74, this.top() + 8, 71, 14, Component.literal(SECTIONS[i]), btn -> {
            this.section = index;
            this.scroll = 0;
            this.rebuildWidgets();
         });
         // The tab of the current section is disabled to mark it as selected.
         b.active = i != this.section;
         this.addRenderableWidget(b);
      }

      this.contributeBtn = null;
      if (this.section == 5) {
         // Placed no higher than areaTop+166 so it stays below the goal text, whose last line is
         // drawn at areaTop+148 (70+32+34+12), and otherwise 34 px above the panel bottom like the
         // lottery buttons.
         int btnY = Math.max(this.areaTop() + 166, this.bottom() - 34);
         // x+230-60 centres the 120 px button on the panel centre x+230 used by the text.
         this.contributeBtn = new PixelUi.PixelButton(x + 230 - 60, btnY, 120, 18, Component.literal("📦 Contribute"), b -> PacketDistributor.sendToServer(new GoalContributePacket(0)));
         CompoundTag goal = ClientBoardCache.get().getCompound("goal");
         // Hidden when no goal is running and for kill goals, which count automatically and need
         // no delivery.
         this.contributeBtn.visible = goal.getBoolean("active") && !goal.getBoolean("kill");
         this.addRenderableWidget(this.contributeBtn);
      }

      if (this.section == 3) {
         int[] buys = new int[]{1, 5, 10};
         // Three 88 px buttons on a 96 px step span 280 px, so starting at centre minus 140
         // centres the row (x+90 to x+370).
         int bx = x + 230 - 140;

         for (int b : buys) {
            this.addRenderableWidget(
               new PixelUi.PixelButton(
                  bx,
                  this.bottom() - 34,
                  88,
                  18,
                  Component.literal("Buy " + b + " 🎟"),
                  btn -> PacketDistributor.sendToServer(new LotteryBuyPacket(b))
               )
            );
            // Each lambda captures its own b, so every button sends its own ticket count.
            bx += 96;
         }
      }

      if (this.section == 1) {
         long[] chips = new long[]{100L, 500L, 1000L, 5000L, 10000L};
         int cx = x + 8;

         for (long chip : chips) {
            // Chips only set bountyAmount on the client; nothing is sent until a player row is
            // clicked. They sit at top+26, between the tab row and the content area.
            this.addRenderableWidget(new PixelUi.PixelButton(cx, this.top() + 26, 54, 14, Component.literal("✦" + chip), btn -> this.bountyAmount = chip));
            cx += 57;
         }
      }

      // Sent on every init, including each tab switch, so the cache is refreshed whenever the
      // layout is rebuilt.
      PacketDistributor.sendToServer(new BoardRequestPacket(0));
   }

   public void tick() {
      // Text sections read the cache every frame anyway; only the contribute button's visibility
      // is fixed at build time and needs this refresh.
      if (this.cacheVersion != ClientBoardCache.getVersion()) {
         this.cacheVersion = ClientBoardCache.getVersion();
         if (this.contributeBtn != null) {
            CompoundTag goal = ClientBoardCache.get().getCompound("goal");
            this.contributeBtn.visible = goal.getBoolean("active") && !goal.getBoolean("kill");
         }
      }
   }

   @Override
   public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
      super.renderBackground(g, mouseX, mouseY, partialTick);
      int x = PixelUi.panelX(this.width);
      PixelUi.drawPanel(g, x, this.top(), PixelUi.PANEL_W, PixelUi.panelHeight(this.height));
      // Drawn with the background, so the section's buttons render on top of it.
      PixelUi.drawSection(g, x + 8, this.areaTop(), 444, this.bottom() - 10 - this.areaTop());
      PixelUi.drawTitle(g, this.font, x, this.top(), PixelUi.PANEL_W, PixelUi.panelTitle(4, "Restricted Board"));
   }

   @Override
   protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
      // Widgets are drawn before the section text, so text can sit over button areas but not the
      // other way round.
      this.renderWidgets(g, mouseX, mouseY, partialTick);
      int x = PixelUi.panelX(this.width);
      switch (this.section) {
         case 0:
            this.renderTop(g, x);
            break;
         case 1:
            this.renderBounties(g, x, mouseX, mouseY);
            break;
         case 2:
            this.renderDaily(g, x);
            break;
         case 3:
            this.renderLottery(g, x);
            break;
         case 4:
            this.renderWeekly(g, x);
            break;
         case 5:
            this.renderGoal(g, x);
      }
   }

   private void renderGoal(GuiGraphics g, int x) {
      int cx = x + 230;
      CompoundTag goal = ClientBoardCache.get().getCompound("goal");
      // Three states: disabled, waiting for the next goal with a countdown, or active with full
      // progress detail. Missing keys read as false or zero, so an empty cache shows the disabled
      // message.
      if (!goal.getBoolean("enabled")) {
         g.drawCenteredString(this.font, "§7Community goals are disabled on this server.", cx, this.areaTop() + 40, PixelUi.TEXT_DIM);
      } else if (!goal.getBoolean("active")) {
         g.drawCenteredString(this.font, "§6§l🌍 Community Goal 🌍", cx, this.areaTop() + 10, PixelUi.GOLD);
         g.drawCenteredString(
            this.font, "§7Next goal starts in §e" + shortTime(goal.getLong("nextStartMinutes")), cx, this.areaTop() + 34, PixelUi.TEXT
         );
      } else {
         // Clamped to at least 1 so the bar fraction and the integer percentage below never divide
         // by zero.
         long target = Math.max(1L, goal.getLong("target"));
         long progress = goal.getLong("progress");
         long mine = goal.getLong("mine");
         long pool = goal.getLong("pool");
         long maxPayout = goal.getLong("maxPayout");
         long bonus = goal.getLong("bonus");
         long minContrib = goal.getLong("minContrib");
         g.drawCenteredString(this.font, "§6§l🌍 " + goal.getString("title") + " 🌍", cx, this.areaTop() + 8, PixelUi.GOLD);
         g.drawCenteredString(
            this.font,
            "§fGoal: §7" + goal.getString("desc") + " §7— ends in §e" + shortTime(goal.getLong("minutesLeft")),
            cx,
            this.areaTop() + 21,
            PixelUi.TEXT
         );
         int barW = 364;
         PixelUi.drawSegmentBar(g, cx - barW / 2, this.areaTop() + 36, barW, 12, (float) progress / target, PixelUi.GOLD);
         // The percentage uses integer division and truncates; for example, progress 250 of target
         // 1000 gives 25, and 999 of 1000 gives 99.
         g.drawCenteredString(
            this.font,
            "§f" + progress + " §7/ §f" + target + " §7(" + progress * 100L / target + "%) — §b" + goal.getInt("contributors") + " §7contributor(s)",
            cx,
            this.areaTop() + 52,
            PixelUi.TEXT
         );
         int y = this.areaTop() + 70;
         g.drawCenteredString(this.font, "§7Reward pool: §e✦ " + pool + " §7— split by everyone's share of the total", cx, y, PixelUi.TEXT);
         g.drawCenteredString(
            this.font,
            "§7Max per player: §e" + (maxPayout > 0L ? "✦ " + maxPayout : "uncapped") + " §7• Bonus: §e✦ " + bonus + " §7(needs ≥ " + minContrib + " contributed)",
            cx,
            y + 12,
            PixelUi.TEXT_DIM
         );
         y += 32;
         // Estimate of what the player would get now: a pool share proportional to their part of
         // the progress, capped by maxPayout if positive, plus the bonus once they reach
         // minContrib (at least 1). Example: pool 10000, mine 50, progress 200 gives 2500, a cap
         // of 2000 gives 2000, and a bonus of 300 gives 2300.
         long projected = 0L;
         if (mine > 0L && progress > 0L) {
            projected = Math.round(pool * ((double) mine / progress));
            if (maxPayout > 0L) {
               projected = Math.min(projected, maxPayout);
            }

            if (mine >= Math.max(1L, minContrib)) {
               // A negative bonus is treated as zero and never lowers the estimate.
               projected += Math.max(0L, bonus);
            }
         }

         g.drawCenteredString(
            this.font,
            "§fYour contribution: §e"
               + mine
               + (mine > 0L ? " §7(" + String.format("%.1f%%", mine * 100.0 / Math.max(1L, progress)) + " of the total)" : ""),
            cx,
            y,
            PixelUi.GOLD
         );
         g.drawCenteredString(
            this.font,
            mine > 0L ? "§7Payout if it completes now: §a✦ " + projected : "§7Contribute to earn a share of the pool!",
            cx,
            y + 12,
            mine > 0L ? PixelUi.GOOD : PixelUi.TEXT_DIM
         );
         y += 34;
         if (goal.getBoolean("kill")) {
            g.drawCenteredString(this.font, "§7Every matching kill counts automatically — just go hunt!", cx, y, PixelUi.TEXT_DIM);
         } else {
            g.drawCenteredString(this.font, "§7Bring the items and press §fContribute§7 to deliver them.", cx, y, PixelUi.TEXT_DIM);
         }

         // Cast to int, so a fractional percentage is truncated in the message.
         double expired = goal.getDouble("expiredPercent");
         g.drawCenteredString(
            this.font,
            expired > 0.0 ? "§7If time runs out, §e" + (int)expired + "%§7 of the pool is paid out, scaled by progress." : "§7If time runs out, nothing is paid — finish it!",
            cx,
            y + 12,
            PixelUi.TEXT_DIM
         );
      }
   }

   /**
    * Formats minutes compactly: from two days (2880) up it shows days and hours, from 60 up hours
    * and minutes, and otherwise minutes with negatives shown as 0. Examples: 3000 gives "2d 2h",
    * 1500 gives "25h 0m", 90 gives "1h 30m".
    */
   private static String shortTime(long minutes) {
      if (minutes >= 2880L) {
         return minutes / 1440L + "d " + minutes % 1440L / 60L + "h";
      } else {
         return minutes >= 60L ? minutes / 60L + "h " + minutes % 60L + "m" : Math.max(0L, minutes) + "m";
      }
   }

   private void renderWeekly(GuiGraphics g, int x) {
      int cx = x + 230;
      CompoundTag data = ClientBoardCache.get();
      long prize = data.getLong("weeklyPrize");
      // The weekly prizes share the lottery's countdown key, so both sections show the same days
      // left.
      long daysLeft = data.getLong("lotteryDaysLeft");
      g.drawCenteredString(this.font, "§6§l🏆 Weekly Leaderboards 🏆", cx, this.areaTop() + 8, PixelUi.GOLD);
      g.drawCenteredString(
         this.font,
         "§7Each category's #1 wins §e✦ " + prize + " §7in §e" + Math.max(0L, daysLeft) + "d§7 (with the lottery draw)",
         cx,
         this.areaTop() + 20,
         PixelUi.TEXT_DIM
      );
      // Width of the left column; the right "Luckiest Pull" column starts this far to the right.
      int col = 214;
      int y = this.areaTop() + 36;
      // renderWeeklyList returns the y after its last row, so the quests list stacks under the
      // casino list whatever its length.
      y = this.renderWeeklyList(g, x + 16, y, "§e§l⛁ Casino Profit", data.getList("weekCasino", Tag.TAG_COMPOUND), "✦ ");
      y += 6;
      this.renderWeeklyList(g, x + 16, y, "§b§l✔ Quests Completed", data.getList("weekQuests", Tag.TAG_COMPOUND), "x");
      int ry = this.areaTop() + 36;
      g.drawString(this.font, "§d§l☘ Luckiest Pull", x + 24 + col, ry, PixelUi.TITLE);
      ry += 12;
      // A list stored with any other element type than compounds reads as empty.
      ListTag best = data.getList("weekBest", Tag.TAG_COMPOUND);
      if (best.isEmpty()) {
         g.drawString(this.font, "§8no pulls yet", x + 28 + col, ry, PixelUi.TEXT_DIM);
      }

      for (int i = 0; i < best.size(); i++) {
         CompoundTag row = best.getCompound(i);
         // This list gets only gold and silver medals, unlike the three medals in
         // renderWeeklyList.
         String medal = i == 0 ? "§e🥇" : (i == 1 ? "§f🥈" : "§7•");
         g.drawString(this.font, medal + " §f" + row.getString("name"), x + 28 + col, ry, PixelUi.TEXT);
         ry += 10;
         // The pull text is cut to col-40 = 174 px so it does not run past the panel's right edge.
         g.drawString(this.font, "   §7" + this.font.plainSubstrByWidth(row.getString("pull"), col - 40), x + 28 + col, ry, PixelUi.TEXT_DIM);
         ry += 12;
      }
   }

   /**
    * Draws a heading and one medal row per entry at 11 px spacing, or a placeholder when empty,
    * and returns the y where the next block may start.
    */
   private int renderWeeklyList(GuiGraphics g, int x, int y, String heading, ListTag list, String prefix) {
      g.drawString(this.font, heading, x + 8, y, PixelUi.TITLE);
      y += 12;
      if (list.isEmpty()) {
         g.drawString(this.font, "§8nothing yet this week", x + 12, y, PixelUi.TEXT_DIM);
         // The empty case still reserves one line below the heading so the following block does
         // not collide with the placeholder.
         return y + 12;
      } else {
         for (int i = 0; i < list.size(); i++) {
            CompoundTag row = list.getCompound(i);
            String medal = i == 0 ? "§e🥇" : (i == 1 ? "§f🥈" : (i == 2 ? "§6🥉" : "§7•"));
            g.drawString(this.font, medal + " §f" + row.getString("name") + " §7— §e" + prefix + row.getLong("amount"), x + 12, y, PixelUi.TEXT);
            y += 11;
         }

         return y;
      }
   }

   private void renderLottery(GuiGraphics g, int x) {
      int cx = x + 230;
      CompoundTag data = ClientBoardCache.get();
      long pot = data.getLong("lotteryPot");
      long daysLeft = data.getLong("lotteryDaysLeft");
      long price = data.getLong("ticketPrice");
      int mine = data.getInt("myTickets");
      int total = data.getInt("totalTickets");
      g.drawCenteredString(this.font, "§6§l🎟 Weekly Lottery 🎟", cx, this.areaTop() + 10, PixelUi.GOLD);
      g.drawCenteredString(this.font, "§fCurrent pot: §e✦ " + pot, cx, this.areaTop() + 28, PixelUi.GOLD);
      g.drawCenteredString(
         this.font,
         daysLeft <= 0L ? "§cDrawing very soon!" : "§7Drawing in §e" + daysLeft + " day" + (daysLeft == 1L ? "" : "s"),
         cx,
         this.areaTop() + 42,
         PixelUi.TEXT
      );
      g.drawCenteredString(this.font, "§7Ticket price: §e✦ " + price, cx, this.areaTop() + 60, PixelUi.TEXT);
      // The odds are shown only when both counts are positive, which also prevents a division by
      // zero; for example, 3 of 12 tickets gives "25.0%".
      String odds = total > 0 && mine > 0 ? String.format("%.1f%%", mine * 100.0 / total) : "—";
      g.drawCenteredString(
         this.font, "§7Your tickets: §b" + mine + " §7/ " + total + " total  §7(win chance: §e" + odds + "§7)", cx, this.areaTop() + 74, PixelUi.TEXT
      );
      g.drawCenteredString(this.font, "§7The pot grows from casino win tax and every ticket sold.", cx, this.areaTop() + 96, PixelUi.TEXT_DIM);
      g.drawCenteredString(this.font, "§7One ticket is drawn each week — winner takes the whole pot,", cx, this.areaTop() + 108, PixelUi.TEXT_DIM);
      g.drawCenteredString(this.font, "§7even if they're offline. No tickets sold = pot rolls over!", cx, this.areaTop() + 120, PixelUi.TEXT_DIM);
   }

   private void renderTop(GuiGraphics g, int x) {
      int cx = x + 230;
      g.drawCenteredString(this.font, "§6§l✦ Restricted Coins — Top 10 ✦", cx, this.areaTop() + 8, PixelUi.GOLD);
      // Rows are drawn for every entry until the space runs out; the server decides how many names
      // are sent.
      ListTag top = ClientBoardCache.get().getList("baltop", Tag.TAG_COMPOUND);
      int y = this.areaTop() + 24;
      if (top.isEmpty()) {
         g.drawCenteredString(this.font, "No balances yet.", cx, y + 8, PixelUi.TEXT_DIM);
      } else {
         for (int i = 0; i < top.size(); i++) {
            CompoundTag row = top.getCompound(i);
            String medal = i == 0 ? "§e🥇" : (i == 1 ? "§f🥈" : (i == 2 ? "§6🥉" : "§7#" + (i + 1)));
            int color = i == 0 ? PixelUi.GOLD : (i <= 2 ? PixelUi.TEXT : PixelUi.TEXT_DIM);
            g.drawString(this.font, medal + " §b" + row.getString("name"), x + 40, y, color);
            String amount = "✦ " + row.getLong("amount");
            // Amounts are right-aligned by subtracting their rendered width from a fixed right
            // margin.
            g.drawString(this.font, amount, x + PixelUi.PANEL_W - 40 - this.font.width(amount), y, PixelUi.GOLD);
            y += 13;
            // Stops before a row would cross bottom-24, so a long list is cut off instead of
            // overflowing the panel.
            if (y > this.bottom() - 24) {
               break;
            }
         }
      }
   }

   private void renderBounties(GuiGraphics g, int x, int mouseX, int mouseY) {
      int cx = x + 230;
      // Clamped to at least 1 for display; a missing key would otherwise show a minimum of 0.
      long min = Math.max(1L, ClientBoardCache.get().getLong("bountyMin"));
      g.drawCenteredString(
         this.font,
         "Selected bounty: §e✦ " + this.bountyAmount + " §7(min ✦ " + min + ") — click an online player to place it",
         cx,
         this.areaTop() + 6,
         PixelUi.TEXT_DIM
      );
      int y = this.areaTop() + 20;
      g.drawString(this.font, "§c§lActive Bounties", x + 16, y, PixelUi.BAD);
      y += 12;
      ListTag bounties = ClientBoardCache.get().getList("bounties", Tag.TAG_COMPOUND);
      if (bounties.isEmpty()) {
         g.drawString(this.font, "None — place one below!", x + 16, y, PixelUi.TEXT_DIM);
         y += 12;
      } else {
         int i = 0;

         // Rows start at areaTop+32 and must begin before areaTop+80, so at most four bounties are
         // listed (32, 44, 56, 68). clickScaled repeats this limit exactly.
         while (i < bounties.size() && y < this.areaTop() + 80) {
            CompoundTag row = bounties.getCompound(i);
            long mine = row.getLong("mine");
            g.drawString(this.font, "§c☠ §f" + row.getString("name") + (mine > 0L ? " §7[your ✦" + mine + " — click ✖ to retract]" : ""), x + 16, y, PixelUi.TEXT);
            String pot = "✦ " + row.getLong("amount") + (mine > 0L ? " §c✖" : "");
            g.drawString(this.font, pot, x + PixelUi.PANEL_W - 24 - this.font.width(pot), y, PixelUi.GOLD);
            y += 12;
            i++;
         }
      }

      // With these constants, y is at most areaTop+80 here, so the Online Players header always
      // lands at areaTop+86.
      y = Math.max(y + 6, this.areaTop() + 86);
      g.drawString(this.font, "§b§lOnline Players", x + 16, y, PixelUi.TITLE);
      y += 12;

      for (PlayerInfo info : this.onlinePlayers()) {
         // Stops at the first row that would reach past bottom-14; clickScaled uses the same
         // cut-off so hidden players cannot be clicked.
         if (y + 14 > this.bottom() - 14) {
            break;
         }

         // The local player is detected by UUID and drawn dimmed, with no hover or click hint,
         // since a bounty on oneself is not offered.
         boolean self = this.minecraft.player != null && info.getProfile().getId().equals(this.minecraft.player.getUUID());
         boolean hovered = !self && mouseX >= x + 14 && mouseX <= x + PixelUi.PANEL_W - 14 && mouseY >= y && mouseY < y + 13;
         PixelUi.drawCard(g, x + 14, y, 432, 13, hovered, self ? PixelUi.TEXT_DIM : PixelUi.BAD);
         g.drawString(this.font, info.getProfile().getName() + (self ? " §7(you)" : ""), x + 22, y + 3, PixelUi.TEXT);
         if (!self) {
            String hint = hovered ? "§ePlace ✦ " + this.bountyAmount : "§8[click]";
            g.drawString(this.font, hint, x + PixelUi.PANEL_W - 24 - this.font.width(hint), y + 3, PixelUi.GOLD);
         }

         // Rows are 13 px tall on a 15 px step; clickScaled must use the same step to map a click
         // to a player.
         y += 15;
      }
   }

   private void renderDaily(GuiGraphics g, int x) {
      int cx = x + 230;
      // The streak comes from ClientMetaCache, while the reward amounts come from the board cache.
      int streak = ClientMetaCache.getStreak();
      long[] rewards = ClientBoardCache.get().getLongArray("loginRewards");
      g.drawCenteredString(this.font, "§6§lDaily Login Rewards", cx, this.areaTop() + 6, PixelUi.GOLD);
      g.drawCenteredString(
         this.font,
         "Current streak: §e" + streak + " day" + (streak == 1 ? "" : "s") + " §7— " + rewards.length + "-day calendar",
         cx,
         this.areaTop() + 17,
         PixelUi.TEXT
      );
      // With no rewards configured, only the header is drawn (showing a "0-day calendar"), and the
      // modulo below would divide by zero.
      if (rewards.length == 0) {
         return;
      }

      // The streak's position in a repeating calendar: streak 0 or less marks day 1, and streak 12
      // with 7 rewards gives (12-1)%7 = 4, marking D5.
      int todayIndex = streak <= 0 ? 0 : (streak - 1) % rewards.length;
      int cols = Math.min(10, rewards.length);
      int cellW = 42;
      int cellH = 28;
      int gap = 2;
      // Ceiling division gives the row count; for example, 14 rewards in 10 columns give 2 rows.
      int gridRows = (rewards.length + cols - 1) / cols;
      // Centres the grid: 10 cells of 42 px with 2 px gaps span 438 px, the trailing gap excluded.
      int startX = cx - (cols * (cellW + gap) - gap) / 2;
      int y = this.areaTop() + 30;

      for (int i = 0; i < rewards.length; i++) {
         int bx = startX + i % cols * (cellW + gap);
         int by = y + i / cols * (cellH + gap);
         boolean isToday = i == todayIndex;
         // Every day up to and including today's slot counts as claimed, so after a wrap back to
         // day 1 later cells show as unclaimed again.
         boolean claimed = i < todayIndex || isToday;
         g.fill(bx, by, bx + cellW, by + cellH, claimed ? 0xFF14402E : PixelUi.CARD);
         int border = isToday ? PixelUi.GOLD : (claimed ? PixelUi.GOOD : PixelUi.BORDER_DARK);
         // The four thin fills draw a one-pixel border whose colour marks today, claimed or
         // pending.
         g.fill(bx, by, bx + cellW, by + 1, border);
         g.fill(bx, by + cellH - 1, bx + cellW, by + cellH, border);
         g.fill(bx, by, bx + 1, by + cellH, border);
         g.fill(bx + cellW - 1, by, bx + cellW, by + cellH, border);
         g.drawCenteredString(this.font, (isToday ? "§e▶" : "") + "D" + (i + 1), bx + cellW / 2, by + 4, isToday ? PixelUi.GOLD : (claimed ? PixelUi.GOOD : PixelUi.TEXT));
         g.drawCenteredString(this.font, "✦" + shortAmount(rewards[i]), bx + cellW / 2, by + 15, PixelUi.GOLD);
      }

      // The footer sits 8 px below the last grid row, however many rows there are.
      int footerY = y + gridRows * (cellH + gap) + 8;
      g.drawCenteredString(this.font, "§7Rewards are granted automatically when you log in each day.", cx, footerY, PixelUi.TEXT_DIM);
      g.drawCenteredString(this.font, "§7Miss a day and your streak resets to day 1!", cx, footerY + 12, PixelUi.TEXT_DIM);
   }

   /**
    * Compacts amounts for the narrow cells: below 1000 as is, exact thousands as "12k", and others
    * with one decimal, so 1500 gives "1.5k".
    */
   private static String shortAmount(long amount) {
      return amount < 1000L ? String.valueOf(amount) : (amount % 1000L == 0L ? amount / 1000L + "k" : String.format("%.1fk", amount / 1000.0));
   }

   private List<PlayerInfo> onlinePlayers() {
      // Returns an empty list when there is no client or connection, so the render and click loops
      // simply do nothing.
      return this.minecraft != null && this.minecraft.getConnection() != null ? new ArrayList<>(this.minecraft.getConnection().getListedOnlinePlayers()) : new ArrayList<>();
   }

   @Override
   protected boolean clickScaled(double mouseX, double mouseY, int button) {
      // Widgets get the click first, so the chip and tab buttons take priority over the row
      // hit-testing below.
      if (this.clickWidgets(mouseX, mouseY, button)) {
         return true;
      } else if (this.section == 1 && button == 0) {
         int x = PixelUi.panelX(this.width);
         // Starts where renderBounties draws its first bounty row (areaTop+20 plus the 12 px
         // header).
         int y = this.areaTop() + 20 + 12;
         ListTag bountyList = ClientBoardCache.get().getList("bounties", Tag.TAG_COMPOUND);
         int rowIndex = 0;

         while (rowIndex < bountyList.size() && y < this.areaTop() + 80) {
            CompoundTag row = bountyList.getCompound(rowIndex);
            // Only the player's own bounties can be retracted; the hit box spans one 12 px row
            // from one pixel above the text line.
            if (row.getLong("mine") > 0L
               && mouseX >= x + 16
               && mouseX <= x + PixelUi.PANEL_W - 16
               && mouseY >= y - 1
               && mouseY < y + 11) {
               // A retract takes priority, and the method returns before the player list is
               // checked.
               PacketDistributor.sendToServer(new BountyRetractPacket(row.getUUID("id")));
               return true;
            }

            y += 12;
            rowIndex++;
         }

         // Recompute the online player list position the same way renderBounties lays it out.
         y = this.areaTop() + 20 + 12;
         ListTag bounties = ClientBoardCache.get().getList("bounties", Tag.TAG_COMPOUND);
         if (bounties.isEmpty()) {
            y += 12;
         } else {
            int i = 0;

            while (i < bounties.size() && y < this.areaTop() + 80) {
               y += 12;
               i++;
            }
         }

         // Repeats the header placement of renderBounties and then skips the 12 px header line to
         // reach the first player row.
         y = Math.max(y + 6, this.areaTop() + 86) + 12;

         for (PlayerInfo info : this.onlinePlayers()) {
            if (y + 14 > this.bottom() - 14) {
               // Players past the drawn cut-off are not hit-tested, matching the break in
               // renderBounties.
               return false;
            }

            boolean self = this.minecraft.player != null && info.getProfile().getId().equals(this.minecraft.player.getUUID());
            // Uses the same bounds as the hover check in renderBounties, so the highlighted row is
            // the one that gets the bounty.
            if (!self && mouseX >= x + 14 && mouseX <= x + PixelUi.PANEL_W - 14 && mouseY >= y && mouseY < y + 13) {
               UUID target = info.getProfile().getId();
               PacketDistributor.sendToServer(new BountyPlacePacket(target, this.bountyAmount));
               return true;
            }

            y += 15;
         }

         return false;
      } else {
         return false;
      }
   }

   public boolean isPauseScreen() {
      // Keeps the game running while the board is open instead of pausing it in singleplayer.
      return false;
   }
}
