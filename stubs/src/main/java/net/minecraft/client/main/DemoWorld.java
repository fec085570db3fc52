// Stand-in for joining a world: builds one plain demo world (player, inventory, effects, entities, scoreboard,
// boss bars, action bar, resource packs) and the connection to an integrated or a loopback stand-in server. Each tick
// the player walks as Minecraft's keyboard input moves it: W/A/S/D held in the window, Left Ctrl with W to sprint.
package net.minecraft.client.main;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1541;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_3283;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_746;
import net.minecraft.class_8646;

import org.lwjgl.glfw.GLFW;

public final class DemoWorld {
    public static final String PLAYER_NAME = "Player";
    public static final int ACTION_BAR_TICKS = 60;

    private static final double START_X = 8.5;
    private static final double START_Y = 64.0;
    private static final double START_Z = 8.5;
    private static final float START_YAW = -150.0F;
    private static final float START_PITCH = 10.0F;
    // blocks a tick on flat ground
    private static final double WALK_SPEED = 0.216;
    private static final double SPRINT_SPEED = 0.2806;

    private static ServerSocket server;
    private static int actionBarRemaining;

    private DemoWorld() {
    }

    public static void join(class_310 client, boolean multiplayer) {
        class_638 world = new class_638(1000L);
        class_746 player = new class_746(world, PLAYER_NAME);
        player.method_5814(START_X, START_Y, START_Z);
        player.setYaw(START_YAW);
        player.setPitch(START_PITCH);
        class_243 forward = horizontal(START_YAW);
        player.fireTicks = Integer.MAX_VALUE;
        fillInventory(player.method_31548());
        player.addStatusEffect(new class_1293(class_1294.field_5904, 3600, 1));
        player.addStatusEffect(new class_1293(class_1294.FIRE_RESISTANCE, 300, 0));
        player.addStatusEffect(new class_1293(class_1294.NIGHT_VISION, class_1293.INFINITE, 0));

        // a zombie 2.5 blocks in front of the player, primed TNT 5 blocks ahead and 1.5 to the right
        class_1309 zombie = new class_1309(world, "minecraft:zombie", 0.6F, 1.95F);
        zombie.method_5814(START_X + forward.field_1352 * 2.5, START_Y, START_Z + forward.field_1350 * 2.5);
        zombie.setYaw(START_YAW + 180.0F);
        world.entities.add(zombie);
        class_1541 tnt = new class_1541(world);
        tnt.method_5814(START_X + forward.field_1352 * 5.0 - forward.field_1350 * 1.5, START_Y,
                START_Z + forward.field_1350 * 5.0 + forward.field_1352 * 1.5);
        world.entities.add(tnt);

        fillScoreboard(world.method_8428());

        client.field_1687 = world;
        client.field_1724 = player;
        client.resourcePackManager = resourcePacks();
        connect(client, player, multiplayer);

        Map<UUID, class_1259> bossBars = client.field_1705.method_1740().bossBars;
        bossBars.clear();
        addBossBar(bossBars, "Ender Dragon", class_1259.class_1260.PINK, 0.72F);
        addBossBar(bossBars, "Wither", class_1259.class_1260.PURPLE, 0.35F);

        sendActionBar(client);
    }

    // one game tick of the world
    public static void tick(class_310 client) {
        class_638 world = client.field_1687;
        if (world == null) {
            return;
        }
        world.tickTime();
        if (client.field_1724 != null) {
            client.field_1724.tickStatusEffects();
            move(client, client.field_1724);
        }
        for (class_1297 entity : world.entities) {
            if (entity instanceof class_1541 tnt) {
                // The TNT never explodes: at zero its fuse starts over, where Minecraft's primed
                // TNT explodes and is removed.
                tnt.setFuse(tnt.method_6969() <= 0 ? class_1541.DEFAULT_FUSE : tnt.method_6969() - 1);
            }
        }
        // re-sent on the tick the HUD would let it run out (the HUD counts down right after this)
        if (actionBarRemaining <= 1) {
            sendActionBar(client);
        }
        actionBarRemaining--;
    }

