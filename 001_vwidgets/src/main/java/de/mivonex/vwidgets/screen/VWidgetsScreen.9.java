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
import net.minecraft.class_437;

@Environment(value=EnvType.CLIENT)
public final class VWidgetsScreen extends class_437 {
    private int sidebarX;
    private int sidebarY;
    private int sidebarW;
    private WidgetDefinition settingsWidget;
    private int settingsX;
    private int settingsW;
    private SliderDrag draggingSlider;

    private int sliderW() {
        return this.settingsW - 78;
    }

    private void beginSliderDrag(SliderTarget target, int min, int max, int mouseX) {
        this.captureUndo();
        this.startSliderDrag(target, min, max, mouseX);
    }

    private void startSliderDrag(SliderTarget target, int min, int max, int mouseX) {
        this.draggingSlider = new SliderDrag(target, min, max);
        this.updateDraggingSlider(mouseX);
    }

    // Maps the mouse position on the slider track to a value in [min, max].
    private int sliderValue(int mouseX, int min, int max) {
        int x = this.settingsX + this.settingsW - 100;
        int w = 72;
        int value = min + Math.round((float)((mouseX - x) * (max - min)) / (float)w);
        return VWidgetsScreen.clamp(value, min, max);
    }

    private boolean insideSliderArea(int mouseX, int mouseY, int y) {
        int sliderX = this.settingsX + this.settingsW - 100;
        int sliderW = 72;
        return this.settingRowVisible(y) && mouseX >= sliderX - 10 && mouseX <= sliderX + sliderW + 28 && mouseY >= y && mouseY <= y + 28;
    }

    private void updateDraggingSlider(int mouseX) {
        if (this.draggingSlider == null) {
            return;
        }
        int value = this.sliderValue(mouseX, this.draggingSlider.min(), this.draggingSlider.max());
        VWidgetsConfig config = VWidgetsClient.config();
        switch (this.draggingSlider.target()) {
            case GLOBAL_LINE_GAP: {
                config.lineGap = value;
                break;
            }
            case GRID_SIZE: {
                config.gridSize = value;
                break;
            }
            case WIDGET_LINE_GAP: {
                VWidgetsConfig.WidgetState state = this.currentSettingsState();
                if (state == null) break;
                this.detachWidgetStyle(state);
                state.lineGap = value;
                break;
            }
            case WIDGET_DECIMALS: {
                VWidgetsConfig.WidgetState state = this.currentSettingsState();
                if (state == null) break;
                state.decimals = value;
                break;
            }
            case WIDGET_EFFECT_LIMIT: {
                VWidgetsConfig.WidgetState state = this.currentSettingsState();
                if (state == null) break;
                state.effectLimit = value;
                break;
            }
            case WIDGET_SCOREBOARD_LIMIT: {
                VWidgetsConfig.WidgetState state = this.currentSettingsState();
                if (state == null) break;
                state.scoreboardLineLimit = value;
                break;
            }
            case WIDGET_OVERLAY_HORIZONTAL: {
                VWidgetsConfig.WidgetState state = this.currentSettingsState();
                if (state == null || this.settingsWidget == null || !FirstPersonOverlaySettings.isOverlay(this.settingsWidget.id())) break;
                state.x = this.settingsWidget.defaultX() + value;
                break;
            }
            case WIDGET_OVERLAY_HEIGHT: {
                VWidgetsConfig.WidgetState state = this.currentSettingsState();
                if (state == null || this.settingsWidget == null || !FirstPersonOverlaySettings.isOverlay(this.settingsWidget.id())) break;
                state.y = this.settingsWidget.defaultY() + value;
                break;
            }
            case WIDGET_OVERLAY_SCALE: {
                VWidgetsConfig.WidgetState state = this.currentSettingsState();
                if (state == null) break;
                state.scale = (float)value / 100.0f;
                break;
            }
            default:
                break;
        }
    }

    private VWidgetsConfig.WidgetState currentSettingsState() {
        return this.settingsWidget == null ? null : VWidgetsClient.config().widget(this.settingsWidget.id());
    }

