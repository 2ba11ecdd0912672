// Stand-in for the game client (Minecraft): a singleton with the open screen, the local player and a 640x360 GUI the host drives.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    /** The GUI window size in GUI pixels. */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    /** Screenshots are drawn at this many image pixels per GUI pixel. */
    public static final int SHOT_SCALE = 2;
    private static final int KEY_ESCAPE = 256;
    private static final int BACKDROP = 0xFF2A3A2A;

    private static Minecraft instance;

    public Screen screen;
    public LocalPlayer player;
    public final Font font = new Font();
    private final SoundManager soundManager = new SoundManager();
    private double mouseX = -1;
    private double mouseY = -1;

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Closes the open screen (its removed()), then opens the new one at the window size; null only closes. */
    public void setScreen(Screen next) {
        Screen old = this.screen;
        if (old != null && old != next) old.removed();
        this.screen = next;
        if (next == null) return;
        net.neoforged.neoforge.network.PacketDistributor.holdClientBound(true);
        try { next.init(this, GUI_WIDTH, GUI_HEIGHT); } finally { net.neoforged.neoforge.network.PacketDistributor.holdClientBound(false); }
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** The local player's connection, or null when no one is logged in. */
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    // ---- host-facing ----

    /** Makes the client play as that server player and posts ClientPlayerNetworkEvent.LoggingIn; null logs out. */
    public void setLocalPlayer(ServerPlayer serverPlayer) {
        if (serverPlayer == null) {
            player = null;
            return;
        }
        player = new LocalPlayer(serverPlayer);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /** One client tick: the open screen's tick(), then ClientTickEvent.Post. */
    public void tick() {
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** A key press: to the open screen (ESCAPE closes it if the screen does not take it), else to the key mappings. */
    public void keyPress(int glfwKey) {
        frame();
        Screen open = screen;
        if (open != null) {
            boolean taken = open.keyPressed(glfwKey, 0, 0);
            if (!taken && glfwKey == KEY_ESCAPE && screen == open && open.shouldCloseOnEsc()) open.onClose();
            return;
        }
        for (KeyMapping mapping : KeyMapping.all()) {
            if (mapping.getKeyCode() == glfwKey) mapping.click();
        }
    }

    /** A mouse click at GUI coordinates: mouseClicked, then mouseReleased on the same screen if it is still open. */
    public void click(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        frame();
        Screen open = screen;
        if (open == null) return;
        open.mouseClicked(x, y, button);
        if (screen == open) open.mouseReleased(x, y, button);
    }

    /** Types each character into the open screen. */
    public void type(String text) {
        if (text == null) return;
        frame();
        for (int i = 0; i < text.length(); i++) {
            Screen open = screen;
            if (open == null) return;
            open.charTyped(text.charAt(i), 0);
        }
    }

    /** A vertical scroll (positive = up) at GUI coordinates. */
    public void scroll(double x, double y, double amount) {
        mouseX = x;
        mouseY = y;
        frame();
        if (screen != null) screen.mouseScrolled(x, y, 0, amount);
    }

    /** The game draws a frame between any two inputs; screens that settle their state while drawing rely on it. */
    private void frame() {
        if (screen == null) return;
        GuiGraphics graphics = new GuiGraphics(new BufferedImage(GUI_WIDTH, GUI_HEIGHT, BufferedImage.TYPE_INT_RGB), GUI_WIDTH, GUI_HEIGHT);
        try {
            screen.render(graphics, (int) Math.floor(mouseX), (int) Math.floor(mouseY), 0f);
        } finally {
            graphics.close();
        }
    }

    /** Renders the open screen (the mouse at the last click/scroll point) and writes it as a PNG; nothing open gives a blank image. */
    public void screenshot(Path png) {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(GUI_WIDTH * SHOT_SCALE, GUI_HEIGHT * SHOT_SCALE, BufferedImage.TYPE_INT_RGB);
        GuiGraphics graphics = new GuiGraphics(image, GUI_WIDTH, GUI_HEIGHT);
        try {
            graphics.fill(0, 0, GUI_WIDTH, GUI_HEIGHT, BACKDROP);
            if (screen != null) screen.render(graphics, (int) Math.floor(mouseX), (int) Math.floor(mouseY), 0f);
        } finally {
            graphics.close();
        }
        try {
            Path parent = png.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
            ImageIO.write(image, "png", png.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
