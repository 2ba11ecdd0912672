// Stand-in for SimpleButton (Tensura): a small textured button with a hover tooltip, used for the status menu's tabs.
package io.github.manasmods.tensura.client.screen.widgets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class SimpleButton extends Button {
    private final ResourceLocation texture;
    private final Component tooltipText;

    public SimpleButton(int x, int y, int width, int height, ResourceLocation texture, Component message,
                        Component tooltip, Button.OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.texture = texture;
        this.tooltipText = tooltip;
        if (tooltip != null) setTooltip(Tooltip.create(tooltip));
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        g.fill(x, y, x + w, y + h, active ? 0xFF3A2F5B : 0xFF2A2A2A);
        g.blit(texture, x, y, 0f, 0f, w, h, w, h);
        if (isHovered()) g.fill(x, y, x + w, y + h, 0x40FFFFFF);
        // The texture is not drawn by the stand-in renderer, so a letter marks each tab.
        String label = getMessage().getString();
        if (label.isEmpty() && tooltipText != null) label = tooltipText.getString();
        if (!label.isEmpty()) {
            g.drawCenteredString(Minecraft.getInstance().font, label.substring(0, 1), x + w / 2, y + (h - 8) / 2, 0xFFFFFFFF);
        }
    }
}
