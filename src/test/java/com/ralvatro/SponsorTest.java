package com.ralvatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.data.JeremisData;
import com.ralvatro.client.ChoiceScreen;
import com.ralvatro.client.GachaScreen;
import com.ralvatro.client.SponsorScreen;
import com.ralvatro.client.TextPromptScreen;
import com.ralvatro.example.Host;

import net.minecraft.client.gui.screens.ChatScreen;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

/**
 * Sponsor tab jobs P1-P4 against the Jeremis Tensura stand-in, where a new player starts with one
 * scenario offer and one sponsorship offer (Verdant Witness).
 * Positions are GUI coordinates of the 640x360 window: the panel starts at x 90, y 60; the section
 * buttons sit at y 75 (Status 141, Scenarios 230, Shop 319, Actions 408); list rows are 17 px from
 * y 88; row labels end at x 536 (6 px a character, 6 px apart); the Sponsor tab is at 270 50.
 */
class SponsorTest extends GameTest {

    /** G opens the gacha screen; the seventh tab is Sponsor. */
    private void openSponsorTab() {
        run("key G", "click 270 50");
        assertInstanceOf(SponsorScreen.class, host.mc.screen);
    }

    @Test
    void p1SponsorTab() {
        openSponsorTab();
        String status = screenText();
        assertTrue(status.contains("Rank Unranked (grade 0, unlocked Unranked)"), status);
        assertTrue(status.contains("Probability 10 · Faith 0"), status);
        assertTrue(status.contains("Incarnation\n[Wear]"), status);
        run("click 230 75");
        String scenarios = screenText();
        assertTrue(scenarios.contains("[HISTORICAL] The Constellations · OFFERED"), scenarios);
        assertTrue(scenarios.contains("Objective Defeat 2 Zombie"), scenarios);
        assertTrue(scenarios.contains("Sponsorship Offers\nVerdant Witness (Historical)"), scenarios);
        run("click 319 75");
        String shop = screenText();
        assertTrue(shop.contains("Constellation Boons · Favor 0"), shop);
        assertTrue(shop.contains("Sponsor Shop\nNothing listed."), shop);
        assertTrue(shop.contains("Storage (click a row to withdraw 'count')\nempty"), shop);
        run("click 408 75");
        assertTrue(screenText().contains("Pending offers 1"), screenText());

        // A server without the addon: the snapshot says so at login and the tab row has no Sponsor tab.
        host.stop();
        ModList.get().setLoaded("jeremis_tensura", false);
        try {
            host = new Host(dir);
            run("key G", "click 270 50");
            assertInstanceOf(GachaScreen.class, host.mc.screen);
        } finally {
            ModList.get().setLoaded("jeremis_tensura", true);
        }
    }

    @Test
    void p2SponsorActions() {
        openSponsorTab();
        run("click 230 75");
        // Scenarios: row 1 (y 105) is the scenario, [Accept] at x 428-475; row 5 (y 173) the offer.
        run("click 450 112");
        assertTrue(screenText().contains("[HISTORICAL] The Constellations · ACTIVE"), screenText());
        run("click 450 180");
        assertTrue(chat("Dev").contains("[Constellation] Verdant Witness is now your sponsor."), chat("Dev").toString());
        run("click 141 75");
        assertTrue(screenText().contains("Verdant Witness · Favor 0"), screenText());

        // Shop: count box (x 98), Deposit Held (x 156), price box (x 336), List Held Item (x 424), at y 283.
        run("give minecraft:diamond 5", "click 319 75");
        run("click 120 283", "key BACKSPACE", "type 3", "click 210 283");
        assertEquals(2, player("Dev").getMainHandItem().getCount());
        assertTrue(screenText().contains("3x minecraft:diamond\n[Withdraw 3]"), screenText());
        run("click 378 283", "type 25", "click 480 283");
        assertTrue(player("Dev").getMainHandItem().isEmpty());
        assertTrue(screenText().contains("2x minecraft:diamond 25 EP"), screenText());
    }

    @Test
    void p3SponsorViewOffer() {
        run("/jeremistensura sponsor view \"verdant witness\"");
        assertInstanceOf(SponsorScreen.class, host.mc.screen);
        // The screen opens instead of the addon's own command, which would describe the offer in chat.
        assertTrue(chat("Dev").stream().noneMatch(l -> l.contains("Offer from")), chat("Dev").toString());
        String text = screenText();
        assertTrue(text.contains("Sponsorship Offer\nVerdant Witness · grade Historical"), text);
        assertTrue(text.contains("Starting abilities\ntensura:magic_sense"), text);
        assertTrue(text.contains("Accept\nDecline"), text);
        // Accept at x 98-203, y 274.
        run("click 150 283");
        assertTrue(chat("Dev").contains("[Constellation] Verdant Witness is now your sponsor."), chat("Dev").toString());
    }