    // Copies the global style into the widget so it can be edited on its own.
    private void detachWidgetStyle(VWidgetsConfig.WidgetState state) {
        if (state == null || !state.useGlobalStyle) {
            return;
        }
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

    private int searchBoxX() {
        return this.sidebarX + this.sidebarW - 190;
    }

    private int searchBoxY() {
        return this.sidebarY + 10;
    }

    private int searchInputX() {
        return this.searchBoxX() + 8;
    }

    private int searchInputY() {
        return this.searchBoxY() + Math.max(1, (18 - this.field_22793.field_1726) / 2);
    }

    private int searchInputW() {
        return 88;
    }

    private int textInputY(int rowY) {
        return rowY + 3;
    }

    private int textInputHeight() {
        return 18;
    }

    private int colorButtonX() {
        return this.sidebarX + this.sidebarW - 40;
    }

    private int gridButtonX() {
        return this.sidebarX + this.sidebarW - 20;
    }

    private int undoButtonX() {
        return this.sidebarX + this.sidebarW - 80;
    }

    private int lockButtonX() {
        return this.sidebarX + this.sidebarW - 60;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    @Environment(value=EnvType.CLIENT)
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

    @Environment(value=EnvType.CLIENT)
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

    @Environment(value=EnvType.CLIENT)
    private record SliderDrag(SliderTarget target, int min, int max) {
    }

    @Environment(value=EnvType.CLIENT)
    private enum Corner {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    @Environment(value=EnvType.CLIENT)
    private record KeystrokeHit(HudWidgetRenderer.KeystrokeKeyRect key, int localX, int localY) {
    }

    @Environment(value=EnvType.CLIENT)
    private record WidgetPoint(int x, int y) {
    }

    @Environment(value=EnvType.CLIENT)
    private record WidgetRect(int x, int y, int width, int height) {
        int right() {
            return this.x + this.width;
        }

        int bottom() {
            return this.y + this.height;
        }
    }

    @Environment(value=EnvType.CLIENT)
    private record UndoState(boolean showBackground, boolean snapToGrid, int gridSize, int lineGap, int textColor, int backgroundColor, boolean gradientBackground, int gradientStartColor, int gradientEndColor, int accentColor, boolean textShadow, boolean lockWidgets, boolean snapLines, Map<String, VWidgetsConfig.WidgetState> widgets) {
        static UndoState capture(VWidgetsConfig config) {
            Map<String, VWidgetsConfig.WidgetState> widgets = new LinkedHashMap<>();
            for (Map.Entry<String, VWidgetsConfig.WidgetState> entry : config.widgets.entrySet()) {
                widgets.put(entry.getKey(), VWidgetsScreen.copyState(entry.getValue()));
            }
            return new UndoState(config.showBackground, config.snapToGrid, config.gridSize, config.lineGap, config.textColor, config.backgroundColor, config.gradientBackground, config.gradientStartColor, config.gradientEndColor, config.accentColor, config.textShadow, config.lockWidgets, config.snapLines, widgets);
        }

        void restore(VWidgetsConfig config) {
            config.showBackground = this.showBackground;
            config.snapToGrid = this.snapToGrid;
            config.gridSize = this.gridSize;
            config.lineGap = this.lineGap;
            config.textColor = this.textColor;
            config.backgroundColor = this.backgroundColor;
            config.gradientBackground = this.gradientBackground;
            config.gradientStartColor = this.gradientStartColor;
            config.gradientEndColor = this.gradientEndColor;
            config.accentColor = this.accentColor;
            config.textShadow = this.textShadow;
            config.lockWidgets = this.lockWidgets;
            config.snapLines = this.snapLines;
            config.widgets.clear();
            for (Map.Entry<String, VWidgetsConfig.WidgetState> entry : this.widgets.entrySet()) {
                config.widgets.put(entry.getKey(), VWidgetsScreen.copyState(entry.getValue()));
            }
        }
    }

    @Environment(value=EnvType.CLIENT)
    private record HandleHit(WidgetDefinition definition, Corner corner) {
    }

    private static boolean inside(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    private static int snap(int value, int grid) {
        if (grid <= 1) {
            return value;
        }
        return Math.round((float)value / (float)grid) * grid;
    }

    private static VWidgetsConfig.WidgetState copyState(VWidgetsConfig.WidgetState source) {
        VWidgetsConfig.KeyLayoutState layout;
        VWidgetsConfig.WidgetState copy = new VWidgetsConfig.WidgetState();
        copy.enabled = source.enabled;
        copy.x = source.x;
        copy.y = source.y;
        copy.scale = source.scale;
        copy.customLabel = source.customLabel;
        copy.customFormat = source.customFormat;
        copy.useGlobalStyle = source.useGlobalStyle;
        copy.showBackground = source.showBackground;
        copy.labelColor = source.labelColor;
        copy.valueColor = source.valueColor;
        copy.panelColor = source.panelColor;
        copy.gradientBackground = source.gradientBackground;
        copy.gradientStartColor = source.gradientStartColor;
        copy.gradientEndColor = source.gradientEndColor;
        copy.lineGap = source.lineGap;
        copy.textShadow = source.textShadow;
        copy.hideInChat = source.hideInChat;
        copy.hideWithTab = source.hideWithTab;
        copy.multiplayerOnly = source.multiplayerOnly;
        copy.oneLine = source.oneLine;
        copy.decimals = source.decimals;
        copy.blockCoordinates = source.blockCoordinates;
        copy.showCompass = source.showCompass;
        copy.showBiome = source.showBiome;
        copy.showRightClicks = source.showRightClicks;
        copy.showPercent = source.showPercent;
        copy.showMaxValue = source.showMaxValue;
        copy.showEmptyArmor = source.showEmptyArmor;
        copy.showDurabilityPercent = source.showDurabilityPercent;
        copy.durabilityPosition = source.durabilityPosition;
        copy.shortArmorNames = source.shortArmorNames;
        copy.showKeyW = source.showKeyW;
        copy.showKeyA = source.showKeyA;
        copy.showKeyS = source.showKeyS;
        copy.showKeyD = source.showKeyD;
        copy.showKey1 = source.showKey1;
        copy.showKey2 = source.showKey2;
        copy.showKey3 = source.showKey3;
        copy.showKey4 = source.showKey4;
        copy.showKey5 = source.showKey5;
        copy.showKeyTab = source.showKeyTab;
        copy.showKeyQ = source.showKeyQ;
        copy.showKeyE = source.showKeyE;
        copy.showKeyR = source.showKeyR;
        copy.showKeyF = source.showKeyF;
        copy.showKeyC = source.showKeyC;
        copy.showKeyX = source.showKeyX;
        copy.showKeyZ = source.showKeyZ;
        copy.showKeySpace = source.showKeySpace;
        copy.showKeyShift = source.showKeyShift;
        copy.showKeyCtrl = source.showKeyCtrl;
        copy.freeKeystrokeLayout = source.freeKeystrokeLayout;
        copy.keyLayouts.clear();
        for (Map.Entry<String, VWidgetsConfig.KeyLayoutState> entry : source.keyLayouts.entrySet()) {
            layout = new VWidgetsConfig.KeyLayoutState();
            layout.x = entry.getValue().x;
            layout.y = entry.getValue().y;
            copy.keyLayouts.put(entry.getKey(), layout);
        }
        copy.showMouseButtons = source.showMouseButtons;
        copy.showMouseLeft = source.showMouseLeft;
        copy.showMouseRight = source.showMouseRight;
        copy.showMouseCps = source.showMouseCps;
        copy.itemCounterMode = source.itemCounterMode;
        copy.itemCounterItem = source.itemCounterItem;
        copy.itemCounterItemName = source.itemCounterItemName;
        copy.showEffectTimers = source.showEffectTimers;
        copy.effectLimit = source.effectLimit;
        copy.scoreboardLineLimit = source.scoreboardLineLimit;
        copy.crosshairCenterLock = source.crosshairCenterLock;
        copy.customCrosshair = source.customCrosshair;
        copy.customCrosshairPixels = source.customCrosshairPixels;
        copy.crosshairPreset = source.crosshairPreset;
        copy.hideWhenNotSprinting = source.hideWhenNotSprinting;
        copy.armorCompactIcons = source.armorCompactIcons;
        copy.comboAutoReset = source.comboAutoReset;
        copy.vanillaLayer = source.vanillaLayer;
        copy.normalize();
        return copy;
    }
}
