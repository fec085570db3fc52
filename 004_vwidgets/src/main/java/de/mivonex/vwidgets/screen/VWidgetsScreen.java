/*
 * Runs an interactive HUD layout editor: the left sidebar holds a toolbar, profile (layout preset)
 * controls, category and active filters and a scrolling list of widget cards, or a scrolling
 * settings page in their place, while the right side shows a scaled copy of the whole screen where
 * enabled widgets are drawn and can be moved, resized and right-clicked. Every frame computeLayout
 * recomputes all geometry before anything is drawn, and each click handler replays the same y
 * offsets as its draw method to hit-test rows, so draw and click code have to change together. A
 * mouse press starts one drag mode (color channel, settings slider, resize, keystroke key or
 * widget move), mouseDragged writes into the widget or global config state, and mouseReleased ends
 * the mode and saves. Most actions that change the config call captureUndo first, which keeps one
 * deep snapshot that the undo tool button restores. All state is read through
 * VWidgetsClient.config() and persisted with VWidgetsClient.saveConfig().
 */
package de.mivonex.vwidgets.screen;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.FirstPersonOverlaySettings;
import de.mivonex.vwidgets.hud.HudWidgetRenderer;
import de.mivonex.vwidgets.hud.WidgetDefinition;
import de.mivonex.vwidgets.hud.WidgetRegistry;
import de.mivonex.vwidgets.hud.WidgetSize;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Client-only screen; apart from the edit boxes it registers in init, every visual element is
 * painted by hand with fills and text in screen pixels, and hit-testing is done by recomputing the
 * same rectangles with the inclusive inside helper.
 */
@Environment(EnvType.CLIENT)
public final class VWidgetsScreen extends Screen {
    /**
     * Corner handles are 6 px squares centred on the widget corners; insideHandle uses half this
     * value, 3 px, as the hit radius, giving a 7 by 7 px target.
     */
    private static final int HANDLE_SIZE = 6;
    private static final int PANEL_PAD = 10;
    /**
     * Library cards are 25 px tall and rows are 27 px apart (CARD_H plus CARD_GAP), so row n
     * starts at 27 * n before the scroll offset is subtracted.
     */
    private static final int CARD_H = 25;
    private static final int CARD_GAP = 2;
    /**
     * The search panel is 104 by 18 px; the borderless EditBox inside it is only 88 px wide and
     * inset 8 px, see searchInputX and searchInputW.
     */
    private static final int SEARCH_W = 104;
    private static final int SEARCH_H = 18;
    /**
     * Toolbar buttons are 18 px squares placed 20 px apart from the sidebar's right edge, leaving
     * 2 px between neighbours.
     */
    private static final int TOOL_SIZE = 18;
    /**
     * When a newly enabled widget overlaps others, resolveWidgetCollision moves it to 4 px below
     * the lowest overlapping widget, repeating at most 64 times before falling back to a grid
     * search.
     */
    private static final int COLLISION_GAP = 4;
    private static final int COLLISION_MAX_STEPS = 64;
    /**
     * Edges within 8 screen pixels of another widget's edge snap to it; rangesNearOrOverlap also
     * uses this range to decide whether two widgets are close enough on the other axis to be
     * considered.
     */
    private static final int MAGNET_RANGE = 8;
    /**
     * Height of the key picker block: six rows of 24 px keys separated by five 5 px gaps, 6 * 24 +
     * 5 * 5 = 169.
     */
    private static final int KEY_PICKER_HEIGHT = 169;
    /**
     * The crosshair pixel editor is a 17 by 17 grid of 7 px cells, 119 px square; its block height
     * of 125 adds the 3 px frame drawn on each side.
     */
    private static final int CROSSHAIR_EDITOR_SIZE = 17;
    private static final int CROSSHAIR_CELL = 7;
    private static final int CROSSHAIR_EDITOR_HEIGHT = 125;
    /**
     * Profile rows are 22 px tall with 5 px gaps, so row i starts 27 * i px below
     * profileRowsStartY; the save and delete buttons are 22 px squares.
     */
    private static final int PROFILE_ROW_H = 22;
    private static final int PROFILE_GAP = 5;
    private static final int PROFILE_INPUT_H = 18;
    private static final int PROFILE_ADD_W = 22;
    /**
     * Editor palette as packed ARGB ints, written in signed decimal; they are passed straight to
     * fill, text and drawBorder.
     */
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
    /**
     * Twelve preset swatches drawn and hit-tested in two rows of six; setTargetColor keeps only
     * their RGB bits and applies the alpha of the chosen target.
     */
    private static final int[] COLOR_PRESETS = {-14560865, -19641, -38006, -10770433, -1548939, -8792994, -1, -5208843,
            -12265496, -11930, -29630, -6035915};
    /**
     * Order here is the left-to-right order of the filter buttons; "All" disables category
     * filtering and the other names must match what widgetCategory returns.
     */
    private static final String[] CATEGORY_FILTERS = {"All", "PvP", "Info", "System", "Vanilla"};
    /**
     * Labels of the quick theme buttons; applyTheme matches them by name and treats any other name
     * like "Clean".
     */
    private static final String[] THEME_NAMES = {"Clean", "Glass", "PvP", "Warm"};
    /**
     * Screen shown again by onClose.
     */
    private final Screen parent;
    /**
     * Widget highlighted in the library and preview; only this widget gets resize handles,
     * keystroke key frames and the status hint.
     */
    private WidgetDefinition selected;
    /**
     * Widget currently being moved in the preview; non-null only between a left press on it and
     * the release.
     */
    private WidgetDefinition dragging;
    private WidgetDefinition resizing;
    /**
     * Widget whose right-click menu is open; while non-null the next click goes to
     * clickContextMenu first.
     */
    private WidgetDefinition contextWidget;
    private Corner resizeCorner;
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * Position, measured size and scale captured at the start of a resize; resizeSelected always
     * computes from these originals rather than from the previous drag event, so rounding does not
     * accumulate.
     */
    private int resizeOriginalX;
    private int resizeOriginalY;
    private int resizeOriginalWidth;
    private int resizeOriginalHeight;
    private float resizeOriginalScale;
    /**
     * Sidebar, preview and canvas rectangles in screen pixels, recomputed by computeLayout on
     * every render so they follow window resizes.
     */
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
    /**
     * Top-left of the context menu, clamped so the 108 by 68 px menu stays inside the preview
     * area.
     */
    private int contextX;
    private int contextY;
    /**
     * Canvas pixels per screen pixel, between 0.34 and 1; widget coordinates are stored in screen
     * pixels and multiplied by this to draw them in the preview.
     */
    private float previewScale;
    private EditBox searchBox;
    /**
     * When true the sidebar shows the settings page instead of the profiles, filters and card
     * list.
     */
    private boolean settingsOpen;
    /**
     * Widget whose settings page is open; null means the global settings page.
     */
    private WidgetDefinition settingsWidget;
    /**
     * Color slot that swatches and RGB sliders edit; colorForTarget and setTargetColor resolve it
     * to widget or global fields.
     */
    private ColorTarget colorTarget = ColorTarget.ACCENT;
    private int settingsX;
    private int settingsY;
    private int settingsW;
    private int settingsH;
    /**
     * Index of the RGB slider being dragged, 0 red, 1 green, 2 blue, or -1 when none.
     */
    private int draggingColorChannel = -1;
    /**
     * Settings slider being dragged with its value range; updateDraggingSlider maps the mouse x
     * into that range on every drag event.
     */
    private SliderDrag draggingSlider;
    /**
     * Borderless edit boxes for a widget's custom label and display format, positioned by
     * computeLayout and shown only while their settings rows are fully visible.
     */
    private EditBox labelBox;
    private EditBox formatBox;
    private EditBox profileBox;
    /**
     * When true the settings page shows the color editor instead of rows; the back button closes
     * the editor before it closes the page.
     */
    private boolean colorEditorOpen;
    /**
     * Scroll offsets in pixels for the card list and the settings page, clamped to 0 through the
     * computed maximum on each layout pass.
     */
    private int libraryScroll;
    private int settingsScroll;
    /**
     * Screen-space x and y of the snap guide lines drawn while moving a widget, -1 when no guide
     * applies.
     */
    private int snapGuideX = -1;
    private int snapGuideY = -1;
    /**
     * Single-level undo snapshot; each captureUndo replaces it and restoreUndo consumes it.
     */
    private UndoState undoState;
    /**
     * Keystroke widget and key id being dragged, with the grab offset inside the key in
     * widget-local unscaled pixels.
     */
    private WidgetDefinition draggingKeystrokeWidget;
    private String draggingKeystrokeKey;
    private int keyDragOffsetX;
    private int keyDragOffsetY;
    /**
     * Active category button; compared with widgetCategory results by string.
     */
    private String categoryFilter = "All";
    /**
     * When true the card list shows only enabled widgets.
     */
    private boolean activeOnly;

