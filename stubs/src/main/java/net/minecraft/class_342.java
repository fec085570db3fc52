// Stand-in for Minecraft's TextFieldWidget (class_342): a one-line text box that keeps and edits its text (cursor,
// selection, Backspace/Delete, arrows, Home/End, Ctrl+A/C/V/X, max length), tells a listener about every change and
// draws itself as a box (or bare text) with a blinking cursor and a placeholder.
package net.minecraft;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

public class class_342 implements class_364, class_4068 {
    private final class_327 textRenderer;
    private int x;
    private int y;
    private int width;
    private int height;
    private final class_2561 message;
    private String text = "";
    private int maxLength = 32;
    private boolean drawsBackground = true;
    private boolean visible = true;
    private boolean focused;
    private int editableColor = 0xFFE0E0E0;
    private class_2561 placeholder;
    private Consumer<String> changedListener;
    private int cursor;
    private int selectionEnd;
    private int firstCharacterIndex;
    private long lastSwitchFocusTime = System.currentTimeMillis();

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        this.textRenderer = textRenderer;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    // setDrawsBackground
    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    // setMaxLength
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            onChanged();
        }
        clampCursor();
    }

    // setPlaceholder
    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    // setEditableColor
    public void method_1868(int color) {
        this.editableColor = color;
    }

    // setVisible
    public void method_1862(boolean visible) {
        this.visible = visible;
    }

    // isVisible
    public boolean method_1885() {
        return visible;
    }

    // setChangedListener
    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    // setText: cut to the max length, cursor to the end, the listener hears it
    public void method_1852(String text) {
        // A null text empties the box in this stub. In Minecraft the default text predicate
        // rejects null, so setText leaves the old text in place.
        String value = text == null ? "" : text;
        this.text = value.length() > maxLength ? value.substring(0, maxLength) : value;
        cursor = this.text.length();
        selectionEnd = cursor;
        onChanged();
    }

    // getText
    public String method_1882() {
        return text;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
        if (focused) {
            lastSwitchFocusTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    // setX, setY, setWidth, setHeight, getX, getY, getWidth, getHeight
    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public void method_25358(int width) {
        this.width = width;
    }

    public void method_53533(int height) {
        this.height = height;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    // a left click inside the visible box focuses it and puts the cursor under the mouse
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!visible || button != 0 || mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + height) {
            return false;
        }
        method_25365(true);
        int offset = (int) Math.floor(mouseX) - textX();
        String shown = trimToWidth(text.substring(firstCharacterIndex), Math.max(0, offset + 3));
        setCursor(firstCharacterIndex + shown.length(), false);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!visible || !focused) {
            return false;
        }
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        boolean control = (modifiers & (GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_SUPER)) != 0;
        if (control) {
            switch (keyCode) {
                case GLFW.GLFW_KEY_A -> {
                    cursor = text.length();
                    selectionEnd = 0;
                    return true;
                }
                case GLFW.GLFW_KEY_C -> {
                    setClipboard(selectedText());
                    return true;
                }
                case GLFW.GLFW_KEY_X -> {
                    setClipboard(selectedText());
                    write("");
                    return true;
                }
                case GLFW.GLFW_KEY_V -> {
                    write(getClipboard());
                    return true;
                }
                default -> {
                }
            }
        }
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> erase(-1, control);
            case GLFW.GLFW_KEY_DELETE -> erase(1, control);
            case GLFW.GLFW_KEY_LEFT -> setCursor(control ? wordSkip(-1) : cursor - 1, shift);
            case GLFW.GLFW_KEY_RIGHT -> setCursor(control ? wordSkip(1) : cursor + 1, shift);
            case GLFW.GLFW_KEY_HOME -> setCursor(0, shift);
            case GLFW.GLFW_KEY_END -> setCursor(text.length(), shift);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!visible || !focused || chr < ' ' || chr == 127 || chr == '\u00a7') {
            return false;
        }
        write(String.valueOf(chr));
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        if (!visible) {
            return;
        }
        if (drawsBackground) {
            context.method_25294(x, y, x + width, y + height, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
            context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        }
        int textX = textX();
        int textY = drawsBackground ? y + (height - 8) / 2 : y;
        updateFirstCharacterIndex();
        String shown = trimToWidth(text.substring(firstCharacterIndex), innerWidth());
        if (text.isEmpty() && !focused && placeholder != null) {
            context.method_51439(textRenderer, placeholder, textX, textY, 0xFF808080, true);
        }
        context.method_51433(textRenderer, shown, textX, textY, editableColor, true);

        int selectionStart = Math.max(Math.min(cursor, selectionEnd), firstCharacterIndex) - firstCharacterIndex;
        int selectionStop = Math.min(Math.max(cursor, selectionEnd) - firstCharacterIndex, shown.length());
        if (selectionStop > selectionStart) {
            int left = textX + textRenderer.method_1727(shown.substring(0, selectionStart));
            int right = textX + textRenderer.method_1727(shown.substring(0, selectionStop));
            context.method_25294(left, textY - 1, right, textY + textRenderer.field_2000, 0x800050FF);
        }

        boolean blinkOn = focused && (System.currentTimeMillis() - lastSwitchFocusTime) / 300L % 2L == 0L;
        int cursorInShown = cursor - firstCharacterIndex;
        if (blinkOn && cursorInShown >= 0 && cursorInShown <= shown.length()) {
            int cursorX = textX + textRenderer.method_1727(shown.substring(0, cursorInShown));
            if (cursor >= text.length() && cursorX + textRenderer.method_1727("_") <= textX + innerWidth() + 6) {
                context.method_51433(textRenderer, "_", cursorX, textY, editableColor, true);
            } else {
                context.method_25294(cursorX - 1, textY - 1, cursorX, textY + textRenderer.field_2000, 0xFFD0D0D0);
            }
        }
    }

    private int textX() {
        return drawsBackground ? x + 4 : x;
    }

    private int innerWidth() {
        return drawsBackground ? width - 8 : width;
    }

    // replaces the selection with the string, as much of it as the max length allows
    private void write(String string) {
        // Every filtered string goes in here. Minecraft's text field also checks its text
        // predicate and its editable flag, and it drops a write that either of them refuses.
        int start = Math.min(cursor, selectionEnd);
        int end = Math.max(cursor, selectionEnd);
        StringBuilder allowed = new StringBuilder();
        for (char c : string.toCharArray()) {
            if (c >= ' ' && c != 127 && c != '\u00a7') {
                allowed.append(c);
            }
        }
        int room = maxLength - text.length() + (end - start);
        String insert = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        String updated = text.substring(0, start) + insert + text.substring(end);
        cursor = start + insert.length();
        selectionEnd = cursor;
        lastSwitchFocusTime = System.currentTimeMillis();
        if (!updated.equals(text)) {
            text = updated;
            onChanged();
        }
    }

    private void erase(int direction, boolean word) {
        if (cursor != selectionEnd) {
            write("");
            return;
        }
        int target = word ? wordSkip(direction) : cursor + direction;
        target = Math.max(0, Math.min(text.length(), target));
        if (target == cursor) {
            return;
        }
        selectionEnd = target;
        write("");
    }

    private int wordSkip(int direction) {
        int position = cursor;
        if (direction < 0) {
            while (position > 0 && text.charAt(position - 1) == ' ') {
                position--;
            }
            while (position > 0 && text.charAt(position - 1) != ' ') {
                position--;
            }
        } else {
            while (position < text.length() && text.charAt(position) != ' ') {
                position++;
            }
            while (position < text.length() && text.charAt(position) == ' ') {
                position++;
            }
        }
        return position;
    }

    private void setCursor(int position, boolean extendSelection) {
        cursor = Math.max(0, Math.min(text.length(), position));
        if (!extendSelection) {
            selectionEnd = cursor;
        }
        lastSwitchFocusTime = System.currentTimeMillis();
    }

    private void clampCursor() {
        cursor = Math.min(cursor, text.length());
        selectionEnd = Math.min(selectionEnd, text.length());
    }

    private String selectedText() {
        return text.substring(Math.min(cursor, selectionEnd), Math.max(cursor, selectionEnd));
    }

    private void onChanged() {
        clampCursor();
        if (changedListener != null) {
            changedListener.accept(text);
        }
    }

    // keeps the cursor inside the shown part of a text wider than the box
    private void updateFirstCharacterIndex() {
        int inner = Math.max(0, innerWidth());
        firstCharacterIndex = Math.min(firstCharacterIndex, text.length());
        if (cursor < firstCharacterIndex) {
            firstCharacterIndex = cursor;
        }
        while (firstCharacterIndex < cursor && textRenderer.method_1727(text.substring(firstCharacterIndex, cursor)) > inner) {
            firstCharacterIndex++;
        }
        while (firstCharacterIndex > 0 && textRenderer.method_1727(text.substring(firstCharacterIndex - 1)) <= inner) {
            firstCharacterIndex--;
        }
    }

    private String trimToWidth(String string, int maxWidth) {
        int end = 0;
        while (end < string.length() && textRenderer.method_1727(string.substring(0, end + 1)) <= maxWidth) {
            end++;
        }
        return string.substring(0, end);
    }

    private static long window() {
        class_310 client = class_310.method_1551();
        return client == null || client.method_22683() == null ? 0L : client.method_22683().method_4490();
    }

    private static void setClipboard(String string) {
        long window = window();
        if (window != 0L && !string.isEmpty()) {
            GLFW.glfwSetClipboardString(window, string);
        }
    }

    private static String getClipboard() {
        long window = window();
        String value = window == 0L ? null : GLFW.glfwGetClipboardString(window);
        return value == null ? "" : value;
    }
}
