package de.mivonex.vwidgets.screen;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.FirstPersonOverlaySettings;
import de.mivonex.vwidgets.hud.WidgetDefinition;
import de.mivonex.vwidgets.hud.WidgetRegistry;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

@Environment(EnvType.CLIENT)
public final class VWidgetsScreen extends Screen {
    private static final String THEME_NAMES[] = {"Clean", "Glass", "PvP", "Warm"};

    private WidgetDefinition selected;
    private int sidebarX;
    private int sidebarY;
    private int sidebarW;
    private int sidebarH;
    private boolean settingsOpen;
    private WidgetDefinition settingsWidget;
    private ColorTarget colorTarget = ColorTarget.ACCENT;
    private int settingsX;
    private int settingsY;
    private int settingsW;
    private int draggingColorChannel = -1;
    private SliderDrag draggingSlider;
    private EditBox labelBox;
    private EditBox formatBox;
    private boolean colorEditorOpen;
    private int settingsScroll;

    @Environment(EnvType.CLIENT)
    private enum ColorTarget {
        ACCENT("Accent"),
        TEXT("Text"),
        PANEL("Panel"),
        GRADIENT_START("Grad A"),
        GRADIENT_END("Grad B");

        private final String label;

        ColorTarget(String label) {
            this.label = label;
        }
    }

    @Environment(EnvType.CLIENT)
    private enum SliderTarget {
        GLOBAL_LINE_GAP,
        GRID_SIZE,
        WIDGET_LINE_GAP,
        WIDGET_DECIMALS,
        WIDGET_EFFECT_LIMIT,
        WIDGET_SCOREBOARD_LIMIT,
        WIDGET_OVERLAY_HORIZONTAL,
        WIDGET_OVERLAY_HEIGHT,
        WIDGET_OVERLAY_SCALE
    }

    private boolean clickSettingsPage(int mouseX, int mouseY) {
        if (!inside(mouseX, mouseY, sidebarX, sidebarY, sidebarW, sidebarH)) return false;

        if (inside(mouseX, mouseY, settingsX, settingsY, 22, 22)) {
            draggingColorChannel = -1;
            draggingSlider = null;
            if (colorEditorOpen) {
                colorEditorOpen = false;
                return true;
            }
            settingsOpen = false;
            settingsWidget = null;
            if (labelBox != null) {
                labelBox.setFocused(false);
                labelBox.setVisible(false);
            }
            if (formatBox != null) {
                formatBox.setFocused(false);
                formatBox.setVisible(false);
            }
            return true;
        }

        clampSettingsScroll();
        int y = settingsContentTop() - settingsScroll;
        if (colorEditorOpen) {
            return clickColorEditorPage(settingsContentTop(), mouseX, mouseY);
        }
        if (settingsWidget == null) return clickGlobalSettings(y, mouseX, mouseY);
        return clickWidgetSettings(y, mouseX, mouseY);
    }

