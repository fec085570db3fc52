package de.mivonex.vwidgets.screen;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.FirstPersonOverlaySettings;
import de.mivonex.vwidgets.hud.HudWidgetRenderer;
import de.mivonex.vwidgets.hud.WidgetDefinition;
import de.mivonex.vwidgets.hud.WidgetSize;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
public final class VWidgetsScreen extends Screen {
    private static final int HANDLE_SIZE = 6;
    private static final int PANEL_PAD = 10;
    private static final int CARD_H = 25;
    private static final int CARD_GAP = 2;
    private static final int SEARCH_W = 104;
    private static final int SEARCH_H = 18;
    private static final int TOOL_SIZE = 18;
    private static final int COLLISION_GAP = 4;
    private static final int COLLISION_MAX_STEPS = 64;
    private static final int MAGNET_RANGE = 8;
    private static final int KEY_PICKER_HEIGHT = 169;
    private static final int CROSSHAIR_EDITOR_SIZE = 17;
    private static final int CROSSHAIR_CELL = 7;
    private static final int CROSSHAIR_EDITOR_HEIGHT = 125;
    private static final int PROFILE_ROW_H = 22;
    private static final int PROFILE_GAP = 5;
    private static final int PROFILE_INPUT_H = 18;
    private static final int PROFILE_ADD_W = 22;
    private static final int UI_BG = -15724528;
    private static final int UI_PANEL = -15066598;
    private static final int UI_PANEL_ELEVATED = -14408668;
    private static final int UI_SURFACE = -14342875;
    private static final int UI_SURFACE_HOVER = -13619152;
    private static final int UI_SURFACE_ACTIVE = -13290192;
    private static final int UI_STROKE = -12829636;
    private static final int UI_STROKE_STRONG = -10329502;
    private static final int UI_TEXT = -855310;
    private static final int UI_MUTED = -5197648;
    private static final int UI_DIM = -9145228;
    private static final int UI_DANGER = -2663851;
    private static final int[] COLOR_PRESETS = {-14560865, -19641, -38006, -10770433, -1548939, -8792994, -1, -5208843,
            -12265496, -11930, -29630, -6035915};
    private static final String[] CATEGORY_FILTERS = {"All", "PvP", "Info", "System", "Vanilla"};
    private static final String[] THEME_NAMES = {"Clean", "Glass", "PvP", "Warm"};
    private final Screen parent;
    private WidgetDefinition selected;
    private WidgetDefinition dragging;
    private WidgetDefinition resizing;
    private WidgetDefinition contextWidget;
    private Corner resizeCorner;
    private int dragOffsetX;
    private int dragOffsetY;
    private int resizeOriginalX;
    private int resizeOriginalY;
    private int resizeOriginalWidth;
    private int resizeOriginalHeight;
    private float resizeOriginalScale;
    private int sidebarX;
    private int sidebarY;
    private int sidebarW;
    private int sidebarH;
    private int previewX;
    private int previewY;
    private int previewW;
    private int previewH;
    private int canvasX;
    private int canvasY;
    private int canvasW;
    private int canvasH;
    private int contextX;
    private int contextY;
    private float previewScale;
    private EditBox searchBox;
    private boolean settingsOpen;
    private WidgetDefinition settingsWidget;
    private ColorTarget colorTarget = ColorTarget.ACCENT;
    private int settingsX;
    private int settingsY;
    private int settingsW;
    private int settingsH;
    private int draggingColorChannel = -1;
    private SliderDrag draggingSlider;
    private EditBox labelBox;
    private EditBox formatBox;
    private EditBox profileBox;
    private boolean colorEditorOpen;
    private int libraryScroll;
    private int settingsScroll;
    private int snapGuideX = -1;
    private int snapGuideY = -1;
    private UndoState undoState;
    private WidgetDefinition draggingKeystrokeWidget;
    private String draggingKeystrokeKey;
    private int keyDragOffsetX;
    private int keyDragOffsetY;
    private String categoryFilter = "All";
    private boolean activeOnly;

