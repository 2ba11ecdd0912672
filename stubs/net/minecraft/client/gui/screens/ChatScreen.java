// Stand-in for the chat box (Minecraft): an input line; ENTER sends "/..." as a command, other text as chat, then closes.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    private final String initial;
    /** The input line (read by name through reflection). */
    private EditBox input;

    public ChatScreen(String initial) {
        super(Component.literal("Chat"));
        this.initial = initial == null ? "" : initial;
    }

    @Override
    protected void init() {
        String text = input == null ? initial : input.getValue();
        input = new EditBox(font, 4, height - 12, width - 4, 12, Component.literal("Chat"));
        input.setMaxLength(256);
        input.setBordered(false);
        input.setValue(text);
        addRenderableWidget(input);
        setInitialFocus(input);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 257 || keyCode == 335) { // ENTER, keypad ENTER
            handleChatInput(input.getValue());
            if (minecraft.screen == this) minecraft.setScreen(null);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /** Sends the trimmed text: "/cmd" through the local player's connection as a command, else as chat. */
    public void handleChatInput(String text) {
        String message = text == null ? "" : text.trim();
        if (message.isEmpty()) return;
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        if (message.startsWith("/")) {
            player.connection.sendCommand(message.substring(1));
        } else {
            player.connection.sendChat(message);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(2, height - 14, width - 2, height - 2, 0x80000000);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The chat box leaves the world visible.
    }
}