    @Test
    void p4AliasPrompt() {
        run("chat /jeremistensura nick sponsor");
        assertInstanceOf(TextPromptScreen.class, host.mc.screen);
        run("type Star Gazer", "key ENTER");
        assertEquals("[Constellation] Your Constellation alias is now Star Gazer.", lastChat("Dev"));
    }

    /** The offer view when the offer is not pending, and when the addon is absent. */
    @Test
    void offerViewFallbacks() {
        run("/jeremistensura sponsor view Stardust");
        String text = screenText();
        assertTrue(text.contains("Sponsorship Offer\nStardust\nNot among your pending offers"), text);
        run("click 150 283");
        assertEquals("Unknown offer: Stardust", lastChat("Dev"));

        ModList.get().setLoaded("jeremis_tensura", false);
        try {
            run("key ESCAPE", "/jeremistensura sponsor view VERDANT_WITNESS");
            text = screenText();
            assertTrue(text.contains("Sponsor addon not installed.\nThe offer VERDANT_WITNESS can't be shown without it."), text);
            assertFalse(text.contains("Accept"), text);
        } finally {
            ModList.get().setLoaded("jeremis_tensura", true);
        }
    }

    /**
     * The Actions grid (rows at y 97, 118, 139; columns at x 171, 319, 467): popups carry the picked
     * value to the addon, and the offer buttons follow the next snapshot.
     */
    @Test
    void actionsGridPopups() {
        openSponsorTab();
        run("click 408 75", "click 319 118");
        assertInstanceOf(ChoiceScreen.class, host.mc.screen);
        // One choice: its row is at y 167.
        run("click 320 176", "tick");
        assertTrue(chat("Dev").contains("[Constellation] Verdant Witness is now your sponsor."), chat("Dev").toString());
        // No offer is pending any more, so View Offer… is off.
        run("click 171 118");
        assertInstanceOf(SponsorScreen.class, host.mc.screen);

        // Four difficulties, rows from y 136: Narrative is the second.
        run("click 467 97", "click 320 166");
        assertTrue(chat("Dev").contains("[Constellation] Verdant Witness offers: Narrative Scenario: Hunt of the Zombie"),
                chat("Dev").toString());
        // Addon Command… drops a typed root and runs "jeremistensura <text>".
        run("click 467 139", "type /jeremistensura nick sponsor Orion", "key ENTER");
        assertEquals("[Constellation] Your Constellation alias is now Orion.", lastChat("Dev"));
        run("click 319 139", "type Nova", "key ENTER");
        assertEquals("[Constellation] Your Constellation alias is now Nova.", lastChat("Dev"));
    }

    /** With an incarnation the Sponsor section appears; Status' Return reaches the addon. */
    @Test
    void sponsorSectionWithIncarnations() {
        // No addon command makes incarnations or observes one: Dev's state is set in the stand-in.
        run("as bob", "as Dev");
        JeremisData.PlayerState dev = JeremisData.of(player("Dev"));
        dev.npcSponsor = dev.pendingOffers.iterator().next();
        dev.pendingOffers.clear();
        dev.incarnations.add(player("bob").getUUID());
        dev.observing = player("bob").getUUID();
        openSponsorTab();
        // The switch back to Dev left bob's snapshot in the cache; Dev's arrives and is taken up on the tick.
        run("tick");
        // Sponsor section button at x 454-540; three lines of help, then bob's row at y 139.
        run("click 497 75");
        assertTrue(screenText().contains("bob\n[Command…]"), screenText());
        // Status row 5 (y 173) is "You are observing." with Return.
        run("click 141 75", "click 300 181");
        assertEquals("[Constellation] You stop observing bob and return.", lastChat("Dev"));
    }

    /** Only the bare command turns into the prompt; with an alias typed the chat box sends it. */
    @Test
    void aliasPromptOnlyOnExactText() {
        run("chat /jeremistensura nick sponsor Nova");
        assertInstanceOf(ChatScreen.class, host.mc.screen);
        run("key ENTER");
        assertEquals("[Constellation] Your Constellation alias is now Nova.", lastChat("Dev"));
    }
}
