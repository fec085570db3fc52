package de.mivonex.vwidgets.screen;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.HudWidgetRenderer;
import de.mivonex.vwidgets.hud.WidgetDefinition;
import de.mivonex.vwidgets.hud.WidgetRegistry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

@Environment(EnvType.CLIENT)
public final class VWidgetsScreen extends Screen {
    private static final int[] COLOR_PRESETS = {
        0xFF21D19F, 0xFFFFB347, 0xFFFF6B8A, 0xFF5BA7FF,
        0xFFE85D75, 0xFF79D45E, 0xFFFFFFFF, 0xFFB084F5,
        0xFF44D7E8, 0xFFFFD166, 0xFFFF8C42, 0xFFA3E635
    };
    private static final String[] THEME_NAMES = {"Clean", "Glass", "PvP", "Warm"};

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

    private WidgetDefinition selected;
    private WidgetDefinition dragging;
    private WidgetDefinition resizing;
    private WidgetDefinition contextWidget;
    private Corner resizeCorner;
    private int sidebarY;
    private int sidebarH;
    private int contextX;
    private int contextY;
    private boolean settingsOpen;
    private WidgetDefinition settingsWidget;
    private ColorTarget colorTarget = ColorTarget.ACCENT;
    private int settingsX;
    private int settingsY;
    private int settingsW;
    private int settingsH;
    private void drawEditColorsRow(GuiGraphicsExtractor context, int y, VWidgetsConfig.WidgetState state, int mouseX, int mouseY) {
        if (!settingRowVisible(y)) {
            return;
        }
        drawRowBase(context, "Edit Colors", y, true, mouseX, mouseY);
        int x = settingsX + settingsW - 78;
        int label = state.useGlobalStyle ? VWidgetsClient.config().accentColor : state.labelColor;
        int value = state.useGlobalStyle ? VWidgetsClient.config().textColor : state.valueColor;
        int panel = state.useGlobalStyle ? VWidgetsClient.config().backgroundColor : state.panelColor;
        int gradientStart = state.useGlobalStyle ? VWidgetsClient.config().gradientStartColor : state.gradientStartColor;
        int gradientEnd = state.useGlobalStyle ? VWidgetsClient.config().gradientEndColor : state.gradientEndColor;
        x = settingsX + settingsW - 94;
        context.fill(x + 1, y + 8, x + 75, y + 22, 0x55000000);
        context.fill(x, y + 7, x + 18, y + 21, label);
        context.fill(x + 20, y + 7, x + 38, y + 21, value);
        context.fill(x + 40, y + 7, x + 58, y + 21, panel);
        HudWidgetRenderer.drawHorizontalGradient(context, x + 60, y + 7, 14, 14, gradientStart, gradientEnd);
        HudWidgetRenderer.drawBorder(context, x, y + 7, 74, 14, 0xFF626262);
    }

    private void drawThemeRow(GuiGraphicsExtractor context, int y, int mouseX, int mouseY) {
        if (!settingRowVisible(y)) {
            return;
        }
        drawRowBase(context, "Quick Theme", y, true, mouseX, mouseY);
        int buttonW = 39;
        int gap = 4;
        int x = settingsX + settingsW - THEME_NAMES.length * buttonW - (THEME_NAMES.length - 1) * gap - 8;
        for (String theme : THEME_NAMES) {
            drawMiniButton(context, theme, x, y + 5, buttonW, true, mouseX, mouseY);
            x += buttonW + gap;
        }
    }

    private void drawResetAddonRow(GuiGraphicsExtractor context, int y, int mouseX, int mouseY) {
        drawResetRow(context, "Reset Addon", y, mouseX, mouseY);
    }

    private void drawResetRow(GuiGraphicsExtractor context, String label, int y, int mouseX, int mouseY) {
        if (!settingRowVisible(y)) {
            return;
        }
        drawRowBase(context, label, y, true, mouseX, mouseY);
        context.fill(settingsX + 1, y + 6, settingsX + 3, y + 22, 0xFFD75A55);
        String value = "Default";
        context.text(font, value, settingsX + settingsW - font.width(value) - 10, y + 10, 0xFFFFB4B4, false);
    }

