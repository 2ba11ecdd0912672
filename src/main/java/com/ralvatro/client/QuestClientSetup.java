package com.ralvatro.client;

import com.ralvatro.RalvaTro;

import io.github.manasmods.tensura.client.screen.MainScreen;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.lwjgl.glfw.GLFW;

public class QuestClientSetup {

    // Rebindable keys: J opens the quest log, G the gacha screen.
    public static final KeyMapping OPEN_QUEST_LOG = new KeyMapping(
            "key.tensurarestricted.open_quest_log", GLFW.GLFW_KEY_J, "key.categories.tensurarestricted");

    public static final KeyMapping OPEN_GACHA = new KeyMapping(
            "key.tensurarestricted.open_gacha", GLFW.GLFW_KEY_G, "key.categories.tensurarestricted");

    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_QUEST_LOG);
        event.register(OPEN_GACHA);
    }

    // Adds the Restricted tab next to the Tensura Status Menu's own tabs.
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Only Tensura's MainScreen is touched. Every other screen passes through unchanged.
        if (event.getScreen() instanceof MainScreen screen) {
            try {
                addRestrictedTab(event, screen);
            } catch (Throwable t) {
                RalvaTro.LOGGER.error("Failed to add Restricted tab to the Status Menu", t);
            }
        }
    }

    private static void addRestrictedTab(ScreenEvent.Init.Post event, MainScreen screen) {
        // Collect the small tab buttons in the left half of the screen; the new tab goes right of
        // the rightmost one in the top row.
        List<AbstractWidget> tabs = new ArrayList<>();
        for (GuiEventListener listener : event.getListenersList()) {
            // Tabs are recognized by shape alone: SimpleButtons no larger than 48x48 whose left
            // edge is in the left half of the screen.
            if (listener instanceof SimpleButton w
                    && w.getWidth() <= 48 && w.getHeight() <= 48
                    && w.getX() <= screen.width / 2) {
                tabs.add(w);
            }
        }
        if (tabs.isEmpty()) {
            RalvaTro.LOGGER.info("Status Menu: no Tensura menu tabs found to anchor to");
            return;
        }
        int rowY = tabs.stream().mapToInt(AbstractWidget::getY).min().orElse(0);
        AbstractWidget rightmost = null;
        for (AbstractWidget w : tabs) {
            // Buttons within 4px of the topmost y count as the same row.
            if (Math.abs(w.getY() - rowY) > 4) continue; // not in the top row
            if (rightmost == null || w.getX() > rightmost.getX()) rightmost = w;
        }
        if (rightmost == null) return;
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(
                "tensurarestricted", "textures/gui/restricted_tab.png");
        // Copies the neighbour's size and sits 2px to its right on the same y.
        SimpleButton tab = new SimpleButton(
                rightmost.getX() + rightmost.getWidth() + 2, rightmost.getY(),
                rightmost.getWidth(), rightmost.getHeight(),
                texture, Component.empty(), Component.literal("Restricted Menu"),
                b -> Minecraft.getInstance().setScreen(new QuestLogScreen()));
        event.addListener(tab);
    }

    // When the chat input holds exactly "/jeremistensura nick sponsor", chat is replaced by an alias
    // prompt that sends the command with the chosen alias. Full-text match — typing "sponsor" later
    // must NOT trigger it.
    private static Field chatInputField;
    /**
     * Runs every tick. The reflected field is looked up once and then reused.
     */
    private static void redirectAliasPrompt(Minecraft mc) {
        if (!(mc.screen instanceof ChatScreen chat)) return;
        try {
            if (chatInputField == null) {
                chatInputField = ChatScreen.class.getDeclaredField("input");
                chatInputField.setAccessible(true);
            }
            EditBox box = (EditBox) chatInputField.get(chat);
            // Only an exact match after trimming triggers the prompt, so leading or trailing
            // spaces still match and any extra text does not.
            if (!box.getValue().trim().equals("/jeremistensura nick sponsor")) return;
            // Replace chat with the alias prompt
            mc.setScreen(new TextPromptScreen(null, "Choose your Constellation alias",
                    "3-40 chars: letters, numbers, spaces, ' _ -",
                    alias -> {
                        // The player is checked again when the alias is submitted, since the
                        // prompt can outlive a disconnect.
                        if (mc.player != null)
                            mc.player.connection.sendCommand("jeremistensura nick sponsor " + alias);
                    }));
        } catch (Throwable ignored) {
            // Reflection failed: leave the plain chat screen as it is
        }
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        redirectAliasPrompt(mc);
        // The while loop drains every queued press. Presses that arrive while any screen is open
        // are used up without effect.
        while (OPEN_QUEST_LOG.consumeClick()) {
            if (mc.screen == null) {
                mc.setScreen(new QuestLogScreen());
            }
        }
        // Open the Restricted Gacha screen directly.
        while (OPEN_GACHA.consumeClick()) {
            if (mc.screen == null) {
                mc.setScreen(new GachaScreen());
            }
        }
    }
}
