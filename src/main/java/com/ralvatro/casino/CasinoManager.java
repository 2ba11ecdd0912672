/*
 * Resolves casino games on the server. handleAction routes each request by game id, and each game
 * clamps the stake, deducts it through takeBet, draws its outcome with ThreadLocalRandom, pays
 * through payWin and replies with a CompoundTag wrapped in a CasinoUpdatePacket. Slots, roulette,
 * rocket, race, plinko and wheel finish inside one call. Blackjack, mines and chicken keep
 * per-player sessions in static maps between calls, and PvP coinflip and dice keep waiting lobbies
 * keyed by their creator. Each session or lobby holds a stake that was already taken, so its exits
 * pay, refund or forfeit it, and onPlayerLeave settles whatever is still open.
 */
package com.ralvatro.casino;

import com.ralvatro.config.ModConfigs;
import com.ralvatro.currency.CurrencyManager;
import com.ralvatro.meta.MetaSavedData;
import com.ralvatro.meta.MetaSync;
import com.ralvatro.meta.PlayerFileStore;
import com.ralvatro.network.CasinoUpdatePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-resolved mini-games. Client sends an action, server picks the
 * outcome, pays / collects, taxes winnings, and replies with the result packet.
 */
public class CasinoManager {

    /**
     * Game ids sent by the client and echoed back in each reply packet; handleAction switches on
     * them.
     */
    public static final int GAME_COINFLIP = 0;
    public static final int GAME_SLOTS = 1;
    public static final int GAME_ROULETTE = 2;
    public static final int GAME_ROCKET = 3;
    public static final int GAME_CHICKEN = 4;
    public static final int GAME_RACE = 5;
    public static final int GAME_PLINKO = 6;
    public static final int GAME_BLACKJACK = 7;
    public static final int GAME_MINES = 8;
    public static final int GAME_WHEEL = 9;

    /* ======================= Config accessors ======================= */
    private static ModConfigs.CasinoConfig cfg() { return ModConfigs.casino(); }

    /**
     * The mines board is 25 tiles, and each tile is one bit of an int mask in MinesSession.
     */
    public static final int MINES_TILES = 25;
    public static final int RACE_SLIMES = 4;
    public static final int SLOT_SYMBOLS = 6;
    public static final int CHICKEN_MAX_STEPS = 10;
    /**
     * Builds a fresh weight array on each call from the config list. Missing entries default to 1
     * and negative ones are clamped to 0. For example, a config list of [5, 3] gives [5, 3, 1, 1,
     * 1, 1].
     */
    public static int[] slotWeights() {
        int[] weights = new int[SLOT_SYMBOLS];
        for (int i = 0; i < SLOT_SYMBOLS; i++) {
            weights[i] = i < cfg().slotWeights.size() ? Math.max(0, cfg().slotWeights.get(i)) : 1;
        }
        return weights;
    }

    /**
     * Symbols past the end of the configured list fall back to a 2.0 triple multiplier.
     */
    public static double slotTripleMult(int sym) {
        return sym < cfg().slotTripleMults.size() ? cfg().slotTripleMults.get(sym) : 2.0;
    }

    /**
     * Each entry is the multiplier of one wheel segment, and wheel picks an index uniformly, so
     * repeating a value makes it more likely.
     */
    public static double[] wheelSegments() {
        return cfg().wheelSegments.stream().mapToDouble(Double::doubleValue).toArray();
    }

    /**
     * Plinko needs at least two buckets, so a shorter config list is replaced by the built-in
     * three-bucket table.
     */
    public static double[] plinkoMults() {
        double[] mults = cfg().plinkoMults.stream().mapToDouble(Double::doubleValue).toArray();
        return mults.length >= 2 ? mults : new double[]{2, 0.5, 2};
    }

    /**
     * One row per gap between buckets: 9 multipliers give 8 rows, so plinko draws a path in 0..255
     * and lands in bucket 0..8.
     */
    public static int plinkoRows() { return plinkoMults().length - 1; }

    /** Per-step survival probability for the Crossy-Chicken crash game. */
    public static double chickenSurvive() { return Math.min(0.99, Math.max(0.01, cfg().chickenSurviveChance / 100.0)); }

    /**
     * Clamped to 1..23 so the board always has at least one mine and at least two safe tiles,
     * which keeps the divisor in minesMult positive.
     */
    public static int minesCount() { return Math.min(MINES_TILES - 2, Math.max(1, cfg().minesCount)); }

    /* ======================= PvP Coinflip lobby ======================= */

    /** A waiting PvP game (coinflip or dice). */
    private record Lobby(UUID creator, String name, long bet, boolean dice) {}
    /**
     * One waiting lobby per creator, keyed by the creator's UUID. Insertion order is kept, so the
     * lobby list reaches clients in creation order.
     */
    private static final Map<UUID, Lobby> lobbies = new LinkedHashMap<>();

    /* ======================= Crossy-Chicken sessions ======================= */

    private static class ChickenSession { long bet; int step = 0; double multiplier = 1.0; }
    /**
     * One open crossing per player. Its stake has already been deducted when the entry is created.
     */
    private static final Map<UUID, ChickenSession> chickenSessions = new HashMap<>();

    /* ======================= Entry point ======================= */