    private void drawPresetRow(GuiGraphicsExtractor context, String name, int y, int mouseX, int mouseY) {
        if (!settingRowVisible(y)) {
            return;
        }
        drawRowBase(context, name, y, true, mouseX, mouseY);
        boolean hasPreset = VWidgetsClient.config().hasLayoutPreset(name);
        if (VWidgetsClient.config().isLayoutPresetActive(name)) {
            context.fill(settingsX + 1, y + 6, settingsX + 3, y + 22, VWidgetsClient.config().accentColor);
        }
        drawMiniButton(context, "Load", settingsX + settingsW - 113, y + 5, 39, hasPreset, mouseX, mouseY);
        drawMiniButton(context, "Save", settingsX + settingsW - 70, y + 5, 39, true, mouseX, mouseY);
        drawMiniButton(context, "x", settingsX + settingsW - 27, y + 5, 18, hasPreset, mouseX, mouseY);
    }

    private void drawMiniButton(GuiGraphicsExtractor context, String label, int x, int y, int width, boolean enabled, int mouseX, int mouseY) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, width, 18);
        int fill = enabled ? (hovered ? 0xFF303030 : 0xFF252525) : 0xFF12161B;
        context.fill(x, y, x + width, y + 18, fill);
        HudWidgetRenderer.drawBorder(context, x, y, width, 18, enabled ? 0xFF3C3C3C : 0x333A3D43);
        int color = enabled ? 0xFFF2F2F2 : 0xFF747474;
        context.text(font, label, x + (width - font.width(label)) / 2, y + 5, color, false);
    }

    private void drawKeyPicker(GuiGraphicsExtractor context, int y, VWidgetsConfig.WidgetState state, int mouseX, int mouseY) {
        if (!settingBlockVisible(y, 169)) {
            return;
        }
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

        drawPickerKey(context, "1", x, rowY, small, keyH, state.showKey1, true, mouseX, mouseY);
        drawPickerKey(context, "2", x + small + gap, rowY, small, keyH, state.showKey2, true, mouseX, mouseY);
        drawPickerKey(context, "3", x + (small + gap) * 2, rowY, small, keyH, state.showKey3, true, mouseX, mouseY);
        drawPickerKey(context, "4", x + (small + gap) * 3, rowY, small, keyH, state.showKey4, true, mouseX, mouseY);
        drawPickerKey(context, "5", x + (small + gap) * 4, rowY, small, keyH, state.showKey5, true, mouseX, mouseY);
        rowY += keyH + rowGap;

        int actionX = x;
        drawPickerKey(context, "TAB", actionX, rowY, tab, keyH, state.showKeyTab, true, mouseX, mouseY);
        actionX += tab + tightGap;
        drawPickerKey(context, "Q", actionX, rowY, mini, keyH, state.showKeyQ, true, mouseX, mouseY);
        actionX += mini + tightGap;
        drawPickerKey(context, "E", actionX, rowY, mini, keyH, state.showKeyE, true, mouseX, mouseY);
        actionX += mini + tightGap;
        drawPickerKey(context, "R", actionX, rowY, mini, keyH, state.showKeyR, true, mouseX, mouseY);
        actionX += mini + tightGap;
        drawPickerKey(context, "F", actionX, rowY, mini, keyH, state.showKeyF, true, mouseX, mouseY);
        actionX += mini + tightGap;
        drawPickerKey(context, "C", actionX, rowY, mini, keyH, state.showKeyC, true, mouseX, mouseY);
        actionX += mini + tightGap;
        drawPickerKey(context, "X", actionX, rowY, mini, keyH, state.showKeyX, true, mouseX, mouseY);
        actionX += mini + tightGap;
        drawPickerKey(context, "Z", actionX, rowY, mini, keyH, state.showKeyZ, true, mouseX, mouseY);
        rowY += keyH + rowGap;

        drawPickerKey(context, "W", x + small + gap, rowY, small, keyH, state.showKeyW, true, mouseX, mouseY);
        rowY += keyH + rowGap;

        drawPickerKey(context, "A", x, rowY, small, keyH, state.showKeyA, true, mouseX, mouseY);
        drawPickerKey(context, "S", x + small + gap, rowY, small, keyH, state.showKeyS, true, mouseX, mouseY);
        drawPickerKey(context, "D", x + (small + gap) * 2, rowY, small, keyH, state.showKeyD, true, mouseX, mouseY);
        rowY += keyH + rowGap;

        drawPickerKey(context, "SHIFT", x, rowY, medium, keyH, state.showKeyShift, true, mouseX, mouseY);
        drawPickerKey(context, "SPACE", x + medium + gap, rowY, wide, keyH, state.showKeySpace, true, mouseX, mouseY);
        drawPickerKey(context, "CTRL", x + medium + gap + wide + gap, rowY, medium, keyH, state.showKeyCtrl, true, mouseX, mouseY);
        rowY += keyH + rowGap;

        drawPickerKey(context, "LMB", x, rowY, medium, keyH, state.showMouseLeft, state.showMouseButtons, mouseX, mouseY);
        drawPickerKey(context, "RMB", x + medium + gap, rowY, medium, keyH, state.showMouseRight, state.showMouseButtons, mouseX, mouseY);
    }

    private void drawCrosshairEditor(GuiGraphicsExtractor context, int y, VWidgetsConfig.WidgetState state, int mouseX, int mouseY) {
        if (!settingBlockVisible(y, 125)) {
            return;
        }
        String pixels = VWidgetsConfig.normalizeCrosshairPixels(state.customCrosshairPixels);
        // 17x17 grid of 7px cells, one character per cell in the pixel string
        int gridSize = 17 * 7;
        int x = settingsX + (settingsW - gridSize) / 2;
        context.fill(x - 3, y - 3, x + gridSize + 3, y + gridSize + 3, 0x6610151C);
        HudWidgetRenderer.drawBorder(context, x - 3, y - 3, gridSize + 6, gridSize + 6, 0xFF626262);
        for (int row = 0; row < 17; row++) {
            for (int column = 0; column < 17; column++) {
                int cellX = x + column * 7;
                int cellY = y + row * 7;
                boolean active = pixels.charAt(row * 17 + column) == '1';
                boolean center = row == 8 || column == 8;
                int fill = active ? VWidgetsClient.config().accentColor : center ? 0xFF151C24 : 0xFF10151B;
                if (inside(mouseX, mouseY, cellX, cellY, 7, 7)) {
                    fill = active ? 0xFFFFFFFF : 0xFF303030;
                }
                context.fill(cellX, cellY, cellX + 7 - 1, cellY + 7 - 1, fill);
            }
        }
    }

    private void drawPickerKey(GuiGraphicsExtractor context, String label, int x, int y, int width, int height, boolean active, boolean enabled, int mouseX, int mouseY) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, width, height);
        int accent = VWidgetsClient.config().accentColor;
        int fill = active ? withAlpha(accent, enabled ? 0x92 : 0x44) : (hovered ? 0xFF303030 : 0xFF252525);
        int border = active ? accent : (enabled ? 0xFF3C3C3C : 0x443A3D43);
        context.fill(x, y, x + width, y + height, fill);
        HudWidgetRenderer.drawBorder(context, x, y, width, height, border);
        int color = enabled ? (active ? 0xFFFFFFFF : 0xFFF2F2F2) : 0xFF747474;
        context.text(font, label, x + (width - font.width(label)) / 2, y + 8, color, true);
    }

    private void drawRowBase(GuiGraphicsExtractor context, String label, int y, boolean enabled, int mouseX, int mouseY) {
        if (!settingRowVisible(y)) {
            return;
        }
        boolean hovered = enabled && inside(mouseX, mouseY, settingsX, y, settingsW, 28);
        int fill = hovered ? 0xFF303030 : (enabled ? 0xFF1A1A1A : 0xFF171717);
        context.fill(settingsX, y, settingsX + settingsW, y + 28, fill);
        context.fill(settingsX, y + 27, settingsX + settingsW, y + 28, enabled ? 0xFF3C3C3C : 0xFF292929);
        context.text(font, label, settingsX + 7, y + 10, enabled ? 0xFFF2F2F2 : 0xFF747474, false);
    }

    private void drawSectionTitle(GuiGraphicsExtractor context, String label, int y) {
        if (settingBlockVisible(y, 12)) {
            context.text(font, label, settingsX, y, 0xFFF2F2F2, true);
        }
    }

    private void drawHintLine(GuiGraphicsExtractor context, String label, int y) {
        if (settingBlockVisible(y, 28)) {
            context.text(font, label, settingsX + 8, y + 8, 0xFFB0B0B0, false);
        }
    }

    private void drawInlineColorPicker(GuiGraphicsExtractor context, int y, int mouseX, int mouseY) {
        int usableHeight = sidebarY + sidebarH - y - 8;
        if (usableHeight < 80) {
            return;
        }
        context.text(font, "Color Picker", settingsX, y, 0xFFFFFFFF, true);
        y += 15;
        drawColorTarget(context, settingsX, y, 60, ColorTarget.ACCENT, mouseX, mouseY);
        drawColorTarget(context, settingsX + 66, y, 52, ColorTarget.TEXT, mouseX, mouseY);
        drawColorTarget(context, settingsX + 124, y, 72, ColorTarget.PANEL, mouseX, mouseY);
        y += 25;
        drawColorSwatches(context, y, mouseX, mouseY);
        y += 46;
        drawColorSlider(context, 0, "R", y, mouseX, mouseY);
        drawColorSlider(context, 1, "G", y + 18, mouseX, mouseY);
        drawColorSlider(context, 2, "B", y + 36, mouseX, mouseY);
    }

    private void drawSettingsPanel(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        if (!settingsOpen) {
            return;
        }
        fillPanel(context, settingsX, settingsY, settingsW, settingsH, 0xFF1A1A1A, 0xFF626262);
        context.fill(settingsX + 1, settingsY + 1, settingsX + settingsW - 1, settingsY + 28, 0xFF242424);
        context.fill(settingsX + 1, settingsY + 27, settingsX + settingsW - 1, settingsY + 29, VWidgetsClient.config().accentColor);
        String title = settingsWidget == null ? "Style Settings" : settingsWidget.title() + " Settings";
        context.text(font, title, settingsX + 12, settingsY + 10, 0xFFFFFFFF, true);
        drawCloseButton(context, mouseX, mouseY);

        int y = settingsY + 38;
        if (settingsWidget != null) {
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(settingsWidget.id());
            context.text(font, "Enabled", settingsX + 12, y + 4, 0xFFE6E6E6, false);
            drawSwitch(context, settingsX + settingsW - 48, y, state.enabled, inside(mouseX, mouseY, settingsX + settingsW - 50, y - 2, 40, 18));
            y += 28;
            drawActionButton(context, settingsX + 12, y, 94, "Reset pos", mouseX, mouseY);
            drawActionButton(context, settingsX + 116, y, 94, "Reset size", mouseX, mouseY);
            y += 34;
        }

        context.text(font, "Color Picker", settingsX + 12, y, 0xFFFFFFFF, true);
        y += 16;
        drawColorTarget(context, settingsX + 12, y, 60, ColorTarget.ACCENT, mouseX, mouseY);
        drawColorTarget(context, settingsX + 78, y, 52, ColorTarget.TEXT, mouseX, mouseY);
        drawColorTarget(context, settingsX + 136, y, 72, ColorTarget.PANEL, mouseX, mouseY);
        y += 25;
        int current = currentTargetColor();
        context.fill(settingsX + 12, y, settingsX + 72, y + 22, current);
        HudWidgetRenderer.drawBorder(context, settingsX + 12, y, 60, 22, 0x99FFFFFF);
        context.text(font, colorHex(current), settingsX + 82, y + 7, 0xFFE5E5E5, false);

        y += 32;
        drawColorSwatches(context, y, mouseX, mouseY);
        y += 46;
        drawColorSlider(context, 0, "R", y, mouseX, mouseY);
        drawColorSlider(context, 1, "G", y + 18, mouseX, mouseY);
        drawColorSlider(context, 2, "B", y + 36, mouseX, mouseY);
    }

    private void drawCloseButton(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        int x = settingsX + settingsW - 22;
        int y = settingsY + 7;
        int fill = inside(mouseX, mouseY, x, y, 14, 14) ? 0xFF343841 : 0xFF20242B;
        context.fill(x, y, x + 14, y + 14, fill);
        HudWidgetRenderer.drawBorder(context, x, y, 14, 14, 0x6650565F);
        context.text(font, "x", x + 5, y + 3, 0xFFE6E6E6, false);
    }

    private void drawSwitch(GuiGraphicsExtractor context, int x, int y, boolean enabled, boolean hovered) {
        int accent = VWidgetsClient.config().accentColor;
        int boxX = x + 20;
        int fill = enabled ? accent : (hovered ? 0xFF303030 : 0xFF181818);
        context.fill(boxX, y + 1, boxX + 14, y + 15, fill);
        HudWidgetRenderer.drawBorder(context, boxX, y + 1, 14, 14, enabled ? accent : 0xFF626262);
        if (enabled) {
            context.fill(boxX + 4, y + 5, boxX + 10, y + 11, 0xFFF4F4F4);
        }
    }

    private void drawActionButton(GuiGraphicsExtractor context, int x, int y, int width, String label, int mouseX, int mouseY) {
        int fill = inside(mouseX, mouseY, x, y, width, 20) ? 0xFF303030 : 0xFF252525;
        context.fill(x, y, x + width, y + 20, fill);
        HudWidgetRenderer.drawBorder(context, x, y, width, 20, 0xFF3C3C3C);
        context.text(font, label, x + 8, y + 6, 0xFFF2F2F2, false);
    }

    private void drawColorTarget(GuiGraphicsExtractor context, int x, int y, int width, ColorTarget target, int mouseX, int mouseY) {
        boolean active = colorTarget == target;
        int fill = active ? 0xFF353530 : (inside(mouseX, mouseY, x, y, width, 18) ? 0xFF303030 : 0xFF252525);
        context.fill(x, y, x + width, y + 18, fill);
        HudWidgetRenderer.drawBorder(context, x, y, width, 18, active ? VWidgetsClient.config().accentColor : 0xFF3C3C3C);
        context.text(font, target.label, x + 7, y + 5, active ? 0xFFF2F2F2 : 0xFFB0B0B0, false);
    }

    private void drawColorSwatches(GuiGraphicsExtractor context, int y, int mouseX, int mouseY) {
        for (int i = 0; i < COLOR_PRESETS.length; i++) {
            int column = i % 6;
            int row = i / 6;
            int x = settingsX + 12 + column * 20;
            int swatchY = y + row * 20;
            int color = COLOR_PRESETS[i];
            context.fill(x + 1, swatchY + 1, x + 17, swatchY + 17, 0x55000000);
            context.fill(x, swatchY, x + 16, swatchY + 16, color);
            HudWidgetRenderer.drawBorder(context, x, swatchY, 16, 16, inside(mouseX, mouseY, x, swatchY, 16, 16) ? 0xFFFFFFFF : 0xFF626262);
        }
    }

    private void drawColorSlider(GuiGraphicsExtractor context, int channel, String label, int y, int mouseX, int mouseY) {
        int value = channelValue(currentTargetColor(), channel);
        int sliderX = sliderX();
        int sliderW = sliderW();
        int knobX = sliderX + Math.round(value * sliderW / 255.0f);
        int color = switch (channel) {
            case 0 -> 0xFFE85D75;
            case 1 -> 0xFF79D45E;
            default -> 0xFF5BA7FF;
        };
        context.text(font, label, settingsX + 12, y + 3, 0xFFF2F2F2, false);
        context.fill(sliderX, y + 5, sliderX + sliderW, y + 10, 0xFF202833);
        context.fill(sliderX, y + 6, knobX, y + 9, color);
        context.fill(knobX - 3, y + 1, knobX + 4, y + 14, 0x55000000);
        context.fill(knobX - 2, y + 2, knobX + 3, y + 13, 0xFFF2F2F2);
        context.text(font, String.valueOf(value), sliderX + sliderW + 8, y + 3, inside(mouseX, mouseY, sliderX, y, sliderW, 15) ? 0xFFF2F2F2 : 0xFFB0B0B0, false);
    }

    private boolean clickToolbar(int mouseX, int mouseY) {
        VWidgetsConfig config = VWidgetsClient.config();
        if (inside(mouseX, mouseY, undoButtonX(), searchBoxY(), 18, 18)) {
            restoreUndo();
            return true;
        }
        if (inside(mouseX, mouseY, lockButtonX(), searchBoxY(), 18, 18)) {
            captureUndo();
            config.lockWidgets = !config.lockWidgets;
            if (config.lockWidgets) {
                dragging = null;
                resizing = null;
                resizeCorner = null;
            }
            VWidgetsClient.saveConfig();
            return true;
        }
        if (inside(mouseX, mouseY, colorButtonX(), searchBoxY(), 18, 18)) {
            openSettings(null);
            return true;
        }
        if (inside(mouseX, mouseY, gridButtonX(), searchBoxY(), 18, 18)) {
            captureUndo();
            config.snapToGrid = !config.snapToGrid;
            VWidgetsClient.saveConfig();
            return true;
        }
        return false;
    }

    private boolean clickContextMenu(int mouseX, int mouseY) {
        if (!inside(mouseX, mouseY, contextX, contextY, 108, 68)) {
            return false;
        }
        int index = (mouseY - (contextY + 6)) / 15;
        if (index < 0 || index > 3) {
            return false;
        }
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(contextWidget.id());
        if (index > 0) {
            captureUndo();
        }
        switch (index) {
            case 0 -> {
                selected = contextWidget;
                openSettings(contextWidget);
            }
            case 1 -> {
                if (WidgetRegistry.isDynamicItemCounter(contextWidget.id())) {
                    deleteDynamicWidget(contextWidget);
                    return true;
                }
                state.enabled = false;
            }
            case 2 -> {
                state.x = contextWidget.defaultX();
                state.y = contextWidget.defaultY();
            }
            case 3 -> state.scale = 1.0F;
            default -> {
            }
        }
        contextWidget = null;
        VWidgetsClient.saveConfig();
        return true;
    }

}
