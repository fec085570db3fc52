/*
 * Builds the catalogue of client HUD widgets and produces the text lines each one shows. Each
 * WidgetDefinition pairs an id, a title, a boolean, two ints and a line producer that receives the
 * client and a CpsTracker. Most producers follow the same path: read the widget's config state,
 * fill an ordered map that starts with "label", and return either lines from the state's custom
 * format or a default layout. definitions() and byId() also build item counter widgets on demand
 * from config keys that carry a fixed prefix. Scoreboard, boss bar, pack, reach, inventory and
 * player-count readings go through reflection helpers that try several member names and fall back
 * to defaults instead of throwing.
 */
package de.mivonex.vwidgets.hud;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.mixin.GuiAccessor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

@Environment(EnvType.CLIENT)
public final class WidgetRegistry {
    /**
     * The exact id of the built-in item counter; isItemCounter accepts this id as well as any
     * prefixed dynamic id.
     */
    public static final String ITEM_COUNTER_FACTORY_ID = "item_counter";
    /**
     * Any config widget key that starts with this prefix becomes an extra item counter, so a key
     * such as "item_counter_2" gets its own definition.
     */
    public static final String ITEM_COUNTER_PREFIX = "item_counter_";
    /**
     * The only id isWorldAddon recognises; its producer below always returns an empty list.
     */
    public static final String TNT_COUNTDOWN_ID = "tnt_countdown";
    /**
     * Both formatters use Locale.ROOT so digits never change with the user's locale; the clock is
     * 24-hour, so a quarter past three in the afternoon shows as "15:15:00".
     */
    private static final DateTimeFormatter CLOCK_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.ROOT);
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ROOT);

    /**
     * Holds only the built-in widgets, in insertion order; dynamic item counters are never stored
     * here and are rebuilt on each lookup.
     */
    private final List<WidgetDefinition> definitions;

    private WidgetRegistry(List<WidgetDefinition> definitions) {
        // List.copyOf yields an unmodifiable list, so definitions() can hand this list out
        // directly without callers being able to change it.
        this.definitions = List.copyOf(definitions);
    }

    /**
     * Widget order in the returned registry is the order of these adds. Ids are not checked for
     * duplicates, and byId returns the first match.
     */
    public static WidgetRegistry createDefault() {
        List<WidgetDefinition> widgets = new ArrayList<>();
        // Typical producer shape: fill the placeholder map ("label" first, then widget keys, then
        // "value"), try the custom format, and otherwise return the label line plus the reading.
        widgets.add(new WidgetDefinition("fps", "FPS", true, 12, 12, (client, cps) -> {
            int fps = readFps(client);
            Map<String, String> values = values("fps", "FPS");
            values.put("fps", String.valueOf(fps));
            values.put("value", String.valueOf(fps));
            // A null result means no custom format is set or every formatted line came out blank,
            // and the default two-line layout is used.
            List<String> custom = customLines(state("fps"), values);
            return custom != null ? custom : List.of(values.get("label"), values.get("fps"));
        }));
        widgets.add(new WidgetDefinition("cps", "CPS", true, 12, 52, (client, cps) -> {
            VWidgetsConfig.WidgetState state = state("cps");
            Map<String, String> values = values("cps", "CPS");
            values.put("left", String.valueOf(cps.leftClicksPerSecond()));
            values.put("right", String.valueOf(cps.rightClicksPerSecond()));
            // The generic "value" placeholder carries only the left-click rate; the right-click
            // rate is available through {right}.
            values.put("value", values.get("left"));
            List<String> custom = customLines(state, values);
            if (custom != null) return custom;
            List<String> lines = new ArrayList<>();
            lines.add(values.get("label"));
            lines.add("Left " + values.get("left"));
            // With no config state the right-click line is shown; a state can hide it with
            // showRightClicks.
            if (state == null || state.showRightClicks) lines.add("Right " + values.get("right"));
            return lines;
        }));
        widgets.add(new WidgetDefinition("keystrokes", "Keystrokes", false, 132, 212, (client, cps) -> {
            Map<String, String> values = values("keystrokes", "Keystrokes");
            values.put("left", String.valueOf(cps.leftClicksPerSecond()));
            values.put("right", String.valueOf(cps.rightClicksPerSecond()));
            // Here "value" joins both rates, e.g. 7 left and 2 right give "7 / 2", while the
            // default layout shows only the label.
            values.put("value", values.get("left") + " / " + values.get("right"));
            List<String> custom = customLines(state("keystrokes"), values);
            return custom != null ? custom : List.of(values.get("label"));
        }));
        widgets.add(new WidgetDefinition("ping", "Ping", false, 132, 172, (client, cps) -> {
            int ping = readPing(client);
            Map<String, String> values = values("ping", "Ping");
            // readPing returns -1 when no latency is known; that becomes "-", so the default
            // second line reads "- ms".
            values.put("ping", ping < 0 ? "-" : String.valueOf(ping));
            values.put("value", values.get("ping"));
            List<String> custom = customLines(state("ping"), values);
            return custom != null ? custom : List.of(values.get("label"), values.get("ping") + " ms");
        }));
        widgets.add(new WidgetDefinition("server_ip", "Server IP", false, 132, 192, (client, cps) -> {
            String address = serverAddress(client);
            Map<String, String> values = values("server_ip", "Server IP");
            // "ip", "address" and "value" all hold the same text, so a custom format can use any
            // of those names.
            values.put("ip", address);
            values.put("address", address);
            values.put("value", address);
            List<String> custom = customLines(state("server_ip"), values);
            return custom != null ? custom : List.of(values.get("label"), address);
        }));
        widgets.add(new WidgetDefinition("clock", "Real Time", false, 132, 232, (client, cps) -> {
            // Uses the local wall clock, not the game world's time.
            String time = LocalTime.now().format(CLOCK_FORMAT);
            Map<String, String> values = values("clock", "Real Time");
            values.put("time", time);
            values.put("value", time);
            List<String> custom = customLines(state("clock"), values);
            return custom != null ? custom : List.of(values.get("label"), time);
        }));
        widgets.add(new WidgetDefinition("date", "Date", false, 132, 252, (client, cps) -> {
            String date = LocalDate.now().format(DATE_FORMAT);
            Map<String, String> values = values("date", "Date");
            values.put("date", date);
            values.put("value", date);
            List<String> custom = customLines(state("date"), values);
            return custom != null ? custom : List.of(values.get("label"), date);
        }));
        widgets.add(new WidgetDefinition("coords", "Coordinates", true, 12, 92, (client, cps) -> {
            VWidgetsConfig.WidgetState state = state("coords");
            // Without a player this returns early with a dash and skips the custom format
            // entirely.
            if (client.player == null) return List.of(label("coords", "Coordinates"), "-");
            BlockPos pos = client.player.blockPosition();
            // With no config state, whole block coordinates are shown; decimals only apply when
            // blockCoordinates is off, and format clamps them to 0..3.
            boolean blockCoordinates = state == null || state.blockCoordinates;
            int decimals = state == null ? 0 : state.decimals;
            String x = blockCoordinates ? String.valueOf(pos.getX()) : format(client.player.getX(), decimals);
            String y = blockCoordinates ? String.valueOf(pos.getY()) : format(client.player.getY(), decimals);
            String z = blockCoordinates ? String.valueOf(pos.getZ()) : format(client.player.getZ(), decimals);
            // The three axes are joined with " / ", e.g. x 10, y 64, z -3 give "10 / 64 / -3".
            String xyz = x + " / " + y + " / " + z;
            String direction = client.player.getDirection().getName();
            String biome = biomeName(client, pos);
            // In this path the fallback label is "XYZ"; a non-blank customLabel in the state
            // replaces it.
            Map<String, String> values = values("coords", "XYZ");
            values.put("x", x);
            values.put("y", y);
            values.put("z", z);
            values.put("xyz", xyz);
            values.put("dir", direction);
            values.put("direction", direction);
            values.put("biome", biome);
            values.put("value", xyz);
            List<String> custom = customLines(state, values);
            if (custom != null) return custom;
            // One-line mode appends the compass and biome only when each flag is set, giving for
            // example "XYZ 10 / 64 / -3 north".
            if (state != null && state.oneLine) {
                StringBuilder line = new StringBuilder(values.get("label")).append(" ").append(xyz);
                if (state.showCompass) line.append(" ").append(direction);
                if (state.showBiome) line.append(" ").append(biome);
                return List.of(line.toString());
            }
            List<String> lines = new ArrayList<>();
            lines.add(values.get("label"));
            lines.add(xyz);
            // In the multi-line layout the compass is shown by default, but the biome appears only
            // when a state exists and enables it.
            if (state == null || state.showCompass) lines.add(direction);
            if (state != null && state.showBiome) lines.add(biome);
            return lines;
        }));
        // The remaining single-call widgets delegate to helper methods further down and ignore
        // whichever argument the helper does not need.
        widgets.add(new WidgetDefinition("armor", "Armor", true, 205, 271, (client, cps) -> armorLines(client)));
        widgets.add(new WidgetDefinition("held_item", "Held Item", true, 391, 311, (client, cps) -> armorSlotLines(client, "held_item", "Held Item", EquipmentSlot.MAINHAND)));
        widgets.add(new WidgetDefinition("offhand", "Offhand", true, 415, 337, (client, cps) -> armorSlotLines(client, "offhand", "Offhand", EquipmentSlot.OFFHAND)));
        widgets.add(new WidgetDefinition("effects", "Potions", false, 252, 12, (client, cps) -> effectsLines(client)));
        // This producer yields no text lines; it only reserves the id and its entry in the list.
        widgets.add(new WidgetDefinition(TNT_COUNTDOWN_ID, "TNT Countdown", true, 0, 0, (client, cps) -> List.of()));
        widgets.add(new WidgetDefinition("item_counter", "Item Counter", false, 252, 92, (client, cps) -> itemCounterLines(client, "item_counter")));
        widgets.add(new WidgetDefinition("combo", "Combo", false, 252, 172, (client, cps) -> comboLines(cps)));
        widgets.add(new WidgetDefinition("biome", "Biome", false, 252, 212, (client, cps) -> biomeLines(client)));
        widgets.add(new WidgetDefinition("tps", "TPS", false, 252, 252, (client, cps) -> tpsLines(cps)));
        widgets.add(new WidgetDefinition("inventory", "Inventory", false, 252, 292, (client, cps) -> inventoryLines(client)));
        widgets.add(new WidgetDefinition("scoreboard", "Scoreboard", false, 372, 12, (client, cps) -> scoreboardLines(client)));
        widgets.add(new WidgetDefinition("action_bar", "ActionBar", false, 372, 72, (client, cps) -> actionBarLines(client)));
        widgets.add(new WidgetDefinition("boss_bar", "BossBar", false, 372, 112, (client, cps) -> bossBarLines(client)));
        widgets.add(new WidgetDefinition("arrow_count", "Arrow", false, 372, 152, (client, cps) -> arrowLines(client)));
        widgets.add(new WidgetDefinition("item_update", "Item Update", false, 372, 192, (client, cps) -> itemUpdateLines(client)));
        widgets.add(new WidgetDefinition("pack_display", "Pack Display", false, 372, 232, (client, cps) -> packDisplayLines(client)));
        // A method reference works here because reachLines takes exactly the client and the
        // tracker.
        widgets.add(new WidgetDefinition("reach", "Reach", false, 372, 272, WidgetRegistry::reachLines));
        widgets.add(new WidgetDefinition("player_count", "PlayerCount", false, 372, 352, (client, cps) -> playerCountLines(client)));
        widgets.add(new WidgetDefinition("crosshair", "Crosshair", false, 320, 180, (client, cps) -> crosshairLines()));
        widgets.add(new WidgetDefinition("memory", "Memory", false, 132, 12, (client, cps) -> memoryLines()));
        widgets.add(new WidgetDefinition("direction", "Compass", false, 132, 52, (client, cps) -> {
            if (client.player == null) return List.of(label("direction", "Compass"), "-");
            Map<String, String> values = values("direction", "Compass");
            values.put("dir", client.player.getDirection().getName());
            values.put("direction", values.get("dir"));
            // Yaw and pitch are rounded to whole degrees before they go into the placeholders; the
            // default layout shows only yaw.
            values.put("yaw", String.valueOf(Math.round(client.player.getYRot())));
            values.put("pitch", String.valueOf(Math.round(client.player.getXRot())));
            values.put("value", values.get("dir"));
            List<String> custom = customLines(state("direction"), values);
            if (custom != null) return custom;
            return List.of(values.get("label"), values.get("dir"), "Yaw " + values.get("yaw"));
        }));
        widgets.add(new WidgetDefinition("world_time", "Game Clock", false, 132, 92, (client, cps) -> {
            if (client.level == null) return List.of(label("world_time", "Game Clock"), "-");
            // The modulo keeps one day's tick count. The +6 shifts tick 0 to 06:00, so 18000 maps
            // to 00:00 and 1500 maps to 07:30, since (1 + 6) % 24 = 7 and 500 * 60 / 1000 = 30.
            long time = client.level.getDefaultClockTime() % 24000L;
            int hours = (int) ((time / 1000L + 6L) % 24L);
            int minutes = (int) ((time % 1000L) * 60L / 1000L);
            String formatted = String.format("%02d:%02d", hours, minutes);
            Map<String, String> values = values("world_time", "Game Clock");
            values.put("time", formatted);
            values.put("hour", String.valueOf(hours));
            values.put("minute", String.valueOf(minutes));
            values.put("value", formatted);
            List<String> custom = customLines(state("world_time"), values);
            return custom != null ? custom : List.of(values.get("label"), formatted);
        }));
        widgets.add(new WidgetDefinition("speed", "Speed", false, 132, 132, (client, cps) -> {
            VWidgetsConfig.WidgetState state = state("speed");
            if (client.player == null) return List.of(label("speed", "Speed"), "-");
            Vec3 movement = client.player.getDeltaMovement();
            // Only horizontal motion counts. The per-tick delta is multiplied by 20, so a delta of
            // x 0.1 and z 0 gives 2.00 blocks/s with the default two decimals.
            double blocksPerSecond = Math.sqrt(movement.x * movement.x + movement.z * movement.z) * 20.0D;
            // Without config two decimals are used; a configured value is clamped to 0..3.
            int decimals = state == null ? 2 : Math.max(0, Math.min(3, state.decimals));
            String speed = format(blocksPerSecond, decimals);
            Map<String, String> values = values("speed", "Speed");
            values.put("speed", speed);
            values.put("value", speed);
            List<String> custom = customLines(state, values);
            return custom != null ? custom : List.of(values.get("label"), speed + " blocks/s");
        }));
        widgets.add(new WidgetDefinition("sprint", "Sprint Status", true, 12, 172, (client, cps) -> {
            VWidgetsConfig.WidgetState sprintState = state("sprint");
            Map<String, String> values = values("sprint", "Sprint");
            if (client.player == null) {
                // hideWhenNotSprinting also hides the widget while no player exists, before any
                // placeholder is filled.
                if (sprintState != null && sprintState.hideWhenNotSprinting) return List.of();
                values.put("state", "OFFLINE");
                values.put("sprinting", "false");
                values.put("icon", "--");
                values.put("value", values.get("state"));
                List<String> custom = customLines(state("sprint"), values);
                // The default offline line is wrapped in dark gray and reset codes so the colour
                // does not spill into later text.
                return custom != null ? custom : List.of(values.get("label"), String.valueOf(ChatFormatting.DARK_GRAY) + "-- OFFLINE" + ChatFormatting.RESET);
            }
            boolean sprinting = client.player.isSprinting();
            // An empty list hides the widget for the current frame when not sprinting and hiding
            // is enabled; a custom format cannot bring it back.
            if (!sprinting && sprintState != null && sprintState.hideWhenNotSprinting) return List.of();
            String status = sprinting ? "SPRINTING" : "NOT SPRINT";
            String icon = sprinting ? ">>" : "-";
            values.put("state", status);
            values.put("sprinting", String.valueOf(sprinting));
            values.put("icon", icon);
            values.put("value", status);
            List<String> custom = customLines(state("sprint"), values);
            if (custom != null) return custom;
            // Colour codes are added only to the default line; custom-format output gets the plain
            // "state" and "icon" values.
            ChatFormatting color = sprinting ? ChatFormatting.GREEN : ChatFormatting.GRAY;
            return List.of(values.get("label"), color + icon + " " + status + ChatFormatting.RESET);
        }));
        // The shield and fire entries also produce no text; they take their ints from
        // FirstPersonOverlaySettings.
        widgets.add(new WidgetDefinition(FirstPersonOverlaySettings.SHIELD_ID, "Shield Height", true,
            FirstPersonOverlaySettings.SHIELD_DEFAULT_X, FirstPersonOverlaySettings.SHIELD_DEFAULT_Y, (client, cps) -> List.of()));
        widgets.add(new WidgetDefinition(FirstPersonOverlaySettings.FIRE_ID, "Fire Height", true,
            FirstPersonOverlaySettings.FIRE_DEFAULT_X, FirstPersonOverlaySettings.FIRE_DEFAULT_Y, (client, cps) -> List.of()));
        return new WidgetRegistry(widgets);
    }

    /**
     * Without config this returns the shared immutable base list. Otherwise, each config key with
     * the dynamic prefix appends a freshly built definition, in the config map's iteration order,
     * to a new mutable copy. That copy is made only when at least one such key exists, so the
     * common case allocates nothing.
     */
    public List<WidgetDefinition> definitions() {
        if (VWidgetsClient.config() == null) return definitions;
        List<WidgetDefinition> all = null;
        for (var entry : VWidgetsClient.config().widgets.entrySet()) {
            if (isDynamicItemCounter(entry.getKey())) {
                if (all == null) all = new ArrayList<>(definitions);
                all.add(itemCounterDefinition(entry.getKey(), entry.getValue()));
            }
        }
        return all == null ? definitions : all;
    }

    /**
     * Built-in ids, including the plain "item_counter", are found in the loop. A prefixed id
     * resolves only if the config holds a state for it, and an unknown id gives null.
     */
    public WidgetDefinition byId(String id) {
        for (WidgetDefinition definition : definitions) {
            if (definition.id().equals(id)) return definition;
        }
        VWidgetsConfig.WidgetState state = VWidgetsClient.config() == null ? null : VWidgetsClient.config().widget(id);
        if (state != null && isDynamicItemCounter(id)) return itemCounterDefinition(id, state);
        return null;
    }

    public static boolean isDynamicItemCounter(String id) {
        // Null-safe: a null id is never treated as dynamic.
        return id != null && id.startsWith(ITEM_COUNTER_PREFIX);
    }

    public static boolean isItemCounter(String id) {
        // True for the built-in id and for every prefixed id.
        return ITEM_COUNTER_FACTORY_ID.equals(id) || isDynamicItemCounter(id);
    }

    public static boolean isWorldAddon(String id) {
        return TNT_COUNTDOWN_ID.equals(id);
    }

    private static WidgetDefinition itemCounterDefinition(String id, VWidgetsConfig.WidgetState state) {
        // Dynamic counters reuse the built-in counter's boolean and ints. The lambda captures the
        // id, so each counter reads its own state and item setting.
        return new WidgetDefinition(id, itemCounterTitle(state), false, 252, 92, (client, cps) -> itemCounterLines(client, id));
    }

    private static String itemCounterTitle(VWidgetsConfig.WidgetState state) {
        // A non-blank item name gives a title such as "Item Counter: Arrows"; otherwise it falls
        // back to the plain title.
        if (state != null && state.itemCounterItemName != null && !state.itemCounterItemName.isBlank()) return "Item Counter: " + state.itemCounterItemName;
        return "Item Counter";
    }

    private static int readFps(Minecraft client) {
        return client.getFps();
    }

    private static int readPing(Minecraft client) {
        // Returns -1 when not connected or in no world; otherwise the player's own tab-list
        // latency, or -1 if that entry is missing, is passed to ServerPingTracker.read and its
        // result is returned.
        if (client.player == null || client.getConnection() == null) return -1;
        var info = client.getConnection().getPlayerInfo(client.player.getUUID());
        int playerPing = info == null ? -1 : info.getLatency();
        return ServerPingTracker.read(client, playerPing);
    }

    /**
     * Checks in order: no world gives "Not connected", then the saved server entry's trimmed ip,
     * then "Singleplayer", then the live socket address, and finally "Connected".
     */
    private static String serverAddress(Minecraft client) {
        if (client == null || client.level == null) return "Not connected";
        ServerData serverData = client.getCurrentServer();
        if (serverData != null && serverData.ip != null && !serverData.ip.isBlank()) return serverData.ip.trim();
        if (client.hasSingleplayerServer()) return "Singleplayer";
        if (client.getConnection() != null) {
            SocketAddress remoteAddress = client.getConnection().getConnection().getRemoteAddress();
            if (remoteAddress instanceof InetSocketAddress address) {
                String host = address.getHostString();
                // IPv6 hosts contain colons, so they are bracketed before the port is added, e.g.
                // "::1" on port 25565 becomes "[::1]:25565".
                return host.contains(":") ? "[" + host + "]:" + address.getPort() : host + ":" + address.getPort();
            }
            if (remoteAddress != null) {
                String raw = remoteAddress.toString();
                // Other socket address types use toString with any leading slash removed.
                return raw.startsWith("/") ? raw.substring(1) : raw;
            }
        }
        return "Connected";
    }

    private static List<String> armorLines(Minecraft client) {
        VWidgetsConfig.WidgetState state = state("armor");
        if (client.player == null) return List.of(label("armor", "Armor"), "-");
        // The fixed order head, chest, legs, feet matches the letters H, C, L, B below.
        List<ItemStack> armor = List.of(client.player.getItemBySlot(EquipmentSlot.HEAD), client.player.getItemBySlot(EquipmentSlot.CHEST), client.player.getItemBySlot(EquipmentSlot.LEGS), client.player.getItemBySlot(EquipmentSlot.FEET));
        List<String> lines = new ArrayList<>();
        Map<String, String> values = values("armor", "Armor");
        lines.add(values.get("label"));
        String[] slots = {"H", "C", "L", "B"};
        int index = 1;
        for (ItemStack stack : armor) {
            String slot = slots[Math.min(index - 1, slots.length - 1)];
            if (stack.isEmpty()) {
                // index still advances for skipped empty slots, so the key "itemN" always refers
                // to slot N (item3 is always the legs) even when earlier slots are hidden.
                if (state != null && !state.showEmptyArmor) { index++; continue; }
                // Compact icons are on by default; only a state that turns them off drops the slot
                // letter.
                String itemLine = state != null && !state.armorCompactIcons ? "Empty" : slot + " Empty";
                lines.add(itemLine);
                values.put("item" + index, itemLine);
                index++;
            } else if (!stack.isDamageableItem()) {
                String itemLine = state != null && !state.armorCompactIcons ? itemName(stack, state) : slot + " " + itemName(stack, state);
                lines.add(itemLine);
                values.put("item" + index, itemLine);
                index++;
            } else {
                int durability = stack.getMaxDamage() - stack.getDamageValue();
                // Remaining durability as a rounded percentage, e.g. max 363 and damage 100 leave
                // 263, and 263 * 100 / 363 = 72.45 rounds to 72.
                int percent = Math.round(durability * 100.0F / stack.getMaxDamage());
                String value = state != null && state.showDurabilityPercent ? percent + "%" : durability + "/" + stack.getMaxDamage();
                String prefix = state != null && !state.armorCompactIcons ? "" : slot + " ";
                // The bar is shown only in compact mode, and this default layout carries no colour
                // codes, unlike armorSlotLines.
                String bar = state != null && !state.armorCompactIcons ? "" : durabilityBar(percent) + " ";
                String itemLine = prefix + itemName(stack, state) + " " + bar + value;
                lines.add(itemLine);
                values.put("item" + index, itemLine);
                index++;
            }
        }
        // "items" joins every shown line except the label at index 0, separated by commas.
        values.put("items", String.join(", ", lines.subList(1, lines.size())));
        values.put("value", values.getOrDefault("items", ""));
        List<String> custom = customLines(state, values);
        if (custom != null) return custom;
        return lines;
    }

    /**
     * Renders one equipment slot for the held item and offhand widgets, with placeholders for
     * item, durability and percent, plus colour-coded status in the default layout.
     */
    private static List<String> armorSlotLines(Minecraft client, String id, String fallbackLabel, EquipmentSlot slot) {
        VWidgetsConfig.WidgetState state = state(id);
        Map<String, String> values = values(id, fallbackLabel);
        values.put("slot_name", fallbackLabel);
        if (client == null || client.player == null) {
            values.put("item", "-");
            values.put("value", "-");
            List<String> custom = customLines(state, values);
            return custom != null ? custom : List.of(values.get("label"), "-");
        }
        ItemStack stack = client.player.getItemBySlot(slot);
        if (stack.isEmpty()) {
            values.put("item", "Empty");
            values.put("durability", "-");
            values.put("percent", "0%");
            values.put("value", "Empty");
            List<String> custom = customLines(state, values);
            if (custom != null) return custom;
            // Hiding empty slots is checked only after the custom format, so a custom format still
            // renders for an empty hand.
            if (state != null && !state.showEmptyArmor) return List.of();
            return List.of(values.get("label"), armorEmptyPrefix() + "Empty");
        }
        String item = itemName(stack, state);
        values.put("item", item);
        if (!stack.isDamageableItem()) {
            values.put("durability", "-");
            // Items without durability count as 100%, so they get the green "+" prefix.
            values.put("percent", "100%");
            values.put("value", item);
            List<String> custom = customLines(state, values);
            return custom != null ? custom : List.of(values.get("label"), armorStatusPrefix(100) + item);
        }
        int durability = stack.getMaxDamage() - stack.getDamageValue();
        int percent = Math.round(durability * 100.0F / stack.getMaxDamage());
        String durabilityText = durability + "/" + stack.getMaxDamage();
        String percentText = percent + "%";
        String value = state != null && state.showDurabilityPercent ? percentText : durabilityText;
        values.put("durability", durabilityText);
        values.put("percent", percentText);
        values.put("value", value);
        List<String> custom = customLines(state, values);
        if (custom != null) return custom;
        String status = armorStatusPrefix(percent);
        // The bar uses the same colour as the status and resets afterwards; without compact icons
        // it is omitted entirely.
        String bar = state != null && !state.armorCompactIcons ? "" : armorStatusColor(percent) + durabilityBar(percent) + ChatFormatting.RESET + " ";
        // At 15% the line gets a red "! " prefix, a red value and a trailing " !", while at 80% it
        // gets a green "+ " and no suffix.
        return List.of(values.get("label"), status + item + " " + bar + armorStatusColor(percent) + value + armorCriticalSuffix(percent) + ChatFormatting.RESET);
    }

    private static String armorStatusPrefix(int percent) {
        // At 20% or below the marker is "!", otherwise "+"; it is coloured by armorStatusColor and
        // reset immediately.
        return armorStatusColor(percent) + (percent <= 20 ? "! " : "+ ") + ChatFormatting.RESET;
    }

    private static String armorEmptyPrefix() {
        return String.valueOf(ChatFormatting.DARK_GRAY) + "- " + ChatFormatting.RESET;
    }

    /**
     * The thresholds are inclusive upper bounds: 20 and below red, 21..45 gold, 46..70 yellow,
     * above 70 green, so 45 is gold and 46 is yellow.
     */
    private static String armorStatusColor(int percent) {
        if (percent <= 20) return ChatFormatting.RED.toString();
        if (percent <= 45) return ChatFormatting.GOLD.toString();
        if (percent <= 70) return ChatFormatting.YELLOW.toString();
        return ChatFormatting.GREEN.toString();
    }

    private static String armorCriticalSuffix(int percent) {
        return percent <= 20 ? " !" : "";
    }

    private static List<String> effectsLines(Minecraft client) {
        VWidgetsConfig.WidgetState state = state("effects");
        Map<String, String> values = values("effects", "Effects");
        List<String> lines = new ArrayList<>();
        lines.add(values.get("label"));
        int index = 1;
        for (EffectInfo effect : effects(client)) {
            String text = effect.name();
            // Timers are shown unless a state turns showEffectTimers off.
            if (state == null || state.showEffectTimers) text += " " + effect.duration();
            lines.add(text);
            values.put("effect" + index, text);
            index++;
        }
        // Only the label line means no effects, so the widget hides before the custom format is
        // tried.
        if (lines.size() == 1) return List.of();
        values.put("effects", String.join(", ", lines.subList(1, lines.size())));
        values.put("value", values.get("effects"));
        List<String> custom = customLines(state, values);
        return custom != null ? custom : lines;
    }

    /**
     * Public so other renderers can reuse the effect list. It returns at most effectLimit entries
     * (6 without config) in the iteration order of the player's active effects, as an immutable
     * copy.
     */
    public static List<EffectInfo> effects(Minecraft client) {
        if (client == null || client.player == null) return List.of();
        VWidgetsConfig.WidgetState state = state("effects");
        int limit = state == null ? 6 : state.effectLimit;
        List<EffectInfo> effects = new ArrayList<>(Math.min(limit, 6));
        for (MobEffectInstance instance : client.player.getActiveEffects()) {
            if (effects.size() >= limit) break;
            var effect = instance.getEffect();
            String name = Component.translatable(instance.getDescriptionId()).getString();
            if (instance.getAmplifier() > 0) name += " " + roman(instance.getAmplifier() + 1);
            // Effects with infinite duration show an infinity mark instead of a timer.
            String duration = instance.isInfiniteDuration() ? "\u221e" : effectDuration(instance.getDuration());
            effects.add(new EffectInfo(effect, name, duration, instance.getDuration(), effect.value().getColor()));
        }
        return List.copyOf(effects);
    }

    public static String effectsLabel() {
        return label("effects", "Effects");
    }

    /**
     * Counts every active effect and ignores the display limit used by effects().
     */
    public static int activeEffectCount(Minecraft client) {
        return client == null || client.player == null ? 0 : client.player.getActiveEffects().size();
    }

    private static List<String> itemCounterLines(Minecraft client, String id) {
        VWidgetsConfig.WidgetState state = state(id);
        ItemCounterTarget target = itemCounterTarget(client, state);
        // The key from itemCounterTarget may be blank, and countItems then returns 0.
        int count = client.player == null ? 0 : countItems(client, target.itemKey());
        // The target's label doubles as the fallback label, so an unlabelled counter shows the
        // item name as its heading.
        Map<String, String> values = values(id, target.label());
        values.put("item", target.label());
        values.put("count", String.valueOf(count));
        values.put("value", String.valueOf(count));
        List<String> custom = customLines(state, values);
        return custom != null ? custom : List.of(values.get("label"), String.valueOf(count));
    }

    private static List<String> comboLines(CpsTracker cps) {
        VWidgetsConfig.WidgetState state = state("combo");
        Map<String, String> values = values("combo", "Combo");
        int combo = cps == null ? 0 : cps.comboCount();
        long age = cps == null ? 0L : cps.comboAgeMillis();
        // Auto-reset changes only what is displayed; the tracker keeps its count. A combo 2500 ms
        // old shows "0 hits", while one 2000 ms old keeps its count.
        if (state != null && state.comboAutoReset && age > 2200L) {
            combo = 0;
            age = 0L;
        }
        values.put("combo", String.valueOf(combo));
        values.put("hits", String.valueOf(combo));
        values.put("age", String.valueOf(age));
        values.put("value", combo + " hits");
        List<String> custom = customLines(state, values);
        return custom != null ? custom : List.of(values.get("label"), combo + " hits");
    }

    private static List<String> biomeLines(Minecraft client) {
        String biome = client.player == null ? "-" : biomeName(client, client.player.blockPosition());
        Map<String, String> values = values("biome", "Biome");
        values.put("biome", biome);
        values.put("value", biome);
        List<String> custom = customLines(state("biome"), values);
        return custom != null ? custom : List.of(values.get("label"), biome);
    }

    private static List<String> tpsLines(CpsTracker cps) {
        // Without a tracker it shows "20.0"; otherwise the estimate is formatted to one decimal.
        String tps = cps == null ? "20.0" : format(cps.estimatedTps(), 1);
        Map<String, String> values = values("tps", "TPS");
        values.put("tps", tps);
        values.put("value", tps);
        List<String> custom = customLines(state("tps"), values);
        return custom != null ? custom : List.of(values.get("label"), tps);
    }

    private static List<String> inventoryLines(Minecraft client) {
        InventoryStats stats = inventoryStats(client);
        Map<String, String> values = values("inventory", "Inventory");
        values.put("used", String.valueOf(stats.used()));
        values.put("free", String.valueOf(stats.free()));
        values.put("total", String.valueOf(stats.total()));
        values.put("percent", String.valueOf(stats.percent()));
        values.put("value", stats.used() + " / " + stats.total());
        List<String> custom = customLines(state("inventory"), values);
        // The default layout shows used over total slots, then free slots, e.g. "18 / 36" and "18
        // free".
        return custom != null ? custom : List.of(values.get("label"), stats.used() + " / " + stats.total(), stats.free() + " free");
    }

    private static List<String> scoreboardLines(Minecraft client) {
        VWidgetsConfig.WidgetState state = state("scoreboard");
        Map<String, String> values = values("scoreboard", "Scoreboard");
        List<String> scoreboard = readScoreboard(client);
        // An empty reading means no sidebar objective, so the widget hides before any placeholder
        // is used.
        if (scoreboard.isEmpty()) return List.of();
        values.put("title", scoreboard.getFirst());
        values.put("lines", scoreboard.size() <= 1 ? "" : String.join(", ", scoreboard.subList(1, scoreboard.size())));
        values.put("value", values.get("title"));
        List<String> custom = customLines(state, values);
        if (custom != null) return custom;
        List<String> lines = new ArrayList<>();
        lines.add(values.get("label"));
        // The limit defaults to 8 and is clamped to 1..12. The loop allows limit + 1 entries
        // because entry 0 is the title, so a limit of 8 shows the title plus up to eight scores.
        int limit = state == null ? 8 : Math.max(1, Math.min(12, state.scoreboardLineLimit));
        for (int i = 0; i < scoreboard.size() && i < limit + 1; i++) lines.add(scoreboard.get(i));
        return lines;
    }

    private static List<String> actionBarLines(Minecraft client) {
        VWidgetsConfig.WidgetState state = state("action_bar");
        Map<String, String> values = values("action_bar", "ActionBar");
        String value = actionBarText(client);
        if (value.isBlank()) return List.of();
        values.put("text", value);
        values.put("value", value);
        List<String> custom = customLines(state, values);
        // The default layout is the bare message with no label line.
        return custom != null ? custom : List.of(value);
    }

    /**
     * Returns the action bar text only while its display time is positive. A GuiAccessor-backed
     * gui is read directly; otherwise several possible field names are tried by reflection.
     */
    private static String actionBarText(Minecraft client) {
        if (client == null) return "";
        if (client.gui instanceof GuiAccessor accessor) {
            Component message = accessor.vwidgets$overlayMessageString();
            if (message == null || accessor.vwidgets$overlayMessageTime() <= 0) return "";
            String value = message.getString();
            // componentText-style conversions can produce the literal "null", so that string is
            // treated as empty too.
            return value.isBlank() || "null".equals(value) ? "" : value;
        }
        Object gui = field(client, "gui");
        Object message = firstNonNull(field(gui, "overlayMessageString"), field(gui, "overlayMessage"), field(gui, "actionBarMessage"));
        // The display time falls back to 0 when no numeric field is found, which makes the method
        // return "".
        int time = intValue(firstNonNull(field(gui, "overlayMessageTime"), field(gui, "overlayRemaining"), field(gui, "actionBarTime")), 0);
        if (message == null || time <= 0) return "";
        Object text = invoke(message, "getString");
        String value = text == null ? String.valueOf(message) : String.valueOf(text);
        return value.isBlank() || "null".equals(value) ? "" : value;
    }

    private static List<String> bossBarLines(Minecraft client) {
        BossBarStats stats = bossBarStats(client);
        if (stats.count() <= 0) return List.of();
        Map<String, String> values = values("boss_bar", "BossBar");
        values.put("count", String.valueOf(stats.count()));
        values.put("title", stats.title());
        values.put("value", stats.title());
        List<String> custom = customLines(state("boss_bar"), values);
        // The default layout shows the count of active bars and the first bar's title.
        return custom != null ? custom : List.of(values.get("label"), stats.count() + " active", stats.title());
    }

    public static List<BossBarInfo> bossBars(Minecraft client) {
        List<BossBarInfo> bars = new ArrayList<>();
        for (BossEvent event : bossBarEvents(client)) {
            // The colour stored here is the ordinal of the event's colour enum, not an ARGB value.
            bars.add(new BossBarInfo(event.getName().getString(), event.getProgress(), event.getColor().ordinal()));
        }
        return List.copyOf(bars);
    }

    /**
     * Finds the boss overlay by reflection, then scans its fields from subclass upward and
     * collects BossEvent values from the first Map-typed field it can read.
     */
    public static List<BossEvent> bossBarEvents(Minecraft client) {
        Object overlay = bossOverlay(client);
        if (overlay == null) return List.of();
        List<BossEvent> events = new ArrayList<>();
        for (Field field : allFields(overlay.getClass())) {
            try {
                field.setAccessible(true);
                Object value = field.get(overlay);
                if (!(value instanceof Map<?, ?> map)) continue;
                for (Object entry : map.values()) {
                    if (entry instanceof BossEvent event) events.add(event);
                }
                // The scan stops after the first readable Map field even if it held no BossEvent,
                // so later map fields are never examined.
                break;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Unreadable fields are skipped.
            }
        }
        return List.copyOf(events);
    }

    private static List<String> arrowLines(Minecraft client) {
        // Counts every stack whose item string contains "arrow", so spectral or tipped arrows
        // count along with plain arrows.
        int count = client.player == null ? 0 : countItemsContaining(client, "arrow");
        Map<String, String> values = values("arrow_count", "Arrow");
        values.put("arrows", String.valueOf(count));
        values.put("count", String.valueOf(count));
        values.put("value", String.valueOf(count));
        List<String> custom = customLines(state("arrow_count"), values);
        return custom != null ? custom : List.of(values.get("label"), String.valueOf(count));
    }

    private static List<String> itemUpdateLines(Minecraft client) {
        // selectedItem never returns null; it returns ItemStack.EMPTY when nothing can be read.
        ItemStack selected = selectedItem(client);
        Map<String, String> values = values("item_update", "Item Update");
        if (selected.isEmpty()) {
            values.put("item", "Empty");
            values.put("count", "0");
            values.put("durability", "-");
            values.put("percent", "-");
            values.put("value", "Empty");
            List<String> custom = customLines(state("item_update"), values);
            return custom != null ? custom : List.of(values.get("label"), "Empty");
        }
        String item = itemName(selected, state("item_update"));
        values.put("item", item);
        values.put("count", String.valueOf(selected.getCount()));
        values.put("value", item);
        List<String> lines = new ArrayList<>();
        lines.add(values.get("label"));
        lines.add(item + " x" + selected.getCount());
        if (selected.isDamageableItem()) {
            int durability = selected.getMaxDamage() - selected.getDamageValue();
            int percent = Math.round(durability * 100.0F / selected.getMaxDamage());
            values.put("durability", durability + "/" + selected.getMaxDamage());
            // Here "percent" holds the bare number without a "%" sign, unlike the armorSlotLines
            // placeholder.
            values.put("percent", String.valueOf(percent));
            lines.add(durabilityBar(percent) + " " + percent + "%");
        } else {
            values.put("durability", "-");
            values.put("percent", "-");
        }
        List<String> custom = customLines(state("item_update"), values);
        return custom != null ? custom : lines;
    }

    private static List<String> packDisplayLines(Minecraft client) {
        List<String> packs = selectedPackNames(client);
        Map<String, String> values = values("pack_display", "Pack Display");
        values.put("count", String.valueOf(packs.size()));
        // The placeholder lists every pack; only the default layout is capped.
        values.put("packs", packs.isEmpty() ? "Default" : String.join(", ", packs));
        values.put("value", values.get("packs"));
        List<String> custom = customLines(state("pack_display"), values);
        if (custom != null) return custom;
        List<String> lines = new ArrayList<>();
        lines.add(values.get("label"));
        if (packs.isEmpty()) {
            lines.add("Default");
        } else {
            // At most four names are listed; six packs give four lines and "+2 more".
            for (int i = 0; i < Math.min(4, packs.size()); i++) lines.add(packs.get(i));
            if (packs.size() > 4) lines.add("+" + (packs.size() - 4) + " more");
        }
        return lines;
    }

    private static List<String> reachLines(Minecraft client, CpsTracker cps) {
        // Each reach is read by trying the listed method names in order; 3.0 is used if none
        // yields a number.
        double attackReach = reachValue(client, "entityInteractionRange", "getEntityReach", "getAttackReach", "getPickRange");
        double blockReach = reachValue(client, "blockInteractionRange", "getBlockReach", "getPickRange");
        boolean measured = cps != null && cps.hasReachMeasurement();
        // Until the tracker has measured a hit, the last reach reads "0.00".
        String lastReach = measured ? format(cps.lastReachBlocks(), 2) : "0.00";
        Map<String, String> values = values("reach", "Reach");
        values.put("attack", format(attackReach, 2));
        values.put("max", values.get("attack"));
        values.put("block", format(blockReach, 2));
        values.put("reach", lastReach);
        values.put("last", lastReach);
        // The age goes from milliseconds to seconds with one decimal, so 1500 ms becomes "1.5".
        values.put("age", measured ? format(cps.reachAgeMillis() / 1000.0D, 1) : "0.0");
        values.put("value", lastReach);
        List<String> custom = customLines(state("reach"), values);
        return custom != null ? custom : List.of(values.get("label"), lastReach + " blocks");
    }

    private static List<String> playerCountLines(Minecraft client) {
        int count = onlinePlayerCount(client);
        Map<String, String> values = values("player_count", "PlayerCount");
        values.put("players", String.valueOf(count));
        values.put("count", String.valueOf(count));
        values.put("value", String.valueOf(count));
        List<String> custom = customLines(state("player_count"), values);
        return custom != null ? custom : List.of(values.get("label"), String.valueOf(count));
    }

    private static List<String> crosshairLines() {
        Map<String, String> values = values("crosshair", "Crosshair");
        VWidgetsConfig.WidgetState state = state("crosshair");
        // Adds one to the stored preset, so a stored 0 displays as "Preset 1".
        int preset = state == null ? 1 : state.crosshairPreset + 1;
        values.put("preset", String.valueOf(preset));
        values.put("value", "Preset " + preset);
        List<String> custom = customLines(state, values);
        return custom != null ? custom : List.of(values.get("label"), "Preset " + preset);
    }

    private static List<String> memoryLines() {
        VWidgetsConfig.WidgetState state = state("memory");
        Runtime runtime = Runtime.getRuntime();
        // Integer division by 1024 twice gives whole mebibytes, truncated toward zero.
        long used = (runtime.totalMemory() - runtime.freeMemory()) / 1024L / 1024L;
        long max = runtime.maxMemory() / 1024L / 1024L;
        // For example 512 MB used of 2048 MB max gives 25; a non-positive max gives 0 and avoids
        // division by zero.
        int percent = max <= 0 ? 0 : Math.round(used * 100.0F / max);
        Map<String, String> values = values("memory", "Memory");
        values.put("used", String.valueOf(used));
        values.put("max", String.valueOf(max));
        values.put("percent", String.valueOf(percent));
        values.put("value", used + " MB");
        List<String> custom = customLines(state, values);
        if (custom != null) return custom;
        List<String> lines = new ArrayList<>();
        lines.add(values.get("label"));
        lines.add(state != null && !state.showMaxValue ? used + " MB" : used + " / " + max + " MB");
        if (state == null || state.showPercent) lines.add(percent + "%");
        return lines;
    }

    private static String itemName(ItemStack stack, VWidgetsConfig.WidgetState state) {
        String name = stack.getHoverName().getString();
        // Names are shortened by default; only a state with shortArmorNames off keeps them whole.
        if (state != null && !state.shortArmorNames) return name;
        // Names over 14 characters keep 13 and gain a dot, so "Diamond Chestplate" becomes
        // "Diamond Chest.".
        return name.length() <= 14 ? name : name.substring(0, 13) + ".";
    }

    private static String durabilityBar(int percent) {
        // Each mark stands for 20%, rounded, so 72% gives 4 marks ("[||||.]") and 50% rounds 2.5
        // up to 3 ("[|||..]").
        int filled = clamp(Math.round(percent / 20.0F), 0, 5);
        return "[" + "|".repeat(filled) + ".".repeat(5 - filled) + "]";
    }

    /**
     * Sums stack counts over every inventory slot whose item string equals the key, ignoring case;
     * a null or blank key gives 0.
     */
    private static int countItems(Minecraft client, String selectedKey) {
        if (client == null || client.player == null || selectedKey == null || selectedKey.isBlank()) return 0;
        var inventory = client.player.getInventory();
        int count = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) {
                String itemKey = stack.getItem().toString().toLowerCase(Locale.ROOT);
                if (itemKey.equals(selectedKey.toLowerCase(Locale.ROOT))) count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Like countItems, but it counts stacks whose lowercased item string contains the lowercased
     * fragment.
     */
    private static int countItemsContaining(Minecraft client, String keyPart) {
        if (client == null || client.player == null || keyPart == null || keyPart.isBlank()) return 0;
        var inventory = client.player.getInventory();
        String needle = keyPart.toLowerCase(Locale.ROOT);
        int count = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty() && stack.getItem().toString().toLowerCase(Locale.ROOT).contains(needle)) count += stack.getCount();
        }
        return count;
    }

    /**
     * Counts slots by reflection: total counts only slots whose getItem result is an ItemStack,
     * and used counts the non-empty ones; e.g. 18 used of 36 gives 50%.
     */
    private static InventoryStats inventoryStats(Minecraft client) {
        if (client.player == null) return new InventoryStats(0, 0, 0, 0);
        Object inventory = invoke(client.player, "getInventory");
        if (inventory == null) return new InventoryStats(0, 0, 0, 0);
        int size = intValue(invoke(inventory, "getContainerSize"), 0);
        int used = 0;
        int total = 0;
        for (int i = 0; i < size; i++) {
            // Explicit int.class is passed because the simpler invoke overload would look up
            // getItem(Integer) and find nothing.
            Object value = invoke(inventory, "getItem", new Class<?>[]{int.class}, i);
            if (!(value instanceof ItemStack stack)) continue;
            total++;
            if (!stack.isEmpty()) used++;
        }
        int free = Math.max(0, total - used);
        int percent = total <= 0 ? 0 : Math.round(used * 100.0F / total);
        return new InventoryStats(used, free, total, percent);
    }

    /**
     * The first element is the objective title ("Sidebar" if blank), and the rest are score lines,
     * with at most 12 non-blank entries kept.
     */
    private static List<String> readScoreboard(Minecraft client) {
        if (client.level == null) return List.of();
        Object scoreboard = invokeAny(client.level, "getScoreboard");
        if (scoreboard == null) scoreboard = field(client.level, "scoreboard");
        Object objective = sidebarObjective(scoreboard);
        if (scoreboard == null || objective == null) return List.of();
        List<String> lines = new ArrayList<>();
        String title = componentText(firstNonNull(invokeAny(objective, "getDisplayName", "displayName"), invokeAny(objective, "getName", "name")));
        lines.add(title.isBlank() || "null".equals(title) ? "Sidebar" : title);
        // The objective is passed as the single argument, and the first method whose name and
        // parameter types fit is called.
        Object entries = invokeFlexible(scoreboard, List.of("listPlayerScores", "getPlayerScores", "getPlayerScoresForObjective"), objective);
        if (entries instanceof Iterable<?> iterable) {
            int index = 0;
            for (Object entry : iterable) {
                String line = scoreLine(entry);
                if (!line.isBlank()) {
                    lines.add(line);
                    index++;
                }
                if (index >= 12) break;
            }
        }
        return lines;
    }

    /**
     * Tries one-argument display-slot lookups with an argument built from each method's parameter
     * type, returning the first non-null result; then falls back to zero-argument getters.
     */
    private static Object sidebarObjective(Object scoreboard) {
        if (scoreboard == null) return null;
        for (Method method : allMethods(scoreboard.getClass())) {
            if (!List.of("getDisplayObjective", "getObjectiveForSlot", "getDisplaySlot").contains(method.getName())) continue;
            if (method.getParameterCount() != 1) continue;
            // A null argument means the parameter type is not supported, and the method is
            // skipped.
            Object argument = sidebarArgument(method.getParameterTypes()[0]);
            if (argument == null) continue;
            try {
                method.setAccessible(true);
                Object value = method.invoke(scoreboard, argument);
                if (value != null) return value;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Try the next matching method.
            }
        }
        return invokeAny(scoreboard, "getSidebarObjective", "getDisplayObjective");
    }

    /**
     * An int parameter gets 1. An enum gets the first constant whose lowercased name contains
     * "sidebar", or its first constant if none does; any other type gets null.
     */
    private static Object sidebarArgument(Class<?> type) {
        if (type == int.class || type == Integer.class) return 1;
        if (type.isEnum()) {
            Object[] constants = type.getEnumConstants();
            for (Object constant : constants) {
                String name = String.valueOf(constant).toLowerCase(Locale.ROOT);
                if (name.contains("sidebar")) return constant;
            }
            return constants.length == 0 ? null : constants[0];
        }
        return null;
    }

    private static String scoreLine(Object entry) {
        // The owner is looked up through several method and field names; if the text is blank or
        // "null", the entry's own toString is used.
        Object ownerValue = firstNonNull(invokeAny(entry, "owner", "getOwner", "getOwnerName", "getPlayerName", "ownerName"), field(entry, "owner"), field(entry, "ownerName"));
        String owner = componentText(ownerValue);
        if (owner.isBlank() || "null".equals(owner)) owner = String.valueOf(entry);
        Object scoreValue = firstNonNull(invokeAny(entry, "value", "score", "getScore", "getValue"), field(entry, "value"), field(entry, "score"));
        // A numeric score is appended as an int, e.g. owner "Alpha" with score 5 gives "Alpha 5";
        // otherwise only the owner is shown.
        if (scoreValue instanceof Number number) return owner + " " + number.intValue();
        return owner;
    }

    private static BossBarStats bossBarStats(Minecraft client) {
        List<BossBarInfo> bars = bossBars(client);
        // The title comes from the first bar only; with no bars the count is 0 and the title is
        // "None".
        if (!bars.isEmpty()) return new BossBarStats(bars.size(), bars.getFirst().title());
        return new BossBarStats(0, "None");
    }

    private static Object bossOverlay(Minecraft client) {
        Object gui = field(client, "gui");
        return firstNonNull(invokeAny(gui, "getBossOverlay", "bossOverlay"), field(gui, "bossOverlay"));
    }

    private static BossBarInfo bossBarInfo(Object entry) {
        if (entry == null) return null;
        String title = bossTitle(entry, "Boss");
        // Progress defaults to 1.0 when unreadable and is clamped to 0..1.
        float progress = clampFloat(floatValue(invokeAny(entry, "getProgress", "progress"), 1.0f), 0.0f, 1.0f);
        int color = bossColor(invokeAny(entry, "getColor", "color"));
        return new BossBarInfo(title, progress, color);
    }

    private static String firstEntryName(Iterable<?> entries, String fallback) {
        // Returns the first entry's title, or the fallback for an empty iterable.
        for (Object entry : entries) return bossTitle(entry, fallback);
        return fallback;
    }

    private static String bossTitle(Object entry, String fallback) {
        Object title = firstNonNull(invokeAny(entry, "getName", "name", "getDisplayName", "displayName"), field(entry, "name"), field(entry, "displayName"));
        String value = componentText(title);
        return value.isBlank() || "null".equals(value) ? fallback : value;
    }

    /**
     * Matches colour names by substring in a fixed order and returns opaque ARGB ints;
     * unrecognised names get the same value as pink.
     */
    private static int bossColor(Object color) {
        String name = String.valueOf(color).toUpperCase(Locale.ROOT);
        if (name.contains("PINK")) return 0xFFFF5BD6;
        if (name.contains("BLUE")) return 0xFF5B8CFF;
        if (name.contains("RED")) return 0xFFFF4F5E;
        if (name.contains("GREEN")) return 0xFF41D37A;
        if (name.contains("YELLOW")) return 0xFFFFD166;
        if (name.contains("PURPLE")) return 0xFFB084F5;
        if (name.contains("WHITE")) return 0xFFFFFFFF;
        return 0xFFFF5BD6;
    }

    private static List<String> selectedPackNames(Minecraft client) {
        Object repository = firstNonNull(invokeAny(client, "getResourcePackRepository", "getPackRepository", "getResourcePackManager"), field(client, "resourcePackRepository"), field(client, "resourcePackManager"));
        // Nothing found at either step leaves selected null, and an empty list is returned.
        Object selected = repository == null ? null : firstNonNull(invokeAny(repository, "getSelectedPacks", "getSelectedIds", "getEnabledPacks", "getSelected"), field(repository, "selected"));
        List<String> names = new ArrayList<>();
        if (selected instanceof Iterable<?> iterable) {
            for (Object pack : iterable) {
                String name = packName(pack);
                // Duplicate names are dropped while first-seen order is kept.
                if (!name.isBlank() && !names.contains(name)) names.add(name);
            }
        }
        return names;
    }

    private static String packName(Object pack) {
        // Falls back from title to id to the pack object itself, so some text is always produced.
        Object title = firstNonNull(invokeAny(pack, "getTitle", "title", "getDisplayName", "displayName"), invokeAny(pack, "getId", "id"), pack);
        String value = componentText(title);
        int marker = value.indexOf("@");
        // Cuts at the first "@" only when it is not the first character, e.g. "name@2" becomes
        // "name".
        if (marker > 0) value = value.substring(0, marker);
        // Names over 28 characters keep 27 and gain a dot.
        return value.length() <= 28 ? value : value.substring(0, 27) + ".";
    }

    private static double reachValue(Minecraft client, String... methods) {
        if (client.player == null) return 3.0D;
        for (String method : methods) {
            Object value = invokeAny(client.player, method);
            if (value instanceof Number number) return number.doubleValue();
        }
        // If no name works on the player, the same names are tried on the game mode object,
        // reached by field or method.
        Object gameModeValue = firstNonNull(field(client, "gameMode"), invokeAny(client, "gameMode", "getGameMode"));
        for (String method : methods) {
            Object value = invokeAny(gameModeValue, method);
            if (value instanceof Number number) return number.doubleValue();
        }
        return 3.0D;
    }

    private static ItemStack selectedItem(Minecraft client) {
        if (client.player == null) return ItemStack.EMPTY;
        Object inventory = invoke(client.player, "getInventory");
        // Prefers a direct selected-item getter or field; otherwise it reads the inventory slot at
        // selectedSlot.
        Object selected = firstNonNull(invokeAny(inventory, "getSelectedItem", "selectedItem"), field(inventory, "selectedItem"));
        if (selected instanceof ItemStack stack) return stack;
        Object selectedStack = invoke(inventory, "getItem", new Class<?>[]{int.class}, selectedSlot(client));
        return selectedStack instanceof ItemStack itemStack ? itemStack : ItemStack.EMPTY;
    }

    private static int selectedSlot(Minecraft client) {
        if (client.player == null) return 0;
        Object inventory = invoke(client.player, "getInventory");
        Object slot = firstNonNull(invokeAny(inventory, "getSelectedSlot", "selectedSlot"), field(inventory, "selected"), field(inventory, "selectedSlot"));
        // The slot is clamped to 0..8, and 0 is used when no numeric slot is found.
        return slot instanceof Number number ? clamp(number.intValue(), 0, 8) : 0;
    }

    private static int onlinePlayerCount(Minecraft client) {
        Object connection = client.getConnection();
        Object players = firstNonNull(invokeAny(connection, "getOnlinePlayers", "getListedOnlinePlayers", "getPlayerInfoMap"), field(connection, "listedPlayers"), field(connection, "playerInfoMap"));
        // A map gives its size and an iterable is counted one by one; if neither is found, this
        // reports 1 when a player exists and 0 otherwise.
        if (players instanceof Map<?, ?> map) return map.size();
        if (players instanceof Iterable<?> iterable) {
            int count = 0;
            for (Object ignored : iterable) count++;
            return count;
        }
        return client.player == null ? 0 : 1;
    }

    /**
     * A configured item key, lowercased, wins, labelled by its item name or the raw key. Otherwise
     * the main-hand item is used, and with neither the key is blank and the label is "No Item".
     */
    private static ItemCounterTarget itemCounterTarget(Minecraft client, VWidgetsConfig.WidgetState state) {
        String configuredItem = state == null ? "" : state.itemCounterItem;
        String configuredName = state == null ? "" : state.itemCounterItemName;
        if (configuredItem != null && !configuredItem.isBlank()) {
            return new ItemCounterTarget(configuredItem.toLowerCase(Locale.ROOT), configuredName != null && !configuredName.isBlank() ? configuredName : configuredItem);
        }
        if (client != null && client.player != null) {
            ItemStack stack = client.player.getMainHandItem();
            if (!stack.isEmpty()) return new ItemCounterTarget(stack.getItem().toString().toLowerCase(Locale.ROOT), itemName(stack, state));
        }
        return new ItemCounterTarget("", "No Item");
    }

    /**
     * Pairs the lowercased key that countItems compares against with the heading text shown for
     * the counter.
     */
    @Environment(EnvType.CLIENT)
    private record ItemCounterTarget(String itemKey, String label) {
    }

    /**
     * Uses the display name if it is non-blank; otherwise it takes the last dotted part of the
     * description id and humanizes it, so "a.b.night_vision" becomes "Night Vision"; failing both,
     * it returns "Effect".
     */
    private static String effectName(Object effect) {
        Object name = invoke(effect, "getDisplayName");
        String text = name == null ? "" : componentText(name);
        if (!text.isBlank()) return text;
        Object holder = invoke(effect, "getEffect");
        Object value = holder == null ? null : invoke(holder, "value");
        Object description = value == null ? null : invoke(value, "getDescriptionId");
        if (description != null) {
            String raw = String.valueOf(description);
            int dot = raw.lastIndexOf('.');
            return humanize(dot >= 0 ? raw.substring(dot + 1) : raw);
        }
        return "Effect";
    }

    private static String effectDuration(int ticks) {
        // Whole seconds are shown as m:ss, so 1250 ticks are 62 s and show "1:02". Negative values
        // and anything over 144000 ticks (above 120:00) show "--:--".
        if (ticks < 0 || ticks > 144000) return "--:--";
        int seconds = ticks / 20;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Numerals cover levels 1 to 5; any other level is printed in decimal, so level 6 shows "6".
     */
    private static String roman(int value) {
        return switch (value) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> String.valueOf(value);
        };
    }

    /**
     * Every argument is evaluated before the call, so all reflective lookups passed in run even
     * when the first one succeeds.
     */
    private static Object firstNonNull(Object... values) {
        for (Object value : values) {
            if (value != null) return value;
        }
        return null;
    }

    private static Object field(Object owner, String name) {
        if (owner == null) return null;
        try {
            Field field;
            try {
                // getField finds public fields, including inherited ones; getDeclaredField then
                // looks only at the runtime class itself, so a non-public inherited field yields
                // null.
                field = owner.getClass().getField(name);
            } catch (NoSuchFieldException ignored) {
                field = owner.getClass().getDeclaredField(name);
                field.setAccessible(true);
            }
            return field.get(owner);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Collects declared fields from the given class up through its superclasses, stopping before
     * Object, subclass fields first.
     */
    private static List<Field> allFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        Class<?> current = type;
        while (current != null && current != Object.class) {
            fields.addAll(List.of(current.getDeclaredFields()));
            current = current.getSuperclass();
        }
        return fields;
    }

    private static List<Method> allMethods(Class<?> type) {
        // Public methods, including inherited ones, come first and are tried first by
        // invokeFlexible; declared methods are then appended, so the list can contain duplicates.
        List<Method> methods = new ArrayList<>(List.of(type.getMethods()));
        Class<?> current = type;
        while (current != null && current != Object.class) {
            methods.addAll(List.of(current.getDeclaredMethods()));
            current = current.getSuperclass();
        }
        return methods;
    }

    /**
     * Returns the trimmed string form of a reflectively read field, or "" when the field is absent
     * or null.
     */
    private static String stringField(Object owner, String name) {
        Object value = field(owner, name);
        return value == null ? "" : String.valueOf(value).trim();
    }

    private static Object invoke(Object owner, String name, Object... args) {
        if (owner == null) return null;
        Class<?>[] types = new Class<?>[args.length];
        // Parameter types come from the arguments' runtime classes, so boxed types are used; a
        // method taking a primitive needs the explicit-types overload instead.
        for (int i = 0; i < args.length; i++) types[i] = args[i] == null ? Object.class : args[i].getClass();
        return invoke(owner, name, types, args);
    }

    private static Object invoke(Object owner, String name, Class<?>[] types, Object... args) {
        if (owner == null) return null;
        try {
            // getMethod sees only public methods, and any lookup or invocation failure is reported
            // as null.
            Method method = owner.getClass().getMethod(name, types);
            return method.invoke(owner, args);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Tries each zero-argument name in order; a method that exists but returns null counts as a
     * miss, so the next name is tried.
     */
    private static Object invokeAny(Object owner, String... names) {
        for (String name : names) {
            Object value = invokeFlexible(owner, List.of(name));
            if (value != null) return value;
        }
        return null;
    }

    /**
     * Calls the first method whose name is listed, whose arity matches and whose arguments
     * convert; one that throws is skipped, and the next candidate is tried.
     */
    private static Object invokeFlexible(Object owner, List<String> names, Object... args) {
        if (owner == null) return null;
        for (Method method : allMethods(owner.getClass())) {
            if (!names.contains(method.getName()) || method.getParameterCount() != args.length) continue;
            Object[] converted = convertArguments(method.getParameterTypes(), args);
            if (converted == null) continue;
            try {
                method.setAccessible(true);
                return method.invoke(owner, converted);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Try the next matching method.
            }
        }
        return null;
    }

    /**
     * Returns null when any argument cannot fit. Null fits only reference parameters, instances of
     * the wrapped type pass unchanged, and numbers are converted to numeric primitives, e.g.
     * Integer 1 becomes 1L for a long parameter.
     */
    private static Object[] convertArguments(Class<?>[] types, Object[] args) {
        Object[] converted = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            Class<?> type = types[i];
            if (arg == null) {
                if (type.isPrimitive()) return null;
                converted[i] = null;
                continue;
            }
            if (wrap(type).isInstance(arg)) {
                converted[i] = arg;
                continue;
            }
            if (type.isPrimitive() && arg instanceof Number number) {
                Object typed = switch (type.getName()) {
                    case "int" -> number.intValue();
                    case "long" -> number.longValue();
                    case "float" -> number.floatValue();
                    case "double" -> number.doubleValue();
                    case "short" -> number.shortValue();
                    case "byte" -> number.byteValue();
                    // Only boolean and char primitives reach this default, so a Number is never
                    // converted to them.
                    default -> null;
                };
                if (typed != null) {
                    converted[i] = typed;
                    continue;
                }
            }
            return null;
        }
        return converted;
    }

    private static Class<?> wrap(Class<?> type) {
        // Maps a primitive class to its box so isInstance can test boxed arguments; reference
        // types are returned unchanged.
        if (!type.isPrimitive()) return type;
        return switch (type.getName()) {
            case "boolean" -> Boolean.class;
            case "byte" -> Byte.class;
            case "short" -> Short.class;
            case "int" -> Integer.class;
            case "long" -> Long.class;
            case "float" -> Float.class;
            case "double" -> Double.class;
            case "char" -> Character.class;
            default -> Void.class;
        };
    }

    /**
     * Any non-Number, including null, yields the fallback; larger numbers are narrowed with
     * intValue.
     */
    private static int intValue(Object value, int fallback) {
        return value instanceof Number number ? number.intValue() : fallback;
    }

    private static float floatValue(Object value, float fallback) {
        return value instanceof Number number ? number.floatValue() : fallback;
    }

    private static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Uses a public getString when there is one, else toString; a null component becomes the
     * string "null", which is why callers also test for "null".
     */
    private static String componentText(Object component) {
        Object text = invoke(component, "getString");
        return text == null ? String.valueOf(component) : String.valueOf(text);
    }

    /**
     * Replaces underscores with spaces and capitalises the first letter and each letter after a
     * space, leaving other letters untouched, so "dark_forest" becomes "Dark Forest"; blank input
     * gives "Effect".
     */
    private static String humanize(String value) {
        String cleaned = value.replace('_', ' ').trim();
        if (cleaned.isEmpty()) return "Effect";
        StringBuilder builder = new StringBuilder(cleaned.length());
        boolean uppercase = true;
        for (int i = 0; i < cleaned.length(); i++) {
            char c = cleaned.charAt(i);
            builder.append(uppercase ? Character.toUpperCase(c) : c);
            uppercase = c == ' ';
        }
        return builder.toString();
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Slot counts for the inventory widget, where free never goes below zero and percent is the
     * rounded used share.
     */
    @Environment(EnvType.CLIENT)
    private record InventoryStats(int used, int free, int total, int percent) {
    }

    /**
     * Number of active boss bars and the title of the first one, or 0 and "None".
     */
    @Environment(EnvType.CLIENT)
    private record BossBarStats(int count, String title) {
    }

    /**
     * Public snapshot of one boss bar with its title text, progress and an int colour.
     */
    @Environment(EnvType.CLIENT)
    public record BossBarInfo(String title, float progress, int color) {
    }

    /**
     * Public snapshot of one effect: its holder, a display name with level numeral, a formatted
     * timer, the raw remaining ticks and the effect's colour.
     */
    @Environment(EnvType.CLIENT)
    public record EffectInfo(Holder<MobEffect> effect, String name, String duration, int remainingTicks, int color) {
    }

    /**
     * Null without config. normalize() runs on the shared state object on every read, so producers
     * always see normalized values.
     */
    private static VWidgetsConfig.WidgetState state(String id) {
        if (VWidgetsClient.config() == null) return null;
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(id);
        if (state != null) state.normalize();
        return state;
    }

    private static String label(String id, String fallback) {
        VWidgetsConfig.WidgetState state = state(id);
        // A blank or missing customLabel falls back to the given default.
        return state == null || state.customLabel == null || state.customLabel.isBlank() ? fallback : state.customLabel;
    }

    private static Map<String, String> values(String id, String fallbackLabel) {
        // The LinkedHashMap keeps insertion order, so "label" is always substituted first in
        // customLines.
        Map<String, String> values = new LinkedHashMap<>();
        values.put("label", label(id, fallbackLabel));
        return values;
    }

    private static List<String> customLines(VWidgetsConfig.WidgetState state, Map<String, String> values) {
        if (state == null || state.customFormat == null || state.customFormat.isBlank()) return null;
        List<String> lines = new ArrayList<>();
        // Lines are separated by "|". The -1 keeps trailing empty parts, which the blank check
        // then drops, so "{label}: {fps}|" with 60 FPS gives the single line "FPS: 60".
        for (String rawLine : state.customFormat.split("\\|", -1)) {
            String line = rawLine;
            // Substitution runs key by key in map order. Unknown placeholders stay literal, and a
            // substituted value that contains "{key}" can be replaced again by a later key.
            for (var entry : values.entrySet()) line = line.replace("{" + entry.getKey() + "}", entry.getValue());
            if (!line.isBlank()) lines.add(line);
        }
        return lines.isEmpty() ? null : lines;
    }

    private static String format(double value, int decimals) {
        // Decimals are clamped to 0..3, and Locale.ROOT keeps a dot separator, e.g.
        // format(3.14159, 2) gives "3.14" and format(1.5, 0) gives "2".
        return String.format(Locale.ROOT, "%." + Math.max(0, Math.min(3, decimals)) + "f", value);
    }

    private static String biomeName(Minecraft client, BlockPos pos) {
        if (client.level == null) return "Unknown";
        // Shows the humanized path of the biome key, e.g. "dark_forest" becomes "Dark Forest"; a
        // biome without a key shows "Custom Biome", and no world shows "Unknown".
        return client.level.getBiome(pos).unwrapKey().map(key -> humanize(key.identifier().getPath())).orElse("Custom Biome");
    }
}
