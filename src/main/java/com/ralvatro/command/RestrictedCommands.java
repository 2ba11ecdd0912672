/*
 * Registers two Brigadier command trees on NeoForge's command event: "/restricted" for currency,
 * lottery, community goal, quest reroll, tab, auction and config administration, and "/ah" for
 * listing and buying in the auction house. Each handler reads its parsed arguments, calls the
 * matching manager, then pushes changed state to clients through sync packets or MetaSync and
 * reports back to the command source. Branches guarded by hasPermission(2) need operator level 2,
 * while balance, pay, baltop and all of "/ah" have no permission check. Handlers that change
 * config write the in-memory value, save it, then resync online players.
 */
package com.ralvatro.command;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralvatro.auction.AuctionManager;
import com.ralvatro.config.ModConfigs;
import com.ralvatro.currency.CurrencyManager;
import com.ralvatro.goal.CommunityGoalManager;
import com.ralvatro.meta.BoardSync;
import com.ralvatro.meta.MetaSavedData;
import com.ralvatro.meta.MetaSync;
import com.ralvatro.meta.PlayerFileStore;
import com.ralvatro.network.GachaSyncPacket;
import com.ralvatro.network.OpenEditorPacket;
import com.ralvatro.network.QuestSyncPacket;
import com.ralvatro.network.ShopSyncPacket;
import com.ralvatro.quest.PlayerQuestData;
import com.ralvatro.shop.BlackMarketManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * - /ah sell <price> hand <amount>  — list items from your hand
 * - /ah buy <item> [amount]         — buy listings of an item
 * - /restricted balance
 * - /restricted edit gacha | shop
 * - /restricted reload
 * - /restricted pay <player> <amount>
 * - /restricted baltop
 * - /restricted tax [percent]
 * - /restricted currency add|remove|set &lt;players&gt; &lt;amount&gt; | get &lt;player&gt;
 * - /restricted goal skip | goal complete
 * - /restricted lottery reset | set &lt;amount&gt;
 * - /restricted rerolls &lt;player&gt;  — give an online player their quest rerolls back
 * - /restricted tabs &lt;tab&gt; on|off — enable/disable a menu tab for everyone
 * - /restricted auction enable|disable  — turn the Auction House on/off
 */
public class RestrictedCommands {

