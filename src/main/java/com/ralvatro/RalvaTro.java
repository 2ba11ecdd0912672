/*
 * Boots the mod: the loader builds this class once, and its constructor hooks quest and gacha
 * handlers, command registration and, on a physical client only, key mapping, tick, screen and
 * chat listeners. Two further listeners run later on the mod bus. registerPayloads declares every
 * network message and which side handles it, and commonSetup queues the quest and rebirth hooks
 * for the main thread. Each packet's TYPE, STREAM_CODEC and static handle method are tied together
 * in registerPayloads, so a packet type left out of that list is never registered with the network
 * layer.
 */
package com.ralvatro;

import com.mojang.logging.LogUtils;
import com.ralvatro.client.ClientJoinMessageFilter;
import com.ralvatro.client.QuestClientSetup;
import com.ralvatro.command.RestrictedCommands;
import com.ralvatro.compat.RebirthHook;
import com.ralvatro.event.GachaEventHandler;
import com.ralvatro.event.QuestEventHandler;
import com.ralvatro.network.AuctionPackets;
import com.ralvatro.network.BoardDataPacket;
import com.ralvatro.network.BoardRequestPacket;
import com.ralvatro.network.BountyPlacePacket;
import com.ralvatro.network.BountyRetractPacket;
import com.ralvatro.network.CasinoActionPacket;
import com.ralvatro.network.CasinoUpdatePacket;
import com.ralvatro.network.CurrencySyncPacket;
import com.ralvatro.network.GachaEditPacket;
import com.ralvatro.network.GachaRollPacket;
import com.ralvatro.network.GachaRollResultPacket;
import com.ralvatro.network.GachaSyncPacket;
import com.ralvatro.network.GoalContributePacket;
import com.ralvatro.network.LotteryBuyPacket;
import com.ralvatro.network.MetaSyncPacket;
import com.ralvatro.network.OpenEditorPacket;
import com.ralvatro.network.QuestActionPacket;
import com.ralvatro.network.QuestSyncPacket;
import com.ralvatro.network.ShopEditPacket;
import com.ralvatro.network.ShopSyncPacket;
import com.ralvatro.network.ShopTransactPacket;
import com.ralvatro.network.SponsorPackets;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

/**
 * The loader matches this annotation's value against the mod id, constructs the class, and passes
 * in the mod's own event bus and container.
 */
@Mod(RalvaTro.MODID)
public class RalvaTro {

