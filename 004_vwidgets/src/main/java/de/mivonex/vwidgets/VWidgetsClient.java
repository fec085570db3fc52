/*
 * Fabric client entry point that wires the mod together and holds its shared state in static
 * fields. onInitializeClient builds the widget registry, loads the config against its definitions,
 * creates the CPS tracker, and registers the menu key, a tick handler, an attack callback and
 * backup commands. On each client tick the handler centers the crosshair once, ticks the CPS
 * tracker and opens the menu screen for each press of the key. Other code reads the registry,
 * config and tracker through the static accessors, which return null until initialization has run.
 */
package de.mivonex.vwidgets;

import com.mojang.blaze3d.platform.InputConstants;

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
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class VWidgetsClient implements ClientModInitializer {
    public static final String MOD_ID = "vwidgets";

    private static VWidgetsConfig config;
    private static WidgetRegistry widgets;
    private static CpsTracker cpsTracker;
    private static KeyMapping openMenuKey;
    private static boolean centeredInitialCrosshair;

    /**
     * Falls back to "Development" when no mod container with this id is found.
     */
    public static String versionName() {
        return FabricLoader.getInstance().getModContainer(MOD_ID)
                .map(container -> container.getMetadata().getVersion().getFriendlyString()).orElse("Development");
    }

    @Override
    public void onInitializeClient() {
        // The registry must come first because loading the config needs its definitions.
        widgets = WidgetRegistry.createDefault();
        config = VWidgetsConfigStore.load(widgets.definitions());
        cpsTracker = new CpsTracker();
        final KeyMapping.Category keyCategory = KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "general"));
        openMenuKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.vwidgets.open",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_RIGHT_SHIFT,
                keyCategory
        ));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            centerInitialCrosshair(client);
            cpsTracker.tick(client);
            while (openMenuKey.consumeClick()) client.gui.setScreen(new VWidgetsScreen(client.gui.screen()));
        });
        // Only the local player's main-hand hits on living entities are recorded, as the entity id
        // plus the distance from the eye. PASS lets the attack continue normally.
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            Minecraft client = Minecraft.getInstance();
            if (player == client.player && hand == InteractionHand.MAIN_HAND && entity instanceof LivingEntity) {
                var eye = player.getEyePosition();
                double distance;
                // With a hit result, the distance goes to the exact hit point.
                if (hitResult != null) distance = eye.distanceTo(hitResult.getLocation());
                else {
                    // Distance from the eye to the nearest point of the target's bounding box
                    final var box = entity.getBoundingBox();
                    // Clamping each eye coordinate into the box gives the box's nearest point: eye
                    // x 0 with box x 1..2 gives nx 1, and an axis where the eye lies inside the
                    // box contributes 0.
                    final double nx = Math.max(box.minX, Math.min(eye.x, box.maxX));
                    final double ny = Math.max(box.minY, Math.min(eye.y, box.maxY));
                    final double nz = Math.max(box.minZ, Math.min(eye.z, box.maxZ));
                    distance = Math.sqrt(eye.distanceToSqr(nx, ny, nz));
                }
                cpsTracker.registerEntityHit(entity.getId(), distance);
            }
            return InteractionResult.PASS;
        });
        // "/vwidgets backup" and "/vwidgetsbackup" run the same action.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ClientCommands.literal("vwidgets")
                    .then(ClientCommands.literal("backup")
                            .executes(context -> createBackup(context.getSource()))));
            dispatcher.register(ClientCommands.literal("vwidgetsbackup")
                    .executes(context -> createBackup(context.getSource())));
        });
    }

    public static WidgetRegistry widgets() { return widgets; }

    public static VWidgetsConfig config() { return config; }

    public static CpsTracker cpsTracker() { return cpsTracker; }

    /**
     * False before the config is loaded and for unknown ids.
     */
    public static boolean isWidgetEnabled(String id) {
        return config != null && config.widget(id) != null && config.widget(id).enabled;
    }

    /**
     * Returns "Unbound" before the key has been registered.
     */
    public static String openMenuKeyName() { return openMenuKey == null ? "Unbound" : openMenuKey.getTranslatedKeyMessage().getString(); }

    public static void saveConfig() { VWidgetsConfigStore.save(config); }

    /**
     * Saves first so the backup includes changes held in memory. It returns 1 on success and 0 on
     * failure as the command result.
     */
    private static int createBackup(FabricClientCommandSource source) {
        saveConfig();
        try {
            Path backup = VWidgetsConfigStore.backup();
            source.sendFeedback(Component.literal("VWidgets backup created: " + backup));
            return 1;
        } catch (IOException exception) {
            source.sendError(Component.literal("VWidgets backup failed: " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * Moves the crosshair widget from its default spot to 17 GUI pixels left of and above the
     * screen center, clamped at 0. For example, a scaled width of 427 gives x = 213 - 17 = 196. It
     * retries each tick until the window and config exist, then sets the flag so it runs only
     * once, even if no crosshair widget exists. It moves the widget only while it sits exactly at
     * its default, and the save persists the new spot, so later starts find it off the default and
     * leave it alone.
     */
    private static void centerInitialCrosshair(Minecraft client) {
        if (centeredInitialCrosshair || client.getWindow() == null || widgets == null || config == null) return;
        centeredInitialCrosshair = true;
        WidgetDefinition crosshair = widgets.byId("crosshair");
        VWidgetsConfig.WidgetState state = config.widget("crosshair");
        if (crosshair == null || state == null) return;
        if (state.x == crosshair.defaultX() && state.y == crosshair.defaultY()) {
            state.x = Math.max(0, client.getWindow().getGuiScaledWidth() / 2 - 17);
            state.y = Math.max(0, client.getWindow().getGuiScaledHeight() / 2 - 17);
            saveConfig();
        }
    }
}
