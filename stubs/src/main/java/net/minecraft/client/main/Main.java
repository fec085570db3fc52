// Stand-in for Minecraft's client start (net.minecraft.client.main.Main): creates the client and its window, joins the
// demo world (singleplayer, or a loopback stand-in server with --multiplayer), runs the client entrypoints and the
// client command registration, then runs the game loop until the window closes.
package net.minecraft.client.main;

import java.util.Arrays;

import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_310;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        class_310 client = boot(args);
        System.out.println("VWidgets test client started (" + (isMultiplayer(args) ? "multiplayer" : "singleplayer") + ")");
        client.run();
        System.exit(0);
    }

    public static class_310 boot(String... args) {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        class_310 client = new class_310();
        DemoWorld.join(client, isMultiplayer(args));
        FabricLoaderImpl.invokeClientEntrypoints();
        ClientCommandInternals.registerCommands();
        return client;
    }

    private static boolean isMultiplayer(String[] args) {
        return Arrays.asList(args).contains("--multiplayer");
    }
}
