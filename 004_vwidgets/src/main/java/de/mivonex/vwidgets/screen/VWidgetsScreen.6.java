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
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

@Environment(EnvType.CLIENT)
public final class VWidgetsScreen extends Screen {
    private static final int[] COLOR_PRESETS = {
            -14560865, -19641, -38006, -10770433, -1548939, -8792994,
            -1, -5208843, -12265496, -11930, -29630, -6035915
    };
    private WidgetDefinition selected;
    private int sidebarX;
    private int sidebarY;
    private int sidebarW;
    private int sidebarH;
    private int canvasX;
    private int canvasY;
    private float previewScale;
    private EditBox searchBox;
    private boolean settingsOpen;
    private WidgetDefinition settingsWidget;
    private ColorTarget colorTarget = ColorTarget.ACCENT;
    private int settingsX;


    private int settingsY;
    private int settingsW;

    private int draggingColorChannel = -1;
    private EditBox labelBox;
    private EditBox formatBox;
    private EditBox profileBox;

    private boolean colorEditorOpen;
    private int libraryScroll;

    @Environment(EnvType.CLIENT)
    private enum Corner {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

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
    private record HandleHit(WidgetDefinition definition, Corner corner) {
    }

    @Environment(EnvType.CLIENT)
    private record WidgetRect(int x, int y, int width, int height) {
        int right() {
            return x + width;
        }

        int bottom() {
            return y + height;
        }
    }

