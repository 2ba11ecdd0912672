package com.ralvatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.ralvatro.client.ClientBoardCache;
import com.ralvatro.client.ClientMetaCache;
import com.ralvatro.client.ClientShopCache;
import com.ralvatro.network.CasinoActionPacket;
import com.ralvatro.network.CasinoUpdatePacket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Casino tab: each game played with the default 5% tax and 1% jackpot cut unless rigged by casino.json. */
class CasinoTest extends GameTest {

    /** Opens the Casino tab from the gacha screen (key G) with coins set by the operator, and picks a game. */
    private void open(int coins, int game) {
        run("/restricted currency set Dev " + coins, "key G", "click 162 50");
        run("click " + (141 + game % 5 * 89) + " " + (75 + game / 5 * 16));
    }

    /** The bet chips (100, 1000) and the buttons under the game area, by x. */
    private void chip(int value) { run(value == 100 ? "click 353 108" : "click 393 108"); }
    private void button(int x) { run("click " + x + " 283"); }

    /** The first screen line matching the regex, as a matcher, or fails. */
    private Matcher shown(String regex) {
        String text = screenText();
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.find()) fail("screen lacks /" + regex + "/:\n" + text);
        return m;
    }

    private boolean shows(String text) { return screenText().contains(text); }

    private static void send(int game, int action, long amount, String extra) {
        PacketDistributor.sendToServer(new CasinoActionPacket(game, action, amount, extra));
    }

    private void rig(String json) throws IOException {
        config("casino", json);
        run("/restricted reload");
    }

    @Test
    void c1PvpFlipAndDiceDuel() {
        run("as bob", "as Dev", "/restricted currency set bob 50");
        open(1000, 0);
        chip(100);
        button(153); // Create Flip
        assertEquals(900, balance("Dev"));
        assertTrue(shows("Dev (you) — coinflip"), screenText());
        button(153); // Cancel Lobby
        assertEquals(1000, balance("Dev"));
        assertTrue(shows("No open lobbies"), screenText());
        button(272); // Create Dice Duel
        assertEquals(900, balance("Dev"));

        run("key ESCAPE", "as bob", "key G", "click 162 50");
        assertTrue(shows("Dev — dice duel"), screenText());
        run("click 320 145"); // join with 50 coins
        assertEquals("[Casino] You need ✦ 100 to bet.", lastChat("bob"));
        assertEquals(50, balance("bob"));

        run("as Dev", "/restricted currency set bob 1000", "as bob", "click 320 145", "tick 60");
        // both stakes were taken; the winner gets 200 less 5% of the 100 profit
        boolean bobWon = balance("bob") == 1095;
        assertEquals(bobWon ? 900 : 1095, balance("Dev"));
        assertEquals(bobWon ? 1095 : 900, balance("bob"));
        assertTrue(chat("bob").stream().anyMatch(l -> l.startsWith(bobWon
                ? "[Casino] You won the dice duel vs Dev! +✦ 195 (" : "[Casino] You lost the dice duel vs Dev. -✦ 100")), chat("bob").toString());
        shown(bobWon ? "Rolled \\d+ vs \\d+ — won ✦ 100 vs Dev!" : "Rolled \\d+ vs \\d+ — lost vs Dev");
    }

    @Test
    void c2SlotsWithJackpot() throws IOException {
        rig("{\"slotWeights\": [0, 0, 0, 0, 0, 1]}"); // every reel shows the top symbol
        open(1000, 1);
        chip(1000);
        button(320); // Spin
        run("tick 50");
        // 1000 staked, 10 of it into the jackpot; x50 = 50000, tax 5% of 49000 = 2450; plus the jackpot of 10
        assertEquals(47560, balance("Dev"));
        shown("WIN! \\+✦ 47560");
        assertTrue(chat("Dev").contains("[Casino] 💰 JACKPOT! Dev won the global jackpot of ✦ 10!"), chat("Dev").toString());
    }

    @Test
    void c3Roulette() {
        open(1000, 2);
        chip(100);
        button(224); // Red x2
        run("tick 60");
        Matcher m = shown("Landed on (\\d+) (RED|BLACK|GREEN) — (\\+✦ 195|lost)");
        int slot = Integer.parseInt(m.group(1));
        boolean win = m.group(3).startsWith("+");
        assertEquals(slot >= 1 && slot <= 7, win);
        assertEquals(win ? 1095 : 900, balance("Dev"));
    }

    @Test
    void c4Rocket() {
        open(1000, 3);
        chip(100);
        button(320); // Launch at the default x2.00
        run("tick 60");
        Matcher m = shown("Cashed out at x2.00 — \\+✦ 195|Crashed at x(\\d\\.\\d\\d) — lost ✦ 100");
        boolean win = m.group(1) == null;
        if (!win) assertTrue(Double.parseDouble(m.group(1)) < 2.0, m.group());
        assertEquals(win ? 1095 : 900, balance("Dev"));
    }

    @Test
    void c5CrossingHopAndCashOut() throws IOException {
        rig("{\"chickenSurviveChance\": 99}"); // a splat is rare, so the cash-out almost always runs
        open(1000, 4);
        chip(100);
        button(260); // Start
        assertEquals(900, balance("Dev"));
        assertTrue(shows("Hop ▶"), screenText());
        button(260); // Hop
        if (shows("SPLAT! Lost ✦ 100")) {
            assertEquals(900, balance("Dev"));
            return;
        }
        button(374); // Cash Out at x1.30: 130, tax 5% of 30 = 1
        shown("Cashed out: \\+✦ 129");
        assertEquals("[Casino] Cashed out at x1.30! +✦ 129", lastChat("Dev"));
        assertEquals(1029, balance("Dev"));
    }

    @Test
    void c6Derby() {
        open(1000, 5);
        chip(100);
        button(151); // Bet Rimuru
        run("tick 300");
        Matcher m = shown("(\\w+) wins!( \\+✦ 366| You bet on Rimuru\\.\\.\\.)");
        boolean win = m.group(2).contains("+");
        assertEquals(win, m.group(1).equals("Rimuru"));
        assertEquals(win ? 1266 : 900, balance("Dev")); // x3.8 = 380, tax 5% of 280 = 14
    }

    @Test
    void c7Plinko() {
        open(1000, 6);
        chip(100);
        button(320); // Drop
        run("tick 60");
        Matcher m = shown("x(\\d+\\.\\d\\d) — \\+✦ (\\d+)");
        long gross = Math.round(Double.parseDouble(m.group(1)) * 100);
        long net = gross - Math.max(0, gross - 100) * 5 / 100;
        assertEquals(net, Long.parseLong(m.group(2)));
        assertEquals(900 + net, balance("Dev"));
    }

    @Test
    void c8BlackjackDealHitStand() {
        open(1000, 7);
        chip(100);
        button(230); // Deal
        if (!shows("+✦") && !shows("Push") && !shows("Dealer wins")) button(318); // Hit
        if (!shows("+✦") && !shows("Push") && !shows("Dealer wins") && !shows("Bust")) button(406); // Stand
        Matcher m = shown("BLACKJACK! \\+✦ 243|You win \\d+ vs \\d+! \\+✦ 195|Push — bet refunded\\.|Dealer wins \\d+ vs \\d+|Bust at \\d+!");
        String r = m.group();
        long expected = r.startsWith("BLACKJACK") ? 1143 : r.startsWith("You win") ? 1095 : r.startsWith("Push") ? 1000 : 900;
        assertEquals(expected, balance("Dev"), r);
    }

    @Test
    void c9MinesRevealAndCashOut() throws IOException {
        rig("{\"minesCount\": 1}"); // one mine in 25 tiles: the cash-out almost always runs
        open(1000, 8);
        chip(100);
        button(260); // Start
        assertEquals(900, balance("Dev"));
        run("click 282 153"); // top-left tile
        if (shows("BOOM! Lost ✦ 100")) {
            assertEquals(900, balance("Dev"));
            return;
        }
        shown("Multiplier: x1.01"); // 0.97 x 25/24 with 1 mine
        button(374); // Cash Out: 101, tax 5% of 1 rounds to 0
        shown("Cashed out: \\+✦ 101");
        assertEquals(1001, balance("Dev"));
    }

    @Test
    void c10LuckyWheelAndDailyFreeSpin() {
        open(1000, 9);
        button(380); // Free Spin, worth 1000 and nothing staked
        assertTrue(chat("Dev").contains("[Casino] Free daily spin! (worth ✦ 1000)"), chat("Dev").toString());
        run("tick 60");
        assertEquals(1000 + wheelPayout(1000), balance("Dev"));
        assertTrue(shows("★ Used today"), screenText());

        long before = balance("Dev");
        send(9, 1, 0, ""); // a second free spin the same day
        assertEquals("[Casino] You already used today's free spin.", lastChat("Dev"));
        assertEquals(before, balance("Dev"));

        chip(100);
        button(265); // paid Spin
        run("tick 60");
        assertEquals(before - 100 + wheelPayout(100), balance("Dev"));
    }

    /** The payout the wheel result shows, checked against the multiplier shown and the 5% tax on profit. */
    private long wheelPayout(long stake) {
        Matcher m = shown("x(\\d+\\.\\d) — (\\+✦ (\\d+)|lost)");
        long gross = Math.round(Double.parseDouble(m.group(1)) * 10) * stake / 10;
        long net = gross - Math.max(0, gross - stake) * 5 / 100;
        assertEquals(net == 0 ? null : String.valueOf(net), m.group(3));
        return net;
    }

    @Test
    void c11LogoutRefundsOrCashesOut() {
        List<CompoundTag> updates = new ArrayList<>();
        ClientShopCache.setCasinoUpdateListener(p -> updates.add(p.data()));
        run("/restricted currency set Dev 1000");
        send(0, 0, 100, "");  // PvP lobby
        send(8, 0, 100, "");  // Mines, nothing revealed
        send(7, 0, 100, "");  // Blackjack hand (a natural ends it at once)
        send(4, 0, 100, "");  // Crossing
        send(4, 1, 0, "");    // one hop: alive at x1.30 or splat
        CompoundTag bj = last(updates, "blackjack"), cross = last(updates, "chicken");
        long natural = bj.getBoolean("over") ? bj.getLong("payout") : 0;
        assertEquals(600 + natural, balance("Dev"));
        // all back but a natural's stake, and the crossing cashed out at x1.30 (130, tax 1) unless it splatted
        long expected = 1000 + (natural > 0 ? natural - 100 : 0) + (cross.getBoolean("alive") ? 29 : -100);
        run("logout Dev", "as Dev");
        assertEquals(expected, balance("Dev"));
    }

    private static CompoundTag last(List<CompoundTag> updates, String type) {
        CompoundTag found = null;
        for (CompoundTag t : updates) if (t.getString("type").equals(type)) found = t;
        assertFalse(found == null, "no " + type + " update");
        return found;
    }

    @Test
    void betClampingAndJackpotCut() throws IOException {
        rig("{\"maxBet\": 500, \"plinkoMults\": [0, 0]}"); // every drop loses its stake
        run("/restricted currency set Dev 1000");
        long jackpot = ClientMetaCache.getJackpot();
        send(6, 0, 99999, ""); // above the max: 500 staked, 1% to the jackpot
        assertEquals(500, balance("Dev"));
        assertEquals(jackpot + 5, ClientMetaCache.getJackpot());
        send(6, 0, -50, "");   // below the minimum: 1 staked, no cut
        assertEquals(499, balance("Dev"));
        assertEquals(jackpot + 5, ClientMetaCache.getJackpot());
        // unreadable choices are refused before any stake
        send(2, 0, 100, "red");
        send(3, 0, 100, "x2");
        send(5, 0, 100, "4");
        assertEquals(499, balance("Dev"));
    }

    @Test
    void taxOnProfitGoesToLotteryPot() throws IOException {
        rig("{\"taxPercent\": 10, \"plinkoMults\": [3, 3]}");
        run("/restricted currency set Dev 1000");
        long pot = ClientBoardCache.get().getLong("lotteryPot");
        send(6, 0, 100, ""); // 300 back, 10% of the 200 profit taxed
        assertEquals(1180, balance("Dev"));
        assertEquals("[Casino] Tax on winnings: -✦ 20 (→ weekly lottery pot)", lastChat("Dev"));
        rig("{\"taxPercent\": 10, \"plinkoMults\": [0.5, 0.5]}");
        send(6, 0, 100, ""); // 50 back, no profit, no tax
        assertEquals(1130, balance("Dev"));
        run("key G", "click 216 50"); // the Board tab asks for the board
        assertEquals(pot + 20, ClientBoardCache.get().getLong("lotteryPot"));
    }

    @Test
    void openGamesResumeWithoutSecondStake() {
        run("/restricted currency set Dev 1000");
        send(8, 0, 100, "");
        send(8, 0, 500, "");
        assertEquals("[Casino] Resuming your unfinished Mines game.", lastChat("Dev"));
        send(4, 0, 100, "");
        send(4, 0, 500, "");
        assertEquals("[Casino] Resuming your unfinished crossing.", lastChat("Dev"));
        assertEquals(800, balance("Dev"));
        send(8, 2, 0, ""); // cash out with nothing revealed: the stake back, untaxed
        send(4, 2, 0, ""); // cash out at step 0: x1.00
        assertEquals(1000, balance("Dev"));
    }

    @Test
    void pvpLobbyRules() {
        run("as bob", "as Dev", "/restricted currency set Dev 5000");
        send(0, 0, 1000, "");
        send(0, 4, 1000, ""); // a second lobby is refused
        assertEquals(4000, balance("Dev"));
        assertTrue(chat("bob").contains("⚄ Dev opened a coinflip for ✦ 1000 — join at the Casino!"), chat("bob").toString());
        send(0, 1, 0, player("Dev").getUUID().toString()); // own lobby can't be joined
        assertEquals(4000, balance("Dev"));
    }
}