    public static void handleAction(ServerPlayer player, int game, int action, long amount, String text) {
        // Game ids outside 0..9 fall into the default branch and are ignored without a reply.
        switch (game) {
            case GAME_COINFLIP -> coinflip(player, action, amount, text);
            case GAME_SLOTS -> slots(player, amount);
            case GAME_ROULETTE -> roulette(player, amount, text);
            case GAME_ROCKET -> rocket(player, amount, text);
            case GAME_CHICKEN -> chicken(player, action, amount);
            case GAME_RACE -> race(player, amount, text);
            case GAME_PLINKO -> plinko(player, amount);
            case GAME_BLACKJACK -> blackjack(player, action, amount);
            case GAME_MINES -> mines(player, action, amount, text);
            // For the wheel, action 1 means a free daily spin and any other action is a paid spin.
            case GAME_WHEEL -> wheel(player, amount, action == 1); // 1 = free daily spin
            default -> {}
        }
    }

    /* ======================= Blackjack (vs the house) ======================= */

    /** A blackjack hand — each card is its rank 1..13 (Ace..King); value = min(rank,10). */
    private static class BlackjackSession { long bet; final List<Integer> player = new ArrayList<>(); final List<Integer> dealer = new ArrayList<>(); }
    /**
     * Open hands keyed by player UUID. An entry exists only between the deal and the resolution,
     * bust or leave.
     */
    private static final Map<UUID, BlackjackSession> blackjackSessions = new HashMap<>();

    /**
     * Face cards count 10. An ace counts 1 here, and handTotal decides whether to raise it to 11.
     */
    private static int cardValue(int rank) { return Math.min(rank, 10); }

    /**
     * Adds at most 10 once, because two aces counted as 11 would already be 22. For example, [1,
     * 13] gives 1 + 10 = 11, then +10 = 21; [1, 9, 5] gives 15, and 25 would bust, so it stays 15.
     */
    private static int handTotal(List<Integer> hand) {
        int total = 0;
        boolean hasAce = false;
        for (int c : hand) { total += cardValue(c); if (c == 1) hasAce = true; }
        if (hasAce && total + 10 <= 21) total += 10; // count one ace as 11 if it fits
        return total;
    }

    /**
     * Each draw is an independent uniform rank 1..13, like an endless deck, so cards can repeat
     * freely.
     */
    private static int drawCard() { return 1 + ThreadLocalRandom.current().nextInt(13); }

    /**
     * Action 0 deals or resumes, 1 hits and 2 stands. Other actions and hits or stands without an
     * open hand do nothing.
     */
    private static void blackjack(ServerPlayer player, int action, long amount) {
        UUID id = player.getUUID();
        switch (action) {
            case 0 -> {
                // A player with an open hand gets it back, and the requested amount is ignored
                // without taking a second stake.
                BlackjackSession existing = blackjackSessions.get(id);
                if (existing != null) { // resume the open hand
                    player.sendSystemMessage(Component.literal("§e[Casino] Resuming your unfinished Blackjack hand."));
                    sendBlackjack(player, existing, false, "", 0); return;
                }
                // The stake is clamped and taken before any cards exist, so a failed payment
                // leaves no session behind.
                long bet = clampBet(amount);
                if (!takeBet(player, bet)) return;
                BlackjackSession s = new BlackjackSession(); s.bet = bet;
                s.player.add(drawCard()); s.player.add(drawCard());
                s.dealer.add(drawCard()); s.dealer.add(drawCard());
                blackjackSessions.put(id, s);
                // A two-card 21 resolves at once with the natural flag, so the player never gets
                // to hit on it.
                if (handTotal(s.player) == 21) resolveBlackjack(player, s, true);
                else sendBlackjack(player, s, false, "", 0);
            }
            case 1 -> { // hit
                // A hit with no open hand is ignored.
                BlackjackSession s = blackjackSessions.get(id); if (s == null) return;
                s.player.add(drawCard());
                int pt = handTotal(s.player);
                // On a bust the session is dropped and nothing is paid, since the stake was taken
                // at the deal. over=true reveals the dealer's full hand.
                if (pt > 21) {
                    blackjackSessions.remove(id);
                    player.sendSystemMessage(Component.literal("§c[Casino] Bust at " + pt + "! -✦ " + s.bet));
                    sendBlackjack(player, s, true, "bust", 0);
                } else if (pt == 21) resolveBlackjack(player, s, false);
                else sendBlackjack(player, s, false, "", 0);
            }
            // Standing hands the rest of the hand to resolveBlackjack, where the dealer draws.
            case 2 -> { // stand → dealer plays out
                BlackjackSession s = blackjackSessions.get(id); if (s == null) return;
                resolveBlackjack(player, s, false);
            }
        }
    }

