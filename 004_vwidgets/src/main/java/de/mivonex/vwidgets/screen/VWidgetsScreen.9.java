package de.mivonex.vwidgets.screen;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.FirstPersonOverlaySettings;
import de.mivonex.vwidgets.hud.HudWidgetRenderer;
import de.mivonex.vwidgets.hud.WidgetDefinition;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.screens.Screen;

@Environment(EnvType.CLIENT)
public final class VWidgetsScreen extends Screen {
private int sidebarX;
private int sidebarY;
private int sidebarW;
private WidgetDefinition settingsWidget;
private int settingsX;
private int settingsW;
private SliderDrag draggingSlider;

private int sliderW() { return settingsW - 78; }
private int sliderValue(int mouseX, int min, int max) {
    int trackX = settingsX + settingsW - 100;
    int trackW = 72;
    int value = min + Math.round((float) ((mouseX - trackX) * (max - min)) / trackW);
    return clamp(value, min, max);
}
private boolean insideSliderArea(int mouseX, int mouseY, int rowY) {
    int trackX = settingsX + settingsW - 100;
    int trackW = 72;
    return settingRowVisible(rowY) && mouseX >= trackX - 10 && mouseX <= trackX + trackW + 28 && mouseY >= rowY && mouseY <= rowY + 28;
}

private void beginSliderDrag(SliderTarget target, int min, int max, int mouseX) {
    captureUndo();
    startSliderDrag(target, min, max, mouseX);
}

private void startSliderDrag(SliderTarget target, int min, int max, int mouseX) {
    draggingSlider = new SliderDrag(target, min, max);
    updateDraggingSlider(mouseX);
}

private void updateDraggingSlider(int mouseX) {
    if (draggingSlider == null) return;
    int value = sliderValue(mouseX, draggingSlider.min(), draggingSlider.max());
    VWidgetsConfig config = VWidgetsClient.config();
    switch (draggingSlider.target()) {
        case GLOBAL_LINE_GAP -> config.lineGap = value;
        case GRID_SIZE -> config.gridSize = value;
        case WIDGET_LINE_GAP -> {
            VWidgetsConfig.WidgetState state = currentSettingsState();
            if (state != null) {
                detachWidgetStyle(state);
                state.lineGap = value;
            }
        }
        case WIDGET_DECIMALS -> {
            VWidgetsConfig.WidgetState state = currentSettingsState();
            if (state != null) state.decimals = value;
        }
        case WIDGET_EFFECT_LIMIT -> {
            VWidgetsConfig.WidgetState state = currentSettingsState();
            if (state != null) state.effectLimit = value;
        }
        case WIDGET_SCOREBOARD_LIMIT -> {
            VWidgetsConfig.WidgetState state = currentSettingsState();
            if (state != null) state.scoreboardLineLimit = value;
        }
        case WIDGET_OVERLAY_HORIZONTAL -> {
            VWidgetsConfig.WidgetState state = currentSettingsState();
            if (state != null && settingsWidget != null && FirstPersonOverlaySettings.isOverlay(settingsWidget.id())) state.x = settingsWidget.defaultX() + value;
        }
        case WIDGET_OVERLAY_HEIGHT -> {
            VWidgetsConfig.WidgetState state = currentSettingsState();
            if (state != null && settingsWidget != null && FirstPersonOverlaySettings.isOverlay(settingsWidget.id())) state.y = settingsWidget.defaultY() + value;
        }
        case WIDGET_OVERLAY_SCALE -> {
            VWidgetsConfig.WidgetState state = currentSettingsState();
            if (state != null) state.scale = value / 100.0F;
        }
    }
}

private VWidgetsConfig.WidgetState currentSettingsState() {
    return settingsWidget == null ? null : VWidgetsClient.config().widget(settingsWidget.id());
}

private void detachWidgetStyle(VWidgetsConfig.WidgetState state) {
    if (state == null || !state.useGlobalStyle) return;
    VWidgetsConfig config = VWidgetsClient.config();
    state.showBackground = config.showBackground;
    state.gradientBackground = config.gradientBackground;
    state.labelColor = config.accentColor;
    state.valueColor = config.textColor;
    state.panelColor = config.backgroundColor;
    state.gradientStartColor = config.gradientStartColor;
    state.gradientEndColor = config.gradientEndColor;
    state.lineGap = config.lineGap;
    state.textShadow = config.textShadow;
    state.useGlobalStyle = false;
}

private int searchBoxX() { return sidebarX + sidebarW - 190; }
private int searchBoxY() { return sidebarY + 10; }
private int searchInputX() { return searchBoxX() + 8; }
private int searchInputY() { return searchBoxY() + Math.max(1, (18 - this.font.lineHeight) / 2); }
private int searchInputW() { return 88; }

private int textInputY(int rowY) { return rowY + 3; }
private int textInputHeight() { return 18; }
private int colorButtonX() { return sidebarX + sidebarW - 40; }
private int gridButtonX() { return sidebarX + sidebarW - 20; }
private int undoButtonX() { return sidebarX + sidebarW - 80; }
private int lockButtonX() { return sidebarX + sidebarW - 60; }
private static boolean inside(int mouseX, int mouseY, int x, int y, int width, int height) { return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height; }
private static int snap(int value, int grid) { if (grid <= 1) return value; return Math.round((float) value / grid) * grid; }
private static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }
private static float clampFloat(float value, float min, float max) { return Math.max(min, Math.min(max, value)); }

