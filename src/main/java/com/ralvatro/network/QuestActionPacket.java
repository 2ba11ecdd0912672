/*
 * Carries a quest id and an action code from client to server. The handler looks up the player's
 * quest data, then either delivers inventory items toward a gather quest or swaps the quest for
 * another. Whatever the outcome, it then saves the player file, resyncs quests and sends meta
 * state. An unknown action code or a missing quest therefore still causes a save and sync. Rerolls
 * are limited per player by a window start and a counter kept in the player file.
 */
package com.ralvatro.network;

import com.ralvatro.event.QuestEventHandler;
import com.ralvatro.meta.MetaSync;
import com.ralvatro.meta.PlayerFileStore;
import com.ralvatro.quest.PlayerQuestData;
import com.ralvatro.quest.Quest;
import com.ralvatro.quest.QuestType;
import com.ralvatro.shop.ShopManager;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> Server: deliver items for a GATHER quest, or reroll a quest.
 * action: 0 = deliver, 1 = reroll
 */
public record QuestActionPacket(UUID questId, int action) implements CustomPacketPayload {

    /**
     * These are the codes matched in handle. Any other value skips both branches and goes straight
     * to the save and sync.
     */
    public static final int ACTION_DELIVER = 0;
    public static final int ACTION_REROLL  = 1;

    /** Max reroll uses per REROLL_WINDOW_MS (12 hours). */
    public static final int  MAX_REROLLS       = 5;
    public static final long REROLL_WINDOW_MS  = 12L * 60 * 60 * 1000; // 12 hours

    public static final Type<QuestActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensurarestricted", "quest_action"));

    public static final StreamCodec<ByteBuf, QuestActionPacket> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, QuestActionPacket::questId,
            ByteBufCodecs.VAR_INT,  QuestActionPacket::action,
            QuestActionPacket::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(QuestActionPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            PlayerQuestData data = PlayerFileStore.quests(player.getServer(), player.getUUID());
            // Both deliver and reroll return at once when this is null, so an unknown id changes
            // nothing beyond the save and sync below.
            Quest quest = data.byId(pkt.questId());

            if (pkt.action() == ACTION_DELIVER) {
                deliver(player, data, quest);
            } else if (pkt.action() == ACTION_REROLL) {
                reroll(player, data, quest);
            }

            // The save and both syncs run after either branch, so the disk and the client reflect
            // any change made above.
            PlayerFileStore.save(player.getUUID());
            QuestEventHandler.syncQuests(player, data);
            MetaSync.send(player);
        });
    }

    // ── Deliver ───────────────────────────────────────────────────────────────

    private static void deliver(ServerPlayer player, PlayerQuestData data, Quest quest) {
        if (quest == null || quest.getType() != QuestType.GATHER || quest.isCompleted()) return;

        // A target id that does not parse is treated as AIR, and AIR ends the delivery. A quest
        // with such a target therefore takes no items.
        ResourceLocation rl = ResourceLocation.tryParse(quest.getTargetId());
        Item item = rl == null
                ? Items.AIR
                : BuiltInRegistries.ITEM.get(rl);
        if (item == Items.AIR) return;

        // The loop adds up matching stacks across every slot the inventory container reports.
        int have = 0;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(item)) have += s.getCount();
        }
        // For example, required 64, progress 50 and 20 items in the inventory give need 14 and
        // deliver 14, leaving 6 items with the player.
        int need    = quest.getRequired() - quest.getProgress();
        int deliver = Math.min(have, need);
        if (deliver <= 0) {
            player.sendSystemMessage(Component.literal(
                    "§c[Quest] You have no " + new ItemStack(item).getHoverName().getString() + " to deliver."));
            return;
        }

        // Only the delivered amount is removed, and this happens before progress is added. Surplus
        // items stay in the inventory.
        ShopManager.removeItems(player, item, deliver);
        // The progress shown is capped at required, so the example above prints 64/64.
        player.sendSystemMessage(Component.literal(
                "§6[Quest] §fDelivered " + deliver + "x " + new ItemStack(item).getHoverName().getString()
                + " §7(" + Math.min(quest.getProgress() + deliver, quest.getRequired()) + "/" + quest.getRequired() + ")"));

        if (quest.addProgress(deliver)) {
            QuestEventHandler.completeQuest(player, data, quest);
        }
    }

    // ── Reroll ────────────────────────────────────────────────────────────────

    private static void reroll(ServerPlayer player, PlayerQuestData data, Quest quest) {
        if (quest == null || quest.isDaily() || quest.isCompleted()) return;

        // The window start and used count live in the per-player file, so the limit applies across
        // all of the player's quests. The save in handle persists them.
        PlayerFileStore.PlayerFile file = PlayerFileStore.get(player.getServer(), player.getUUID());
        long now = System.currentTimeMillis();

        // Reset the 12h window if it has expired
        if (now - file.rerollWindowStart >= REROLL_WINDOW_MS) {
            // For example, a window that started 13 hours ago has expired. It restarts now with
            // zero rerolls used.
            file.rerollWindowStart = now;
            file.rerollsUsed       = 0;
        }

        if (file.rerollsUsed >= MAX_REROLLS) {
            // For example, 125 minutes left prints "2h 5m". Integer division drops any leftover
            // seconds.
            long minutesLeft = (file.rerollWindowStart + REROLL_WINDOW_MS - now) / 60_000L;
            player.sendSystemMessage(Component.literal(
                    "§c[Quest] No rerolls left — resets in "
                    + (minutesLeft / 60) + "h " + (minutesLeft % 60) + "m."));
            return;
        }

        // The counter only goes up after data.reroll returns a new quest, so a failed reroll does
        // not use up one of the five.
        Quest fresh = data.reroll(quest.getId());
        if (fresh == null) {
            player.sendSystemMessage(Component.literal(
                    "§c[Quest] Couldn't reroll — no other quests available."));
            return;
        }

        file.rerollsUsed++;
        // The remaining count is MAX_REROLLS minus used, so the first reroll in a window reports 4
        // left.
        player.sendSystemMessage(Component.literal(
                "§6[Quest] §fRerolled §7" + quest.getTitle() + " §f→ §e" + fresh.getTitle()
                + " §7(" + (MAX_REROLLS - file.rerollsUsed) + " rerolls left)"));
    }
}