    private boolean toggleIfClicked(VWidgetsConfig.WidgetState state, String field, int y, int mouseX, int mouseY) {
        if (!this.insideSettingRow(mouseX, mouseY, y)) return false;
        this.captureUndo();
        switch (field) {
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

    private boolean clickCrosshairEditor(VWidgetsConfig.WidgetState state, int y, int mouseX, int mouseY) {
        if (!this.settingBlockVisible(y, 125)) return false;
        int gridSize = 17 * 7;
        int x = settingsX + (settingsW - gridSize) / 2;
        if (!inside(mouseX, mouseY, x, y, gridSize, gridSize)) return false;
        int column = clamp((mouseX - x) / 7, 0, 16);
        int row = clamp((mouseY - y) / 7, 0, 16);
        int index = row * 17 + column;
        String pixels = VWidgetsConfig.normalizeCrosshairPixels(state.customCrosshairPixels);
        StringBuilder builder = new StringBuilder(pixels);
        builder.setCharAt(index, builder.charAt(index) == '1' ? '0' : '1');
        this.captureUndo();
        state.customCrosshairPixels = builder.toString();
        state.customCrosshair = true;
        VWidgetsClient.saveConfig();
        return true;
    }

    private boolean clickKeyPicker(VWidgetsConfig.WidgetState state, int y, int mouseX, int mouseY) {
        if (!this.settingBlockVisible(y, 169)) return false;
        int x = settingsX + 8;
        int small = 32;
        int mini = 27;
        int tab = 42;
        int medium = 48;
        int wide = 76;
        int gap = 5;
        int tightGap = 4;
        int rowGap = 5;
        int keyH = 24;

        int rowY = y;
        if (this.togglePickerKey(state, "1", x, rowY, small, keyH, mouseX, mouseY)) return true;
        if (this.togglePickerKey(state, "2", x + (small + gap), rowY, small, keyH, mouseX, mouseY)) return true;
        if (this.togglePickerKey(state, "3", x + (small + gap) * 2, rowY, small, keyH, mouseX, mouseY)) return true;
        if (this.togglePickerKey(state, "4", x + (small + gap) * 3, rowY, small, keyH, mouseX, mouseY)) return true;
        if (this.togglePickerKey(state, "5", x + (small + gap) * 4, rowY, small, keyH, mouseX, mouseY)) return true;

        rowY += keyH + rowGap;
        int actionX = x;
        if (this.togglePickerKey(state, "TAB", actionX, rowY, tab, keyH, mouseX, mouseY)) return true;
        actionX += tab + tightGap;
        if (this.togglePickerKey(state, "Q", actionX, rowY, mini, keyH, mouseX, mouseY)) return true;
        actionX += mini + tightGap;
        if (this.togglePickerKey(state, "E", actionX, rowY, mini, keyH, mouseX, mouseY)) return true;
        actionX += mini + tightGap;
        if (this.togglePickerKey(state, "R", actionX, rowY, mini, keyH, mouseX, mouseY)) return true;
        actionX += mini + tightGap;
        if (this.togglePickerKey(state, "F", actionX, rowY, mini, keyH, mouseX, mouseY)) return true;
        actionX += mini + tightGap;
        if (this.togglePickerKey(state, "C", actionX, rowY, mini, keyH, mouseX, mouseY)) return true;
        actionX += mini + tightGap;
        if (this.togglePickerKey(state, "X", actionX, rowY, mini, keyH, mouseX, mouseY)) return true;
        actionX += mini + tightGap;
        if (this.togglePickerKey(state, "Z", actionX, rowY, mini, keyH, mouseX, mouseY)) return true;

        rowY += keyH + rowGap;
        if (this.togglePickerKey(state, "W", x + small + gap, rowY, small, keyH, mouseX, mouseY)) return true;

        rowY += keyH + rowGap;
        if (this.togglePickerKey(state, "A", x, rowY, small, keyH, mouseX, mouseY)) return true;
        if (this.togglePickerKey(state, "S", x + small + gap, rowY, small, keyH, mouseX, mouseY)) return true;
        if (this.togglePickerKey(state, "D", x + (small + gap) * 2, rowY, small, keyH, mouseX, mouseY)) return true;

        rowY += keyH + rowGap;
        if (this.togglePickerKey(state, "SHIFT", x, rowY, medium, keyH, mouseX, mouseY)) return true;
        if (this.togglePickerKey(state, "SPACE", x + medium + gap, rowY, wide, keyH, mouseX, mouseY)) return true;
        if (this.togglePickerKey(state, "CTRL", x + medium + gap + wide + gap, rowY, medium, keyH, mouseX, mouseY)) return true;

        rowY += keyH + rowGap;
        if (state.showMouseButtons && this.togglePickerKey(state, "LMB", x, rowY, medium, keyH, mouseX, mouseY))
            return true;
        return state.showMouseButtons && this.togglePickerKey(state, "RMB", x + medium + gap, rowY, medium, keyH, mouseX, mouseY);
    }

    private boolean togglePickerKey(VWidgetsConfig.WidgetState state, String key, int x, int y, int width, int height, int mouseX, int mouseY) {
        if (!inside(mouseX, mouseY, x, y, width, height)) return false;
        this.captureUndo();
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

    private boolean clickColorRow(int y, ColorTarget target, boolean forceWidgetStyle, int mouseX, int mouseY) {
        if (!this.insideSettingRow(mouseX, mouseY, y)) return false;
        if (forceWidgetStyle && settingsWidget != null) {
            this.captureUndo();
            this.detachWidgetStyle(VWidgetsClient.config().widget(settingsWidget.id()));
        }
        colorTarget = target;
        colorEditorOpen = true;
        VWidgetsClient.saveConfig();
        return true;
    }

    private boolean clickColorEditorPage(int y, int mouseX, int mouseY) {
        y += 54;
        if (inside(mouseX, mouseY, settingsX, y, 60, 18)) {
            colorTarget = ColorTarget.ACCENT;
            return true;
        }
        if (inside(mouseX, mouseY, settingsX + 66, y, 52, 18)) {
            colorTarget = ColorTarget.TEXT;
            return true;
        }
        if (inside(mouseX, mouseY, settingsX + 124, y, 72, 18)) {
            colorTarget = ColorTarget.PANEL;
            return true;
        }
        y += 22;
        if (inside(mouseX, mouseY, settingsX, y, 82, 18)) {
            colorTarget = ColorTarget.GRADIENT_START;
            return true;
        }
        if (inside(mouseX, mouseY, settingsX + 88, y, 76, 18)) {
            colorTarget = ColorTarget.GRADIENT_END;
            return true;
        }

        y += 30;
        for (int i = 0; i < COLOR_PRESETS.length; i++) {
            int column = i % 6;
            int row = i / 6;
            int x = settingsX + 12 + column * 20;
            int swatchY = y + row * 20;
            if (inside(mouseX, mouseY, x, swatchY, 16, 16)) {
                this.captureUndo();
                this.setTargetColor(COLOR_PRESETS[i]);
                VWidgetsClient.saveConfig();
                return true;
            }
        }

        y += 48;
        for (int channel = 0; channel < 3; channel++) {
            int sliderY = y + channel * 22;
            if (inside(mouseX, mouseY, sliderX(), sliderY, sliderW(), 15)) {
                this.captureUndo();
                draggingColorChannel = channel;
                this.updateColorChannel(channel, mouseX);
                return true;
            }
        }
        return true;
    }

    private boolean clickInlineColorPicker(int y, int mouseX, int mouseY) {
        int usableHeight = sidebarY + sidebarH - y - 8;
        if (usableHeight < 80) return false;
        y += 15;
        if (inside(mouseX, mouseY, settingsX, y, 60, 18)) {
            colorTarget = ColorTarget.ACCENT;
            return true;
        }
        if (inside(mouseX, mouseY, settingsX + 66, y, 52, 18)) {
            colorTarget = ColorTarget.TEXT;
            return true;
        }
        if (inside(mouseX, mouseY, settingsX + 124, y, 72, 18)) {
            colorTarget = ColorTarget.PANEL;
            return true;
        }
        y += 25;
        for (int i = 0; i < COLOR_PRESETS.length; i++) {
            int column = i % 6;
            int row = i / 6;
            int x = settingsX + 12 + column * 20;
            int swatchY = y + row * 20;
            if (inside(mouseX, mouseY, x, swatchY, 16, 16)) {
                this.setTargetColor(COLOR_PRESETS[i]);
                VWidgetsClient.saveConfig();
                return true;
            }
        }

        y += 46;
        for (int channel = 0; channel < 3; channel++) {
            int sliderY = y + channel * 18;
            if (inside(mouseX, mouseY, sliderX(), sliderY, sliderW(), 15)) {
                draggingColorChannel = channel;
                this.updateColorChannel(channel, mouseX);
                return true;
            }
        }

        return false;
    }

    private boolean clickSearch(MouseButtonEvent event, boolean doubled, int mouseX, int mouseY) {
        if (!inside(mouseX, mouseY, this.searchBoxX(), this.searchBoxY(), 104, 18)) {
            if (searchBox != null) {
                searchBox.setFocused(false);
            }
            return false;
        }
        this.setFocused(searchBox);
        searchBox.setFocused(true);
        searchBox.mouseClicked(event, doubled);
        return true;
    }

    private boolean clickProfileInput(MouseButtonEvent event, boolean doubled, int mouseX, int mouseY) {
        if (profileBox == null || !profileBox.isVisible()) return false;
        if (!inside(mouseX, mouseY, this.profileCreateX(), this.profileCreateY(), this.profileCreateInputW(), 18)) {
            profileBox.setFocused(false);
            return false;
        }
        this.setFocused(profileBox);
        profileBox.setFocused(true);
        profileBox.mouseClicked(event, doubled);
        return true;
    }

    private boolean clickLabelBox(MouseButtonEvent event, boolean doubled, int mouseX, int mouseY) {
        if (labelBox == null || !labelBox.isVisible()) return false;
        int x = labelBox.getX() - 6;
        int y = labelBox.getY();
        if (!inside(mouseX, mouseY, x, y, labelBox.getWidth() + 8, labelBox.getHeight())) {
            labelBox.setFocused(false);
            return false;
        }
        this.setFocused(labelBox);
        labelBox.setFocused(true);
        labelBox.mouseClicked(event, doubled);
        return true;
    }

    private boolean clickFormatBox(MouseButtonEvent event, boolean doubled, int mouseX, int mouseY) {
        if (formatBox == null || !formatBox.isVisible()) return false;
        int x = formatBox.getX() - 6;
        int y = formatBox.getY();
        if (!inside(mouseX, mouseY, x, y, formatBox.getWidth() + 8, formatBox.getHeight())) {
            formatBox.setFocused(false);
            return false;
        }
        this.setFocused(formatBox);
        formatBox.setFocused(true);
        formatBox.mouseClicked(event, doubled);
        return true;
    }

    private boolean clickSettingsPanel(int mouseX, int mouseY) {
        if (!this.insideSettingsPanel(mouseX, mouseY)) return false;
        if (inside(mouseX, mouseY, settingsX + settingsW - 22, settingsY + 7, 14, 14)) {
            settingsOpen = false;
            draggingColorChannel = -1;
            return true;
        }

        int y = settingsY + 38;
        if (settingsWidget != null) {
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(settingsWidget.id());
            if (inside(mouseX, mouseY, settingsX + settingsW - 50, y - 2, 40, 20)) {
                state.enabled = !state.enabled;
                selected = settingsWidget;
                VWidgetsClient.saveConfig();
                return true;
            }

            y += 28;
            if (inside(mouseX, mouseY, settingsX + 12, y, 94, 20)) {
                state.x = settingsWidget.defaultX();
                state.y = settingsWidget.defaultY();
                selected = settingsWidget;
                VWidgetsClient.saveConfig();
                return true;
            }
            if (inside(mouseX, mouseY, settingsX + 116, y, 94, 20)) {
                state.scale = 1.0F;
                selected = settingsWidget;
                VWidgetsClient.saveConfig();
                return true;
            }
            y += 34;
        }

        y += 16;
        if (inside(mouseX, mouseY, settingsX + 12, y, 60, 18)) {
            colorTarget = ColorTarget.ACCENT;
            return true;
        }
        if (inside(mouseX, mouseY, settingsX + 78, y, 52, 18)) {
            colorTarget = ColorTarget.TEXT;
            return true;
        }
        if (inside(mouseX, mouseY, settingsX + 136, y, 72, 18)) {
            colorTarget = ColorTarget.PANEL;
            return true;
        }

        y += 25;
        y += 32;
        for (int i = 0; i < COLOR_PRESETS.length; i++) {
            int column = i % 6;
            int row = i / 6;
            int x = settingsX + 12 + column * 20;
            int swatchY = y + row * 20;
            if (inside(mouseX, mouseY, x, swatchY, 16, 16)) {
                this.setTargetColor(COLOR_PRESETS[i]);
                VWidgetsClient.saveConfig();
                return true;
            }
        }

        y += 46;
        for (int channel = 0; channel < 3; channel++) {
            int sliderY = y + channel * 18;
            if (inside(mouseX, mouseY, sliderX(), sliderY, sliderW(), 15)) {
                draggingColorChannel = channel;
                this.updateColorChannel(channel, mouseX);
                return true;
            }
        }
        return true;
    }

    private WidgetDefinition findLibraryCard(int mouseX, int mouseY) {
        int columns = 1;
        int cardW = (sidebarW - 20 - (2 * (columns - 1))) / columns;
        int startY = libraryListStartY();
        int bottomY = libraryListBottomY();
        List<WidgetDefinition> definitions = filteredDefinitions();
        for (int i = 0; i < definitions.size(); i++) {
            int column = i % columns;
            int row = i / columns;
            int x = sidebarX + 10 + (column * (cardW + 2));
            int y = startY + (row * 27) - libraryScroll;
            if (y + 25 < startY - 4 || y > bottomY) continue;
            if (inside(mouseX, mouseY, x, y, cardW, 25)) return definitions.get(i);
        }
        return null;
    }

    private HandleHit findHandle(int mouseX, int mouseY) {
        if (selected == null) return null;
        if (WidgetRegistry.isWorldAddon(selected.id())) return null;
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(selected.id());
        if (state == null || !state.enabled) return null;
        Minecraft minecraft = Minecraft.getInstance();
        WidgetRect rect = renderedWidgetRect(minecraft, selected, state);
        int x = canvasX + Math.round(rect.x() * previewScale);
        int y = canvasY + Math.round(rect.y() * previewScale);
        float scale = state.scale * previewScale;
        WidgetSize size = HudWidgetRenderer.measureAtScale(minecraft, selected, state, VWidgetsClient.cpsTracker(), scale);

        if (this.insideHandle(mouseX, mouseY, x, y)) return new HandleHit(selected, Corner.TOP_LEFT);
        if (this.insideHandle(mouseX, mouseY, x + size.width(), y)) return new HandleHit(selected, Corner.TOP_RIGHT);
        if (this.insideHandle(mouseX, mouseY, x, y + size.height())) return new HandleHit(selected, Corner.BOTTOM_LEFT);
        if (this.insideHandle(mouseX, mouseY, x + size.width(), y + size.height()))
            return new HandleHit(selected, Corner.BOTTOM_RIGHT);
        return null;
    }

}
