/*
 * Unit tests of VWidgetsConfig that build a config in memory, usually through applyDefaults with
 * the default registry's definitions. They cover saving, loading and deleting named layout
 * profiles and when a profile counts as active. They also cover the clean-up that applyDefaults
 * does on older data (unknown profiles, the item counter factory state) and the clamping that
 * WidgetState.normalize applies to out-of-range options and to the custom crosshair pixel string.
 */
package de.mivonex.vwidgets.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mivonex.vwidgets.hud.WidgetDefinition;
import de.mivonex.vwidgets.hud.WidgetRegistry;

import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class VWidgetsConfigTest {
    private static final List<WidgetDefinition> DEFINITIONS = WidgetRegistry.createDefault().definitions();

    /**
     * A new config filled by applyDefaults, so every default widget has a state before the test
     * changes one.
     */
    private static VWidgetsConfig defaults() {
        VWidgetsConfig config = new VWidgetsConfig();
        config.applyDefaults(DEFINITIONS);
        return config;
    }

    @Test
    void layoutProfilesSaveLoadAndDelete() {
        VWidgetsConfig config = defaults();
        config.widget("fps").enabled = true;
        config.widget("fps").x = 40;
        // Saving under a name makes that profile active right away.
        config.saveLayoutPreset("Bedwars");
        assertTrue(config.isLayoutPresetActive("Bedwars"));

        config.widget("fps").x = 90;
        config.widget("fps").enabled = false;
        // After x and enabled change, the profile no longer counts as active, so being active
        // depends on the current layout matching the stored one.
        assertFalse(config.isLayoutPresetActive("Bedwars"));

        // A scale that is out of range, set after saving, must read 1 once the profile is loaded.
        config.widget("fps").scale = -2f;
        assertTrue(config.loadLayoutPreset("Bedwars"));
        assertEquals(40, config.widget("fps").x);
        assertTrue(config.widget("fps").enabled);
        assertEquals(1f, config.widget("fps").scale);
        assertTrue(config.isLayoutPresetActive("Bedwars"));

        // Loading a name that was never saved returns false and changes nothing that is checked
        // later.
        assertFalse(config.loadLayoutPreset("Missing"));
        // Deleting the active profile also clears activeLayoutProfile to the empty string.
        assertTrue(config.deleteLayoutPreset("Bedwars"));
        assertEquals("", config.activeLayoutProfile);
        assertFalse(config.hasLayoutPreset("Bedwars"));
    }

    @Test
    void applyDefaultsDropsLegacyProfilesAndDisablesTheCounterFactory() {
        VWidgetsConfig config = new VWidgetsConfig();
        // After applyDefaults the "pvp" profile is dropped, the "Mine" profile stays but loses its
        // target_info entry, and the active name "pvp" is cleared.
        config.layoutPresets.put("pvp", new LinkedHashMap<>());
        config.layoutPresets.put("Mine", new LinkedHashMap<>(java.util.Map.of("target_info", new VWidgetsConfig.WidgetLayoutState())));
        config.activeLayoutProfile = "pvp";
        // A factory state under "item_counter" that is enabled, has an item and hides with Tab;
        // applyDefaults must switch it off and clear both settings.
        VWidgetsConfig.WidgetState factory = new VWidgetsConfig.WidgetState();
        factory.enabled = true;
        factory.itemCounterItem = "minecraft:arrow";
        factory.hideWithTab = true;
        config.widgets.put("item_counter", factory);

        config.applyDefaults(DEFINITIONS);

        assertFalse(config.layoutPresets.containsKey("pvp"));
        assertTrue(config.layoutPresets.get("Mine").isEmpty());
        assertEquals("", config.activeLayoutProfile);
        assertFalse(factory.enabled);
        assertEquals("", factory.itemCounterItem);
        assertFalse(factory.hideWithTab);
        // applyDefaults also sets visibilityRulesVersion to 1 and leaves fps on and ping off by
        // default.
        assertEquals(1, config.visibilityRulesVersion);
        assertTrue(config.widget("fps").enabled);
        assertFalse(config.widget("ping").enabled);
    }

    @Test
    void normalizeClampsOptionsAndCompletesTheCrosshairPixels() {
        VWidgetsConfig.WidgetState state = new VWidgetsConfig.WidgetState();
        // Each option starts out of range; the checks below show where normalize puts it, for
        // example lineGap 40 down to 12 and crosshairPreset 12 down to 9, while durabilityPosition
        // 5 falls back to 0 instead of a top value.
        state.scale = 0f;
        state.lineGap = 40;
        state.decimals = -1;
        state.durabilityPosition = 5;
        state.effectLimit = 0;
        state.crosshairPreset = 12;
        state.customLabel = null;
        // A pixel string that is too short is filled out to 289 characters and must begin with
        // 110.
        state.customCrosshairPixels = "1x1";

        state.normalize();

        assertEquals(1f, state.scale);
        assertEquals(12, state.lineGap);
        assertEquals(0, state.decimals);
        assertEquals(0, state.durabilityPosition);
        assertEquals(1, state.effectLimit);
        assertEquals(9, state.crosshairPreset);
        assertEquals("", state.customLabel);
        assertEquals(289, state.customCrosshairPixels.length());
        assertTrue(state.customCrosshairPixels.startsWith("110"));
        // An empty string normalizes to a pattern with exactly five 1 characters.
        assertEquals(5, VWidgetsConfig.normalizeCrosshairPixels("").chars().filter(c -> c == '1').count());
    }
}