    /**
     * Removes the session before settling, so a later hit or stand finds no hand. The dealer draws
     * even after a player natural, so a dealer 21 turns it into a push.
     */
    private static void resolveBlackjack(ServerPlayer player, BlackjackSession s, boolean natural) {
        blackjackSessions.remove(player.getUUID());
        while (handTotal(s.dealer) < 17) s.dealer.add(drawCard()); // dealer draws to 17, stands on all
        // The player total can't exceed 21 here, because busts are handled in blackjack before
        // resolution.
        int pt = handTotal(s.player), dt = handTotal(s.dealer);
        String outcome; long net = 0;
        // A natural pays 2.5× gross: a 100 stake returns 250, and only the 150 profit is taxed in
        // payWin.
        if (natural && dt != 21) {
            outcome = "blackjack"; net = payWin(player, s.bet, s.bet * 2.5, "Blackjack"); // 3:2
        } else if (dt > 21 || pt > dt) {
            outcome = "win"; net = payWin(player, s.bet, s.bet * 2.0, "Blackjack"); // 1:1
        } else if (pt == dt) {
            // A tie returns the stake directly instead of through payWin, so no tax is taken and
            // the weekly casino tally is not touched. The reported payout equals the stake.
            outcome = "push"; CurrencyManager.add(player, s.bet); net = s.bet; // push → bet back, untaxed
        } else {
            // A loss pays nothing, because the stake was already deducted.
            outcome = "lose";
        }
        sendBlackjack(player, s, true, outcome, net);
    }

    /**
     * While the hand is open, only the dealer's first card and its value are sent. Once over is
     * true, both full hands and real totals go out.
     */
    private static void sendBlackjack(ServerPlayer player, BlackjackSession s, boolean over, String outcome, long payout) {
        CompoundTag data = new CompoundTag();
        data.putString("type", "blackjack");
        data.putIntArray("player", s.player.stream().mapToInt(Integer::intValue).toArray());
        data.putIntArray("dealer", over ? s.dealer.stream().mapToInt(Integer::intValue).toArray()
                : new int[]{s.dealer.get(0)}); // hide the dealer's hole card until the hand resolves
        data.putInt("playerTotal", handTotal(s.player));
        // The up-card value comes from cardValue, so a showing ace is reported as 1, not 11.
        data.putInt("dealerTotal", over ? handTotal(s.dealer) : cardValue(s.dealer.get(0)));
        data.putBoolean("over", over);
        data.putString("outcome", outcome);
        data.putLong("payout", payout);
        send(player, GAME_BLACKJACK, data);
    }

    /* ======================= Mines (evolving multiplier) ======================= */

    private static class MinesSession { long bet; int mineMask; int revealed; }
    /**
     * Open boards keyed by player UUID. The mine positions stay on the server until the game ends.
     */
    private static final Map<UUID, MinesSession> minesSessions = new HashMap<>();

    /** Multiplier after having safely revealed {@code safeRevealed} tiles (fair math × fairness). */
    private static double minesMult(int safeRevealed) {
        // Starts from fairness/100 and multiplies, for each safe reveal, the tiles left by the
        // safe tiles left. With fairness 97 and 3 mines, one reveal gives 0.97 × 25/22 ≈ 1.102 and
        // two give 1.102 × 24/21 ≈ 1.260.
        double mult = cfg().minesFairness / 100.0;
        for (int i = 0; i < safeRevealed; i++) mult *= (double) (MINES_TILES - i) / (MINES_TILES - minesCount() - i);
        return mult;
    }

    /**
     * Action 0 starts or resumes, 1 reveals the tile given in text, and 2 cashes out.
     */
    private static void mines(ServerPlayer player, int action, long amount, String text) {
        UUID id = player.getUUID();
        switch (action) {
            case 0 -> {
                // An unfinished board is resent as it is, without taking a new stake.
                MinesSession existing = minesSessions.get(id);
                if (existing != null) { // resume
                    player.sendSystemMessage(Component.literal("§e[Casino] Resuming your unfinished Mines game."));
                    sendMines(player, existing, false, false, 0); return;
                }
                long bet = clampBet(amount);
                if (!takeBet(player, bet)) return;
                // Mines are placed by OR-ing random tile bits into the mask until its bit count
                // reaches minesCount. A bit that is already set just costs another draw.
                MinesSession s = new MinesSession(); s.bet = bet;
                while (Integer.bitCount(s.mineMask) < minesCount()) s.mineMask |= (1 << ThreadLocalRandom.current().nextInt(MINES_TILES));
                minesSessions.put(id, s);
                sendMines(player, s, false, false, 0);
            }
            case 1 -> {
                MinesSession s = minesSessions.get(id); if (s == null) return;
                // The tile index comes from text, and text that isn't a number is ignored.
                int tile; try { tile = Integer.parseInt(text); } catch (NumberFormatException e) { return; }
                // Out-of-range or already revealed tiles are ignored, so a repeated click can't
                // count a tile twice.
                if (tile < 0 || tile >= MINES_TILES || (s.revealed & (1 << tile)) != 0) return;
                // On a mine the session is removed and the stake is forfeit. The mine's bit is
                // added to revealed, so the client can show which tile blew up.
                if ((s.mineMask & (1 << tile)) != 0) { // boom
                    minesSessions.remove(id); s.revealed |= (1 << tile);
                    player.sendSystemMessage(Component.literal("§c[Casino] BOOM! You hit a mine. -✦ " + s.bet));
                    sendMines(player, s, true, true, 0); return;
                }
                s.revealed |= (1 << tile);
                // Only safe tiles reach this point, so the bit count of revealed equals the number
                // of safe reveals.
                int safe = Integer.bitCount(s.revealed);
                // Revealing every safe tile, 25 minus the mine count, pays out automatically at
                // the full multiplier.
                if (safe >= MINES_TILES - minesCount()) { // cleared the board
                    minesSessions.remove(id);
                    long net = payWin(player, s.bet, s.bet * minesMult(safe), "Mines");
                    sendMines(player, s, true, false, net); return;
                }
                sendMines(player, s, false, false, 0);
            }
            case 2 -> { // cash out
                // Removes the session first, so a second cash-out finds nothing.
                MinesSession s = minesSessions.remove(id); if (s == null) return;
                int safe = Integer.bitCount(s.revealed);
                // With no reveals the stake comes back untaxed and is reported as the payout.
                // Otherwise payWin pays bet × minesMult(safe).
                long net = safe == 0 ? s.bet : payWin(player, s.bet, s.bet * minesMult(safe), "Mines");
                if (safe == 0) CurrencyManager.add(player, s.bet);
                else player.sendSystemMessage(Component.literal("§a[Casino] Cashed out Mines at x" + String.format("%.2f", minesMult(safe)) + "! +✦ " + net));
                sendMines(player, s, true, false, net);
            }
        }
    }

