package com.ralvatro;

import com.ralvatro.currency.CurrencyManager;
import com.ralvatro.example.Host;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the game through the host example, each test in its own run folder. */
public abstract class GameTest {

    @TempDir
    protected Path dir;
    protected Host host;

    @BeforeEach
    void startGame() throws IOException {
        // The client hides chat for some seconds after joining; the tests read replies at once.
        config("welcome", "{\"suppressJoinMessages\": false}");
        host = new Host(dir);
    }

    @AfterEach
    void stopGame() {
        host.stop();
    }

    /** Writes config/tensurarestricted/NAME.json before the game reads it. */
    protected void config(String name, String json) throws IOException {
        Path file = dir.resolve("config/tensurarestricted/" + name + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    /** Host input lines, as the current player types them. */
    protected void run(String... lines) {
        for (String line : lines) host.run(line);
    }

    protected ServerPlayer player(String name) {
        return host.server.getPlayerList().getPlayerByName(name);
    }

    /** Chat the player has seen, without colour codes. */
    protected List<String> chat(String name) {
        return player(name).chatLog.stream().map(GameTest::plain).toList();
    }

    protected String lastChat(String name) {
        List<String> lines = chat(name);
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    /** How many of the item the player's slots hold together. */
    protected int countItem(String name, Item item) {
        Inventory inv = player(name).getInventory();
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) if (inv.getItem(i).is(item)) n += inv.getItem(i).getCount();
        return n;
    }

    protected long balance(String name) {
        return CurrencyManager.get(player(name));
    }

    /** The text the open screen draws, one string a line, without colour codes. */
    protected String screenText() {
        GuiGraphics g = new GuiGraphics(new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB), 640, 360);
        host.mc.screen.render(g, 0, 0, 0);
        return plain(String.join("\n", g.texts));
    }

    protected static String plain(String text) {
        return text.replaceAll("§.", "");
    }
}
