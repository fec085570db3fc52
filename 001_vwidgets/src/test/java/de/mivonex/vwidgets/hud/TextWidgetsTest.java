/*
 * Checks the lines that text widget providers return, found the way lines() finds them: id, then
 * the registered definition, then its provider, called with the running game instance and the
 * shared CPS tracker. Each test takes its game instance from TestGame.fresh() and changes the
 * player, world, inventory, connection or widget config. Some changes are made directly and some
 * through simulated keys and mouse events. The lines are compared after each change. Widget config
 * is edited in place on VWidgetsClient.config(), so a changed field takes effect on the next
 * lines() call with no save or reload step.
 */
package de.mivonex.vwidgets.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mivonex.vwidgets.TestGame;
import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.client.main.DemoWorld;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

// The text widgets' lines, computed from the state of the running game: for each widget two states give two outputs.
class TextWidgetsTest {
    @AfterEach
    void rejoinTheDemoWorld() {
        // Rejoins with false after every test, so the join(client, true) of the connection test,
        // after which the server IP reads localhost with a port, is followed by a join back to the
        // plain demo world.
        DemoWorld.join(TestGame.client(), false);
    }

    @Test
    void playerWidgetsFollowFacingVelocitySprintingAndReachRange() {
        class_746 player = TestGame.fresh().field_1724;

        // A yaw of -150 is expected as north, and 90.4 as west, with the yaw shown rounded to a
        // whole number, 90.
        player.setYaw(-150.0F);
        assertEquals(List.of("Compass", "north", "Yaw -150"), lines("direction"));
        player.setYaw(90.4F);
        assertEquals(List.of("Compass", "west", "Yaw 90"), lines("direction"));

        // horizontal blocks a tick times 20; falling does not count
        player.method_18799(new class_243(0.3, -0.9, 0.4));
        // Worked: the horizontal part (0.3, 0.4) has length 0.5 per tick, which gives 10; with
        // only the -0.9 left, the result is 0.
        assertEquals(List.of("Speed", "10 blocks/s"), lines("speed"));
        player.method_18799(new class_243(0.0, -0.9, 0.0));
        assertEquals(List.of("Speed", "0 blocks/s"), lines("speed"));

        player.method_5728(true);
        assertEquals(List.of("Sprint", class_124.field_1060 + ">> SPRINTING" + class_124.field_1070), lines("sprint"));
        player.method_5728(false);
        // With the default hideWhenNotSprinting, not sprinting gives no lines at all; turning that
        // flag off gives a grey second line instead.
        assertEquals(List.of(), lines("sprint"));
        VWidgetsClient.config().widget("sprint").hideWhenNotSprinting = false;
        assertEquals(List.of("Sprint", class_124.field_1080 + "- NOT SPRINT" + class_124.field_1070), lines("sprint"));

        // The format has no {label}, so only the two values appear, each with two decimals; once
        // entityReach and blockReach are set, the lines follow those fields.
        VWidgetsClient.config().widget("reach").customFormat = "{attack}|{block}";
        assertEquals(List.of("3.00", "4.50"), lines("reach"));
        player.entityReach = 4.0;
        player.blockReach = 5.5;
        assertEquals(List.of("4.00", "5.50"), lines("reach"));
    }

