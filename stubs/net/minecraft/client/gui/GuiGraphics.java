// Stand-in for the GUI drawing context (Minecraft): draws fills, § coloured text and placeholder boxes into a BufferedImage.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Draws in GUI units (the window is guiWidth x guiHeight) onto an image that is a whole multiple
 * larger. Every call goes through the current pose (a 2D affine transform) and the innermost scissor.
 */
public class GuiGraphics {
    /** The 16 chat colours, indexed by the digit after § (0-9, a-f). */
    private static final int[] PALETTE = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };
    private static final java.awt.Font BASE_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 1);
    private static final float FONT_SIZE = 9f;
    private static final float BASELINE = 7f;

    private final Graphics2D g2;
    private final int guiWidth;
    private final int guiHeight;
    private final double pixelScale;
    private final PoseStack pose = new PoseStack();
    private final Deque<Shape> scissors = new ArrayDeque<>();

    /** Every string drawn, in order, so what a screen shows can be read back. */
    public final List<String> texts = new ArrayList<>();

    public GuiGraphics(BufferedImage image, int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.pixelScale = image.getWidth() / (double) guiWidth;
        this.g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    /** Releases the underlying java.awt graphics. */
    public void close() { g2.dispose(); }

    public PoseStack pose() { return pose; }

    /** Sets clip and transform for the next draw call. */
    private void prepare() {
        g2.setTransform(new AffineTransform());
        g2.setClip(scissors.isEmpty() ? null : scissors.peek());
        AffineTransform t = AffineTransform.getScaleInstance(pixelScale, pixelScale);
        t.concatenate(pose.transform());
        g2.setTransform(t);
    }

    private static int opaqueIfNoAlpha(int color) {
        return (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
    }

    // ---- fills and boxes ----

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if (x1 > x2) { int t = x1; x1 = x2; x2 = t; }
        if (y1 > y2) { int t = y1; y1 = y2; y2 = t; }
        if (x1 == x2 || y1 == y2) return;
        prepare();
        g2.setColor(new Color(color, true));
        g2.fill(new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1));
    }

    private void box(int x, int y, int w, int h, int fillColor, int outline) {
        if (w <= 0 || h <= 0) return;
        fill(x, y, x + w, y + h, outline);
        if (w > 2 && h > 2) fill(x + 1, y + 1, x + w - 1, y + h - 1, fillColor);
    }

    /** A dark fill picked from the id, so different sprites look different. */
    private static int placeholderFill(String id) {
        int h = id.hashCode();
        int r = 0x14 + (h & 0x1F), g = 0x22 + ((h >> 5) & 0x1F), b = 0x2C + ((h >> 10) & 0x1F);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    private static int placeholderOutline(String id, int fillColor) {
        if (id.contains("hover") || id.contains("selected")) return 0xFFE0E0E0;
        if (id.contains("disabled")) return 0xFF404040;
        int r = Math.min(255, ((fillColor >> 16) & 0xFF) + 0x50);
        int g = Math.min(255, ((fillColor >> 8) & 0xFF) + 0x50);
        int b = Math.min(255, (fillColor & 0xFF) + 0x50);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /** No textures are loaded: a sprite is drawn as an outlined box. */
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        String id = String.valueOf(sprite);
        int fillColor = placeholderFill(id);
        box(x, y, width, height, fillColor, placeholderOutline(id, fillColor));
    }

    /** No textures are loaded: the drawn part of the texture is an outlined box. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        String id = String.valueOf(texture);
        int fillColor = placeholderFill(id);
        box(x, y, width, height, fillColor, placeholderOutline(id, fillColor));
    }

    /** A 16x16 box with the first letters of the item's name. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        String name = stack.getHoverName().getString().replaceAll("\u00A7.", "").trim();
        int fillColor = placeholderFill(name);
        box(x, y, 16, 16, fillColor, placeholderOutline(name, fillColor));
        String[] words = name.split("[\\s_:]+");
        String letters;
        if (words.length >= 2 && !words[0].isEmpty() && !words[1].isEmpty()) {
            letters = "" + words[0].charAt(0) + Character.toLowerCase(words[1].charAt(0));
        } else {
            letters = name.length() >= 2 ? name.substring(0, 2) : name;
        }
        if (!letters.isEmpty() && Character.isLetter(letters.charAt(0))) {
            letters = Character.toUpperCase(letters.charAt(0)) + letters.substring(1);
        }
        drawString(null, letters, x + 2, y + 4, 0xFFFFFFFF);
    }

    // ---- scissor ----

    /** Clips later drawing to the rectangle, taken through the current pose; nested ones intersect. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        AffineTransform t = AffineTransform.getScaleInstance(pixelScale, pixelScale);
        t.concatenate(pose.transform());
        Rectangle2D r = t.createTransformedShape(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2),
                Math.abs(x2 - x1), Math.abs(y2 - y1))).getBounds2D();
        if (!scissors.isEmpty()) {
            Rectangle2D outer = scissors.peek().getBounds2D();
            Rectangle2D in = new Rectangle2D.Double();
            Rectangle2D.intersect(outer, r, in);
            if (in.getWidth() < 0 || in.getHeight() < 0) in = new Rectangle2D.Double(in.getX(), in.getY(), 0, 0);
            r = in;
        }
        scissors.push(r);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("disableScissor without enableScissor");
        scissors.pop();
    }

    // ---- text ----

    /** Draws the text with a shadow; § codes switch colour/style and are not drawn. Returns the x after the text. */
    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) text = "";
        texts.add(text);
        int argb = opaqueIfNoAlpha(color);
        if (dropShadow) {
            int shadow = (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2);
            drawRun(text, x + 1, y + 1, shadow, true);
        }
        return drawRun(text, x, y, argb, false) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text == null ? "" : text.getText(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        String s = text == null ? "" : text;
        drawString(font, s, centerX - width(font, s) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text == null ? "" : text.getString(), centerX, y, color);
    }

    private static int width(Font font, String s) {
        return font != null ? font.width(s) : new Font().width(s);
    }

    /** Draws one run of text; with shadowPass every colour is darkened like the shadow. Returns the end x. */
    private int drawRun(String text, int x, int y, int baseColor, boolean shadowPass) {
        prepare();
        int alpha = baseColor & 0xFF000000;
        int color = baseColor;
        boolean bold = false;
        float cx = x;
        for (int i = 0; i < text.length(); ) {
            char c = text.charAt(i);
            if (c == '\u00A7') {
                if (i + 1 < text.length()) {
                    char code = Character.toLowerCase(text.charAt(i + 1));
                    int idx = "0123456789abcdef".indexOf(code);
                    if (idx >= 0) {
                        int rgb = PALETTE[idx];
                        color = alpha | (shadowPass ? (rgb & 0xFCFCFC) >> 2 : rgb);
                        bold = false;
                    } else if (code == 'l') bold = true;
                }
                i += 2;
                continue;
            }
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            g2.setFont(BASE_FONT.deriveFont(bold ? java.awt.Font.BOLD : java.awt.Font.PLAIN, FONT_SIZE));
            g2.setColor(new Color(color, true));
            if (cp != ' ') g2.drawString(new String(Character.toChars(cp)), cx, y + BASELINE);
            cx += Font.CHAR_WIDTH;
        }
        return Math.round(cx);
    }

    // ---- tooltips ----

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>();
        lines.add(text);
        renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    /** A small dark box next to the mouse, one line per component, kept inside the window. */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        if (lines == null || lines.isEmpty()) return;
        List<String> texts = new ArrayList<>();
        int w = 0;
        for (Component c : lines) {
            String s = c == null ? "" : c.getString();
            texts.add(s);
            w = Math.max(w, width(font, s));
        }
        int h = texts.size() == 1 ? 8 : 8 + 2 + (texts.size() - 1) * 10;
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + w + 4 > guiWidth) x = Math.max(4, mouseX - 16 - w);
        if (y + h + 4 > guiHeight) y = guiHeight - h - 4;
        if (y < 4) y = 4;
        fill(x - 3, y - 4, x + w + 3, y + h + 4, 0xF0100010);
        fill(x - 4, y - 3, x + w + 4, y + h + 3, 0xF0100010);
        fill(x - 3, y - 3, x + w + 3, y - 2, 0xFF5000A0);
        fill(x - 3, y + h + 2, x + w + 3, y + h + 3, 0xFF28007F);
        fill(x - 3, y - 2, x - 2, y + h + 2, 0xFF3C0090);
        fill(x + w + 2, y - 2, x + w + 3, y + h + 2, 0xFF3C0090);
        int ly = y;
        for (int i = 0; i < texts.size(); i++) {
            drawString(font, texts.get(i), x, ly, 0xFFFFFFFF);
            ly += i == 0 ? 12 : 10;
        }
    }
}