    /**
     * The id differs from the package name on purpose: everything keyed by the mod id uses this
     * string, not "ralvatro".
     */
    public static final String MODID = "tensurarestricted";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Lifecycle events such as payload registration, common setup and key mappings fire only on
     * the mod bus, so their listeners go on modBus, while in-game events go on NeoForge.EVENT_BUS.
     * register(...) subscribes the handler object's annotated methods, whereas addListener
     * subscribes one method whose parameter type selects the event.
     */
    public RalvaTro(IEventBus modBus, ModContainer container) {
        modBus.addListener(this::registerPayloads);
        modBus.addListener(this::commonSetup);

        NeoForge.EVENT_BUS.register(new QuestEventHandler());
        NeoForge.EVENT_BUS.register(new GachaEventHandler());
        // Attached as a standing listener, so RestrictedCommands.register runs each time the game
        // bus fires the event it accepts, rather than once here.
        NeoForge.EVENT_BUS.addListener(RestrictedCommands::register);

        // Client-only listeners: key mappings on the mod bus, the rest on the game bus.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // The check is on the physical side, so a client running its own integrated server
            // still gets these listeners, and a dedicated server never registers these client
            // handlers.
            modBus.addListener(QuestClientSetup::onRegisterKeyMappings);
            NeoForge.EVENT_BUS.addListener(QuestClientSetup::onClientTick);
            NeoForge.EVENT_BUS.addListener(QuestClientSetup::onScreenInit);
            NeoForge.EVENT_BUS.addListener(ClientJoinMessageFilter::onLoggingIn);
            NeoForge.EVENT_BUS.addListener(ClientJoinMessageFilter::onSystemChat);
            NeoForge.EVENT_BUS.addListener(ClientJoinMessageFilter::onPlayerChat);
        }
    }

    /**
     * This runs during the parallel common-setup phase. enqueueWork defers both calls onto the
     * main thread instead of running them on the loading workers.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(QuestEventHandler::registerArchitecturyEvents);
        event.enqueueWork(RebirthHook::init);
    }

    /**
     * Registering under version "1" means client and server must register the same version string
     * for these payloads to be accepted, so change it when any codec's wire format changes.
     * playToClient entries are handled on the client for packets the server sends, and
     * playToServer entries the reverse. Every lambda only forwards to the packet's static handle.
     */
    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(QuestSyncPacket.TYPE, QuestSyncPacket.STREAM_CODEC, (p, ctx) -> QuestSyncPacket.handle(p, ctx));
        registrar.playToClient(GachaSyncPacket.TYPE, GachaSyncPacket.STREAM_CODEC, (p, ctx) -> GachaSyncPacket.handle(p, ctx));
        registrar.playToClient(GachaRollResultPacket.TYPE, GachaRollResultPacket.STREAM_CODEC, (p, ctx) -> GachaRollResultPacket.handle(p, ctx));
        registrar.playToServer(GachaRollPacket.TYPE, GachaRollPacket.STREAM_CODEC, (p, ctx) -> GachaRollPacket.handle(p, ctx));
        registrar.playToServer(GachaEditPacket.TYPE, GachaEditPacket.STREAM_CODEC, (p, ctx) -> GachaEditPacket.handle(p, ctx));
        // Shop (buyable items)
        registrar.playToClient(ShopSyncPacket.TYPE, ShopSyncPacket.STREAM_CODEC, (p, ctx) -> ShopSyncPacket.handle(p, ctx));
        registrar.playToClient(CasinoUpdatePacket.TYPE, CasinoUpdatePacket.STREAM_CODEC, (p, ctx) -> CasinoUpdatePacket.handle(p, ctx));
        registrar.playToServer(ShopTransactPacket.TYPE, ShopTransactPacket.STREAM_CODEC, (p, ctx) -> ShopTransactPacket.handle(p, ctx));
        registrar.playToServer(ShopEditPacket.TYPE, ShopEditPacket.STREAM_CODEC, (p, ctx) -> ShopEditPacket.handle(p, ctx));
        registrar.playToServer(CasinoActionPacket.TYPE, CasinoActionPacket.STREAM_CODEC, (p, ctx) -> CasinoActionPacket.handle(p, ctx));
        // Economy & trade — currency balance, editor remote control, meta, board
        registrar.playToClient(CurrencySyncPacket.TYPE, CurrencySyncPacket.STREAM_CODEC, (p, ctx) -> CurrencySyncPacket.handle(p, ctx));
        registrar.playToClient(OpenEditorPacket.TYPE, OpenEditorPacket.STREAM_CODEC, (p, ctx) -> OpenEditorPacket.handle(p, ctx));
        registrar.playToClient(MetaSyncPacket.TYPE, MetaSyncPacket.STREAM_CODEC, (p, ctx) -> MetaSyncPacket.handle(p, ctx));
        registrar.playToClient(BoardDataPacket.TYPE, BoardDataPacket.STREAM_CODEC, (p, ctx) -> BoardDataPacket.handle(p, ctx));
        registrar.playToServer(BoardRequestPacket.TYPE, BoardRequestPacket.STREAM_CODEC, (p, ctx) -> BoardRequestPacket.handle(p, ctx));
        registrar.playToServer(BountyPlacePacket.TYPE, BountyPlacePacket.STREAM_CODEC, (p, ctx) -> BountyPlacePacket.handle(p, ctx));
        registrar.playToServer(LotteryBuyPacket.TYPE, LotteryBuyPacket.STREAM_CODEC, (p, ctx) -> LotteryBuyPacket.handle(p, ctx));
        registrar.playToServer(QuestActionPacket.TYPE, QuestActionPacket.STREAM_CODEC, (p, ctx) -> QuestActionPacket.handle(p, ctx));
        registrar.playToServer(GoalContributePacket.TYPE, GoalContributePacket.STREAM_CODEC, (p, ctx) -> GoalContributePacket.handle(p, ctx));
        registrar.playToServer(BountyRetractPacket.TYPE, BountyRetractPacket.STREAM_CODEC, (p, ctx) -> BountyRetractPacket.handle(p, ctx));
        // Sponsor offers
        registrar.playToClient(SponsorPackets.SponsorDataPacket.TYPE, SponsorPackets.SponsorDataPacket.STREAM_CODEC, (p, ctx) -> SponsorPackets.SponsorDataPacket.handle(p, ctx));
        registrar.playToServer(SponsorPackets.SponsorRequestPacket.TYPE, SponsorPackets.SponsorRequestPacket.STREAM_CODEC, (p, ctx) -> SponsorPackets.SponsorRequestPacket.handle(p, ctx));
        registrar.playToServer(SponsorPackets.SponsorActionPacket.TYPE, SponsorPackets.SponsorActionPacket.STREAM_CODEC, (p, ctx) -> SponsorPackets.SponsorActionPacket.handle(p, ctx));
        // Unlike its neighbours this one is client-bound: the direction comes from playToClient,
        // not from its place in the list.
        registrar.playToClient(SponsorPackets.OpenOfferPacket.TYPE, SponsorPackets.OpenOfferPacket.STREAM_CODEC, (p, ctx) -> SponsorPackets.OpenOfferPacket.handle(p, ctx));
        // Auction HUB
        registrar.playToClient(AuctionPackets.AuctionDataPacket.TYPE, AuctionPackets.AuctionDataPacket.STREAM_CODEC, (p, ctx) -> AuctionPackets.AuctionDataPacket.handle(p, ctx));
        // AuctionDataPacket is what AuctionManager.sync sends, carrying the snapshot tag.
        registrar.playToServer(AuctionPackets.AuctionActionPacket.TYPE, AuctionPackets.AuctionActionPacket.STREAM_CODEC, (p, ctx) -> AuctionPackets.AuctionActionPacket.handle(p, ctx));
    }
}
