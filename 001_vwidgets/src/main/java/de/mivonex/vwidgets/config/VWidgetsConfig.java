/*
 * Holds the client-side HUD settings that get saved as JSON: global style values, one WidgetState
 * per widget id, and named layout presets that snapshot each widget's enabled flag, position and
 * scale. After deserialization, applyDefaults must run before the object is used. It creates
 * entries for missing widget definitions, clamps ranges through WidgetState.normalize, runs
 * one-time migrations and drops profile names that no longer point to a usable preset. Saving or
 * loading a preset makes it the active profile, and isLayoutPresetActive checks whether the live
 * widgets still match it.
 */
package de.mivonex.vwidgets.config;

import de.mivonex.vwidgets.hud.WidgetDefinition;
import de.mivonex.vwidgets.hud.WidgetRegistry;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Root object that the store serializes. Its public mutable fields become the JSON keys, and its
 * field initializers are the defaults for keys that are absent.
 */
@Environment(EnvType.CLIENT)
public final class VWidgetsConfig {
    public boolean showBackground = true;
    public boolean snapToGrid = true;
    public int gridSize = 8;
    public int lineGap = 2;
    public int textColor = 0xFFFFFFFF;
    public int backgroundColor = 0xAA101317;
    public boolean gradientBackground = true;
    public int gradientStartColor = 0xD00D1117;
    public int gradientEndColor = 0xB41B2430;
    public int accentColor = 0xFF21D19F;
    public boolean textShadow = true;
    public boolean lockWidgets;
    public boolean snapLines = true;
    /**
     * Migration marker: while it is below 1, applyDefaults clears hideWithTab on every widget and
     * then sets it to 1, so the reset happens only once per config file.
     */
    public int visibilityRulesVersion;
    /**
     * The empty string means no profile is active; applyDefaults and deleteLayoutPreset fall back
     * to it.
     */
    public String activeLayoutProfile = "";
    /**
     * Keyed by widget id; insertion order is kept, so saved presets list widgets in the same
     * order.
     */
    public final Map<String, WidgetState> widgets = new LinkedHashMap<>();
    /**
     * Preset name → widget id → layout snapshot; only enabled, x, y and scale are stored per
     * widget.
     */
    public final Map<String, Map<String, WidgetLayoutState>> layoutPresets = new LinkedHashMap<>();

    /**
     * Legacy profiles are removed first so that the final check also clears an active name that
     * pointed at one of them. Existing widget entries are kept and only normalized; new ones get
     * the definition's defaults at scale 1.
     */
    public void applyDefaults(Collection<WidgetDefinition> definitions) {
        removeLegacyDefaultProfiles();
        // The "target_info" id is purged from both the live widgets and every preset on each call.
        widgets.remove("target_info");
        for (Map<String, WidgetLayoutState> preset : layoutPresets.values()) preset.remove("target_info");
        for (WidgetDefinition definition : definitions) {
            WidgetState state = widgets.computeIfAbsent(definition.id(), id -> {
                WidgetState created = new WidgetState();
                created.enabled = definition.enabledByDefault();
                created.x = definition.defaultX();
                created.y = definition.defaultY();
                created.scale = 1f;
                return created;
            });
            state.normalize();
            // The plain item_counter entry is forced off with its item cleared on every call, even
            // if the file had it enabled.
            if ("item_counter".equals(definition.id())) {
                state.enabled = false;
                state.itemCounterItem = "";
                state.itemCounterItemName = "";
            }
        }
        // Runs after the definitions loop and normalizes every entry whose id counts as a dynamic
        // item counter, so such entries have null strings replaced and values clamped even when no
        // definition in the list has their id; null values read from JSON are skipped.
        for (var entry : widgets.entrySet()) {
            if (WidgetRegistry.isDynamicItemCounter(entry.getKey()) && entry.getValue() != null) entry.getValue().normalize();
        }
        if (visibilityRulesVersion < 1) {
            for (WidgetState state : widgets.values()) state.hideWithTab = false;
            visibilityRulesVersion = 1;
        }
        // The name is reset when it is null, is a legacy name, or names a preset that is missing
        // or empty.
        if (activeLayoutProfile == null || isLegacyDefaultProfile(activeLayoutProfile)
                || !hasLayoutPreset(activeLayoutProfile)) activeLayoutProfile = "";
    }

    /**
     * Case-insensitive, so "pvp" and "PVP" both match.
     */
    public static boolean isLegacyDefaultProfile(String name) {
        return "PvP".equalsIgnoreCase(name) || "Survival".equalsIgnoreCase(name)
                || "Recording".equalsIgnoreCase(name) || "Minimal".equalsIgnoreCase(name);
    }

    /**
     * removeIf on the keySet view deletes the matching entries from layoutPresets itself.
     */
    public void removeLegacyDefaultProfiles() { layoutPresets.keySet().removeIf(VWidgetsConfig::isLegacyDefaultProfile); }

    public WidgetState widget(String id) { return widgets.get(id); }