    /**
     * Mine positions go out as 0 until the game is over. The multiplier is sent in hundredths.
     */
    private static void sendMines(ServerPlayer player, MinesSession s, boolean over, boolean dead, long payout) {
        CompoundTag data = new CompoundTag();
        data.putString("type", "mines");
        data.putInt("revealed", s.revealed);
        data.putInt("minesMask", over ? s.mineMask : 0);
        // Masking out mine bits keeps a tile that blew up from counting as a safe reveal in the
        // shown multiplier.
        data.putInt("mult", (int) Math.round(minesMult(Integer.bitCount(s.revealed & ~s.mineMask)) * 100));
        data.putBoolean("over", over);
        data.putBoolean("dead", dead);
        data.putLong("payout", payout);
        data.putLong("bet", s.bet);
        send(player, GAME_MINES, data);
    }

    /* ======================= Lucky Wheel (one free spin / day) ======================= */

    private static void wheel(ServerPlayer player, long amount, boolean freeSpin) {
        // A paid spin takes a clamped stake. A free spin takes nothing and uses freeSpinValue as
        // the notional bet.
        long bet;
        if (freeSpin) {
            // The free spin is allowed once per MetaSync.today() value, which is stored in the
            // player file.
            PlayerFileStore.PlayerFile file = PlayerFileStore.get(player.getServer(), player.getUUID());
            if (file.lastFreeSpinDay == MetaSync.today()) {
                player.sendSystemMessage(Component.literal("§c[Casino] You already used today's free spin.")); return;
            }
            // The day is stored and saved before the spin is drawn, so a repeated request on the
            // same day is refused.
            file.lastFreeSpinDay = MetaSync.today();
            PlayerFileStore.save(player.getUUID());
            // Nothing is deducted, yet payWin still treats this value as the stake, so tax and the
            // weekly tally count only the part of the gross above it.
            bet = Math.max(1, ModConfigs.casino().freeSpinValue); // free spin = pure winnings
            player.sendSystemMessage(Component.literal("§a[Casino] Free daily spin! (worth ✦ " + bet + ")"));
            MetaSync.send(player);
        } else {
            bet = clampBet(amount);
            if (!takeBet(player, bet)) return;
        }
        double[] segs = wheelSegments();
        // Every segment is equally likely. A multiplier of 0 skips payWin and pays nothing.
        int idx = ThreadLocalRandom.current().nextInt(segs.length);
        double mult = segs[idx];
        long net = mult > 0 ? payWin(player, bet, bet * mult, "Lucky Wheel") : 0;
        CompoundTag data = new CompoundTag();
        data.putString("type", "wheel");
        data.putInt("segment", idx);
        data.putInt("mult", (int) Math.round(mult * 100));
        data.putLong("payout", net);
        // A segment below 1.0 still pays something but is reported as not a win.
        data.putBoolean("win", mult >= 1.0);
        send(player, GAME_WHEEL, data);
    }

    /* ======================= Slime Derby ======================= */

    private static void race(ServerPlayer player, long amount, String text) {
        // The chosen slime comes from text and must be 0..3. Bad input is rejected before any
        // stake is taken.
        int pick; try { pick = Integer.parseInt(text); } catch (NumberFormatException e) { return; }
        if (pick < 0 || pick >= RACE_SLIMES) return;
        long bet = clampBet(amount);
        if (!takeBet(player, bet)) return;
        // The winner is uniform, so a pick wins one time in four and is paid bet × racePayout.
        int winner = ThreadLocalRandom.current().nextInt(RACE_SLIMES);
        boolean win = winner == pick;
        long net = 0;
        if (win) net = payWin(player, bet, bet * cfg().racePayout, "Slime Derby");
        CompoundTag data = new CompoundTag();
        data.putString("type", "race");
        data.putInt("winner", winner);
        data.putInt("pick", pick);
        data.putLong("payout", net);
        data.putBoolean("win", win);
        send(player, GAME_RACE, data);
    }

    /* ======================= Plinko ======================= */