    /**
     * Keeps the calling screen so onClose can return to it.
     */
    public VWidgetsScreen(Screen parent) {
        super(Component.literal("VWidgets"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Layout must be computed before the boxes are created, because their positions come from
        // the sidebar geometry.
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
        // Created at 0,0 and width 10 as placeholders; computeLayout moves the label and format
        // boxes onto their settings rows every frame.
        this.labelBox = new EditBox(this.font, 0, 0, 10, this.font.lineHeight, Component.literal("Custom label"));
        this.labelBox.setBordered(false);
        this.labelBox.setMaxLength(28);
        this.labelBox.setTextColor(0xFFE8E8E8);
        this.labelBox.setVisible(false);
        // Every edit writes the text straight into the open widget's customLabel and saves at
        // once, without taking an undo snapshot; nothing is written while no widget page is open.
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
        // Same as the label responder, but for customFormat, the template shown in hints such as
        // {label}: {value}.
        this.formatBox.setResponder(value -> {
            if (this.settingsWidget != null) {
                VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(this.settingsWidget.id());
                state.customFormat = value;
                VWidgetsClient.saveConfig();
            }
        });
        this.addRenderableWidget(formatBox);
    }

    /**
     * Left empty on purpose of layout: drawBackdrop paints the whole screen inside
     * extractRenderState, so no default background is drawn under it.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks) {
        // Draw order sets the stacking: backdrop, sidebar, preview frame and grid, widgets, snap
        // guides and the status hint, then super draws the registered edit boxes, and the context
        // menu comes last so it covers everything else.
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
        // Returning false keeps the game running while the editor is open.
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        int mouseX = (int) click.x();
        int mouseY = (int) click.y();
        int button = click.button();
        // An open context menu gets the click first; a click that misses its items closes the menu
        // and then falls through to normal handling.
        if (this.contextWidget != null) {
            if (this.clickContextMenu(mouseX, mouseY)) {
                return true;
            }
            this.contextWidget = null;
        }
        // Text fields are tested before everything else; each click helper also removes focus from
        // its field when the click misses it, so clicking elsewhere ends typing.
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
        // While the settings page is open, any click inside the sidebar is consumed even if no row
        // was hit, so it cannot reach the profile, filter or card hit-tests below, which use
        // library geometry that is not on screen.
        if (this.settingsOpen) {
            if (button == 0 && this.clickSettingsPage(mouseX, mouseY)) {
                return true;
            }
            if (inside(mouseX, mouseY, this.sidebarX, this.sidebarY, this.sidebarW, this.sidebarH)) {
                return true;
            }
        }
        // Right-clicks are passed on here because a right-click on a profile row saves the current
        // layout into it.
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
            // The base item-counter card does not toggle; it creates a new counter widget for the
            // item in the main hand.
            if ("item_counter".equals(card.id())) {
                return this.createItemCounterFromHand();
            }
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(card.id());
            // The snapshot is taken before the toggle so undo restores the previous enabled state
            // and position.
            this.captureUndo();
            state.enabled = !state.enabled;
            this.selected = card;
            // A widget that was just turned on is pushed off any widgets it overlaps.
            if (state.enabled) {
                this.resolveWidgetCollision(card);
            }
            VWidgetsClient.saveConfig();
            return true;
        }
        // Right-clicking a card selects it and opens its settings page.
        if (card != null && button == 1) {
            this.selected = card;
            this.openSettings(card);
            return true;
        }

        VWidgetsConfig config = VWidgetsClient.config();
        // Resize handles are ignored while widgets are locked.
        HandleHit handle = config.lockWidgets ? null : this.findHandle(mouseX, mouseY);
        if (handle != null && button == 0) {
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(handle.definition().id());
            // measure returns the widget size on the real screen; it is clamped to at least 1 px
            // so resizeSelected can divide by it.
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

        // Clicks on the preview canvas select the topmost enabled widget under the mouse.
        WidgetDefinition hit = this.findPreviewWidget(mouseX, mouseY);
        if (hit != null && button == 0) {
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(hit.id());
            this.selected = hit;
            // Locked widgets can be selected but not moved.
            if (config.lockWidgets) {
                return true;
            }
            // On the selected keystrokes widget, pressing a single key starts dragging that key
            // and switches the widget to free key layout.
            KeystrokeHit keyHit = this.findKeystrokeKey(mouseX, mouseY, hit);
            if (keyHit != null) {
                this.captureUndo();
                state.freeKeystrokeLayout = true;
                this.draggingKeystrokeWidget = hit;
                this.draggingKeystrokeKey = keyHit.key().id();
                // Offset from the key's top-left to the grab point in widget-local pixels, kept so
                // the key does not jump under the cursor.
                this.keyDragOffsetX = keyHit.localX() - keyHit.key().x();
                this.keyDragOffsetY = keyHit.localY() - keyHit.key().y();
                return true;
            }
            this.captureUndo();
            // A centre-locked crosshair is drawn at the screen centre regardless of its stored x
            // and y; the centred position is written into the state and the lock turned off so the
            // drag starts where the crosshair appears.
            if ("crosshair".equals(hit.id()) && state.crosshairCenterLock) {
                WidgetRect rect = this.renderedWidgetRect(Minecraft.getInstance(), hit, state);
                state.x = rect.x();
                state.y = rect.y();
                state.crosshairCenterLock = false;
            }
            this.dragging = hit;
            // The offset is in screen pixels: toScreenX converts the canvas mouse position, and
            // subtracting the widget position gives the grab point inside it.
            this.dragOffsetX = this.toScreenX(mouseX) - state.x;
            this.dragOffsetY = this.toScreenY(mouseY) - state.y;
            return true;
        }
        if (hit != null && button == 1) {
            this.selected = hit;
            this.contextWidget = hit;
            // The 108 by 68 px menu is kept 8 px inside the preview: 116 is 108 plus 8 and 78 is
            // 68 plus 10.
            this.contextX = clamp(mouseX, this.previewX + 8, this.previewX + this.previewW - 116);
            this.contextY = clamp(mouseY, this.previewY + 8, this.previewY + this.previewH - 78);
            return true;
        }
        // A left click on empty space drops the selection and any drag state.
        if (button == 0) {
            this.clearSelection();
            return true;
        }
        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        int button = click.button();
        // Drag modes are checked in a fixed priority order; only one of them is set by a press, so
        // the order matters only if state is left over.
        if (this.draggingColorChannel >= 0 && button == 0) {
            this.updateColorChannel(this.draggingColorChannel, (int) click.x());
            return true;
        }
        if (this.draggingSlider != null && button == 0) {
            this.updateDraggingSlider((int) click.x());
            return true;
        }
        if (this.resizing != null && button == 0) {
            // If widgets were locked during a resize, the resize is abandoned instead of
            // continuing.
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
            // Canvas mouse position converted to screen pixels, minus the grab offset, gives the
            // proposed top-left of the widget.
            int nextX = this.toScreenX((int) click.x()) - this.dragOffsetX;
            int nextY = this.toScreenY((int) click.y()) - this.dragOffsetY;
            this.snapGuideX = -1;
            this.snapGuideY = -1;
            VWidgetsConfig config = VWidgetsClient.config();
            // First-person overlays are only kept inside the screen; they skip grid snapping and
            // magnetic edge snapping.
            if (FirstPersonOverlaySettings.isOverlay(this.dragging.id())) {
                state.x = clamp(nextX, 0, Math.max(0, this.width - size.width()));
                state.y = clamp(nextY, 0, Math.max(0, this.height - size.height()));
                return true;
            }
            // Grid snapping runs first, then magnetic snapping, which can move the widget off the
            // grid to line up with a neighbour.
            if (config.snapToGrid) {
                nextX = snap(nextX, config.gridSize);
                nextY = snap(nextY, config.gridSize);
            }
            WidgetPoint snapped = this.snapToNearbyWidgets(this.dragging, nextX, nextY, size);
            // Math.max(0, …) keeps the clamp range valid when the widget is larger than the
            // screen, pinning it to 0.
            state.x = clamp(snapped.x(), 0, Math.max(0, this.width - size.width()));
            state.y = clamp(snapped.y(), 0, Math.max(0, this.height - size.height()));
            return true;
        }
        return super.mouseDragged(click, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Release ends whichever mode is active and saves once; during the drag only the in-memory
        // config changes.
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
        // Scrolling over the sidebar moves the settings page by 28 px or the card list by 30 px
        // per scroll unit; positive vertical amounts scroll up, so they are subtracted. Example:
        // verticalAmount 1.0 with settingsScroll 40 gives 12, and further scrolling stops at 0.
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
        // Saves before returning to the parent so edits are not lost on close.
        VWidgetsClient.saveConfig();
        this.minecraft.gui.setScreen(this.parent);
    }

    /**
     * Derives every rectangle from the window size. Example for a 960 by 540 screen: sidebarW is
     * 960 / 3 = 320, previewX 340, previewW 606, previewH 490; the usable area is 574 by 458, so
     * previewScale is min(574 / 960, 458 / 540) = 0.598, the canvas is 574 by 323 and it is
     * centred at 356, 103.
     */
    private void computeLayout() {
        this.sidebarX = 6;
        this.sidebarY = 18;
        // Sidebar width is a third of the screen, kept between 250 and 320 px; a 600 px wide
        // screen gives 250.
        this.sidebarW = Math.min(320, Math.max(250, this.width / 3));
        this.sidebarH = this.height - 38;
        this.previewX = this.sidebarX + this.sidebarW + 14;
        this.previewY = 20;
        this.previewW = this.width - this.previewX - 14;
        this.previewH = this.height - 50;
        int framePad = 16;
        int availableW = Math.max(80, this.previewW - framePad * 2);
        int availableH = Math.max(60, this.previewH - framePad * 2);
        // The scale fits the whole screen into the preview minus 16 px padding on each side, and
        // is kept between 0.34 and 1 so the preview is never larger than the real screen.
        this.previewScale = Math.min((float) availableW / this.width, (float) availableH / this.height);
        this.previewScale = Math.max(0.34F, Math.min(1.0F, this.previewScale));
        this.canvasW = Math.round(this.width * this.previewScale);
        this.canvasH = Math.round(this.height * this.previewScale);
        this.canvasX = this.previewX + (this.previewW - this.canvasW) / 2;
        this.canvasY = this.previewY + (this.previewH - this.canvasH) / 2;

        // The registered edit boxes do not follow the layout on their own, so they are moved and
        // resized here every frame.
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
            // The profile field exists only on the library view; it is hidden and unfocused on the
            // settings page so typed keys do not go into it.
            this.profileBox.setVisible(!this.settingsOpen);
            if (this.settingsOpen) {
                this.profileBox.setFocused(false);
            }
        }
        this.settingsX = this.sidebarX + 10;
        this.settingsY = this.sidebarY + 52;
        this.settingsW = this.sidebarW - 20;
        this.settingsH = this.sidebarH - 92;
        // Scroll values are clamped before the label and format boxes are placed, because their y
        // depends on settingsScroll.
        this.clampLibraryScroll();
        this.clampSettingsScroll();
        if (this.labelBox != null) {
            // The first widget-settings row starts at settingsContentTop, settingsY + 34; the
            // label box sits 10 px lower, plus 3 from textInputY, and the format box sits 31 px
            // further down, matching the row step.
            int labelY = this.settingsY + 44 - this.settingsScroll;
            this.labelBox.setX(this.settingsX + 112);
            this.labelBox.setY(this.textInputY(labelY));
            // The boxes start 112 px into the row after the row label and end 14 px before its
            // right edge, at least 40 px wide.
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
        // Full-screen background, an 18 px top bar, a 1 px divider 5 px right of the sidebar and a
        // 20 px bottom bar.
        context.fill(0, 0, this.width, this.height, UI_BG);
        context.fill(0, 0, this.width, 18, 0xFF151515);
        context.fill(this.sidebarX + this.sidebarW + 5, 0, this.sidebarX + this.sidebarW + 6, this.height, UI_SURFACE_HOVER);
        context.fill(0, this.height - 20, this.width, this.height, 0xFF151515);
    }

    private void drawLibrary(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        // Sidebar header is 40 px tall with a 2 px accent line at its bottom.
        fillPanel(context, sidebarX, sidebarY, sidebarW, sidebarH, UI_PANEL, UI_STROKE);
        context.fill(sidebarX + 1, sidebarY + 1, sidebarX + sidebarW - 1, sidebarY + 39, 0xFF202020);
        context.fill(sidebarX + 1, sidebarY + 38, sidebarX + sidebarW - 1, sidebarY + 40, VWidgetsClient.config().accentColor);
        context.text(this.font, "VWidgets", sidebarX + 10, sidebarY + 10, UI_TEXT, false);
        context.text(this.font, "HUD EDITOR", sidebarX + 10, sidebarY + 23, UI_DIM, false);

        int searchX = searchBoxX();
        int searchY = searchBoxY();
        fillPanel(context, searchX, searchY, SEARCH_W, SEARCH_H, searchBox != null && searchBox.isFocused() ? UI_SURFACE_HOVER : UI_SURFACE,
                searchBox != null && searchBox.isFocused() ? VWidgetsClient.config().accentColor : UI_STROKE);
        drawUndoToolButton(context, undoButtonX(), searchY, mouseX, mouseY);
        drawLockToolButton(context, lockButtonX(), searchY, mouseX, mouseY);
        drawColorToolButton(context, colorButtonX(), searchY, mouseX, mouseY);
        drawGridToolButton(context, gridButtonX(), searchY, mouseX, mouseY);
        drawToolbarTooltip(context, mouseX, mouseY);

        // On the settings page only the header and toolbar stay; the settings content replaces
        // profiles, filters and the card list.
        if (settingsOpen) {
            drawSettingsPage(context, mouseX, mouseY);
            return;
        }

        int y = sidebarY + 52;
        drawProfileQuickAccess(context, y, mouseX, mouseY);
        drawCategoryFilters(context, categoryFiltersY(), mouseX, mouseY);

        // The list header moves down with the number of profile rows, so everything below the
        // profiles depends on profileNames().size().
        y = libraryListHeaderY();
        context.text(this.font, "HUD Modules", sidebarX + 10, y, UI_TEXT, true);
        context.text(this.font, activeCount() + " active / " + VWidgetsClient.widgets().definitions().size() + " total", sidebarX + 10, y + 11, UI_MUTED, false);
        drawActiveOnlyButton(context, y - 3, mouseX, mouseY);

        y = libraryListStartY();
        int listBottom = libraryListBottomY();
        int columns = 1;
        // Only one column is used; the column arithmetic gives cardW = sidebarW - 20 and x =
        // sidebarX + 10 for every card.
        int cardW = (sidebarW - 20 - (columns - 1) * CARD_GAP) / columns;
        List<WidgetDefinition> definitions = filteredDefinitions();
        // Cards are clipped to the list area so scrolled cards never overlap the header or footer.
        context.enableScissor(sidebarX + 10, y - 4, sidebarX + sidebarW - 10, listBottom);
        for (int i = 0; i < definitions.size(); i++) {
            WidgetDefinition definition = definitions.get(i);
            int column = i % columns;
            int row = i / columns;
            int x = sidebarX + 10 + column * (cardW + CARD_GAP);
            int cardY = y + row * (CARD_H + CARD_GAP) - libraryScroll;
            // Cards entirely above or below the visible band are skipped; findLibraryCard uses the
            // same test so hidden cards cannot be clicked.
            if (cardY + CARD_H < y - 4 || cardY > listBottom) {
                continue;
            }
            drawWidgetCard(context, definition, x, cardY, cardW, mouseX, mouseY);
        }
        context.disableScissor();

        if (definitions.isEmpty()) {
            context.text(this.font, activeOnly ? "No active widgets found" : "No widgets found", sidebarX + 10, y + 8, UI_DIM, false);
        }

        // Footer sits 35 px above the sidebar bottom, below libraryListBottomY at 41 px, and shows
        // the version and the menu key name.
        int footerY = sidebarY + sidebarH - 35;
        context.fill(sidebarX + 10, footerY, sidebarX + sidebarW - 10, footerY + 1, 0x253A4350);
        context.text(this.font, "VWidgets " + VWidgetsClient.versionName(), sidebarX + 10, footerY + 8, UI_MUTED, false);
        String keyName = VWidgetsClient.openMenuKeyName();
        context.text(this.font, keyName, sidebarX + sidebarW - 10 - this.font.width(keyName), footerY + 8, UI_MUTED, false);
    }

    /**
     * Draws the profile title, the name field with its add button and one row per profile; with no
     * profiles a placeholder is drawn, and the layout helpers still reserve one row for it.
     */
    private void drawProfileQuickAccess(GuiGraphicsExtractor context, int y, int mouseX, int mouseY) {
        context.text(this.font, "Profiles", sidebarX + 10, y, UI_TEXT, true);

        int inputX = profileCreateX();
        int inputY = profileCreateY();
        fillPanel(context, inputX, inputY, profileCreateInputW(), PROFILE_INPUT_H,
                profileBox != null && profileBox.isFocused() ? UI_SURFACE_HOVER : UI_SURFACE,
                profileBox != null && profileBox.isFocused() ? VWidgetsClient.config().accentColor : UI_STROKE);
        drawMiniButton(context, "+", profileCreateAddX(), inputY, PROFILE_ADD_W, true, mouseX, mouseY);

        int startY = profileRowsStartY();

        List<String> profiles = profileNames();
        if (profiles.isEmpty()) {
            context.text(this.font, "No profiles yet", sidebarX + 10, startY + 7, UI_DIM, false);
            return;
        }

        for (int i = 0; i < profiles.size(); i++) {
            String preset = profiles.get(i);
            int rowY = startY + i * (PROFILE_ROW_H + PROFILE_GAP);
            drawProfileButton(context, preset, sidebarX + 10, rowY, sidebarW - 20, mouseX, mouseY);
        }
        // Tooltip is drawn after all rows so it covers the row beneath the mouse.
        drawProfileTooltip(context, mouseX, mouseY);
    }

    /**
     * A profile row is a main area followed by two 22 px square buttons with 5 px gaps. Example: a
     * 300 px row gives mainW = 300 - 44 - 10 = 246, save at x + 251 and delete at x + 278.
     * profileTooltip and clickProfileQuickAccess repeat this arithmetic and must stay in step with
     * it.
     */
    private void drawProfileButton(GuiGraphicsExtractor context, String preset, int x, int y, int width, int mouseX, int mouseY) {
        boolean saved = VWidgetsClient.config().hasLayoutPreset(preset);
        boolean active = VWidgetsClient.config().isLayoutPresetActive(preset);
        int buttonSize = PROFILE_ROW_H;
        int gap = PROFILE_GAP;
        int mainW = width - buttonSize * 2 - gap * 2;
        boolean mainHover = inside(mouseX, mouseY, x, y, mainW, PROFILE_ROW_H);
        int saveX = x + mainW + gap;
        int deleteX = saveX + buttonSize + gap;
        boolean saveHover = inside(mouseX, mouseY, saveX, y, buttonSize, PROFILE_ROW_H);
        boolean deleteHover = inside(mouseX, mouseY, deleteX, y, buttonSize, PROFILE_ROW_H);
        int accent = VWidgetsClient.config().accentColor;
        // The active profile wins over hover; saved profiles get a half-strength accent border and
        // a filled dot, unsaved names are drawn muted.
        int mainFill = active ? UI_SURFACE_ACTIVE : mainHover ? UI_SURFACE_HOVER : UI_SURFACE;
        int saveFill = saveHover ? UI_SURFACE_HOVER : UI_SURFACE;
        int deleteFill = deleteHover ? 0xFF422323 : UI_SURFACE;

        context.fill(x, y, x + mainW, y + PROFILE_ROW_H, mainFill);
        HudWidgetRenderer.drawBorder(context, x, y, mainW, PROFILE_ROW_H, active ? accent : saved ? withAlpha(accent, 136) : UI_STROKE);
        context.fill(x + 5, y + 8, x + 8, y + 11, saved ? accent : UI_DIM);
        if (active) {
            context.fill(x + 2, y + 2, x + 4, y + PROFILE_ROW_H - 2, accent);
        }
        // The name is truncated to leave 12 px at the left for the dot and marker and 5 px at the
        // right.
        context.text(this.font, fitText(preset, mainW - 17), x + 12, y + 7, saved ? UI_TEXT : UI_MUTED, false);
        drawProfileSaveButton(context, saveX, y, buttonSize, saveFill, saveHover);
        drawProfileDeleteButton(context, deleteX, y, buttonSize, deleteFill, deleteHover);
    }

    /**
     * Save icon made from one filled block with two bands cut out in UI_SURFACE; it turns to text
     * color and gets an accent border on hover.
     */
    private void drawProfileSaveButton(GuiGraphicsExtractor context, int x, int y, int size, int fill, boolean hovered) {
        int accent = VWidgetsClient.config().accentColor;
        context.fill(x, y, x + size, y + PROFILE_ROW_H, fill);
        HudWidgetRenderer.drawBorder(context, x, y, size, PROFILE_ROW_H, hovered ? withAlpha(accent, 153) : UI_STROKE);
        int color = hovered ? UI_TEXT : UI_MUTED;
        context.fill(x + 6, y + 5, x + 16, y + 17, color);
        context.fill(x + 8, y + 7, x + 14, y + 9, UI_SURFACE);
        context.fill(x + 8, y + 13, x + 14, y + 15, UI_SURFACE);
    }

    /**
     * Delete icon made from fills, turning UI_DANGER with a danger border on hover.
     */
    private void drawProfileDeleteButton(GuiGraphicsExtractor context, int x, int y, int size, int fill, boolean hovered) {
        int color = hovered ? UI_DANGER : UI_MUTED;
        context.fill(x, y, x + size, y + PROFILE_ROW_H, fill);
        HudWidgetRenderer.drawBorder(context, x, y, size, PROFILE_ROW_H, hovered ? UI_DANGER : UI_STROKE);
        context.fill(x + 7, y + 6, x + 15, y + 8, color);
        context.fill(x + 8, y + 9, x + 14, y + 17, color);
        context.fill(x + 10, y + 4, x + 12, y + 6, color);
        context.fill(x + 9, y + 10, x + 10, y + 15, 0xFF151C24);
        context.fill(x + 12, y + 10, x + 13, y + 15, 0xFF151C24);
    }

    private void drawProfileTooltip(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        String text = profileTooltip(mouseX, mouseY);
        if (text == null) {
            return;
        }

        int width = this.font.width(text) + 10;
        // Tooltip box is kept 6 px inside the sidebar horizontally and placed 8 px right and 9 px
        // below the mouse.
        int x = clamp(mouseX + 8, sidebarX + 6, sidebarX + sidebarW - width - 6);
        int y = clamp(mouseY + 9, sidebarY + 6, sidebarY + sidebarH - 18);
        context.fill(x + 1, y + 2, x + width + 1, y + 17, 0x66000000);
        context.fill(x, y, x + width, y + 15, UI_PANEL_ELEVATED);
        HudWidgetRenderer.drawBorder(context, x, y, width, 15, UI_STROKE);
        context.text(this.font, text, x + 5, y + 4, UI_TEXT, false);
    }

    /**
     * Returns the tooltip for the profile button under the mouse by rebuilding each row's three
     * areas, or null when the mouse is over none.
     */
    private String profileTooltip(int mouseX, int mouseY) {
        int startY = profileRowsStartY();
        int width = sidebarW - 20;
        List<String> profiles = profileNames();
        for (int i = 0; i < profiles.size(); i++) {
            int x = sidebarX + 10;
            int y = startY + i * (PROFILE_ROW_H + PROFILE_GAP);
            int buttonSize = PROFILE_ROW_H;
            int gap = PROFILE_GAP;
            int mainW = width - buttonSize * 2 - gap * 2;
            int saveX = x + mainW + gap;
            int deleteX = saveX + buttonSize + gap;
            if (inside(mouseX, mouseY, deleteX, y, buttonSize, PROFILE_ROW_H)) {
                return "Delete profile";
            }
            if (inside(mouseX, mouseY, saveX, y, buttonSize, PROFILE_ROW_H)) {
                return "Save current layout";
            }
            if (inside(mouseX, mouseY, x, y, mainW, PROFILE_ROW_H)) {
                return "Load profile";
            }
        }
        return null;
    }

    /**
     * Button widths are fixed per label: System and Vanilla 50, Info 38, others 35, with 4 px
     * gaps, giving x offsets 0, 39, 78, 120 and 174 for All, PvP, Info, System and Vanilla.
     * clickCategoryFilter repeats the same widths.
     */
    private void drawCategoryFilters(GuiGraphicsExtractor context, int y, int mouseX, int mouseY) {
        int x = sidebarX + 10;
        for (String category : CATEGORY_FILTERS) {
            int width = switch (category) {
                case "System", "Vanilla" -> 50;
                case "Info" -> 38;
                default -> 35;
            };
            boolean active = category.equals(categoryFilter);
            boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
            int fill = hovered ? UI_SURFACE_HOVER : UI_PANEL;
            context.fill(x, y, x + width, y + 18, fill);
            if (active) {
                context.fill(x + 3, y + 16, x + width - 3, y + 18, VWidgetsClient.config().accentColor);
            }
            context.text(this.font, category, x + (width - this.font.width(category)) / 2, y + 5, active ? UI_TEXT : UI_MUTED, false);
            x += width + 4;
        }
    }

    private boolean clickCategoryFilter(int mouseX, int mouseY) {
        int x = sidebarX + 10;
        int y = categoryFiltersY();
        for (String category : CATEGORY_FILTERS) {
            int width = switch (category) {
                case "System", "Vanilla" -> 50;
                case "Info" -> 38;
                default -> 35;
            };
            if (inside(mouseX, mouseY, x, y, width, 18)) {
                categoryFilter = category;
                // Scroll is reset because the filtered list can be much shorter than the old
                // scroll position.
                libraryScroll = 0;
                return true;
            }
            x += width + 4;
        }
        return false;
    }

    private void drawActiveOnlyButton(GuiGraphicsExtractor context, int y, int mouseX, int mouseY) {
        int x = activeOnlyButtonX();
        int width = 66;
        boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
        int accent = VWidgetsClient.config().accentColor;
        int fill = hovered ? UI_SURFACE_HOVER : UI_PANEL;
        context.fill(x, y, x + width, y + 18, fill);
        // Checkbox square that fills with the accent when the filter is on.
        context.fill(x + 6, y + 5, x + 14, y + 13, activeOnly ? accent : UI_SURFACE);
        HudWidgetRenderer.drawBorder(context, x + 5, y + 4, 10, 10, activeOnly ? accent : UI_STROKE_STRONG);
        context.text(this.font, "ACTIVE", x + 17, y + 5, activeOnly ? UI_TEXT : UI_MUTED, false);
    }

    private boolean clickActiveOnlyButton(int mouseX, int mouseY) {
        int y = libraryListHeaderY() - 3;
        if (!inside(mouseX, mouseY, activeOnlyButtonX(), y, 66, 18)) {
            return false;
        }
        // The active-only toggle also resets the list scroll, for the same reason as a category
        // change.
        activeOnly = !activeOnly;
        libraryScroll = 0;
        return true;
    }

    private int activeOnlyButtonX() {
        return sidebarX + sidebarW - 10 - 66;
    }

    /**
     * Card shows a checkbox, the title and ON or OFF at the right; the title gets width - 78 px so
     * it does not run into the status text.
     */
    private void drawWidgetCard(GuiGraphicsExtractor context, WidgetDefinition definition, int x, int y, int width, int mouseX, int mouseY) {
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
        boolean enabled = state != null && state.enabled;
        boolean hovered = inside(mouseX, mouseY, x, y, width, CARD_H);
        boolean active = sameWidget(definition, selected);
        int accent = VWidgetsClient.config().accentColor;
        // Selected card gets the active fill and a 2 px accent bar; otherwise hover decides the
        // fill.
        int fill = active ? UI_SURFACE_ACTIVE : hovered ? UI_SURFACE_HOVER : 0xFF202020;

        context.fill(x, y, x + width, y + CARD_H, fill);
        context.fill(x, y + CARD_H - 1, x + width, y + CARD_H, UI_STROKE);
        if (active) {
            context.fill(x, y, x + 2, y + CARD_H - 1, accent);
        }

        int boxX = x + 8;
        int boxY = y + 7;
        context.fill(boxX, boxY, boxX + 10, boxY + 10, enabled ? accent : 0xFF181818);
        HudWidgetRenderer.drawBorder(context, boxX, boxY, 10, 10, enabled ? accent : UI_STROKE_STRONG);
        if (enabled) {
            context.fill(boxX + 3, boxY + 3, boxX + 7, boxY + 7, 0xFFF4F4F4);
        }

        int titleColor = enabled ? UI_TEXT : UI_MUTED;
        context.text(this.font, fitText(definition.title(), width - 78), x + 26, y + 8, titleColor, false);

        String status = enabled ? "ON" : "OFF";
        int statusColor = enabled ? accent : UI_DIM;
        context.text(this.font, status, x + width - 9 - this.font.width(status), y + 8, statusColor, false);
    }

    private void drawPreviewFrame(GuiGraphicsExtractor context) {
        context.fill(previewX, previewY, previewX + previewW, previewY + previewH, 0xFF151515);
        // A 3 px dark frame around the canvas plus a 1 px border mark the edges of the scaled
        // screen.
        context.fill(canvasX - 3, canvasY - 3, canvasX + canvasW + 3, canvasY + canvasH + 3, 0xFF090909);
        HudWidgetRenderer.drawBorder(context, canvasX - 1, canvasY - 1, canvasW + 2, canvasH + 2, UI_STROKE_STRONG);
    }

    private void drawPreviewGrid(GuiGraphicsExtractor context) {
        if (!VWidgetsClient.config().snapToGrid) {
            return;
        }
        // Grid spacing is the screen grid size scaled into the canvas, at least 4 px. Example:
        // gridSize 8 at scale 0.6 gives round(4.8) = 5 px.
        int grid = Math.max(4, Math.round(VWidgetsClient.config().gridSize * previewScale));
        for (int x = canvasX; x < canvasX + canvasW; x += grid) {
            context.fill(x, canvasY, x + 1, canvasY + canvasH, 0x0CFFFFFF);
        }
        for (int y = canvasY; y < canvasY + canvasH; y += grid) {
            context.fill(canvasX, y, canvasX + canvasW, y + 1, 0x0CFFFFFF);
        }
    }

    private void drawWidgets(GuiGraphicsExtractor context) {
        Minecraft minecraft = Minecraft.getInstance();
        for (WidgetDefinition definition : VWidgetsClient.widgets().definitions()) {
            // World addons are not placed on the HUD, so they are neither drawn nor hit-tested in
            // the preview.
            if (WidgetRegistry.isWorldAddon(definition.id())) {
                continue;
            }
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
            if (state == null || !state.enabled) {
                continue;
            }

            // The widget's own scale times the preview scale gives the draw scale; its screen
            // position maps to canvasX + round(x * previewScale), so x 100 at scale 0.6 draws 60
            // px into the canvas.
            float scale = state.scale * previewScale;
            WidgetRect rect = renderedWidgetRect(minecraft, definition, state);
            int x = canvasX + Math.round(rect.x() * previewScale);
            int y = canvasY + Math.round(rect.y() * previewScale);
            HudWidgetRenderer.renderWidgetAt(context, minecraft, definition, state, VWidgetsClient.config(), VWidgetsClient.cpsTracker(), true, x, y, scale);

            // Key frames are drawn only on the selected keystrokes widget and only while widgets
            // are unlocked, the same conditions under which keys can be dragged.
            if (sameWidget(definition, selected) && "keystrokes".equals(definition.id()) && !VWidgetsClient.config().lockWidgets) {
                drawKeystrokeKeyFrames(context, state, x, y, scale);
            }

            if (sameWidget(definition, selected) || sameWidget(definition, dragging) || sameWidget(definition, resizing)) {
                // Measured at the combined scale so the accent border and handles fit the size
                // actually drawn; handles are omitted while locked.
                WidgetSize size = HudWidgetRenderer.measureAtScale(minecraft, definition, state, VWidgetsClient.cpsTracker(), scale);
                HudWidgetRenderer.drawBorder(context, x - 2, y - 2, size.width() + 4, size.height() + 4, VWidgetsClient.config().accentColor);
                if (!VWidgetsClient.config().lockWidgets) {
                    drawHandles(context, x, y, size.width(), size.height());
                }
            }
        }
    }

    private void drawKeystrokeKeyFrames(GuiGraphicsExtractor context, VWidgetsConfig.WidgetState state, int x, int y, float scale) {
        int color = withAlpha(VWidgetsClient.config().accentColor, 119);
        // Key rectangles come in widget-local unscaled pixels and are scaled by the same factor as
        // the widget; the key being dragged gets the full accent border, the others a translucent
        // one.
        for (HudWidgetRenderer.KeystrokeKeyRect key : HudWidgetRenderer.keystrokeKeyRects(Minecraft.getInstance(), state, VWidgetsClient.cpsTracker())) {
            int keyX = x + Math.round(key.x() * scale);
            int keyY = y + Math.round(key.y() * scale);
            int keyW = Math.max(1, Math.round(key.width() * scale));
            int keyH = Math.max(1, Math.round(key.height() * scale));
            int border = key.id().equals(draggingKeystrokeKey) ? VWidgetsClient.config().accentColor : color;
            HudWidgetRenderer.drawBorder(context, keyX - 1, keyY - 1, keyW + 2, keyH + 2, border);
        }
    }

    private void drawSnapGuides(GuiGraphicsExtractor context) {
        // Guides are shown only while moving a widget and only when snap lines are on; the stored
        // positions are screen pixels converted onto the canvas.
        if (!VWidgetsClient.config().snapLines || dragging == null) {
            return;
        }
        int color = withAlpha(VWidgetsClient.config().accentColor, 170);
        if (snapGuideX >= 0) {
            int x = canvasX + Math.round(snapGuideX * previewScale);
            context.fill(x, canvasY, x + 1, canvasY + canvasH, color);
        }
        if (snapGuideY >= 0) {
            int y = canvasY + Math.round(snapGuideY * previewScale);
            context.fill(canvasX, y, canvasX + canvasW, y + 1, color);
        }
    }

    private void drawHandles(GuiGraphicsExtractor context, int x, int y, int width, int height) {
        // Each handle is offset by 3 px, half of HANDLE_SIZE, so it is centred on its corner.
        drawHandle(context, x - 3, y - 3);
        drawHandle(context, x + width - 3, y - 3);
        drawHandle(context, x - 3, y + height - 3);
        drawHandle(context, x + width - 3, y + height - 3);
    }

    private void drawHandle(GuiGraphicsExtractor context, int x, int y) {
        context.fill(x, y, x + HANDLE_SIZE, y + HANDLE_SIZE, 0xF005070A);
        HudWidgetRenderer.drawBorder(context, x, y, HANDLE_SIZE, HANDLE_SIZE, VWidgetsClient.config().accentColor);
    }

    private void drawSelectedHint(GuiGraphicsExtractor context) {
        if (selected == null) {
            return;
        }

        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(selected.id());
        // Reads state without a null check, so config().widget must return a state for the
        // selected id.
        String status = state.enabled ? "active" : "off";
        if (VWidgetsClient.config().lockWidgets) {
            status = status + " / locked";
        }
        String line;
        // Overlays show their offset from the default position and the scale as a percent.
        // Example: x 130 with default 120 gives "H 10". Other widgets show absolute x and y and
        // the scale to one decimal, formatted with the default locale.
        if (FirstPersonOverlaySettings.isOverlay(selected.id())) {
            int horizontal = state.x - selected.defaultX();
            int height = state.y - selected.defaultY();
            line = selected.title() + " | drag freely | RMB precise | H " + horizontal + " V " + height + " | " + Math.round(state.scale * 100f) + "%";
        } else {
            line = selected.title() + "  |  " + status + "  |  X " + state.x + "  Y " + state.y + "  |  " + String.format("%.1f", state.scale) + "x";
        }
        int x = previewX + 14;
        int y = previewY + previewH - 25;
        // The hint box grows with the text but never past the preview width minus 28 px.
        int width = Math.min(previewW - 28, this.font.width(line) + 14);
        context.fill(x, y, x + width, y + 15, UI_PANEL_ELEVATED);
        context.fill(x, y, x + 2, y + 15, VWidgetsClient.config().accentColor);
        context.text(this.font, line, x + 7, y + 4, UI_TEXT, false);
    }

    private void drawContextMenu(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        if (contextWidget == null) {
            return;
        }
        // Four entries 15 px apart; the entry order must match the index switch in
        // clickContextMenu. Dynamic item counters show "Delete", other widgets "Remove".
        fillPanel(context, contextX, contextY, 108, 68, UI_PANEL_ELEVATED, UI_STROKE_STRONG);
        drawMenuLine(context, "Settings", 0, mouseX, mouseY);
        drawMenuLine(context, WidgetRegistry.isDynamicItemCounter(contextWidget.id()) ? "Delete" : "Remove", 1, mouseX, mouseY);
        drawMenuLine(context, "Reset position", 2, mouseX, mouseY);
        drawMenuLine(context, "Reset scale", 3, mouseX, mouseY);
    }

    private void drawMenuLine(GuiGraphicsExtractor context, String label, int index, int mouseX, int mouseY) {
        // Entry i is at contextY + 6 + 15 * i with a 100 by 14 px hover box.
        int y = contextY + 6 + index * 15;
        if (inside(mouseX, mouseY, contextX + 4, y - 2, 100, 14)) {
            context.fill(contextX + 4, y - 2, contextX + 104, y + 12, UI_SURFACE_HOVER);
        }
        context.text(this.font, label, contextX + 9, y + 1, UI_TEXT, false);
    }

	private void drawSettingsPage(GuiGraphicsExtractor context, int mouseX, int mouseY) {
		// Both edit boxes are hidden on every frame first; updateInputVisibility shows them again
		// only on a widget page whose first rows are visible, so they never linger on the global
		// page or the color editor.
		if (labelBox != null) {
			labelBox.setVisible(false);
		}

		if (formatBox != null) {
			formatBox.setVisible(false);
		}

		int backX = settingsX;
		int backY = settingsY;
		context.fill(backX, backY, backX + 22, backY + 22,
				inside(mouseX, mouseY, backX, backY, 22, 22) ? UI_SURFACE_HOVER : UI_SURFACE);
		HudWidgetRenderer.drawBorder(context, backX, backY, 22, 22, UI_STROKE);
		context.text(font, "<", backX + 8, backY + 7, UI_TEXT, true);
		// Title shows the color target while the color editor is open, otherwise the widget name
		// or "Global Settings".
		String title = colorEditorOpen
				? colorTarget.label + " Color"
				: settingsWidget == null ? "Global Settings" : settingsWidget.title() + " Settings";
		context.text(font, title, backX + 32, backY + 7, UI_TEXT, true);

		clampSettingsScroll();
		// Content rows start at settingsContentTop and move up by the scroll offset; the click
		// handlers compute the same starting y.
		int y = settingsContentTop() - settingsScroll;
		updateInputVisibility(y);
		if (colorEditorOpen) {
			// The color editor is laid out from the unscrolled top and ignores settingsScroll;
			// clickColorEditorPage uses the same unscrolled origin.
			drawColorEditorPage(context, settingsContentTop(), mouseX, mouseY);
			return;
		}

		if (settingsWidget == null) {
			drawGlobalSettings(context, y, mouseX, mouseY);
		} else {
			drawWidgetSettings(context, y, mouseX, mouseY);
		}
	}

	/**
	 * Section titles take 16 px, rows 31 px, and the last row of a section 39 px;
	 * clickGlobalSettings replays exactly these increments to find the row under the mouse.
	 */
	private void drawGlobalSettings(GuiGraphicsExtractor context, int y, int mouseX, int mouseY) {
		drawSectionTitle(context, "Color", y);
		y += 16;
		drawColorRow(context, "Label Color", y, ColorTarget.ACCENT, true, mouseX, mouseY);
		y += 31;
		drawColorRow(context, "Value Color", y, ColorTarget.TEXT, true, mouseX, mouseY);
		y += 31;
		drawColorRow(context, "Background", y, ColorTarget.PANEL, true, mouseX, mouseY);
		y += 31;
		drawColorRow(context, "Gradient Start", y, ColorTarget.GRADIENT_START, true, mouseX, mouseY);
		y += 31;
		drawColorRow(context, "Gradient End", y, ColorTarget.GRADIENT_END, true, mouseX, mouseY);
		y += 31;
		drawSliderRow(context, "Line Gap", y, VWidgetsClient.config().lineGap, 0, 12, true, mouseX, mouseY);
		y += 39;

		drawSectionTitle(context, "Themes", y);
		y += 16;
		drawThemeRow(context, y, mouseX, mouseY);
		y += 39;

		drawSectionTitle(context, "Layout", y);
		y += 16;
		drawToggleRow(context, "Widget Background", y, VWidgetsClient.config().showBackground, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Gradient Background", y, VWidgetsClient.config().gradientBackground, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Text Shadow", y, VWidgetsClient.config().textShadow, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Grid Snapping", y, VWidgetsClient.config().snapToGrid, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Lock Widgets", y, VWidgetsClient.config().lockWidgets, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Snap Lines", y, VWidgetsClient.config().snapLines, true, mouseX, mouseY);
		y += 31;
		drawSliderRow(context, "Grid Size", y, VWidgetsClient.config().gridSize, 4, 24, true, mouseX, mouseY);
		y += 31;
		drawResetRow(context, "Reset Global Settings", y, mouseX, mouseY);

		y += 39;

		drawSectionTitle(context, "Profiles", y);
		y += 16;
		// One row per saved profile name with Load, Save and delete buttons.
		for (String preset : profileNames()) {
			drawPresetRow(context, preset, y, mouseX, mouseY);
			y += 31;
		}
	}

	private void drawWidgetSettings(GuiGraphicsExtractor context, int y, int mouseX, int mouseY) {
		VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(settingsWidget.id());

		// Nothing is drawn if the config has no state for this widget.
		if (state == null) {
			return;
		}

		if (WidgetRegistry.isWorldAddon(settingsWidget.id())) {
			drawWorldAddonSettings(context, y, state, mouseX, mouseY);
			return;
		}

		if (FirstPersonOverlaySettings.isOverlay(settingsWidget.id())) {
			drawOverlaySettings(context, y, state, mouseX, mouseY);
			return;
		}

		// These two rows only draw the input backgrounds; the edit boxes themselves are positioned
		// by computeLayout at the same offsets.
		drawTextInputRow(context, "Custom Label", y, mouseX, mouseY);
		y += 31;
		drawTextInputRow(context, "Display Format", y, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Enabled", y, state.enabled, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Use Global Style", y, state.useGlobalStyle, true, mouseX, mouseY);
		y += 31;
		// While the widget follows the global style, the toggles show the global values rather
		// than the widget's own copies.
		drawToggleRow(context, "Background Box", y,
				state.useGlobalStyle ? VWidgetsClient.config().showBackground : state.showBackground, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Text Shadow", y,
				state.useGlobalStyle ? VWidgetsClient.config().textShadow : state.textShadow, true, mouseX, mouseY);
		y += 39;

		drawSectionTitle(context, "Visibility", y);
		y += 16;
		drawToggleRow(context, "Hide in Chat", y, state.hideInChat, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Hide with Tab", y, state.hideWithTab, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Multiplayer Only", y, state.multiplayerOnly, true, mouseX, mouseY);
		y += 31;
		drawResetAddonRow(context, y, mouseX, mouseY);
		y += 38;

		// The common part above ends with the 38 px reset row step; clickWidgetSettings uses the
		// same step before handing off to the type-specific click handler.
		drawWidgetSpecificSettings(context, y, state, mouseX, mouseY);
	}

	/**
	 * World addons only get an enabled toggle between two hints; the toggle sits 35 px below the
	 * first hint, the offset clickWorldAddonSettings uses.
	 */
	private void drawWorldAddonSettings(GuiGraphicsExtractor context, int y, VWidgetsConfig.WidgetState state,
			int mouseX, int mouseY) {
		drawHintLine(context, "Shows a green-to-red timer above primed TNT.", y);
		y += 35;
		drawToggleRow(context, "Enabled", y, state.enabled, true, mouseX, mouseY);
		y += 39;
		drawHintLine(context, "Left-click the addon card for instant ON / OFF.", y);
	}

	/**
	 * Overlay placement sliders show the offset from the default position in the range -160 to
	 * 160, and the scale as a percent from 50 to 160.
	 */
	private void drawOverlaySettings(GuiGraphicsExtractor context, int y, VWidgetsConfig.WidgetState state, int mouseX,
			int mouseY) {
		drawHintLine(context, "Drag freely in the preview or fine-tune here.", y);
		y += 35;
		drawToggleRow(context, "Enabled", y, state.enabled, true, mouseX, mouseY);
		y += 39;
		drawSectionTitle(context, "Placement", y);
		y += 16;
		drawSliderRow(context, "Horizontal", y, state.x - settingsWidget.defaultX(), -160, 160, true, mouseX, mouseY);
		y += 31;
		drawSliderRow(context, "Height", y, state.y - settingsWidget.defaultY(), -160, 160, true, mouseX, mouseY);
		y += 31;
		drawSliderRow(context, "Size %", y, Math.round(state.scale * 100.0F), 50, 160, true, mouseX, mouseY);
		y += 31;
		drawResetRow(context, "Reset overlay", y, mouseX, mouseY);
		y += 35;
		drawHintLine(context, "Right-click opens this compact control page.", y);
	}

	/**
	 * widgetType maps every item-counter id to "item_counter", so all counters share one branch.
	 * Each branch advances y by the height it drew; clickWidgetSpecificSettings computes its own
	 * end y per type, and the two have to be kept in step so the Style Override rows below are
	 * hit-tested where they are drawn.
	 */
	private void drawWidgetSpecificSettings(GuiGraphicsExtractor context, int y, VWidgetsConfig.WidgetState state,
			int mouseX, int mouseY) {
		drawSectionTitle(context, "Addon Options", y);
		y += 16;

		switch (widgetType(settingsWidget.id())) {
			case "coords" -> {
				drawToggleRow(context, "One Line", y, state.oneLine, true, mouseX, mouseY);
				y += 31;
				drawSliderRow(context, "Decimals", y, state.decimals, 0, 3, true, mouseX, mouseY);
				y += 31;
				drawToggleRow(context, "Block Coordinates", y, state.blockCoordinates, true, mouseX, mouseY);
				y += 31;
				drawToggleRow(context, "Show Compass", y, state.showCompass, true, mouseX, mouseY);
				y += 31;
				drawToggleRow(context, "Show Biome", y, state.showBiome, true, mouseX, mouseY);
				y += 39;
			}
			case "cps" -> {
				drawToggleRow(context, "Show Right CPS", y, state.showRightClicks, true, mouseX, mouseY);
				y += 39;
			}
			case "keystrokes" -> {
				drawToggleRow(context, "Show Mouse Row", y, state.showMouseButtons, true, mouseX, mouseY);
				y += 31;
				// The mouse CPS toggle is drawn disabled unless the mouse row is shown, and the
				// click side ignores it in that case.
				drawToggleRow(context, "Show Mouse CPS", y, state.showMouseCps, state.showMouseButtons, mouseX, mouseY);
				y += 31;
				drawToggleRow(context, "Free Key Layout", y, state.freeKeystrokeLayout, true, mouseX, mouseY);
				y += 31;
				drawResetRow(context, "Reset Key Layout", y, mouseX, mouseY);
				y += 35;
				drawHintLine(context, "Drag keys directly in the preview.", y);
				y += 39;
				drawSectionTitle(context, "Key Picker", y);
				y += 16;
				drawKeyPicker(context, y, state, mouseX, mouseY);
				y += 177;
			}
			case "ping" -> {
				drawHintLine(context, "Use Display Format like [ping: {ping}].", y);
				y += 35;
			}
			case "clock" -> {
				drawHintLine(context, "Use Display Format like {time}.", y);
				y += 35;
			}
			case "date" -> {
				drawHintLine(context, "Use Display Format like {date}.", y);
				y += 35;
			}
			case "biome" -> {
				drawHintLine(context, "Use Display Format like {biome}.", y);
				y += 35;
			}
			case "tps" -> {
				drawHintLine(context, "TPS is a client-side estimate.", y);
				y += 35;
			}
			case "inventory" -> {
				drawHintLine(context, "Use {used}, {free}, {total} or {percent}.", y);
				y += 35;
			}
			case "scoreboard" -> {
				drawHintLine(context, "Moves the original vanilla sidebar.", y);
				y += 35;
			}
			case "crosshair" -> {
				drawToggleRow(context, "Center Lock", y, state.crosshairCenterLock, true, mouseX, mouseY);
				y += 31;
				drawToggleRow(context, "Use Custom", y, state.customCrosshair, true, mouseX, mouseY);
				y += 31;
				// Stored preset index is zero-based; it is shown plus one, so index 0 reads
				// "Preset 1".
				drawValueRow(context, "Preset", y, "Preset " + (state.crosshairPreset + 1), true, mouseX, mouseY);
				y += 35;
				drawResetRow(context, "Reset Drawing", y, mouseX, mouseY);
				y += 35;
				drawSectionTitle(context, "Pixel Editor", y);
				y += 16;
				drawCrosshairEditor(context, y, state, mouseX, mouseY);
				y += 133;
			}
			case "action_bar" -> {
				drawHintLine(context, "Drag the original Minecraft action bar anywhere in the preview.", y);
				y += 35;
			}
			case "boss_bar" -> {
				drawHintLine(context, "Drag the original Minecraft boss bar anywhere in the preview.", y);
				y += 35;
			}
			case "arrow_count" -> {
				drawHintLine(context, "Use Display Format like Arrows: {count}.", y);
				y += 35;
			}
			case "item_update" -> {
				drawHintLine(context, "Use {item}, {count}, {durability}, {percent}.", y);
				y += 35;
			}
			case "pack_display" -> {
				drawHintLine(context, "Shows active resource packs when available.", y);
				y += 35;
			}
			case "reach" -> {
				drawHintLine(context, "Last hit: {reach} | Max: {max} | Age: {age}s", y);
				y += 35;
			}
			case "player_count" -> {
				drawHintLine(context, "Use Display Format like Online: {count}.", y);
				y += 35;
			}
			case "server_ip" -> {
				drawHintLine(context, "Use Display Format like {ip} or IP: {address}.", y);
				y += 35;
			}
			// Armor, held item and offhand widgets share the same slot options.
			case "armor", "armor_helmet", "armor_chest", "armor_legs", "armor_boots", "held_item", "offhand" -> {
				drawToggleRow(context, "Show Empty Slots", y, state.showEmptyArmor, true, mouseX, mouseY);
				y += 31;
				drawValueRow(context, "Durability Display", y,
						state.showDurabilityPercent ? "Percentage" : "Normal", true, mouseX, mouseY);
				y += 31;
				drawValueRow(context, "Durability Position", y, durabilityPositionLabel(state.durabilityPosition), true, mouseX, mouseY);
				y += 31;
				drawToggleRow(context, "Short Item Names", y, state.shortArmorNames, true, mouseX, mouseY);
				y += 31;
				drawToggleRow(context, "Compact Slot Bars", y, state.armorCompactIcons, true, mouseX, mouseY);
				y += 39;
			}
			case "effects" -> {
				drawToggleRow(context, "Show Timers", y, state.showEffectTimers, true, mouseX, mouseY);
				y += 31;
				drawSliderRow(context, "Effect Limit", y, state.effectLimit, 1, 12, true, mouseX, mouseY);
				y += 39;
			}
			case "item_counter" -> {
				drawValueRow(context, "Selected Item", y, itemCounterLabel(state), true, mouseX, mouseY);
				y += 31;
				drawHintLine(context, "Hold an item and click Selected Item.", y);
				y += 35;
			}
			case "combo" -> {
				drawToggleRow(context, "Auto Reset", y, state.comboAutoReset, true, mouseX, mouseY);
				y += 39;
			}
			case "memory" -> {
				drawToggleRow(context, "Show Max Memory", y, state.showMaxValue, true, mouseX, mouseY);
				y += 31;
				drawToggleRow(context, "Show Percent", y, state.showPercent, true, mouseX, mouseY);
				y += 39;
			}
			case "speed" -> {
				drawSliderRow(context, "Decimals", y, state.decimals, 0, 3, true, mouseX, mouseY);
				y += 39;
			}
			case "sprint" -> {
				drawToggleRow(context, "Hide when not sprinting", y, state.hideWhenNotSprinting, true, mouseX, mouseY);
				y += 31;
				drawHintLine(context, "Use {state}, {sprinting}, {icon} or {value}.", y);
				y += 35;
			}
			case "shield_overlay", "fire_overlay" -> {
				drawSliderRow(context, "Height", y, state.y - settingsWidget.defaultY(), -100, 100, true, mouseX, mouseY);
				y += 31;
				drawSliderRow(context, "Size %", y, Math.round(state.scale * 100.0F), 50, 160, true, mouseX, mouseY);
				y += 31;
				drawHintLine(context, "Drag the showcase. Right-click it for these controls.", y);
				y += 35;
			}
			default -> {
				drawHintLine(context, "This widget only uses common settings.", y);
				y += 35;
			}
		}

		// Colors in this section belong to the widget; clicking any of them detaches the widget
		// from the global style first.
		drawSectionTitle(context, "Style Override", y);
		y += 16;
		drawEditColorsRow(context, y, state, mouseX, mouseY);
		y += 31;
		drawColorRow(context, "Label Color", y, ColorTarget.ACCENT, true, mouseX, mouseY);
		y += 31;
		drawColorRow(context, "Value Color", y, ColorTarget.TEXT, true, mouseX, mouseY);
		y += 31;
		drawColorRow(context, "Background", y, ColorTarget.PANEL, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Gradient Background", y,
				state.useGlobalStyle ? VWidgetsClient.config().gradientBackground : state.gradientBackground, true, mouseX, mouseY);
		y += 31;
		drawColorRow(context, "Gradient Start", y, ColorTarget.GRADIENT_START, true, mouseX, mouseY);
		y += 31;
		drawColorRow(context, "Gradient End", y, ColorTarget.GRADIENT_END, true, mouseX, mouseY);
		y += 31;
		drawSliderRow(context, "Line Gap", y, state.lineGap, 0, 12, true, mouseX, mouseY);
	}

	private void drawColorEditorPage(GuiGraphicsExtractor context, int y, int mouseX, int mouseY) {
		// Layout from the top: 42 px preview box, targets at +54 and +76, swatches at +106 and RGB
		// sliders at +154 in 22 px steps; clickColorEditorPage repeats these offsets.
		int current = currentTargetColor();
		context.fill(settingsX, y, settingsX + settingsW, y + 42, UI_SURFACE);
		context.fill(settingsX + 12, y + 10, settingsX + 62, y + 32, current);
		HudWidgetRenderer.drawBorder(context, settingsX + 12, y + 10, 50, 22, UI_STROKE_STRONG);
		context.text(font, colorHex(current), settingsX + 74, y + 17, UI_TEXT, false);

		y += 54;
		drawColorTarget(context, settingsX, y, 60, ColorTarget.ACCENT, mouseX, mouseY);
		drawColorTarget(context, settingsX + 66, y, 52, ColorTarget.TEXT, mouseX, mouseY);
		drawColorTarget(context, settingsX + 124, y, 72, ColorTarget.PANEL, mouseX, mouseY);

		y += 22;
		drawColorTarget(context, settingsX, y, 82, ColorTarget.GRADIENT_START, mouseX, mouseY);
		drawColorTarget(context, settingsX + 88, y, 76, ColorTarget.GRADIENT_END, mouseX, mouseY);

		y += 30;
		drawColorSwatches(context, y, mouseX, mouseY);
		y += 48;
		drawColorSlider(context, 0, "R", y, mouseX, mouseY);
		drawColorSlider(context, 1, "G", y + 22, mouseX, mouseY);
		drawColorSlider(context, 2, "B", y + 44, mouseX, mouseY);
	}

	/**
	 * Draws only the hover or focus band and underline of a text row; the EditBox draws its own
	 * text. Focus is found by matching the row label to its box.
	 */
	private void drawTextInputRow(GuiGraphicsExtractor context, String label, int y, int mouseX, int mouseY) {
		if (!settingRowVisible(y)) {
			return;
		}

		drawRowBase(context, label, y, true, mouseX, mouseY);
		int inputX = settingsX + 112;
		boolean focused = "Custom Label".equals(label) && labelBox != null && labelBox.isFocused()
				|| "Display Format".equals(label) && formatBox != null && formatBox.isFocused();
		boolean hovered = inside(mouseX, mouseY, inputX - 6, y + 4, settingsX + settingsW - inputX - 2, 20);

		if (focused || hovered) {
			context.fill(inputX - 6, y + 5, settingsX + settingsW - 8, y + 23, focused ? 0x66303944 : 0x44252C35);
		}
		context.fill(inputX - 6, y + 23, settingsX + settingsW - 8, y + 24,
				focused ? VWidgetsClient.config().accentColor : UI_STROKE);
	}

	private void drawColorRow(GuiGraphicsExtractor context, String label, int y, ColorTarget target, boolean enabled,
			int mouseX, int mouseY) {
		if (!settingRowVisible(y)) {
			return;
		}

		drawRowBase(context, label, y, enabled, mouseX, mouseY);
		// The swatch shows the color the target resolves to now; the current color target gets a
		// white border.
		int color = colorForTarget(target, enabled);
		int swatchX = settingsX + settingsW - 34;
		context.fill(swatchX + 1, y + 7, swatchX + 21, y + 23, 0x55000000);
		context.fill(swatchX, y + 6, swatchX + 20, y + 22, color);
		HudWidgetRenderer.drawBorder(context, swatchX, y + 6, 20, 16,
				colorTarget == target && enabled ? -1 : UI_STROKE);
	}

	private void drawToggleRow(GuiGraphicsExtractor context, String label, int y, boolean active, boolean enabled,
			int mouseX, int mouseY) {
		if (!settingRowVisible(y)) {
			return;
		}

		drawRowBase(context, label, y, enabled, mouseX, mouseY);
		// The hover flag covers the whole 28 px row, matching insideSettingRow, which makes the
		// full row clickable.
		drawSwitch(context, settingsX + settingsW - 47, y + 5, active,
				enabled && inside(mouseX, mouseY, settingsX, y, settingsW, 28));
	}

	private void drawSliderRow(GuiGraphicsExtractor context, String label, int y, int value, int min, int max,
			boolean enabled, int mouseX, int mouseY) {
		if (!settingRowVisible(y)) {
			return;
		}

		drawRowBase(context, label, y, enabled, mouseX, mouseY);
		// The track is 72 px wide and ends 28 px before the row's right edge, leaving room for the
		// value; sliderValue and insideSliderArea use the same track.
		int trackX = settingsX + settingsW - 100;
		int trackW = 72;
		int clamped = clamp(value, min, max);
		// Map the clamped value onto the track width.
		int knobX = trackX + Math.round((float) ((clamped - min) * trackW) / Math.max(1, max - min));
		// Knob x is trackX + round((value - min) * 72 / (max - min)); the divisor is at least 1 in
		// case min equals max. Example: Line Gap 6 in 0 to 12 puts the knob 36 px along the track.
		context.fill(trackX, y + 13, trackX + trackW, y + 18, enabled ? 0xFF252D36 : 0xFF171B20);
		context.fill(trackX, y + 14, knobX, y + 17,
				enabled ? VWidgetsClient.config().accentColor : 0xFF555555);
		context.fill(knobX - 4, y + 9, knobX + 4, y + 22, 0x55000000);
		context.fill(knobX - 3, y + 10, knobX + 3, y + 21,
				enabled ? UI_TEXT : UI_DIM);
		context.text(font, String.valueOf(clamped), settingsX + settingsW - 18, y + 10,
				enabled ? UI_TEXT : UI_DIM, false);
	}

	private void drawValueRow(GuiGraphicsExtractor context, String label, int y, String value, boolean enabled,
			int mouseX, int mouseY) {
		if (!settingRowVisible(y)) {
			return;
		}

		drawRowBase(context, label, y, enabled, mouseX, mouseY);
		int x = settingsX + settingsW - font.width(value) - 10;
		// Value text is right-aligned 10 px from the edge but never starts left of the 112 px
		// label column.
		context.text(font, value, Math.max(settingsX + 112, x), y + 10,
				enabled ? UI_TEXT : UI_DIM, false);
	}

    /**
     * Shows the widget's label, value and panel colors and its gradient as small swatches, using
     * the global colors while the widget follows the global style.
     */
    private void drawEditColorsRow(GuiGraphicsExtractor context, int y, VWidgetsConfig.WidgetState state, int mouseX, int mouseY) {
        if (!settingRowVisible(y)) {
            return;
        }
        drawRowBase(context, "Edit Colors", y, true, mouseX, mouseY);
        int label = state.useGlobalStyle ? VWidgetsClient.config().accentColor : state.labelColor;
        int value = state.useGlobalStyle ? VWidgetsClient.config().textColor : state.valueColor;
        int panel = state.useGlobalStyle ? VWidgetsClient.config().backgroundColor : state.panelColor;
        int gradientStart = state.useGlobalStyle ? VWidgetsClient.config().gradientStartColor : state.gradientStartColor;
        int gradientEnd = state.useGlobalStyle ? VWidgetsClient.config().gradientEndColor : state.gradientEndColor;
        int x = settingsX + settingsW - 94;
        context.fill(x + 1, y + 8, x + 75, y + 22, 0x55000000);
        context.fill(x, y + 7, x + 18, y + 21, label);
        context.fill(x + 20, y + 7, x + 38, y + 21, value);
        context.fill(x + 40, y + 7, x + 58, y + 21, panel);
        HudWidgetRenderer.drawHorizontalGradient(context, x + 60, y + 7, 14, 14, gradientStart, gradientEnd);
        HudWidgetRenderer.drawBorder(context, x, y + 7, 74, 14, UI_STROKE_STRONG);
    }

    private void drawThemeRow(GuiGraphicsExtractor context, int y, int mouseX, int mouseY) {
        if (!settingRowVisible(y)) {
            return;
        }
        drawRowBase(context, "Quick Theme", y, true, mouseX, mouseY);
        int buttonW = 39;
        int gap = 4;
        // Four 39 px buttons with 4 px gaps take 168 px and end 8 px from the right edge, so the
        // first starts at settingsX + settingsW - 176.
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
        // Red bar at the left edge marks rows that reset values.
        context.fill(settingsX + 1, y + 6, settingsX + 3, y + 22, UI_DANGER);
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
        // Load and delete are drawn disabled when no preset with that name is saved; Save is
        // always active.
        drawMiniButton(context, "Load", settingsX + settingsW - 113, y + 5, 39, hasPreset, mouseX, mouseY);
        drawMiniButton(context, "Save", settingsX + settingsW - 70, y + 5, 39, true, mouseX, mouseY);
        drawMiniButton(context, "x", settingsX + settingsW - 27, y + 5, 18, hasPreset, mouseX, mouseY);
    }

    private void drawMiniButton(GuiGraphicsExtractor context, String label, int x, int y, int width, boolean enabled, int mouseX, int mouseY) {
        // Disabled buttons never show hover and use a dimmed fill, border and label.
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, width, 18);
        int fill = enabled ? (hovered ? UI_SURFACE_HOVER : UI_SURFACE) : 0xFF12161B;
        context.fill(x, y, x + width, y + 18, fill);
        HudWidgetRenderer.drawBorder(context, x, y, width, 18, enabled ? UI_STROKE : 0x333A3D43);
        int color = enabled ? UI_TEXT : UI_DIM;
        context.text(font, label, x + (width - font.width(label)) / 2, y + 5, color, false);
    }

    /**
     * Keys sit in six rows of 24 px separated by 5 px: number row, action row, W, A S D, modifiers
     * and mouse buttons. clickKeyPicker repeats every position. Example: the action row is 42 + 7
     * * 27 + 7 * 4 = 259 px wide.
     */
    private void drawKeyPicker(GuiGraphicsExtractor context, int y, VWidgetsConfig.WidgetState state, int mouseX, int mouseY) {
        if (!settingBlockVisible(y, KEY_PICKER_HEIGHT)) {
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

        // Mouse buttons are drawn disabled unless the mouse row is shown.
        drawPickerKey(context, "LMB", x, rowY, medium, keyH, state.showMouseLeft, state.showMouseButtons, mouseX, mouseY);
        drawPickerKey(context, "RMB", x + medium + gap, rowY, medium, keyH, state.showMouseRight, state.showMouseButtons, mouseX, mouseY);
    }

    private void drawCrosshairEditor(GuiGraphicsExtractor context, int y, VWidgetsConfig.WidgetState state, int mouseX, int mouseY) {
        if (!settingBlockVisible(y, CROSSHAIR_EDITOR_HEIGHT)) {
            return;
        }
        // The pixel string is read one character per cell at row * 17 + column, with '1' meaning
        // the cell is set.
        String pixels = VWidgetsConfig.normalizeCrosshairPixels(state.customCrosshairPixels);
        // 17x17 grid of 7px cells, one character per cell in the pixel string
        int gridSize = CROSSHAIR_EDITOR_SIZE * CROSSHAIR_CELL;
        int x = settingsX + (settingsW - gridSize) / 2;
        context.fill(x - 3, y - 3, x + gridSize + 3, y + gridSize + 3, 0x6610151C);
        HudWidgetRenderer.drawBorder(context, x - 3, y - 3, gridSize + 6, gridSize + 6, UI_STROKE_STRONG);
        for (int row = 0; row < CROSSHAIR_EDITOR_SIZE; row++) {
            for (int column = 0; column < CROSSHAIR_EDITOR_SIZE; column++) {
                int cellX = x + column * CROSSHAIR_CELL;
                int cellY = y + row * CROSSHAIR_CELL;
                boolean active = pixels.charAt(row * CROSSHAIR_EDITOR_SIZE + column) == '1';
                // Row and column 8 are the middle of the 17-cell grid and are shaded slightly
                // lighter as guides.
                boolean center = row == 8 || column == 8;
                int fill = active ? VWidgetsClient.config().accentColor : center ? 0xFF151C24 : 0xFF10151B;
                // Hover turns a set cell white and an empty cell to the hover fill, showing which
                // cell a click would toggle.
                if (inside(mouseX, mouseY, cellX, cellY, CROSSHAIR_CELL, CROSSHAIR_CELL)) {
                    fill = active ? 0xFFFFFFFF : UI_SURFACE_HOVER;
                }
                // Each cell is filled 6 px wide in a 7 px pitch, leaving a 1 px gap that forms the
                // grid lines.
                context.fill(cellX, cellY, cellX + CROSSHAIR_CELL - 1, cellY + CROSSHAIR_CELL - 1, fill);
            }
        }
    }

    private void drawPickerKey(GuiGraphicsExtractor context, String label, int x, int y, int width, int height, boolean active, boolean enabled, int mouseX, int mouseY) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, width, height);
        int accent = VWidgetsClient.config().accentColor;
        // Active keys use the accent at alpha 0x92, or 0x44 when disabled; inactive keys use the
        // surface fills.
        int fill = active ? withAlpha(accent, enabled ? 0x92 : 0x44) : (hovered ? UI_SURFACE_HOVER : UI_SURFACE);
        int border = active ? accent : (enabled ? UI_STROKE : 0x443A3D43);
        context.fill(x, y, x + width, y + height, fill);
        HudWidgetRenderer.drawBorder(context, x, y, width, height, border);
        int color = enabled ? (active ? 0xFFFFFFFF : UI_TEXT) : UI_DIM;
        context.text(font, label, x + (width - font.width(label)) / 2, y + 8, color, true);
    }

    /**
     * Base for every settings row: a 28 px band with a 1 px bottom line and the label at 7 px;
     * rows not fully inside the viewport are skipped.
     */
    private void drawRowBase(GuiGraphicsExtractor context, String label, int y, boolean enabled, int mouseX, int mouseY) {
        if (!settingRowVisible(y)) {
            return;
        }
        boolean hovered = enabled && inside(mouseX, mouseY, settingsX, y, settingsW, 28);
        int fill = hovered ? UI_SURFACE_HOVER : (enabled ? UI_PANEL : 0xFF171717);
        context.fill(settingsX, y, settingsX + settingsW, y + 28, fill);
        context.fill(settingsX, y + 27, settingsX + settingsW, y + 28, enabled ? UI_STROKE : 0xFF292929);
        context.text(font, label, settingsX + 7, y + 10, enabled ? UI_TEXT : UI_DIM, false);
    }

    private void drawSectionTitle(GuiGraphicsExtractor context, String label, int y) {
        // Titles are 12 px blocks and are drawn only when the whole block fits in the viewport.
        if (settingBlockVisible(y, 12)) {
            context.text(font, label, settingsX, y, UI_TEXT, true);
        }
    }

    private void drawHintLine(GuiGraphicsExtractor context, String label, int y) {
        if (settingBlockVisible(y, 28)) {
            context.text(font, label, settingsX + 8, y + 8, UI_MUTED, false);
        }
    }

    /**
     * Compact color picker drawn below y only when at least 80 px of sidebar remain; its offsets
     * of 15, 25 and 46 px and the 18 px slider pitch are repeated in clickInlineColorPicker.
     */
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

    /**
     * Draws a settings panel with a title bar, a close button, for a widget an enabled switch and
     * reset buttons, then color targets, a preview, swatches and RGB sliders; clickSettingsPanel
     * uses the same offsets.
     */
    private void drawSettingsPanel(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        if (!settingsOpen) {
            return;
        }
        fillPanel(context, settingsX, settingsY, settingsW, settingsH, UI_PANEL, UI_STROKE_STRONG);
        context.fill(settingsX + 1, settingsY + 1, settingsX + settingsW - 1, settingsY + 28, UI_PANEL_ELEVATED);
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
        // A 14 px close button 8 px inside the top-right corner.
        int x = settingsX + settingsW - 22;
        int y = settingsY + 7;
        int fill = inside(mouseX, mouseY, x, y, 14, 14) ? 0xFF343841 : 0xFF20242B;
        context.fill(x, y, x + 14, y + 14, fill);
        HudWidgetRenderer.drawBorder(context, x, y, 14, 14, 0x6650565F);
        context.text(font, "x", x + 5, y + 3, 0xFFE6E6E6, false);
    }

    private void drawSwitch(GuiGraphicsExtractor context, int x, int y, boolean enabled, boolean hovered) {
        int accent = VWidgetsClient.config().accentColor;
        // Switch box is 14 px, placed 20 px right of x; the checkmark square appears only when on.
        int boxX = x + 20;
        int fill = enabled ? accent : (hovered ? UI_SURFACE_HOVER : 0xFF181818);
        context.fill(boxX, y + 1, boxX + 14, y + 15, fill);
        HudWidgetRenderer.drawBorder(context, boxX, y + 1, 14, 14, enabled ? accent : UI_STROKE_STRONG);
        if (enabled) {
            context.fill(boxX + 4, y + 5, boxX + 10, y + 11, 0xFFF4F4F4);
        }
    }

    private void drawActionButton(GuiGraphicsExtractor context, int x, int y, int width, String label, int mouseX, int mouseY) {
        int fill = inside(mouseX, mouseY, x, y, width, 20) ? UI_SURFACE_HOVER : UI_SURFACE;
        context.fill(x, y, x + width, y + 20, fill);
        HudWidgetRenderer.drawBorder(context, x, y, width, 20, UI_STROKE);
        context.text(font, label, x + 8, y + 6, UI_TEXT, false);
    }

    private void drawColorTarget(GuiGraphicsExtractor context, int x, int y, int width, ColorTarget target, int mouseX, int mouseY) {
        // Target tab, 18 px tall; the current target gets the active fill and an accent border.
        boolean active = colorTarget == target;
        int fill = active ? UI_SURFACE_ACTIVE : (inside(mouseX, mouseY, x, y, width, 18) ? UI_SURFACE_HOVER : UI_SURFACE);
        context.fill(x, y, x + width, y + 18, fill);
        HudWidgetRenderer.drawBorder(context, x, y, width, 18, active ? VWidgetsClient.config().accentColor : UI_STROKE);
        context.text(font, target.label, x + 7, y + 5, active ? UI_TEXT : UI_MUTED, false);
    }

    /**
     * Swatch i goes to column i % 6 and row i / 6 at a 20 px pitch with 16 px squares. Example:
     * preset 7 lands in column 1, row 1, at settingsX + 32 and y + 20.
     */
    private void drawColorSwatches(GuiGraphicsExtractor context, int y, int mouseX, int mouseY) {
        for (int i = 0; i < COLOR_PRESETS.length; i++) {
            int column = i % 6;
            int row = i / 6;
            int x = settingsX + 12 + column * 20;
            int swatchY = y + row * 20;
            int color = COLOR_PRESETS[i];
            context.fill(x + 1, swatchY + 1, x + 17, swatchY + 17, 0x55000000);
            context.fill(x, swatchY, x + 16, swatchY + 16, color);
            HudWidgetRenderer.drawBorder(context, x, swatchY, 16, 16, inside(mouseX, mouseY, x, swatchY, 16, 16) ? 0xFFFFFFFF : UI_STROKE_STRONG);
        }
    }

    private void drawColorSlider(GuiGraphicsExtractor context, int channel, String label, int y, int mouseX, int mouseY) {
        // Knob x is sliderX + round(value * sliderW / 255). Example: with sliderW 222, a channel
        // value of 128 puts the knob 111 px along the track.
        int value = channelValue(currentTargetColor(), channel);
        int sliderX = sliderX();
        int sliderW = sliderW();
        int knobX = sliderX + Math.round(value * sliderW / 255.0f);
        int color = switch (channel) {
            case 0 -> 0xFFE85D75;
            case 1 -> 0xFF79D45E;
            default -> 0xFF5BA7FF;
        };
        context.text(font, label, settingsX + 12, y + 3, UI_TEXT, false);
        context.fill(sliderX, y + 5, sliderX + sliderW, y + 10, 0xFF202833);
        context.fill(sliderX, y + 6, knobX, y + 9, color);
        context.fill(knobX - 3, y + 1, knobX + 4, y + 14, 0x55000000);
        context.fill(knobX - 2, y + 2, knobX + 3, y + 13, UI_TEXT);
        context.text(font, String.valueOf(value), sliderX + sliderW + 8, y + 3, inside(mouseX, mouseY, sliderX, y, sliderW, 15) ? UI_TEXT : UI_MUTED, false);
    }

    private boolean clickToolbar(int mouseX, int mouseY) {
        VWidgetsConfig config = VWidgetsClient.config();
        // Undo does not take a snapshot itself; it restores the stored one.
        if (inside(mouseX, mouseY, undoButtonX(), searchBoxY(), TOOL_SIZE, TOOL_SIZE)) {
            restoreUndo();
            return true;
        }
        if (inside(mouseX, mouseY, lockButtonX(), searchBoxY(), TOOL_SIZE, TOOL_SIZE)) {
            // Locking takes a snapshot and cancels any move or resize in progress, so a lock
            // cannot leave a drag half applied.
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
        if (inside(mouseX, mouseY, colorButtonX(), searchBoxY(), TOOL_SIZE, TOOL_SIZE)) {
            // The color tool opens the global settings page.
            openSettings(null);
            return true;
        }
        if (inside(mouseX, mouseY, gridButtonX(), searchBoxY(), TOOL_SIZE, TOOL_SIZE)) {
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
        // Index from the y offset, 15 px per entry. Example: a click 40 px below contextY gives
        // (40 - 6) / 15 = 2, Reset position. Integer division truncates toward zero, so the top 6
        // px also map to entry 0; the bottom area gives 4 and is rejected.
        int index = (mouseY - (contextY + 6)) / 15;
        if (index < 0 || index > 3) {
            return false;
        }
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(contextWidget.id());
        // Entry 0 only opens settings and changes no config, so it takes no snapshot.
        if (index > 0) {
            captureUndo();
        }
        switch (index) {
            case 0 -> {
                selected = contextWidget;
                openSettings(contextWidget);
            }
            case 1 -> {
                // Dynamic item counters are deleted outright; deleteDynamicWidget closes the menu
                // and saves, so the method returns early.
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

    /**
     * Handles clicks on the settings page; the 22 px back button first leaves the color editor,
     * and a second press closes the page and hides the edit boxes.
     */
    private boolean clickSettingsPage(int mouseX, int mouseY) {
        if (!inside(mouseX, mouseY, sidebarX, sidebarY, sidebarW, sidebarH)) return false;

        if (inside(mouseX, mouseY, settingsX, settingsY, 22, 22)) {
            // Any slider or color drag is cancelled so it cannot keep writing after the page
            // changes.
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
        // The color editor uses the unscrolled content top, as in drawSettingsPage.
        if (colorEditorOpen) {
            return clickColorEditorPage(settingsContentTop(), mouseX, mouseY);
        }
        if (settingsWidget == null) return clickGlobalSettings(y, mouseX, mouseY);
        return clickWidgetSettings(y, mouseX, mouseY);
    }

    /**
     * Replays drawGlobalSettings' increments row by row. Color rows pass false because the global
     * page has no widget to detach; the page always returns true so every click inside it is
     * consumed.
     */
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
        // The Line Gap slider sits 31 px after the last color row; beginSliderDrag takes a
        // snapshot and applies the value at the press position.
        if (insideSliderArea(mouseX, mouseY, y)) {
            beginSliderDrag(SliderTarget.GLOBAL_LINE_GAP, 0, 12, mouseX);
            return true;
        }

        // 39 px for the last row of the Color section plus 16 px for the Themes title.
        y += 39;
        y += 16;
        if (clickThemeRow(y, mouseX, mouseY)) return true; y += 39;
        y += 16;
        // Each layout toggle takes a snapshot, flips one global flag and saves.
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
            // Resets all global settings, with a snapshot taken first so it can be undone.
            VWidgetsClient.config().resetGlobal();
            VWidgetsClient.saveConfig();
            return true;
        }

        y += 39;
        y += 16;
        for (String preset : profileNames()) {
            // Delete and Load act only when a preset with that name exists; Save and delete take
            // no snapshot, Load does.
            if (settingRowVisible(y) && inside(mouseX, mouseY, settingsX + settingsW -27, y + 5, 18, 18) && VWidgetsClient.config().hasLayoutPreset(preset)) {
                VWidgetsClient.config().deleteLayoutPreset(preset); VWidgetsClient.saveConfig(); return true;
            }
            if (settingRowVisible(y) && inside(mouseX, mouseY, settingsX + settingsW -70, y + 5, 39, 18)) { VWidgetsClient.config().saveLayoutPreset(preset); VWidgetsClient.saveConfig(); return true; }
            if (settingRowVisible(y) && inside(mouseX, mouseY, settingsX + settingsW -113, y + 5, 39, 18) && VWidgetsClient.config().hasLayoutPreset(preset)) { captureUndo(); VWidgetsClient.config().loadLayoutPreset(preset); VWidgetsClient.saveConfig(); return true; }
            y += 31;
        }
        return true;
    }

    /**
     * The add button creates a profile from the name field. Per row, a left click on delete
     * removes the preset, the save button with either mouse button or a right-click anywhere on
     * the row saves the current layout, and a left click on the main area loads the preset or,
     * when none is saved yet, saves into it. Example: a right-click on the delete button fails the
     * first test and saves.
     */
    private boolean clickProfileQuickAccess(int mouseX, int mouseY, int button) {
        int y = profileCreateY(); int x = profileCreateAddX();
        if (button == 0 && inside(mouseX, mouseY, x, y, PROFILE_ADD_W, PROFILE_INPUT_H)) { createProfileFromInput(); return true; }

        int startY = profileRowsStartY();
        int width = sidebarW -20;
        java.util.List<String> profiles = profileNames();
        for (int i =0; i < profiles.size(); i++) {
            String preset = profiles.get(i);
            int rowX = sidebarX +10;
            int rowY = startY + i *(PROFILE_ROW_H + PROFILE_GAP);
            int buttonSize =PROFILE_ROW_H;
            int gap =PROFILE_GAP;
            // Same row geometry as drawProfileButton.
            int mainW = width - buttonSize *2 - gap *2;
            int saveX = rowX + mainW + gap;
            int deleteX = saveX + buttonSize + gap;
            if (button ==0 && inside(mouseX, mouseY, deleteX, rowY, buttonSize, PROFILE_ROW_H)) { VWidgetsClient.config().deleteLayoutPreset(preset); VWidgetsClient.saveConfig(); return true; }
            if (inside(mouseX, mouseY, saveX, rowY, buttonSize, PROFILE_ROW_H) || (button ==1 && inside(mouseX, mouseY, rowX, rowY, width, PROFILE_ROW_H))) { VWidgetsClient.config().saveLayoutPreset(preset); VWidgetsClient.saveConfig(); return true; }
            if (inside(mouseX, mouseY, rowX, rowY, mainW, PROFILE_ROW_H)) {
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

    /**
     * A click on a theme button applies the theme with a snapshot; a click elsewhere in the row
     * returns true without changes.
     */
    private boolean clickThemeRow(int y, int mouseX, int mouseY) {
        if (!settingRowVisible(y)) return false;
        int buttonW =39; int gap =4; int x = settingsX + settingsW - THEME_NAMES.length * buttonW - (THEME_NAMES.length -1) * gap -8;
        for (String theme : THEME_NAMES) {
            if (inside(mouseX, mouseY, x, y +5, buttonW, 18)) { captureUndo(); applyTheme(theme); VWidgetsClient.saveConfig(); return true; }
            x += buttonW + gap;
        }
        return insideSettingRow(mouseX, mouseY, y);
    }

    /**
     * Sets the accent, text, background and both gradient colors and turns gradient background and
     * text shadow on; any name other than Glass, PvP or Warm gets the Clean values.
     */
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

    /**
     * Replays drawWidgetSettings' increments. World addons and overlays have their own short
     * handlers; every path returns true, so clicks inside the page never reach the library.
     */
    private boolean clickWidgetSettings(int y, int mouseX, int mouseY) {
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(settingsWidget.id());
        if (state == null) return true;
        if (WidgetRegistry.isWorldAddon(settingsWidget.id())) return clickWorldAddonSettings(y, state, mouseX, mouseY);
        if (FirstPersonOverlaySettings.isOverlay(settingsWidget.id())) return clickOverlaySettings(y, state, mouseX, mouseY);
        // The two text rows only swallow the click; the edit boxes themselves were already given
        // the chance in mouseClicked.
        if (insideSettingRow(mouseX, mouseY, y)) return true;
        y += 31;
        if (insideSettingRow(mouseX, mouseY, y)) return true;
        y += 31;
        // Enabling from settings also moves the widget off any widgets it overlaps, as the card
        // toggle does.
        if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); state.enabled =!state.enabled; selected = settingsWidget; if (state.enabled) resolveWidgetCollision(settingsWidget); VWidgetsClient.saveConfig(); return true; }
        y +=31;
        // Turning the global style off copies the current global values into the widget through
        // detachWidgetStyle; turning it on only sets the flag, leaving the copied widget values in
        // place.
        if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); if (state.useGlobalStyle) detachWidgetStyle(state); else state.useGlobalStyle = true; VWidgetsClient.saveConfig(); return true; }
        y +=31;
        // Detaching first makes the toggle start from the value the widget showed while following
        // the global style.
        if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); detachWidgetStyle(state); state.showBackground =!state.showBackground; VWidgetsClient.saveConfig(); return true; }
        y +=31;
        if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); detachWidgetStyle(state); state.textShadow =!state.textShadow; VWidgetsClient.saveConfig(); return true; }
        y +=39; y +=16;
        // Visibility toggles 31 px apart, then the reset row after a 31 px step.
        if (toggleIfClicked(state, "hideInChat", y, mouseX, mouseY)) return true; y +=31;
        if (toggleIfClicked(state, "hideWithTab", y, mouseX, mouseY)) return true; y +=31;
        if (toggleIfClicked(state, "multiplayerOnly", y, mouseX, mouseY)) return true; y +=31;
        if (insideSettingRow(mouseX, mouseY, y)) { resetCurrentWidget(); return true; }
        y +=38;
        // The type-specific handler returns the y where the Style Override section starts.
        y = clickWidgetSpecificSettings(y, state, mouseX, mouseY);
        y += 16;
        // Edit Colors detaches the widget style and opens the color editor on the label color.
        if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); detachWidgetStyle(state); colorTarget = ColorTarget.ACCENT; colorEditorOpen = true; VWidgetsClient.saveConfig(); return true; }
        y += 31; if (clickColorRow(y, ColorTarget.ACCENT, true, mouseX, mouseY)) return true;
        y += 31; if (clickColorRow(y, ColorTarget.TEXT, true, mouseX, mouseY)) return true;
        y += 31; if (clickColorRow(y, ColorTarget.PANEL, true, mouseX, mouseY)) return true;
        y += 31; if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); detachWidgetStyle(state); state.gradientBackground =!state.gradientBackground; VWidgetsClient.saveConfig(); return true; }
        y += 31; if (clickColorRow(y, ColorTarget.GRADIENT_START, true, mouseX, mouseY)) return true;
        y += 31; if (clickColorRow(y, ColorTarget.GRADIENT_END, true, mouseX, mouseY)) return true;
        y += 31;
        // The snapshot is taken before detaching, and startSliderDrag is used instead of
        // beginSliderDrag, which would take a second snapshot after the detach and make undo keep
        // the widget detached.
        if (insideSliderArea(mouseX, mouseY, y)) {
            captureUndo();
            detachWidgetStyle(state);
            startSliderDrag(SliderTarget.WIDGET_LINE_GAP, 0, 12, mouseX);
            return true;
        }
        return true;
    }

    private boolean clickWorldAddonSettings(int y, VWidgetsConfig.WidgetState state, int mouseX, int mouseY) {
        // The enabled row sits below the 35 px hint.
        y += 16 + 19;
        if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); state.enabled =!state.enabled; selected = settingsWidget; VWidgetsClient.saveConfig(); }
        return true;
    }

    private boolean clickOverlaySettings(int y, VWidgetsConfig.WidgetState state, int mouseX, int mouseY) {
        // The enabled toggle follows the 35 px hint; the sliders follow the 39 px step and the 16
        // px Placement title.
        y += 16 + 19;
        if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); state.enabled =!state.enabled; selected = settingsWidget; VWidgetsClient.saveConfig(); return true; }
        y += 39; y += 16;
        // Horizontal and height sliders edit offsets from the default position in -160 to 160; the
        // size slider edits scale as a percent in 50 to 160.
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
        // Skips the 16 px Addon Options title. Each branch returns the end y of its section
        // whether or not a row was hit, so the caller can keep hit-testing the style rows below.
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
                // End of the keystrokes section: three toggles (93), the reset row (35), the hint
                // (39), the Key Picker title (16), the picker block (169) and 8 px.
                int end = y + 93 + 35 +39+16+KEY_PICKER_HEIGHT+8;
                if (toggleIfClicked(state, "showMouseButtons", y, mouseX, mouseY)) return end; y +=31;
                if (state.showMouseButtons && toggleIfClicked(state, "showMouseCps", y, mouseX, mouseY)) return end; y +=31;
                if (toggleIfClicked(state, "freeKeystrokeLayout", y, mouseX, mouseY)) return end; y +=31;
                // Resetting the key layout turns free layout off and drops every per-key position.
                if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); state.freeKeystrokeLayout = false; state.keyLayouts.clear(); VWidgetsClient.saveConfig(); return end; }
                // Skips the reset row (19 + 16 = 35), the hint (39) and the Key Picker title (16)
                // to reach the picker.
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
                int end = y + 93 +35 +35 +16 +CROSSHAIR_EDITOR_HEIGHT +8;
                if (toggleIfClicked(state, "crosshairCenterLock", y, mouseX, mouseY)) return end; y +=31;
                if (toggleIfClicked(state, "customCrosshair", y, mouseX, mouseY)) return end; y +=31;
                // Presets cycle through indices 0 to 9.
                if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); state.crosshairPreset = (state.crosshairPreset +1) %10; VWidgetsClient.saveConfig(); return end; }
                // Reset Drawing clears the pixel string and lets normalize rebuild it.
                y +=35; if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); state.customCrosshairPixels = ""; state.normalize(); VWidgetsClient.saveConfig(); return end; }
                y += 35; y += 16; if (clickCrosshairEditor(state, y, mouseX, mouseY)) return end;
                return end;
            }
            case "armor", "armor_helmet", "armor_chest", "armor_legs", "armor_boots", "held_item", "offhand" -> {
                int end = y + 155 +8;
                if (toggleIfClicked(state, "showEmptyArmor", y, mouseX, mouseY)) return end; y +=31;
                if (insideSettingRow(mouseX, mouseY, y)) { captureUndo(); state.showDurabilityPercent =!state.showDurabilityPercent; VWidgetsClient.saveConfig(); return end; }
                // Durability position cycles 0 to 3, shown as Right, Left, Above and Below.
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
                // The item row reads the item now held in the main hand.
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

    /**
     * Maps a field name string to the boolean it flips; the row is hit-tested first and a snapshot
     * taken before the switch.
     */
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
        if (!this.settingBlockVisible(y, CROSSHAIR_EDITOR_HEIGHT)) return false;
        int gridSize = CROSSHAIR_EDITOR_SIZE * CROSSHAIR_CELL;
        int x = settingsX + (settingsW - gridSize) / 2;
        if (!inside(mouseX, mouseY, x, y, gridSize, gridSize)) return false;
        // Cells come from the offset divided by 7 px; the clamp is needed because inside()
        // includes the far edge, where x + 119 would give column 17.
        int column = clamp((mouseX - x) / CROSSHAIR_CELL, 0, CROSSHAIR_EDITOR_SIZE - 1);
        int row = clamp((mouseY - y) / CROSSHAIR_CELL, 0, CROSSHAIR_EDITOR_SIZE - 1);
        int index = row * CROSSHAIR_EDITOR_SIZE + column;
        String pixels = VWidgetsConfig.normalizeCrosshairPixels(state.customCrosshairPixels);
        StringBuilder builder = new StringBuilder(pixels);
        // Toggles the clicked cell. Example: row 8, column 8 is index 8 * 17 + 8 = 144.
        builder.setCharAt(index, builder.charAt(index) == '1' ? '0' : '1');
        this.captureUndo();
        state.customCrosshairPixels = builder.toString();
        // Drawing a pixel also switches the widget to the custom crosshair.
        state.customCrosshair = true;
        VWidgetsClient.saveConfig();
        return true;
    }

    /**
     * Repeats drawKeyPicker's positions key by key; mouse buttons respond only while the mouse row
     * is shown.
     */
    private boolean clickKeyPicker(VWidgetsConfig.WidgetState state, int y, int mouseX, int mouseY) {
        if (!this.settingBlockVisible(y, KEY_PICKER_HEIGHT)) return false;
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

    /**
     * Toggles the visibility flag for one picker key when the click falls inside its rectangle,
     * after taking a snapshot.
     */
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

    /**
     * Selecting a color row opens the color editor on that target; from a widget page the widget
     * is first detached from the global style, so later edits go to the widget's own colors.
     */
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

    /**
     * Tabs only change the target and take no snapshot; swatches take one per click; a slider
     * takes one at the press and later drag updates reuse it. Returns true so misses inside the
     * editor are consumed.
     */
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

    /**
     * Mirrors drawInlineColorPicker's offsets; returns false when the area is shorter than 80 px
     * or the click hits nothing.
     */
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
                this.captureUndo();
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
        if (!inside(mouseX, mouseY, this.searchBoxX(), this.searchBoxY(), SEARCH_W, SEARCH_H)) {
            if (searchBox != null) {
                searchBox.setFocused(false);
            }
            return false;
        }
        // The screen focus is set as well as the box's own flag, then the click is forwarded so
        // the box can place its cursor.
        this.setFocused(searchBox);
        searchBox.setFocused(true);
        searchBox.mouseClicked(event, doubled);
        return true;
    }

    private boolean clickProfileInput(MouseButtonEvent event, boolean doubled, int mouseX, int mouseY) {
        // The profile field is clickable only while visible, that is, on the library view.
        if (profileBox == null || !profileBox.isVisible()) return false;
        // The hit area is the whole 18 px panel, wider and taller than the text line of the box.
        if (!inside(mouseX, mouseY, this.profileCreateX(), this.profileCreateY(), this.profileCreateInputW(), PROFILE_INPUT_H)) {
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
        // The hit area starts 6 px left of the box and is 8 px wider, matching the highlighted
        // band drawn by drawTextInputRow.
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

    /**
     * Mirrors drawSettingsPanel; its actions save directly and take no undo snapshots.
     */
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

    /**
     * Returns the card under the mouse using drawLibrary's geometry; clicks outside the list band
     * or on cards scrolled out of view return null.
     */
    private WidgetDefinition findLibraryCard(int mouseX, int mouseY) {
        int columns = 1;
        int cardW = (sidebarW - 20 - (CARD_GAP * (columns - 1))) / columns;
        int startY = libraryListStartY();
        int bottomY = libraryListBottomY();
        if (mouseY < startY - 4 || mouseY >= bottomY) return null;
        List<WidgetDefinition> definitions = filteredDefinitions();
        for (int i = 0; i < definitions.size(); i++) {
            int column = i % columns;
            int row = i / columns;
            int x = sidebarX + 10 + (column * (cardW + CARD_GAP));
            int y = startY + (row * (CARD_H + CARD_GAP)) - libraryScroll;
            if (y + CARD_H < startY - 4 || y > bottomY) continue;
            if (inside(mouseX, mouseY, x, y, cardW, CARD_H)) return definitions.get(i);
        }
        return null;
    }

    /**
     * Only the selected, enabled HUD widget has handles; its corners are computed in canvas
     * coordinates exactly as drawWidgets places them.
     */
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

    private WidgetDefinition findPreviewWidget(int mouseX, int mouseY) {
        // Clicks outside the canvas cannot hit a widget.
        if (mouseX < this.canvasX || mouseX > this.canvasX + this.canvasW || mouseY < this.canvasY || mouseY > this.canvasY + this.canvasH) {
            return null;
        }

        List<WidgetDefinition> definitions = VWidgetsClient.widgets().definitions();
        Minecraft minecraft = Minecraft.getInstance();
        // Walks definitions from last to first, so the widget drawn last, which sits on top, wins
        // when widgets overlap.
        for (int i = definitions.size() - 1; i >= 0; i--) {
            WidgetDefinition definition = definitions.get(i);
            if (WidgetRegistry.isWorldAddon(definition.id())) {
                continue;
            }
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
            if (state == null || !state.enabled) {
                continue;
            }
            WidgetRect rect = renderedWidgetRect(minecraft, definition, state);
            int x = this.canvasX + Math.round(rect.x() * this.previewScale);
            int y = this.canvasY + Math.round(rect.y() * this.previewScale);
            float scale = state.scale * this.previewScale;
            WidgetSize size = HudWidgetRenderer.measureAtScale(minecraft, definition, state, VWidgetsClient.cpsTracker(), scale);
            if (mouseX >= x && mouseX <= x + size.width() && mouseY >= y && mouseY <= y + size.height()) {
                return definition;
            }
        }
        return null;
    }

    /**
     * Position a widget really occupies: stored x and y, except a centre-locked crosshair, which
     * is centred on the screen. Example: a 15 px crosshair on a 960 px wide screen sits at x (960
     * - 15) / 2 = 472.
     */
    private WidgetRect renderedWidgetRect(Minecraft minecraft, WidgetDefinition definition, VWidgetsConfig.WidgetState state) {
        WidgetSize size = HudWidgetRenderer.measure(minecraft, definition, state, VWidgetsClient.cpsTracker());
        int x = state.x;
        int y = state.y;
        if ("crosshair".equals(definition.id()) && state.crosshairCenterLock) {
            x = Math.max(0, (this.width - size.width()) / 2);
            y = Math.max(0, (this.height - size.height()) / 2);
        }
        return new WidgetRect(x, y, size.width(), size.height());
    }

    /**
     * Converts the mouse to widget-local unscaled pixels, local = round((screen - state.x) /
     * scale). Example: screen x 130, widget x 100 and scale 2 give 15. Keys are searched last to
     * first so later keys win; a non-positive scale returns null so it is never divided by.
     */
    private KeystrokeHit findKeystrokeKey(int mouseX, int mouseY, WidgetDefinition definition) {
        if (!"keystrokes".equals(definition.id())) {
            return null;
        }

        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
        if (state == null || !state.enabled || state.scale <= 0.0F) {
            return null;
        }

        int localX = Math.round((toScreenX(mouseX) - state.x) / state.scale);
        int localY = Math.round((toScreenY(mouseY) - state.y) / state.scale);

        List<HudWidgetRenderer.KeystrokeKeyRect> keys = HudWidgetRenderer.keystrokeKeyRects(Minecraft.getInstance(), state, VWidgetsClient.cpsTracker());
        for (int i = keys.size() - 1; i >= 0; i--) {
            HudWidgetRenderer.KeystrokeKeyRect key = keys.get(i);
            if (localX >= key.x() && localX <= key.right() && localY >= key.y() && localY <= key.bottom()) {
                return new KeystrokeHit(key, localX, localY);
            }
        }
        return null;
    }

    /**
     * Creates the key's layout entry on its first drag and keeps its local position within 0 to
     * 360 by 0 to 240.
     */
    private void dragKeystrokeKey(int mouseX, int mouseY) {
        if (this.draggingKeystrokeWidget == null || this.draggingKeystrokeKey == null) {
            return;
        }

        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(this.draggingKeystrokeWidget.id());
        if (state == null || state.scale <= 0.0F) {
            return;
        }

        int localX = Math.round((toScreenX(mouseX) - state.x) / state.scale);
        int localY = Math.round((toScreenY(mouseY) - state.y) / state.scale);
        VWidgetsConfig.KeyLayoutState layout = state.keyLayouts.computeIfAbsent(this.draggingKeystrokeKey, key -> new VWidgetsConfig.KeyLayoutState());
        layout.x = clamp(localX - this.keyDragOffsetX, 0, 360);
        layout.y = clamp(localY - this.keyDragOffsetY, 0, 240);
    }

    /**
     * Keeps the edge opposite the dragged corner fixed: the desired size is measured from that
     * edge, the scale becomes the original scale times the larger of the width and height ratios,
     * and the widget is re-measured and placed against the fixed edge. Example: bottom-right
     * corner, x 100, width 80, scale 1, mouse at screen x 220 gives 120 / 80 = 1.5; with a height
     * ratio of 1.2 the scale becomes 1.5.
     */
    private void resizeSelected(int previewMouseX, int previewMouseY) {
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(this.resizing.id());
        int mouseX = toScreenX(previewMouseX);
        int mouseY = toScreenY(previewMouseY);
        int right = this.resizeOriginalX + this.resizeOriginalWidth;
        int bottom = this.resizeOriginalY + this.resizeOriginalHeight;
        int desiredWidth = switch (this.resizeCorner) {
            case TOP_LEFT, BOTTOM_LEFT -> right - mouseX;
            case TOP_RIGHT, BOTTOM_RIGHT -> mouseX - this.resizeOriginalX;
        };
        int desiredHeight = switch (this.resizeCorner) {
            case TOP_LEFT, TOP_RIGHT -> bottom - mouseY;
            case BOTTOM_LEFT, BOTTOM_RIGHT -> mouseY - this.resizeOriginalY;
        };

        float widthScale = (float) desiredWidth / this.resizeOriginalWidth;
        float heightScale = (float) desiredHeight / this.resizeOriginalHeight;
        // Overlays are limited to 0.5 to 1.6, matching their 50 to 160 percent slider; other
        // widgets to 0.55 to 2.8.
        float minScale = FirstPersonOverlaySettings.isOverlay(this.resizing.id()) ? 0.50F : 0.55F;
        float maxScale = FirstPersonOverlaySettings.isOverlay(this.resizing.id()) ? 1.60F : 2.80F;
        state.scale = clampFloat(this.resizeOriginalScale * Math.max(widthScale, heightScale), minScale, maxScale);

        WidgetSize newSize = HudWidgetRenderer.measure(Minecraft.getInstance(), this.resizing, state, VWidgetsClient.cpsTracker());
        switch (this.resizeCorner) {
            case TOP_LEFT -> {
                state.x = right - newSize.width();
                state.y = bottom - newSize.height();
            }
            case TOP_RIGHT -> {
                state.x = this.resizeOriginalX;
                state.y = bottom - newSize.height();
            }
            case BOTTOM_LEFT -> {
                state.x = right - newSize.width();
                state.y = this.resizeOriginalY;
            }
            case BOTTOM_RIGHT -> {
                state.x = this.resizeOriginalX;
                state.y = this.resizeOriginalY;
            }
            default -> {
            }
        }
        // clamp returns the lower bound when the widget is larger than the screen, so the position
        // becomes 0 in that case.
        state.x = clamp(state.x, 0, this.width - newSize.width());
        state.y = clamp(state.y, 0, this.height - newSize.height());
    }

    /**
     * Compares four edge pairings per axis against every other enabled HUD widget that is within 8
     * px on the other axis, and keeps the closest match per axis; on equal distances the first
     * match found stays, as the test is strict. Example: a left edge at 203 next to a neighbour
     * whose right edge is 200 snaps to 200 with a guide at 200.
     */
    private WidgetPoint snapToNearbyWidgets(WidgetDefinition subject, int proposedX, int proposedY, WidgetSize subjectSize) {
        // Overlays and world addons are not snapped.
        if (FirstPersonOverlaySettings.isOverlay(subject.id()) || WidgetRegistry.isWorldAddon(subject.id())) {
            return new WidgetPoint(proposedX, proposedY);
        }

        int bestX = proposedX;
        int bestY = proposedY;
        int bestXDistance = MAGNET_RANGE + 1;
        int bestYDistance = MAGNET_RANGE + 1;
        int bestGuideX = -1;
        int bestGuideY = -1;
        WidgetRect proposed = new WidgetRect(proposedX, proposedY, subjectSize.width(), subjectSize.height());

        Minecraft minecraft = Minecraft.getInstance();
        for (WidgetDefinition definition : VWidgetsClient.widgets().definitions()) {
            if (definition.id().equals(subject.id()) || FirstPersonOverlaySettings.isOverlay(definition.id()) || WidgetRegistry.isWorldAddon(definition.id())) {
                continue;
            }
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
            if (state == null || !state.enabled) {
                continue;
            }
            WidgetSize size = HudWidgetRenderer.measure(minecraft, definition, state, VWidgetsClient.cpsTracker());
            WidgetRect other = new WidgetRect(state.x, state.y, size.width(), size.height());

            if (rangesNearOrOverlap(proposed.y(), proposed.bottom(), other.y(), other.bottom())) {
                int distance = snapDistance(proposed.x(), other.right());
                if (distance < bestXDistance) {
                    bestX = other.right();
                    bestXDistance = distance;
                    bestGuideX = other.right();
                }
                distance = snapDistance(proposed.right(), other.x());
                if (distance < bestXDistance) {
                    bestX = other.x() - subjectSize.width();
                    bestXDistance = distance;
                    bestGuideX = other.x();
                }
                distance = snapDistance(proposed.x(), other.x());
                if (distance < bestXDistance) {
                    bestX = other.x();
                    bestXDistance = distance;
                    bestGuideX = other.x();
                }
                distance = snapDistance(proposed.right(), other.right());
                if (distance < bestXDistance) {
                    bestX = other.right() - subjectSize.width();
                    bestXDistance = distance;
                    bestGuideX = other.right();
                }
            }

            if (rangesNearOrOverlap(proposed.x(), proposed.right(), other.x(), other.right())) {
                int distance = snapDistance(proposed.y(), other.bottom());
                if (distance < bestYDistance) {
                    bestY = other.bottom();
                    bestYDistance = distance;
                    bestGuideY = other.bottom();
                }
                distance = snapDistance(proposed.bottom(), other.y());
                if (distance < bestYDistance) {
                    bestY = other.y() - subjectSize.height();
                    bestYDistance = distance;
                    bestGuideY = other.y();
                }
                distance = snapDistance(proposed.y(), other.y());
                if (distance < bestYDistance) {
                    bestY = other.y();
                    bestYDistance = distance;
                    bestGuideY = other.y();
                }
                distance = snapDistance(proposed.bottom(), other.bottom());
                if (distance < bestYDistance) {
                    bestY = other.bottom() - subjectSize.height();
                    bestYDistance = distance;
                    bestGuideY = other.bottom();
                }
            }
        }

        // Guides are only updated when snap lines are on; mouseDragged clears them before each
        // call, so they stay -1 otherwise.
        if (VWidgetsClient.config().snapLines) {
            this.snapGuideX = bestXDistance <= MAGNET_RANGE ? bestGuideX : -1;
            this.snapGuideY = bestYDistance <= MAGNET_RANGE ? bestGuideY : -1;
        }
        return new WidgetPoint(bestX, bestY);
    }

    // Distances outside the snap range are reported as 9 so they never beat the initial best.
    private static int snapDistance(int movingEdge, int targetEdge) {
        // Absolute distance between the two edges, capped as described above.
        int distance = Math.abs(movingEdge - targetEdge);
        return distance <= MAGNET_RANGE ? distance : MAGNET_RANGE + 1;
    }

    /**
     * True when the two intervals overlap or lie no more than 8 px apart. Example: 0 to 20 and 26
     * to 40 are 6 px apart, so 0 <= 48 and 20 >= 18 both hold.
     */
    private static boolean rangesNearOrOverlap(int firstStart, int firstEnd, int secondStart, int secondEnd) {
        return firstStart <= secondEnd + MAGNET_RANGE && firstEnd >= secondStart - MAGNET_RANGE;
    }

    /**
     * Clamps the widget into the screen, then up to 64 times moves it 4 px below the lowest widget
     * it overlaps, snapping to the grid when grid snapping is on. It returns once nothing
     * overlaps; if the widget stops moving or the steps run out, moveToFirstFreeSpot searches for
     * a free place.
     */
    private void resolveWidgetCollision(WidgetDefinition definition) {
        if (definition == null) {
            return;
        }
        if (WidgetRegistry.isWorldAddon(definition.id())) {
            return;
        }
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
        if (state == null || !state.enabled) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        WidgetSize size = HudWidgetRenderer.measure(minecraft, definition, state, VWidgetsClient.cpsTracker());
        state.x = clamp(state.x, 0, Math.max(0, this.width - size.width()));
        state.y = clamp(state.y, 0, Math.max(0, this.height - size.height()));
        // Overlays are only clamped; they are allowed to overlap other widgets.
        if (FirstPersonOverlaySettings.isOverlay(definition.id())) {
            return;
        }

        for (int step = 0; step < COLLISION_MAX_STEPS; step++) {
            WidgetRect rect = new WidgetRect(state.x, state.y, size.width(), size.height());
            int targetBottom = overlappingBottom(definition, rect);
            if (targetBottom < 0) {
                return;
            }

            int nextY = targetBottom + COLLISION_GAP;
            if (VWidgetsClient.config().snapToGrid) {
                nextY = snap(nextY, VWidgetsClient.config().gridSize);
            }
            nextY = clamp(nextY, 0, Math.max(0, this.height - size.height()));
            // A y that no longer changes means the widget is stuck at the bottom of the screen, so
            // pushing further would not help.
            if (nextY == state.y) {
                break;
            }
            state.y = nextY;
        }

        moveToFirstFreeSpot(definition, size);
    }

    /**
     * Returns the largest bottom edge among enabled HUD widgets overlapping the rectangle, or -1
     * when none do; overlays, world addons and the subject itself are ignored.
     */
    private int overlappingBottom(WidgetDefinition subject, WidgetRect subjectRect) {
        if (FirstPersonOverlaySettings.isOverlay(subject.id()) || WidgetRegistry.isWorldAddon(subject.id())) {
            return -1;
        }

        int bottom = -1;
        Minecraft minecraft = Minecraft.getInstance();
        for (WidgetDefinition definition : VWidgetsClient.widgets().definitions()) {
            if (definition.id().equals(subject.id()) || FirstPersonOverlaySettings.isOverlay(definition.id()) || WidgetRegistry.isWorldAddon(definition.id())) {
                continue;
            }
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
            if (state == null || !state.enabled) {
                continue;
            }
            WidgetSize size = HudWidgetRenderer.measure(minecraft, definition, state, VWidgetsClient.cpsTracker());
            WidgetRect other = new WidgetRect(state.x, state.y, size.width(), size.height());
            if (!overlaps(subjectRect, other)) {
                continue;
            }
            bottom = Math.max(bottom, other.bottom());
        }
        return bottom;
    }

    /**
     * Four passes in order: same x from the current y downward, same x from the top, any x from
     * the current y downward, then the whole screen row by row. Steps are the grid size when
     * snapping is on, otherwise 4 px. If every pass fails, the widget keeps the position it
     * already had.
     */
    private void moveToFirstFreeSpot(WidgetDefinition definition, WidgetSize size) {
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
        if (state == null) {
            return;
        }

        int maxY = Math.max(0, this.height - size.height());
        int maxX = Math.max(0, this.width - size.width());
        int step = VWidgetsClient.config().snapToGrid ? Math.max(1, VWidgetsClient.config().gridSize) : 4;
        int startY = clamp(state.y, 0, maxY);

        for (int y = startY; y <= maxY; y += step) {
            if (!overlapsAny(definition, new WidgetRect(state.x, y, size.width(), size.height()))) {
                state.y = y;
                return;
            }
        }
        for (int y = 0; y <= maxY; y += step) {
            if (!overlapsAny(definition, new WidgetRect(state.x, y, size.width(), size.height()))) {
                state.y = y;
                return;
            }
        }
        for (int y = startY; y <= maxY; y += step) {
            for (int x = 0; x <= maxX; x += step) {
                if (!overlapsAny(definition, new WidgetRect(x, y, size.width(), size.height()))) {
                    state.x = x;
                    state.y = y;
                    return;
                }
            }
        }

        for (int y = 0; y <= maxY; y += step) {
            for (int x = 0; x <= maxX; x += step) {
                if (!overlapsAny(definition, new WidgetRect(x, y, size.width(), size.height()))) {
                    state.x = x;
                    state.y = y;
                    return;
                }
            }
        }
    }

    /**
     * True when the rectangle overlaps any other enabled HUD widget.
     */
    private boolean overlapsAny(WidgetDefinition subject, WidgetRect rect) {
        return overlappingBottom(subject, rect) >= 0;
    }

    /**
     * Widgets that only touch do not overlap: a widget ending at x 100 and another starting at x
     * 100 fail the strict test.
     */
    private static boolean overlaps(WidgetRect first, WidgetRect second) {
        return first.x() < second.right()
                && first.right() > second.x()
                && first.y() < second.bottom()
                && first.bottom() > second.y();
    }

    /**
     * Inverse of the canvas mapping. Example: canvasX 356 and scale 0.598 turn a mouse x of 416
     * into round(60 / 0.598) = 100.
     */
    private int toScreenX(int previewMouseX) {
        return Math.round((previewMouseX - this.canvasX) / this.previewScale);
    }

    private int toScreenY(int previewMouseY) {
        return Math.round((previewMouseY - this.canvasY) / this.previewScale);
    }

    /**
     * Inclusive square test of radius 3 around a handle centre.
     */
    private boolean insideHandle(int mouseX, int mouseY, int centerX, int centerY) {
        int radius = Math.max(2, HANDLE_SIZE / 2);
        return mouseX >= centerX - radius && mouseX <= centerX + radius && mouseY >= centerY - radius && mouseY <= centerY + radius;
    }

    /**
     * Icon of four squares showing the current accent, text and background colors plus a fixed
     * fourth color.
     */
    private void drawColorToolButton(GuiGraphicsExtractor context, int x, int y, int mouseX, int mouseY) {
        drawToolButtonBase(context, x, y, mouseX, mouseY);
        context.fill(x + 4, y + 4, x + 9, y + 9, VWidgetsClient.config().accentColor);
        context.fill(x + 10, y + 4, x + 15, y + 9, VWidgetsClient.config().textColor);
        context.fill(x + 4, y + 10, x + 9, y + 15, VWidgetsClient.config().backgroundColor);
        context.fill(x + 10, y + 10, x + 15, y + 15, 0xFFFFB347);
        HudWidgetRenderer.drawBorder(context, x + 4, y + 4, 11, 11, 0x66FFFFFF);
    }

    private void drawGridToolButton(GuiGraphicsExtractor context, int x, int y, int mouseX, int mouseY) {
        drawToolButtonBase(context, x, y, mouseX, mouseY);
        int color = VWidgetsClient.config().snapToGrid ? VWidgetsClient.config().accentColor : 0xFF777A82;
        for (int i = 0; i < 3; i++) {
            int line = x + 5 + i * 4;
            context.fill(line, y + 4, line + 1, y + 15, color);
            int row = y + 5 + i * 4;
            context.fill(x + 4, row, x + 15, row + 1, color);
        }
    }

    private void drawUndoToolButton(GuiGraphicsExtractor context, int x, int y, int mouseX, int mouseY) {
        drawToolButtonBase(context, x, y, mouseX, mouseY);
        // The icon is grey while there is no snapshot to restore.
        int color = this.undoState == null ? 0xFF5F6268 : VWidgetsClient.config().accentColor;
        context.fill(x + 5, y + 5, x + 13, y + 6, color);
        context.fill(x + 5, y + 5, x + 6, y + 13, color);
        context.fill(x + 4, y + 8, x + 8, y + 12, color);
        context.fill(x + 8, y + 12, x + 14, y + 13, color);
    }

    private void drawLockToolButton(GuiGraphicsExtractor context, int x, int y, int mouseX, int mouseY) {
        drawToolButtonBase(context, x, y, mouseX, mouseY);
        // Padlock icon in the accent while widgets are locked.
        int color = VWidgetsClient.config().lockWidgets ? VWidgetsClient.config().accentColor : 0xFF777A82;
        context.fill(x + 5, y + 8, x + 14, y + 15, color);
        HudWidgetRenderer.drawBorder(context, x + 5, y + 8, 9, 7, 0x66FFFFFF);
        context.fill(x + 7, y + 5, x + 12, y + 6, color);
        context.fill(x + 7, y + 5, x + 8, y + 9, color);
        context.fill(x + 11, y + 5, x + 12, y + 9, color);
    }

    /**
     * Common button base with a shadow offset 1 px right and 2 px down.
     */
    private void drawToolButtonBase(GuiGraphicsExtractor context, int x, int y, int mouseX, int mouseY) {
        int fill = inside(mouseX, mouseY, x, y, TOOL_SIZE, TOOL_SIZE) ? UI_SURFACE_HOVER : UI_SURFACE;
        context.fill(x + 1, y + 2, x + 19, y + 20, 0x33000000);
        context.fill(x, y, x + TOOL_SIZE, y + TOOL_SIZE, fill);
        HudWidgetRenderer.drawBorder(context, x, y, TOOL_SIZE, TOOL_SIZE, UI_STROKE);
    }

    /**
     * Shows a tooltip for the toolbar button under the mouse, 23 px below the toolbar and kept
     * inside the sidebar.
     */
    private void drawToolbarTooltip(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        String text = null;
        if (inside(mouseX, mouseY, undoButtonX(), searchBoxY(), TOOL_SIZE, TOOL_SIZE)) {
            text = this.undoState == null ? "Undo empty" : "Undo";
        } else if (inside(mouseX, mouseY, lockButtonX(), searchBoxY(), TOOL_SIZE, TOOL_SIZE)) {
            text = VWidgetsClient.config().lockWidgets ? "Locked" : "Unlocked";
        } else if (inside(mouseX, mouseY, colorButtonX(), searchBoxY(), TOOL_SIZE, TOOL_SIZE)) {
            text = "Colors";
        } else if (inside(mouseX, mouseY, gridButtonX(), searchBoxY(), TOOL_SIZE, TOOL_SIZE)) {
            text = VWidgetsClient.config().snapToGrid ? "Grid on" : "Grid off";
        }
        if (text == null) {
            return;
        }

        int width = this.font.width(text) + 10;
        int x = clamp(mouseX + 8, this.sidebarX + 6, this.sidebarX + this.sidebarW - width - 6);
        int y = searchBoxY() + 23;
        context.fill(x + 1, y + 2, x + width + 1, y + 17, 0x66000000);
        context.fill(x, y, x + width, y + 15, UI_PANEL_ELEVATED);
        HudWidgetRenderer.drawBorder(context, x, y, width, 15, UI_STROKE);
        context.text(this.font, text, x + 5, y + 4, UI_TEXT, false);
    }

    /**
     * Ends every selection and drag mode and clears the guides; the settings page, if open, stays
     * open.
     */
    private void clearSelection() {
        this.selected = null;
        this.dragging = null;
        this.resizing = null;
        this.contextWidget = null;
        this.draggingKeystrokeWidget = null;
        this.draggingKeystrokeKey = null;
        this.snapGuideX = -1;
        this.snapGuideY = -1;
        if (this.profileBox != null) {
            this.profileBox.setFocused(false);
        }
    }

    /**
     * Draws an L of two 1 px lines, each 18 px long, from x, y in the given directions; min and
     * max order the corners so negative directions work too.
     */
    private static void drawCorner(GuiGraphicsExtractor context, int x, int y, int xDirection, int yDirection) {
        int color = VWidgetsClient.config().accentColor;
        int horizontalX = x + xDirection * 18;
        int verticalY = y + yDirection * 18;
        context.fill(Math.min(x, horizontalX), Math.min(y, y + yDirection), Math.max(x, horizontalX), Math.max(y, y + yDirection), color);
        context.fill(Math.min(x, x + xDirection), Math.min(y, verticalY), Math.max(x, x + xDirection), Math.max(y, verticalY), color);
    }

    private static void fillPanel(GuiGraphicsExtractor context, int x, int y, int width, int height, int fill, int border) {
        context.fill(x, y, x + width, y + height, fill);
        HudWidgetRenderer.drawBorder(context, x, y, width, height, border);
    }

    /**
     * One- to three-character tags for widget ids; item counters get "I" and unknown ids the first
     * character of their title, so such titles must not be empty.
     */
    private static String iconLabel(WidgetDefinition definition) {
        if (WidgetRegistry.isItemCounter(definition.id())) return "I";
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

    /**
     * Builds a new list of definitions whose title or id contains the trimmed lowercase query,
     * that pass the category filter and, when active-only is on, are enabled. A blank query
     * matches everything.
     */
    private List<WidgetDefinition> filteredDefinitions() {
        List<WidgetDefinition> definitions = VWidgetsClient.widgets().definitions();
        String query = searchBox == null ? "" : searchBox.getValue().toLowerCase(Locale.ROOT).trim();
        List<WidgetDefinition> filtered = new ArrayList<>();
        for (WidgetDefinition definition : definitions) {
            boolean matchesSearch = query.isBlank()
                    || definition.title().toLowerCase(Locale.ROOT).contains(query)
                    || definition.id().toLowerCase(Locale.ROOT).contains(query);
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
            boolean matchesActive = !activeOnly || (state != null && state.enabled);
            if (matchesSearch && matchesCategory(definition) && matchesActive) filtered.add(definition);
        }
        return filtered;
    }

    private boolean matchesCategory(WidgetDefinition definition) {
        if ("All".equals(categoryFilter)) return true;
        return categoryFilter.equals(widgetCategory(definition.id()));
    }

    /**
     * Item counters count as PvP; ids not listed here fall into Info.
     */
    private static String widgetCategory(String id) {
        if (WidgetRegistry.isItemCounter(id)) return "PvP";
        return switch (id) {
            case "fps", "ping", "coords", "direction", "world_time", "clock", "date", "biome",
                    "tps", "speed", "player_count", "server_ip" -> "Info";
            case "armor", "armor_helmet", "armor_chest", "armor_legs", "armor_boots", "held_item",
                    "offhand", "cps", "reach", "combo", "keystrokes", "sprint", "crosshair", "arrow_count" -> "PvP";
            case "memory", "inventory", "pack_display", "item_update", "tnt_countdown",
                    "effects" -> "System";
            case "scoreboard", "action_bar", "boss_bar", "shield_overlay", "fire_overlay" -> "Vanilla";
            default -> "Info";
        };
    }

    /**
     * Counts enabled widgets across all definitions, ignoring search and filters.
     */
    private int activeCount() {
        int active = 0;
        for (WidgetDefinition definition : VWidgetsClient.widgets().definitions()) {
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
            if (state != null && state.enabled) active++;
        }
        return active;
    }

    /**
     * Opens the settings page scrolled to the top with the color editor closed. For a widget it
     * selects it and loads its label and format into the edit boxes; for null it shows the global
     * page and hides and unfocuses the boxes.
     */
    private void openSettings(WidgetDefinition definition) {
        settingsOpen = true;
        settingsWidget = definition;
        settingsScroll = 0;
        colorEditorOpen = false;
        if (definition != null) {
            selected = definition;
            if (labelBox != null) {
                VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
                labelBox.setValue(state == null ? "" : state.customLabel);
                labelBox.setVisible(true);
            }
            if (formatBox != null) {
                VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
                formatBox.setValue(state == null ? "" : state.customFormat);
                formatBox.setVisible(true);
            }
        } else if (labelBox != null) {
            labelBox.setFocused(false);
            labelBox.setVisible(false);
            if (formatBox != null) {
                formatBox.setFocused(false);
                formatBox.setVisible(false);
            }
        }
    }

    private void resetCurrentWidget() {
        if (settingsWidget == null) return;
        captureUndo();
        // resetWidget returns the new state, whose label and format are copied into the edit boxes
        // so they show the reset values.
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().resetWidget(settingsWidget);
        selected = settingsWidget;
        dragging = null;
        resizing = null;
        colorTarget = ColorTarget.ACCENT;
        colorEditorOpen = false;
        if (labelBox != null) labelBox.setValue(state.customLabel);
        if (formatBox != null) formatBox.setValue(state.customFormat);
        VWidgetsClient.saveConfig();
    }

    /**
     * Without a player nothing happens; with an empty main hand only the base counter is selected.
     * Otherwise a new enabled counter state is created at 252, 92 with scale 1 for the held item,
     * labelled with its display name, stored under a unique id and moved off other widgets if the
     * registry yields a definition for it.
     */
    private boolean createItemCounterFromHand() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return true;
        ItemStack stack = minecraft.player.getMainHandItem();
        if (stack.isEmpty()) {
            selected = VWidgetsClient.widgets().byId("item_counter");
            return true;
        }
        captureUndo();
        VWidgetsConfig.WidgetState state = new VWidgetsConfig.WidgetState();
        state.enabled = true;
        state.x = 252;
        state.y = 92;
        state.scale = 1.0F;
        state.itemCounterItem = stack.getItem().toString().toLowerCase(Locale.ROOT);
        state.itemCounterItemName = stack.getHoverName().getString();
        state.customLabel = state.itemCounterItemName;
        state.normalize();
        String id = uniqueItemCounterId(state.itemCounterItem);
        VWidgetsClient.config().widgets.put(id, state);
        WidgetDefinition definition = VWidgetsClient.widgets().byId(id);
        selected = definition;
        if (definition != null) resolveWidgetCollision(definition);
        VWidgetsClient.saveConfig();
        return true;
    }

    /**
     * Strips a namespace before the colon, turns runs of other characters into underscores and
     * trims them, then adds _2, _3 and so on until the id is free. Example:
     * "minecraft:golden_apple" gives "item_counter_golden_apple", then
     * "item_counter_golden_apple_2". An empty result becomes "item".
     */
    private static String uniqueItemCounterId(String itemKey) {
        String base = itemKey == null ? "item" : itemKey.toLowerCase(Locale.ROOT);
        int colon = base.indexOf(':');
        if (colon >= 0 && colon < base.length() - 1) base = base.substring(colon + 1);
        base = base.replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
        if (base.isBlank()) base = "item";
        String id = "item_counter_" + base;
        int index = 2;
        while (VWidgetsClient.config().widgets.containsKey(id)) {
            id = "item_counter_" + base + "_" + index;
            index++;
        }
        return id;
    }

    /**
     * Removes the widget's config entry, drops every reference to it, closes its settings page if
     * open, closes the menu and saves.
     */
    private void deleteDynamicWidget(WidgetDefinition definition) {
        captureUndo();
        VWidgetsClient.config().deleteWidget(definition.id());
        if (sameWidget(selected, definition)) selected = null;
        if (sameWidget(dragging, definition)) dragging = null;
        if (sameWidget(resizing, definition)) resizing = null;
        if (sameWidget(settingsWidget, definition)) {
            settingsOpen = false;
            settingsWidget = null;
            if (labelBox != null) labelBox.setVisible(false);
            if (formatBox != null) formatBox.setVisible(false);
        }
        contextWidget = null;
        VWidgetsClient.saveConfig();
    }

    /**
     * Compares by id; null on either side is never the same widget.
     */
    private static boolean sameWidget(WidgetDefinition first, WidgetDefinition second) {
        return first != null && second != null && first.id().equals(second.id());
    }

    private void captureUndo() {
        // Replaces any earlier snapshot, so only the most recent action can be undone.
        undoState = UndoState.capture(VWidgetsClient.config());
    }

    private void restoreUndo() {
        // The snapshot is cleared after restoring, so a second press does nothing; the edit boxes
        // are refreshed to the restored text.
        if (undoState == null) return;
        undoState.restore(VWidgetsClient.config());
        undoState = null;
        syncSettingInputs();
        VWidgetsClient.saveConfig();
    }

    private void syncSettingInputs() {
        if (settingsWidget == null) return;
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(settingsWidget.id());
        if (state == null) return;
        if (labelBox != null) labelBox.setValue(state.customLabel);
        if (formatBox != null) formatBox.setValue(state.customFormat);
    }

    private boolean insideSettingsPanel(int mouseX, int mouseY) {
        return settingsOpen && inside(mouseX, mouseY, settingsX, settingsY, settingsW, settingsH);
    }

    /**
     * The boxes follow the first two rows of a normal widget page and are shown only while those
     * rows are fully visible; world addon and overlay pages have no text rows. With no widget or
     * with the color editor open the boxes stay as drawSettingsPage left them, hidden.
     */
    private void updateInputVisibility(int contentY) {
        if (settingsWidget == null || colorEditorOpen) {
            return;
        } else if (WidgetRegistry.isWorldAddon(settingsWidget.id())) {
            if (labelBox != null) labelBox.setVisible(false);
            if (formatBox != null) formatBox.setVisible(false);
        } else if (FirstPersonOverlaySettings.isOverlay(settingsWidget.id())) {
            if (labelBox != null) labelBox.setVisible(false);
            if (formatBox != null) formatBox.setVisible(false);
        } else {
            if (labelBox != null) labelBox.setVisible(settingRowVisible(contentY));
            if (formatBox != null) formatBox.setVisible(settingRowVisible(contentY + 31));
        }
    }

    private int settingsContentTop() {
        // Content starts 34 px below settingsY, under the 22 px back button and title.
        return settingsY + 34;
    }

    private int settingsContentBottom() {
        return settingsY + settingsH;
    }

    private int settingsViewportHeight() {
        return Math.max(0, settingsContentBottom() - settingsContentTop());
    }

    /**
     * How far the page can scroll: estimated content height minus the viewport, never below 0.
     */
    private int maxSettingsScroll() {
        return Math.max(0, settingsContentHeight() - settingsViewportHeight());
    }

    /**
     * Content height is 27 px per card minus the last gap. Example: 30 cards give 808 px; with a
     * 300 px list area the maximum scroll is 508.
     */
    private int maxLibraryScroll() {
        int columns = 1;
        int count = filteredDefinitions().size();
        int rows = count == 0 ? 0 : (count + columns - 1) / columns;
        int contentHeight = rows == 0 ? 0 : rows * (CARD_H + CARD_GAP) - CARD_GAP;
        int visibleHeight = Math.max(0, libraryListBottomY() - libraryListStartY());
        return Math.max(0, contentHeight - visibleHeight);
    }

    private int libraryListHeaderY() {
        // At least one row is reserved even with no profiles, because the placeholder text takes
        // that space; the header sits 36 px below the rows and the filters 8 px below them.
        int rows = Math.max(1, profileNames().size());
        return profileRowsStartY() + rows * (PROFILE_ROW_H + PROFILE_GAP) + 36;
    }

    private int libraryListStartY() {
        // Cards start 32 px below the header, under the title and count lines.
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

    /**
     * Width left for the name field after the 22 px add button and 5 px gap. Example: a 320 px
     * sidebar gives 300 - 22 - 5 = 273, with the button at x + 278.
     */
    private int profileCreateInputW() {
        return sidebarW - 20 - PROFILE_ADD_W - PROFILE_GAP;
    }

    private int profileCreateAddX() {
        return profileCreateX() + profileCreateInputW() + PROFILE_GAP;
    }

    private int profileInputX() {
        return profileCreateX() + 7;
    }

    private int profileInputY() {
        // The text line is centred vertically in the 18 px panel, at least 1 px from its top.
        return profileCreateY() + Math.max(1, (PROFILE_INPUT_H - font.lineHeight) / 2);
    }

    private int profileInputW() {
        return Math.max(40, profileCreateInputW() - 12);
    }

    private int profileRowsStartY() {
        return profileCreateY() + PROFILE_INPUT_H + PROFILE_GAP;
    }

    private int categoryFiltersY() {
        int rows = Math.max(1, profileNames().size());
        return profileRowsStartY() + rows * (PROFILE_ROW_H + PROFILE_GAP) + 8;
    }

    /**
     * Cleaned names of saved presets in key-set order, with blanks, the legacy default profile and
     * case-insensitive duplicates left out.
     */
    private List<String> profileNames() {
        List<String> names = new ArrayList<>();
        for (String name : VWidgetsClient.config().layoutPresets.keySet()) addProfileName(names, name);
        return names;
    }

    private void addProfileName(List<String> names, String name) {
        String cleaned = cleanProfileName(name);
        if (cleaned.isBlank() || VWidgetsConfig.isLegacyDefaultProfile(cleaned)) return;
        for (String existing : names) {
            if (existing.equalsIgnoreCase(cleaned)) return;
        }
        names.add(cleaned);
    }

    /**
     * Blank names are ignored; if a preset exists whose name differs only in case, that key is
     * reused so it is overwritten instead of duplicated. The field is cleared afterwards.
     */
    private void createProfileFromInput() {
        if (profileBox == null) return;
        String name = cleanProfileName(profileBox.getValue());
        if (name.isBlank()) return;
        VWidgetsClient.config().saveLayoutPreset(existingProfileName(name));
        VWidgetsClient.saveConfig();
        profileBox.setValue("");
        profileBox.setFocused(false);
    }

    private String existingProfileName(String name) {
        for (String existing : VWidgetsClient.config().layoutPresets.keySet()) {
            if (existing.equalsIgnoreCase(name)) return existing;
        }
        return name;
    }

    private String cleanProfileName(String name) {
        if (name == null) return "";
        // Trims, collapses whitespace runs to one space and cuts to 24 characters, the same limit
        // as the name field, trimming again after the cut. Null becomes an empty string.
        String cleaned = name.trim().replaceAll("\\s+", " ");
        return cleaned.length() <= 24 ? cleaned : cleaned.substring(0, 24).trim();
    }

    private String fitText(String text, int maxWidth) {
        // Drops characters until the text plus "." fits, keeping at least one character; text that
        // fits is returned unchanged.
        if (font.width(text) <= maxWidth) return text;
        String value = text;
        while (value.length() > 1 && font.width(value + ".") > maxWidth) value = value.substring(0, value.length() - 1);
        return value + ".";
    }

    private void clampLibraryScroll() {
        libraryScroll = clamp(libraryScroll, 0, maxLibraryScroll());
    }

    private void clampSettingsScroll() {
        settingsScroll = clamp(settingsScroll, 0, maxSettingsScroll());
    }

    /**
     * Fixed height estimates per page: 220 when closed or in the color editor, 493 plus 31 per
     * profile for the global page, and for widget pages a common part plus a per-type value plus
     * the style section. Example: coords gives 333 + 179 + 16 + 248 = 776.
     */
    private int settingsContentHeight() {
        if (!settingsOpen || colorEditorOpen) return 220;
        if (settingsWidget == null) return 493 + profileNames().size() * 31;
        if (WidgetRegistry.isWorldAddon(settingsWidget.id())) return 99 + 10;
        if (FirstPersonOverlaySettings.isOverlay(settingsWidget.id())) return 173 + 78;
        int specific = switch (widgetType(settingsWidget.id())) {
            case "fps", "tps", "direction", "world_time", "clock", "date", "biome", "player_count" -> 51;
            case "coords" -> 179;
            case "armor", "armor_helmet", "armor_chest", "armor_legs", "armor_boots",
                    "held_item", "offhand" -> 179;
            case "memory" -> 86;
            case "keystrokes" -> 360;
            case "effects" -> 86;
            case "item_counter" -> 66;
            case "combo" -> 55;
            case "cps", "speed" -> 55;
            case "sprint" -> 82;
            case "scoreboard" -> 55;
            case "action_bar" -> 82;
            case "crosshair" -> 312;
            case "ping", "server_ip" -> 51;
            case "shield_overlay", "fire_overlay" -> 113;
            default -> 51;
        };
        return 333 + specific + 16 + 248;
    }

    private boolean settingRowVisible(int y) {
        // A row counts as visible only when all 28 px fit in the viewport; rows that are partly
        // cut off are neither drawn nor clickable.
        return settingBlockVisible(y, 28);
    }

    private boolean settingBlockVisible(int y, int height) {
        return y >= settingsContentTop() && y + height <= settingsContentBottom();
    }

    private boolean insideSettingRow(int mouseX, int mouseY, int y) {
        return settingRowVisible(y) && inside(mouseX, mouseY, settingsX, y, settingsW, 28);
    }

    private int currentTargetColor() {
        return colorForTarget(colorTarget, true);
    }

    /**
     * The widget's own colors are used only when enabled is true, a widget page is open and the
     * widget has left the global style; otherwise the global colors are returned.
     */
    private int colorForTarget(ColorTarget target, boolean enabled) {
        VWidgetsConfig config = VWidgetsClient.config();
        VWidgetsConfig.WidgetState state = settingsWidget == null ? null : config.widget(settingsWidget.id());
        boolean useWidgetStyle = enabled && state != null && !state.useGlobalStyle;
        if (useWidgetStyle) return switch (target) {
            case ACCENT -> state.labelColor;
            case TEXT -> state.valueColor;
            case PANEL -> state.panelColor;
            case GRADIENT_START -> state.gradientStartColor;
            case GRADIENT_END -> state.gradientEndColor;
        };
        return switch (target) {
            case ACCENT -> config.accentColor;
            case TEXT -> config.textColor;
            case PANEL -> config.backgroundColor;
            case GRADIENT_START -> config.gradientStartColor;
            case GRADIENT_END -> config.gradientEndColor;
        };
    }

    /**
     * Keeps the RGB bits and applies a fixed alpha per target, full for label and text and fixed
     * lower values for the panel and gradients, so swatches and sliders never change transparency.
     * Writes to the widget when it has its own style, otherwise to the global config.
     */
    private void setTargetColor(int color) {
        int rgb = color & 0x00FFFFFF;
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
        // Maps the mouse offset along the slider onto 0 to 255 and keeps the other two channels.
        // Example: 111 px into a 222 px slider gives round(127.5) = 128.
        int value = clamp(Math.round((mouseX - sliderX()) * 255.0F / sliderW()), 0, 255);
        int color = currentTargetColor();
        int red = channel == 0 ? value : channelValue(color, 0);
        int green = channel == 1 ? value : channelValue(color, 1);
        int blue = channel == 2 ? value : channelValue(color, 2);
        setTargetColor((red << 16) | (green << 8) | blue);
    }

    /**
     * Extracts bits 16 to 23 for channel 0, 8 to 15 for channel 1 and 0 to 7 for anything else.
     */
    private static int channelValue(int color, int channel) {
        return switch (channel) {
            case 0 -> (color >> 16) & 0xFF;
            case 1 -> (color >> 8) & 0xFF;
            default -> color & 0xFF;
        };
    }

    private String colorHex(int color) {
        // Drops the alpha and prints six uppercase hex digits after '#'.
        return String.format("#%06X", color & 0x00FFFFFF);
    }

    private static String itemCounterLabel(VWidgetsConfig.WidgetState state) {
        // Falls back to "Hand Item" when no item name is stored.
        if (state == null || state.itemCounterItemName == null || state.itemCounterItemName.isBlank()) return "Hand Item";
        return state.itemCounterItemName;
    }

    /**
     * Stores the main-hand item's lowercase key and display name, or clears both when there is no
     * player or the hand is empty.
     */
    private void setItemCounterFromHand(VWidgetsConfig.WidgetState state) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            state.itemCounterItem = "";
            state.itemCounterItemName = "";
            return;
        }
        ItemStack stack = minecraft.player.getMainHandItem();
        if (stack.isEmpty()) {
            state.itemCounterItem = "";
            state.itemCounterItemName = "";
        } else {
            state.itemCounterItem = stack.getItem().toString().toLowerCase(Locale.ROOT);
            state.itemCounterItemName = stack.getHoverName().getString();
        }
    }

    private static String widgetType(String id) {
        return WidgetRegistry.isItemCounter(id) ? "item_counter" : id;
    }

    private static String durabilityPositionLabel(int position) {
        // 0 and any value other than 1 to 3 show Right.
        return switch (position) {
            case 1 -> "Left";
            case 2 -> "Above";
            case 3 -> "Below";
            default -> "Right";
        };
    }

    private static int withAlpha(int color, int alpha) {
        // Replaces the top byte with the low 8 bits of alpha. Example: alpha 136 gives a top byte
        // of 0x88 with the RGB unchanged.
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }

    private int sliderX() {
        // Color sliders start 34 px into the panel, right of the R, G and B labels at 12 px.
        return settingsX + 14 + 20;
    }

private int sliderW() { return settingsW - 78; }
/**
 * Inverse of drawSliderRow's mapping on the same 72 px track. Example: 36 px into the track for 0
 * to 12 gives 0 + round(36 * 12 / 72) = 6; the result is clamped to the range.
 */
private int sliderValue(int mouseX, int min, int max) {
    int trackX = settingsX + settingsW - 100;
    int trackW = 72;
    int value = min + Math.round((float) ((mouseX - trackX) * (max - min)) / trackW);
    return clamp(value, min, max);
}
/**
 * Hit area reaches 10 px left of the track and 28 px right of it, covering the value text, over
 * the full 28 px row height.
 */
private boolean insideSliderArea(int mouseX, int mouseY, int rowY) {
    int trackX = settingsX + settingsW - 100;
    int trackW = 72;
    return settingRowVisible(rowY) && mouseX >= trackX - 10 && mouseX <= trackX + trackW + 28 && mouseY >= rowY && mouseY <= rowY + 28;
}

/**
 * Snapshot first, then the drag; startSliderDrag alone is for callers that already took one.
 */
private void beginSliderDrag(SliderTarget target, int min, int max, int mouseX) {
    captureUndo();
    startSliderDrag(target, min, max, mouseX);
}

private void startSliderDrag(SliderTarget target, int min, int max, int mouseX) {
    // Applies the value at the press position right away, so a click without dragging still sets
    // it.
    draggingSlider = new SliderDrag(target, min, max);
    updateDraggingSlider(mouseX);
}

/**
 * Writes the slider value into the global or open widget setting. Line gap detaches the widget
 * style first, which does nothing after the first update; overlay offsets are stored relative to
 * the default position and only for overlays; scale percent is divided by 100, so 125 becomes
 * 1.25.
 */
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

/**
 * Copies every global style value into the widget and clears useGlobalStyle; a widget that already
 * has its own style is left alone so its values are not overwritten.
 */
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

/**
 * The search panel ends 86 px from the sidebar's right edge, just left of the four toolbar buttons
 * at 80, 60, 40 and 20 px.
 */
private int searchBoxX() { return sidebarX + sidebarW - 190; }
private int searchBoxY() { return sidebarY + 10; }
private int searchInputX() { return searchBoxX() + 8; }
private int searchInputY() { return searchBoxY() + Math.max(1, (SEARCH_H - this.font.lineHeight) / 2); }
private int searchInputW() { return 88; }

private int textInputY(int rowY) { return rowY + 3; }
private int textInputHeight() { return 18; }
private int colorButtonX() { return sidebarX + sidebarW - 40; }
private int gridButtonX() { return sidebarX + sidebarW - 20; }
private int undoButtonX() { return sidebarX + sidebarW - 80; }
private int lockButtonX() { return sidebarX + sidebarW - 60; }
/**
 * Inclusive on both edges, so a rectangle of width w accepts w + 1 pixel columns; every hit-test
 * in the screen relies on this.
 */
private static boolean inside(int mouseX, int mouseY, int x, int y, int width, int height) { return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height; }
/**
 * Rounds to the nearest multiple of the grid; grids of 1 or less leave the value unchanged.
 * Example: 13 on an 8 px grid gives round(1.625) * 8 = 16.
 */
private static int snap(int value, int grid) { if (grid <= 1) return value; return Math.round((float) value / grid) * grid; }
/**
 * When max is below min the result is min, which callers rely on when a widget is larger than the
 * screen.
 */
private static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }
private static float clampFloat(float value, float min, float max) { return Math.max(min, Math.min(max, value)); }