    public VWidgetsScreen(Screen parent) {
        super(Component.literal("VWidgets"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        this.computeLayout();
        this.searchBox = new EditBox(this.font, this.searchInputX(), this.searchInputY(), this.searchInputW(), this.font.lineHeight,
                Component.literal("Search"));
        this.searchBox.setBordered(false);
        this.searchBox.setMaxLength(32);
        this.searchBox.setHint(Component.literal("Search..."));
        this.searchBox.setTextColor(0xFFE8E8E8);
        this.addRenderableWidget(this.searchBox);
        this.profileBox = new EditBox(this.font, this.profileInputX(), this.profileInputY(), this.profileInputW(), this.font.lineHeight,
                Component.literal("Profile name"));
        this.profileBox.setBordered(false);
        this.profileBox.setMaxLength(24);
        this.profileBox.setHint(Component.literal("New profile"));
        this.profileBox.setTextColor(0xFFE8E8E8);
        this.addRenderableWidget(this.profileBox);
        this.labelBox = new EditBox(this.font, 0, 0, 10, this.font.lineHeight, Component.literal("Custom label"));
        this.labelBox.setBordered(false);
        this.labelBox.setMaxLength(28);
        this.labelBox.setTextColor(0xFFE8E8E8);
        this.labelBox.setVisible(false);
        this.labelBox.setResponder(value -> {
            if (this.settingsWidget != null) {
                VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(this.settingsWidget.id());
                state.customLabel = value;
                VWidgetsClient.saveConfig();
            }
        });
        this.addRenderableWidget(labelBox);
        this.formatBox = new EditBox(this.font, 0, 0, 10, this.font.lineHeight, Component.literal("Display format"));
        this.formatBox.setBordered(false);
        this.formatBox.setMaxLength(120);
        this.formatBox.setTextColor(0xFFE8E8E8);
        this.formatBox.setVisible(false);
        this.formatBox.setHint(Component.literal("{label}: {value}"));
        this.formatBox.setResponder(value -> {
            if (this.settingsWidget != null) {
                VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(this.settingsWidget.id());
                state.customFormat = value;
                VWidgetsClient.saveConfig();
            }
        });
        this.addRenderableWidget(formatBox);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks) {
        this.computeLayout();
        this.drawBackdrop(context);
        this.drawLibrary(context, mouseX, mouseY);
        this.drawPreviewFrame(context);
        this.drawPreviewGrid(context);
        this.drawWidgets(context);
        this.drawSnapGuides(context);
        this.drawSelectedHint(context);
        super.extractRenderState(context, mouseX, mouseY, deltaTicks);
        this.drawContextMenu(context, mouseX, mouseY);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        int mouseX = (int) click.x();
        int mouseY = (int) click.y();
        int button = click.button();
        if (this.contextWidget != null) {
            if (this.clickContextMenu(mouseX, mouseY)) {
                return true;
            }
            this.contextWidget = null;
        }
        if (button == 0 && this.clickSearch(click, doubleClick, mouseX, mouseY)) {
            return true;
        }
        if (button == 0 && this.clickProfileInput(click, doubleClick, mouseX, mouseY)) {
            return true;
        }
        if (button == 0 && this.clickLabelBox(click, doubleClick, mouseX, mouseY)) {
            return true;
        }
        if (button == 0 && this.clickFormatBox(click, doubleClick, mouseX, mouseY)) {
            return true;
        }
        if (button == 0 && this.clickToolbar(mouseX, mouseY)) {
            return true;
        }
        if (this.settingsOpen) {
            if (button == 0 && this.clickSettingsPage(mouseX, mouseY)) {
                return true;
            }
            if (inside(mouseX, mouseY, this.sidebarX, this.sidebarY, this.sidebarW, this.sidebarH)) {
                return true;
            }
        }
        if ((button == 0 || button == 1) && this.clickProfileQuickAccess(mouseX, mouseY, button)) {
            return true;
        }
        if (button == 0 && this.clickCategoryFilter(mouseX, mouseY)) {
            return true;
        }
        if (button == 0 && this.clickActiveOnlyButton(mouseX, mouseY)) {
            return true;
        }

        WidgetDefinition card = this.findLibraryCard(mouseX, mouseY);
        if (card != null && button == 0) {
            if ("item_counter".equals(card.id())) {
                return this.createItemCounterFromHand();
            }
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(card.id());
            this.captureUndo();
            state.enabled = !state.enabled;
            this.selected = card;
            if (state.enabled) {
                this.resolveWidgetCollision(card);
            }
            VWidgetsClient.saveConfig();
            return true;
        }
        if (card != null && button == 1) {
            this.selected = card;
            this.openSettings(card);
            return true;
        }

        VWidgetsConfig config = VWidgetsClient.config();
        HandleHit handle = config.lockWidgets ? null : this.findHandle(mouseX, mouseY);
        if (handle != null && button == 0) {
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(handle.definition().id());
            WidgetSize size = HudWidgetRenderer.measure(Minecraft.getInstance(), handle.definition(), state, VWidgetsClient.cpsTracker());
            this.selected = handle.definition();
            this.captureUndo();
            this.resizing = handle.definition();
            this.resizeCorner = handle.corner();
            this.resizeOriginalX = state.x;
            this.resizeOriginalY = state.y;
            this.resizeOriginalWidth = Math.max(1, size.width());
            this.resizeOriginalHeight = Math.max(1, size.height());
            this.resizeOriginalScale = state.scale;
            return true;
        }

        WidgetDefinition hit = this.findPreviewWidget(mouseX, mouseY);
        if (hit != null && button == 0) {
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(hit.id());
            this.selected = hit;
            if (config.lockWidgets) {
                return true;
            }
            KeystrokeHit keyHit = this.findKeystrokeKey(mouseX, mouseY, hit);
            if (keyHit != null) {
                this.captureUndo();
                state.freeKeystrokeLayout = true;
                this.draggingKeystrokeWidget = hit;
                this.draggingKeystrokeKey = keyHit.key().id();
                this.keyDragOffsetX = keyHit.localX() - keyHit.key().x();
                this.keyDragOffsetY = keyHit.localY() - keyHit.key().y();
                return true;
            }
            this.captureUndo();
            if ("crosshair".equals(hit.id()) && state.crosshairCenterLock) {
                WidgetRect rect = this.renderedWidgetRect(Minecraft.getInstance(), hit, state);
                state.x = rect.x();
                state.y = rect.y();
                state.crosshairCenterLock = false;
            }
            this.dragging = hit;
            this.dragOffsetX = this.toScreenX(mouseX) - state.x;
            this.dragOffsetY = this.toScreenY(mouseY) - state.y;
            return true;
        }
        if (hit != null && button == 1) {
            this.selected = hit;
            this.contextWidget = hit;
            this.contextX = clamp(mouseX, this.previewX + 8, this.previewX + this.previewW - 116);
            this.contextY = clamp(mouseY, this.previewY + 8, this.previewY + this.previewH - 78);
            return true;
        }
        if (button == 0) {
            this.clearSelection();
            return true;
        }
        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        int button = click.button();
        if (this.draggingColorChannel >= 0 && button == 0) {
            this.updateColorChannel(this.draggingColorChannel, (int) click.x());
            return true;
        }
        if (this.draggingSlider != null && button == 0) {
            this.updateDraggingSlider((int) click.x());
            return true;
        }
        if (this.resizing != null && button == 0) {
            if (VWidgetsClient.config().lockWidgets) {
                this.resizing = null;
                this.resizeCorner = null;
                return true;
            }
            this.resizeSelected((int) click.x(), (int) click.y());
            return true;
        }
        if (this.draggingKeystrokeKey != null && button == 0) {
            this.dragKeystrokeKey((int) click.x(), (int) click.y());
            return true;
        }
        if (this.dragging != null && button == 0) {
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(this.dragging.id());
            WidgetSize size = HudWidgetRenderer.measure(Minecraft.getInstance(), this.dragging, state, VWidgetsClient.cpsTracker());
            int nextX = this.toScreenX((int) click.x()) - this.dragOffsetX;
            int nextY = this.toScreenY((int) click.y()) - this.dragOffsetY;
            this.snapGuideX = -1;
            this.snapGuideY = -1;
            VWidgetsConfig config = VWidgetsClient.config();
            if (FirstPersonOverlaySettings.isOverlay(this.dragging.id())) {
                state.x = clamp(nextX, 0, Math.max(0, this.width - size.width()));
                state.y = clamp(nextY, 0, Math.max(0, this.height - size.height()));
                return true;
            }
            if (config.snapToGrid) {
                nextX = snap(nextX, config.gridSize);
                nextY = snap(nextY, config.gridSize);
            }
            WidgetPoint snapped = this.snapToNearbyWidgets(this.dragging, nextX, nextY, size);
            state.x = clamp(snapped.x(), 0, Math.max(0, this.width - size.width()));
            state.y = clamp(snapped.y(), 0, Math.max(0, this.height - size.height()));
            return true;
        }
        return super.mouseDragged(click, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        if (this.draggingColorChannel >= 0) {
            this.draggingColorChannel = -1;
            VWidgetsClient.saveConfig();
            return true;
        }
        if (this.draggingSlider != null) {
            this.draggingSlider = null;
            VWidgetsClient.saveConfig();
            return true;
        }
        if (this.resizing != null) {
            this.resizing = null;
            this.resizeCorner = null;
            this.snapGuideX = -1;
            this.snapGuideY = -1;
            VWidgetsClient.saveConfig();
            return true;
        }
        if (this.draggingKeystrokeKey != null) {
            this.draggingKeystrokeWidget = null;
            this.draggingKeystrokeKey = null;
            VWidgetsClient.saveConfig();
            return true;
        }
        if (this.dragging != null) {
            this.dragging = null;
            this.snapGuideX = -1;
            this.snapGuideY = -1;
            VWidgetsClient.saveConfig();
            return true;
        }
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (this.settingsOpen && inside((int) mouseX, (int) mouseY, this.sidebarX, this.sidebarY, this.sidebarW, this.sidebarH)) {
            this.settingsScroll = clamp(this.settingsScroll - (int) Math.round(verticalAmount * 28.0), 0, this.maxSettingsScroll());
            return true;
        }
        if (!this.settingsOpen && inside((int) mouseX, (int) mouseY, this.sidebarX, this.sidebarY, this.sidebarW, this.sidebarH)) {
            this.libraryScroll = clamp(this.libraryScroll - (int) Math.round(verticalAmount * 30.0), 0, this.maxLibraryScroll());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void onClose() {
        VWidgetsClient.saveConfig();
        this.minecraft.gui.setScreen(this.parent);
    }

    private void computeLayout() {
        this.sidebarX = 6;
        this.sidebarY = 18;
        this.sidebarW = Math.min(320, Math.max(250, this.width / 3));
        this.sidebarH = this.height - 38;
        this.previewX = this.sidebarX + this.sidebarW + 14;
        this.previewY = 20;
        this.previewW = this.width - this.previewX - 14;
        this.previewH = this.height - 50;
        int framePad = 16;
        int availableW = Math.max(80, this.previewW - framePad * 2);
        int availableH = Math.max(60, this.previewH - framePad * 2);
        this.previewScale = Math.min((float) availableW / (float) this.width, (float) availableH / (float) this.height);
        this.previewScale = Math.max(0.34F, Math.min(1.0F, this.previewScale));
        this.canvasW = Math.round(this.width * this.previewScale);
        this.canvasH = Math.round(this.height * this.previewScale);
        this.canvasX = this.previewX + (this.previewW - this.canvasW) / 2;
        this.canvasY = this.previewY + (this.previewH - this.canvasH) / 2;

        if (this.searchBox != null) {
            this.searchBox.setX(this.searchInputX());
            this.searchBox.setY(this.searchInputY());
            this.searchBox.setWidth(this.searchInputW());
            this.searchBox.setHeight(this.font.lineHeight);
        }
        if (this.profileBox != null) {
            this.profileBox.setX(this.profileInputX());
            this.profileBox.setY(this.profileInputY());
            this.profileBox.setWidth(this.profileInputW());
            this.profileBox.setHeight(this.font.lineHeight);
            this.profileBox.setVisible(!this.settingsOpen);
            if (this.settingsOpen) {
                this.profileBox.setFocused(false);
            }
        }
        this.settingsX = this.sidebarX + 10;
        this.settingsY = this.sidebarY + 52;
        this.settingsW = this.sidebarW - 20;
        this.settingsH = this.sidebarH - 92;
        this.clampLibraryScroll();
        this.clampSettingsScroll();
        if (this.labelBox != null) {
            int labelY = this.settingsY + 44 - this.settingsScroll;
            this.labelBox.setX(this.settingsX + 112);
            this.labelBox.setY(this.textInputY(labelY));
            this.labelBox.setWidth(Math.max(40, this.settingsW - 126));
            this.labelBox.setHeight(this.textInputHeight());
        }
        if (this.formatBox != null) {
            int formatY = this.settingsY + 75 - this.settingsScroll;
            this.formatBox.setX(this.settingsX + 112);
            this.formatBox.setY(this.textInputY(formatY));
            this.formatBox.setWidth(Math.max(40, this.settingsW - 126));
            this.formatBox.setHeight(this.textInputHeight());
        }
    }

    private void drawBackdrop(GuiGraphicsExtractor context) {
        context.fill(0, 0, this.width, this.height, UI_BG);
        context.fill(0, 0, this.width, 18, 0xFF151515);
        context.fill(this.sidebarX + this.sidebarW + 5, 0, this.sidebarX + this.sidebarW + 6, this.height, UI_SURFACE_HOVER);
        context.fill(0, this.height - 20, this.width, this.height, 0xFF151515);
    }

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
    private record SliderDrag(SliderTarget target, int min, int max) {
    }

    @Environment(EnvType.CLIENT)
    private record HandleHit(WidgetDefinition definition, Corner corner) {
    }

    @Environment(EnvType.CLIENT)
    private record WidgetRect(int x, int y, int width, int height) {
        int right() {
            return this.x + this.width;
        }

        int bottom() {
            return this.y + this.height;
        }
    }

    @Environment(EnvType.CLIENT)
    private record WidgetPoint(int x, int y) {
    }

    @Environment(EnvType.CLIENT)
    private record KeystrokeHit(HudWidgetRenderer.KeystrokeKeyRect key, int localX, int localY) {
    }
}
