// Stand-in for Minecraft's client start (net.minecraft.client.main.Main): creates the client and its window, joins the
// demo world (singleplayer, or a loopback stand-in server with --multiplayer), runs the client entrypoints and the
// client command registration, then runs the game loop until the window closes. The window is 1280x720, or the size
// given with Minecraft's --width and --height; the GUI scale is always 2.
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
        class_310 client = new class_310(option(args, "--width", class_310.WINDOW_WIDTH),
                option(args, "--height", class_310.WINDOW_HEIGHT));
        DemoWorld.join(client, isMultiplayer(args));
        FabricLoaderImpl.invokeClientEntrypoints();
        ClientCommandInternals.registerCommands();
        return client;
    }

    private static int option(String[] args, String name, int fallback) {
        int index = Arrays.asList(args).indexOf(name);
        // A trailing --width or --height with no value falls back here; Minecraft's option parser
        // rejects it.
        return index >= 0 && index + 1 < args.length ? Integer.parseInt(args[index + 1]) : fallback;
    }

    private static boolean isMultiplayer(String[] args) {
        return Arrays.asList(args).contains("--multiplayer");
    }
}