    /**
     * Restores the global field defaults only; widgets, presets, the active profile and the
     * migration version are left as they are.
     */
    public void resetGlobal() {
        showBackground = true; snapToGrid = true; gridSize = 8; lineGap = 2; textColor = 0xFFFFFFFF; backgroundColor = 0xAA101317;
        gradientBackground = true; gradientStartColor = 0xD00D1117; gradientEndColor = 0xB41B2430; accentColor = 0xFF21D19F; textShadow = true;
        lockWidgets = false; snapLines = true;
    }

    /**
     * Replaces the entry with fresh defaults. Dynamic item counters are always enabled and keep
     * the item and item name of the entry they replace. Presets are not touched.
     */
    public WidgetState resetWidget(WidgetDefinition definition) {
        WidgetState previous = widgets.get(definition.id());
        WidgetState state = new WidgetState();
        state.enabled = WidgetRegistry.isDynamicItemCounter(definition.id()) || definition.enabledByDefault();
        state.x = definition.defaultX(); state.y = definition.defaultY(); state.scale = 1f;
        if (WidgetRegistry.isDynamicItemCounter(definition.id()) && previous != null) {
            state.itemCounterItem = previous.itemCounterItem;
            state.itemCounterItemName = previous.itemCounterItemName;
        }
        state.normalize(); widgets.put(definition.id(), state); return state;
    }

    /**
     * Preset entries for the id are removed even when no widget state existed; the return value
     * reports only whether a widget state was removed.
     */
    public boolean deleteWidget(String id) {
        WidgetState removed = widgets.remove(id);
        for (Map<String, WidgetLayoutState> preset : layoutPresets.values()) preset.remove(id);
        return removed != null;
    }

    /**
     * Snapshots every current widget and overwrites any preset with the same name, then marks that
     * preset active.
     */
    public void saveLayoutPreset(String name) {
        Map<String, WidgetLayoutState> preset = new LinkedHashMap<>();
        for (var entry : widgets.entrySet()) {
            WidgetState state = entry.getValue();
            WidgetLayoutState layout = new WidgetLayoutState();
            layout.enabled = state.enabled; layout.x = state.x; layout.y = state.y; layout.scale = state.scale;
            preset.put(entry.getKey(), layout);
        }
        layoutPresets.put(name, preset);
        activeLayoutProfile = name;
    }

    /**
     * Copies the layout only onto widgets that still exist. Preset ids with no widget are skipped,
     * and widgets missing from the preset keep their current layout. A missing or empty preset
     * returns false and leaves the active profile unchanged.
     */
    public boolean loadLayoutPreset(String name) {
        Map<String, WidgetLayoutState> preset = layoutPresets.get(name);
        if (preset == null || preset.isEmpty()) return false;
        for (var entry : preset.entrySet()) {
            WidgetState state = widgets.get(entry.getKey());
            WidgetLayoutState layout = entry.getValue();
            if (state != null && layout != null) {
                state.enabled = layout.enabled; state.x = layout.x; state.y = layout.y;
                // A stored scale of 0 or below becomes 1 before normalize runs.
                state.scale = layout.scale <= 0f ? 1f : layout.scale; state.normalize();
            }
        }
        activeLayoutProfile = name;
        return true;
    }

    /**
     * Clears the active profile only when the deleted name is the active one.
     */
    public boolean deleteLayoutPreset(String name) {
        Map<String, WidgetLayoutState> removed = layoutPresets.remove(name);
        if (name != null && name.equals(activeLayoutProfile)) activeLayoutProfile = "";
        return removed != null;
    }

    /**
     * An empty preset counts as absent, the same rule loadLayoutPreset uses.
     */
    public boolean hasLayoutPreset(String name) {
        Map<String, WidgetLayoutState> preset = layoutPresets.get(name);
        return preset != null && !preset.isEmpty();
    }

    /**
     * True only if the name is the active profile and every current widget has a preset entry with
     * the same enabled flag and position, and a scale within 0.001 (1.0 vs 1.0005 matches). A
     * widget added after the preset was saved makes it false, while extra preset entries are
     * ignored.
     */
    public boolean isLayoutPresetActive(String name) {
        if (name == null || !name.equals(activeLayoutProfile)) return false;
        Map<String, WidgetLayoutState> preset = layoutPresets.get(name);
        if (preset == null || preset.isEmpty()) return false;
        for (var entry : widgets.entrySet()) {
            WidgetLayoutState layout = preset.get(entry.getKey());
            WidgetState state = entry.getValue();
            if (layout == null || state == null) return false;
            if (layout.enabled != state.enabled || layout.x != state.x || layout.y != state.y
                    || Math.abs(layout.scale - state.scale) > 0.001f) return false;
        }
        return true;
    }

    @Environment(EnvType.CLIENT)
    public static final class WidgetLayoutState { public boolean enabled; public int x; public int y; public float scale = 1f; }

