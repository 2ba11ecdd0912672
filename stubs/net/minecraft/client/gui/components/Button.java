// Stand-in for the GUI button (Minecraft): runs its OnPress on a left click or on ENTER/SPACE while focused.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Button extends AbstractWidget {
    private static final ResourceLocation SPRITE = ResourceLocation.fromNamespaceAndPath("minecraft", "widget/button");
    private static final ResourceLocation SPRITE_HOVER = ResourceLocation.fromNamespaceAndPath("minecraft", "widget/button_highlighted");
    private static final ResourceLocation SPRITE_DISABLED = ResourceLocation.fromNamespaceAndPath("minecraft", "widget/button_disabled");

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    /** Builds the narration text of a button from its message (not spoken here). */
    @FunctionalInterface
    public interface CreateNarration {
        Component createNarrationMessage(Component message);
    }

    protected static final CreateNarration DEFAULT_NARRATION = message -> message;

    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration createNarration) {
        super(x, y, width, height, message);
        // The narration builder is ignored and not stored, unlike Minecraft's Button, which keeps
        // it for narration.
        this.onPress = onPress;
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) return false;
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            // No click sound is played first, unlike Minecraft, which plays the down sound before
            // pressing.
            onPress();
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blitSprite(!active ? SPRITE_DISABLED : isHovered() ? SPRITE_HOVER : SPRITE,
                getX(), getY(), getWidth(), getHeight());
        int color = active ? 0xFFFFFFFF : 0xFFA0A0A0;
        graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(),
                getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, color);
    }
}
