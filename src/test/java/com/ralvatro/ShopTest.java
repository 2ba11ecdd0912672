package com.ralvatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvatro.client.ClientShopCache;
import com.ralvatro.client.ShopEditorScreen;
import com.ralvatro.client.ShopScreen;
import com.ralvatro.network.ShopTransactPacket;
import com.ralvatro.shop.ShopEntry;

import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;

import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class ShopTest extends GameTest {

    // ShopScreen in the 640x360 window (scale 1): panel x 90..550, top 60; cards from (98, 102), 220x30.
    static final String SHOP_TAB = "click 189 50", FIRST_CARD = "click 200 117", BLACK_MARKET = "click 320 90";

    /** Sets the amount field (at 300,67) to n. */
    private void amount(int n) {
        run("click 320 74", "key BACKSPACE", "key BACKSPACE", "type " + n);
    }

    /** The Black Market offers the client has, in card order. */
    private List<ShopEntry> offers() {
        return ClientShopCache.getEntries().stream().filter(e -> e.getCategory().equals("Black Market"))
                .sorted(Comparator.comparing(e -> e.displayStack().getHoverName().getString())).toList();
    }

    private int count(ShopEntry e) {
        return countItem("Dev", e.resolveItem());
    }

    @Test
    void s1ShopScreen() {
        run("key G", SHOP_TAB);
        assertInstanceOf(ShopScreen.class, host.mc.screen);
        String text = screenText();
        for (String s : List.of("Minecraft", "Tensura", "Blocks", "Bread x16", "Buy: ✦20", "Iron Ingot x8"))
            assertTrue(text.contains(s), s + " in\n" + text);
        run("click 198 90"); // Tensura
        text = screenText();
        assertTrue(text.contains("Buy: ✦8000") && !text.contains("Bread x16"), text);
    }

    @Test
    void s2BuyAndSell() throws Exception {
        config("shop", "{\"entries\":[{\"id\":\"00000000-0000-0000-0000-000000000001\",\"itemId\":\"minecraft:bread\","
                + "\"count\":16,\"buyCost\":20,\"sellPay\":5,\"currencyItem\":\"\",\"category\":\"Food\"}],\"blackMarket\":[]}");
        run("/restricted reload", "/restricted currency set Dev 50", "key G", SHOP_TAB);
        ShopEntry bread = ClientShopCache.getEntries().get(0);
        assertTrue(screenText().contains("Sell: ✦5"), screenText());
        amount(2);
        run(FIRST_CARD);
        assertEquals("[Shop] Bought 32x Bread for ✦ 40.", lastChat("Dev"));
        assertEquals(10, balance("Dev"));
        assertEquals(32, count(bread));
        run(FIRST_CARD);
        assertEquals("[Shop] You need ✦ 40.", lastChat("Dev"));
        assertEquals(10, balance("Dev"));

        run(FIRST_CARD + " right");
        assertEquals("[Shop] Sold 32x Bread for ✦ 10.", lastChat("Dev"));
        assertEquals(20, balance("Dev"));
        assertEquals(0, count(bread));
        run(FIRST_CARD + " right");
        assertEquals("[Shop] You need 32x Bread to sell.", lastChat("Dev"));
        assertEquals(20, balance("Dev"));
    }

    @Test
    void s3BlackMarket() {
        run("/restricted currency set Dev 1000000", "tick 1199");
        assertTrue(offers().isEmpty(), "no Black Market before the first rotation");
        run("tick 1");
        assertTrue(chat("Dev").stream().anyMatch(l -> l.startsWith("[Black Market] Shady new stock has arrived")), chat("Dev").toString());
        assertEquals(3, offers().size());
        run("key G", SHOP_TAB, BLACK_MARKET);
        assertTrue(screenText().contains("2 left"), screenText());
        ShopEntry offer = offers().get(0);

        run(FIRST_CARD + " right");
        assertEquals("[Black Market] We don't buy. We only sell.", lastChat("Dev"));
        amount(5); // only 2 are left: buys 2
        run(FIRST_CARD);
        assertEquals(1000000 - 2L * offer.getBuyCost(), balance("Dev"));
        assertEquals(2 * offer.getCount(), count(offer));
        assertEquals(0, offers().get(0).getStock());
        assertTrue(screenText().contains("SOLD OUT"), screenText());
        run(FIRST_CARD + " right"); // a sold-out card still sends a sell
        assertEquals("[Black Market] We don't buy. We only sell.", lastChat("Dev"));

        long left = balance("Dev");
        PacketDistributor.sendToServer(new ShopTransactPacket(offer.getId(), true, 1));
        assertEquals("[Black Market] Sold out — wait for the next rotation.", lastChat("Dev"));
        assertEquals(left, balance("Dev"));
        assertEquals(2 * offer.getCount(), count(offer));
        run("tick 1200"); // the window lasts hours: no new stock yet
        assertEquals(0, offers().get(0).getStock());
        assertEquals(1, chat("Dev").stream().filter(l -> l.startsWith("[Black Market] Shady")).count());
    }

    @Test
    void s4ShopEditor() throws Exception {
        run("key G", SHOP_TAB, "click 513 75"); // ✎ Edit
        assertInstanceOf(ShopEditorScreen.class, host.mc.screen);
        // The first listing (Iron Ingot) is selected; its sell field sits at (386, 113).
        run("click 421 120", "key BACKSPACE", "type 15", "click 413 335"); // Save & Sync
        assertEquals("[Shop] Saved to config/tensurarestricted/shop.json and synced.", lastChat("Dev"));
        JsonObject first = shopJson().getAsJsonArray("entries").get(0).getAsJsonObject();
        assertEquals("minecraft:iron_ingot", first.get("itemId").getAsString());
        assertEquals(15, first.get("sellPay").getAsInt());
        assertEquals(15, ClientShopCache.getEntries().get(0).getSellPay());
        assertInstanceOf(ShopScreen.class, host.mc.screen);
        assertTrue(screenText().contains("Sell: ✦15"), screenText());
    }

    @Test
    void blackMarketSurvivesEditorSave() throws Exception {
        run("tick 1200", "/restricted edit shop", "click 413 335");
        assertEquals("[Shop] Saved to config/tensurarestricted/shop.json and synced.", lastChat("Dev"));
        assertEquals(3, offers().size(), "the Black Market is still in the client's shop list");
        for (JsonElement e : shopJson().getAsJsonArray("entries"))
            assertFalse(e.getAsJsonObject().get("category").getAsString().equals("Black Market"), e.toString());
    }

    private JsonObject shopJson() throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("config/tensurarestricted/shop.json"))).getAsJsonObject();
    }
}
