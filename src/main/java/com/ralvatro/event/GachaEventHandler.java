/*
 * Drives the economy features from join, death, server tick, logout and shutdown events. On login
 * it pushes gacha, shop, credit, meta, board, sponsor and auction state to the client, pays a
 * streak-based daily reward, and queues a delayed welcome message. The server tick counts that
 * delay down, delivers the message, and runs the periodic lottery, market, goal and sponsor jobs.
 * The static maps pendingWelcome and pendingDaily carry state from login to the tick, and logout
 * clears both. Player files are flushed on a 30-second cycle, when a player leaves, and when the
 * server stops.
 */
package com.ralvatro.event;

import com.ralvatro.auction.AuctionManager;
import com.ralvatro.casino.CasinoManager;
import com.ralvatro.config.ModConfigs;
import com.ralvatro.currency.CurrencyManager;
import com.ralvatro.goal.CommunityGoalManager;
import com.ralvatro.meta.BoardSync;
import com.ralvatro.meta.LotteryManager;
import com.ralvatro.meta.MetaSavedData;
import com.ralvatro.meta.MetaSync;
import com.ralvatro.meta.PlayerFileStore;
import com.ralvatro.network.GachaSyncPacket;
import com.ralvatro.network.ShopSyncPacket;
import com.ralvatro.network.SponsorPackets;
import com.ralvatro.shop.BlackMarketManager;
import com.ralvatro.sponsor.SponsorBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class GachaEventHandler {

    /** Player -> ticks remaining on the welcome message delay. */
    private static final Map<UUID, Integer> pendingWelcome = new HashMap<>();
    /**
     * Player -> formatted daily reward message, held until the welcome countdown in onServerTick
     * sends it after the welcome lines.
     */
    private static final Map<UUID, String> pendingDaily = new HashMap<>();

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // 1) Gacha/shop config + credits
        PacketDistributor.sendToPlayer(player, new GachaSyncPacket(ModConfigs.gacha().pools));
        PacketDistributor.sendToPlayer(player, new ShopSyncPacket(BlackMarketManager.fullShopList(player.getServer())));
        CurrencyManager.sync(player);

        // 2) Daily login reward (streak)
        PlayerFileStore.PlayerFile file = PlayerFileStore.get(player.getServer(), player.getUUID());
        long today = MetaSync.today();
        // Only the first login of a day pays; logging in again on the same day skips this whole
        // block.
        if (file.lastLoginDay != today) {
            // A gap of exactly one day extends the streak, and any other gap restarts it at 1;
            // e.g. with lastLoginDay 10 and a streak of 4, today 11 gives 5 but today 13 gives 1.
            file.loginStreak = (today - file.lastLoginDay == 1) ? file.loginStreak + 1 : 1;
            file.lastLoginDay = today;
            List<Long> rewards = ModConfigs.rewards().loginRewards;
            long reward = rewards.isEmpty() ? 0
                    : rewards.get((file.loginStreak - 1) % rewards.size());
            if (reward > 0) {
                CurrencyManager.add(player, reward);
                pendingDaily.put(player.getUUID(), "\u00A76[Daily] \u00A7aLogin day " + file.loginStreak
                        + " \u2014 +\u2726 " + reward + " \u00A77(streak: " + file.loginStreak + ")");
            }
            // Saved even when no reward is paid, so the new streak and login day persist.
            PlayerFileStore.save(player.getUUID());
        }

        // 3) Meta, boards, sponsor snapshot and auctions
        MetaSync.send(player);
        BoardSync.send(player);
        SponsorPackets.sendSnapshot(player);
        AuctionManager.sync(player);

        // 4) Welcome/daily messages (delay 1s, +suppress window if configured)
        ModConfigs.WelcomeConfig welcome = ModConfigs.welcome();
        // Queued only when there is something to deliver, since the countdown sends the welcome
        // lines and the daily message together.
        if (!welcome.welcomeMessages.isEmpty() || pendingDaily.containsKey(player.getUUID())) {
            // 20 ticks is one second; with suppressJoinMessages on and suppressSeconds 5, the
            // delay is 20 + 100 = 120 ticks.
            int delay = 20 + (welcome.suppressJoinMessages ? welcome.suppressSeconds * 20 : 0);
            pendingWelcome.put(player.getUUID(), delay);
        }
    }

    /** Claims outstanding bounties when a player kills another. */
    @SubscribeEvent
    public void onPlayerKilled(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        // Deaths caused by the victim themselves or by a non-player source claim nothing.
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer) || killer == victim) return;

        // Bounties are read from the overworld's MetaSavedData, whatever dimension the death
        // happened in.
        MetaSavedData meta = MetaSavedData.get(victim.getServer().overworld());
        long bounty = meta.claimBounty(victim.getUUID());
        if (bounty <= 0) return;

        CurrencyManager.add(killer, bounty);
        victim.getServer().getPlayerList().broadcastSystemMessage(
                Component.literal("\u00A7c\u00A7l[Bounty] \u00A7e" + killer.getGameProfile().getName()
                        + " \u00A7fclaimed the \u00A7e\u2726 " + bounty + " \u00A7fbounty on \u00A7c"
                        + victim.getGameProfile().getName() + "\u00A7f!"), false);
        BoardSync.broadcast(victim.getServer());
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Every 60 seconds: lottery draw, black market, community goals, Tensura sync
        if (event.getServer().getTickCount() % 1200 == 0) {
            LotteryManager.checkDraw(event.getServer());
            BlackMarketManager.tick(event.getServer());
            CommunityGoalManager.tick(event.getServer());

            // Sponsor scenario history is only ticked when the jeremis_tensura mod is loaded.
            if (ModList.get().isLoaded("jeremis_tensura")) {
                for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
                    SponsorBridge.tickScenarioHistory(player);
                }
            }
        }

        // Every 30 seconds: flush player files
        if (event.getServer().getTickCount() % 600 == 0) {
            // The 600-tick cycle also lines up with every 1200-tick run above.
            PlayerFileStore.flushAll(25);
        }

        // Returning early keeps the tick cheap when no welcome message is waiting.
        if (pendingWelcome.isEmpty()) return;

        // Countdown welcome messages
        Iterator<Map.Entry<UUID, Integer>> it = pendingWelcome.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            // Each tick decrements the counter, and the message goes out on the first tick that
            // finds it at 0, so a delay of 20 is sent on the 21st tick.
            if (entry.getValue() > 0) {
                entry.setValue(entry.getValue() - 1);
                continue;
            }
            // Removing through the iterator lets the map shrink during the loop without a
            // ConcurrentModificationException.
            it.remove();
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            // The entry is dropped without sending if the player is no longer online.
            if (player == null) continue;
            for (String line : ModConfigs.welcome().welcomeMessages) {
                // '&' colour codes become section-sign formatting codes and %player% is replaced
                // with the player's name.
                player.sendSystemMessage(Component.literal(line.replace('&', '\u00A7')
                        .replace("%player%", player.getGameProfile().getName())));
            }
            // Removing the message as it is read means it is sent at most once.
            String daily = pendingDaily.remove(player.getUUID());
            if (daily != null) player.sendSystemMessage(Component.literal(daily));
        }
    }

    @SubscribeEvent
    public void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            pendingWelcome.remove(player.getUUID());
            pendingDaily.remove(player.getUUID());
            CasinoManager.onPlayerLeave(player);
            // Writes this player's file on leave rather than waiting for the 30-second flush.
            PlayerFileStore.flush(player.getUUID());
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        PlayerFileStore.flushAll();
    }
}
