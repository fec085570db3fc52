/*
 * Sets up the mod's client side at startup: it builds the widget registry, loads the config for
 * those widget definitions and creates the click tracker, then registers a key binding, an
 * end-of-tick handler, an attack callback and two commands. The static fields hold this shared
 * state, and the static accessors return null until onInitializeClient has run. Each end of tick
 * first tries the one-time crosshair centring, then feeds the tracker, then opens the menu screen.
 * Attacks by the local player report an entity id and an eye-to-target distance to the tracker.
 */
package de.mivonex.vwidgets;

import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.config.VWidgetsConfigStore;
import de.mivonex.vwidgets.hud.CpsTracker;
import de.mivonex.vwidgets.hud.WidgetDefinition;
import de.mivonex.vwidgets.hud.WidgetRegistry;
import de.mivonex.vwidgets.screen.VWidgetsScreen;

import java.io.IOException;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class VWidgetsClient implements ClientModInitializer {
    /**
     * Also used by versionName to find this mod's own container in the loader.
     */
    public static final String MOD_ID = "vwidgets";

    private static VWidgetsConfig config;
    private static WidgetRegistry widgets;
    private static CpsTracker cpsTracker;
    private static class_304 openMenuKey;
    private static boolean centeredInitialCrosshair;

    /**
     * Reads the friendly version string from the loader metadata for MOD_ID, or returns
     * "Development" when no container with that id is loaded.
     */
    public static String versionName() {
        return FabricLoader.getInstance().getModContainer(MOD_ID)
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("Development");
    }

    @Override
    public void onInitializeClient() {
        // The registry must exist first, because the config store is given its definitions to load
        // against.
        widgets = WidgetRegistry.createDefault();
        config = VWidgetsConfigStore.load(widgets.definitions());
        cpsTracker = new CpsTracker();

        // Registered with right shift as its default key, under the "key.categories.ui" category.
        openMenuKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.vwidgets.open",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_RIGHT_SHIFT,
                "key.categories.ui"
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            centerInitialCrosshair(client);
            cpsTracker.tick(client);
            // The while loop calls method_1436 until it returns false, and each true result sets a
            // new VWidgetsScreen that is handed the client's current field_1755.
            while (openMenuKey.method_1436()) {
                client.method_1507(new VWidgetsScreen(client.field_1755));
            }
        });

        AttackEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            class_310 client = class_310.method_1551();
            // Only attacks by the client's own field_1724, with hand field_5808, on class_1309
            // entities are recorded; other attacks pass through untouched.
            if (player == client.field_1724 && hand == class_1268.field_5808 && entity instanceof class_1309) {
                class_243 eye = player.method_33571();
                double reach;
                if (hitResult != null) {
                    reach = eye.method_1022(hitResult.method_17784());
                } else {
                    // Without a hit result, measure to the closest point of the target's bounding box
                    class_238 box = entity.method_5829();
                    // Clamping each eye coordinate into the box's range gives the nearest box
                    // point: an eye x of 5 with a box spanning 0 to 2 clamps to 2, while an eye x
                    // of 1 stays 1.
                    double closestX = Math.max(box.field_1323, Math.min(eye.field_1352, box.field_1320));
                    double closestY = Math.max(box.field_1322, Math.min(eye.field_1351, box.field_1325));
                    double closestZ = Math.max(box.field_1321, Math.min(eye.field_1350, box.field_1324));
                    reach = Math.sqrt(eye.method_1028(closestX, closestY, closestZ));
                }
                // Deduplication and combo counting happen inside the tracker, keyed by this entity
                // id.
                cpsTracker.registerEntityHit(entity.method_5628(), reach);
            }
            // field_5811 is returned in every case, so the result does not depend on whether a hit
            // was recorded.
            return class_1269.field_5811;
        });

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ClientCommandManager.literal("vwidgets")
                    .then(ClientCommandManager.literal("backup")
                            .executes(context -> createBackup(context.getSource()))));
            dispatcher.register(ClientCommandManager.literal("vwidgetsbackup")
                    .executes(context -> createBackup(context.getSource())));
        });
    }

    public static WidgetRegistry widgets() {
        return widgets;
    }

    public static VWidgetsConfig config() {
        return config;
    }

    public static CpsTracker cpsTracker() {
        return cpsTracker;
    }

    /**
     * Returns false before the config loads or when it holds no state for the id.
     */
    public static boolean isWidgetEnabled(String id) {
        return config != null && config.widget(id) != null && config.widget(id).enabled;
    }

    public static String openMenuKeyName() {
        // Guards calls made before onInitializeClient has registered the key.
        if (openMenuKey == null) {
            return "Unbound";
        }
        return openMenuKey.method_16007().getString();
    }

    public static void saveConfig() {
        VWidgetsConfigStore.save(config);
    }

    /**
     * The config is saved before VWidgetsConfigStore.backup runs, so the stored file holds the
     * in-memory state; the command result is 1 on success and 0 when the backup throws
     * IOException.
     */
    private static int createBackup(FabricClientCommandSource source) {
        saveConfig();
        try {
            Path backup = VWidgetsConfigStore.backup();
            source.sendFeedback(class_2561.method_43470("VWidgets backup created: " + backup));
            return 1;
        } catch (IOException exception) {
            source.sendError(class_2561.method_43470("VWidgets backup failed: " + exception.getMessage()));
            return 0;
        }
    }

    // Moves the crosshair widget to the screen centre once, if it is still at its default position
    private static void centerInitialCrosshair(class_310 client) {
        // The window and the loaded state are both needed, so the check repeats each tick until
        // they exist.
        if (centeredInitialCrosshair || client.method_22683() == null || widgets == null || config == null) {
            return;
        }
        // The flag is set before the position check, so a crosshair the user has already moved is
        // never touched, even on later ticks.
        centeredInitialCrosshair = true;

        WidgetDefinition crosshair = widgets.byId("crosshair");
        VWidgetsConfig.WidgetState state = config.widget("crosshair");
        if (crosshair == null || state == null
                || state.x != crosshair.defaultX() || state.y != crosshair.defaultY()) {
            return;
        }

        // With a method_4486 value of 1920, x becomes 960 - 17 = 943, and Math.max keeps x at 0
        // when half the value is below 17.
        state.x = Math.max(0, client.method_22683().method_4486() / 2 - 17);
        state.y = Math.max(0, client.method_22683().method_4502() / 2 - 17);
        saveConfig();
    }
}
