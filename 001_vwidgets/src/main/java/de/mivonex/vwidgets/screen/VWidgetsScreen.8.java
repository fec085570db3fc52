package de.mivonex.vwidgets.screen;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.FirstPersonOverlaySettings;
import de.mivonex.vwidgets.hud.WidgetDefinition;
import de.mivonex.vwidgets.hud.WidgetRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class VWidgetsScreen extends class_437 {
    @Environment(EnvType.CLIENT)
    private enum ColorTarget {
        ACCENT("Accent"), TEXT("Text"), PANEL("Panel"), GRADIENT_START("Grad A"), GRADIENT_END("Grad B");

        private final String label;

        ColorTarget(String label) {
            this.label = label;
        }
    }

    private WidgetDefinition selected;
    private WidgetDefinition dragging;
    private WidgetDefinition resizing;
    private String categoryFilter = "All";
    private boolean activeOnly;
    private class_342 searchBox;
    private boolean settingsOpen;
    private WidgetDefinition settingsWidget;
    private WidgetDefinition contextWidget;
    private ColorTarget colorTarget = ColorTarget.ACCENT;

    private int settingsX;
    private int settingsY;
    private int settingsW;
    private int settingsH;
    private class_342 labelBox;
    private class_342 formatBox;
    private class_342 profileBox;
    private boolean colorEditorOpen;
    private int sidebarX;
    private int sidebarY;
    private int sidebarW;
    private int sidebarH;
    private int libraryScroll;
    private int settingsScroll;
    private UndoState undoState;

    private static String iconLabel(WidgetDefinition definition) {
        if (WidgetRegistry.isItemCounter(definition.id())) {
            return "I";
        }
        return switch (definition.id()) {
            case "fps" -> "F";
            case "cps" -> "C";
            case "ping" -> "P";
            case "coords" -> "X";
            case "armor" -> "A";
            case "armor_helmet" -> "^";
            case "armor_chest" -> "[]";
            case "armor_legs" -> "||";
            case "armor_boots" -> "__";
            case "held_item" -> "H";
            case "offhand" -> "L";
            case "memory" -> "M";
            case "direction" -> "D";
            case "world_time" -> "T";
            case "clock" -> "CL";
            case "date" -> "DT";
            case "biome" -> "B";
            case "tps" -> "TPS";
            case "inventory" -> "INV";
            case "scoreboard" -> "SB";
            case "crosshair" -> "+";
            case "action_bar" -> "AB";
            case "boss_bar" -> "BB";
            case "arrow_count" -> "AR";
            case "item_update" -> "UP";
            case "pack_display" -> "PK";
            case "reach" -> "R";
            case "player_count" -> "PC";
            case "speed" -> "S";
            case "sprint" -> ">>";
            case "shield_overlay" -> "SH";
            case "fire_overlay" -> "FI";
            case "tnt_countdown" -> "TNT";
            case "keystrokes" -> "K";
            case "effects" -> "E";
            case "combo" -> "H";
            case "server_ip" -> "IP";
            default -> definition.title().substring(0, 1);
        };
    }

    private List<WidgetDefinition> filteredDefinitions() {
        List<WidgetDefinition> definitions = VWidgetsClient.widgets().definitions();
        String query = searchBox == null ? "" : searchBox.method_1882().toLowerCase(Locale.ROOT).trim();
        List<WidgetDefinition> filtered = new ArrayList<>();
        for (WidgetDefinition definition : definitions) {
            boolean matchesSearch = query.isBlank()
                    || definition.title().toLowerCase(Locale.ROOT).contains(query)
                    || definition.id().toLowerCase(Locale.ROOT).contains(query);
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
            boolean matchesActive = !activeOnly || (state != null && state.enabled);
            if (matchesSearch && matchesCategory(definition) && matchesActive) {
                filtered.add(definition);
            }
        }
        return filtered;
    }

    private boolean matchesCategory(WidgetDefinition definition) {
        if ("All".equals(categoryFilter)) {
            return true;
        }
        return categoryFilter.equals(widgetCategory(definition.id()));
    }

    private static String widgetCategory(String id) {
        if (WidgetRegistry.isItemCounter(id)) return "PvP";
        return switch (id) {
            case "cps", "keystrokes", "combo", "reach", "crosshair", "armor",
                 "armor_helmet", "armor_chest", "armor_legs", "armor_boots",
                 "held_item", "offhand", "arrow_count", "sprint" -> "PvP";
            case "memory", "inventory", "pack_display", "item_update", "effects", "tnt_countdown" -> "System";
            case "scoreboard", "action_bar", "boss_bar", "shield_overlay", "fire_overlay" -> "Vanilla";
            default -> "Info";
        };
    }

    private int activeCount() {
        int active = 0;
        for (WidgetDefinition definition : VWidgetsClient.widgets().definitions()) {
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
            if (state != null && state.enabled) active++;
        }
        return active;
    }

    private void openSettings(WidgetDefinition definition) {
        settingsOpen = true;
        settingsWidget = definition;
        settingsScroll = 0;
        colorEditorOpen = false;
        if (definition != null) {
            selected = definition;
            if (labelBox != null) {
                VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
                labelBox.method_1852(state == null ? "" : state.customLabel);
                labelBox.method_1862(true);
            }
            if (formatBox != null) {
                VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
                formatBox.method_1852(state == null ? "" : state.customFormat);
                formatBox.method_1862(true);
            }
        } else {
            if (labelBox != null) {
                labelBox.method_25365(false);
                labelBox.method_1862(false);
                if (formatBox != null) {
                    formatBox.method_25365(false);
                    formatBox.method_1862(false);
                }
            }
        }
    }

    private void resetCurrentWidget() {
        if (settingsWidget == null) {
            return;
        }

        captureUndo();
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().resetWidget(settingsWidget);
        selected = settingsWidget;
        dragging = null;
        resizing = null;
        colorTarget = ColorTarget.ACCENT;
        colorEditorOpen = false;
        if (labelBox != null) {
            labelBox.method_1852(state.customLabel);
        }
        if (formatBox != null) {
            formatBox.method_1852(state.customFormat);
        }
        VWidgetsClient.saveConfig();
    }

    private boolean createItemCounterFromHand() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null) {
            return true;
        }

        class_1799 stack = minecraft.field_1724.method_6047();
        if (stack.method_7960()) {
            selected = VWidgetsClient.widgets().byId("item_counter");
            return true;
        }

        captureUndo();
        VWidgetsConfig.WidgetState state = new VWidgetsConfig.WidgetState();
        state.enabled = true;
        state.x = 252;
        state.y = 92;
        state.scale = 1.0f;
        state.itemCounterItem = stack.method_7909().toString().toLowerCase(Locale.ROOT);
        state.itemCounterItemName = stack.method_7964().getString();
        state.customLabel = state.itemCounterItemName;
        state.normalize();

        String id = uniqueItemCounterId(state.itemCounterItem);
        VWidgetsClient.config().widgets.put(id, state);
        WidgetDefinition definition = VWidgetsClient.widgets().byId(id);
        selected = definition;
        if (definition != null) {
            resolveWidgetCollision(definition);
        }
        VWidgetsClient.saveConfig();
        return true;
    }

    private static String uniqueItemCounterId(String itemKey) {
        String base = itemKey == null ? "item" : itemKey.toLowerCase(Locale.ROOT);
        int colon = base.indexOf(':');
        if (colon >= 0 && colon < base.length() - 1) {
            base = base.substring(colon + 1);
        }
        base = base.replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
        if (base.isBlank()) {
            base = "item";
        }

        String id = "item_counter_" + base;
        int index = 2;
        while (VWidgetsClient.config().widgets.containsKey(id)) {
            id = "item_counter_" + base + "_" + index;
            index++;
        }
        return id;
    }

    private void deleteDynamicWidget(WidgetDefinition definition) {
        captureUndo();
        VWidgetsClient.config().deleteWidget(definition.id());
        if (sameWidget(selected, definition)) {
            selected = null;
        }
        if (sameWidget(dragging, definition)) {
            dragging = null;
        }
        if (sameWidget(resizing, definition)) {
            resizing = null;
        }
        if (sameWidget(settingsWidget, definition)) {
            settingsOpen = false;
            settingsWidget = null;
        }
        contextWidget = null;
        VWidgetsClient.saveConfig();
    }

    private static boolean sameWidget(WidgetDefinition first, WidgetDefinition second) {
        return first != null && second != null && first.id().equals(second.id());
    }

    private void captureUndo() {
        undoState = UndoState.capture(VWidgetsClient.config());
    }

    private void restoreUndo() {
        if (undoState == null) {
            return;
        }
        undoState.restore(VWidgetsClient.config());
        undoState = null;
        syncSettingInputs();
        VWidgetsClient.saveConfig();
    }

    private void syncSettingInputs() {
        if (settingsWidget == null) {
            return;
        }
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(settingsWidget.id());
        if (state == null) {
            return;
        }
        if (labelBox != null) {
            labelBox.method_1852(state.customLabel);
        }
        if (formatBox != null) {
            formatBox.method_1852(state.customFormat);
        }
    }

    private boolean insideSettingsPanel(int mouseX, int mouseY) {
        return settingsOpen && inside(mouseX, mouseY, settingsX, settingsY, settingsW, settingsH);
    }

    private void updateInputVisibility(int contentY) {
        if (settingsWidget == null || colorEditorOpen) {
            return;
        }

        if (WidgetRegistry.isWorldAddon(settingsWidget.id())) {
            if (labelBox != null) labelBox.method_1862(false);
            if (formatBox != null) formatBox.method_1862(false);
            return;
        }

        if (FirstPersonOverlaySettings.isOverlay(settingsWidget.id())) {
            if (labelBox != null) labelBox.method_1862(false);
            if (formatBox != null) formatBox.method_1862(false);
            return;
        }

        if (labelBox != null) labelBox.method_1862(settingRowVisible(contentY));
        if (formatBox != null) formatBox.method_1862(settingRowVisible(contentY + 31));
    }

    private int settingsContentTop() {
        return settingsY + 34;
    }

    private int settingsContentBottom() {
        return settingsY + settingsH;
    }

    private int settingsViewportHeight() {
        return Math.max(0, settingsContentBottom() - settingsContentTop());
    }

    private int maxSettingsScroll() {
        return Math.max(0, settingsContentHeight() - settingsViewportHeight());
    }

    private int maxLibraryScroll() {
        int columns = 1;
        int count = filteredDefinitions().size();
        int rows = count == 0 ? 0 : (count + columns - 1) / columns;
        int contentHeight = rows == 0 ? 0 : rows * 27 - 2;
        int visibleHeight = Math.max(0, libraryListBottomY() - libraryListStartY());
        return Math.max(0, contentHeight - visibleHeight);
    }

    private int libraryListHeaderY() {
        int rows = Math.max(1, profileNames().size());
        return profileRowsStartY() + rows * 27 + 36;
    }

    private int libraryListStartY() {
        return libraryListHeaderY() + 32;
    }

    private int libraryListBottomY() {
        return sidebarY + sidebarH - 41;
    }

    private int profileCreateX() {
        return sidebarX + 10;
    }

    private int profileCreateY() {
        return sidebarY + 67;
    }

    private int profileCreateInputW() {
        return sidebarW - 20 - 22 - 5;
    }

    private int profileCreateAddX() {
        return profileCreateX() + profileCreateInputW() + 5;
    }

    private int profileInputX() {
        return profileCreateX() + 7;
    }

    private int profileInputY() {
        return profileCreateY() + Math.max(1, (18 - field_22793.field_2000) / 2);
    }

    private int profileInputW() {
        return Math.max(40, profileCreateInputW() - 12);
    }

    private int profileRowsStartY() {
        return profileCreateY() + 18 + 5;
    }

    private int categoryFiltersY() {
        int rows = Math.max(1, profileNames().size());
        return profileRowsStartY() + rows * 27 + 8;
    }
    private List<String> profileNames() {
        List<String> names = new ArrayList<>();
        for (String name : VWidgetsClient.config().layoutPresets.keySet()) {
            addProfileName(names, name);
        }

        return names;
    }

    private void addProfileName(List<String> names, String name) {
        String cleaned = cleanProfileName(name);
        if (cleaned.isBlank() || VWidgetsConfig.isLegacyDefaultProfile(cleaned)) {
            return;
        }

        for (String existing : names) {
            if (existing.equalsIgnoreCase(cleaned)) {
                return;
            }
        }

        names.add(cleaned);
    }

    private void createProfileFromInput() {
        if (profileBox == null) {
            return;
        }

        String name = cleanProfileName(profileBox.method_1882());
        if (name.isBlank()) {
            return;
        }

        VWidgetsClient.config().saveLayoutPreset(existingProfileName(name));
        VWidgetsClient.saveConfig();
        profileBox.method_1852("");
        profileBox.method_25365(false);
    }

    private String existingProfileName(String name) {
        for (String existing : VWidgetsClient.config().layoutPresets.keySet()) {
            if (existing.equalsIgnoreCase(name)) {
                return existing;
            }
        }

        return name;
    }

    private String cleanProfileName(String name) {
        if (name == null) {
            return "";
        }

        String cleaned = name.trim().replaceAll("\\s+", " ");
        return cleaned.length() <= 24 ? cleaned : cleaned.substring(0, 24).trim();
    }

    private String fitText(String text, int maxWidth) {
        if (field_22793.method_1727(text) <= maxWidth) {
            return text;
        }

        String value = text;
        while (value.length() > 1 && field_22793.method_1727(value + ".") > maxWidth) {
            value = value.substring(0, value.length() - 1);
        }
        return value + ".";
    }

    private void clampLibraryScroll() {
        libraryScroll = clamp(libraryScroll, 0, maxLibraryScroll());
    }

    private void clampSettingsScroll() {
        settingsScroll = clamp(settingsScroll, 0, maxSettingsScroll());
    }

    private int settingsContentHeight() {
        if (!settingsOpen) {
            return 220;
        }

        if (colorEditorOpen) {
            return 220;
        }

        if (settingsWidget == null) {
            return 493 + profileNames().size() * 31;
        }

        if (WidgetRegistry.isWorldAddon(settingsWidget.id())) {
            return 109;
        }

        if (FirstPersonOverlaySettings.isOverlay(settingsWidget.id())) {
            return 251;
        }

        int specific = switch (widgetType(settingsWidget.id())) {
            case "keystrokes" -> 360;
            case "crosshair" -> 312;
            case "sprint" -> 82;
            case "coords", "armor", "armor_helmet", "armor_chest", "armor_legs", "armor_boots", "held_item", "offhand" -> 179;
            case "memory", "effects" -> 86;
            case "item_counter" -> 66;
            case "combo", "speed" -> 55;
            case "action_bar" -> 82;
            case "cps" -> 55;
            case "scoreboard" -> 55;
            case "shield_overlay", "fire_overlay" -> 113;
            case "ping", "server_ip" -> 51;
            default -> 51;
        };

        return 333 + specific + 16 + 248;
    }

    private boolean settingRowVisible(int y) {
        return settingBlockVisible(y, 28);
    }

    private boolean settingBlockVisible(int y, int height) {
        return y >= settingsContentTop()
                && y + height <= settingsContentBottom();
    }

    private boolean insideSettingRow(int mouseX, int mouseY, int y) {
        return settingRowVisible(y)
                && inside(mouseX, mouseY, settingsX, y, settingsW, 28);
    }

    private int currentTargetColor() {
        return colorForTarget(colorTarget, true);
    }

    private int colorForTarget(ColorTarget target, boolean enabled) {
        VWidgetsConfig config = VWidgetsClient.config();
        VWidgetsConfig.WidgetState state = settingsWidget == null ? null : config.widget(settingsWidget.id());
        boolean useWidgetStyle = enabled && state != null && !state.useGlobalStyle;
        return switch (target) {
            case ACCENT -> useWidgetStyle ? state.labelColor : config.accentColor;
            case TEXT -> useWidgetStyle ? state.valueColor : config.textColor;
            case PANEL -> useWidgetStyle ? state.panelColor : config.backgroundColor;
            case GRADIENT_START -> useWidgetStyle ? state.gradientStartColor : config.gradientStartColor;
            case GRADIENT_END -> useWidgetStyle ? state.gradientEndColor : config.gradientEndColor;
        };
    }

    private void setTargetColor(int color) {
        int rgb = color & 0xFFFFFF;
        VWidgetsConfig config = VWidgetsClient.config();
        VWidgetsConfig.WidgetState state = settingsWidget == null ? null : config.widget(settingsWidget.id());
        if (state != null && !state.useGlobalStyle) {
            switch (colorTarget) {
                case ACCENT -> state.labelColor = 0xFF000000 | rgb;
                case TEXT -> state.valueColor = 0xFF000000 | rgb;
                case PANEL -> state.panelColor = 0xAA000000 | rgb;
                case GRADIENT_START -> state.gradientStartColor = 0xD0000000 | rgb;
                case GRADIENT_END -> state.gradientEndColor = 0xB4000000 | rgb;
            }
            return;
        }
        switch (colorTarget) {
            case ACCENT -> config.accentColor = 0xFF000000 | rgb;
            case TEXT -> config.textColor = 0xFF000000 | rgb;
            case PANEL -> config.backgroundColor = 0xAA000000 | rgb;
            case GRADIENT_START -> config.gradientStartColor = 0xD0000000 | rgb;
            case GRADIENT_END -> config.gradientEndColor = 0xB4000000 | rgb;
        }
    }

    private void updateColorChannel(int channel, int mouseX) {
        int value = clamp(Math.round((mouseX - sliderX()) * 255.0f / sliderW()), 0, 255);
        int color = currentTargetColor();
        int red = channel == 0 ? value : channelValue(color, 0);
        int green = channel == 1 ? value : channelValue(color, 1);
        int blue = channel == 2 ? value : channelValue(color, 2);
        setTargetColor(red << 16 | green << 8 | blue);
    }

    private static int channelValue(int color, int channel) {
        return switch (channel) {
            case 0 -> (color >> 16) & 0xFF;
            case 1 -> (color >> 8) & 0xFF;
            default -> color & 0xFF;
        };
    }

    private String colorHex(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }


    private static String itemCounterLabel(VWidgetsConfig.WidgetState state) {
        if (state == null || state.itemCounterItemName == null || state.itemCounterItemName.isBlank()) {
            return "Hand Item";
        }
        return state.itemCounterItemName;
    }

    private void setItemCounterFromHand(VWidgetsConfig.WidgetState state) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null) {
            state.itemCounterItem = "";
            state.itemCounterItemName = "";
            return;
        }

        class_1799 stack = minecraft.field_1724.method_6047();
        if (stack.method_7960()) {
            state.itemCounterItem = "";
            state.itemCounterItemName = "";
            return;
        }

        state.itemCounterItem = stack.method_7909().toString().toLowerCase(Locale.ROOT);
        state.itemCounterItemName = stack.method_7964().getString();
    }

    private static String widgetType(String id) {
        return WidgetRegistry.isItemCounter(id) ? "item_counter" : id;
    }

    private static String durabilityPositionLabel(int position) {
        return switch (position) {
            case 1 -> "Left";
            case 2 -> "Above";
            case 3 -> "Below";
            default -> "Right";
        };
    }


    private static int withAlpha(int color, int alpha) {
        return ((alpha & 0xFF) << 24) | (color & 0xFFFFFF);
    }

    private int sliderX() {
        return settingsX + 34;
    }
}