    /**
     * Called with the server's RegisterCommandsEvent; it builds both literal trees and hands them
     * to the event's dispatcher, so the commands exist only after this event fires.
     */
    public static void register(RegisterCommandsEvent event) {
        // Brigadier picks one branch by matching the literal that follows "restricted"; a requires
        // predicate on a branch hides that whole subtree from sources that fail it.
        event.getDispatcher().register(Commands.literal("restricted")
                .then(Commands.literal("balance").executes(ctx -> {
                    // getPlayerOrException throws a CommandSyntaxException when the source is not
                    // a player, such as the console, so this branch only works for players.
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    long balance = CurrencyManager.get(player);
                    // The false flag keeps this private feedback off the operator broadcast and
                    // log, unlike the admin branches below, which pass true.
                    ctx.getSource().sendSuccess(() -> Component.literal("§6[Restricted] §fBalance: §e✦ " + balance), false);
                    // Brigadier treats the returned int as the command's result count; 1 means
                    // success here.
                    return 1;
                }))
                .then(Commands.literal("edit")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.literal("gacha").executes(ctx -> openEditor(ctx, 0)))
                        .then(Commands.literal("shop").executes(ctx -> openEditor(ctx, 1)))
                )
                .then(Commands.literal("reload").requires(src -> src.hasPermission(2)).executes(RestrictedCommands::reloadConfigs))
                .then(Commands.literal("goal").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("skip").executes(ctx -> {
                            // Skip needs no active goal to succeed, because its result is not
                            // checked, unlike complete below.
                            CommunityGoalManager.skip(ctx.getSource().getServer());
                            ctx.getSource().sendSuccess(() -> Component.literal("§6[Restricted] §fSkipped the community goal (no payout) and rolled the next one."), true);
                            return 1;
                        }))
                        .then(Commands.literal("complete").executes(ctx -> {
                            // forceComplete reports whether a goal was active; on false the branch
                            // returns 0 so the command counts as failed.
                            boolean done = CommunityGoalManager.forceComplete(ctx.getSource().getServer());
                            if (!done) {
                                ctx.getSource().sendFailure(Component.literal("§cNo community goal is active."));
                                return 0;
                            }
                            ctx.getSource().sendSuccess(() -> Component.literal("§6[Restricted] §fForced the community goal payout."), true);
                            return 1;
                        })))
                .then(Commands.literal("lottery").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("reset").executes(ctx -> {
                            // The lottery state is read from the overworld's saved data, so every
                            // dimension shares one pot.
                            MetaSavedData data = MetaSavedData.get(ctx.getSource().getServer().overworld());
                            data.resetLottery();
                            // Broadcasts board data after the reset so open client screens show
                            // the cleared pot and tickets.
                            BoardSync.broadcast(ctx.getSource().getServer());
                            ctx.getSource().sendSuccess(() -> Component.literal("§6[Restricted] §fLottery pot reset to 0 and tickets cleared."), true);
                            return 1;
                        }))
                        .then(Commands.literal("set")
                                .then(Commands.argument("amount", LongArgumentType.longArg(0)).executes(ctx -> {
                                    // longArg(0) makes Brigadier reject negative amounts before
                                    // this handler runs, so n is at least 0.
                                    long n = LongArgumentType.getLong(ctx, "amount");
                                    MetaSavedData data = MetaSavedData.get(ctx.getSource().getServer().overworld());
                                    data.setLotteryPot(n);
                                    BoardSync.broadcast(ctx.getSource().getServer());
                                    // The message reads the pot back from data after setting it,
                                    // so it shows the stored value and not the raw argument.
                                    ctx.getSource().sendSuccess(() -> Component.literal("§6[Restricted] §fLottery pot set to §e✦ " + data.getLotteryPot()), true);
                                    return 1;
                                }))))
                .then(Commands.literal("rerolls").requires(src -> src.hasPermission(2))
                        .then(Commands.argument("target", EntityArgument.player()).executes(ctx -> {
                            // EntityArgument.player() resolves exactly one online player, so
                            // offline players cannot be targeted.
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                            PlayerFileStore.PlayerFile file =
                                    PlayerFileStore.get(target.getServer(), target.getUUID());
                            // Zeroing both the usage count and the window start gives the player a
                            // fresh reroll allowance; setting only one of them would leave the
                            // other from the old window.
                            file.rerollsUsed = 0;
                            file.rerollWindowStart = 0L;
                            // Saves the player file right after the edit so the reset persists,
                            // then MetaSync sends the new counters to the client.
                            PlayerFileStore.save(target.getUUID());
                            MetaSync.send(target);
                            target.sendSystemMessage(Component.literal("§6[Quests] §aYour quest rerolls have been refreshed!"));
                            ctx.getSource().sendSuccess(() -> Component.literal("§6[Restricted] §fRefreshed quest rerolls for §b" + target.getGameProfile().getName()), true);
                            return 1;
                        })))
                .then(Commands.literal("tabs").requires(src -> src.hasPermission(2))
                        .then(Commands.argument("tab", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(new String[]{"quests", "gacha", "casino", "shop", "board", "auction", "sponsor"}, b))
                                .then(Commands.literal("on").executes(ctx -> setTab(ctx, true)))
                                .then(Commands.literal("off").executes(ctx -> setTab(ctx, false)))))
                .then(Commands.literal("auction").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("enable").executes(ctx -> setAuction(ctx, true)))
                        .then(Commands.literal("disable").executes(ctx -> setAuction(ctx, false))))
                .then(Commands.literal("pay")
                        .then(Commands.argument("target", EntityArgument.player())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            // Pay is open to any player; the sender must be a
                                            // player and the target an online player, and amount
                                            // is at least 1 because of integer(1).
                                            ServerPlayer sender = ctx.getSource().getPlayerOrException();
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                            // Reference comparison works because both sides
                                            // resolve to the same ServerPlayer object when a
                                            // player targets themselves.
                                            if (sender == target) {
                                                ctx.getSource().sendFailure(Component.literal("§cYou can't pay yourself."));
                                                return 0;
                                            }
                                            // The coins are taken before the target is credited;
                                            // when tryTake reports failure the command returns 0
                                            // and nothing is added to the target.
                                            if (!CurrencyManager.tryTake(sender, amount)) {
                                                ctx.getSource().sendFailure(Component.literal("§cYou don't have ✦ " + amount + "."));
                                                return 0;
                                            }
                                            CurrencyManager.add(target, amount);
                                            sender.sendSystemMessage(Component.literal("§6[Pay] §fSent §e✦ " + amount + " §fto §b" + target.getGameProfile().getName()));
                                            target.sendSystemMessage(Component.literal("§6[Pay] §fReceived §e✦ " + amount + " §ffrom §b" + sender.getGameProfile().getName()));
                                            return 1;
                                        })
                                )))
                .then(Commands.literal("baltop")
                        .executes(ctx -> {
                            // Asks the player store for at most 10 name and balance pairs, which
                            // the loop prints in the order they are returned.
                            List<Map.Entry<String, Long>> top =
                                    PlayerFileStore.getTop(ctx.getSource().getServer(), 10);
                            ctx.getSource().sendSuccess(() -> Component.literal("§6§l✦ Restricted Coins — Top 10 ✦"), false);
                            int rank = 1;
                            for (Map.Entry<String, Long> entry : top) {
                                // Colour by rank: rank 1 is yellow, ranks 2 and 3 are white, rank
                                // 4 and lower are gray; for example the fourth entry gets §7.
                                String color = rank == 1 ? "§e" : (rank <= 3 ? "§f" : "§7");
                                // The line is built into a fresh local on each pass because the
                                // feedback lambda can only capture effectively final values and
                                // rank keeps changing.
                                String line = color + "#" + rank + " §b" + entry.getKey() + " §7— §e✦ " + entry.getValue();
                                ctx.getSource().sendSuccess(() -> Component.literal(line), false);
                                rank++;
                            }
                            // With no entries the loop prints nothing, so this fallback line is
                            // the only output after the header.
                            if (top.isEmpty()) {
                                ctx.getSource().sendSuccess(() -> Component.literal("§7No balances yet."), false);
                            }
                            // Returns the number of rows shown, from 0 to 10, as the command
                            // result.
                            return top.size();
                        }))
                .then(Commands.literal("tax").requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            // With no percent argument, the tax branch only prints the current
                            // casino tax from the loaded config.
                            ctx.getSource().sendSuccess(() -> Component.literal("§6[Restricted] §fCasino win tax: §e"
                                    + ModConfigs.casino().taxPercent + "%"), false);
                            return 1;
                        })
                        .then(Commands.argument("percent", DoubleArgumentType.doubleArg(0, 100))
                                .executes(ctx -> {
                                    // doubleArg(0, 100) bounds the value, so p lies in 0 to 100
                                    // inclusive.
                                    double p = DoubleArgumentType.getDouble(ctx, "percent");
                                    ModConfigs.casino().taxPercent = p;
                                    // Saves right after the in-memory change so the new tax
                                    // survives a reload; reloadAll reads from the saved files.
                                    ModConfigs.saveCasino();
                                    ctx.getSource().sendSuccess(() -> Component.literal("§6[Restricted] §fCasino win tax set to §e" + p + "% §7(saved to casino.json)"), true);
                                    return 1;
                                })))
                .then(Commands.literal("currency").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("add").then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> modify(ctx, Mode.ADD)))))
                        .then(Commands.literal("remove").then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> modify(ctx, Mode.REMOVE)))))
                        .then(Commands.literal("set").then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                        .executes(ctx -> modify(ctx, Mode.SET)))))
                        .then(Commands.literal("get").then(Commands.argument("target", EntityArgument.player())
                                .executes(RestrictedCommands::getBalance)))
                )
        );

        // "/ah" has no permission requirement, so any player can sell and buy.
        event.getDispatcher().register(Commands.literal("ah")
                .then(Commands.literal("sell")
                        .then(Commands.argument("price", LongArgumentType.longArg(1))
                                .then(Commands.literal("hand")
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                .executes(ctx -> {
                                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                                    // Passes the player, the price of at least 1 and the
                                                    // amount of at least 1 to the auction manager; the
                                                    // command returns 1 whatever that call does, so any
                                                    // feedback on a failed listing comes from
                                                    // AuctionManager.
                                                    AuctionManager.list(
                                                            p,
                                                            LongArgumentType.getLong(ctx, "price"),
                                                            IntegerArgumentType.getInteger(ctx, "amount"));
                                                    return 1;
                                                })))))
                .then(Commands.literal("buy")
                        .then(Commands.argument("item", ItemArgument.item(event.getBuildContext()))
                                .executes(ctx -> ahBuy(ctx, 1))
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> ahBuy(ctx, IntegerArgumentType.getInteger(ctx, "amount")))))));
    }

    /**
     * Shared by both buy forms: without an amount argument the registration passes 1, otherwise
     * the parsed amount of at least 1.
     */
    private static int ahBuy(CommandContext<CommandSourceStack> ctx, int amount)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        ItemInput input =
                ItemArgument.getItem(ctx, "item");
        // Turns the parsed item into its registry id string in namespace:path form, for example
        // minecraft:diamond, which is the key buyByItem gets.
        String id = BuiltInRegistries.ITEM
                .getKey(input.getItem()).toString();
        AuctionManager.buyByItem(p, id, amount);
        return 1;
    }

    /**
     * Selects which balance change modify applies to each target.
     */
    private enum Mode {ADD, REMOVE, SET}

    /**
     * Reloads every config file, then resyncs clients in order: gacha pools, shop list, auction
     * state, per-player meta, then quests.
     */
    private static int reloadConfigs(CommandContext<CommandSourceStack> ctx) {
        // The reload runs first so every packet built below carries the new config values.
        ModConfigs.reloadAll();
        MinecraftServer server = ctx.getSource().getServer();
        // Push fresh gacha + shop data to every connected client.
        PacketDistributor.sendToAllPlayers(
                new GachaSyncPacket(ModConfigs.gacha().pools));
        PacketDistributor.sendToAllPlayers(
                new ShopSyncPacket(BlackMarketManager.fullShopList(server)));
        // Tabs + the auction house turn on/off with config — push the new state everywhere.
        AuctionManager.syncAll(server);
        // MetaSync goes to each online player so tab and auction toggles taken from the reloaded
        // config reach their menus.
        for (ServerPlayer p : server.getPlayerList().getPlayers())
            MetaSync.send(p);
        // Refresh every online player's quests from the current definitions and resend them.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerQuestData data =
                    PlayerFileStore.quests(server, player.getUUID());
            // Rebuilds this player's quest list from the current definitions, then saves the file
            // and sends the full quest list so client and disk match.
            data.refreshFromDefs();
            PlayerFileStore.save(player.getUUID());
            PacketDistributor.sendToPlayer(player,
                    new QuestSyncPacket(data.allQuests()));
        }
        ctx.getSource().sendSuccess(() -> Component.literal(
                "§6[Restricted] §aReloaded config/tensurarestricted/*.json and resynced all players."), true);
        return 1;
    }

    /**
     * which selects the editor screen; the registration passes 0 for gacha and 1 for shop. Only
     * the packet is sent, and the client opens the screen.
     */
    private static int openEditor(CommandContext<CommandSourceStack> ctx, int which) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        PacketDistributor.sendToPlayer(player, new OpenEditorPacket(which));
        return 1;
    }

    private static int setTab(CommandContext<CommandSourceStack> ctx, boolean on) {
        // Lowercasing lets "Gacha" match the lowercase name in the valid list.
        String tab = StringArgumentType.getString(ctx, "tab").toLowerCase();
        // word() accepts any single word and the suggestions are only hints, so the name is
        // checked here; this list repeats the suggestion list in register.
        List<String> valid = List.of("quests","gacha","casino","shop","board","auction","sponsor");
        if (!valid.contains(tab)) {
            ctx.getSource().sendFailure(Component.literal("§cUnknown tab. Options: " + String.join(", ", valid)));
            return 0;
        }
        // The tab flag is changed and saved first, then MetaSync sends it to every online player;
        // the message tells them to reopen the menu to see it.
        ModConfigs.tabs().set(tab, on);
        ModConfigs.saveTabs();
        for (ServerPlayer p : ctx.getSource().getServer().getPlayerList().getPlayers())
            MetaSync.send(p);
        ctx.getSource().sendSuccess(() -> Component.literal("§6[Restricted] §fTab §e" + tab + " §f"
                + (on ? "§aenabled" : "§cdisabled") + "§f — players reopen the menu (G) to see it."), true);
        return 1;
    }

    private static int setAuction(CommandContext<CommandSourceStack> ctx, boolean on) {
        // The flag is set in memory and saved, then every player gets fresh meta and
        // AuctionManager.syncAll pushes auction state to clients.
        ModConfigs.auction().enabled = on;
        ModConfigs.saveAuction();
        MinecraftServer server = ctx.getSource().getServer();
        for (ServerPlayer p : server.getPlayerList().getPlayers())
            MetaSync.send(p);
        AuctionManager.syncAll(server);
        ctx.getSource().sendSuccess(() -> Component.literal("§6[Restricted] §fAuction House "
                + (on ? "§aenabled" : "§cdisabled") + "§f."), true);
        return 1;
    }

    private static int modify(CommandContext<CommandSourceStack> ctx, Mode mode) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
        // add and remove need an amount of at least 1, while set allows 0, as the argument bounds
        // in register show.
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        for (ServerPlayer target : targets) {
            switch (mode) {
                case ADD -> {
                    CurrencyManager.add(target, amount);
                    // The balance shown is read again after the add, so it includes the new coins.
                    target.sendSystemMessage(Component.literal("§6[Restricted] §a+✦ " + amount + " §7(balance: " + CurrencyManager.get(target) + ")"));
                }
                case REMOVE -> {
                    // Removal clamps at zero instead of going negative: balance 30 minus 50 gives
                    // max(0, -20) = 0, while the message still reports the requested 50.
                    CurrencyManager.set(target, Math.max(0, CurrencyManager.get(target) - amount));
                    target.sendSystemMessage(Component.literal("§6[Restricted] §c-✦ " + amount + " §7(balance: " + CurrencyManager.get(target) + ")"));
                }
                case SET -> {
                    CurrencyManager.set(target, amount);
                    target.sendSystemMessage(Component.literal("§6[Restricted] §fBalance set to §e✦ " + amount));
                }
            }
        }
        // The count is the number of targets, which is every selected player even when nothing
        // changed for them.
        int count = targets.size();
        ctx.getSource().sendSuccess(() -> Component.literal("§6[Restricted] §fUpdated Restricted Coins for " + count + " player(s)."), true);
        return count;
    }

    /**
     * Prints any online player's balance to the source and returns it as the command result.
     */
    private static int getBalance(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
        long balance = CurrencyManager.get(target);
        ctx.getSource().sendSuccess(() -> Component.literal("§6[Restricted] §f" + target.getGameProfile().getName() + ": §e✦ " + balance), false);
        // The long balance is capped to fit the int result: a balance of 3,000,000,000 returns
        // 2,147,483,647, while smaller balances pass through unchanged.
        return (int) Math.min(balance, Integer.MAX_VALUE);
    }
}