    // W and Left Ctrl held on the X display's keyboard, the mouse moved with no screen open, the world ticking
    @Test
    void walkingSprintingAndTurningMoveThePlayerWidgets() throws Exception {
        class_310 client = TestGame.fresh();
        class_746 player = client.field_1724;
        // One decimal makes the idle speed read 0.0 and lets the walking speeds below be compared
        // to a tenth.
        VWidgetsClient.config().widget("speed").decimals = 1;
        client.tick();
        assertEquals(List.of("Speed", "0.0 blocks/s"), lines("speed"));
        assertEquals(List.of(), lines("sprint"));

        // Keys go through TestGame.key with a key name and the GLFW code; the finally block
        // releases both even when an assertion fails, so later steps do not start with W or Ctrl
        // still held.
        TestGame.key("keydown", "w", GLFW.GLFW_KEY_W);
        TestGame.key("keydown", "Control_L", GLFW.GLFW_KEY_LEFT_CONTROL);
        try {
            // facing east, short of the forest's border at x 64
            player.setYaw(-90.0F);
            player.method_5814(63.0, 64.0, 8.5);
            // Taken before walking so that the later assertNotEquals shows the coordinates widget
            // followed the move.
            List<String> coordinates = lines("coords");
            assertEquals(List.of("Biome", "Plains"), lines("biome"));
            // Four ticks of sprinting east from x 63 carry the player across x 64, which turns the
            // biome from Plains to Forest.
            for (int tick = 0; tick < 4; tick++) {
                client.tick();
            }
            assertEquals(List.of("Speed", "5.6 blocks/s"), lines("speed"));
            assertEquals(List.of("Sprint", class_124.field_1060 + ">> SPRINTING" + class_124.field_1070), lines("sprint"));
            assertEquals(List.of("Biome", "Forest"), lines("biome"));
            assertNotEquals(coordinates, lines("coords"));
            TestGame.key("keyup", "Control_L", GLFW.GLFW_KEY_LEFT_CONTROL);
            client.tick();
            // One tick after Ctrl is let go, the speed drops from 5.6 to 4.3 and the sprint widget
            // is empty again.
            assertEquals(List.of("Speed", "4.3 blocks/s"), lines("speed"));
            assertEquals(List.of(), lines("sprint"));
        } finally {
            TestGame.key("keyup", "Control_L", GLFW.GLFW_KEY_LEFT_CONTROL);
            TestGame.key("keyup", "w", GLFW.GLFW_KEY_W);
        }
        // With both keys up, one tick brings the speed back to 0.0.
        client.tick();
        assertEquals(List.of("Speed", "0.0 blocks/s"), lines("speed"));

        // 600 window pixels to the right turn the player 90 degrees, from east to south
        client.onCursorPos(0, 0);
        player.setYaw(-90.0F);
        client.onCursorPos(600, 0);
        assertEquals(List.of("Compass", "south", "Yaw 0"), lines("direction"));
    }

    @Test
    void worldWidgetsFollowTheBiomeAndTheTimeOfDay() {
        class_310 client = TestGame.fresh();

        client.field_1724.method_5814(8.5, 64.0, 8.5);
        assertEquals(List.of("Biome", "Plains"), lines("biome"));
        // At y -12 in the same column the widget gives Deep Dark, so it reads the biome at the
        // player's height, not just the column.
        client.field_1724.method_5814(8.5, -12.0, 8.5);
        assertEquals(List.of("Biome", "Deep Dark"), lines("biome"));

        // The expected clocks give 1000 ticks an hour with tick 0 at 06:00: 1000 gives 07:00, and
        // 3*24000+13500 leaves 13500 in the day, 6 + 13.5 hours, which is 19:30; whole days drop
        // out.
        client.field_1687.setTimeOfDay(1000L);
        assertEquals(List.of("Game Clock", "07:00"), lines("world_time"));
        client.field_1687.setTimeOfDay(3 * 24000L + 13500L);
        assertEquals(List.of("Game Clock", "19:30"), lines("world_time"));
    }

