package de.mivonex.vwidgets.screen;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.HudWidgetRenderer;
import de.mivonex.vwidgets.hud.WidgetDefinition;
import de.mivonex.vwidgets.hud.WidgetRegistry;
import de.mivonex.vwidgets.hud.WidgetSize;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class VWidgetsScreen extends class_437 {
    private static final int COLOR_PRESETS[] = {-14560865, -19641, -38006, -10770433, -1548939, -8792994, -1,
            -5208843, -12265496, -11930, -29630, -6035915};

    private WidgetDefinition selected;
    private int sidebarX;
    private int sidebarY;
    private int sidebarW;
    private int sidebarH;
    private int canvasX;
    private int canvasY;
    private float previewScale;
    private class_342 searchBox;
    private boolean settingsOpen;
    private WidgetDefinition settingsWidget;
    private ColorTarget colorTarget = ColorTarget.ACCENT;
    private int settingsX;
    private int settingsY;
    private int settingsW;
    private int draggingColorChannel = -1;
    private class_342 labelBox;
    private class_342 formatBox;
    private class_342 profileBox;
    private boolean colorEditorOpen;
    private int libraryScroll;

    @Environment(net.fabricmc.api.EnvType.CLIENT)
    private enum Corner {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    @Environment(net.fabricmc.api.EnvType.CLIENT)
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

    @Environment(net.fabricmc.api.EnvType.CLIENT)
    private record HandleHit(WidgetDefinition definition, Corner corner) {}

    @Environment(net.fabricmc.api.EnvType.CLIENT)
    private record WidgetRect(int x, int y, int width, int height) {
        int right() {
            return x + width;
        }

        int bottom() {
            return y + height;
        }
    }

    private boolean toggleIfClicked(VWidgetsConfig.WidgetState state, String option, int y, int mx, int my) {
        if (!insideSettingRow(mx, my, y)) {
            return false;
        }
        captureUndo();
        switch (option) {
            case "oneLine" -> state.oneLine = !state.oneLine;
            case "blockCoordinates" -> state.blockCoordinates = !state.blockCoordinates;
            case "showCompass" -> state.showCompass = !state.showCompass;
            case "showBiome" -> state.showBiome = !state.showBiome;
            case "showRightClicks" -> state.showRightClicks = !state.showRightClicks;
            case "showEmptyArmor" -> state.showEmptyArmor = !state.showEmptyArmor;
            case "shortArmorNames" -> state.shortArmorNames = !state.shortArmorNames;
            case "armorCompactIcons" -> state.armorCompactIcons = !state.armorCompactIcons;
            case "showMaxValue" -> state.showMaxValue = !state.showMaxValue;
            case "showPercent" -> state.showPercent = !state.showPercent;
            case "showMouseButtons" -> state.showMouseButtons = !state.showMouseButtons;
            case "showMouseCps" -> state.showMouseCps = !state.showMouseCps;
            case "freeKeystrokeLayout" -> state.freeKeystrokeLayout = !state.freeKeystrokeLayout;
            case "showEffectTimers" -> state.showEffectTimers = !state.showEffectTimers;
            case "comboAutoReset" -> state.comboAutoReset = !state.comboAutoReset;
            case "hideWhenNotSprinting" -> state.hideWhenNotSprinting = !state.hideWhenNotSprinting;
            case "vanillaLayer" -> state.vanillaLayer = !state.vanillaLayer;
            case "hideInChat" -> state.hideInChat = !state.hideInChat;
            case "hideWithTab" -> state.hideWithTab = !state.hideWithTab;
            case "multiplayerOnly" -> state.multiplayerOnly = !state.multiplayerOnly;
            case "crosshairCenterLock" -> state.crosshairCenterLock = !state.crosshairCenterLock;
            case "customCrosshair" -> state.customCrosshair = !state.customCrosshair;
            default -> {
                return false;
            }
        }
        VWidgetsClient.saveConfig();
        return true;
    }

    private boolean clickCrosshairEditor(VWidgetsConfig.WidgetState state, int blockY, int mx, int my) {
        if (!settingBlockVisible(blockY, 125)) {
            return false;
        }
        int size = 119;
        int x = settingsX + (settingsW - size) / 2;
        if (!inside(mx, my, x, blockY, size, size)) {
            return false;
        }
        int column = clamp((mx - x) / 7, 0, 16);
        int row = clamp((my - blockY) / 7, 0, 16);
        int index = row * 17 + column;
        String pixels = VWidgetsConfig.normalizeCrosshairPixels(state.customCrosshairPixels);
        StringBuilder crosshair = new StringBuilder(pixels);
        crosshair.setCharAt(index, crosshair.charAt(index) == '1' ? '0' : '1');
        captureUndo();
        state.customCrosshairPixels = crosshair.toString();
        state.customCrosshair = true;
        VWidgetsClient.saveConfig();
        return true;
    }

    private boolean clickKeyPicker(VWidgetsConfig.WidgetState state, int blockY, int mx, int my) {
        if (!settingBlockVisible(blockY, 169)) {
            return false;
        }
        int x = settingsX + 8;
        int u = 32;
        int sm = 27;
        int call = 42;
        int w = 48;
        int space = 76;
        int gap = 5;
        int smallGap = 4;
        int rowGap = 5;
        int h = 24;
        int y = blockY;
        if (togglePickerKey(state, "1", x, y, u, h, mx, my)) return true;
        if (togglePickerKey(state, "2", x + u + gap, y, u, h, mx, my)) return true;
        if (togglePickerKey(state, "3", x + (u + gap) * 2, y, u, h, mx, my)) return true;
        if (togglePickerKey(state, "4", x + (u + gap) * 3, y, u, h, mx, my)) return true;
        if (togglePickerKey(state, "5", x + (u + gap) * 4, y, u, h, mx, my)) return true;
        y += h + rowGap;
        int keyX = x;
        if (togglePickerKey(state, "TAB", keyX, y, call, h, mx, my)) return true;
        keyX += call + smallGap;
        if (togglePickerKey(state, "Q", keyX, y, sm, h, mx, my)) return true;
        keyX += sm + smallGap;
        if (togglePickerKey(state, "E", keyX, y, sm, h, mx, my)) return true;
        keyX += sm + smallGap;
        if (togglePickerKey(state, "R", keyX, y, sm, h, mx, my)) return true;
        keyX += sm + smallGap;
        if (togglePickerKey(state, "F", keyX, y, sm, h, mx, my)) return true;
        keyX += sm + smallGap;
        if (togglePickerKey(state, "C", keyX, y, sm, h, mx, my)) return true;
        keyX += sm + smallGap;
        if (togglePickerKey(state, "X", keyX, y, sm, h, mx, my)) return true;
        keyX += sm + smallGap;
        if (togglePickerKey(state, "Z", keyX, y, sm, h, mx, my)) return true;
        y += h + rowGap;
        if (togglePickerKey(state, "W", x + u + gap, y, u, h, mx, my)) return true;
        y += h + rowGap;
        if (togglePickerKey(state, "A", x, y, u, h, mx, my)) return true;
        if (togglePickerKey(state, "S", x + u + gap, y, u, h, mx, my)) return true;
        if (togglePickerKey(state, "D", x + (u + gap) * 2, y, u, h, mx, my)) return true;
        y += h + rowGap;
        if (togglePickerKey(state, "SHIFT", x, y, w, h, mx, my)) return true;
        if (togglePickerKey(state, "SPACE", x + w + gap, y, space, h, mx, my)) return true;
        if (togglePickerKey(state, "CTRL", x + w + gap + space + gap, y, w, h, mx, my)) return true;
        y += h + rowGap;
        if (state.showMouseButtons && togglePickerKey(state, "LMB", x, y, w, h, mx, my)) return true;
        if (state.showMouseButtons && togglePickerKey(state, "RMB", x + w + gap, y, w, h, mx, my)) return true;
        return false;
    }

    private boolean togglePickerKey(VWidgetsConfig.WidgetState state, String key, int x, int y, int w, int h, int mx, int my) {
        if (!inside(mx, my, x, y, w, h)) {
            return false;
        }
        captureUndo();
        switch (key) {
            case "1" -> state.showKey1 = !state.showKey1;
            case "2" -> state.showKey2 = !state.showKey2;
            case "3" -> state.showKey3 = !state.showKey3;
            case "4" -> state.showKey4 = !state.showKey4;
            case "5" -> state.showKey5 = !state.showKey5;
            case "TAB" -> state.showKeyTab = !state.showKeyTab;
            case "Q" -> state.showKeyQ = !state.showKeyQ;
            case "E" -> state.showKeyE = !state.showKeyE;
            case "R" -> state.showKeyR = !state.showKeyR;
            case "F" -> state.showKeyF = !state.showKeyF;
            case "C" -> state.showKeyC = !state.showKeyC;
            case "X" -> state.showKeyX = !state.showKeyX;
            case "Z" -> state.showKeyZ = !state.showKeyZ;
            case "W" -> state.showKeyW = !state.showKeyW;
            case "A" -> state.showKeyA = !state.showKeyA;
            case "S" -> state.showKeyS = !state.showKeyS;
            case "D" -> state.showKeyD = !state.showKeyD;
            case "SHIFT" -> state.showKeyShift = !state.showKeyShift;
            case "SPACE" -> state.showKeySpace = !state.showKeySpace;
            case "CTRL" -> state.showKeyCtrl = !state.showKeyCtrl;
            case "LMB" -> state.showMouseLeft = !state.showMouseLeft;
            case "RMB" -> state.showMouseRight = !state.showMouseRight;
            default -> {
                return false;
            }
        }
        VWidgetsClient.saveConfig();
        return true;
    }

    private boolean clickColorRow(int blockY, ColorTarget target, boolean forceWidgetStyle, int mx, int my) {
        if (!insideSettingRow(mx, my, blockY)) {
            return false;
        }
        if (forceWidgetStyle && settingsWidget != null) {
            captureUndo();
            detachWidgetStyle(VWidgetsClient.config().widget(settingsWidget.id()));
        }
        colorTarget = target;
        colorEditorOpen = true;
        VWidgetsClient.saveConfig();
        return true;
    }

    private boolean clickColorEditorPage(int y, int mx, int my) {
        y += 54;
        if (inside(mx, my, settingsX, y, 60, 18)) {
            colorTarget = ColorTarget.ACCENT;
            return true;
        }
        if (inside(mx, my, settingsX + 66, y, 52, 18)) {
            colorTarget = ColorTarget.TEXT;
            return true;
        }
        if (inside(mx, my, settingsX + 124, y, 72, 18)) {
            colorTarget = ColorTarget.PANEL;
            return true;
        }
        y += 22;
        if (inside(mx, my, settingsX, y, 82, 18)) {
            colorTarget = ColorTarget.GRADIENT_START;
            return true;
        }
        if (inside(mx, my, settingsX + 88, y, 76, 18)) {
            colorTarget = ColorTarget.GRADIENT_END;
            return true;
        }
        y += 30;
        for (int i = 0; i < COLOR_PRESETS.length; i++) {
            int x = settingsX + 12 + (i % 6) * 20;
            int sy = y + (i / 6) * 20;
            if (inside(mx, my, x, sy, 16, 16)) {
                captureUndo();
                setTargetColor(COLOR_PRESETS[i]);
                VWidgetsClient.saveConfig();
                return true;
            }
        }
        y += 48;
        for (int i = 0; i < 3; i++) {
            int sy = y + i * 22;
            if (inside(mx, my, sliderX(), sy, sliderW(), 15)) {
                captureUndo();
                draggingColorChannel = i;
                updateColorChannel(i, mx);
                return true;
            }
        }
        return true;
    }

    private boolean clickInlineColorPicker(int y, int mx, int my) {
        int h = sidebarY + sidebarH - y - 8;
        if (h < 80) {
            return false;
        }
        y += 15;
        if (inside(mx, my, settingsX, y, 60, 18)) {
            colorTarget = ColorTarget.ACCENT;
            return true;
        }
        if (inside(mx, my, settingsX + 66, y, 52, 18)) {
            colorTarget = ColorTarget.TEXT;
            return true;
        }
        if (inside(mx, my, settingsX + 124, y, 72, 18)) {
            colorTarget = ColorTarget.PANEL;
            return true;
        }
        y += 25;
        for (int i = 0; i < COLOR_PRESETS.length; i++) {
            int x = settingsX + 12 + (i % 6) * 20;
            int sy = y + (i / 6) * 20;
            if (inside(mx, my, x, sy, 16, 16)) {
                setTargetColor(COLOR_PRESETS[i]);
                VWidgetsClient.saveConfig();
                return true;
            }
        }
        y += 46;
        for (int i = 0; i < 3; i++) {
            int sy = y + i * 18;
            if (inside(mx, my, sliderX(), sy, sliderW(), 15)) {
                draggingColorChannel = i;
                updateColorChannel(i, mx);
                return true;
            }
        }
        return false;
    }

    private boolean clickSearch(double mx, double my, int button, int mxi, int myi) {
        if (!inside(mxi, myi, searchBoxX(), searchBoxY(), 104, 18)) {
            if (searchBox != null) {
                searchBox.method_25365(false);
            }
            return false;
        }
        this.method_25395(searchBox);
        searchBox.method_25365(true);
        searchBox.method_25402(mx, my, button);
        return true;
    }

    private boolean clickProfileInput(double mx, double my, int button, int mxi, int myi) {
        if (profileBox == null || !profileBox.method_1885()) {
            return false;
        }
        if (!inside(mxi, myi, profileCreateX(), profileCreateY(), profileCreateInputW(), 18)) {
            profileBox.method_25365(false);
            return false;
        }
        this.method_25395(profileBox);
        profileBox.method_25365(true);
        profileBox.method_25402(mx, my, button);
        return true;
    }

    private boolean clickLabelBox(double mx, double my, int button, int mxi, int myi) {
        if (labelBox == null || !labelBox.method_1885()) {
            return false;
        }
        int x = labelBox.method_46426() - 6;
        int y = labelBox.method_46427();
        if (!inside(mxi, myi, x, y, labelBox.method_25368() + 8, labelBox.method_25364())) {
            labelBox.method_25365(false);
            return false;
        }
        this.method_25395(labelBox);
        labelBox.method_25365(true);
        labelBox.method_25402(mx, my, button);
        return true;
    }

    private boolean clickFormatBox(double mx, double my, int button, int mxi, int myi) {
        if (formatBox == null || !formatBox.method_1885()) {
            return false;
        }
        int x = formatBox.method_46426() - 6;
        int y = formatBox.method_46427();
        if (!inside(mxi, myi, x, y, formatBox.method_25368() + 8, formatBox.method_25364())) {
            formatBox.method_25365(false);
            return false;
        }
        this.method_25395(formatBox);
        formatBox.method_25365(true);
        formatBox.method_25402(mx, my, button);
        return true;
    }

    private boolean clickSettingsPanel(int mx, int my) {
        if (!insideSettingsPanel(mx, my)) {
            return false;
        }
        if (inside(mx, my, settingsX + settingsW - 22, settingsY + 7, 14, 14)) {
            settingsOpen = false;
            draggingColorChannel = -1;
            return true;
        }

        int y = settingsY + 38;
        if (settingsWidget != null) {
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(settingsWidget.id());
            if (inside(mx, my, settingsX + settingsW - 50, y - 2, 40, 20)) {
                state.enabled = !state.enabled;
                selected = settingsWidget;
                VWidgetsClient.saveConfig();
                return true;
            }
            y += 28;
            if (inside(mx, my, settingsX + 12, y, 94, 20)) {
                state.x = settingsWidget.defaultX();
                state.y = settingsWidget.defaultY();
                selected = settingsWidget;
                VWidgetsClient.saveConfig();
                return true;
            }
            if (inside(mx, my, settingsX + 116, y, 94, 20)) {
                state.scale = 1.0F;
                selected = settingsWidget;
                VWidgetsClient.saveConfig();
                return true;
            }
            y += 34;
        }

        y += 16;
        if (inside(mx, my, settingsX + 12, y, 60, 18)) {
            colorTarget = ColorTarget.ACCENT;
            return true;
        }
        if (inside(mx, my, settingsX + 78, y, 52, 18)) {
            colorTarget = ColorTarget.TEXT;
            return true;
        }
        if (inside(mx, my, settingsX + 136, y, 72, 18)) {
            colorTarget = ColorTarget.PANEL;
            return true;
        }

        y += 25;
        y += 32;
        for (int i = 0; i < COLOR_PRESETS.length; i++) {
            int x = settingsX + 12 + (i % 6) * 20;
            int sy = y + (i / 6) * 20;
            if (inside(mx, my, x, sy, 16, 16)) {
                setTargetColor(COLOR_PRESETS[i]);
                VWidgetsClient.saveConfig();
                return true;
            }
        }

        y += 46;
        for (int i = 0; i < 3; i++) {
            int sy = y + i * 18;
            if (inside(mx, my, sliderX(), sy, sliderW(), 15)) {
                draggingColorChannel = i;
                updateColorChannel(i, mx);
                return true;
            }
        }

        return true;
    }


    private WidgetDefinition findLibraryCard(int mx, int my) {
        int cols = 1;
        int w = (sidebarW - 20 - (cols - 1) * 2) / cols;
        int startY = libraryListStartY();
        int bottomY = libraryListBottomY();
        List<WidgetDefinition> visible = filteredDefinitions();
        for (int i = 0; i < visible.size(); i++) {
            int col = i % cols;
            int row = i / cols;
            int x = sidebarX + 10 + col * (w + 2);
            int y = startY + row * 27 - libraryScroll;
            if (y + 25 < startY - 4 || y > bottomY) {
                continue;
            }
            if (inside(mx, my, x, y, w, 25)) {
                return visible.get(i);
            }
        }
        return null;
    }

    private HandleHit findHandle(int mx, int my) {
        if (selected == null) {
            return null;
        }
        if (WidgetRegistry.isWorldAddon(selected.id())) {
            return null;
        }
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(selected.id());
        if (state == null || !state.enabled) {
            return null;
        }
        class_310 mc = class_310.method_1551();
        WidgetRect rect = renderedWidgetRect(mc, selected, state);
        int x = canvasX + Math.round(rect.x() * previewScale);
        int y = canvasY + Math.round(rect.y() * previewScale);
        float renderScale = state.scale * previewScale;
        WidgetSize size = HudWidgetRenderer.measureAtScale(mc, selected, state, VWidgetsClient.cpsTracker(), renderScale);
        if (insideHandle(mx, my, x, y)) {
            return new HandleHit(selected, Corner.TOP_LEFT);
        }
        if (insideHandle(mx, my, x + size.width(), y)) {
            return new HandleHit(selected, Corner.TOP_RIGHT);
        }
        if (insideHandle(mx, my, x, y + size.height())) {
            return new HandleHit(selected, Corner.BOTTOM_LEFT);
        }
        if (insideHandle(mx, my, x + size.width(), y + size.height())) {
            return new HandleHit(selected, Corner.BOTTOM_RIGHT);
        }
        return null;
    }

}