    // with no screen open, the held movement keys move the player along its facing (diagonals no faster)
    private static void move(class_310 client, class_746 player) {
        long window = client.method_22683().method_4490();
        boolean playing = client.field_1755 == null;
        int forward = playing ? held(window, GLFW.GLFW_KEY_W) - held(window, GLFW.GLFW_KEY_S) : 0;
        int left = playing ? held(window, GLFW.GLFW_KEY_A) - held(window, GLFW.GLFW_KEY_D) : 0;
        boolean sprinting = forward > 0 && held(window, GLFW.GLFW_KEY_LEFT_CONTROL) == 1;
        player.method_5728(sprinting);
        if (forward == 0 && left == 0) {
            player.method_18799(new class_243(0.0, 0.0, 0.0));
            return;
        }
        // The step is the fixed base walk or sprint rate and ignores status effects and
        // attributes, so the effects given in join do not change movement here, unlike Minecraft.
        double speed = (sprinting ? SPRINT_SPEED : WALK_SPEED) / Math.sqrt(forward * forward + left * left);
        class_243 ahead = horizontal(player.method_36454());
        double dx = (ahead.field_1352 * forward + ahead.field_1350 * left) * speed;
        double dz = (ahead.field_1350 * forward - ahead.field_1352 * left) * speed;
        player.method_18799(new class_243(dx, 0.0, dz));
        // The position moves straight by the step, with none of the acceleration, friction,
        // gravity or collision of Minecraft's entity movement. So the player halts on the first
        // tick without keys.
        player.method_5814(player.method_23317() + dx, player.method_23318(), player.method_23321() + dz);
    }

    private static int held(long window, int key) {
        return GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS ? 1 : 0;
    }

    private static class_243 horizontal(float yaw) {
        double radians = Math.toRadians(yaw);
        return new class_243(-Math.sin(radians), 0.0, Math.cos(radians));
    }

    private static void fillInventory(class_1661 inventory) {
        inventory.method_5447(0, damaged(class_1802.DIAMOND_SWORD, 1100));
        inventory.method_5447(1, damaged(class_1802.BOW, 120));
        inventory.method_5447(2, new class_1799(class_1802.GOLDEN_APPLE, 6));
        inventory.method_5447(3, new class_1799(class_1802.COOKED_BEEF, 23));
        inventory.method_5447(4, new class_1799(class_1802.COBBLESTONE, 64));
        inventory.method_5447(5, new class_1799(class_1802.TNT, 4));
        inventory.method_5447(8, new class_1799(class_1802.ARROW, 64));
        inventory.method_5447(13, new class_1799(class_1802.ARROW, 48));
        inventory.method_5447(22, new class_1799(class_1802.ARROW, 17));
        inventory.method_5447(30, new class_1799(class_1802.SPECTRAL_ARROW, 12));
        inventory.method_5447(class_1304.field_6172.inventorySlot(), new class_1799(class_1802.IRON_LEGGINGS, 1));
        inventory.method_5447(class_1304.field_6174.inventorySlot(), damaged(class_1802.DIAMOND_CHESTPLATE, 380));
        inventory.method_5447(class_1304.field_6169.inventorySlot(), new class_1799(class_1802.IRON_HELMET, 1));
        inventory.method_5447(class_1304.field_6171.inventorySlot(), damaged(class_1802.field_8255, 40));
        inventory.selectedSlot = 0;
    }

    private static class_1799 damaged(class_1792 item, int damage) {
        return new class_1799(item, 1).setDamage(damage);
    }

