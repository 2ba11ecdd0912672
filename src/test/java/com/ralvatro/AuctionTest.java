/*
 * End-to-end auction house tests that drive a running game through scripted steps: key presses,
 * clicks at screen coordinates, chat commands and switching the acting player with "as". Before
 * each test a config caps prices at 5000 and listings at two per player, takes a 10% tax from
 * sellers and stocks one server listing of two diamonds at 400, and a reload applies it. The
 * assertions read chat, balances, inventories, the saved config file and the rendered screen text,
 * and the sums start each player at 100.
 */
package com.ralvatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvatro.client.ClientAuctionCache;
import com.ralvatro.example.Host;
import com.ralvatro.network.AuctionPackets.AuctionActionPacket;

import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AuctionTest extends GameTest {

    @BeforeEach
    void auctionConfig() throws IOException {
        config("auction", "{\"taxPercent\": 10, \"maxListingsPerPlayer\": 2, \"maxPrice\": 5000, \"serverListings\":"
                + " [{\"id\": \"gem\", \"itemId\": \"minecraft:diamond\", \"count\": 2, \"price\": 400, \"stock\": 1}]}");
        run("/restricted reload");
    }

    /** G, then the Auction tab; market cards are 29 apart from y 104, row 0 centred at 117. */
    private void openAuction() {
        // Escape first closes whatever screen is open, so G opens the menu instead of acting on
        // that screen.
        if (host.mc.screen != null) run("key ESCAPE");
        run("key G", "click 243 50", "tick"); // the data arrives and the screen rebuilds
    }

    private int diamonds(String name) {
        return countItem(name, Items.DIAMOND);
    }

    @Test
    void a1Browse() throws IOException {
        openAuction();
        assertTrue(screenText().contains("2x Diamond") && screenText().contains("Server (1 left)"), screenText());
        run("/restricted auction disable");
        assertTrue(screenText().contains("The Auction House is closed right now."), screenText());
        // The enable command run as bob leaves the saved config at enabled false, which the file
        // read checks; Dev's own enable then reopens the house.
        run("as bob", "/restricted auction enable");
        assertTrue(Files.readString(dir.resolve("config/tensurarestricted/auction.json")).contains("\"enabled\": false"));
        run("as Dev", "/restricted auction enable", "click 260 75"); // My Listings
        assertTrue(screenText().contains("You have no active listings."), screenText());
    }

    @Test
    void a2List() {
        run("give minecraft:diamond 5");
        openAuction();
        // These steps set the price field to 750 and list the held stack, so all five diamonds
        // leave the inventory.
        run("click 385 281", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type 750", "click 483 281");
        assertTrue(lastChat("Dev").contains("Listed 5x Diamond for ✦ 750."), lastChat("Dev"));
        assertEquals(0, diamonds("Dev"));
        assertTrue(screenText().contains("5x Diamond\nYour listing\n✦ 750"), screenText());
        // Only 2 of the 5 held ingots are listed, so 3 stay in the main hand.
        run("give minecraft:iron_ingot 5", "/ah sell 300 hand 2");
        assertTrue(lastChat("Dev").contains("Listed 2x Iron Ingot for ✦ 300."), lastChat("Dev"));
        assertEquals(3, player("Dev").getMainHandItem().getCount());
    }

    @Test
    void a3Buy() {
        run("as bob", "as Dev", "/restricted currency set bob 5000", "give minecraft:diamond 3", "/ah sell 1000 hand 3", "as bob");
        openAuction();
        run("click 300 146"); // Dev's listing, under the server's
        assertEquals(4000, balance("bob"));
        // Dev started at 100 and receives the 1000 price less the 10% tax, which is 900.
        assertEquals(100 + 900, balance("Dev"));
        assertEquals(3, diamonds("bob"));
        assertTrue(lastChat("Dev").contains("bob bought your Diamond — you earned ✦ 900"), lastChat("Dev"));
        // The server's two diamonds at 400 are bought next, taking bob to 3600 and 5 diamonds and
        // using up its stock of 1.
        run("/ah buy minecraft:diamond");
        assertEquals(3600, balance("bob"));
        assertEquals(5, diamonds("bob"));
        assertTrue(screenText().contains("Server (0 left)"), screenText());
        // Row 0 is now the sold-out server card, and the refused click leaves bob at 3600.
        run("click 300 117");
        assertTrue(lastChat("bob").contains("Sold out."), lastChat("bob"));
        assertEquals(3600, balance("bob"));
    }

    @Test
    void a4Cancel() {
        run("give minecraft:diamond 2", "/ah sell 500 hand 2");
        openAuction();
        run("click 260 75", "click 300 117");
        assertTrue(lastChat("Dev").contains("Listing cancelled — item returned."), lastChat("Dev"));
        assertEquals(2, diamonds("Dev"));
        assertTrue(screenText().contains("You have no active listings."), screenText());
    }

    @Test
    void auctionTaxRoundsAndPaysOfflineSellers() {
        run("as bob", "give minecraft:diamond 2", "/ah sell 3 hand 1", "/ah sell 15 hand 1");
        host.stop();
        host = new Host(dir); // bob is offline
        run("/ah buy minecraft:diamond 2"); // cheapest first: 3 and 15, not the server's 400
        // Dev pays 3 + 15 = 18 out of 100.
        assertEquals(100 - 18, balance("Dev"));
        assertEquals(2, diamonds("Dev"));
        run("as bob");
        assertEquals(100 + 3 + 13, balance("bob")); // 10% of 3 rounds to 0, of 15 to 2
    }

    @Test
    void listingAndBuyingRefusals() {
        run("as bob", "as Dev", "/ah sell 10 hand 1");
        assertTrue(lastChat("Dev").contains("Hold the item you want to list in your main hand."), lastChat("Dev"));
        // A price of 99999 is lowered to the 5000 maximum rather than refused.
        run("give minecraft:diamond 64", "/ah sell 99999 hand 1");
        assertTrue(lastChat("Dev").contains("Listed 1x Diamond for ✦ 5000."), lastChat("Dev"));
        // The first of these is Dev's second listing and the next hits the cap of two, so 64 - 2 =
        // 62 diamonds remain.
        run("/ah sell 10 hand 1", "/ah sell 10 hand 1");
        assertTrue(lastChat("Dev").contains("You already have the max of 2 listings."), lastChat("Dev"));
        assertEquals(62, diamonds("Dev"));
        run("/ah buy minecraft:diamond"); // own listings are skipped; the server's costs 400
        assertTrue(lastChat("Dev").contains("You can't afford any of those listings."), lastChat("Dev"));
        run("as bob");
        openAuction();
        // Row 1 here is Dev's 5000 listing, which bob can't afford.
        run("click 300 146");
        assertTrue(lastChat("bob").contains("You need ✦ 5000."), lastChat("bob"));
        String id = ClientAuctionCache.get().getList("player", 10).getCompound(0).getString("id");
        // Sent straight to the server without the screen, this carries the id of one of Dev's
        // listings; bob doesn't own it, so it is refused and both listings stay.
        PacketDistributor.sendToServer(new AuctionActionPacket(2, id));
        assertTrue(lastChat("bob").contains("You can only cancel your own listings."), lastChat("bob"));
        assertEquals(2, ClientAuctionCache.get().getList("player", 10).size());
    }
}