    private static void plinko(ServerPlayer player, long amount) {
        long bet = clampBet(amount);
        if (!takeBet(player, bet)) return;
        // Each of the plinkoRows bits is one left/right bounce, and the bucket is the count of 1
        // bits, so middle buckets are far likelier than the edges. With 8 rows, path 0b10110010
        // lands in bucket 4.
        int path = ThreadLocalRandom.current().nextInt(1 << plinkoRows()); // each bit = a peg choice
        int bucket = Integer.bitCount(path);
        double mult = plinkoMults()[Math.min(bucket, plinkoMults().length - 1)];
        // payWin runs even when the multiplier is below 1, returning part of the stake. Profit is
        // then 0, so no tax is taken.
        long net = payWin(player, bet, bet * mult, "Plinko");
        CompoundTag data = new CompoundTag();
        data.putString("type", "plinko");
        data.putInt("path", path);      // server-chosen path
        data.putInt("bucket", bucket);
        data.putInt("mult", (int) Math.round(mult * 100));
        data.putLong("payout", net);
        // As with the wheel, a multiplier between 0 and 1 pays something but is flagged as a loss.
        data.putBoolean("win", mult >= 1.0);
        send(player, GAME_PLINKO, data);
    }

    /* ======================= Lifecycle ======================= */

    public static void onPlayerLeave(ServerPlayer player) {
        // Settles every open stake when a player leaves. A waiting lobby is refunded and the list
        // is rebroadcast, a crossing is cashed out at its current multiplier, and a blackjack hand
        // is refunded. Mines settles like a cash-out.
        Lobby lobby = lobbies.remove(player.getUUID());
        if (lobby != null) {
            CurrencyManager.add(player, lobby.bet());
            broadcastLobbies(player.getServer());
        }
        ChickenSession session = chickenSessions.remove(player.getUUID());
        if (session != null) {
            // A crossing that never advanced has multiplier 1.0, so the gross equals the bet and
            // nothing is taxed.
            payWin(player, session.bet, session.bet * session.multiplier, "Chicken (auto cash-out)");
        }
        BlackjackSession bj = blackjackSessions.remove(player.getUUID());
        if (bj != null) CurrencyManager.add(player, bj.bet); // mid-hand → refund the stake
        MinesSession mines = minesSessions.remove(player.getUUID());
        if (mines != null) {
            int safe = Integer.bitCount(mines.revealed);
            if (safe == 0) CurrencyManager.add(player, mines.bet);
            else payWin(player, mines.bet, mines.bet * minesMult(safe), "Mines (auto cash-out)");
        }
    }

    /* ======================= Helpers ======================= */

    private static long clampBet(long bet) {
        // Keeps the stake between 1 and maxBet: with maxBet 1000, a request of 5000 becomes 1000,
        // and 0 or -3 become 1.
        return Math.max(1, Math.min(bet, ModConfigs.casino().maxBet));
    }

    /** Pays {@code gross}, taking the configured win-tax. Returns the net amount paid out. */
    private static long payWin(ServerPlayer player, long bet, double gross, String game) {
        // Floors the gross, then taxes only the profit above the stake. With bet 100, gross 250
        // and 10% tax, profit is 150, tax is 15 and 235 is paid. A gross below the stake has no
        // profit and no tax.
        long grossL = (long) Math.floor(gross);
        long profit = Math.max(0, grossL - bet);
        long tax = (long) Math.floor(profit * ModConfigs.casino().taxPercent / 100.0);
        long net = grossL - tax;
        CurrencyManager.add(player, net);
        // The player's weekly casino figure grows only by the part of the payout above the stake,
        // and the player file is saved right away.
        if ((net - bet) > 0) {
            PlayerFileStore.PlayerFile file = PlayerFileStore.get(player.getServer(), player.getUUID());
            file.weekCasino += (net - bet);
            PlayerFileStore.save(player.getUUID());
        }
        if (tax > 0) {
            // The tax is added to the lottery pot in the overworld's saved data, and the player is
            // told how much was taken.
            MetaSavedData.get(player.getServer().overworld()).addLotteryFromTax(tax);
            player.sendSystemMessage(Component.literal("§7[Casino] Tax on winnings: -✦ " + tax + " §8(→ weekly lottery pot)"));
        }
        return net;
    }

    /** Deducts the stake and seeds the global jackpot. Returns false if broke. */
    private static boolean takeBet(ServerPlayer player, long bet) {
        // When the player can't pay, a message is sent and false is returned. Each caller returns
        // at once, before creating any session or lobby.
        if (!CurrencyManager.tryTake(player, bet)) {
            player.sendSystemMessage(Component.literal("§c[Casino] You need ✦ " + bet + " to bet."));
            return false;
        }
        // The jackpot share comes out of the stake already taken, not from the player on top of
        // it. With bet 250 and a 2% cut, 5 goes to the jackpot, and cuts that floor to 0 are
        // skipped.
        long cut = (long) Math.floor(bet * ModConfigs.casino().jackpotCutPercent / 100.0);
        if (cut > 0) MetaSavedData.get(player.getServer().overworld()).addJackpot(cut);
        MetaSync.send(player);
        return true;
    }

    private static void send(ServerPlayer player, int game, CompoundTag data) {
        // Every reply goes only to the given player, wrapped with its game id.
        PacketDistributor.sendToPlayer(player, new CasinoUpdatePacket(game, data));
    }

