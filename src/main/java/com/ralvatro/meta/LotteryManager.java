/*
 * Sells lottery tickets into a shared pot and runs a periodic draw, which also pays and resets the
 * weekly leaderboards. buyTicket charges the player, records the tickets and the money in
 * MetaSavedData and rebroadcasts the board. checkDraw does nothing until MetaSync.today() reaches
 * the stored draw day. It then schedules the next draw and pays the weekly winners, and when there
 * are tickets and a positive pot it picks a winner weighted by ticket count and credits the pot to
 * that player's stored balance. Both entry points first run ensureInit, so an unset draw day
 * becomes one drawDays() ahead.
 */
package com.ralvatro.meta;

import com.ralvatro.config.ModConfigs;
import com.ralvatro.currency.CurrencyManager;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Lottery: tickets sold into a shared pot; one winner per draw cycle. */
public final class LotteryManager {
    private LotteryManager() {}

    public static void buyTicket(ServerPlayer player, int count) {
        // Clamps the request to 1..100 tickets: 0 becomes 1 and 250 becomes 100.
        count = Math.max(1, Math.min(count, 100));
        // Each ticket costs at least 1 even if the configured price is zero or negative; 5 tickets
        // at price 20 cost 100.
        long price = Math.max(1, ModConfigs.rewards().lotteryTicketPrice) * count;
        // Money is taken first, and nothing else changes if the player cannot pay.
        if (!CurrencyManager.tryTake(player, price)) {
            player.sendSystemMessage(Component.literal("§c[Lottery] You need ✦ " + price + " for " + count + " ticket(s)."));
            return;
        }
        MetaSavedData data = MetaSavedData.get(player.getServer().overworld());
        ensureInit(data);
        data.addTicket(player.getUUID(), count);
        // addLottery clamps the pot to the configured maximum, so the pot can grow by less than
        // the price paid.
        data.addLottery(price);
        player.sendSystemMessage(Component.literal("§6[Lottery] §aBought " + count + " ticket(s)! §7Pot is now §e✦ " + data.getLotteryPot()));
        // Pot and ticket counts are per-viewer fields, so they show at once without clearing the
        // shared cache.
        BoardSync.broadcast(player.getServer());
    }

    public static void checkDraw(MinecraftServer server) {
        MetaSavedData data = MetaSavedData.get(server.overworld());
        ensureInit(data);
        // Draw days are whole day numbers from MetaSync.today(); the draw runs on the first call
        // at or after the scheduled day.
        if (MetaSync.today() < data.getNextDrawDay()) return;
        // This is the live map held by MetaSavedData, not a copy.
        Map<UUID, Integer> tickets = data.getLotteryTickets();
        // reset the cycle regardless; empty cycles just roll forward
        data.setNextDrawDay(MetaSync.today() + drawDays());
        // pay the weekly leaderboard prizes and reset those stats
        awardWeeklyLeaders(server);
        // With no tickets or an empty pot, no draw happens and the tickets and pot carry over into
        // the next cycle, because resetLottery is not called.
        if (tickets.isEmpty() || data.getLotteryPot() <= 0) return;
        int total = tickets.values().stream().mapToInt(Integer::intValue).sum();
        // pick is uniform in 0..total-1, so each ticket has the same chance.
        int pick = ThreadLocalRandom.current().nextInt(total);
        UUID winner = null;
        // Subtracts each holder's count until pick drops below zero, in the map's iteration order;
        // with A = 3 and B = 1, picks 0 to 2 select A and pick 3 selects B (3-3=0, then 0-1=-1).
        for (var e : tickets.entrySet()) {
            pick -= e.getValue();
            if (pick < 0) { winner = e.getKey(); break; }
        }
        if (winner == null) return;
        // Empties the pot, the tax counter and every ticket, and returns the pot amount to pay
        // out.
        long pot = data.resetLottery();
        PlayerFileStore.PlayerFile file = PlayerFileStore.get(server, winner);
        // Credits the stored player file rather than a live player, so an offline winner is paid
        // too; flush persists it and sync updates an online client.
        file.balance += pot;
        PlayerFileStore.flush(winner);
        server.getPlayerList().broadcastSystemMessage(Component.literal(
                "§6§l[Lottery] 🎉 §e" + file.name + " §fwon this week's lottery pot of §e✦ " + pot + "§f!"), false);
        ServerPlayer online = server.getPlayerList().getPlayer(winner);
        if (online != null) CurrencyManager.sync(online);
        BoardSync.broadcast(server);
    }

    private static void awardWeeklyLeaders(MinecraftServer server) {
        // A negative configured prize becomes 0, and award then pays nothing.
        long prize = Math.max(0, ModConfigs.rewards().weeklyPrize);
        List<Map.Entry<UUID, PlayerFileStore.PlayerFile>> files =
                PlayerFileStore.all(server);
        // Each category uses the same filter as the matching board list in BoardSync; when nobody
        // qualifies, max yields null and award skips it.
        award(server, prize, "biggest casino profit", files.stream()
                .filter(e -> e.getValue().weekCasino > 0)
                .max(Comparator.comparingLong(e -> e.getValue().weekCasino)).orElse(null));
        award(server, prize, "most quests completed", files.stream()
                .filter(e -> e.getValue().weekQuests > 0)
                .max(Comparator.comparingInt(e -> e.getValue().weekQuests)).orElse(null));
        award(server, prize, "luckiest gacha pull", files.stream()
                .filter(e -> e.getValue().weekBestRarity >= 0)
                .max(Comparator.comparingInt(e -> e.getValue().weekBestRarity)).orElse(null));
        // reset every player's weekly columns for the new week
        for (var e : files) {
            PlayerFileStore.PlayerFile f = e.getValue();
            // Files already at reset values are skipped, which avoids saving unchanged files.
            if (f.weekCasino == 0 && f.weekQuests == 0 && f.weekBestRarity < 0) continue;
            // Rarity -1 is the "no pull" marker that both leaderboards filter out.
            f.weekCasino = 0; f.weekQuests = 0; f.weekBestRarity = -1; f.weekBestPull = "";
            PlayerFileStore.save(e.getKey());
        }
        // The weekly lists are in the cached shared part, so they would show old values for up to
        // five seconds without this.
        BoardSync.invalidateCache();
        BoardSync.broadcast(server);
    }

    private static void award(MinecraftServer server, long prize, String category,
                              Map.Entry<UUID, PlayerFileStore.PlayerFile> winner) {
        // Returns without effect when no one qualified or the prize is not positive.
        if (winner == null || prize <= 0) return;
        winner.getValue().balance += prize;
        PlayerFileStore.flush(winner.getKey());
        server.getPlayerList().broadcastSystemMessage(Component.literal(
                "§6§l[Weekly] 🏆 §e" + winner.getValue().name + " §fwins §e✦ " + prize + " §ffor the " + category + " this week!"), false);
        ServerPlayer online = server.getPlayerList().getPlayer(winner.getKey());
        if (online != null) CurrencyManager.sync(online);
    }

    private static long drawDays() {
        // At least one day, so a zero or negative setting still moves the draw forward.
        return Math.max(1, ModConfigs.rewards().lotteryDrawDays);
    }

    private static void ensureInit(MetaSavedData data) {
        // A draw day of zero or less counts as unset, which is the value a fresh MetaSavedData
        // holds.
        if (data.getNextDrawDay() <= 0) data.setNextDrawDay(MetaSync.today() + drawDays());
    }
}