    private boolean clickGlobalSettings(int y, int mouseX, int mouseY) {
        y += 16;
        if (clickColorRow(y, ColorTarget.ACCENT, false, mouseX, mouseY)) return true;
        y += 31;
        if (clickColorRow(y, ColorTarget.TEXT, false, mouseX, mouseY)) return true;
        y += 31;
        if (clickColorRow(y, ColorTarget.PANEL, false, mouseX, mouseY)) return true;
        y += 31;
        if (clickColorRow(y, ColorTarget.GRADIENT_START, false, mouseX, mouseY)) return true;
        y += 31;
        if (clickColorRow(y, ColorTarget.GRADIENT_END, false, mouseX, mouseY)) return true;

        y += 31;
        if (insideSliderArea(mouseX, mouseY, y)) {
            beginSliderDrag(SliderTarget.GLOBAL_LINE_GAP, 0, 12, mouseX);
            return true;
        }

        y += 39;
        y += 16;
        if (clickThemeRow(y, mouseX, mouseY)) return true; y += 39;
        y += 16;
        if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); VWidgetsClient.config().showBackground =!VWidgetsClient.config().showBackground; VWidgetsClient.saveConfig(); return true; }
        y +=31; if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); VWidgetsClient.config().gradientBackground =!VWidgetsClient.config().gradientBackground; VWidgetsClient.saveConfig(); return true; }
        y +=31; if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); VWidgetsClient.config().textShadow =!VWidgetsClient.config().textShadow; VWidgetsClient.saveConfig(); return true; }
        y +=31; if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); VWidgetsClient.config().snapToGrid =!VWidgetsClient.config().snapToGrid; VWidgetsClient.saveConfig(); return true; }
        y +=31; if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); VWidgetsClient.config().lockWidgets =!VWidgetsClient.config().lockWidgets; VWidgetsClient.saveConfig(); return true; }
        y +=31; if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); VWidgetsClient.config().snapLines =!VWidgetsClient.config().snapLines; VWidgetsClient.saveConfig(); return true; }

        y += 31;
        if (insideSliderArea(mouseX, mouseY, y)) {
            beginSliderDrag(SliderTarget.GRID_SIZE, 4, 24, mouseX);
            return true;
        }

        y += 31;
        if (insideSettingRow(mouseX, mouseY, y)) {
            captureUndo();
            VWidgetsClient.config().resetGlobal();
            VWidgetsClient.saveConfig();
            return true;
        }

        y += 39;
        y += 16;
        for (String preset : profileNames()) {
            if (settingRowVisible(y) && inside(mouseX, mouseY, settingsX + settingsW -27, y + 5, 18, 18) && VWidgetsClient.config().hasLayoutPreset(preset)) {
                VWidgetsClient.config().deleteLayoutPreset(preset); VWidgetsClient.saveConfig(); return true;
            }
            if (settingRowVisible(y) && inside(mouseX, mouseY, settingsX + settingsW -70, y + 5, 39, 18)) { VWidgetsClient.config().saveLayoutPreset(preset); VWidgetsClient.saveConfig(); return true; }
            if (settingRowVisible(y) && inside(mouseX, mouseY, settingsX + settingsW -113, y + 5, 39, 18) && VWidgetsClient.config().hasLayoutPreset(preset)) { captureUndo(); VWidgetsClient.config().loadLayoutPreset(preset); VWidgetsClient.saveConfig(); return true; }
            y += 31;
        }
        return true;
    }

    private boolean clickProfileQuickAccess(int mouseX, int mouseY, int button) {
        int y = profileCreateY(); int x = profileCreateAddX();
        if (button == 0 && inside(mouseX, mouseY, x, y, 22, 18)) { createProfileFromInput(); return true; }

        int yy = profileRowsStartY();
        int width = sidebarW -20;
        java.util.List<String> profiles = profileNames();
        for (int i =0; i < profiles.size(); i++) {
            String preset = profiles.get(i);
            int px = sidebarX +10;
            int py = yy + i *27;
            int buttonSize =22;
            int gap =5;
            int mainW = width - buttonSize *2 - gap *2;
            int saveX = px + mainW + gap;
            int deleteX = saveX + buttonSize + gap;
            if (button ==0 && inside(mouseX, mouseY, deleteX, py, buttonSize, 22)) { VWidgetsClient.config().deleteLayoutPreset(preset); VWidgetsClient.saveConfig(); return true; }
            if (inside(mouseX, mouseY, saveX, py, buttonSize, 22) || (button ==1 && inside(mouseX, mouseY, px, py, width, 22))) { VWidgetsClient.config().saveLayoutPreset(preset); VWidgetsClient.saveConfig(); return true; }
            if (inside(mouseX, mouseY, px, py, mainW, 22)) {
                if (VWidgetsClient.config().hasLayoutPreset(preset)) {
                    captureUndo();
                    VWidgetsClient.config().loadLayoutPreset(preset);
                } else {
                    VWidgetsClient.config().saveLayoutPreset(preset);
                }
                VWidgetsClient.saveConfig(); return true;
            }
        }
        return false;
    }

    private boolean clickThemeRow(int y, int mouseX, int mouseY) {
        if (!settingRowVisible(y)) return false;
        int buttonW =39; int gap =4; int x = settingsX + settingsW - THEME_NAMES.length * buttonW - (THEME_NAMES.length -1) * gap -8;
        for (String theme : THEME_NAMES) {
            if (inside(mouseX, mouseY, x, y +5, buttonW, 18)) { captureUndo(); applyTheme(theme); VWidgetsClient.saveConfig(); return true; }
            x += buttonW + gap;
        }
        return insideSettingRow(mouseX, mouseY, y);
    }

    private void applyTheme(String theme) {
        VWidgetsConfig config = VWidgetsClient.config();
        switch(theme) {
            case "Glass": config.accentColor =0xFF44D7E8; config.textColor =0xFFF4F8FB; config.backgroundColor =0x86101820; config.gradientStartColor =0x98101820; config.gradientEndColor =0x7A263747; config.gradientBackground = true; config.textShadow = true; break;
            case "PvP": config.accentColor =0xFFFFB347; config.textColor =0xFFFFFFFF; config.backgroundColor =0xB30B0E12; config.gradientStartColor =0xC80B0E12; config.gradientEndColor =0xA2241A13; config.gradientBackground = true; config.textShadow = true; break;
            case "Warm": config.accentColor =0xFFFF8C42; config.textColor =0xFFFFF4EA; config.backgroundColor =0xA6111315; config.gradientStartColor =0xB3111315; config.gradientEndColor =0x982C211A; config.gradientBackground = true; config.textShadow = true; break;
            case "Clean":
            default: config.accentColor =0xFF21D19F; config.textColor =0xFFFFFFFF; config.backgroundColor =0xAA101317; config.gradientStartColor =0xD00D1117; config.gradientEndColor =0xB41B2430; config.gradientBackground = true; config.textShadow = true; break;
        }
    }

    private boolean clickWidgetSettings(int y, int mouseX, int mouseY) {
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(settingsWidget.id());
        if (state == null) return true;
        if (WidgetRegistry.isWorldAddon(settingsWidget.id())) return clickWorldAddonSettings(y, state, mouseX, mouseY);
        if (FirstPersonOverlaySettings.isOverlay(settingsWidget.id())) return clickOverlaySettings(y, state, mouseX, mouseY);
        if (insideSettingRow(mouseX, mouseY, y)) return true;
        y += 31;
        if (insideSettingRow(mouseX, mouseY, y)) return true;
        y += 31;
        if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); state.enabled =!state.enabled; selected = settingsWidget; if (state.enabled) resolveWidgetCollision(settingsWidget); VWidgetsClient.saveConfig(); return true; }
        y +=31;
        if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); if (state.useGlobalStyle) detachWidgetStyle(state); else state.useGlobalStyle = true; VWidgetsClient.saveConfig(); return true; }
        y +=31;
        if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); detachWidgetStyle(state); state.showBackground =!state.showBackground; VWidgetsClient.saveConfig(); return true; }
        y +=31;
        if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); detachWidgetStyle(state); state.textShadow =!state.textShadow; VWidgetsClient.saveConfig(); return true; }
        y +=39; y +=16;
        if (toggleIfClicked(state, "hideInChat", y, mouseX, mouseY)) return true; y +=31;
        if (toggleIfClicked(state, "hideWithTab", y, mouseX, mouseY)) return true; y +=31;
        if (toggleIfClicked(state, "multiplayerOnly", y, mouseX, mouseY)) return true; y +=31;
        if (insideSettingRow(mouseX, mouseY, y)) { resetCurrentWidget(); return true; }
        y +=38;
        y = clickWidgetSpecificSettings(y, state, mouseX, mouseY);
        y += 16;
        if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); detachWidgetStyle(state); colorTarget = ColorTarget.ACCENT; colorEditorOpen = true; VWidgetsClient.saveConfig(); return true; }
        y += 31; if (clickColorRow(y, ColorTarget.ACCENT, true, mouseX, mouseY)) return true;
        y += 31; if (clickColorRow(y, ColorTarget.TEXT, true, mouseX, mouseY)) return true;
        y += 31; if (clickColorRow(y, ColorTarget.PANEL, true, mouseX, mouseY)) return true;
        y += 31; if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); detachWidgetStyle(state); state.gradientBackground =!state.gradientBackground; VWidgetsClient.saveConfig(); return true; }
        y += 31; if (clickColorRow(y, ColorTarget.GRADIENT_START, true, mouseX, mouseY)) return true;
        y += 31; if (clickColorRow(y, ColorTarget.GRADIENT_END, true, mouseX, mouseY)) return true;
        y += 31;
        if (insideSliderArea(mouseX, mouseY, y)) {
            captureUndo();
            detachWidgetStyle(state);
            startSliderDrag(SliderTarget.WIDGET_LINE_GAP, 0, 12, mouseX);
            return true;
        }
        return true;
    }

    private boolean clickWorldAddonSettings(int y, VWidgetsConfig.WidgetState state, int mouseX, int mouseY) {
        y += 16 + 19;
        if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); state.enabled =!state.enabled; selected = settingsWidget; VWidgetsClient.saveConfig(); }
        return true;
    }

    private boolean clickOverlaySettings(int y, VWidgetsConfig.WidgetState state, int mouseX, int mouseY) {
        y += 16 + 19;
        if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); state.enabled =!state.enabled; selected = settingsWidget; VWidgetsClient.saveConfig(); return true; }
        y += 39; y += 16;
        if (insideSliderArea(mouseX, mouseY, y)) { beginSliderDrag(SliderTarget.WIDGET_OVERLAY_HORIZONTAL, -160, 160, mouseX); return true; }
        y += 31;
        if (insideSliderArea(mouseX, mouseY, y)) { beginSliderDrag(SliderTarget.WIDGET_OVERLAY_HEIGHT, -160, 160, mouseX); return true; }
        y += 31;
        if (insideSliderArea(mouseX, mouseY, y)) { beginSliderDrag(SliderTarget.WIDGET_OVERLAY_SCALE, 50, 160, mouseX); return true; }
        y += 31;
        if (insideSettingRow(mouseX, mouseY, y)) { resetCurrentWidget(); return true; }
        return true;
    }

    // Handles the rows specific to the widget type and returns the y position after that section.
    private int clickWidgetSpecificSettings(int y, VWidgetsConfig.WidgetState state, int mouseX, int mouseY) {
        y += 16;
        switch (widgetType(settingsWidget.id())) {
            case "coords" -> {
                if (toggleIfClicked(state, "oneLine", y, mouseX, mouseY)) return y + 155 +8;
                y += 31; if (insideSliderArea(mouseX, mouseY, y)) { beginSliderDrag(SliderTarget.WIDGET_DECIMALS, 0, 3, mouseX); return y + 124 +8; }
                y += 31; if (toggleIfClicked(state, "blockCoordinates", y, mouseX, mouseY)) return y + 93 +8;
                y += 31; if (toggleIfClicked(state, "showCompass", y, mouseX, mouseY)) return y + 62 +8;
                y += 31; if (toggleIfClicked(state, "showBiome", y, mouseX, mouseY)) return y + 31 +8;
                return y + 39;
            }
            case "cps" -> {
                if (toggleIfClicked(state, "showRightClicks", y, mouseX, mouseY)) return y + 39;
                return y + 39;
            }
            case "keystrokes" -> {
                int end = y + 93 + 35 +39+16+169+8;
                if (toggleIfClicked(state, "showMouseButtons", y, mouseX, mouseY)) return end; y +=31;
                if (toggleIfClicked(state, "showMouseCps", y, mouseX, mouseY)) return end; y +=31;
                if (toggleIfClicked(state, "freeKeystrokeLayout", y, mouseX, mouseY)) return end; y +=31;
                if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); state.freeKeystrokeLayout = false; state.keyLayouts.clear(); VWidgetsClient.saveConfig(); return end; }
                y +=19 +16; y +=39; y +=16;
                if (clickKeyPicker(state, y, mouseX, mouseY)) return end;
                return end;
            }
            case "ping" -> {
                return y + 19 +16;
            }
            case "server_ip" -> {
                return y + 19 +16;
            }
            case "scoreboard" -> {
                return y + 19 +16;
            }
            case "action_bar" -> {
                return y + 19 +16;
            }
            case "boss_bar" -> {
                return y + 19 +16;
            }
            case "crosshair" -> {
                int end = y + 93 +35 +35 +16 +125 +8;
                if (toggleIfClicked(state, "crosshairCenterLock", y, mouseX, mouseY)) return end; y +=31;
                if (toggleIfClicked(state, "customCrosshair", y, mouseX, mouseY)) return end; y +=31;
                if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); state.crosshairPreset = (state.crosshairPreset +1) %10; VWidgetsClient.saveConfig(); return end; }
                y +=35; if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); state.customCrosshairPixels = ""; state.normalize(); VWidgetsClient.saveConfig(); return end; }
                y += 35; y += 16; if (clickCrosshairEditor(state, y, mouseX, mouseY)) return end;
                return end;
            }
            case "armor", "armor_helmet", "armor_chest", "armor_legs", "armor_boots", "held_item", "offhand" -> {
                int end = y + 155 +8;
                if (toggleIfClicked(state, "showEmptyArmor", y, mouseX, mouseY)) return end; y +=31;
                if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); state.showDurabilityPercent =!state.showDurabilityPercent; VWidgetsClient.saveConfig(); return end; }
                y +=31; if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); state.durabilityPosition = (state.durabilityPosition +1) %4; VWidgetsClient.saveConfig(); return end; }
                y +=31; if (toggleIfClicked(state, "shortArmorNames", y, mouseX, mouseY)) return end; y +=31;
                if (toggleIfClicked(state, "armorCompactIcons", y, mouseX, mouseY)) return end;
                return end;
            }
            case "effects" -> {
                if (toggleIfClicked(state, "showEffectTimers", y, mouseX, mouseY)) return y + 62 +8;
                y += 31; if (insideSliderArea(mouseX, mouseY, y)) { beginSliderDrag(SliderTarget.WIDGET_EFFECT_LIMIT, 1, 12, mouseX); return y + 39; }
                return y + 39;
            }
            case "item_counter" -> {
                if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); setItemCounterFromHand(state); VWidgetsClient.saveConfig(); return y +66; }
                return y +66;
            }
            case "combo" -> {
                if (toggleIfClicked(state, "comboAutoReset", y, mouseX, mouseY)) return y + 39;
                return y + 39;
            }
            case "memory" -> {
                if (toggleIfClicked(state, "showMaxValue", y, mouseX, mouseY)) return y + 62 +8;
                y += 31; if (toggleIfClicked(state, "showPercent", y, mouseX, mouseY)) return y + 31 +8;
                return y + 39;
            }
            case "speed" -> {
                if (insideSliderArea(mouseX, mouseY, y)) { beginSliderDrag(SliderTarget.WIDGET_DECIMALS, 0, 3, mouseX); return y + 39; }
                return y + 39;
            }
            case "sprint" -> {
                if (toggleIfClicked(state, "hideWhenNotSprinting", y, mouseX, mouseY)) return y +66;
                return y +66;
            }
            case "shield_overlay", "fire_overlay" -> {
                int end =y +62 +35;
                if (insideSliderArea(mouseX, mouseY, y)) { beginSliderDrag(SliderTarget.WIDGET_OVERLAY_HEIGHT, -100, 100, mouseX); return end; }
                y +=31; if (insideSliderArea(mouseX, mouseY, y)) { beginSliderDrag(SliderTarget.WIDGET_OVERLAY_SCALE, 50, 160, mouseX); return end; }
                return end;
            }
            default -> {
                return y + 19 +16;
            }
        }
    }

}