    /**
     * Action 0 opens a coinflip lobby, 4 opens a dice duel, 1 joins by the creator's UUID in text,
     * 2 cancels the caller's lobby and 3 resends the lobby list.
     */
    private static void coinflip(ServerPlayer player, int action, long amount, String text) {
        MinecraftServer server = player.getServer();
        switch (action) {
            case 0, 4 -> { // create a PvP game (0 = coinflip, 4 = dice duel)
                // A player with an open lobby can't open another, and the check runs before any
                // stake is taken.
                if (lobbies.containsKey(player.getUUID())) return;
                long bet = clampBet(amount);
                if (!takeBet(player, bet)) return;
                boolean dice = action == 4;
                // The creator's name is stored in the lobby so the list can be built even when the
                // creator is offline.
                lobbies.put(player.getUUID(), new Lobby(player.getUUID(), player.getGameProfile().getName(), bet, dice));
                broadcastLobbies(server);
                // announce PvP games at or above the configured minimum bet to the whole server
                long minAnnounce = ModConfigs.casino().pvpAnnounceMinBet;
                // A minimum of 0 or less turns the server-wide announcement off.
                if (minAnnounce > 0 && bet >= minAnnounce) {
                    server.getPlayerList().broadcastSystemMessage(Component.literal(
                            (dice ? "§d🎲 " : "§6⚄ ") + "§e" + player.getGameProfile().getName()
                                    + " §fopened a " + (dice ? "dice duel" : "coinflip") + " for §e✦ " + bet + "§f — join at the Casino!"), false);
                }
            }
            case 1 -> { // join by creator UUID
                // Text that isn't a valid UUID is ignored.
                UUID creatorId; try { creatorId = UUID.fromString(text); } catch (IllegalArgumentException e) { return; }
                Lobby lobby = lobbies.get(creatorId);
                // A missing lobby, or one the player created, can't be joined.
                if (lobby == null || creatorId.equals(player.getUUID())) return;
                ServerPlayer creator = server.getPlayerList().getPlayer(creatorId);
                // When the creator is no longer online, the lobby is dropped and the list
                // rebroadcast without taking the joiner's stake.
                if (creator == null) { lobbies.remove(creatorId); broadcastLobbies(server); return; }
                // The joiner's stake is taken before the lobby is removed, so a joiner who can't
                // pay leaves the lobby open.
                if (!takeBet(player, lobby.bet())) return;
                lobbies.remove(creatorId);
                int creatorDie1 = 0, creatorDie2 = 0, joinerDie1 = 0, joinerDie2 = 0;
                boolean creatorWins;
                if (lobby.dice()) {
                    ThreadLocalRandom rnd = ThreadLocalRandom.current();
                    // Both players roll two dice, and equal sums are rolled again so the duel
                    // always has a strict winner.
                    do { // re-roll until there's a strict winner
                        creatorDie1 = rnd.nextInt(1, 7); creatorDie2 = rnd.nextInt(1, 7);
                        joinerDie1 = rnd.nextInt(1, 7); joinerDie2 = rnd.nextInt(1, 7);
                    } while (creatorDie1 + creatorDie2 == joinerDie1 + joinerDie2);
                    creatorWins = creatorDie1 + creatorDie2 > joinerDie1 + joinerDie2;
                } else {
                    creatorWins = ThreadLocalRandom.current().nextBoolean();
                }
                ServerPlayer winner = creatorWins ? creator : player;
                ServerPlayer loser = creatorWins ? player : creator;
                String gameName = lobby.dice() ? "dice duel" : "coinflip";
                // The winner receives both stakes as 2× gross, with only the opponent's stake
                // taxed as profit. With bet 100 and 10% tax, the winner gets 190.
                long net = payWin(winner, lobby.bet(), lobby.bet() * 2.0, lobby.dice() ? "Dice Duel" : "Coinflip");
                // Dice sums are shown as winner's total versus loser's total.
                String roll = lobby.dice() ? " §7(" + (creatorWins ? (creatorDie1 + creatorDie2) + " vs " + (joinerDie1 + joinerDie2) : (joinerDie1 + joinerDie2) + " vs " + (creatorDie1 + creatorDie2)) + ")" : "";
                winner.sendSystemMessage(Component.literal("§a[Casino] You won the " + gameName + " vs §e" + loser.getGameProfile().getName() + "§a! +✦ " + net + roll));
                loser.sendSystemMessage(Component.literal("§c[Casino] You lost the " + gameName + " vs §e" + winner.getGameProfile().getName() + "§c. -✦ " + lobby.bet()));
                String icon = lobby.dice() ? "§d🎲 " : "§6⚄ ";
                server.getPlayerList().broadcastSystemMessage(Component.literal(icon + "§e" + winner.getGameProfile().getName() + " §fbeat §e" + loser.getGameProfile().getName() + " §fin a " + gameName + " for §e✦ " + lobby.bet() + roll + "§f!"), false);
                // tell each participant how it went
                CompoundTag result = new CompoundTag();
                result.putString("type", "result");
                result.putLong("bet", lobby.bet());
                result.putBoolean("dice", lobby.dice());
                // One tag is reused for both players with perspective-specific fields, so each
                // send uses a copy that the next iteration's writes can't change.
                for (ServerPlayer p : new ServerPlayer[]{creator, player}) {
                    result.putBoolean("win", p == winner);
                    result.putString("opponent", (p == creator ? player : creator).getGameProfile().getName());
                    if (lobby.dice()) {
                        result.putInt("myD1", p == creator ? creatorDie1 : joinerDie1);
                        result.putInt("myD2", p == creator ? creatorDie2 : joinerDie2);
                        result.putInt("opD1", p == creator ? joinerDie1 : creatorDie1);
                        result.putInt("opD2", p == creator ? joinerDie2 : creatorDie2);
                    }
                    send(p, GAME_COINFLIP, result.copy());
                }
                // Rebroadcast after removal, so every client drops the finished lobby.
                broadcastLobbies(server);
            }
            case 2 -> { // cancel
                // Cancelling refunds the stake in full, untaxed. With no open lobby nothing
                // happens.
                Lobby lobby = lobbies.remove(player.getUUID());
                if (lobby != null) { CurrencyManager.add(player, lobby.bet()); broadcastLobbies(server); }
            }
            // Action 3 answers only the requesting player.
            case 3 -> sendLobbies(player);
        }
    }

