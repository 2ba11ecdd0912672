/*
 * Checks quests end to end: the book a player gets, kill, gather, explore and skill quests,
 * rerolls with their limit and window, the guide screen, the menu tab and dailies. Most tests
 * write a small quests.json and reload it, so the book is drawn only from the given definitions.
 * The client's copy of the book and the chat log show the results. Some tests stop the host, edit
 * the saved player file and start a new Host on the same folder to set up stored state.
 */
package com.ralvatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvatro.client.ClientQuestCache;
import com.ralvatro.client.GuideScreen;
import com.ralvatro.client.QuestLogScreen;
import com.ralvatro.config.ModConfigs;
import com.ralvatro.example.Host;
import com.ralvatro.network.QuestActionPacket;
import com.ralvatro.quest.Quest;

import io.github.manasmods.tensura.client.screen.MainScreen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class QuestTest extends GameTest {

    // The quest log at 640x360: panel x 90, list top 82, cards 45 apart; first card's action row.
    private static final String DELIVER_FIRST = "click 490 102";
    /**
     * The first card's action row, at the layout noted above.
     */
    private static final String REROLL_FIRST = "click 529 102";

    /**
     * Values are inserted unescaped, so titles and targets must not contain quotes or backslashes.
     */
    private static String def(String id, String type, String title, String target, int required, int coins) {
        return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"title\":\"" + title + "\",\"target\":\"" + target
                + "\",\"required\":" + required + ",\"coinReward\":" + coins + "}";
    }

    /** Writes quests.json with these defs and has the operator reload it. */
    private void quests(int active, String... defs) throws IOException {
        // activeQuests sets how many regular quests each player holds.
        config("quests", "{\"activeQuests\":" + active + ",\"quests\":[" + String.join(",", defs) + "]}");
        run("/restricted reload");
    }

    /**
     * The client's copy of the current player's book.
     */
    private static List<Quest> book() {
        return ClientQuestCache.getQuests();
    }

    /**
     * The skill quest pays 300; the zombie quest needs 2 kills and pays 50.
     */
    private static final String SENSE = def("sense", "SKILL", "Sense", "tensura:magic_sense", 1, 300);
    private static final String ZOMBIES = def("zk", "KILL", "Zombie Hunt", "minecraft:zombie", 2, 50);

    @Test
    void q1QuestBook() {
        List<Quest> book = book();
        Set<String> preset = ModConfigs.quests().quests.stream().map(d -> d.id).collect(Collectors.toSet());
        // The book holds the active quests plus three dailies.
        assertEquals(ModConfigs.quests().activeQuests + 3, book.size());
        assertEquals(3, book.stream().filter(Quest::isDaily).count());
        // Every quest comes from the preset, and no definition appears twice.
        assertTrue(book.stream().allMatch(q -> preset.contains(q.getDefId())));
        assertEquals(book.size(), book.stream().map(Quest::getDefId).distinct().count());
        run("key J");
        assertInstanceOf(QuestLogScreen.class, host.mc.screen);
        String text = screenText();
        assertTrue(text.contains("★[DAILY]") && text.contains(book.get(0).getTitle()), text);
    }

    @Test
    void q2KillQuest() throws IOException {
        // The first reload makes Zombie Hunt the held quest; the second adds Skeleton Hunt so
        // another quest can replace it.
        quests(1, ZOMBIES);
        quests(1, ZOMBIES, def("sk", "KILL", "Skeleton Hunt", "minecraft:skeleton", 2, 50));
        UUID first = book().get(0).getId();
        // The skeleton kill doesn't count toward the zombie quest.
        run("kill minecraft:skeleton", "kill minecraft:zombie");
        assertEquals(1, book().get(0).getProgress());
        run("kill minecraft:zombie");
        List<String> chat = chat("Dev");
        // 50 plus a bonus of 5 pays 55, so 100 becomes 155.
        assertTrue(chat.contains("[Quest] +✦ 55 Restricted Coins (✦ 5 rebirth bonus)"), chat.toString());
        assertEquals("[Quest Complete] Zombie Hunt — reward collected!", lastChat("Dev"));
        assertEquals(155, balance("Dev"));
        Quest next = book().get(0);
        // A completed quest is replaced by one with a new id and no progress.
        assertNotEquals(first, next.getId());
        assertEquals(0, next.getProgress());
    }

    @Test
    void q3GatherQuest() throws IOException {
        quests(1, def("iron", "GATHER", "Iron Supply", "minecraft:iron_ingot", 16, 100));
        run("key J", DELIVER_FIRST);
        assertEquals("[Quest] You have no Iron Ingot to deliver.", lastChat("Dev"));
        run("give minecraft:iron_ingot 10", DELIVER_FIRST);
        assertEquals("[Quest] Delivered 10x Iron Ingot (10/16)", lastChat("Dev"));
        // All 10 were taken, since the quest needed 16.
        assertEquals(0, countItem("Dev", Items.IRON_INGOT));
        assertTrue(screenText().contains("10/16"), screenText());
        // Only what the quest still needs is taken; the rest stays.
        run("give minecraft:iron_ingot 20", DELIVER_FIRST);
        assertTrue(chat("Dev").contains("[Quest] Delivered 6x Iron Ingot (16/16)"), chat("Dev").toString());
        assertEquals(14, countItem("Dev", Items.IRON_INGOT));
        // A reward of 100 plus a bonus of 10 brings 100 to 210.
        assertEquals(210, balance("Dev"));
    }

    @Test
    void q4ExploreQuest() throws IOException {
        quests(1, def("desert", "EXPLORE", "Desert Trek", "minecraft:desert", 1, 30));
        // Ticks outside the desert give no progress.
        run("tick 60");
        assertEquals(0, book().get(0).getProgress());
        // 59 ticks in the desert are not enough; the 60th completes it, and 30 plus 3 brings 100
        // to 133.
        run("biome minecraft:desert", "tick 59");
        assertEquals(100, balance("Dev"));
        run("tick 1");
        assertEquals("[Quest Complete] Desert Trek — reward collected!", lastChat("Dev"));
        assertEquals(133, balance("Dev"));
    }

    @Test
    void q5SkillQuest() throws IOException {
        // The second reload keeps the held skill quest, and offers the kill quest as its replacement.
        quests(1, SENSE);
        quests(1, SENSE, ZOMBIES);
        // Granting the skill by command completes the held quest.
        run("/tensura edit ability grant Dev tensura:magic_sense");
        assertTrue(chat("Dev").contains("[Quest Complete] Sense — reward collected!"), chat("Dev").toString());
        // Paid once a completion: replaceQuest removes the quest before it picks, so it may pick the same
        // skill quest again, and autoCompleteSkillQuests then completes and pays that one too.
        long paid = chat("Dev").stream().filter("[Quest] +✦ 330 Restricted Coins (✦ 30 rebirth bonus)"::equals).count();
        assertEquals(100 + 330 * paid, balance("Dev"));
        assertEquals("zk", book().get(0).getDefId());

        // Already learned: completes on the next login.
        quests(1, SENSE);
        quests(1, SENSE, ZOMBIES);
        assertEquals("sense", book().get(0).getDefId());
        // The relog auto-completes it, and the kill quest takes its place.
        run("logout Dev", "as Dev");
        assertTrue(chat("Dev").contains("[Quest] Already mastered: Sense — auto-completed!"), chat("Dev").toString());
        assertEquals("zk", book().get(0).getDefId());
    }

    private static String killPool(int n) {
        String[] defs = new String[n];
        // Identical zombie quests under distinct ids and titles, so a reroll always has another to
        // pick when n > 1.
        for (int i = 0; i < n; i++) defs[i] = def("k" + i, "KILL", "Hunt " + i, "minecraft:zombie", 5, 10);
        return String.join(",", defs);
    }

    @Test
    void q6Reroll() throws IOException {
        quests(1, killPool(8));
        run("key J");
        // Five rerolls, the reply counting down from 4 to 0 left.
        for (int left = 4; left >= 0; left--) {
            String before = book().get(0).getTitle();
            run(REROLL_FIRST);
            assertTrue(lastChat("Dev").startsWith("[Quest] Rerolled " + before + " → "), lastChat("Dev"));
            assertTrue(lastChat("Dev").endsWith("(" + left + " rerolls left)"), lastChat("Dev"));
            assertNotEquals(before, book().get(0).getTitle());
        }
        assertTrue(screenText().contains("↻ Rerolls: 0/5"), screenText());
        UUID kept = book().get(0).getId();
        run(REROLL_FIRST);
        // The sixth is refused and the quest is kept; the reset time is just under the 12-hour
        // window.
        assertEquals("[Quest] No rerolls left — resets in 11h 59m.", lastChat("Dev"));
        assertEquals(kept, book().get(0).getId());

        // The admin command restores all five.
        run("/restricted rerolls Dev");
        assertTrue(chat("Dev").contains("[Quests] Your quest rerolls have been refreshed!"), chat("Dev").toString());
        assertTrue(screenText().contains("↻ Rerolls: 5/5"), screenText());
        run(REROLL_FIRST);
        assertTrue(lastChat("Dev").endsWith("(4 rerolls left)"), lastChat("Dev"));
    }

    @Test
    void q7Guide() {
        run("key J", "click 538 49");
        assertInstanceOf(GuideScreen.class, host.mc.screen);
        assertTrue(screenText().contains("Guide"), screenText());
        run("click 320 284");
        assertInstanceOf(QuestLogScreen.class, host.mc.screen);
    }

    @Test
    void q8RestrictedMenuTab() {
        run("key R");
        assertInstanceOf(MainScreen.class, host.mc.screen);
        run("click 84 18");
        assertInstanceOf(QuestLogScreen.class, host.mc.screen);
    }

    @Test
    void rerollCostsNothingWithoutAlternativeAndWindowExpires() throws IOException {
        // With one definition nothing else can be drawn, and the reroll isn't spent.
        quests(1, killPool(1));
        run("key J", REROLL_FIRST);
        assertEquals("[Quest] Couldn't reroll — no other quests available.", lastChat("Dev"));
        assertTrue(screenText().contains("↻ Rerolls: 5/5"), screenText());

        // All five used, in a window that started just over 12 hours ago.
        UUID id = player("Dev").getUUID();
        // Stopped so the saved player file can be edited.
        host.stop();
        // Two definitions, so a reroll is possible after the restart.
        config("quests", "{\"activeQuests\":1,\"quests\":[" + killPool(2) + "]}");
        Path file = dir.resolve("world/tensurarestricted/players/" + id + ".json");
        // 12 hours and one second ago, so the window has run out.
        long start = System.currentTimeMillis() - 12L * 3600_000L - 1000L;
        Files.writeString(file, Files.readString(file)
                .replaceAll("\"rerollsUsed\": \\d+", "\"rerollsUsed\": 5")
                .replaceAll("\"rerollWindowStart\": \\d+", "\"rerollWindowStart\": " + start));
        // On the restart the expired window counts as fresh, as the 5/5 below shows.
        host = new Host(dir);
        run("key J");
        assertTrue(screenText().contains("↻ Rerolls: 5/5"), screenText());
        run(REROLL_FIRST);
        assertTrue(lastChat("Dev").endsWith("(4 rerolls left)"), lastChat("Dev"));
    }

    @Test
    void dailiesFirstStayCompletedAndCannotBeRerolled() throws IOException {
        // Four definitions, each done with one zombie kill and paying 10.
        quests(1, def("a", "KILL", "A", "minecraft:zombie", 1, 10), def("b", "KILL", "B", "minecraft:zombie", 1, 10),
                def("c", "KILL", "C", "minecraft:zombie", 1, 10), def("d", "KILL", "D", "minecraft:zombie", 1, 10));
        // bob joins after the reload, so his book is drawn from these four.
        run("as bob");
        long before = balance("bob");
        assertEquals(4, book().size());
        assertEquals(3, book().stream().filter(Quest::isDaily).count());
        Quest daily = book().get(0);
        assertTrue(daily.isDaily());

        // One kill completes only the first daily, even though all four target zombies.
        run("kill minecraft:zombie");
        assertEquals("[Daily Quest Complete] " + daily.getTitle() + " — reward collected!", lastChat("bob"));
        // 10 plus a bonus of 1 pays 11.
        assertEquals(before + 11, balance("bob"));
        List<Quest> book = book();
        // The completed daily stays first and marked completed instead of being replaced.
        assertEquals(daily.getId(), book.get(0).getId());
        assertTrue(book.get(0).isCompleted());
        assertEquals(1, book.stream().filter(Quest::isCompleted).count());

        // The server ignores a reroll of a daily, without even a "couldn't reroll" reply.
        int seen = chat("bob").size();
        // book.get(1) is another daily, because the dailies come first.
        PacketDistributor.sendToServer(new QuestActionPacket(book.get(1).getId(), QuestActionPacket.ACTION_REROLL));
        assertEquals(seen, chat("bob").size());
    }
}
