// Stand-in for Fabric API's client command internals: fills the dispatcher through the registration event and
// runs a command typed in chat; feedback and errors become chat lines.
package net.fabricmc.fabric.impl.command.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_7157;
import net.minecraft.client.main.Chat;

public final class ClientCommandInternals {
    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource() {
        @Override
        public void sendFeedback(class_2561 message) {
            Chat.print(message);
        }

        @Override
        public void sendError(class_2561 message) {
            Chat.print(class_2561.method_43470(class_124.field_1061 + message.getString()));
        }
    };

    private static CommandDispatcher<FabricClientCommandSource> dispatcher;

    private ClientCommandInternals() {
    }

    public static void registerCommands() {
        dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
    }

    public static boolean executeCommand(String command) {
        if (dispatcher == null || !dispatcher.knows(command)) {
            return false;
        }
        try {
            dispatcher.execute(command, SOURCE);
        } catch (CommandSyntaxException exception) {
            SOURCE.sendError(class_2561.method_43470(exception.getMessage()));
        }
        return true;
    }
}