/**
 * Field-by-field deep copy used by undo; key layouts are rebuilt as new objects so the snapshot
 * shares nothing mutable with the live state, and normalize runs at the end. A field added to
 * WidgetState that is not copied here is lost on undo.
 */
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

    /**
     * Corner of the selected widget whose handle is being dragged; resizeSelected keeps the
     * opposite corner fixed.
     */
    @Environment(EnvType.CLIENT)
    private enum Corner {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    /**
     * Color slot being edited, with the short label used on its tab and in the editor title.
     */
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

    /**
     * Slider being dragged and the value range its mouse position maps onto.
     */
    @Environment(EnvType.CLIENT)
    private record SliderDrag(SliderTarget target, int min, int max) {
    }

    /**
     * Widget and corner found under the mouse by findHandle.
     */
    @Environment(EnvType.CLIENT)
    private record HandleHit(WidgetDefinition definition, Corner corner) {
    }

    /**
     * Rectangle in screen pixels; right and bottom are exclusive edges, x + width and y + height.
     */
    @Environment(EnvType.CLIENT)
    private record WidgetRect(int x, int y, int width, int height) {
        int right() {
            return this.x + this.width;
        }

        int bottom() {
            return this.y + this.height;
        }
    }

    /**
     * Position returned by snapToNearbyWidgets.
     */
    @Environment(EnvType.CLIENT)
    private record WidgetPoint(int x, int y) {
    }

    /**
     * Key under the mouse with the mouse position in widget-local unscaled pixels.
     */
    @Environment(EnvType.CLIENT)
    private record KeystrokeHit(HudWidgetRenderer.KeystrokeKeyRect key, int localX, int localY) {
    }

    /**
     * Setting a slider drag writes to; updateDraggingSlider has one case per value.
     */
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

/**
 * Snapshot of the global style and layout flags plus deep copies of every widget state; layout
 * presets and other config not listed here are not part of it.
 */
@Environment(EnvType.CLIENT)
private record UndoState(boolean showBackground, boolean snapToGrid, int gridSize, int lineGap, int textColor, int backgroundColor,
                         boolean gradientBackground, int gradientStartColor, int gradientEndColor, int accentColor, boolean textShadow,
                         boolean lockWidgets, boolean snapLines, Map<String, VWidgetsConfig.WidgetState> widgets) {
    static UndoState capture(VWidgetsConfig config) {
        // A LinkedHashMap keeps the config's widget order, so a restore puts widgets back in the
        // same order.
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
        // The widget map is cleared and refilled with fresh copies, so the live config never
        // shares state objects with the snapshot.
        config.widgets.clear();
        for (Map.Entry<String, VWidgetsConfig.WidgetState> entry : widgets.entrySet()) config.widgets.put(entry.getKey(), VWidgetsScreen.copyState(entry.getValue()));
    }
}
}