@Environment(EnvType.CLIENT)
private enum Corner { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

@Environment(EnvType.CLIENT)
private enum ColorTarget {
    ACCENT("Accent"),
    TEXT("Text"),
    PANEL("Panel"),
    GRADIENT_START("Grad A"),
    GRADIENT_END("Grad B");

    private final String label;
    ColorTarget(String label) { this.label = label; }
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

@Environment(EnvType.CLIENT)
private record SliderDrag(SliderTarget target, int min, int max) {}
@Environment(EnvType.CLIENT)
private record HandleHit(WidgetDefinition definition, Corner corner) {}
@Environment(EnvType.CLIENT)
private record WidgetRect(int x, int y, int width, int height) {
    int right() { return x + width; }
    int bottom() { return y + height; }
}
@Environment(EnvType.CLIENT)
private record UndoState(boolean showBackground, boolean snapToGrid, int gridSize, int lineGap, int textColor, int backgroundColor,
                         boolean gradientBackground, int gradientStartColor, int gradientEndColor, int accentColor, boolean textShadow,
                         boolean lockWidgets, boolean snapLines, Map<String, VWidgetsConfig.WidgetState> widgets) {
    static UndoState capture(VWidgetsConfig config) {
        Map<String, VWidgetsConfig.WidgetState> widgets = new LinkedHashMap<>();
        for (Map.Entry<String, VWidgetsConfig.WidgetState> entry : config.widgets.entrySet()) {
            widgets.put(entry.getKey(), VWidgetsScreen.copyState(entry.getValue()));
        }
        return new UndoState(config.showBackground, config.snapToGrid, config.gridSize, config.lineGap, config.textColor, config.backgroundColor,
                config.gradientBackground, config.gradientStartColor, config.gradientEndColor, config.accentColor, config.textShadow,
                config.lockWidgets, config.snapLines, widgets);
    }

    void restore(VWidgetsConfig config) {
        config.showBackground = showBackground;
        config.snapToGrid = snapToGrid;
        config.gridSize = gridSize;
        config.lineGap = lineGap;
        config.textColor = textColor;
        config.backgroundColor = backgroundColor;
        config.gradientBackground = gradientBackground;
        config.gradientStartColor = gradientStartColor;
        config.gradientEndColor = gradientEndColor;
        config.accentColor = accentColor;
        config.textShadow = textShadow;
        config.lockWidgets = lockWidgets;
        config.snapLines = snapLines;
        config.widgets.clear();
        for (Map.Entry<String, VWidgetsConfig.WidgetState> entry : widgets.entrySet()) config.widgets.put(entry.getKey(), VWidgetsScreen.copyState(entry.getValue()));
    }
}
@Environment(EnvType.CLIENT)
private record WidgetPoint(int x, int y) {}
@Environment(EnvType.CLIENT)
private record KeystrokeHit(HudWidgetRenderer.KeystrokeKeyRect key, int localX, int localY) {}

private static VWidgetsConfig.WidgetState copyState(VWidgetsConfig.WidgetState source) {
    VWidgetsConfig.WidgetState copy = new VWidgetsConfig.WidgetState();
    copy.enabled = source.enabled; copy.x = source.x; copy.y = source.y; copy.scale = source.scale; copy.customLabel = source.customLabel; copy.customFormat = source.customFormat;
    copy.useGlobalStyle = source.useGlobalStyle; copy.showBackground = source.showBackground; copy.labelColor = source.labelColor; copy.valueColor = source.valueColor;
    copy.panelColor = source.panelColor; copy.gradientBackground = source.gradientBackground; copy.gradientStartColor = source.gradientStartColor; copy.gradientEndColor = source.gradientEndColor;
    copy.lineGap = source.lineGap; copy.textShadow = source.textShadow; copy.hideInChat = source.hideInChat; copy.hideWithTab = source.hideWithTab; copy.multiplayerOnly = source.multiplayerOnly; copy.oneLine = source.oneLine;
    copy.decimals = source.decimals; copy.blockCoordinates = source.blockCoordinates; copy.showCompass = source.showCompass; copy.showBiome = source.showBiome; copy.showRightClicks = source.showRightClicks; copy.showPercent = source.showPercent; copy.showMaxValue = source.showMaxValue; copy.showEmptyArmor = source.showEmptyArmor; copy.showDurabilityPercent = source.showDurabilityPercent; copy.durabilityPosition = source.durabilityPosition; copy.shortArmorNames = source.shortArmorNames;
    copy.showKeyW = source.showKeyW; copy.showKeyA = source.showKeyA; copy.showKeyS = source.showKeyS; copy.showKeyD = source.showKeyD; copy.showKey1 = source.showKey1; copy.showKey2 = source.showKey2; copy.showKey3 = source.showKey3; copy.showKey4 = source.showKey4; copy.showKey5 = source.showKey5; copy.showKeyTab = source.showKeyTab; copy.showKeyQ = source.showKeyQ; copy.showKeyE = source.showKeyE; copy.showKeyR = source.showKeyR; copy.showKeyF = source.showKeyF; copy.showKeyC = source.showKeyC; copy.showKeyX = source.showKeyX; copy.showKeyZ = source.showKeyZ; copy.showKeySpace = source.showKeySpace; copy.showKeyShift = source.showKeyShift; copy.showKeyCtrl = source.showKeyCtrl; copy.freeKeystrokeLayout = source.freeKeystrokeLayout; copy.keyLayouts.clear(); for (Map.Entry<String, VWidgetsConfig.KeyLayoutState> entry : source.keyLayouts.entrySet()) { VWidgetsConfig.KeyLayoutState layout = new VWidgetsConfig.KeyLayoutState(); layout.x = entry.getValue().x; layout.y = entry.getValue().y; copy.keyLayouts.put(entry.getKey(), layout); } copy.showMouseButtons = source.showMouseButtons; copy.showMouseLeft = source.showMouseLeft; copy.showMouseRight = source.showMouseRight; copy.showMouseCps = source.showMouseCps;
    copy.itemCounterMode = source.itemCounterMode; copy.itemCounterItem = source.itemCounterItem; copy.itemCounterItemName = source.itemCounterItemName;
    copy.showEffectTimers = source.showEffectTimers; copy.effectLimit = source.effectLimit;
    copy.scoreboardLineLimit = source.scoreboardLineLimit;
    copy.crosshairCenterLock = source.crosshairCenterLock; copy.customCrosshair = source.customCrosshair; copy.customCrosshairPixels = source.customCrosshairPixels; copy.crosshairPreset = source.crosshairPreset;
    copy.hideWhenNotSprinting = source.hideWhenNotSprinting; copy.armorCompactIcons = source.armorCompactIcons; copy.comboAutoReset = source.comboAutoReset;
    copy.vanillaLayer = source.vanillaLayer;
    copy.normalize(); return copy;
}
}