    private static void broadcastLobbies(MinecraftServer server) {
        // Every online player gets the full lobby list, each with their own "mine" flag.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) sendLobbies(p);
    }

    private static void sendLobbies(ServerPlayer player) {
        CompoundTag data = new CompoundTag();
        data.putString("type", "lobbies");
        ListTag list = new ListTag();
        for (Lobby lobby : lobbies.values()) {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("id", lobby.creator());
            tag.putString("name", lobby.name());
            tag.putLong("bet", lobby.bet());
            tag.putBoolean("dice", lobby.dice());
            list.add(tag);
        }
        data.put("lobbies", list);
        // Tells this recipient whether one of the listed lobbies is theirs.
        data.putBoolean("mine", lobbies.containsKey(player.getUUID()));
        send(player, GAME_COINFLIP, data);
    }

    /* ======================= Slots ======================= */

    private static void slots(ServerPlayer player, long amount) {
        // The stake is clamped and paid before the reels are drawn.
        long bet = clampBet(amount);
        if (!takeBet(player, bet)) return;

        int[] reels = new int[3];
        // The three reels are independent draws from the same weight table.
        for (int i = 0; i < 3; i++) reels[i] = weightedSymbol();

        double mult = 0.0;
        // Three of a kind uses that symbol's triple multiplier, any two matching reels use
        // slotPairMult, and no match pays 0.
        if (reels[0] == reels[1] && reels[1] == reels[2]) mult = slotTripleMult(reels[0]);
        else if (reels[0] == reels[1] || reels[1] == reels[2] || reels[0] == reels[2]) mult = cfg().slotPairMult;

        long net = 0;
        if (mult > 0) net = payWin(player, bet, bet * mult, "Slots");

        // Three of symbol 5 also pays whatever takeJackpot returns. It is added straight to the
        // balance, untaxed, counted in the reported payout and announced server-wide when above 0.
        if (reels[0] == 5 && reels[0] == reels[1] && reels[1] == reels[2]) {
            long jackpot = MetaSavedData.get(player.getServer().overworld()).takeJackpot();
            if (jackpot > 0) {
                CurrencyManager.add(player, jackpot);
                net += jackpot;
                player.getServer().getPlayerList().broadcastSystemMessage(
                        Component.literal("§6§l[Casino] 💰 JACKPOT! §e" + player.getGameProfile().getName()
                                + " §fwon the global jackpot of §e✦ " + jackpot + "§f!"), false);
            }
        }

        CompoundTag data = new CompoundTag();
        data.putString("type", "slots");
        data.putInt("r0", reels[0]);
        data.putInt("r1", reels[1]);
        data.putInt("r2", reels[2]);
        data.putLong("payout", net);
        // The win flag reflects only the reel multiplier.
        data.putBoolean("win", mult > 0);
        send(player, GAME_SLOTS, data);
    }

    /** Picks a symbol index according to {@link #slotWeights()}. */
    private static int weightedSymbol() {
        // Subtracts each weight from a random number below the total until it drops under 0. With
        // weights [5, 3, 1, 1, 1, 1], total 12 and r = 6: 6 - 5 = 1, then 1 - 3 = -2, so symbol 1
        // is picked.
        int[] weights = slotWeights();
        int total = 0;
        for (int w : weights) total += w;
        // When every weight is 0 the total is 0, nextInt(1) returns 0, no subtraction goes
        // negative, and the final return gives symbol 0.
        int r = ThreadLocalRandom.current().nextInt(Math.max(1, total));
        for (int i = 0; i < weights.length; i++) {
            r -= weights[i];
            if (r < 0) return i;
        }
        return 0;
    }

    /* ======================= Roulette ======================= */

    private static void roulette(ServerPlayer player, long amount, String text) {
        // The chosen color comes from text: 0 or 1 for the two colors, 2 for green. Any other
        // number is accepted and can never match.
        int color; try { color = Integer.parseInt(text); } catch (NumberFormatException e) { return; }

        long bet = clampBet(amount);
        if (!takeBet(player, bet)) return;

        // Of 15 slots, 0 is green, 1..7 are color 0 and 8..14 are color 1, so each color wins 7/15
        // of the time and green 1/15.
        int slot = ThreadLocalRandom.current().nextInt(15); // 0..14
        int slotColor = slot == 0 ? 2 : (slot <= 7 ? 0 : 1); // slot 0 is green (2)

        boolean win = slotColor == color;
        long net = 0;
        if (win) net = payWin(player, bet, bet * (color == 2 ? cfg().roulettePayoutGreen : cfg().roulettePayoutColor), "Roulette");

        CompoundTag data = new CompoundTag();
        data.putString("type", "roulette");
        data.putInt("slot", slot);
        data.putLong("payout", net);
        data.putBoolean("win", win);
        send(player, GAME_ROULETTE, data);
    }

