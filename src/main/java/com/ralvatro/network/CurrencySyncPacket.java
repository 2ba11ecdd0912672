/*
 * Carries one long balance from server to client, where ClientCurrencyCache.setBalance stores it
 * on the client main thread. The balance is the only field, so the whole packet is one
 * variable-length long on the wire.
 */
package com.ralvatro.network;

import com.ralvatro.client.ClientCurrencyCache;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server -> client: current currency balance. */
public record CurrencySyncPacket(long balance) implements CustomPacketPayload {
    public static final Type<CurrencySyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensurarestricted", "currency_sync"));

    /**
     * VAR_LONG writes small non-negative balances in fewer bytes. The map call builds the record
     * from the decoded long and reads balance() back out when encoding.
     */
    public static final StreamCodec<ByteBuf, CurrencySyncPacket> STREAM_CODEC =
            ByteBufCodecs.VAR_LONG.map(CurrencySyncPacket::new, CurrencySyncPacket::balance);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(CurrencySyncPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientCurrencyCache.setBalance(pkt.balance()));
    }
}
