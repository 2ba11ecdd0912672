/*
 * Runs one shared goal at a time, with its id, config index, end time, next-start time, milestone
 * mark and per-player ledger kept in MetaSavedData. startNext picks a config entry and records it;
 * progressKill and contribute credit players through addContribution, which calls complete once
 * the total reaches the target, while tick calls expire once the end time passes. Both end paths
 * pay through payout into PlayerFileStore balances, then rotate clears the goal and schedules or
 * starts the next. boardTag reads the same state for a per-viewer sync payload. Goal definitions
 * are looked up by id in the live config on every call.
 */
package com.ralvatro.goal;

import com.ralvatro.config.ModConfigs;
import com.ralvatro.currency.CurrencyManager;
import com.ralvatro.meta.BoardSync;
import com.ralvatro.meta.MetaSavedData;
import com.ralvatro.meta.PlayerFileStore;
import com.ralvatro.shop.ShopManager;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The server-wide community goal: players pool kills or item deliveries toward a
 * shared target. Progress is one global counter (persisted in MetaSavedData) plus
 * a per-player contribution ledger. On completion — or expiry with a partial pot —
 * the reward pool is split among contributors by their share, capped per player.
 *
 * <p>State machine: either an active goal (goalId set) or the idle gap before the
 * next one ({@code goalNextStartMs}). {@link #tick} drives the transitions;
 * everything else just progresses the active goal.
 */
public final class CommunityGoalManager {

    /**
     * Every member is static, so the class is never instantiated.
     */
    private CommunityGoalManager() {}

    // ---- server tick ----

    public static void tick(MinecraftServer server) {
        ModConfigs.GoalsConfig cfg = ModConfigs.goals();
        // While disabled this returns before any saved state is read, so a stored goal is neither
        // expired nor rotated until goals are re-enabled.
        if (!cfg.enabled || cfg.goals.isEmpty()) return;
        MetaSavedData meta = MetaSavedData.get(server.overworld());
        long now = System.currentTimeMillis();

        // A non-empty stored id means a goal is running; only in that branch is the end time
        // checked.
        if (!meta.getGoalId().isEmpty()) {
            GoalDef def = defById(meta.getGoalId());
            if (def == null) {               // config edited the goal away — drop it
                meta.clearGoal(now);
                startNext(server);           // rotate immediately, no countdown
            } else if (now >= meta.getGoalEndMs()) {
                expire(server, def);
            }
        } else if (now >= meta.getGoalNextStartMs()) {
            // Idle branch: the next goal starts once the stored next-start time has passed.
            startNext(server);
        }
    }

    // ---- progress hooks ----

    /** Credit one kill of {@code entityKey} toward the active kill goal. */
    public static void progressKill(ServerPlayer player, String entityKey) {
        // activeGoal returns null while goals are disabled, so kills in that state are not
        // counted.
        GoalDef def = activeGoal(player.getServer());
        if (def == null || !def.isKill()) return;
        // A blank target matches every entity key except players; a set target must equal the key
        // exactly.
        if (def.targetId.isBlank()) {
            if ("minecraft:player".equals(entityKey)) return;   // catch-all never counts PvP
        } else if (!def.targetId.equals(entityKey)) {
            return;
        }
        addContribution(player.getServer(), player.getUUID(), 1);
    }

    /** Remove matching items from the player's inventory and credit them. */
    public static void contribute(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        GoalDef def = activeGoal(server);
        // isKill is true for any type other than GATHER, so only GATHER goals accept deliveries.
        if (def == null || def.isKill()) return;

        ResourceLocation rl = ResourceLocation.tryParse(def.targetId);
        Item item = rl == null ? Items.AIR : BuiltInRegistries.ITEM.get(rl);
        // An unparsable id, or one the item registry resolves to air, ends the call without a
        // message.
        if (item == Items.AIR) return;

        int have = 0;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(item)) have += s.getCount();
        }
        MetaSavedData meta = MetaSavedData.get(server.overworld());
        // Delivery is capped at what the goal still needs: target 1000, total 970, holding 64
        // gives deliver 30, and 34 stay in the inventory. The inner min keeps the long in int
        // range before the cast.
        long remaining = Math.max(0, def.targetAmount - meta.goalTotal());
        int deliver = (int) Math.min(have, Math.min(remaining, Integer.MAX_VALUE));
        // With items held, deliver is only zero when nothing remains, which is why that case
        // reports the goal as complete.
        if (deliver <= 0) {
            player.sendSystemMessage(Component.literal(have <= 0
                    ? "§c[Community Goal] You have no " + itemName(item) + " to contribute."
                    : "§c[Community Goal] The goal is already complete!"));
            return;
        }
        // Items are removed before the credit is recorded.
        ShopManager.removeItems(player, item, deliver);
        // The ledger is read before addContribution runs, so the shown total adds this delivery by
        // hand.
        player.sendSystemMessage(Component.literal("§6[Community Goal] §fContributed §e" + deliver + "x "
                + itemName(item) + " §7(your total: "
                + (meta.getGoalContrib().getOrDefault(player.getUUID(), 0L) + deliver) + ")"));
        addContribution(server, player.getUUID(), deliver);
    }

    /**
     * Synchronized on the class, so the add, the target check and the milestone updates of
     * concurrent callers do not interleave. The goal is re-read from saved data rather than taken
     * from the caller.
     */
    private static synchronized void addContribution(MinecraftServer server, UUID player, long amount) {
        MetaSavedData meta = MetaSavedData.get(server.overworld());
        GoalDef def = defById(meta.getGoalId());
        if (def == null) return;               // active goal vanished mid-flight
        meta.addGoalContribution(player, amount);
        long total = meta.goalTotal();
        // Reaching the target pays out and returns, so no milestone is announced for that
        // contribution.
        if (total >= def.targetAmount) { complete(server, def); return; }

        // Integer percentage, floored: 455 of 1000 gives 45. The divisor is kept at least 1 to
        // avoid division by zero.
        int pct = (int) (total * 100 / Math.max(1, def.targetAmount));
        ModConfigs.GoalsConfig cfg = ModConfigs.goals();
        for (int milestone : cfg.announcePercents) {
            // The stored mark is the last milestone announced. With percents listed in ascending
            // order, one jump past several milestones broadcasts each; a lower milestone listed
            // after an already stored higher one is skipped.
            if (pct >= milestone && meta.getGoalAnnounced() < milestone) {
                meta.setGoalAnnounced(milestone);
                server.getPlayerList().broadcastSystemMessage(Component.literal(
                        "§6[Community Goal] §f" + def.title + " §7is at §e" + milestone + "%§7 ("
                                + total + "/" + def.targetAmount + ") — keep it up!"), false);
                BoardSync.broadcast(server);
            }
        }
    }

    // ---- end states ----

    private static void complete(MinecraftServer server, GoalDef def) {
        MetaSavedData meta = MetaSavedData.get(server.overworld());
        long total = meta.goalTotal();
        server.getPlayerList().broadcastSystemMessage(Component.literal(
                "§6§l[Community Goal] 🎉 §e" + def.title + " §fCOMPLETE! §7Splitting §e✦ " + def.rewardPool
                        + " §7between " + meta.getGoalContrib().size() + " contributor(s)..."), false);
        // Full pool with success set, so participation bonuses apply.
        payout(server, def, def.rewardPool, total, true);
        announceTop(server, meta.getGoalContrib());
        // rotate runs last, after the payout and ranking have read the ledger.
        rotate(server, meta);
    }

    private static void expire(MinecraftServer server, GoalDef def) {
        MetaSavedData meta = MetaSavedData.get(server.overworld());
        long total = meta.goalTotal();
        double pct = ModConfigs.goals().expiredPayoutPercent;
        // The pot scales with progress and the configured percent: pool 20000, total 400 of 1000
        // and 50 percent give 20000 × 0.4 × 0.5 = 4000. It is zero when the percent is not
        // positive or nothing was contributed.
        long pot = pct <= 0 || total <= 0 ? 0
                : Math.round(def.rewardPool * ((double) total / def.targetAmount) * (pct / 100.0));
        server.getPlayerList().broadcastSystemMessage(Component.literal(
                "§c§l[Community Goal] §e" + def.title + " §fexpired at §e" + total + "/" + def.targetAmount
                        + (pot > 0 ? " §7— a partial pool of §e✦ " + pot + " §7is paid out by share." : " §7— no payout this time.")), false);
        // Called with success false, so no participation bonus is added on expiry.
        if (pot > 0) payout(server, def, pot, total, false);
        rotate(server, meta);
    }

    /** Split {@code pool} among contributors by share; caps + participation bonus applied. */
    private static void payout(MinecraftServer server, GoalDef def, long pool, long total, boolean success) {
        // Guards the share division below against a zero total.
        if (total <= 0) return;
        MetaSavedData meta = MetaSavedData.get(server.overworld());
        for (Map.Entry<UUID, Long> e : meta.getGoalContrib().entrySet()) {
            // Each share is rounded on its own, so the sum paid can differ slightly from pool:
            // pool 4000, contribution 150 of 400 gives 1500.
            long amount = Math.round(pool * ((double) e.getValue() / total));
            // The cap applies before the bonus, so a player can receive maxPayout plus the bonus;
            // a non-positive maxPayout disables the cap.
            if (def.maxPayout > 0) amount = Math.min(amount, def.maxPayout);
            // The bonus threshold is never below 1, so any contributor qualifies when
            // minContribution is zero or negative.
            if (success && e.getValue() >= Math.max(1, def.minContribution)) {
                amount += Math.max(0, def.participationBonus);
            }
            // Zero amounts skip loading and saving the player's file.
            if (amount <= 0) continue;
            // Credits go to the stored player file, so offline contributors are paid too; online
            // players also get a currency sync and a message.
            PlayerFileStore.PlayerFile file = PlayerFileStore.get(server, e.getKey());
            file.balance += amount;
            PlayerFileStore.save(e.getKey());
            ServerPlayer online = server.getPlayerList().getPlayer(e.getKey());
            if (online != null) {
                CurrencyManager.sync(online);
                online.sendSystemMessage(Component.literal("§6[Community Goal] §a+✦ " + amount
                        + " §7(your share: " + e.getValue() + "/" + total + ")"));
            }
        }
    }

    private static void announceTop(MinecraftServer server, Map<UUID, Long> contrib) {
        // Highest three contributions first; ties keep the map's iteration order.
        List<Map.Entry<UUID, Long>> top = contrib.entrySet().stream()
                .sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).limit(3).toList();
        StringBuilder sb = new StringBuilder("§6[Community Goal] §7Top contributors: ");
        // Three medals, matching the limit of three entries above.
        String[] medal = {"§e🥇", "§f🥈", "§6🥉"};
        for (int i = 0; i < top.size(); i++) {
            if (i > 0) sb.append("§7, ");
            sb.append(medal[i]).append(" §f").append(PlayerFileStore.getName(server, top.get(i).getKey()))
                    .append(" §7(").append(top.get(i).getValue()).append(")");
        }
        server.getPlayerList().broadcastSystemMessage(Component.literal(sb.toString()), false);
    }

    /** Schedule the idle gap before the next goal. */
    private static void rotate(MinecraftServer server, MetaSavedData meta) {
        // The multiply is done in long, so large hour counts don't overflow int. Negative hours
        // count as zero.
        long gap = Math.max(0, ModConfigs.goals().hoursBetweenGoals) * 3_600_000L;
        meta.clearGoal(System.currentTimeMillis() + gap);
        // startNext is called after clearGoal, so it sees the cleared state and the previous
        // index.
        if (gap == 0) startNext(server);        // zero gap → start immediately
        BoardSync.broadcast(server);
    }

    /**
     * Rechecks enablement because rotate and skip call it without going through tick.
     */
    private static void startNext(MinecraftServer server) {
        ModConfigs.GoalsConfig cfg = ModConfigs.goals();
        if (!cfg.enabled || cfg.goals.isEmpty()) return;
        MetaSavedData meta = MetaSavedData.get(server.overworld());
        int next;
        if (cfg.randomOrder) {
            next = ThreadLocalRandom.current().nextInt(cfg.goals.size());
            // Random order avoids repeating the previous index when there are at least two goals:
            // with 3 goals and last index 2, a roll of 2 becomes 0.
            if (cfg.goals.size() > 1 && next == meta.getGoalIndex()) next = (next + 1) % cfg.goals.size();
        } else {
            // Sequential order advances one entry and wraps to the start.
            next = (meta.getGoalIndex() + 1) % cfg.goals.size();
        }
        GoalDef def = cfg.goals.get(next);
        // Duration is at least one hour and multiplied in long.
        long endMs = System.currentTimeMillis() + Math.max(1, cfg.durationHours) * 3_600_000L;
        meta.startGoal(def.id, next, endMs);
        server.getPlayerList().broadcastSystemMessage(Component.literal(
                "§6§l[Community Goal] §fNew goal: §e" + def.title + " §7— " + describe(def)
                        + " §7within §e" + Math.max(1, cfg.durationHours) + "h§7! Pool: §e✦ " + def.rewardPool
                        + "§7, paid by contribution share (max §e✦ " + def.maxPayout + "§7 each)."), false);
        BoardSync.broadcast(server);
    }

    // ---- admin controls ----

    /** Drop the current goal without any payout and move to the next. */
    public static void skip(MinecraftServer server) {
        MetaSavedData meta = MetaSavedData.get(server.overworld());
        // Uses now as the next-start time, drops the goal without payout and starts the next at
        // once.
        meta.clearGoal(System.currentTimeMillis());
        startNext(server);
    }

    /** Force-complete the active goal even if the target isn't met. */
    public static boolean forceComplete(MinecraftServer server) {
        GoalDef def = activeGoal(server);
        if (def == null) return false;
        // complete divides the full pool by the actual total, so even an unmet goal pays the whole
        // pool by share.
        complete(server, def);
        return true;
    }

    // ---- board payload ----

    /** Sync payload for the current goal, relative to {@code viewer}'s own contribution. */
    public static CompoundTag boardTag(MinecraftServer server, ServerPlayer viewer) {
        CompoundTag tag = new CompoundTag();
        ModConfigs.GoalsConfig cfg = ModConfigs.goals();
        MetaSavedData meta = MetaSavedData.get(server.overworld());
        GoalDef def = defById(meta.getGoalId());
        tag.putBoolean("enabled", cfg.enabled && !cfg.goals.isEmpty());
        long now = System.currentTimeMillis();
        // While idle only the enabled flag and the minutes until the next start are sent, floored
        // and clamped at zero once overdue.
        if (def == null) {
            tag.putLong("nextStartMinutes", Math.max(0, (meta.getGoalNextStartMs() - now) / 60_000));
            return tag;
        }
        tag.putBoolean("active", true);
        tag.putString("title", def.title);
        tag.putString("desc", describe(def));
        tag.putBoolean("kill", def.isKill());
        tag.putLong("target", def.targetAmount);
        // Progress is clamped to the target for display.
        tag.putLong("progress", Math.min(meta.goalTotal(), def.targetAmount));
        tag.putLong("pool", def.rewardPool);
        tag.putLong("maxPayout", def.maxPayout);
        tag.putLong("bonus", def.participationBonus);
        tag.putLong("minContrib", def.minContribution);
        tag.putLong("minutesLeft", Math.max(0, (meta.getGoalEndMs() - now) / 60_000));
        tag.putInt("contributors", meta.getGoalContrib().size());
        tag.putLong("mine", meta.getGoalContrib().getOrDefault(viewer.getUUID(), 0L));
        tag.putDouble("expiredPercent", cfg.expiredPayoutPercent);
        return tag;
    }

    // ---- helpers ----

    private static GoalDef activeGoal(MinecraftServer server) {
        // Returns null while disabled even if a goal is still stored.
        if (!ModConfigs.goals().enabled) return null;
        return defById(MetaSavedData.get(server.overworld()).getGoalId());
    }

    private static GoalDef defById(String id) {
        if (id == null || id.isEmpty()) return null;
        // Linear scan; with duplicate ids the first entry wins.
        for (GoalDef d : ModConfigs.goals().goals) if (id.equals(d.id)) return d;
        return null;
    }

    private static String describe(GoalDef def) {
        if (def.isKill()) {
            return "slay §e" + def.targetAmount + "x " + (def.targetId.isBlank() ? "any mob" : entityName(def.targetId));
        }
        ResourceLocation rl = ResourceLocation.tryParse(def.targetId);
        Item item = rl == null ? Items.AIR : BuiltInRegistries.ITEM.get(rl);
        // Unknown items fall back to the raw configured id.
        return "deliver §e" + def.targetAmount + "x " + (item == Items.AIR ? def.targetId : itemName(item));
    }

    private static String itemName(Item item) {
        return new ItemStack(item).getHoverName().getString();
    }

    private static String entityName(String entityId) {
        ResourceLocation rl = ResourceLocation.tryParse(entityId);
        if (rl == null) return entityId;
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(rl);
        // Falls back to the raw id when the registry lookup gives null.
        return type == null ? entityId : type.getDescription().getString();
    }
}
