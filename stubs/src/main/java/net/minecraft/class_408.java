// Stand-in for Minecraft's ChatScreen (class_408): the chat input line at the bottom of the window. Enter sends the
// line: "/command" goes to the client command dispatcher (an unknown command prints an error line), anything else is
// printed as the player's chat message; then the screen closes. Escape closes it without sending.
package net.minecraft;

import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.minecraft.client.main.Chat;

import org.lwjgl.glfw.GLFW;

public class class_408 extends class_437 {
    private final String originalChatText;
    protected class_342 field_2382;

    public class_408(String originalChatText) {
        super(class_2561.method_43471("chat_screen.title"));
        this.originalChatText = originalChatText;
    }

    @Override
    protected void method_25426() {
        field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43471("chat.editBox"));
        field_2382.method_1880(256);
        field_2382.method_1858(false);
        field_2382.method_1852(originalChatText);
        method_37063(field_2382);
        method_25395(field_2382);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        super.method_25394(context, mouseX, mouseY, deltaTicks);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            sendMessage(field_2382.method_1882());
            if (field_22787.field_1755 == this) {
                field_22787.method_1507(null);
            }
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    // sendMessage
    public void sendMessage(String chatText) {
        // No sent-message history is kept in this stub, and the arrow keys recall none.
        // Minecraft's chat screen stores each sent line and lets Up and Down bring it back.
        String message = chatText.trim().replaceAll("\\s+", " ");
        if (message.isEmpty()) {
            return;
        }
        if (message.startsWith("/")) {
            if (!ClientCommandInternals.executeCommand(message.substring(1))) {
                Chat.print(class_2561.method_43470("Unknown or incomplete command, see below for error").method_54663(0xFF5555));
                Chat.print(class_2561.method_43470(message + "<--[HERE]").method_54663(0xFF5555));
            }
            return;
        }
        class_310 client = field_22787;
        String name = client != null && client.field_1724 != null ? client.field_1724.method_5820() : "Player";
        Chat.print(class_2561.method_43470("<" + name + "> " + message));
    }
}
