/*
 * Checks the economy commands end to end through the game host: balance, pay, baltop, admin
 * currency edits, casino tax, menu tabs, reload, daily login rewards, join sync and saved player
 * data. Each test reads results back from chat logs, balances, config files on disk and the client
 * caches. Commands run as whichever player the latest "as" line made current. Tests that restart
 * call host.stop() and build a new Host on the same run folder, so the saved world and config
 * files carry over between the two runs.
 */
package com.ralvatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvatro.client.ClientAuctionCache;
import com.ralvatro.client.ClientBoardCache;
import com.ralvatro.client.ClientCurrencyCache;
import com.ralvatro.client.ClientGachaCache;
import com.ralvatro.client.ClientMetaCache;
import com.ralvatro.client.ClientQuestCache;
import com.ralvatro.client.ClientShopCache;
import com.ralvatro.client.ClientSponsorCache;
import com.ralvatro.example.Host;
import com.ralvatro.quest.Quest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class EconomyTest extends GameTest {

    @Test
    void e1Balance() {
        run("/restricted balance");
        // The reply mirrors the live balance, so the expected text is built from balance("Dev")
        // instead of a fixed number.
        assertEquals("[Restricted] Balance: ✦ " + balance("Dev"), lastChat("Dev"));
        // From the console a player is required.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Console replies go to standard output, so System.out is swapped for a UTF-8 buffer while
        // the command runs; UTF-8 keeps the non-ASCII symbols readable.
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            // The server's own command source has no player attached, which is the case under
            // test.
            host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack(), "restricted balance");
        } finally {
            // Restored in finally so a throwing command can't leave System.out redirected for the
            // rest of the JVM.
            System.setOut(old);
        }
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("[console] A player is required"), out.toString());
    }

    @Test
    void e2Pay() {
        // bob joins first, then Dev is made current again so Dev is the payer.
        run("as bob", "as Dev");
        long before = balance("Dev");
        run("/restricted pay bob 10");
        // Only the amount leaves Dev, e.g. 100 becomes 90.
        assertEquals(before - 10, balance("Dev"));
        assertTrue(lastChat("bob").contains("Received ✦ 10 from Dev"), lastChat("bob"));
    }

    @Test
    void e3Baltop() {
        // bob is set to 500 so he ranks above Dev's 100; the three compared lines are the header
        // and both ranked rows, highest first.
        run("as bob", "as Dev", "/restricted currency set bob 500", "/restricted baltop");
        List<String> c = chat("Dev");
        assertEquals(List.of("✦ Restricted Coins — Top 10 ✦", "#1 bob — ✦ 500", "#2 Dev — ✦ 100"), c.subList(c.size() - 3, c.size()));
    }

    @Test
    void e4CurrencyAdmin() {
        // bob begins with 100, so adding 50 gives 150, and he is told the new total.
        run("as bob", "as Dev", "/restricted currency add bob 50");
        assertEquals(150, balance("bob"));
        assertEquals("[Restricted] +✦ 50 (balance: 150)", lastChat("bob"));
        run("/restricted currency get bob");
        assertEquals("[Restricted] bob: ✦ 150", lastChat("Dev"));
        // Typed by bob instead of Dev, the set command fails to parse and his balance stays at
        // 150.
        run("as bob", "/restricted currency set bob 99999");
        assertEquals(150, balance("bob"));
        assertEquals("Incorrect argument for command", lastChat("bob"));
    }

    @Test
    void e5CasinoTax() throws Exception {
        run("/restricted tax");
        assertEquals("[Restricted] Casino win tax: 5.0%", lastChat("Dev"));
        // The new rate survives a reload because it is written to casino.json, as the next
        // assertion checks.
        run("/restricted tax 12.5", "/restricted reload", "/restricted tax");
        assertEquals("[Restricted] Casino win tax: 12.5%", lastChat("Dev"));
        assertTrue(Files.readString(cfg("casino")).contains("\"taxPercent\": 12.5"));
    }

    @Test
    void e6Tabs() throws Exception {
        // Tab names match regardless of case: "Casino" switches off the "casino" tab, and the
        // client cache follows at once.
        run("/restricted tabs Casino off");
        assertFalse(ClientMetaCache.tabEnabled("casino"));
        assertTrue(Files.readString(cfg("tabs")).contains("\"casino\": false"));
        run("/restricted tabs casino on");
        assertTrue(ClientMetaCache.tabEnabled("casino"));
        // Snapshot of the file, so the refused command below can be shown to leave it unchanged.
        String saved = Files.readString(cfg("tabs"));
        run("/restricted tabs bank off");
        assertTrue(lastChat("Dev").startsWith("Unknown tab."), lastChat("Dev"));
        assertEquals(saved, Files.readString(cfg("tabs")));
        // An icon name that can't be a sprite path gets the default art, and the screen still opens.
        config("welcome", "{\"suppressJoinMessages\": false, \"tabIcons\": [\"\", \"\", \"\", \"\", \"\", \"\", \"sprite:Star Icon\"]}");
        run("/restricted reload", "key G");
        assertTrue(screenText().contains("⚄ Roll"), screenText());
    }

    @Test
    void e7Reload() throws Exception {
        config("casino", "{\"maxBet\": 777}");
        // Renames the first pool inside the existing gacha file, so the reload shows up in the
        // client's pool list.
        Files.writeString(cfg("gacha"), Files.readString(cfg("gacha")).replace("Basic Banner", "Reloaded Banner"));
        // Shop and auction data are compared by version counter; a reload must bump both.
        int shop = ClientShopCache.getVersion(), auction = ClientAuctionCache.getVersion();
        // Emptying the client's quest list shows that reload re-sends quests too.
        ClientQuestCache.setQuests(List.of());
        run("/restricted reload");
        assertEquals(777, ClientMetaCache.getMaxBet());
        assertEquals("Reloaded Banner", ClientGachaCache.getPools().get(0).getDisplayName());
        assertTrue(ClientShopCache.getVersion() > shop && ClientAuctionCache.getVersion() > auction);
        assertFalse(ClientQuestCache.getQuests().isEmpty());
        config("casino", "{\"maxBet\": 888"); // a file that doesn't parse is kept for the admin
        run("/restricted reload");
        assertEquals("{\"maxBet\": 888", Files.readString(cfg("casino")));
    }

    @Test
    void e8DailyLoginReward() {
        // Dev joined at startup; after 21 ticks the day-1 line has arrived and 100 coins are
        // credited.
        host.tick(21);
        assertEquals("[Daily] Login day 1 — +✦ 100 (streak: 1)", lastChat("Dev"));
        assertEquals(100, balance("Dev"));
        // key G opens the menu; the two clicks reach the view that shows the login streak.
        run("key G", "click 216 50", "click 281 75");
        assertTrue(screenText().contains("Current streak: 1 day —"), screenText());
        // Logging out and back in on the same day pays nothing more: the balance stays 100 and
        // there is still one [Daily] line.
        run("logout Dev", "as Dev", "tick 21");
        assertEquals(100, balance("Dev"));
        assertEquals(1, chat("Dev").stream().filter(l -> l.startsWith("[Daily]")).count());
    }

    @Test
    void e9JoinSyncsAndWelcome() throws Exception {
        // Overrides GameTest's default so join messages are hidden for one second.
        config("welcome", "{\"suppressJoinMessages\": true, \"suppressSeconds\": 1}");
        run("/restricted reload");
        // Each client cache is emptied (the balance set to -1) so bob's join below must refill
        // every one.
        ClientQuestCache.setQuests(List.of());
        ClientGachaCache.setPools(List.of());
        ClientShopCache.setEntries(List.of());
        ClientMetaCache.update(new CompoundTag());
        ClientCurrencyCache.setBalance(-1);
        // Board, auction and sponsor data are checked through their version counters instead of
        // their contents.
        int board = ClientBoardCache.getVersion(), auction = ClientAuctionCache.getVersion(), sponsor = ClientSponsorCache.getVersion();
        run("as bob");
        // 13 is the size of a fresh quest book under the shipped quests config.
        assertEquals(13, ClientQuestCache.getQuests().size());
        assertFalse(ClientGachaCache.getPools().isEmpty());
        assertFalse(ClientShopCache.getEntries().isEmpty());
        assertEquals(1, ClientMetaCache.getStreak());
        assertEquals(100, ClientCurrencyCache.getRealBalance());
        assertTrue(ClientBoardCache.getVersion() > board && ClientAuctionCache.getVersion() > auction
                && ClientSponsorCache.getVersion() > sponsor);
        // Chat is hidden for the first second; the welcome comes 20 + 1 * 20 ticks after login.
        run("/restricted balance");
        // The balance reply is lost rather than queued: the welcome later becomes bob's first chat
        // line.
        assertTrue(chat("bob").isEmpty(), chat("bob").toString());
        // Suppression runs on wall-clock time, so the test sleeps past the second instead of
        // ticking.
        Thread.sleep(1100);
        // 40 ticks is 20 + 1 * 20 and still shows nothing; the next tick delivers the welcome and
        // then the daily line.
        host.tick(40);
        assertTrue(chat("bob").isEmpty(), chat("bob").toString());
        host.tick(1);
        assertEquals("✦ Welcome to Tensura Restricted, bob! ✦", chat("bob").get(0));
        assertEquals("[Daily] Login day 1 — +✦ 100 (streak: 1)", lastChat("bob"));
    }

    @Test
    void e10PlayerDataKept() {
        run("/restricted currency set Dev 1234");
        // Quest ids recorded now, to compare after the restart.
        List<UUID> quests = ClientQuestCache.getQuests().stream().map(Quest::getId).toList();
        run("logout Dev", "as Dev");
        assertEquals(1234, balance("Dev"));
        // The path needs Dev's UUID, so it is taken while he is online.
        Path file = playerFile("Dev");
        // Stopping the host writes the player file checked next.
        host.stop();
        assertTrue(Files.exists(file));
        // Cleared so only the restarted host's sync can refill it.
        ClientQuestCache.setQuests(List.of());
        // Same folder, so the new host loads the saved world and Dev joins again.
        host = new Host(dir);
        assertEquals(1234, balance("Dev"));
        assertEquals(1234, ClientCurrencyCache.getRealBalance());
        assertEquals(quests, ClientQuestCache.getQuests().stream().map(Quest::getId).toList());
        assertEquals(1, ClientMetaCache.getStreak());
    }

    // ---- rules ----

    @Test
    void payRefusals() {
        run("as bob", "as Dev");
        // Paying oneself is refused.
        run("/restricted pay Dev 5");
        assertEquals("You can't pay yourself.", lastChat("Dev"));
        // 101 is one more than Dev's 100.
        run("/restricted pay bob 101");
        assertEquals("You don't have ✦ 101.", lastChat("Dev"));
        // The amount argument has a minimum of 1, so Brigadier rejects 0 before the command runs.
        run("/restricted pay bob 0");
        assertEquals("Integer must not be less than 1, found 0", lastChat("Dev"));
        // None of the three refusals moved coins or sent bob a [Pay] line.
        assertEquals(100, balance("Dev"));
        assertEquals(100, balance("bob"));
        assertTrue(chat("bob").stream().noneMatch(l -> l.startsWith("[Pay]")));
    }

    @Test
    void currencyAdminRules() {
        run("as bob", "as Dev");
        // Removing more than bob holds floors his balance at 0 (100 − 150 gives 0), while the
        // message still reports the requested 150.
        run("/restricted currency remove bob 150");
        assertEquals(0, balance("bob"));
        assertEquals("[Restricted] -✦ 150 (balance: 0)", lastChat("bob"));
        // @a matches both online players, and the reply counts them.
        run("/restricted currency set @a 7");
        assertEquals(7, balance("bob"));
        assertEquals(7, balance("Dev"));
        assertEquals("[Restricted] Updated Restricted Coins for 2 player(s).", lastChat("Dev"));
        // Zero amounts are accepted: adding 0 leaves 7, setting 0 gives 0.
        run("/restricted currency add bob 0");
        assertEquals(7, balance("bob"));
        run("/restricted currency set bob 0");
        assertEquals(0, balance("bob"));
    }

    @Test
    void taxBounds() {
        // Brigadier bounds the rate to 0..100 and rejects values outside that range before the
        // handler, so the rate is still the default 5.0% below.
        run("/restricted tax 101");
        assertEquals("Double must not be more than 100.0, found 101.0", lastChat("Dev"));
        run("/restricted tax -1");
        assertEquals("Double must not be less than 0.0, found -1.0", lastChat("Dev"));
        run("/restricted tax");
        assertEquals("[Restricted] Casino win tax: 5.0%", lastChat("Dev"));
    }

    @Test
    void baltopShowsTenAtMost() {
        // Eleven joins plus Dev make twelve players; p10 joined last and is the one running
        // baltop.
        for (int i = 0; i < 11; i++) run("as p" + i);
        run("/restricted baltop");
        // Counting p10's lines from the header to the end gives the header plus ten rows, so one
        // of the twelve is left out.
        assertEquals(11, chat("p10").size() - chat("p10").indexOf("✦ Restricted Coins — Top 10 ✦"));
    }

    @Test
    void loginStreakRules() throws Exception {
        run("as bob", "as carl", "as eve");
        // Paths are resolved while all four players are online.
        List<Path> files = List.of(playerFile("Dev"), playerFile("bob"), playerFile("carl"), playerFile("eve"));
        host.stop();
        // The system clock and default zone give today's epoch day; the saved days are written
        // relative to it.
        long today = LocalDate.now().toEpochDay();
        // A four-entry table: for day 7 the third entry matches (7 − 1) mod 4 = 2.
        config("rewards", "{\"loginRewards\": [10, 20, 30, 0]}");
        setLogin(files.get(0), today - 1, 1);   // continues: day 2 pays 20
        setLogin(files.get(1), today - 1, 6);   // day 7 wraps to the 3rd entry: 30
        setLogin(files.get(2), today - 3, 2);   // missed days: back to day 1, 10
        setLogin(files.get(3), today - 1, 3);   // day 4 entry is 0: nothing paid, no message
        // Dev rejoins with the new host, so his reward is checked before any "as" line.
        host = new Host(dir);
        // The client cache holds the streak of the player who joined last.
        assertEquals(2, ClientMetaCache.getStreak());
        assertEquals(20, balance("Dev"));
        run("as bob");
        assertEquals(7, ClientMetaCache.getStreak());
        assertEquals(30, balance("bob"));
        run("as carl");
        assertEquals(1, ClientMetaCache.getStreak());
        assertEquals(10, balance("carl"));
        run("as eve");
        assertEquals(4, ClientMetaCache.getStreak());
        assertEquals(0, balance("eve"));
        // Chat lines for the day arrive after 21 ticks; eve's zero payout sends none.
        host.tick(21);
        assertEquals("[Daily] Login day 7 — +✦ 30 (streak: 7)", lastChat("bob"));
        assertTrue(chat("eve").stream().noneMatch(l -> l.startsWith("[Daily]")));
    }

    private Path cfg(String name) {
        return dir.resolve("config/tensurarestricted/" + name + ".json");
    }

    /** The saved file of a player who is online. */
    private Path playerFile(String name) {
        return dir.resolve("world/tensurarestricted/players/" + player(name).getUUID() + ".json");
    }

    /** Sets a saved player's last login day and streak, and empties their balance. */
    private static void setLogin(Path file, long lastLoginDay, int streak) throws Exception {
        // Each regex expects the key, a colon and one space, as the file is saved; an absent key
        // is left as it was without error. lastLoginDay may be negative, hence the optional minus.
        // Zeroing the balance makes the later balance equal the reward alone.
        Files.writeString(file, Files.readString(file).replaceAll("\"balance\": \\d+", "\"balance\": 0")
                .replaceAll("\"lastLoginDay\": -?\\d+", "\"lastLoginDay\": " + lastLoginDay)
                .replaceAll("\"loginStreak\": \\d+", "\"loginStreak\": " + streak));
    }
}
