/*
 * Sends the player's whole quest list from server to client, where ClientQuestCache.setQuests
 * receives it on the client main thread. Quests travel as an NBT list of Quest.save compounds
 * under key "q" and are rebuilt with Quest.load. Quest's save and load formats must therefore stay
 * compatible.
 */
package com.ralvatro.network;

import com.ralvatro.client.ClientQuestCache;
import com.ralvatro.quest.Quest;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → Client: full quest list sync. */
public record QuestSyncPacket(List<Quest> quests) implements CustomPacketPayload {

    public static final Type<QuestSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensurarestricted", "quest_sync"));

    public static final StreamCodec<ByteBuf, QuestSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                // The list keeps its order on the wire, so the client gets the quests in the same
                // order the server listed them.
                ListTag list = new ListTag();
                for (Quest q : pkt.quests()) list.add(q.save());
                CompoundTag wrapper = new CompoundTag();
                // The list is wrapped in a compound because COMPOUND_TAG only writes compounds.
                // The key "q" must match the one the decoder below reads.
                wrapper.put("q", list);
                ByteBufCodecs.COMPOUND_TAG.encode(buf, wrapper);
            },
            buf -> {
                CompoundTag wrapper = ByteBufCodecs.COMPOUND_TAG.decode(buf);
                // A missing "q" key yields an empty list, so the client shows no quests.
                ListTag list = wrapper.getList("q", Tag.TAG_COMPOUND);
                List<Quest> quests = new ArrayList<>();
                for (int i = 0; i < list.size(); i++)
                    quests.add(Quest.load(list.getCompound(i)));
                return new QuestSyncPacket(quests);
            });

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(QuestSyncPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientQuestCache.setQuests(pkt.quests()));
    }
}
