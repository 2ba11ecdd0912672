// Stand-in for the text field (Minecraft): single-line value typed at the end, with max length, filter, responder and hint.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** The cursor is always at the end of the text: typing appends, BACKSPACE removes the last character. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private Predicate<String> filter = s -> true;
    private boolean editable = true;
    private boolean bordered = true;
    private Component hint;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font != null ? font : new Font();
    }

    public String getValue() { return value; }

    /** Sets the text (cut to the max length) if the filter accepts it, and tells the responder. */
    public void setValue(String text) {
        if (text == null) text = "";
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed();
    }

    /** Appends text at the cursor (the end), as typing does. */
    public void insertText(String text) {
        String next = value + text;
        if (next.length() > maxLength) next = next.substring(0, maxLength);
        // Nothing is stripped from the inserted text, and the responder is not told when nothing
        // is added; Minecraft's field filters out disallowed characters and calls the responder
        // whenever the filter passes.
        if (next.equals(value) || !filter.test(next)) return;
        value = next;
        changed();
    }

    private void deleteLast() {
        if (value.isEmpty()) return;
        int cut = value.offsetByCodePoints(value.length(), -1);
        String next = value.substring(0, cut);
        if (!filter.test(next)) return;
        value = next;
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setFilter(Predicate<String> filter) { this.filter = filter == null ? s -> true : filter; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setHint(Component hint) { this.hint = hint; }

    public boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput()) return false;
        if (c < ' ' || c == 127 || c == '\u00A7') return false;
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        if (keyCode == 259) { // BACKSPACE
            deleteLast();
            return true;
        }
        // Only BACKSPACE is handled; Minecraft's field also handles DELETE, the arrows, HOME, END
        // and select-all, copy, cut and paste.
        return false;
    }

    public int getInnerWidth() {
        return bordered ? width - 8 : width;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        if (bordered) {
            graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        }
        int tx = bordered ? getX() + 4 : getX();
        int ty = bordered ? getY() + (height - 8) / 2 : getY();
        int inner = getInnerWidth();
        // The hint shows even while the field is focused; Minecraft's field shows it only when
        // unfocused.
        if (value.isEmpty() && hint != null) {
            graphics.drawString(font, font.plainSubstrByWidth(hint.getString(), inner), tx, ty, 0xFF808080);
        } else {
            String shown = tail(value, isFocused() ? inner - Font.CHAR_WIDTH : inner);
            int end = graphics.drawString(font, shown, tx, ty, editable ? textColor : textColorUneditable);
            if (isFocused()) graphics.drawString(font, "_", end - 1, ty, editable ? textColor : textColorUneditable);
        }
    }

    /** The end of the text that fits in maxWidth (what the field scrolls to with the cursor at the end). */
    private String tail(String text, int maxWidth) {
        String s = text;
        while (!s.isEmpty() && font.width(s) > maxWidth) s = s.substring(Character.charCount(s.codePointAt(0)));
        return s;
    }
}