    /* ======================= Rocket ======================= */

    private static void rocket(ServerPlayer player, long amount, String text) {
        // The target is in hundredths and clamped to 110..5000 (1.10× to 50.00×). For example,
        // "250" means cash out at 2.50×.
        int targetX100; try { targetX100 = Math.max(110, Math.min(5000, Integer.parseInt(text))); }
        catch (NumberFormatException e) { return; }

        long bet = clampBet(amount);
        if (!takeBet(player, bet)) return;

        // Cashes out iff crash >= target. Larger targets are rarer → the house keeps the edge.
        double u = ThreadLocalRandom.current().nextDouble();
        // Crash = fairness/(1 − u), with u in [0, 1), so the chance of reaching target t is about
        // fairness/t. With fairness 96 and target 2.00, the player wins when u ≥ 0.52, which is
        // 48% of spins.
        double crash = Math.max(1.0, (cfg().rocketFairness / 100.0) / (1.0 - u));
        // Stored in hundredths, floored and capped at 100.00×, the cap sitting above the largest
        // allowed target.
        int crashX100 = (int) Math.min(10000, Math.floor(crash * 100));

        boolean win = crashX100 >= targetX100;
        long net = 0;
        // The payout uses the player's target, not how far the rocket went.
        if (win) net = payWin(player, bet, bet * (targetX100 / 100.0), "Rocket");

        CompoundTag data = new CompoundTag();
        data.putString("type", "rocket");
        data.putInt("crash", crashX100);
        data.putInt("target", targetX100);
        data.putLong("payout", net);
        data.putBoolean("win", win);
        send(player, GAME_ROCKET, data);
    }

    /* ======================= Crossy-Chicken (interactive crash) ======================= */

    private static void chicken(ServerPlayer player, int action, long amount) {
        // Action 0 starts or resumes, 1 attempts one road and 2 cashes out.
        UUID id = player.getUUID();
        switch (action) {
            case 0 -> {
                // An open crossing is resent unchanged, without taking a new stake.
                ChickenSession existing = chickenSessions.get(id);
                if (existing != null) { // resume the open crossing
                    player.sendSystemMessage(Component.literal("§e[Casino] Resuming your unfinished crossing."));
                    sendChicken(player, existing, true, false, 0); return;
                }
                long bet = clampBet(amount);
                if (!takeBet(player, bet)) return;
                ChickenSession session = new ChickenSession();
                session.bet = bet;
                chickenSessions.put(id, session);
                sendChicken(player, session, true, false, 0);
            }
            case 1 -> { // cross one road
                ChickenSession session = chickenSessions.get(id);
                if (session == null) return;
                // Each road is an independent roll against chickenSurvive, which is clamped to
                // 1%..99%.
                boolean survive = ThreadLocalRandom.current().nextDouble() < chickenSurvive();
                if (!survive) {
                    // A failed crossing removes the session and forfeits the stake, and the reply
                    // is sent with alive false.
                    chickenSessions.remove(id);
                    player.sendSystemMessage(Component.literal("§c[Casino] SPLAT! The chicken didn't make it. -✦ " + session.bet));
                    sendChicken(player, session, false, true, 0);
                } else {
                    session.step++;
                    // The multiplier compounds on each survived road: with chickenStepMult 1.2,
                    // three roads give 1.728.
                    session.multiplier *= cfg().chickenStepMult;
                    // Surviving CHICKEN_MAX_STEPS roads ends the game with an automatic payout at
                    // the reached multiplier.
                    if (session.step >= CHICKEN_MAX_STEPS) {
                        chickenSessions.remove(id);
                        long net = payWin(player, session.bet, session.bet * session.multiplier, "Chicken");
                        player.sendSystemMessage(Component.literal("§a[Casino] The chicken made it all the way! +✦ " + net));
                        sendChicken(player, session, true, true, net);
                    } else {
                        sendChicken(player, session, true, false, 0);
                    }
                }
            }
            case 2 -> { // cash out
                // Removes the session first, so repeated cash-outs pay once. Cashing out at step 0
                // returns exactly the stake with no tax.
                ChickenSession session = chickenSessions.remove(id);
                if (session == null) return;
                long net = payWin(player, session.bet, session.bet * session.multiplier, "Chicken");
                player.sendSystemMessage(Component.literal("§a[Casino] Cashed out at x" + String.format("%.2f", session.multiplier) + "! +✦ " + net));
                sendChicken(player, session, true, true, net);
            }
        }
    }

    /**
     * The multiplier is sent in hundredths. alive and over tell the client whether the chicken
     * survived and whether the game has ended.
     */
    private static void sendChicken(ServerPlayer player, ChickenSession session, boolean alive, boolean over, long payout) {
        CompoundTag data = new CompoundTag();
        data.putString("type", "chicken");
        data.putBoolean("alive", alive);
        data.putBoolean("over", over);
        data.putInt("step", session.step);
        data.putInt("mult", (int) Math.round(session.multiplier * 100));
        data.putLong("payout", payout);
        send(player, GAME_CHICKEN, data);
    }
}
