package com.ralvatro.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A Screen that renders its content scaled to FIT the window while keeping widget
 * interaction correct. Vanilla widgets are driven through mapped coordinates (so
 * clicks/drags/scrolls land where the scaled widget is drawn) and their own positions
 * are scaled together with the content.
 */
public abstract class ScaledScreen extends Screen {
    protected float uiScale = 1f;

    protected ScaledScreen(Component title) { super(title); }

    /** Design size the content is laid out in. */
    protected float refWidth() { return PixelUi.PANEL_W + 24; }
    /**
     * Depends on window height, so the reference size changes with the window.
     */
    protected float refHeight() { return PixelUi.panelHeight(height) + 60; }

    private void updateScale() {
        float sx = width / Math.max(1f, refWidth());
        float sy = height / Math.max(1f, refHeight());
        // Capped at 1: content only shrinks, never grows. Math.max(1f, ...) keeps a zero reference
        // size from dividing by zero. Example: a 400 px wide window gives 400 / 484, about 0.83.
        uiScale = Math.min(1f, Math.min(sx, sy));
    }

    /**
     * Inverse of the scale about the window centre. Example: width 400, scale 0.5, mouse x 150
     * maps to (150 - 200) / 0.5 + 200 = 100.
     */
    private double mapX(double mx) { return (mx - width / 2.0) / uiScale + width / 2.0; }
    private double mapY(double my) { return (my - height / 2.0) / uiScale + height / 2.0; }

    @Override
    public final void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Recomputed before mapping the mouse, so a resize takes effect on the very next frame.
        updateScale();
        int mx = (int) Math.round(mapX(mouseX));
        int my = (int) Math.round(mapY(mouseY));
        g.pose().pushPose();
        g.pose().translate(width / 2f, height / 2f, 0);
        g.pose().scale(uiScale, uiScale, 1f);
        g.pose().translate(-width / 2f, -height / 2f, 0);
        try {
            renderContent(g, mx, my, partialTick);
        } finally {
            g.pose().popPose();
        }
    }

    /** Render everything (background is drawn inside, in this scaled space). */
    protected abstract void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    /** Render only the registered widgets (mouse coords must be in SCALED space). */
    protected final void renderWidgets(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public final boolean mouseClicked(double mx, double my, int button) {
        // Widgets receive a click only if the subclass's clickScaled calls clickWidgets.
        return clickScaled(mapX(mx), mapY(my), button);
    }

    /** Click in scaled coords; subclasses do their own dispatch + call clickWidgets. */
    protected boolean clickScaled(double mx, double my, int button) {
        return clickWidgets(mx, my, button);
    }

    /** Dispatch to widgets using mapped coords: they scale their own bounds together
     *  with the content, so hit-testing matches what's drawn. */
    protected final boolean clickWidgets(double mx, double my, int button) {
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public final boolean mouseReleased(double mx, double my, int button) {
        // Release and drag are final and go straight to widgets with mapped coordinates.
        return super.mouseReleased(mapX(mx), mapY(my), button);
    }

    @Override
    public final boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // Widgets are scaled WITH the pose, so their drag math expects scaled-space deltas.
        return super.mouseDragged(mapX(mx), mapY(my), button, dx / uiScale, dy / uiScale);
    }

    @Override
    public final boolean mouseScrolled(double mx, double my, double sx, double sy) {
        return scrollScaled(mapX(mx), mapY(my), sx, sy);
    }

    protected boolean scrollScaled(double mx, double my, double sx, double sy) {
        return scrollWidgets(mx, my, sx, sy);
    }

    protected final boolean scrollWidgets(double mx, double my, double sx, double sy) {
        return super.mouseScrolled(mx, my, sx, sy);
    }
}