    @Test
    void itemWidgetsCountAndNameWhatTheInventoryHolds() {
        class_310 client = TestGame.fresh();
        class_1661 inventory = client.field_1724.method_31548();

        // arrows of every kind: 64 + 48 + 17 + 12 spectral
        assertEquals(List.of("Arrow", "141"), lines("arrow_count"));
        // Clearing slot 8 takes 64 away: 141 - 64 = 77, so slot 8 held 64 arrows.
        inventory.method_5447(8, class_1799.field_8037);
        assertEquals(List.of("Arrow", "77"), lines("arrow_count"));

        // The sword in slot 0 gets a durability bar and a percentage as a third line, the food
        // stack in slot 3 has only name and count, and the empty slot 6 reads Empty.
        inventory.selectedSlot = 0;
        assertEquals(List.of("Item Update", "Diamond Sword x1", "[||...] 30%"), lines("item_update"));
        inventory.selectedSlot = 3;
        assertEquals(List.of("Item Update", "Cooked Beef x23"), lines("item_update"));
        inventory.selectedSlot = 6;
        assertEquals(List.of("Item Update", "Empty"), lines("item_update"));

        // the factory counts the held item; a counter made from an item keeps counting that item
        inventory.selectedSlot = 4;
        assertEquals(List.of("Cobblestone", "64"), lines("item_counter"));
        // Slot 4 holds 64 cobblestone, and 10 more in slot 20 give 74, so the counter adds up the
        // item over the inventory, not just the held stack.
        inventory.method_5447(20, new class_1799(class_1802.COBBLESTONE, 10));
        assertEquals(List.of("Cobblestone", "74"), lines("item_counter"));
        // Moving the selection to slot 2 switches the plain item_counter to the golden apples,
        // because it follows the held item.
        inventory.selectedSlot = 2;
        assertEquals(List.of("Golden Apple", "6"), lines("item_counter"));
        // A state stored under item_counter_arrow with itemCounterItem set counts that item
        // regardless of the hand. The 65 is 48 + 17, the plain arrows left after slot 8 was
        // cleared; the 12 spectral arrows are not counted.
        VWidgetsConfig.WidgetState arrows = new VWidgetsConfig.WidgetState();
        arrows.itemCounterItem = "minecraft:arrow";
        arrows.itemCounterItemName = "Arrow";
        VWidgetsClient.config().widgets.put("item_counter_arrow", arrows);
        assertEquals(List.of("Arrow", "65"), lines("item_counter_arrow"));
    }

    // with empty slots hidden and no helmet, each piece keeps the letter of its own slot
    @Test
    void armorLinesNameEachPieceBySlot() {
        class_310 client = TestGame.fresh();
        VWidgetsClient.config().widget("armor").showEmptyArmor = false;
        client.field_1724.method_31548().method_5447(class_1304.field_6169.inventorySlot(), class_1799.field_8037);

        // With the head slot cleared, only chest and leggings remain. The chest name is cut to
        // "Diamond Chest.", 148 of 528 durability gives one of five bar marks, and the full 225 of
        // 225 gives five.
        assertEquals(List.of("Armor", "C Diamond Chest. [|....] 148/528", "L Iron Leggings [|||||] 225/225"), lines("armor"));
    }

    @Test
    void packDisplayListsTheEnabledResourcePacks() {
        class_310 client = TestGame.fresh();

        // Default comes first. Five enabled packs show four names and "+1 more", and an empty list
        // still shows Default.
        assertEquals(List.of("Pack Display", "Default", "Fabric Mods", "Faithful 32x", "Low Fire"), lines("pack_display"));
        client.resourcePackManager.setEnabledPacks(
                List.of("vanilla", "fabric", "programmer_art", "file/Faithful 32x.zip", "file/Low Fire.zip"));
        assertEquals(List.of("Pack Display", "Default", "Fabric Mods", "Programmer Art", "Faithful 32x", "+1 more"),
                lines("pack_display"));
        client.resourcePackManager.setEnabledPacks(List.of());
        assertEquals(List.of("Pack Display", "Default"), lines("pack_display"));
    }