    @Environment(EnvType.CLIENT)
    public static final class WidgetState {
        public boolean enabled;
        public int x;
        public int y;
        public float scale = 1f;
        public String customLabel = "";
        public String customFormat = "";
        public boolean useGlobalStyle = true;
        public boolean showBackground = true;
        public int labelColor = 0xFF21D19F;
        public int valueColor = 0xFFFFFFFF;
        public int panelColor = 0xAA101317;
        public boolean gradientBackground;
        public int gradientStartColor = 0xD00D1117;
        public int gradientEndColor = 0xB41B2430;
        public int lineGap = 2;
        public boolean textShadow = true;
        public boolean hideInChat;
        public boolean hideWithTab;
        public boolean multiplayerOnly;
        public boolean oneLine;
        public int decimals;
        public boolean blockCoordinates = true;
        public boolean showCompass = true;
        public boolean showBiome;
        public boolean showRightClicks;
        public boolean showPercent = true;
        public boolean showMaxValue = true;
        public boolean showEmptyArmor = true;
        public boolean showDurabilityPercent;
        public int durabilityPosition;
        public boolean shortArmorNames = true;
        public boolean showKeyW = true;
        public boolean showKeyA = true;
        public boolean showKeyS = true;
        public boolean showKeyD = true;
        public boolean showKey1, showKey2, showKey3, showKey4, showKey5, showKeyTab, showKeyQ, showKeyE, showKeyR, showKeyF;
        public boolean showKeyC, showKeyX, showKeyZ;
        public boolean showKeySpace = true;
        public boolean showKeyShift, showKeyCtrl;
        public boolean freeKeystrokeLayout;
        public final Map<String, KeyLayoutState> keyLayouts = new LinkedHashMap<>();
        public boolean showMouseButtons = true;
        public boolean showMouseLeft = true;
        public boolean showMouseRight = true;
        public boolean showMouseCps = true;
        public int itemCounterMode;
        public String itemCounterItem = "";
        public String itemCounterItemName = "";
        public boolean showEffectTimers = true;
        public int effectLimit = 6;
        public int scoreboardLineLimit = 8;
        public boolean crosshairCenterLock = true;
        public boolean customCrosshair;
        public String customCrosshairPixels = "";
        public int crosshairPreset;
        public boolean hideWhenNotSprinting = true;
        public boolean armorCompactIcons = true;
        public boolean comboAutoReset = true;
        public boolean vanillaLayer = true;

        /**
         * Gson can leave string fields null, so null strings become empty. Numeric options are
         * clamped: lineGap to 0–12, decimals to 0–3, effectLimit and scoreboardLineLimit to 1–12,
         * crosshairPreset to 0–9.
         */
        public void normalize() {
            if (customLabel == null) customLabel = "";
            if (customFormat == null) customFormat = "";
            if (itemCounterItem == null) itemCounterItem = "";
            if (itemCounterItemName == null) itemCounterItemName = "";
            if (scale <= 0f) scale = 1f;
            if (lineGap < 0) lineGap = 0;
            if (lineGap > 12) lineGap = 12;
            if (decimals < 0) decimals = 0;
            if (decimals > 3) decimals = 3;
            // Out-of-range values are reset rather than clamped, so 5 becomes 0, not 3.
            if (durabilityPosition < 0 || durabilityPosition > 3) durabilityPosition = 0;
            // Forced to 0 on every call, so any stored mode is discarded.
            itemCounterMode = 0;
            if (effectLimit < 1) effectLimit = 1;
            if (effectLimit > 12) effectLimit = 12;
            if (scoreboardLineLimit < 1) scoreboardLineLimit = 1;
            if (scoreboardLineLimit > 12) scoreboardLineLimit = 12;
            if (crosshairPreset < 0) crosshairPreset = 0;
            if (crosshairPreset > 9) crosshairPreset = 9;
            customCrosshairPixels = normalizeCrosshairPixels(customCrosshairPixels);
        }
    }

    /**
     * Produces exactly 17*17 = 289 characters of '0'/'1' read row by row, 17 per row. Every other
     * character is stripped, longer input is cut, and shorter input is padded with '0', so "1x1"
     * becomes "11" followed by 287 zeros.
     */
    public static String normalizeCrosshairPixels(String pixels) {
        String cleaned = pixels == null ? "" : pixels.replaceAll("[^01]", "");
        if (cleaned.isEmpty()) {
            // 17x17 grid with a small plus in the center
            char[] blank = new char[17 * 17];
            Arrays.fill(blank, '0');
            // Index is row*17+col: row 8 at columns 7–9 plus column 8 at rows 7 and 9, centered on
            // cell (8,8).
            blank[8 * 17 + 7] = '1'; blank[8 * 17 + 8] = '1'; blank[8 * 17 + 9] = '1';
            blank[7 * 17 + 8] = '1'; blank[9 * 17 + 8] = '1';
            return new String(blank);
        }
        if (cleaned.length() >= 17 * 17) return cleaned.substring(0, 17 * 17);
        StringBuilder builder = new StringBuilder(cleaned);
        while (builder.length() < 17 * 17) builder.append('0');
        return builder.toString();
    }

    @Environment(EnvType.CLIENT)
    public static final class KeyLayoutState {
        public int x;
        public int y;
    }
}