    private static void fillScoreboard(class_269 scoreboard) {
        class_266 objective = scoreboard.addObjective("demo",
                class_2561.method_43470("VWidgets Demo").method_54663(0xFFAA00).method_27694(style -> style.method_10982(true)),
                null);
        scoreboard.setObjectiveSlot(class_8646.field_45157, objective);
        scoreboard.setScore(PLAYER_NAME, objective, 12, null);
        scoreboard.setScore("Alex", objective, 9, null);
        scoreboard.setScore("Steve", objective, 7, null);
        scoreboard.setScore("Notch", objective, 4, null);
        class_268 red = scoreboard.addTeam("red");
        red.setColor(class_124.field_1061);
        red.setPrefix("[R] ");
        scoreboard.addHolderToTeam("Alex", red);
    }

    private static class_3283 resourcePacks() {
        class_3283 manager = new class_3283();
        manager.addPack("vanilla", class_2561.method_43470("Default"));
        manager.addPack("fabric", class_2561.method_43470("Fabric Mods"));
        manager.addPack("programmer_art", class_2561.method_43470("Programmer Art"));
        manager.addPack("file/Faithful 32x.zip", class_2561.method_43470("Faithful 32x"));
        manager.addPack("file/Low Fire.zip", class_2561.method_43470("Low Fire"));
        manager.setEnabledPacks(List.of("vanilla", "fabric", "file/Faithful 32x.zip", "file/Low Fire.zip"));
        return manager;
    }

    private static void connect(class_310 client, class_746 player, boolean multiplayer) {
        stopServer();
        if (!multiplayer) {
            class_634 handler = new class_634(new class_2535(new class_2535.LocalAddress("integrated")));
            handler.addPlayer(new class_640(player.method_5667(), PLAYER_NAME, 0));
            client.networkHandler = handler;
            client.serverEntry = null;
            client.integratedServer = true;
            return;
        }
        InetSocketAddress address = startServer(Integer.getInteger("vwidgets.server.port", 0));
        class_634 handler = new class_634(new class_2535(address));
        // the server has not reported our own latency yet, so the mod measures it with its TCP probe
        handler.addPlayer(new class_640(player.method_5667(), PLAYER_NAME, 0));
        String[] names = {"Alex", "Steve", "Notch", "jeb_"};
        // These latencies never change, because nothing here updates them, where a real server
        // keeps sending player-list latency updates.
        int[] latencies = {38, 74, 152, 21};
        for (int i = 0; i < names.length; i++) {
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + names[i]).getBytes(StandardCharsets.UTF_8));
            handler.addPlayer(new class_640(uuid, names[i], latencies[i]));
        }
        client.networkHandler = handler;
        client.serverEntry = new class_642("localhost:" + address.getPort());
        client.integratedServer = false;
    }

    // a TCP listener on loopback that accepts and closes connections (what the ping probe needs)
    private static InetSocketAddress startServer(int port) {
        try {
            ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            server = socket;
            Thread thread = new Thread(() -> {
                while (!socket.isClosed()) {
                    try {
                        socket.accept().close();
                    } catch (IOException exception) {
                        if (socket.isClosed()) {
                            return;
                        }
                    }
                }
            }, "Stand-in server");
            thread.setDaemon(true);
            thread.start();
            return new InetSocketAddress(InetAddress.getLoopbackAddress(), socket.getLocalPort());
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not start the stand-in server on port " + port, exception);
        }
    }

    private static void stopServer() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            server = null;
        }
    }

    private static void addBossBar(Map<UUID, class_1259> bossBars, String name, class_1259.class_1260 color, float percent) {
        UUID uuid = UUID.nameUUIDFromBytes(("vwidgets-demo-boss:" + name).getBytes(StandardCharsets.UTF_8));
        class_1259 bar = new class_1259(class_2561.method_43470(name), color);
        bar.setPercent(percent);
        bossBars.put(uuid, bar);
    }

    private static void sendActionBar(class_310 client) {
        client.field_1705.method_1758(class_2561.method_43470("Sprinting through the demo world").method_54663(0xFFFF55), false);
        actionBarRemaining = ACTION_BAR_TICKS;
    }
}
