/*
 * Checks the gacha screen, single and tenfold rolls, skill prizes with their refund, the in-game
 * editor and pity. It works by clicking fixed points on the screen and reading chat, balances and
 * inventories. pulled() cuts the prize name out of the latest pull line so a roll can be matched
 * to the client's pool entries. The pity test swaps gacha.json for a two-entry pool so its outcome
 * is certain.
 */
package com.ralvatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.wal_bos.moreutils.data.MoreUtilsData;
import com.google.gson.JsonParser;
import com.ralvatro.client.ClientGachaCache;
import com.ralvatro.client.GachaEditorScreen;
import com.ralvatro.client.GachaScreen;
import com.ralvatro.config.ModConfigs;
import com.ralvatro.gacha.GachaEntry;
import com.ralvatro.network.GachaEditPacket;
import com.ralvatro.network.GachaRollPacket;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class GachaTest extends GameTest {

    // GachaScreen in the 640x360 window (scale 1): panel x 90..550, top 60, bottom 300.
    static final String ROLL = "click 266 282", ROLL10 = "click 374 282", SKILL_BANNER = "click 230 77";

    /** The prize named in the last "[Gacha] You pulled: Rarity - Name" line. */
    private String pulled() {
        // Only pull lines count, and the last one is the latest roll.
        List<String> lines = chat("Dev").stream().filter(l -> l.startsWith("[Gacha] You pulled: ")).toList();
        assertFalse(lines.isEmpty(), chat("Dev").toString());
        String line = lines.get(lines.size() - 1);
        // indexOf finds the first " - " and + 3 skips it, so "[Gacha] You pulled: Rarity - Name"
        // gives "Name", and a name that itself contains " - " stays whole.
        return line.substring(line.indexOf(" - ") + 3);
    }

    @Test
    void g1GachaScreen() {
        // The screen opens on the first pool, Basic Banner.
        run("key G");
        assertInstanceOf(GachaScreen.class, host.mc.screen);
        String text = screenText();
        // Fragments of the first pool and header: entry name, odds with count, cost, balance and
        // the 10x price.
        for (String s : List.of("Basic Banner", "Skill Banner", "Iron Ingots", "40.0%  x8", "Cost: ✦ 1", "✦ 100", "⚄ x10 (✦9)"))
            assertTrue(text.contains(s), s + " in\n" + text);
        run(SKILL_BANNER);
        text = screenText();
        assertTrue(text.contains("Random Unique Skill") && text.contains("4.0%  ✦") && text.contains("Cost: ✦ 500"), text);
        // With 100 coins the 500 cost can't be paid, so the screen shows the shortfall.
        assertTrue(text.contains("Need ✦ 500"), "100 coins cannot pay a 500 roll:\n" + text);
    }

    @Test
    void g2RollOneAndTen() {
        run("key G", ROLL);
        // The cost of 1 is taken at the click, while the animation still runs.
        assertEquals(99, balance("Dev"));
        assertTrue(screenText().contains("Rolling..."), screenText());
        // 100 ticks carry the animation through to the reveal.
        host.tick(100);
        String name = pulled();
        String reveal = screenText();
        assertTrue(reveal.contains(name) && reveal.contains("Click to continue"), reveal);
        // The prize is looked up by name in the first pool; item prizes must then be in Dev's
        // inventory at their full count.
        GachaEntry prize = ClientGachaCache.getPools().get(0).getEntries().stream()
                .filter(e -> e.getName().equals(name)).findFirst().orElseThrow();
        if (prize.getRewardType() == GachaEntry.RewardType.ITEM)
            assertEquals(prize.getItemCount(), countItem("Dev",
                    BuiltInRegistries.ITEM.get(ResourceLocation.parse(prize.getItemId()))));
        // A click on the panel dismisses the reveal.
        run("click 300 200");
        assertTrue(screenText().contains("⚄ Roll"), "the reveal is dismissed:\n" + screenText());

        run(ROLL10);
        // 99 − 9 leaves 90.
        assertEquals(90, balance("Dev"), "ten pulls for the price of nine");
        List<String> chat = chat("Dev");
        assertTrue(chat.stream().anyMatch(l -> l.startsWith("[Gacha] 10x roll! Best pull: ")), chat.toString());
        // One " • " line for each of the ten pulls.
        assertEquals(10, chat.stream().filter(l -> l.startsWith(" • ")).count(), chat.toString());
    }

    @Test
    void g3SkillPrizeThenRefund() {
        // 1000 covers one 500 roll on the skill banner.
        run("/restricted currency set Dev 1000", "key G", SKILL_BANNER, ROLL);
        var skills = SkillAPI.getSkillsFrom(player("Dev"));
        assertEquals(1, skills.getLearnedSkills().size(), chat("Dev").toString());
        String learned = skills.getLearnedSkills().iterator().next().getSkill().getName().getString();
        // The pull line names the learned skill in brackets.
        assertTrue(pulled().endsWith("(" + learned + ")"), pulled());
        host.tick(100);
        assertTrue(screenText().contains("Skill: " + learned), screenText());
        run("click 300 200");

        // Every pool's last skill is banned on the server, the rest are owned: nothing is left to grant.
        List<ResourceLocation> banned = new ArrayList<>();
        try {
            // For each pool, all but the last skill are granted by command; the last is banned
            // only if Dev lacks it and ban reports true, so only bans made here are recorded.
            for (List<String> ids : ModConfigs.gacha().skillPools.values()) {
                for (String id : ids.subList(0, ids.size() - 1)) run("/tensura edit ability grant Dev " + id);
                ResourceLocation last = ResourceLocation.parse(ids.get(ids.size() - 1));
                if (skills.getSkill(last).isEmpty() && MoreUtilsData.ban(last)) banned.add(last);
            }
            int owned = skills.getLearnedSkills().size();
            // Owned plus banned reaching 20 means no pool has a skill left to give.
            assertEquals(20, owned + banned.size(), chat("Dev").toString());
            long before = balance("Dev"); // skill quests may have paid out meanwhile
            run(ROLL);
            // 500 is taken, then 250 comes back.
            assertEquals(before - 500 + 250, balance("Dev"), "half of one pull comes back");
            assertTrue(chat("Dev").stream().anyMatch(l -> l.contains("all owned or banned) — refunded ✦ 250")), chat("Dev").toString());
            assertEquals(owned, skills.getLearnedSkills().size());
        } finally {
            // Lifts the bans even when an assertion above fails.
            banned.forEach(MoreUtilsData::unban);
        }
    }

    @Test
    void g4GachaEditor() throws Exception {
        run("/restricted edit gacha");
        assertInstanceOf(GachaEditorScreen.class, host.mc.screen);
        // Basic Banner is selected; its cost field sits at (300, 24).
        run("click 330 31", "key BACKSPACE", "type 7", "click 455 335");
        assertEquals("[Gacha] Saved to config/tensurarestricted/gacha.json and synced.", lastChat("Dev"));
        Path file = dir.resolve("config/tensurarestricted/gacha.json");
        String saved = Files.readString(file);
        // The saved JSON now holds 7 as the first pool's costAmount.
        assertEquals(7, JsonParser.parseString(saved).getAsJsonObject().getAsJsonArray("pools")
                .get(0).getAsJsonObject().get("costAmount").getAsInt());
        assertEquals(7, ClientGachaCache.getPools().get(0).getCostAmount());
        assertTrue(screenText().contains("Cost: ✦ 7"), screenText());

        // bob's command does not open the editor.
        run("as bob", "/restricted edit gacha");
        assertFalse(host.mc.screen instanceof GachaEditorScreen);
        // An empty edit sent straight from bob's client is refused: the file and the two pools
        // stay as saved.
        PacketDistributor.sendToServer(new GachaEditPacket(List.of()));
        assertEquals("[Gacha] You do not have permission to edit the gacha config.", lastChat("bob"));
        assertEquals(saved, Files.readString(file));
        assertEquals(2, ModConfigs.gacha().pools.size());
    }

    @Test
    void pityTenCostAndRefusal() throws Exception {
        // One pool: a near-certain Common and a near-impossible Legendary, the top rarity guaranteed every 4th pull.
        String entry = "{\"id\":\"00000000-0000-0000-0000-00000000000%s\",\"name\":\"%s\",\"weight\":%s,\"rarity\":\"%s\","
                + "\"iconItem\":\"minecraft:%s\",\"rewardType\":\"ITEM\",\"itemId\":\"minecraft:%s\",\"itemCount\":1}";
        // Costs 10 coins (no cost item); pityEpicRolls is 0 and pityTopRolls is 4. The weight
        // ratio makes Bread all but certain unless pity forces the Legendary.
        config("gacha", "{\"pools\":[{\"id\":\"t\",\"displayName\":\"Test\",\"costItem\":\"\",\"costAmount\":10,"
                + "\"pityEpicRolls\":0,\"pityTopRolls\":4,\"entries\":["
                + entry.formatted(1, "Bread", "1000000", "COMMON", "bread", "bread") + ","
                + entry.formatted(2, "Star", "0.000001", "LEGENDARY", "nether_star", "nether_star") + "]}]}");
        // Ten pulls cost nine: 9 × 10 = 90, leaving 10 of 100.
        run("/restricted reload", "key G", ROLL10);
        assertEquals(10, balance("Dev"));
        var bread = BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:bread"));
        assertEquals(2, countItem("Dev", Items.NETHER_STAR), "pulls 4 and 8 are forced Legendary");
        assertEquals(8, countItem("Dev", bread));
        host.tick(100);
        run("click 300 200");
        String text = screenText();
        // Pull 8 was the last forced one, so pulls 9 and 10 count 2 of 4; 10 coins fall short of
        // 90.
        assertTrue(text.contains("Pity: Top 2/4") && text.contains("Need ✦ 90"), text);

        // 10 coins left: a 10x (90) is refused and takes nothing.
        PacketDistributor.sendToServer(new GachaRollPacket("t", 10));
        assertEquals("[Gacha] You need ✦ 90 Restricted Coins to roll.", lastChat("Dev"));
        assertEquals(10, balance("Dev"));
        assertEquals(8, countItem("Dev", bread));
        assertTrue(screenText().contains("Pity: Top 2/4"), screenText());
    }
}
