/*
 * Centered popup that asks for one line of text. The OK button and Enter both call submit, which
 * ignores blank input and otherwise restores the parent screen before handing the trimmed text to
 * the callback. Cancel and onClose return to the parent without calling it.
 */
package com.ralvatro.client;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Small dialog that asks for a single line of text. Blank input is ignored;
 * otherwise it returns to the parent screen and hands the trimmed text to the
 * callback.
 */
public class TextPromptScreen extends ScaledScreen {
    private static final int POPUP_W = 280;
    private static final int POPUP_H = 82;

    private final Screen parent;
    private final String heading;
    private final String hint;
    private final Consumer<String> onSubmit;
    private PixelUi.PixelEditBox input;

    public TextPromptScreen(Screen parent, String heading, String hint, Consumer<String> onSubmit) {
        super(Component.literal(heading));
        this.parent = parent;
        this.heading = heading;
        this.hint = hint;
        this.onSubmit = onSubmit;
    }

    /**
     * The popup is centered from the current width and height, so init places the widgets again
     * after a resize.
     */
    private int popupX() { return (width - POPUP_W) / 2; }
    private int popupY() { return (height - POPUP_H) / 2; }

    @Override
    protected void init() {
        int x = popupX();
        int y = popupY();
        // init runs again on resize, so the typed text is carried over into the new edit box.
        String previous = input == null ? "" : input.getValue();
        input = new PixelUi.PixelEditBox(font, x + 14, y + 26, POPUP_W - 28, 16, Component.empty());
        input.setMaxLength(128);
        input.setHint(Component.literal(hint));
        input.setValue(previous);
        addRenderableWidget(input);
        setInitialFocus(input);
        // The OK button spans from center - 74 to center - 6 and Cancel starts at center + 6,
        // leaving a 12-pixel gap centered on the popup.
        addRenderableWidget(new PixelUi.PixelButton(x + POPUP_W / 2 - 74, y + POPUP_H - 26, 68, 16,
                Component.literal("§aOK"), b -> submit()));
        addRenderableWidget(new PixelUi.PixelButton(x + POPUP_W / 2 + 6, y + POPUP_H - 26, 68, 16,
                Component.literal("Cancel"), b -> minecraft.setScreen(parent)));
    }

    private void submit() {
        String value = input.getValue().trim();
        // Blank input leaves the prompt open.
        if (value.isEmpty()) return;
        // The parent is restored before the callback runs, so a screen the callback opens is not
        // replaced afterwards.
        minecraft.setScreen(parent);
        onSubmit.accept(value);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter (main or keypad) submits the prompt.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { submit(); return true; }
        // Keys other than Enter fall through to the default handling, which passes typing to the
        // focused edit box.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        PixelUi.drawPanel(g, popupX(), popupY(), POPUP_W, POPUP_H);
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderWidgets(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, heading, popupX() + POPUP_W / 2, popupY() + 10, PixelUi.TITLE);
    }

    @Override public void onClose() { minecraft.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
