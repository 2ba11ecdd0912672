/*
 * Tests of the Board tab's six sections: the coin top ten, bounties, the daily streak, the weekly
 * lottery, weekly leaderboards and community goals. Time-based events are forced by restart, which
 * stops the game, rewrites saved world files with regexes and starts a new Host; a following "tick
 * 1200" then lets the due draw or goal expiry run. The sums start each player at 100 coins.
 */
package com.ralvatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvatro.example.Host;
import com.ralvatro.meta.MetaSync;
import com.ralvatro.network.BountyPlacePacket;
import com.ralvatro.network.BountyRetractPacket;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class BoardTest extends GameTest {

    /**
     * META is the world's saved meta file; DRAW matches its stored nextDrawDay long, which
     * drawToday replaces so the weekly draw is due at once.
     */
    private static final String META = "data/tensurarestricted_meta.dat", DRAW = "nextDrawDay:\\d+L";
    /**
     * With randomOrder off the goals start in the listed order, which b4CommunityGoal relies on;
     * the 50 percent sets the expiry sum in goalPayoutShares.
     */
    private static final String GOALS = "{\"randomOrder\": false, \"expiredPayoutPercent\": 50, \"goals\": [";
    /**
     * IRON stays unclosed, so each test appends its own payout fields and the closing brace.
     */
    private static final String IRON = "{\"id\": \"iron\", \"title\": \"Iron Drive\", \"type\": \"GATHER\","
            + " \"targetId\": \"minecraft:iron_ingot\", \"targetAmount\": 10, \"rewardPool\": 1000, ";

    /** G, the Board tab, then a section button (0 Top Coins .. 5 Goal). */
    private void openBoard(int section) {
        if (host.mc.screen != null) run("key ESCAPE");
        // Section 3, the lottery, is clicked at x = 133 + 74 × 3 = 355.
        run("key G", "click 216 50", "click " + (133 + 74 * section) + " 75");
    }

    private boolean saw(String name, String text) {
        // The whole chat is searched, not only its last line, since broadcasts can be followed by
        // other messages.
        return chat(name).stream().anyMatch(l -> l.contains(text));
    }

    /** Stops the game, edits world files as an operator would while it is down (file, regex, value, ...), starts it. */
    private void restart(String... edits) throws IOException {
        host.stop();
        // Edits come in triples of file, regex and replacement, so the array length must be a
        // multiple of 3; replaceAll reads the third value as a replacement pattern.
        for (int i = 0; i < edits.length; i += 3) {
            Path p = dir.resolve("world/" + edits[i]);
            Files.writeString(p, Files.readString(p).replaceAll(edits[i + 1], edits[i + 2]));
        }
        // The field is replaced, so later run calls act on the restarted game.
        host = new Host(dir);
    }

    private static String drawToday() {
        // Today's day with the L suffix, in the form DRAW matches, so the stored next draw day
        // becomes today.
        return "nextDrawDay:" + MetaSync.today() + "L";
    }

    @Test
    void b1Board() {
        openBoard(0);
        assertTrue(screenText().contains("Restricted Coins — Top 10"), screenText());
        assertTrue(screenText().contains("Dev"), screenText());
        // Entry i is expected in section i + 1, section 0 being checked above.
        String[] shows = {"Active Bounties", "Current streak: 1 day", "Weekly Lottery", "Weekly Leaderboards", "Community Goal"};
        for (int i = 0; i < shows.length; i++) {
            openBoard(i + 1);
            assertTrue(screenText().contains(shows[i]), screenText());
        }
    }

    @Test
    void b2Bounty() {
        run("as bob", "as carol", "as Dev", "/restricted currency set Dev 2000");
        openBoard(1);
        // With 2000, Dev places the default 500 chip on bob, leaving 1500.
        run("click 300 223"); // bob's row (Dev, bob, carol)
        assertEquals(1500, balance("Dev"));
        assertTrue(saw("bob", "Dev placed ✦ 500 on bob's head! (total: ✦ 500)"), lastChat("bob"));
        run("click 300 140"); // own bounty row: retract
        assertEquals(2000, balance("Dev"));
        assertTrue(lastChat("Dev").contains("refunded ✦ 500"), lastChat("Dev"));
        // The bounty is placed again and carol, at 100, kills bob; claiming the 500 takes her to
        // 600.
        run("click 300 223", "key ESCAPE", "as carol", "kill bob");
        assertEquals(600, balance("carol"));
        assertTrue(saw("Dev", "carol claimed the ✦ 500 bounty on bob!"));
    }

    @Test
    void bountyMinimumAndRefusals() throws IOException {
        config("rewards", "{\"bountyMinimum\": 1000}");
        run("as bob", "as Dev", "/restricted reload");
        openBoard(1);
        run("click 300 223"); // the default 500 chip
        assertTrue(lastChat("Dev").contains("Minimum bounty is ✦ 1000."), lastChat("Dev"));
        run("click 296 93", "click 300 223"); // 5000 with 100 in hand
        assertTrue(lastChat("Dev").contains("You can't afford that bounty."), lastChat("Dev"));
        // Packets sent straight to the server reach cases the screen doesn't offer: a bounty on
        // oneself, one on an unknown UUID and a retract with none placed.
        PacketDistributor.sendToServer(new BountyPlacePacket(player("Dev").getUUID(), 1000));
        assertTrue(lastChat("Dev").contains("You can't put a bounty on yourself."), lastChat("Dev"));
        PacketDistributor.sendToServer(new BountyPlacePacket(UUID.randomUUID(), 1000));
        assertTrue(lastChat("Dev").contains("That player is not online."), lastChat("Dev"));
        PacketDistributor.sendToServer(new BountyRetractPacket(player("bob").getUUID()));
        assertTrue(lastChat("Dev").contains("You have no bounty on that player."), lastChat("Dev"));
        // None of the refusals touched Dev's 100.
        assertEquals(100, balance("Dev"));
    }

    @Test
    void b3Lottery() throws IOException {
        run("/restricted currency set Dev 10000");
        openBoard(3);
        run("click 224 275", "click 320 275", "click 416 275"); // Buy 1, 5, 10
        // 16 tickets cost 1600, so each ticket costs 100.
        assertEquals(8400, balance("Dev"));
        assertTrue(screenText().contains("Your tickets: 16 / 16 total"), screenText());
        // The Buy buttons draw over the section: a pixel of Buy 1 differs from the bare section above it.
        BufferedImage shot = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        host.mc.screen.render(new GuiGraphics(shot, 640, 360), 0, 0, 0);
        assertNotEquals(shot.getRGB(185, 250), shot.getRGB(185, 270));
        run("/restricted lottery set 3000");
        assertTrue(lastChat("Dev").contains("Lottery pot set to ✦ 3000"), lastChat("Dev"));
        String dev = player("Dev").getUUID().toString();
        // Besides making the draw due, the edit raises Dev's saved weekQuests from 0 to 2 so he
        // tops the weekly quest board.
        restart(META, DRAW, drawToday(), "tensurarestricted/players/" + dev + ".json", "\"weekQuests\": 0", "\"weekQuests\": 2");
        run("tick 1200");
        // Dev holds every ticket, so he wins the 3000 pot, plus the 5000 weekly quest prize.
        assertEquals(8400 + 3000 + 5000, balance("Dev"));
        assertTrue(saw("Dev", "Dev won this week's lottery pot of ✦ 3000!"));
        assertTrue(saw("Dev", "Dev wins ✦ 5000 for the most quests completed this week!"));
        openBoard(3);
        // One more ticket is bought, then the reset clears both the pot and every ticket count.
        run("click 224 275", "/restricted lottery reset");
        assertTrue(screenText().contains("Current pot: ✦ 0"), screenText());
        assertTrue(screenText().contains("Your tickets: 0 / 0 total"), screenText());
    }

    @Test
    void lotteryDraw() throws IOException {
        run("as bob");
        openBoard(3);
        run("click 224 275", "click 320 275"); // 1 ticket, then 5 with nothing left
        assertTrue(lastChat("bob").contains("You need ✦ 500 for 5 ticket(s)."), lastChat("bob"));
        // bob's 100 paid for one ticket, and the refused five took nothing.
        assertEquals(0, balance("bob"));
        run("tick 1200"); // not the draw day yet
        assertTrue(chat("Dev").stream().noneMatch(l -> l.contains("won this week")));
        restart(META, DRAW, drawToday()); // bob is offline now
        run("tick 1200");
        // bob's single ticket wins the pot of 100 he paid in, while he is offline.
        assertTrue(saw("Dev", "bob won this week's lottery pot of ✦ 100!"), chat("Dev").toString());
        run("/restricted lottery set 500");
        restart(META, DRAW, drawToday());
        run("tick 1200"); // no tickets: the pot rolls over
        openBoard(3);
        assertTrue(screenText().contains("Current pot: ✦ 500"), screenText());
        run("key ESCAPE", "as bob");
        // The pot won while offline reached bob's balance: 0 + 100.
        assertEquals(100, balance("bob"));
    }

    @Test
    void b4CommunityGoal() throws IOException {
        config("goals", GOALS + "{\"id\": \"hunt\", \"title\": \"Zombie Hunt\", \"targetId\": \"minecraft:zombie\","
                + " \"targetAmount\": 3, \"rewardPool\": 3000, \"maxPayout\": 0, \"participationBonus\": 0}, "
                + IRON + "\"maxPayout\": 0, \"participationBonus\": 0}]}");
        run("as bob", "as Dev", "/restricted reload", "tick 1200");
        assertTrue(saw("Dev", "New goal: Zombie Hunt"));
        openBoard(5);
        assertTrue(screenText().contains("0 / 3 (0%)"), screenText());
        // Dev kills two zombies and bob one, finishing the hunt; the 3000 pool is split 2000 and
        // 1000 by share, and Iron Drive starts.
        run("kill minecraft:zombie", "kill minecraft:zombie", "key ESCAPE", "as bob", "kill minecraft:zombie");
        assertEquals(100 + 2000, balance("Dev"));
        assertEquals(100 + 1000, balance("bob"));
        assertTrue(saw("bob", "New goal: Iron Drive"));
        run("as Dev", "give minecraft:iron_ingot 4");
        openBoard(5);
        run("click 320 279"); // Contribute
        assertTrue(saw("Dev", "Contributed 4x Iron Ingot"), chat("Dev").toString());
        assertEquals(0, countItem("Dev", Items.IRON_INGOT));
        // Forcing completion pays the whole 1000 pool to Dev, the only contributor.
        run("/restricted goal complete");
        assertEquals(2100 + 1000, balance("Dev"));
        run("/restricted goal skip");
        assertTrue(lastChat("Dev").contains("Skipped the community goal"), lastChat("Dev"));
        // After the skip the screen shows a fresh Iron Drive at 0 of 10.
        assertTrue(screenText().contains("Iron Drive") && screenText().contains("0 / 10"), screenText());
    }

    @Test
    void goalPayoutShares() throws IOException {
        // Each payout is capped at 500, and the 100 bonus goes only to contributions of at least 3
        // ingots.
        config("goals", GOALS + IRON + "\"maxPayout\": 500, \"participationBonus\": 100, \"minContribution\": 3}]}");
        run("as bob", "as Dev", "/restricted reload", "tick 1200");
        openBoard(5);
        run("click 320 279");
        assertTrue(lastChat("Dev").contains("You have no Iron Ingot to contribute."), lastChat("Dev"));
        run("give minecraft:iron_ingot 8", "click 320 279", "key ESCAPE", "as bob", "give minecraft:iron_ingot 5");
        openBoard(5);
        run("click 320 279"); // only 2 more are needed
        assertEquals(3, countItem("bob", Items.IRON_INGOT));
        assertEquals(100 + 500 + 100, balance("Dev")); // 800 of 1000 capped at 500, then the bonus
        assertEquals(100 + 200, balance("bob")); // 2 is under the minimum: no bonus
        run("click 320 279"); // the goal starts again; bob gives his last 3
        restart(META, "goalEndMs:\\d+L", "goalEndMs:0L"); // time runs out
        run("tick 1200"); // 1000 x 3/10 x 50% = 150
        assertTrue(saw("Dev", "a partial pool of ✦ 150 is paid out by share"), chat("Dev").toString());
        run("as bob");
        // bob's 300 from the finished goal plus the 150 expiry payout, all his as the only
        // contributor this round.
        assertEquals(300 + 150, balance("bob"));
    }
}