    @Test
    void connectionWidgetsShowSingleplayerOrTheJoinedServer() throws Exception {
        class_310 client = TestGame.fresh();

        assertEquals(List.of("Ping", "- ms"), lines("ping"));
        assertEquals(List.of("Server IP", "Singleplayer"), lines("server_ip"));
        assertEquals(List.of("PlayerCount", "1"), lines("player_count"));
        // In the local world no latency is known until setLatency(45) is applied to the entry
        // returned for the player's own id.
        client.method_1562().method_2871(client.field_1724.method_5667()).setLatency(45);
        assertEquals(List.of("Ping", "45 ms"), lines("ping"));

        DemoWorld.join(client, true);
        // The expected address is built from the port the connection actually uses.
        int port = ((InetSocketAddress) client.method_1562().method_48296().method_10755()).getPort();
        assertEquals(List.of("Server IP", "localhost:" + port), lines("server_ip"));
        assertEquals(List.of("PlayerCount", "5"), lines("player_count"));
        // the server has not reported our latency: the widget times a connection to the server
        long deadline = System.nanoTime() + 3_000_000_000L;
        while (lines("ping").get(1).equals("- ms") && System.nanoTime() < deadline) {
            Thread.sleep(5);
        }
        assertTrue(lines("ping").get(1).matches("[1-9][0-9]* ms"), lines("ping").toString());
    }

    @Test
    void fpsClockDateAndMemoryComeFromTheGameLoopAndTheSystem() {
        class_310 client = TestGame.fresh();

        // The first frame gives a baseline; five more frames must raise the count, and the final
        // count must equal method_47599() exactly.
        client.renderFrame();
        int before = Integer.parseInt(lines("fps").get(1));
        for (int i = 0; i < 5; i++) {
            client.renderFrame();
        }
        int after = Integer.parseInt(lines("fps").get(1));
        assertTrue(after > before, before + " -> " + after);
        assertEquals(client.method_47599(), after);

        LocalTime time = LocalTime.parse(lines("clock").get(1));
        // floorMod over a day lets the two-second window span midnight: a widget time of 23:59:59
        // against a current time of 00:00:01 gives -86398 s, and floorMod turns that into 2.
        assertTrue(Math.floorMod(Duration.between(time, LocalTime.now()).toSeconds(), 86400L) <= 2, time.toString());
        // Today is read before the widget and now() again after it, so a change of date between
        // the two readings is accepted.
        LocalDate today = LocalDate.now();
        String date = lines("date").get(1);
        assertTrue(date.equals(today.toString()) || date.equals(LocalDate.now().toString()), date);

        // The expected maximum in whole MB comes from the JVM's maxMemory; the default widget
        // shows "used / max MB" and a percent line as a third entry.
        long max = Runtime.getRuntime().maxMemory() / 1024L / 1024L;
        List<String> memory = lines("memory");
        assertTrue(memory.get(1).matches("[0-9]+ / " + max + " MB") && memory.get(2).matches("[0-9]+%"), memory.toString());
        // With max and percent both off, only the label and an "N MB" line remain.
        VWidgetsClient.config().widget("memory").showMaxValue = false;
        VWidgetsClient.config().widget("memory").showPercent = false;
        memory = lines("memory");
        assertTrue(memory.size() == 2 && memory.get(1).matches("[0-9]+ MB"), memory.toString());
    }

    @Test
    void aCustomLabelAndFormatRewriteTheLines() {
        class_310 client = TestGame.fresh();
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget("world_time");
        client.field_1687.setTimeOfDay(13500L);

        state.customLabel = "Clock";
        assertEquals(List.of("Clock", "19:30"), lines("world_time"));

        // | splits lines, each {key} is replaced, blank lines are dropped and unknown keys stay as typed
        state.customFormat = "{label} {hour}h|{minute} min {minute}| |{seconds}|";
        // Split on |, the format gives "{label} {hour}h", "{minute} min {minute}", " ",
        // "{seconds}" and an empty last part. The two blank parts are dropped, {minute} is filled
        // both times and {seconds} is kept as typed.
        assertEquals(List.of("Clock 19h", "30 min 30", "{seconds}"), lines("world_time"));

        // nothing left to show: the default lines
        state.customFormat = " | ";
        assertEquals(List.of("Clock", "19:30"), lines("world_time"));
    }

    private static List<String> lines(String id) {
        // Reads lines straight from the provider rather than from a rendered frame, with
        // class_310.method_1551() as the game argument.
        return VWidgetsClient.widgets().byId(id).provider().lines(class_310.method_1551(), VWidgetsClient.cpsTracker());
    }
}
