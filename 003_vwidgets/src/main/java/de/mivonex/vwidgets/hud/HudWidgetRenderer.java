/*
 * Draws the mod's HUD widgets and works out their on-screen sizes, both for normal play and for an
 * editing view in which empty widgets show previews. render walks the registry and draws each
 * enabled widget that passes its visibility rules. The scoreboard, boss bar and action bar are
 * skipped there; renderVanillaSlotWidget and renderVanillaActionBar draw them by moving the game's
 * own drawing onto the widget position, using a pushed matrix translation and scale. Each widget
 * id dispatches to its own renderer and matching measure routine, and renderers reuse the
 * measurements for backgrounds and screen clamping. The only mutable shared state is
 * renderingVanillaActionBar.
 */
package de.mivonex.vwidgets.hud;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.mixin.GuiAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_4587;
import net.minecraft.class_8646;
import net.minecraft.class_9011;
import net.minecraft.class_9022;
import net.minecraft.class_9025;
import net.minecraft.class_9779;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class HudWidgetRenderer {
    private static final int PADDING_X = 8;
    /**
     * Unscaled vertical margin above the first text line and below the last. Measuring adds 12 in
     * total to the height of the text block.
     */
    private static final int PADDING_Y = 6;
    /**
     * Fixed spacing used by the action bar lines, the armor rows and the measurement of both.
     * Generic text widgets use effectiveLineGap instead, which can differ per widget.
     */
    private static final int LINE_GAP = 2;
    /**
     * Default keycap width and default row height. It is also the minimum size reported for the
     * keystroke widget, even when its layout is empty.
     */
    private static final int KEY_SIZE = 24;
    /**
     * Spacing between neighbouring keys in a row and between stacked rows. KeyRow.width and
     * defaultKeystrokeKeyRects both add it.
     */
    private static final int KEY_GAP = 4;
    private static final int MOUSE_KEY_WIDTH = 42;
    private static final int MODIFIER_KEY_WIDTH = 38;
    private static final int SPACE_KEY_WIDTH = 80;
    /**
     * Side length of the crosshair box. It equals 17 custom-grid cells of 2 pixels each, so the
     * custom pattern fills it exactly, and its half (17) is the center used by every preset.
     */
    private static final int CROSSHAIR_SIZE = 34;
    /**
     * Width used to clamp, measure and shift boss bars. renderBossBars translates by guiWidth/2 -
     * 91 so that a bar centered at that width starts at the widget's x.
     */
    private static final int BOSS_BAR_WIDTH = 182;
    /**
     * Vertical offset removed from the delegated boss bar drawing, so that its first bar lands on
     * the widget's y.
     */
    private static final int BOSS_BAR_FIRST_TOP = 3;
    /**
     * Extra height for each boss bar after the first; bossBarHeight gives 15 for one bar and 15 +
     * 19 = 34 for two.
     */
    private static final int BOSS_BAR_ROW_HEIGHT = 19;
    /**
     * Square size of an equipment cell without text. Items are drawn at (2,2) inside it, and the
     * ghost outlines fit in its 20×20 area.
     */
    private static final int EQUIPMENT_SLOT_SIZE = 20;
    private static final int EQUIPMENT_TEXT_GAP = 4;
    /**
     * A 182-pixel span centered on the screen; with a GUI width of 480 the anchor helpers see it
     * running from 149 to 331.
     */
    private static final int VANILLA_HOTBAR_WIDTH = 182;
    /**
     * Distance from the bottom of the screen to the top of the span that the anchor helpers use as
     * a vertical reference.
     */
    private static final int VANILLA_HOTBAR_TOP_OFFSET = 23;
    private static final int EQUIPMENT_HOTBAR_GAP = 4;
    /**
     * Grid shape of the inventory widget: 9 columns by 3 rows, matching the 27 stacks that
     * inventoryStacks returns.
     */
    private static final int INVENTORY_COLUMNS = 9;
    private static final int INVENTORY_ROWS = 3;
    /**
     * Each slot is 18 pixels square. Together with the 7-pixel padding this gives 7 + 9×18 + 7 =
     * 176 for the width and 7 + 3×18 + 7 = 68 for the height.
     */
    private static final int INVENTORY_SLOT_SIZE = 18;
    private static final int INVENTORY_PADDING = 7;
    private static final int INVENTORY_WIDTH = 176;
    private static final int INVENTORY_HEIGHT = 68;
    /**
     * Icon square and row pitch for the effects list. A row band is 20 pixels tall, leaving 2
     * pixels between rows at a pitch of 22.
     */
    private static final int EFFECT_ICON_SIZE = 18;
    private static final int EFFECT_ROW_HEIGHT = 22;
    private static final int EFFECT_ICON_TEXT_GAP = 5;
    private static final int EFFECT_HEADER_GAP = 4;
    /**
     * Lower bound on the effects panel width, applied before the header and rows are measured, so
     * a short list never shrinks below it.
     */
    private static final int EFFECT_MIN_WIDTH = 112;
    /**
     * Subtracted from the GUI height to get the default top of the overlay message. That point is
     * then translated onto the widget's y.
     */
    private static final int ACTION_BAR_TOP_OFFSET = 68;
    /**
     * Preview panel sizes. measureAtScale must return the same values that
     * renderFirstPersonOverlayPreview draws with hard-coded coordinates, or the preview box and
     * its outline stop matching.
     */
    private static final int SHIELD_PREVIEW_WIDTH = 88;
    private static final int SHIELD_PREVIEW_HEIGHT = 104;
    private static final int FIRE_PREVIEW_WIDTH = 180;
    private static final int FIRE_PREVIEW_HEIGHT = 76;
    /**
     * True only while withVanillaActionBar runs its action. It is restored to the previous value
     * in a finally block, so nested or failing calls cannot leave it set.
     */
    private static boolean renderingVanillaActionBar;

    private HudWidgetRenderer() {
    }

    /**
     * Main HUD pass for gameplay. It returns early when client.field_1755 holds something other
     * than a class_408 instance. Widgets are skipped when they are world addons, have no state,
     * are disabled, fail the visibility rules, or belong to a vanilla slot. The rest are drawn
     * with editing off, so widgets with empty content draw nothing.
     */
    public static void render(class_332 context, class_310 client, WidgetRegistry registry, VWidgetsConfig config, CpsTracker cpsTracker) {
        if (client.field_1755 != null && !(client.field_1755 instanceof class_408)) {
            return;
        }

        for (WidgetDefinition definition : registry.definitions()) {
            if (WidgetRegistry.isWorldAddon(definition.id())) {
                continue;
            }
            VWidgetsConfig.WidgetState state = config.widget(definition.id());
            if (state == null || !state.enabled || !passesVisibilityRules(client, state)) {
                continue;
            }
            // Vanilla-slot widgets are excluded here because the dedicated entry points draw them.
            // Without this check the scoreboard, boss bar and action bar would be drawn twice.
            if (rendersInVanillaSlot(definition.id(), state)) {
                continue;
            }
            renderWidget(context, client, definition, state, config, cpsTracker, false);
        }
    }

    /**
     * Entry point for a vanilla-slot widget, called with a single id. It uses the same screen and
     * visibility checks as render, but draws only when the id is one of the three that
     * rendersInVanillaSlot accepts. Any other id returns without drawing.
     */
    public static void renderVanillaSlotWidget(
        class_332 context,
        class_310 client,
        WidgetRegistry registry,
        VWidgetsConfig config,
        CpsTracker cpsTracker,
        String id
    ) {
        if (client.field_1755 != null && !(client.field_1755 instanceof class_408)) {
            return;
        }

        WidgetDefinition definition = registry.byId(id);
        VWidgetsConfig.WidgetState state = config.widget(id);
        if (definition == null || state == null || !state.enabled) {
            return;
        }
        if (!passesVisibilityRules(client, state) || !rendersInVanillaSlot(id, state)) {
            return;
        }

        renderWidget(context, client, definition, state, config, cpsTracker, false);
    }

    /**
     * Action bar entry point. It needs the tick counter because the delegated overlay message
     * drawing takes one. If the definition or state is missing or disabled, or the visibility
     * rules fail, nothing is drawn.
     */
    public static void renderVanillaActionBar(
        class_332 context,
        class_310 client,
        WidgetRegistry registry,
        VWidgetsConfig config,
        CpsTracker cpsTracker,
        class_9779 tickCounter
    ) {
        if (client.field_1755 != null && !(client.field_1755 instanceof class_408)) {
            return;
        }

        WidgetDefinition definition = registry.byId("action_bar");
        VWidgetsConfig.WidgetState state = config.widget("action_bar");
        if (definition == null || state == null || !state.enabled) {
            return;
        }
        if (!passesVisibilityRules(client, state) || !rendersInVanillaSlot("action_bar", state)) {
            return;
        }

        renderVanillaActionBarAt(context, client, definition, state, config, cpsTracker, tickCounter, state.x, state.y, state.scale);
    }

    /**
     * Lets other code test whether the current call is happening inside withVanillaActionBar's
     * action, for example while the overlay message is drawn at a moved origin.
     */
    public static boolean isRenderingVanillaActionBar() {
        return renderingVanillaActionBar;
    }

    /**
     * Size at the widget's stored scale. It is a shortcut for measureAtScale with state.scale.
     */
    public static WidgetSize measure(class_310 client, WidgetDefinition definition, VWidgetsConfig.WidgetState state, CpsTracker cpsTracker) {
        return measureAtScale(client, definition, state, cpsTracker, state.scale);
    }

    /**
     * Draws at the widget's stored position and scale. The editing flag controls previews,
     * highlighted borders and translucent backgrounds.
     */
    public static void renderWidget(
        class_332 context,
        class_310 client,
        WidgetDefinition definition,
        VWidgetsConfig.WidgetState state,
        VWidgetsConfig config,
        CpsTracker cpsTracker,
        boolean editing
    ) {
        renderWidgetAt(context, client, definition, state, config, cpsTracker, editing, state.x, state.y, state.scale);
    }

    /**
     * Returns the on-screen size in scaled pixels by picking a per-id layout. Fixed sizes are used
     * for the overlays, the crosshair and the inventory; boss bars, the scoreboard, the action
     * bar, keystrokes, effects and equipment have their own computed sizes. Any other id is
     * measured as text lines. Each unscaled dimension is multiplied by renderScale and rounded;
     * for example, the crosshair at scale 1.5 gives 51×51.
     */
    public static WidgetSize measureAtScale(
        class_310 client,
        WidgetDefinition definition,
        VWidgetsConfig.WidgetState state,
        CpsTracker cpsTracker,
        float renderScale
    ) {
        if ("shield_overlay".equals(definition.id())) {
            return new WidgetSize(
                Math.round(SHIELD_PREVIEW_WIDTH * renderScale),
                Math.round(SHIELD_PREVIEW_HEIGHT * renderScale)
            );
        }
        if ("fire_overlay".equals(definition.id())) {
            return new WidgetSize(
                Math.round(FIRE_PREVIEW_WIDTH * renderScale),
                Math.round(FIRE_PREVIEW_HEIGHT * renderScale)
            );
        }
        if ("crosshair".equals(definition.id())) {
            return new WidgetSize(
                Math.round(CROSSHAIR_SIZE * renderScale),
                Math.round(CROSSHAIR_SIZE * renderScale)
            );
        }
        if ("boss_bar".equals(definition.id())) {
            // The count is raised to at least one, so the box stays one bar tall when no boss bars
            // are active and the preview still has an area. Three bars at scale 1 give 182×53.
            int rows = Math.max(1, WidgetRegistry.bossBars(client).size());
            return new WidgetSize(
                Math.round(BOSS_BAR_WIDTH * renderScale),
                Math.round(bossBarHeight(rows) * renderScale)
            );
        }
        if ("scoreboard".equals(definition.id())) {
            class_266 objective = sidebarObjective(client);
            // With no objective, the box matches renderPlaceholder: title width plus 16 by line
            // height plus 12. When there is no client at all, it falls back to fixed 76×21.
            if (objective == null) {
                int placeholderWidth = client == null
                    ? 76
                    : client.field_1772.method_1727(definition.title()) + PADDING_X * 2;
                int placeholderHeight = client == null ? 21 : client.field_1772.field_2000 + PADDING_Y * 2;
                return new WidgetSize(
                    Math.round(placeholderWidth * renderScale),
                    Math.round(placeholderHeight * renderScale)
                );
            }
            ScoreboardMetrics metrics = scoreboardMetrics(client, objective);
            return new WidgetSize(
                Math.round(metrics.visualWidth() * renderScale),
                Math.round(metrics.visualHeight() * renderScale)
            );
        }
        if ("action_bar".equals(definition.id())) {
            WidgetSize size = measureActionBar(client, definition, cpsTracker);
            return new WidgetSize(
                Math.round(size.width() * renderScale),
                Math.round(size.height() * renderScale)
            );
        }
        if ("keystrokes".equals(definition.id())) {
            WidgetSize size = measureKeystrokes(state);
            return new WidgetSize(
                Math.round(size.width() * renderScale),
                Math.round(size.height() * renderScale)
            );
        }
        if ("inventory".equals(definition.id())) {
            return new WidgetSize(
                Math.round(INVENTORY_WIDTH * renderScale),
                Math.round(INVENTORY_HEIGHT * renderScale)
            );
        }
        if ("effects".equals(definition.id())) {
            WidgetSize size = measureEffects(client, state);
            return new WidgetSize(
                Math.round(size.width() * renderScale),
                Math.round(size.height() * renderScale)
            );
        }
        if (isEquipmentWidget(definition.id())) {
            WidgetSize size = measureEquipment(client, definition.id(), state);
            return new WidgetSize(
                Math.round(size.width() * renderScale),
                Math.round(size.height() * renderScale)
            );
        }

        List<String> lines = definition.provider().lines(client, cpsTracker);
        // Only the sprint widget gets preview lines here; other empty providers measure as an
        // empty list, which still gives a padding-only box. Because no config is passed in, the
        // line gap comes from the global config through configFromClient.
        if (lines.isEmpty() && "sprint".equals(definition.id())) {
            lines = List.of(definition.title(), "Preview");
        }
        return measureTextLines(client, lines, state, configFromClient(), renderScale);
    }

    /**
     * Sizes a padded text panel in scaled pixels. Width comes from the widest line; height is line
     * count × line height plus the gaps between lines plus padding. Example: two lines, widest 50,
     * line height 9, gap 2, scale 1.5 gives width round(66×1.5)=99 and height round(32×1.5)=48.
     */
    private static WidgetSize measureTextLines(
        class_310 client,
        List<String> lines,
        VWidgetsConfig.WidgetState state,
        VWidgetsConfig config,
        float renderScale
    ) {
        int textWidth = 0;
        for (String line : lines) {
            textWidth = Math.max(textWidth, client.field_1772.method_1727(line));
        }
        int width = Math.round((textWidth + PADDING_X * 2) * renderScale);
        int lineGap = effectiveLineGap(config, state);
        // Math.max keeps an empty list from getting a negative gap count, so zero lines measure as
        // padding only (12 pixels before scaling).
        int height = Math.round((lines.size() * client.field_1772.field_2000 + Math.max(0, lines.size() - 1) * lineGap + PADDING_Y * 2) * renderScale);
        return new WidgetSize(width, height);
    }

    /**
     * Draws a widget at an explicit position and scale, dispatching on the id in the same order
     * measureAtScale uses. Generic text widgets draw their background in screen space using the
     * already scaled size, then draw the text inside a translated and scaled matrix using unscaled
     * padding, so both line up at any scale.
     */
    public static void renderWidgetAt(
        class_332 context,
        class_310 client,
        WidgetDefinition definition,
        VWidgetsConfig.WidgetState state,
        VWidgetsConfig config,
        CpsTracker cpsTracker,
        boolean editing,
        int x,
        int y,
        float renderScale
    ) {
        // First-person overlay ids draw nothing here during play; they only show a drag preview
        // while editing.
        if (FirstPersonOverlaySettings.isOverlay(definition.id())) {
            if (editing) {
                renderFirstPersonOverlayPreview(context, client, definition.id(), state, config, x, y, renderScale);
            }
            return;
        }

        if ("crosshair".equals(definition.id())) {
            // Center lock is ignored while editing so the widget can still be dragged. In play it
            // centers the scaled box; for a GUI width of 480 at scale 1, x = round(240 - 17) =
            // 223.
            if (state.crosshairCenterLock && !editing) {
                x = Math.round(context.method_51421() / 2.0f - CROSSHAIR_SIZE * renderScale / 2.0f);
                y = Math.round(context.method_51443() / 2.0f - CROSSHAIR_SIZE * renderScale / 2.0f);
            }
            renderCrosshair(context, state, config, x, y, renderScale);
            return;
        }

        if ("boss_bar".equals(definition.id())) {
            renderBossBars(context, client, state, config, editing, x, y, renderScale);
            return;
        }

        if ("scoreboard".equals(definition.id())) {
            renderScoreboard(context, client, definition, state, config, editing, x, y, renderScale);
            return;
        }

        if ("action_bar".equals(definition.id())) {
            renderActionBar(context, client, definition, state, config, cpsTracker, editing, x, y, renderScale);
            return;
        }

        if ("keystrokes".equals(definition.id())) {
            renderKeystrokes(context, client, state, config, cpsTracker, x, y, renderScale);
            return;
        }

        if ("inventory".equals(definition.id())) {
            renderInventory(context, client, state, config, editing, x, y, renderScale);
            return;
        }

        if ("effects".equals(definition.id())) {
            renderEffects(context, client, state, config, editing, x, y, renderScale);
            return;
        }

        if (isEquipmentWidget(definition.id())) {
            renderEquipment(context, client, definition.id(), state, config, editing, x, y, renderScale);
            return;
        }

        List<String> lines = definition.provider().lines(client, cpsTracker);
        // Providers returning no lines hide the widget in play. While editing, a title plus
        // "Preview" keeps it visible and selectable.
        if (lines.isEmpty()) {
            if (!editing) {
                return;
            }
            lines = List.of(definition.title(), "Preview");
        }

        WidgetSize size = measureTextLines(client, lines, state, config, renderScale);
        // Each style value comes from the global config when useGlobalStyle is set, otherwise from
        // the widget's own state. The first text line uses the label color and the rest use the
        // value color.
        boolean showBackground = state.useGlobalStyle ? config.showBackground : state.showBackground;
        boolean gradientBackground = state.useGlobalStyle ? config.gradientBackground : state.gradientBackground;
        int labelColor = state.useGlobalStyle ? config.accentColor : state.labelColor;
        int valueColor = state.useGlobalStyle ? config.textColor : state.valueColor;
        int backgroundColor = state.useGlobalStyle ? config.backgroundColor : state.panelColor;
        int gradientStart = state.useGlobalStyle ? config.gradientStartColor : state.gradientStartColor;
        int gradientEnd = state.useGlobalStyle ? config.gradientEndColor : state.gradientEndColor;
        int lineGap = effectiveLineGap(config, state);
        boolean textShadow = state.useGlobalStyle ? config.textShadow : state.textShadow;

        if (showBackground) {
            // In the editor the background alpha is forced to 204 so content behind stays faintly
            // visible. The border uses the full label color when editing and an alpha of 68
            // otherwise.
            int background = editing ? withAlpha(backgroundColor, 204) : backgroundColor;
            if (gradientBackground) {
                int start = editing ? withAlpha(gradientStart, 204) : gradientStart;
                int end = editing ? withAlpha(gradientEnd, 204) : gradientEnd;
                drawHorizontalGradient(context, x, y, size.width(), size.height(), start, end);
            } else {
                context.method_25294(x, y, x + size.width(), y + size.height(), background);
            }
            drawBorder(context, x, y, size.width(), size.height(), editing ? labelColor : withAlpha(labelColor, 68));
        }

        // The push here is matched by the pop after the loop, so the translate and scale do not
        // leak into widgets drawn later.
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0f);
        matrices.method_22905(renderScale, renderScale, 1.0f);

        int textY = PADDING_Y;
        for (int i = 0; i < lines.size(); i++) {
            int color = i == 0 ? labelColor : valueColor;
            context.method_51433(client.field_1772, lines.get(i), PADDING_X, textY, color, textShadow);
            textY += client.field_1772.field_2000 + lineGap;
        }
        matrices.method_22909();
    }

    /**
     * Draws a fixed mock-up for the shield or fire overlay in unscaled coordinates inside a scaled
     * matrix. Any id other than shield_overlay gets the fire layout. Its panel sizes must stay
     * equal to the preview constants that measureAtScale reports.
     */
    private static void renderFirstPersonOverlayPreview(
        class_332 context,
        class_310 client,
        String id,
        VWidgetsConfig.WidgetState state,
        VWidgetsConfig config,
        int x,
        int y,
        float scale
    ) {
        int accent = state.useGlobalStyle ? config.accentColor : state.labelColor;
        int panel = state.useGlobalStyle ? config.backgroundColor : state.panelColor;
        int text = state.useGlobalStyle ? config.textColor : state.valueColor;
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0f);
        matrices.method_22905(scale, scale, 1.0f);

        if ("shield_overlay".equals(id)) {
            context.method_25294(0, 0, SHIELD_PREVIEW_WIDTH, SHIELD_PREVIEW_HEIGHT, withAlpha(panel, 184));
            drawBorder(context, 0, 0, SHIELD_PREVIEW_WIDTH, SHIELD_PREVIEW_HEIGHT, withAlpha(accent, 216));
            context.method_51433(client.field_1772, "SHIELD / DRAG", PADDING_X, PADDING_Y + 1, accent, true);

            context.method_25294(19, 22, 69, 30, withAlpha(accent, 232));
            context.method_25294(15, 30, 73, 49, 0xE06B7680);
            context.method_25294(19, 49, 69, 65, 0xE05A646E);
            context.method_25294(25, 65, 63, 75, 0xE04B555E);
            context.method_25294(36, 75, 52, 82, withAlpha(accent, 216));
            context.method_25294(40, 34, 48, 63, 0xAA101317);
            context.method_51433(client.field_1772, "RMB SETTINGS", 9, 90, withAlpha(text, 200), false);
        } else {
            context.method_25294(0, 0, FIRE_PREVIEW_WIDTH, FIRE_PREVIEW_HEIGHT, withAlpha(panel, 168));
            drawBorder(context, 0, 0, FIRE_PREVIEW_WIDTH, FIRE_PREVIEW_HEIGHT, withAlpha(accent, 184));
            context.method_51433(client.field_1772, "FIRE / DRAG", PADDING_X, PADDING_Y + 1, accent, true);
            String hint = "RMB SETTINGS";
            // The hint is right-aligned: its x is the panel width minus the padding minus its own
            // text width.
            context.method_51433(client.field_1772, hint, FIRE_PREVIEW_WIDTH - PADDING_X - client.field_1772.method_1727(hint), PADDING_Y + 1, withAlpha(text, 200), false);

            context.method_25294(8, 21, 172, 22, withAlpha(accent, 102));
            drawPreviewFlame(context, 9, 39, 25, 35);
            drawPreviewFlame(context, 37, 31, 30, 43);
            drawPreviewFlame(context, 71, 42, 23, 32);
            drawPreviewFlame(context, 98, 27, 31, 47);
            drawPreviewFlame(context, 133, 37, 38, 37);
        }

        matrices.method_22909();
    }

    /**
     * Builds one flame from four stacked rectangles, each narrower or taller than the last and all
     * ending at y + height. For width 30 and height 43, the inner two span x + 10 to x + 20 and x
     * + 13 to x + 18.
     */
    private static void drawPreviewFlame(class_332 context, int x, int y, int width, int height) {
        context.method_25294(x, y + height / 2, x + width, y + height, 0xE8E43B16);
        context.method_25294(x + 3, y + height / 4, x + width - 3, y + height, 0xE8FF6A18);
        context.method_25294(x + width / 3, y, x + width - width / 3, y + height, 0xD8FFB522);
        context.method_25294(x + width / 2 - 2, y + height / 2, x + width / 2 + 3, y + height, 0xD8FFF39A);
    }

    /**
     * Draws a one-pixel outline inside the given box using four strips: top, bottom, left and
     * right. The corners are covered twice, and the box must be at least 1×1 for the strips to
     * stay inside.
     */
    public static void drawBorder(class_332 context, int x, int y, int width, int height, int color) {
        context.method_25294(x, y, x + width, y + 1, color);
        context.method_25294(x, y + height - 1, x + width, y + height, color);
        context.method_25294(x, y, x + 1, y + height, color);
        context.method_25294(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * Approximates a left-to-right gradient with at most 16 vertical bands. Each band is colored
     * by blending the end colors at its midpoint. With width 100, band 0 spans x to x+6 at amount
     * 0.03125 and band 15 spans x+93 to x+100. Integer division spreads the leftover pixels across
     * the bands.
     */
    public static void drawHorizontalGradient(class_332 context, int x, int y, int width, int height, int startColor, int endColor) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // A single column or equal end colors needs only one fill, which also keeps segments from
        // being computed for width 1.
        if (width == 1 || startColor == endColor) {
            context.method_25294(x, y, x + width, y + height, startColor);
            return;
        }

        final int segments = Math.min(width, 16);
        for (int segment = 0; segment < segments; segment++) {
            int left = x + (segment * width / segments);
            int right = x + ((segment + 1) * width / segments);
            float amount = (segment + 0.5f) / segments;
            context.method_25294(left, y, right, y + height, blend(startColor, endColor, amount));
        }
    }

    private static VWidgetsConfig configFromClient() {
        return VWidgetsClient.config();
    }

    /**
     * Only the id is checked; state is accepted but unused, so these three widgets always go
     * through the vanilla-slot entry points.
     */
    public static boolean rendersInVanillaSlot(String id, VWidgetsConfig.WidgetState state) {
        return "scoreboard".equals(id) || "boss_bar".equals(id) || "action_bar".equals(id);
    }

    /**
     * Visibility checks run in order: hidden in chat when client.field_1755 is a class_408, hidden
     * while the Tab key is held (polled through GLFW on the window handle), and for
     * multiplayer-only widgets required that client.method_1558() is not null. A null client
     * passes, so measuring without a client still works.
     */
    private static boolean passesVisibilityRules(class_310 client, VWidgetsConfig.WidgetState state) {
        if (client == null) {
            return true;
        }
        if (state.hideInChat && client.field_1755 instanceof class_408) {
            return false;
        }
        if (state.hideWithTab
            && client.method_22683() != null
            && GLFW.glfwGetKey(client.method_22683().method_4490(), GLFW.GLFW_KEY_TAB) == GLFW.GLFW_PRESS) {
            return false;
        }
        return !state.multiplayerOnly || client.method_1558() != null;
    }

    /**
     * Takes the global or per-widget gap and clamps it to 0–12; a stored 20 becomes 12, and -3
     * becomes 0.
     */
    private static int effectiveLineGap(VWidgetsConfig config, VWidgetsConfig.WidgetState state) {
        int value = state.useGlobalStyle ? config.lineGap : state.lineGap;
        return Math.max(0, Math.min(12, value));
    }

    /**
     * Replaces the top byte of an ARGB color with alpha; alpha must be 0–255. For example,
     * withAlpha(0x11223344, 204) gives 0xCC223344.
     */
    private static int withAlpha(int color, int alpha) {
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Measures the layout with no client or tracker. Keys then report not pressed and mouse keys
     * have empty sublabels, which does not change any rectangle. The size is the furthest right
     * and bottom edge, at least 24 in each direction, so free-layout moves enlarge the box.
     */
    private static WidgetSize measureKeystrokes(VWidgetsConfig.WidgetState state) {
        List<KeystrokeKeyRect> keys = keystrokeKeyRects(null, state, null);
        int width = 0;
        int height = KEY_SIZE;
        for (KeystrokeKeyRect key : keys) {
            width = Math.max(width, key.right());
            height = Math.max(height, key.bottom());
        }
        return new WidgetSize(Math.max(KEY_SIZE, width), Math.max(KEY_SIZE, height));
    }

    /**
     * The armor measurement is always taken in editing form, so all four slots are counted. Single
     * items are sized from their own durability text and text position.
     */
    private static WidgetSize measureEquipment(class_310 client, String id, VWidgetsConfig.WidgetState state) {
        if ("armor".equals(id)) {
            return measureArmor(client, state, true);
        }
        class_1799 stack = equipmentStack(client, id);
        String sideText = equipmentSideText(stack, state);
        return equipmentCellSize(client, sideText, state.durabilityPosition);
    }

    /**
     * Unscaled action bar size: the widest line (at least 1) by the stacked lines with LINE_GAP
     * between them, and at least one line tall. Without a client it returns a fixed 80×9. With no
     * lines it returns the placeholder panel size.
     */
    private static WidgetSize measureActionBar(class_310 client, WidgetDefinition definition, CpsTracker cpsTracker) {
        if (client == null) {
            return new WidgetSize(EQUIPMENT_SLOT_SIZE * 4, 9);
        }
        List<String> lines = definition.provider().lines(client, cpsTracker);
        if (lines.isEmpty()) {
            return new WidgetSize(
                client.field_1772.method_1727(definition.title()) + PADDING_X * 2,
                client.field_1772.field_2000 + PADDING_Y * 2
            );
        }
        int width = 1;
        for (String line : lines) {
            width = Math.max(width, client.field_1772.method_1727(line));
        }
        int height = lines.size() * client.field_1772.field_2000 + Math.max(0, lines.size() - 1) * LINE_GAP;
        return new WidgetSize(width, Math.max(client.field_1772.field_2000, height));
    }

    /**
     * Draws a held-item or offhand cell, or hands armor over to renderArmor. Empty stacks are
     * hidden in play unless showEmptyArmor is set. The slot is drawn inside a nested translation
     * to its placement offset, while the durability text uses the placement coordinates in the
     * outer scaled matrix.
     */
    private static void renderEquipment(
        class_332 context,
        class_310 client,
        String id,
        VWidgetsConfig.WidgetState state,
        VWidgetsConfig config,
        boolean editing,
        int x,
        int y,
        float renderScale
    ) {
        if ("armor".equals(id)) {
            renderArmor(context, client, state, config, editing, x, y, renderScale);
            return;
        }

        class_1799 stack = equipmentStack(client, id);
        if (stack.method_7960() && !editing && !state.showEmptyArmor) {
            return;
        }

        WidgetSize size = measureEquipment(client, id, state);
        int accent = state.useGlobalStyle ? config.accentColor : state.labelColor;
        int text = state.useGlobalStyle ? config.textColor : state.valueColor;
        String sideText = equipmentSideText(stack, state);
        EquipmentPlacement placement = equipmentPlacement(client, sideText, state.durabilityPosition, size);

        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0f);
        matrices.method_22905(renderScale, renderScale, 1.0f);
        if (editing) {
            context.method_25294(0, 0, size.width(), size.height(), 0x66000000);
            drawBorder(context, 0, 0, size.width(), size.height(), withAlpha(accent, 204));
        }

        // This inner push moves only the slot and item to the slot offset; it is popped before the
        // text is drawn so the text coordinates stay relative to the cell.
        matrices.method_22903();
        matrices.method_46416(placement.slotX(), placement.slotY(), 0.0f);
        drawEquipmentSlot(context, id, stack, accent);
        if (!stack.method_7960()) {
            context.method_51427(stack, 2, 2);
            context.method_51431(client.field_1772, stack, 2, 2);
        }
        matrices.method_22909();

        if (!sideText.isEmpty()) {
            context.method_51433(
                client.field_1772,
                sideText,
                placement.textX(),
                placement.textY(),
                equipmentDurabilityColor(stack, text),
                true
            );
        }
        matrices.method_22909();
    }

    /**
     * Places a cell beside the hotbar span: offhand to its right, anything else to its left,
     * clamped at 0. With a GUI width of 480 and a cell 54 wide, the left anchor is 149 - 54 - 4 =
     * 91.
     */
    private static int equipmentAnchorX(int guiWidth, String id, WidgetSize size) {
        int hotbarLeft = guiWidth / 2 - VANILLA_HOTBAR_WIDTH / 2;
        int hotbarRight = guiWidth / 2 + VANILLA_HOTBAR_WIDTH / 2;
        if ("offhand".equals(id)) {
            return hotbarRight + EQUIPMENT_HOTBAR_GAP;
        }
        return Math.max(0, hotbarLeft - size.width() - EQUIPMENT_HOTBAR_GAP);
    }

    /**
     * The id is not used; every equipment cell shares the same y, the top of the hotbar span,
     * clamped at 0.
     */
    private static int equipmentAnchorY(int guiHeight, String id) {
        return Math.max(0, guiHeight - VANILLA_HOTBAR_TOP_OFFSET);
    }

    /**
     * Armor is a column of equal cells, each sized for the widest durability text. Height is count
     * × cell height plus LINE_GAP between rows; four 20-pixel cells give 86. With no stacks in
     * play mode it reports a single slot.
     */
    private static WidgetSize measureArmor(class_310 client, VWidgetsConfig.WidgetState state, boolean editing) {
        List<class_1799> stacks = armorStacks(client, editing || state.showEmptyArmor);
        if (stacks.isEmpty() && !editing) {
            return new WidgetSize(EQUIPMENT_SLOT_SIZE, EQUIPMENT_SLOT_SIZE);
        }
        String longestText = longestEquipmentText(client, stacks, state);
        WidgetSize cell = equipmentCellSize(client, longestText, state.durabilityPosition);
        int height = stacks.size() * cell.height() + Math.max(0, stacks.size() - 1) * LINE_GAP;
        return new WidgetSize(cell.width(), height);
    }

    /**
     * Draws each armor row with placement computed against the shared cell size, so slots and
     * texts line up in a column even when texts differ in length.
     */
    private static void renderArmor(
        class_332 context,
        class_310 client,
        VWidgetsConfig.WidgetState state,
        VWidgetsConfig config,
        boolean editing,
        int x,
        int y,
        float renderScale
    ) {
        List<class_1799> stacks = armorStacks(client, editing || state.showEmptyArmor);
        if (stacks.isEmpty()) {
            return;
        }
        WidgetSize size = measureArmor(client, state, editing);
        int accent = state.useGlobalStyle ? config.accentColor : state.labelColor;
        int text = state.useGlobalStyle ? config.textColor : state.valueColor;
        String longestText = longestEquipmentText(client, stacks, state);
        WidgetSize cellSize = equipmentCellSize(client, longestText, state.durabilityPosition);

        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0f);
        matrices.method_22905(renderScale, renderScale, 1.0f);
        if (editing) {
            context.method_25294(0, 0, size.width(), size.height(), 0x66000000);
            drawBorder(context, 0, 0, size.width(), size.height(), withAlpha(accent, 204));
        }

        for (int i = 0; i < stacks.size(); i++) {
            class_1799 stack = stacks.get(i);
            int rowY = i * (cellSize.height() + LINE_GAP);
            String sideText = equipmentSideText(stack, state);
            EquipmentPlacement placement = equipmentPlacement(client, sideText, state.durabilityPosition, cellSize);
            matrices.method_22903();
            matrices.method_46416(placement.slotX(), rowY + placement.slotY(), 0.0f);
            // Ghost ids come from the row index. This matches the slot only when the list keeps
            // all four entries in slot order; when empties are filtered out, only non-empty stacks
            // remain and these never draw a ghost.
            drawEquipmentSlot(context, armorGhostId(i), stack, accent);
            if (!stack.method_7960()) {
                context.method_51427(stack, 2, 2);
                context.method_51431(client.field_1772, stack, 2, 2);
            }
            matrices.method_22909();

            if (!sideText.isEmpty()) {
                context.method_51433(
                    client.field_1772,
                    sideText,
                    placement.textX(),
                    rowY + placement.textY(),
                    equipmentDurabilityColor(stack, text),
                    true
                );
            }
        }
        matrices.method_22909();
    }

    /**
     * Places the armor column so its bottom slot lines up with the hotbar top. Four 20-pixel rows
     * (86 tall) at GUI height 270 give 247 - 66 = 181, and the result is never below 0.
     */
    private static int armorAnchorY(int guiHeight, WidgetSize size) {
        int hotbarTop = Math.max(0, guiHeight - VANILLA_HOTBAR_TOP_OFFSET);
        return Math.max(0, hotbarTop - Math.max(0, size.height() - EQUIPMENT_SLOT_SIZE));
    }

    /**
     * Returns the four armor slot stacks in helmet, chest, legs, boots order. With includeEmpty it
     * keeps all four entries, even without a player (four field_8037 stacks). Otherwise it keeps
     * only non-empty stacks and may return an empty list.
     */
    private static List<class_1799> armorStacks(class_310 client, boolean includeEmpty) {
        if (client == null || client.field_1724 == null) {
            return includeEmpty
                ? List.of(class_1799.field_8037, class_1799.field_8037, class_1799.field_8037, class_1799.field_8037)
                : List.of();
        }

        List<class_1799> all = List.of(
            client.field_1724.method_6118(class_1304.field_6169),
            client.field_1724.method_6118(class_1304.field_6174),
            client.field_1724.method_6118(class_1304.field_6172),
            client.field_1724.method_6118(class_1304.field_6166)
        );
        if (includeEmpty) {
            return all;
        }

        List<class_1799> equipped = new ArrayList<>();
        for (class_1799 stack : all) {
            if (!stack.method_7960()) {
                equipped.add(stack);
            }
        }
        return equipped;
    }

    /**
     * Maps a row index to its ghost outline id. Any index from 3 up falls through to boots.
     */
    private static String armorGhostId(int index) {
        return switch (index) {
            case 0 -> "armor_helmet";
            case 1 -> "armor_chest";
            case 2 -> "armor_legs";
            default -> "armor_boots";
        };
    }

    /**
     * A filled slot draws no background; it only gets a warning outline when durability is between
     * 0 and 20 percent. An empty slot draws a shadow square and an outline in the accent color at
     * alpha 128, shaped by id. Ids without a case, such as held_item or offhand, share the default
     * shape.
     */
    private static void drawEquipmentSlot(class_332 context, String id, class_1799 stack, int accent) {
        if (!stack.method_7960()) {
            int percent = durabilityPercent(stack);
            if (percent >= 0 && percent <= 20) {
                drawBorder(context, 0, 0, EQUIPMENT_SLOT_SIZE, EQUIPMENT_SLOT_SIZE, 0xE6FF4040);
            }
            return;
        }

        int ghost = withAlpha(accent, 128);
        int shadow = 0x66000000;
        context.method_25294(2, 3, 17, 18, shadow);

        switch (id) {
            case "armor_helmet" -> {
                context.method_25294(5, 4, 15, 6, ghost);
                context.method_25294(4, 6, 6, 12, ghost);
                context.method_25294(14, 6, 16, 12, ghost);
                context.method_25294(6, 11, 14, 13, ghost);
            }
            case "armor_chest" -> {
                context.method_25294(5, 4, 15, 7, ghost);
                context.method_25294(3, 7, 7, 16, ghost);
                context.method_25294(13, 7, 17, 16, ghost);
                context.method_25294(7, 8, 13, 18, ghost);
            }
            case "armor_legs" -> {
                context.method_25294(5, 4, 15, 7, ghost);
                context.method_25294(5, 7, 9, 18, ghost);
                context.method_25294(11, 7, 15, 18, ghost);
            }
            case "armor_boots" -> {
                context.method_25294(5, 5, 9, 15, ghost);
                context.method_25294(12, 5, 16, 15, ghost);
                context.method_25294(4, 14, 10, 18, ghost);
                context.method_25294(11, 14, 17, 18, ghost);
            }
            default -> {
                context.method_25294(5, 4, 15, 16, ghost);
                context.method_25294(4, 7, 16, 10, ghost);
                context.method_25294(7, 16, 13, 18, ghost);
            }
        }
    }

    /**
     * Returns "" for empty, non-damageable or zero-max stacks, so nothing is drawn and no text
     * space is reserved. Otherwise it shows a percentage or remaining/max; for a max of 250 with
     * 50 damage that is "80%" or "200/250".
     */
    private static String equipmentSideText(class_1799 stack, VWidgetsConfig.WidgetState state) {
        if (stack.method_7960() || !stack.method_7963() || stack.method_7936() <= 0) {
            return "";
        }
        int percent = durabilityPercent(stack);
        if (percent < 0) {
            return "";
        }
        if (state.showDurabilityPercent) {
            return percent + "%";
        }
        int durability = stack.method_7936() - stack.method_7919();
        return durability + "/" + stack.method_7936();
    }

    /**
     * Picks the text with the greatest pixel width, not the most characters. On ties the first one
     * found is kept, and without a client it returns "".
     */
    private static String longestEquipmentText(class_310 client, List<class_1799> stacks, VWidgetsConfig.WidgetState state) {
        String longest = "";
        int longestWidth = 0;
        if (client == null) {
            return longest;
        }
        for (class_1799 stack : stacks) {
            String text = equipmentSideText(stack, state);
            int width = client.field_1772.method_1727(text);
            if (width > longestWidth) {
                longest = text;
                longestWidth = width;
            }
        }
        return longest;
    }

    /**
     * Positions 0 and 1 put the text beside the slot; 2 and 3 put it above or below. For a
     * 30-pixel text, side placement gives 54×20 and stacked placement gives 30×31 with a line
     * height of 9. Empty text gives a bare 20×20 slot.
     */
    private static WidgetSize equipmentCellSize(class_310 client, String text, int position) {
        if (text.isEmpty() || client == null) {
            return new WidgetSize(EQUIPMENT_SLOT_SIZE, EQUIPMENT_SLOT_SIZE);
        }
        int textWidth = client.field_1772.method_1727(text);
        return switch (normalizeDurabilityPosition(position)) {
            case 1, 0 -> new WidgetSize(EQUIPMENT_SLOT_SIZE + EQUIPMENT_TEXT_GAP + textWidth, EQUIPMENT_SLOT_SIZE);
            default -> new WidgetSize(
                Math.max(EQUIPMENT_SLOT_SIZE, textWidth),
                EQUIPMENT_SLOT_SIZE + 2 + client.field_1772.field_2000
            );
        };
    }

    /**
     * Returns the slot and text offsets within a cell. Position 1 puts the slot on the right with
     * right-aligned text (54-wide cell, 30-pixel text: slot at 34, text at 0). Position 2 puts the
     * text above with the slot pushed down by line height + 2. Position 3 puts the text at y 22.
     * The default puts the text at x 24, vertically centered at (20-9)/2 = 5.
     */
    private static EquipmentPlacement equipmentPlacement(class_310 client, String text, int position, WidgetSize cell) {
        position = normalizeDurabilityPosition(position);
        int textWidth = text.isEmpty() || client == null ? 0 : client.field_1772.method_1727(text);
        int textHeight = client == null ? 9 : client.field_1772.field_2000;
        return switch (position) {
            case 1 -> new EquipmentPlacement(
                cell.width() - EQUIPMENT_SLOT_SIZE,
                0,
                Math.max(0, cell.width() - EQUIPMENT_SLOT_SIZE - EQUIPMENT_TEXT_GAP - textWidth),
                Math.max(0, (EQUIPMENT_SLOT_SIZE - textHeight) / 2)
            );
            case 2 -> new EquipmentPlacement(
                Math.max(0, (cell.width() - EQUIPMENT_SLOT_SIZE) / 2),
                text.isEmpty() ? 0 : textHeight + 2,
                Math.max(0, (cell.width() - textWidth) / 2),
                0
            );
            case 3 -> new EquipmentPlacement(
                Math.max(0, (cell.width() - EQUIPMENT_SLOT_SIZE) / 2),
                0,
                Math.max(0, (cell.width() - textWidth) / 2),
                EQUIPMENT_SLOT_SIZE + 2
            );
            default -> new EquipmentPlacement(
                0,
                0,
                EQUIPMENT_SLOT_SIZE + EQUIPMENT_TEXT_GAP,
                Math.max(0, (EQUIPMENT_SLOT_SIZE - textHeight) / 2)
            );
        };
    }

    /**
     * Any stored position outside 0–3 is treated as 0, the side-by-side layout with text on the
     * right.
     */
    private static int normalizeDurabilityPosition(int position) {
        return position >= 0 && position <= 3 ? position : 0;
    }

    /**
     * Bands by percent: 0–20, 21–45, 46–70 and above each get a fixed color. Stacks with no
     * durability (-1) use the fallback text color.
     */
    private static int equipmentDurabilityColor(class_1799 stack, int fallback) {
        int percent = durabilityPercent(stack);
        if (percent < 0) {
            return fallback;
        }
        if (percent <= 20) {
            return 0xFFFF4040;
        }
        if (percent <= 45) {
            return 0xFFFFA629;
        }
        if (percent <= 70) {
            return 0xFFFFE066;
        }
        return 0xFF43E06D;
    }

    /**
     * Remaining durability as a rounded percentage of method_7936(), or -1 when the stack is
     * empty, not damageable or has no positive maximum. For example, 200 remaining of 250 gives
     * 80.
     */
    private static int durabilityPercent(class_1799 stack) {
        if (stack.method_7960() || !stack.method_7963() || stack.method_7936() <= 0) {
            return -1;
        }
        int durability = stack.method_7936() - stack.method_7919();
        return Math.round(durability * 100.0f / stack.method_7936());
    }

    /**
     * Looks up the equipment slot stack for an id. It returns field_8037 when there is no client
     * or player, or for ids without a mapping such as armor.
     */
    private static class_1799 equipmentStack(class_310 client, String id) {
        if (client == null || client.field_1724 == null) {
            return class_1799.field_8037;
        }
        class_1304 slot = switch (id) {
            case "armor_helmet" -> class_1304.field_6169;
            case "armor_chest" -> class_1304.field_6174;
            case "armor_legs" -> class_1304.field_6172;
            case "armor_boots" -> class_1304.field_6166;
            case "held_item" -> class_1304.field_6173;
            case "offhand" -> class_1304.field_6171;
            default -> null;
        };
        return slot == null ? class_1799.field_8037 : client.field_1724.method_6118(slot);
    }

    private static boolean isEquipmentWidget(String id) {
        return "armor".equals(id) || "held_item".equals(id) || "offhand".equals(id);
    }

    /**
     * Draws the panel and slot grid, then the non-empty stacks at the slot origin plus 1. Slot
     * index i×9+col reads from the list, and missing entries count as empty, so with no player
     * only the empty grid appears.
     */
    private static void renderInventory(
        class_332 context,
        class_310 client,
        VWidgetsConfig.WidgetState state,
        VWidgetsConfig config,
        boolean editing,
        int x,
        int y,
        float renderScale
    ) {
        int accent = state.useGlobalStyle ? config.accentColor : state.labelColor;
        List<class_1799> stacks = inventoryStacks(client);
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0f);
        matrices.method_22905(renderScale, renderScale, 1.0f);

        drawVanillaInventoryPanel(context, editing ? withAlpha(accent, 204) : 0xFF555555);

        for (int i = 0; i < INVENTORY_ROWS; i++) {
            for (int col = 0; col < INVENTORY_COLUMNS; col++) {
                int index = i * INVENTORY_COLUMNS + col;
                class_1799 stack = index < stacks.size() ? stacks.get(index) : class_1799.field_8037;
                if (stack.method_7960()) {
                    continue;
                }
                int slotX = INVENTORY_PADDING + col * INVENTORY_SLOT_SIZE + 1;
                int slotY = INVENTORY_PADDING + i * INVENTORY_SLOT_SIZE + 1;
                context.method_51427(stack, slotX, slotY);
                context.method_51431(client.field_1772, stack, slotX, slotY);
            }
        }

        matrices.method_22909();
    }

    /**
     * Unscaled effects panel size. Width is the largest of the 112 minimum, the header (label,
     * 5-pixel gap, status text) plus padding, and each row's icon, gap, name and optional timer
     * plus padding. Height is padding, header line, header gap and 22 per effect; two effects with
     * line height 9 give 12+9+4+44 = 69.
     */
    private static WidgetSize measureEffects(class_310 client, VWidgetsConfig.WidgetState state) {
        if (client == null) {
            return new WidgetSize(EFFECT_MIN_WIDTH, 41);
        }

        List<WidgetRegistry.EffectInfo> effects = effectsForLayout(client);
        String status = WidgetRegistry.activeEffectCount(client) > 0
            ? WidgetRegistry.activeEffectCount(client) + " active"
            : "Preview";
        int headerWidth = client.field_1772.method_1727(WidgetRegistry.effectsLabel())
            + 5
            + client.field_1772.method_1727(status);
        int width = Math.max(EFFECT_MIN_WIDTH, headerWidth + PADDING_X * 2);

        for (WidgetRegistry.EffectInfo effect : effects) {
            int rowWidth = EFFECT_ICON_SIZE + EFFECT_ICON_TEXT_GAP + client.field_1772.method_1727(effect.name());
            // A null state counts as timers shown, so measuring without state errs on the wide
            // side.
            if (state == null || state.showEffectTimers) {
                rowWidth += 5 + client.field_1772.method_1727(effect.duration());
            }
            width = Math.max(width, rowWidth + PADDING_X * 2);
        }

        int height = PADDING_Y * 2
            + client.field_1772.field_2000
            + EFFECT_HEADER_GAP
            + effects.size() * EFFECT_ROW_HEIGHT;
        return new WidgetSize(width, height);
    }

    /**
     * Hidden in play when no effects are active. The background uses the measured size scaled to
     * screen pixels, while text and rows use the unscaled rawSize inside the scaled matrix. The
     * status text and timers are right-aligned against rawSize.width() - PADDING_X.
     */
    private static void renderEffects(
        class_332 context,
        class_310 client,
        VWidgetsConfig.WidgetState state,
        VWidgetsConfig config,
        boolean editing,
        int x,
        int y,
        float renderScale
    ) {
        List<WidgetRegistry.EffectInfo> activeEffects = WidgetRegistry.effects(client);
        if (activeEffects.isEmpty() && !editing) {
            return;
        }
        List<WidgetRegistry.EffectInfo> effects = activeEffects.isEmpty() ? effectsForLayout(client) : activeEffects;
        WidgetSize rawSize = measureEffects(client, state);
        int width = Math.round(rawSize.width() * renderScale);
        int height = Math.round(rawSize.height() * renderScale);
        boolean showBackground = state.useGlobalStyle ? config.showBackground : state.showBackground;
        boolean gradientBackground = state.useGlobalStyle ? config.gradientBackground : state.gradientBackground;
        int labelColor = state.useGlobalStyle ? config.accentColor : state.labelColor;
        int valueColor = state.useGlobalStyle ? config.textColor : state.valueColor;
        int backgroundColor = state.useGlobalStyle ? config.backgroundColor : state.panelColor;
        int gradientStart = state.useGlobalStyle ? config.gradientStartColor : state.gradientStartColor;
        int gradientEnd = state.useGlobalStyle ? config.gradientEndColor : state.gradientEndColor;
        boolean textShadow = state.useGlobalStyle ? config.textShadow : state.textShadow;

        if (showBackground) {
            if (gradientBackground) {
                drawHorizontalGradient(
                    context,
                    x,
                    y,
                    width,
                    height,
                    editing ? withAlpha(gradientStart, 204) : gradientStart,
                    editing ? withAlpha(gradientEnd, 204) : gradientEnd
                );
            } else {
                context.method_25294(x, y, x + width, y + height, editing ? withAlpha(backgroundColor, 204) : backgroundColor);
            }
            drawBorder(context, x, y, width, height, editing ? labelColor : withAlpha(labelColor, 85));
        }

        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0f);
        matrices.method_22905(renderScale, renderScale, 1.0f);
        context.method_51433(client.field_1772, WidgetRegistry.effectsLabel(), PADDING_X, PADDING_Y, labelColor, textShadow);
        String status = activeEffects.isEmpty() ? "Preview" : WidgetRegistry.activeEffectCount(client) + " active";
        int statusX = rawSize.width() - PADDING_X - client.field_1772.method_1727(status);
        context.method_51433(client.field_1772, status, statusX, PADDING_Y, withAlpha(valueColor, 184), false);

        int firstRowY = PADDING_Y + client.field_1772.field_2000 + EFFECT_HEADER_GAP;
        for (int index = 0; index < effects.size(); index++) {
            WidgetRegistry.EffectInfo effect = effects.get(index);
            int rowY = firstRowY + index * EFFECT_ROW_HEIGHT;
            // Effect colors are forced opaque by OR-ing in a full alpha byte, since the stored
            // color may lack one.
            int effectColor = 0xFF000000 | effect.color();
            context.method_25294(5, rowY, rawSize.width() - PADDING_X + 3, rowY + EFFECT_ICON_SIZE + 2, 0x24000000);
            context.method_25294(5, rowY, 7, rowY + EFFECT_ICON_SIZE + 2, effectColor);
            context.method_25294(8, rowY + 1, 8 + EFFECT_ICON_SIZE, rowY + 1 + EFFECT_ICON_SIZE, 0xFF000000 | effect.color());
            context.method_25294(11, rowY + 4, 11 + EFFECT_ICON_SIZE - EFFECT_ICON_SIZE / 3, rowY + EFFECT_ICON_SIZE - 2, 0xFFFFFFFF);
            // Centers text against the 18-pixel icon plus a 1-pixel nudge: with line height 9 that
            // is rowY + 5.
            int textY = rowY + (EFFECT_ICON_SIZE - client.field_1772.field_2000) / 2 + 1;
            int nameX = 5 + EFFECT_ICON_SIZE + EFFECT_ICON_TEXT_GAP + 3;
            context.method_51433(client.field_1772, effect.name(), nameX, textY, valueColor, textShadow);
            // Timers are drawn only when enabled; otherwise the space that measureEffects would
            // have added is also left out, because both read the same flag.
            if (state.showEffectTimers) {
                int timerColor = effectTimerColor(effect.remainingTicks(), labelColor, valueColor);
                int timerX = rawSize.width() - PADDING_X - client.field_1772.method_1727(effect.duration());
                context.method_51433(client.field_1772, effect.duration(), timerX, textY, timerColor, textShadow);
            }
        }
        matrices.method_22909();
    }

    /**
     * Returns the active effects, or an empty list when there are none.
     */
    private static List<WidgetRegistry.EffectInfo> effectsForLayout(class_310 client) {
        List<WidgetRegistry.EffectInfo> effects = WidgetRegistry.effects(client);
        if (!effects.isEmpty()) {
            return effects;
        }
        return List.of();
    }

    /**
     * A negative tick count uses the accent color; up to 200 ticks and up to 600 ticks each get a
     * fixed warning color; anything longer uses the default color.
     */
    private static int effectTimerColor(int remainingTicks, int accentColor, int defaultColor) {
        if (remainingTicks < 0) {
            return accentColor;
        }
        if (remainingTicks <= 200) {
            return 0xFFFF5555;
        }
        if (remainingTicks <= 600) {
            return 0xFFFFD166;
        }
        return defaultColor;
    }

    /**
     * Draws a flat panel with one-pixel highlight and shade edges on opposite sides, then the
     * border, then 27 slot frames starting 7 pixels in at an 18-pixel pitch.
     */
    private static void drawVanillaInventoryPanel(class_332 context, int borderColor) {
        context.method_25294(0, 0, INVENTORY_WIDTH, INVENTORY_HEIGHT, 0xFFC6C6C6);
        context.method_25294(0, 0, INVENTORY_WIDTH, 1, 0xFFFFFFFF);
        context.method_25294(0, 0, 1, INVENTORY_HEIGHT, 0xFFFFFFFF);
        context.method_25294(0, INVENTORY_HEIGHT - 1, INVENTORY_WIDTH, INVENTORY_HEIGHT, 0xFF555555);
        context.method_25294(INVENTORY_WIDTH - 1, 0, INVENTORY_WIDTH, INVENTORY_HEIGHT, 0xFF555555);
        drawBorder(context, 0, 0, INVENTORY_WIDTH, INVENTORY_HEIGHT, borderColor);

        for (int i = 0; i < INVENTORY_ROWS; i++) {
            for (int col = 0; col < INVENTORY_COLUMNS; col++) {
                int slotX = INVENTORY_PADDING + col * INVENTORY_SLOT_SIZE;
                int slotY = INVENTORY_PADDING + i * INVENTORY_SLOT_SIZE;
                drawVanillaSlot(context, slotX, slotY);
            }
        }
    }

    /**
     * Draws one bevelled slot: a base fill, two-pixel-offset edges in two shades on opposite
     * sides, then an inner fill from 2 to 17 that restores the center.
     */
    private static void drawVanillaSlot(class_332 context, int x, int y) {
        context.method_25294(x, y, x + INVENTORY_SLOT_SIZE, y + INVENTORY_SLOT_SIZE, 0xFF8B8B8B);
        context.method_25294(x + 1, y + 1, x + INVENTORY_SLOT_SIZE, y + 2, 0xFF373737);
        context.method_25294(x + 1, y + 1, x + 2, y + INVENTORY_SLOT_SIZE, 0xFF373737);
        context.method_25294(x + 1, y + INVENTORY_SLOT_SIZE - 1, x + INVENTORY_SLOT_SIZE, y + INVENTORY_SLOT_SIZE, 0xFFFFFFFF);
        context.method_25294(x + INVENTORY_SLOT_SIZE - 1, y + 1, x + INVENTORY_SLOT_SIZE, y + INVENTORY_SLOT_SIZE, 0xFFFFFFFF);
        context.method_25294(x + 2, y + 2, x + INVENTORY_SLOT_SIZE - 1, y + INVENTORY_SLOT_SIZE - 1, 0xFF8B8B8B);
    }

    /**
     * Returns exactly 27 stacks taken from inventory indices 9 to 35 in order, or an empty list
     * when there is no player.
     */
    private static List<class_1799> inventoryStacks(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return List.of();
        }

        List<class_1799> stacks = new ArrayList<>(INVENTORY_COLUMNS * INVENTORY_ROWS);
        class_1661 inventory = client.field_1724.method_31548();
        // Main inventory slots, skipping the hotbar (0-8).
        for (int index = 9; index < 36; index++) {
            stacks.add(inventory.method_5438(index));
        }
        return stacks;
    }

    /**
     * Builds key rectangles from live key state and draws each one inside a matrix translated to
     * the widget position and scaled, so key coordinates stay unscaled.
     */
    private static void renderKeystrokes(
        class_332 context,
        class_310 client,
        VWidgetsConfig.WidgetState state,
        VWidgetsConfig config,
        CpsTracker cpsTracker,
        int x,
        int y,
        float renderScale
    ) {
        List<KeystrokeKeyRect> keys = keystrokeKeyRects(client, state, cpsTracker);
        int labelColor = state.useGlobalStyle ? config.accentColor : state.labelColor;
        int valueColor = state.useGlobalStyle ? config.textColor : state.valueColor;
        int panelColor = state.useGlobalStyle ? config.backgroundColor : state.panelColor;
        boolean gradientBackground = state.useGlobalStyle ? config.gradientBackground : state.gradientBackground;
        int gradientStart = state.useGlobalStyle ? config.gradientStartColor : state.gradientStartColor;
        int gradientEnd = state.useGlobalStyle ? config.gradientEndColor : state.gradientEndColor;
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0f);
        matrices.method_22905(renderScale, renderScale, 1.0f);

        for (KeystrokeKeyRect key : keys) {
            drawKeyCap(context, client, key, labelColor, valueColor, panelColor, gradientBackground, gradientStart, gradientEnd);
        }
        matrices.method_22909();
    }

    /**
     * Clamps the preset to 0–9. The color alternates by parity: even presets use the accent color
     * and odd presets use the value color. Some presets add a second layer in a fixed accent
     * alpha. A custom crosshair bypasses the preset shapes but still uses the parity color.
     */
    private static void renderCrosshair(class_332 context, VWidgetsConfig.WidgetState state, VWidgetsConfig config, int x, int y, float renderScale) {
        int accent = state.useGlobalStyle ? config.accentColor : state.labelColor;
        int value = state.useGlobalStyle ? config.textColor : state.valueColor;
        int preset = Math.max(0, Math.min(9, state.crosshairPreset));
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0f);
        matrices.method_22905(renderScale, renderScale, 1.0f);

        int center = CROSSHAIR_SIZE / 2;
        int color = preset % 2 == 0 ? accent : value;
        int shadow = 0x88000000;

        if (state.customCrosshair) {
            renderCustomCrosshair(context, state, color, shadow);
            matrices.method_22909();
            return;
        }

        switch (preset) {
            case 0 -> drawPlusCrosshair(context, center, 4, 12, 1, color, shadow, false);
            case 1 -> drawPlusCrosshair(context, center, 5, 13, 1, color, shadow, true);
            case 2 -> drawPlusCrosshair(context, center, 6, 14, 2, color, shadow, false);
            case 3 -> drawCornerCrosshair(context, center, color, shadow);
            case 4 -> drawXCrosshair(context, center, color, shadow, false);
            case 5 -> drawXCrosshair(context, center, color, shadow, true);
            case 6 -> {
                drawPlusCrosshair(context, center, 7, 15, 1, color, shadow, true);
                drawRingDots(context, center, accent);
            }
            case 7 -> drawBoxCrosshair(context, center, color, shadow);
            case 8 -> {
                drawPlusCrosshair(context, center, 4, 11, 1, color, shadow, true);
                drawCornerCrosshair(context, center, withAlpha(accent, 204), 0);
            }
            default -> {
                drawXCrosshair(context, center, withAlpha(accent, 221), shadow, true);
                drawPlusCrosshair(context, center, 8, 14, 1, value, 0, true);
            }
        }
        matrices.method_22909();
    }

    /**
     * Reads the pattern as a 17×17 grid in row-major order; cell (row, column) is at index row×17
     * + column, so the string must hold at least 289 characters. Each '1' draws a 2×2 block with a
     * shadow, covering the 34-pixel box.
     */
    private static void renderCustomCrosshair(class_332 context, VWidgetsConfig.WidgetState state, int color, int shadow) {
        String pixels = state.customCrosshairPixels;
        for (int row = 0; row < 17; row++) {
            for (int column = 0; column < 17; column++) {
                if (pixels.charAt(row * 17 + column) != '1') {
                    continue;
                }
                int pixelX = column * 2;
                int pixelY = row * 2;
                drawCrosshairRect(context, pixelX, pixelY, 2, 2, shadow, color);
            }
        }
    }

    /**
     * With no bars while editing, a placeholder is shown. Otherwise x and y are clamped so the
     * scaled stack fits on screen. Then the translation maps the delegated drawing's top-left
     * point onto the widget; with a GUI width of 480 the shift is -(240 - 91) = -149 horizontally
     * and -3 vertically.
     */
    private static void renderBossBars(
        class_332 context,
        class_310 client,
        VWidgetsConfig.WidgetState state,
        VWidgetsConfig config,
        boolean editing,
        int x,
        int y,
        float renderScale
    ) {
        List<WidgetRegistry.BossBarInfo> bars = WidgetRegistry.bossBars(client);
        if (bars.isEmpty() && editing) {
            renderBossBarPlaceholder(context, client, state, config, x, y, renderScale);
            return;
        }

        x = Math.max(0, Math.min(x, context.method_51421() - Math.round(BOSS_BAR_WIDTH * renderScale)));
        y = Math.max(0, Math.min(y, context.method_51443() - Math.round(bossBarHeight(Math.max(1, bars.size())) * renderScale)));

        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0f);
        matrices.method_22905(renderScale, renderScale, 1.0f);
        // Shift the vanilla boss bar origin onto the widget position.
        matrices.method_46416(-(context.method_51421() / 2 - BOSS_BAR_WIDTH / 2), -BOSS_BAR_FIRST_TOP, 0.0f);
        client.field_1705.method_1740().method_1796(context);
        matrices.method_22909();
    }

    /**
     * Draws a title centered over a 182-pixel bar with a partly filled track from 1 to 122, all in
     * unscaled coordinates inside the scaled matrix.
     */
    private static void renderBossBarPlaceholder(
        class_332 context,
        class_310 client,
        VWidgetsConfig.WidgetState state,
        VWidgetsConfig config,
        int x,
        int y,
        float renderScale
    ) {
        int accent = state.useGlobalStyle ? config.accentColor : state.labelColor;
        int textColor = state.useGlobalStyle ? config.textColor : state.valueColor;
        boolean textShadow = state.useGlobalStyle ? config.textShadow : state.textShadow;
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0f);
        matrices.method_22905(renderScale, renderScale, 1.0f);

        String title = "BossBar Preview";
        context.method_51433(client.field_1772, title, (BOSS_BAR_WIDTH - client.field_1772.method_1727(title)) / 2, 0, textColor, textShadow);
        context.method_25294(0, 10, BOSS_BAR_WIDTH, 15, 0xEE1A1020);
        context.method_25294(1, 11, BOSS_BAR_WIDTH - 1, 14, 0xFF32133F);
        context.method_25294(1, 11, 122, 14, accent);
        drawBorder(context, 0, 10, BOSS_BAR_WIDTH, 5, withAlpha(accent, 204));
        matrices.method_22909();
    }

    /**
     * Draws provider lines with no background, each starting at x 0 and stepping by line height
     * plus LINE_GAP, matching measureActionBar. With no lines, play shows nothing and editing
     * shows a placeholder panel.
     */
    private static void renderActionBar(
        class_332 context,
        class_310 client,
        WidgetDefinition definition,
        VWidgetsConfig.WidgetState state,
        VWidgetsConfig config,
        CpsTracker cpsTracker,
        boolean editing,
        int x,
        int y,
        float renderScale
    ) {
        List<String> lines = definition.provider().lines(client, cpsTracker);
        if (lines.isEmpty()) {
            if (editing) {
                renderPlaceholder(context, client, definition.title(), state, config, true, x, y, renderScale);
            }
            return;
        }

        int valueColor = state.useGlobalStyle ? config.textColor : state.valueColor;
        boolean textShadow = state.useGlobalStyle ? config.textShadow : state.textShadow;
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0f);
        matrices.method_22905(renderScale, renderScale, 1.0f);
        int textY = 0;
        for (String line : lines) {
            context.method_51433(client.field_1772, line, 0, textY, valueColor, textShadow);
            textY += client.field_1772.field_2000 + LINE_GAP;
        }
        matrices.method_22909();
    }

    /**
     * Falls back to the provider text when the accessor is unavailable, there is no tick counter,
     * the message time is not positive or there is no message. Otherwise x is clamped to the
     * scaled message width and y to one scaled line height. The matrix is then shifted so the
     * default message origin (centered horizontally, 68 above the bottom) lands on (x, y).
     */
    private static void renderVanillaActionBarAt(
        class_332 context,
        class_310 client,
        WidgetDefinition definition,
        VWidgetsConfig.WidgetState state,
        VWidgetsConfig config,
        CpsTracker cpsTracker,
        class_9779 tickCounter,
        int x,
        int y,
        float renderScale
    ) {
        if (client.field_1705 instanceof GuiAccessor accessor) {
            if (tickCounter == null || accessor.vwidgets$overlayMessageTime() <= 0 || accessor.vwidgets$overlayMessageString() == null) {
                renderActionBar(context, client, definition, state, config, cpsTracker, false, x, y, renderScale);
                return;
            }

            int messageWidth = Math.max(1, client.field_1772.method_27525(accessor.vwidgets$overlayMessageString()));
            int defaultLeft = context.method_51421() / 2 - messageWidth / 2;
            int defaultTop = context.method_51443() - ACTION_BAR_TOP_OFFSET;
            x = Math.max(0, Math.min(x, context.method_51421() - Math.round(messageWidth * renderScale)));
            y = Math.max(0, Math.min(y, context.method_51443() - Math.round(client.field_1772.field_2000 * renderScale)));
            class_4587 matrices = context.method_51448();
            matrices.method_22903();
            matrices.method_46416(x, y, 0.0f);
            matrices.method_22905(renderScale, renderScale, 1.0f);
            matrices.method_46416(-defaultLeft, -defaultTop, 0.0f);
            withVanillaActionBar(() -> accessor.vwidgets$renderOverlayMessage(context, tickCounter));
            matrices.method_22909();
            return;
        }

        renderActionBar(context, client, definition, state, config, cpsTracker, false, x, y, renderScale);
    }

    /**
     * Sets the flag for the duration of action and restores the earlier value even if action
     * throws, so nested calls keep a correct value.
     */
    private static void withVanillaActionBar(Runnable action) {
        boolean previous = renderingVanillaActionBar;
        renderingVanillaActionBar = true;
        try {
            action.run();
        } finally {
            renderingVanillaActionBar = previous;
        }
    }

    /**
     * With an objective and the accessor, the sidebar is drawn by the delegated call and
     * translated so its default top-left lands on the widget. Default left is GUI width -
     * contentWidth - 5. For GUI height 270, line height 9 and 5 rows, default bottom is 135 + 15 =
     * 150 and default top is 150 - 45 - 9 - 1 = 95.
     */
    private static void renderScoreboard(
        class_332 context,
        class_310 client,
        WidgetDefinition definition,
        VWidgetsConfig.WidgetState state,
        VWidgetsConfig config,
        boolean editing,
        int x,
        int y,
        float renderScale
    ) {
        class_266 objective = sidebarObjective(client);
        if (objective == null) {
            if (editing) {
                renderPlaceholder(context, client, definition.title(), state, config, true, x, y, renderScale);
            }
            return;
        }

        if (client.field_1705 instanceof GuiAccessor accessor) {
            ScoreboardMetrics metrics = scoreboardMetrics(client, objective);
            int defaultLeft = context.method_51421() - metrics.contentWidth() - 5;
            int defaultBottom = context.method_51443() / 2
                + client.field_1772.field_2000 * metrics.rowCount() / 3;
            int defaultTop = defaultBottom - client.field_1772.field_2000 * metrics.rowCount() - client.field_1772.field_2000 - 1;
            class_4587 matrices = context.method_51448();
            matrices.method_22903();
            matrices.method_46416(x, y, 0.0f);
            matrices.method_22905(renderScale, renderScale, 1.0f);
            matrices.method_46416(-defaultLeft, -defaultTop, 0.0f);
            accessor.vwidgets$displayScoreboardSidebar(context, objective);
            matrices.method_22909();
            return;
        }

        if (editing) {
            renderPlaceholder(context, client, definition.title(), state, config, true, x, y, renderScale);
        }
    }

    /**
     * Returns null without a world or player. It looks up the team via scoreboard.method_1164 with
     * client.field_1724.method_5820(). When a team is found, its method_1202 value picks a slot
     * through class_8646.method_52622, and the objective there takes priority. Otherwise the
     * objective in class_8646.field_45157 is returned, which may itself be null.
     */
    private static class_266 sidebarObjective(class_310 client) {
        if (client == null || client.field_1687 == null || client.field_1724 == null) {
            return null;
        }
        class_269 scoreboard = client.field_1687.method_8428();
        class_266 objective = null;
        class_268 team = scoreboard.method_1164(client.field_1724.method_5820());
        if (team != null) {
            class_8646 slot = class_8646.method_52622(team.method_1202());
            if (slot != null) {
                objective = scoreboard.method_1189(slot);
            }
        }
        return objective == null ? scoreboard.method_1189(class_8646.field_45157) : objective;
    }

    /**
     * Measures like a sidebar: width is the widest of the objective title and each row's name
     * plus, when the score text has width, a colon and the score. Entries with method_55385 true
     * are skipped, and counting stops at 15 rows. Height is rows × line height + line height + 1,
     * so 5 rows at 9 give 55; the visual width adds 4.
     */
    private static ScoreboardMetrics scoreboardMetrics(class_310 client, class_266 objective) {
        class_269 scoreboard = objective.method_1117();
        class_9022 numberFormat = objective.method_55380(class_9025.field_47567);
        int separatorWidth = client.field_1772.method_1727(":");
        int contentWidth = client.field_1772.method_27525(objective.method_1114());
        int rowCount = 0;
        Collection<class_9011> entries = scoreboard.method_1184(objective);
        for (class_9011 entry : entries) {
            if (entry.method_55385()) {
                continue;
            }
            class_268 team = scoreboard.method_1164(entry.comp_2127());
            class_2561 name = class_268.method_1142(team, entry.method_55387());
            class_2561 score = entry.method_55386(numberFormat);
            int scoreWidth = client.field_1772.method_27525(score);
            int lineWidth = client.field_1772.method_27525(name) + (scoreWidth > 0 ? separatorWidth + scoreWidth : 0);
            contentWidth = Math.max(contentWidth, lineWidth);
            rowCount++;
            if (rowCount >= 15) {
                break;
            }
        }
        return new ScoreboardMetrics(
            contentWidth,
            contentWidth + 4,
            (client.field_1772.field_2000 * rowCount) + client.field_1772.field_2000 + 1,
            rowCount
        );
    }

    /**
     * Height of a stack of bars: 15 for the first and 19 for each further bar. Zero or negative
     * counts are treated as 1.
     */
    private static int bossBarHeight(int rows) {
        int safeRows = Math.max(1, rows);
        return 15 + (safeRows - 1) * BOSS_BAR_ROW_HEIGHT;
    }

    /**
     * Draws a title panel sized to the label plus padding. The background and border are drawn in
     * screen space using scaled sizes, and the label is drawn inside the scaled matrix. Every
     * caller passes editing true, so the background is always shown.
     */
    private static void renderPlaceholder(
        class_332 context,
        class_310 client,
        String label,
        VWidgetsConfig.WidgetState state,
        VWidgetsConfig config,
        boolean editing,
        int x,
        int y,
        float renderScale
    ) {
        int width = client.field_1772.method_1727(label) + PADDING_X * 2;
        int height = client.field_1772.field_2000 + PADDING_Y * 2;
        int labelColor = state.useGlobalStyle ? config.accentColor : state.labelColor;
        int backgroundColor = state.useGlobalStyle ? config.backgroundColor : state.panelColor;
        if (editing) {
            context.method_25294(x, y, x + Math.round(width * renderScale), y + Math.round(height * renderScale), withAlpha(backgroundColor, 204));
            drawBorder(context, x, y, Math.round(width * renderScale), Math.round(height * renderScale), labelColor);
        }
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0f);
        matrices.method_22905(renderScale, renderScale, 1.0f);
        context.method_51433(client.field_1772, label, PADDING_X, PADDING_Y, labelColor, true);
        matrices.method_22909();
    }

    /**
     * Draws four arms of thickness pixels, leaving gap pixels clear on each side of the center.
     * With center 17, gap 4 and length 12, the top arm covers rows 5 to 12 and the bottom arm rows
     * 22 to 29. Thickness 2 starts each arm at center - 1. The dot adds the single center pixel.
     */
    private static void drawPlusCrosshair(class_332 context, int center, int gap, int length, int thickness, int color, int shadow, boolean dot) {
        drawCrosshairRect(context, center - thickness / 2, center - length, thickness, length - gap, shadow, color);
        drawCrosshairRect(context, center - thickness / 2, center + gap + 1, thickness, length - gap, shadow, color);
        drawCrosshairRect(context, center - length, center - thickness / 2, length - gap, thickness, shadow, color);
        drawCrosshairRect(context, center + gap + 1, center - thickness / 2, length - gap, thickness, shadow, color);
        if (dot) {
            drawCrosshairRect(context, center, center, 1, 1, shadow, color);
        }
    }

    /**
     * Draws four corner brackets at ±10 from the center, each leg 7 pixels long. The right and
     * bottom legs start at offset - size + 1 so they end exactly on the corner pixel.
     */
    private static void drawCornerCrosshair(class_332 context, int center, int color, int shadow) {
        int size = 7;
        int offset = 10;
        drawCrosshairRect(context, center - offset, center - offset, size, 1, shadow, color);
        drawCrosshairRect(context, center - offset, center - offset, 1, size, shadow, color);
        drawCrosshairRect(context, center + offset - size + 1, center - offset, size, 1, shadow, color);
        drawCrosshairRect(context, center + offset, center - offset, 1, size, shadow, color);
        drawCrosshairRect(context, center - offset, center + offset, size, 1, shadow, color);
        drawCrosshairRect(context, center - offset, center + offset - size + 1, 1, size, shadow, color);
        drawCrosshairRect(context, center + offset - size + 1, center + offset, size, 1, shadow, color);
        drawCrosshairRect(context, center + offset, center + offset - size + 1, 1, size, shadow, color);
    }

    /**
     * Draws both diagonals pixel by pixel from -10 to 10, skipping offsets with absolute value
     * below 4. This gives 14 pixels per diagonal around an empty center of 7×7, with an optional
     * center dot.
     */
    private static void drawXCrosshair(class_332 context, int center, int color, int shadow, boolean dot) {
        for (int i = -10; i <= 10; i++) {
            if (Math.abs(i) < 4) {
                continue;
            }
            drawCrosshairRect(context, center + i, center + i, 1, 1, shadow, color);
            drawCrosshairRect(context, center + i, center - i, 1, 1, shadow, color);
        }
        if (dot) {
            drawCrosshairRect(context, center, center, 1, 1, shadow, color);
        }
    }

    /**
     * Draws a 13×13 outline whose edges sit 6 pixels from the center in each direction, plus the
     * center pixel.
     */
    private static void drawBoxCrosshair(class_332 context, int center, int color, int shadow) {
        int x = center - 6;
        int y = center - 6;
        drawCrosshairRect(context, x, y, 13, 1, shadow, color);
        drawCrosshairRect(context, x, y + 12, 13, 1, shadow, color);
        drawCrosshairRect(context, x, y, 1, 13, shadow, color);
        drawCrosshairRect(context, x + 12, y, 1, 13, shadow, color);
        drawCrosshairRect(context, center, center, 1, 1, shadow, color);
    }

    /**
     * Draws four unshadowed single pixels at the diagonal offsets ±3 around the center.
     */
    private static void drawRingDots(class_332 context, int center, int color) {
        drawCrosshairRect(context, center - 3, center - 3, 1, 1, 0, color);
        drawCrosshairRect(context, center + 3, center - 3, 1, 1, 0, color);
        drawCrosshairRect(context, center - 3, center + 3, 1, 1, 0, color);
        drawCrosshairRect(context, center + 3, center + 3, 1, 1, 0, color);
    }

    /**
     * The shadow copy, offset by (1,1), is drawn first so the main rectangle covers its overlap.
     * Passing a shadow with zero alpha, as the value 0 does, skips it.
     */
    private static void drawCrosshairRect(class_332 context, int x, int y, int width, int height, int shadow, int color) {
        if ((shadow >>> 24) > 0) {
            context.method_25294(x + 1, y + 1, x + width + 1, y + height + 1, shadow);
        }
        context.method_25294(x, y, x + width, y + height, color);
    }

    /**
     * Returns the default row layout unless freeKeystrokeLayout is set. In that case each key
     * takes its saved position from keyLayouts by id, clamped to at least 0, and keys with no
     * saved entry keep their default spot. Sizes, labels and pressed state are unchanged.
     */
    public static List<KeystrokeKeyRect> keystrokeKeyRects(
        class_310 client,
        VWidgetsConfig.WidgetState state,
        CpsTracker cpsTracker
    ) {
        List<KeyRow> rows = keystrokeRows(client, state, cpsTracker);
        List<KeystrokeKeyRect> defaults = defaultKeystrokeKeyRects(rows);
        if (!state.freeKeystrokeLayout) {
            return defaults;
        }

        List<KeystrokeKeyRect> keys = new ArrayList<>();
        for (KeystrokeKeyRect key : defaults) {
            VWidgetsConfig.KeyLayoutState layout = state.keyLayouts.get(key.id());
            int x = layout == null ? key.x() : Math.max(0, layout.x);
            int y = layout == null ? key.y() : Math.max(0, layout.y);
            keys.add(key.moveTo(x, y));
        }
        return keys;
    }

    /**
     * Stacks rows top to bottom with KEY_GAP between them and centers each row within the widest
     * one. With a W row (24) over an A S D row (80), W sits at x 28 and the second row at y 28.
     */
    private static List<KeystrokeKeyRect> defaultKeystrokeKeyRects(List<KeyRow> rows) {
        List<KeystrokeKeyRect> keys = new ArrayList<>();
        int width = 0;
        for (KeyRow row : rows) {
            width = Math.max(width, row.width());
        }

        int currentY = 0;
        for (KeyRow row : rows) {
            int currentX = (width - row.width()) / 2;
            for (KeyCap key : row.keys()) {
                keys.add(new KeystrokeKeyRect(key.id(), key.label(), currentX, currentY, key.width(), row.height(), key.pressed(), key.subLabel()));
                currentX += key.width() + KEY_GAP;
            }
            currentY += row.height() + KEY_GAP;
        }
        return keys;
    }

    /**
     * Draws a cap: offset shadow, fill, two inner highlight lines, border, then the label and
     * optional sublabel. Pressed keys use the label color at alpha 230 and never the gradient.
     * Unpressed keys blend the panel color toward a fixed color by 0.24, or use the gradient when
     * enabled. The label is vertically centered when there is no sublabel and sits at y + 4
     * otherwise.
     */
    private static void drawKeyCap(
        class_332 context,
        class_310 client,
        KeystrokeKeyRect key,
        int labelColor,
        int valueColor,
        int panelColor,
        boolean gradientBackground,
        int gradientStart,
        int gradientEnd
    ) {
        int x = key.x();
        int y = key.y();
        int width = key.width();
        int height = key.height();
        int shadow = key.pressed() ? withAlpha(labelColor, 85) : 0x66000000;
        int fill = key.pressed()
            ? withAlpha(labelColor, 230)
            : blend(withAlpha(panelColor, 226), 0xFF161A20, 0.24f);
        int border = key.pressed() ? 0xFFFFFFFF : withAlpha(labelColor, 114);
        context.method_25294(x + 1, y + 2, x + width + 1, y + height + 2, shadow);
        if (!key.pressed() && gradientBackground) {
            drawHorizontalGradient(context, x, y, width, height, withAlpha(gradientStart, 226), withAlpha(gradientEnd, 226));
        } else {
            context.method_25294(x, y, x + width, y + height, fill);
        }
        context.method_25294(x + 2, y + 2, x + width - 2, y + 3, key.pressed() ? 0x55FFFFFF : 0x224D57F0);
        context.method_25294(x + 2, y + height - 3, x + width - 2, y + height - 2, key.pressed() ? 0x66FFFFFF : withAlpha(labelColor, 68));
        drawBorder(context, x, y, width, height, border);

        int textColor = key.pressed() ? 0xFFFFFFFF : valueColor;
        int labelX = x + (width - client.field_1772.method_1727(key.label())) / 2;
        int labelY = y + (key.subLabel().isEmpty() ? (height - client.field_1772.field_2000) / 2 : 4);
        context.method_51433(client.field_1772, key.label(), labelX, labelY, textColor, true);

        if (!key.subLabel().isEmpty()) {
            int subX = x + (width - client.field_1772.method_1727(key.subLabel())) / 2;
            context.method_51433(client.field_1772, key.subLabel(), subX, y + height - client.field_1772.field_2000 - 3, key.pressed() ? 0xFFEAFDF8 : 0xFFB8BBC4, false);
        }
    }

    /**
     * Builds rows in a fixed order: number keys, action keys, W, A S D, mouse buttons (30 tall),
     * then modifiers. Empty rows are dropped. If every key is hidden, a single unpressed KEYS cap
     * is returned, so the widget never measures empty.
     */
    private static List<KeyRow> keystrokeRows(class_310 client, VWidgetsConfig.WidgetState state, CpsTracker cpsTracker) {
        List<KeyRow> rows = new ArrayList<>();

        KeyRow numbers = new KeyRow();
        if (state.showKey1) {
            numbers.add(new KeyCap("1", "1", KEY_SIZE, keyDown(client, GLFW.GLFW_KEY_1), ""));
        }
        if (state.showKey2) {
            numbers.add(new KeyCap("2", "2", KEY_SIZE, keyDown(client, GLFW.GLFW_KEY_2), ""));
        }
        if (state.showKey3) {
            numbers.add(new KeyCap("3", "3", KEY_SIZE, keyDown(client, GLFW.GLFW_KEY_3), ""));
        }
        if (state.showKey4) {
            numbers.add(new KeyCap("4", "4", KEY_SIZE, keyDown(client, GLFW.GLFW_KEY_4), ""));
        }
        if (state.showKey5) {
            numbers.add(new KeyCap("5", "5", KEY_SIZE, keyDown(client, GLFW.GLFW_KEY_5), ""));
        }
        addIfNotEmpty(rows, numbers);

        KeyRow actions = new KeyRow();
        if (state.showKeyTab) {
            actions.add(new KeyCap("TAB", "TAB", MODIFIER_KEY_WIDTH, keyDown(client, GLFW.GLFW_KEY_TAB), ""));
        }
        if (state.showKeyQ) {
            actions.add(new KeyCap("Q", "Q", KEY_SIZE, keyDown(client, GLFW.GLFW_KEY_Q), ""));
        }
        if (state.showKeyE) {
            actions.add(new KeyCap("E", "E", KEY_SIZE, keyDown(client, GLFW.GLFW_KEY_E), ""));
        }
        if (state.showKeyR) {
            actions.add(new KeyCap("R", "R", KEY_SIZE, keyDown(client, GLFW.GLFW_KEY_R), ""));
        }
        if (state.showKeyF) {
            actions.add(new KeyCap("F", "F", KEY_SIZE, keyDown(client, GLFW.GLFW_KEY_F), ""));
        }
        if (state.showKeyC) {
            actions.add(new KeyCap("C", "C", KEY_SIZE, keyDown(client, GLFW.GLFW_KEY_C), ""));
        }
        if (state.showKeyX) {
            actions.add(new KeyCap("X", "X", KEY_SIZE, keyDown(client, GLFW.GLFW_KEY_X), ""));
        }
        if (state.showKeyZ) {
            actions.add(new KeyCap("Z", "Z", KEY_SIZE, keyDown(client, GLFW.GLFW_KEY_Z), ""));
        }
        addIfNotEmpty(rows, actions);

        KeyRow top = new KeyRow();
        if (state.showKeyW) {
            top.add(new KeyCap("W", "W", KEY_SIZE, keyDown(client, GLFW.GLFW_KEY_W), ""));
        }
        addIfNotEmpty(rows, top);

        KeyRow movement = new KeyRow();
        if (state.showKeyA) {
            movement.add(new KeyCap("A", "A", KEY_SIZE, keyDown(client, GLFW.GLFW_KEY_A), ""));
        }
        if (state.showKeyS) {
            movement.add(new KeyCap("S", "S", KEY_SIZE, keyDown(client, GLFW.GLFW_KEY_S), ""));
        }
        if (state.showKeyD) {
            movement.add(new KeyCap("D", "D", KEY_SIZE, keyDown(client, GLFW.GLFW_KEY_D), ""));
        }
        addIfNotEmpty(rows, movement);

        if (state.showMouseButtons) {
            KeyRow mouse = new KeyRow(30);
            // CPS sublabels need both the option and a tracker. measureKeystrokes passes no
            // tracker, so sublabels are empty there; that does not change the rectangle sizes.
            String leftCps = state.showMouseCps && cpsTracker != null ? cpsTracker.leftClicksPerSecond() + " CPS" : "";
            String rightCps = state.showMouseCps && cpsTracker != null ? cpsTracker.rightClicksPerSecond() + " CPS" : "";
            if (state.showMouseLeft) {
                mouse.add(new KeyCap("LMB", "LMB", MOUSE_KEY_WIDTH, cpsTracker != null && cpsTracker.leftMouseDown(), leftCps));
            }
            if (state.showMouseRight) {
                mouse.add(new KeyCap("RMB", "RMB", MOUSE_KEY_WIDTH, cpsTracker != null && cpsTracker.rightMouseDown(), rightCps));
            }
            addIfNotEmpty(rows, mouse);
        }

        KeyRow modifiers = new KeyRow();
        if (state.showKeyShift) {
            // The modifier caps count as pressed when either the left or the right key is held.
            modifiers.add(new KeyCap("SHIFT", "SHIFT", MODIFIER_KEY_WIDTH, keyDown(client, GLFW.GLFW_KEY_LEFT_SHIFT) || keyDown(client, GLFW.GLFW_KEY_RIGHT_SHIFT), ""));
        }
        if (state.showKeySpace) {
            modifiers.add(new KeyCap("SPACE", "SPACE", SPACE_KEY_WIDTH, keyDown(client, GLFW.GLFW_KEY_SPACE), ""));
        }
        if (state.showKeyCtrl) {
            modifiers.add(new KeyCap("CTRL", "CTRL", MODIFIER_KEY_WIDTH, keyDown(client, GLFW.GLFW_KEY_LEFT_CONTROL) || keyDown(client, GLFW.GLFW_KEY_RIGHT_CONTROL), ""));
        }
        addIfNotEmpty(rows, modifiers);

        if (rows.isEmpty()) {
            KeyRow fallback = new KeyRow();
            fallback.add(new KeyCap("KEYS", "KEYS", MOUSE_KEY_WIDTH, false, ""));
            rows.add(fallback);
        }
        return rows;
    }

    /**
     * Interpolates linearly per channel, alpha included, after clamping amount to 0–1. For
     * example, alpha 226 toward 255 at 0.24 gives round(171.76 + 61.2) = 233.
     */
    private static int blend(int first, int second, float amount) {
        float clamped = Math.max(0.0f, Math.min(1.0f, amount));
        int a = Math.round(((first >>> 24) & 0xFF) * (1.0f - clamped) + ((second >>> 24) & 0xFF) * clamped);
        int r = Math.round(((first >>> 16) & 0xFF) * (1.0f - clamped) + ((second >>> 16) & 0xFF) * clamped);
        int g = Math.round(((first >>> 8) & 0xFF) * (1.0f - clamped) + ((second >>> 8) & 0xFF) * clamped);
        int b = Math.round((first & 0xFF) * (1.0f - clamped) + (second & 0xFF) * clamped);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static void addIfNotEmpty(List<KeyRow> rows, KeyRow row) {
        if (!row.keys().isEmpty()) {
            rows.add(row);
        }
    }

    /**
     * Polls GLFW directly on the window handle, so it reports the physical key regardless of
     * bindings. It returns false when there is no client or window, which is what measurement
     * relies on.
     */
    private static boolean keyDown(class_310 client, int key) {
        return client != null
            && client.method_22683() != null
            && GLFW.glfwGetKey(client.method_22683().method_4490(), key) == GLFW.GLFW_PRESS;
    }

    @Environment(EnvType.CLIENT)
    private record KeyCap(String id, String label, int width, boolean pressed, String subLabel) {
    }

    @Environment(EnvType.CLIENT)
    private record ScoreboardMetrics(int contentWidth, int visualWidth, int visualHeight, int rowCount) {
    }

    @Environment(EnvType.CLIENT)
    private record EquipmentPlacement(int slotX, int slotY, int textX, int textY) {
    }

    @Environment(EnvType.CLIENT)
    private static final class KeyRow {
        private final List<KeyCap> keys = new ArrayList<>();
        private final int height;

        KeyRow() {
            this(KEY_SIZE);
        }

        KeyRow(int height) {
            this.height = height;
        }

        void add(KeyCap key) {
            keys.add(key);
        }

        List<KeyCap> keys() {
            return keys;
        }

        /**
         * Sums cap widths plus KEY_GAP between neighbours, and returns 0 for an empty row. Three
         * 24-pixel caps give 80.
         */
        int width() {
            if (keys.isEmpty()) {
                return 0;
            }
            int width = KEY_GAP * (keys.size() - 1);
            for (KeyCap key : keys) {
                width += key.width();
            }
            return width;
        }

        int height() {
            return height;
        }
    }

    @Environment(EnvType.CLIENT)
    public record KeystrokeKeyRect(String id, String label, int x, int y, int width, int height, boolean pressed, String subLabel) {
        public int right() {
            return x + width;
        }

        public int bottom() {
            return y + height;
        }

        /**
         * Returns a copy at the new position with every other field kept, which is how free-layout
         * offsets are applied.
         */
        KeystrokeKeyRect moveTo(int nextX, int nextY) {
            return new KeystrokeKeyRect(id, label, nextX, nextY, width, height, pressed, subLabel);
        }
    }
}
