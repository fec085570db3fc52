package de.mivonex.vwidgets.screen;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.FirstPersonOverlaySettings;
import de.mivonex.vwidgets.hud.HudWidgetRenderer;
import de.mivonex.vwidgets.hud.WidgetDefinition;
import de.mivonex.vwidgets.hud.WidgetRegistry;
import de.mivonex.vwidgets.hud.WidgetSize;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

// Drawing code for the widget library sidebar, the profile list, the preview canvas, the selection hint and the
// context menu.
@Environment(EnvType.CLIENT)
public final class VWidgetsScreen extends class_437 {
    private static final String[] CATEGORY_FILTERS = {"All", "PvP", "Info", "System", "Vanilla"};
    private static final int SIDEBAR_PADDING = 10;
    private static final int SEARCH_BOX_H = 18;
    private static final int GAP_TIGHT = 4;

    private static final int COL_PANEL = -15066598;
    private static final int COL_HEADER = -14408668;
    private static final int COL_PANEL_SOFT = -14671840;
    private static final int COL_BORDER = -12829636;
    private static final int COL_ROW_HOVER = -13619152;
    private static final int COL_FIELD_BG = -14342875;
    private static final int COL_TEXT_BRIGHT = -855310;
    private static final int COL_TEXT = -5197648;
    private static final int COL_CANVAS_BORDER = -16185079;

    @Environment(EnvType.CLIENT)
    private record WidgetRect(int x, int y, int width, int height) {
        int right() { return x + width; }
        int bottom() { return y + height; }
    }

    private WidgetDefinition selected;
    private WidgetDefinition dragging;
    private WidgetDefinition resizing;
    private WidgetDefinition contextWidget;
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
    private class_342 searchBox;
    private boolean settingsOpen;
    private class_342 profileBox;
    private int libraryScroll;
    private int snapGuideX = -1;
    private int snapGuideY = -1;
    private String draggingKeystrokeKey;
    private String categoryFilter = "All";
    private boolean activeOnly;

    private void drawLibrary(class_332 context, int mouseX, int mouseY) {
        fillPanel(context, sidebarX, sidebarY, sidebarW, sidebarH, COL_PANEL, COL_BORDER);
        context.method_25294(sidebarX + 1, sidebarY + 1, sidebarX + sidebarW - 1, sidebarY + 1 + 38, COL_PANEL_SOFT);
        context.method_25294(sidebarX + 1, sidebarY + 38, sidebarX + sidebarW - 1, sidebarY + 40, VWidgetsClient.config().accentColor);
        context.method_51433(field_22793, "VWidgets", sidebarX + 10, sidebarY + 10, COL_TEXT_BRIGHT, false);
        context.method_51433(field_22793, "HUD EDITOR", sidebarX + 10, sidebarY + 23, -9145228, false);

        int searchX = searchBoxX();
        int searchY = searchBoxY();
        fillPanel(context, searchX, searchY, 104, SEARCH_BOX_H, searchBox != null && searchBox.method_25370() ? COL_ROW_HOVER : COL_FIELD_BG, searchBox != null && searchBox.method_25370() ? VWidgetsClient.config().accentColor : -12829636);
        drawUndoToolButton(context, undoButtonX(), searchY, mouseX, mouseY);
        drawLockToolButton(context, lockButtonX(), searchY, mouseX, mouseY);
        drawColorToolButton(context, colorButtonX(), searchY, mouseX, mouseY);
        drawGridToolButton(context, gridButtonX(), searchY, mouseX, mouseY);
        drawToolbarTooltip(context, mouseX, mouseY);

        if (settingsOpen) {
            drawSettingsPage(context, mouseX, mouseY);
            return;
        }

        int y = sidebarY + 52;
        drawProfileQuickAccess(context, y, mouseX, mouseY);

        drawCategoryFilters(context, categoryFiltersY(), mouseX, mouseY);

        y = libraryListHeaderY();
        context.method_51433(field_22793, "HUD Modules", sidebarX + 10, y, COL_TEXT_BRIGHT, true);
        context.method_51433(field_22793, activeCount() + " active / " + VWidgetsClient.widgets().definitions().size() + " total", sidebarX + 10, y + 11, -5197648, false);
        drawActiveOnlyButton(context, y - 3, mouseX, mouseY);
        y = libraryListStartY();

        int listBottom = libraryListBottomY();
        int columns = 1;
        int cardW = (sidebarW - SIDEBAR_PADDING * 2 - 2 * (columns - 1)) / columns;
        List<WidgetDefinition> definitions = filteredDefinitions();
        context.method_44379(sidebarX + SIDEBAR_PADDING, y - 4, sidebarX + sidebarW - SIDEBAR_PADDING, listBottom);
        for (int i = 0; i < definitions.size(); i++) {
            WidgetDefinition definition = definitions.get(i);
            int column = i % columns;
            int row = i / columns;
            int x = sidebarX + SIDEBAR_PADDING + column * (cardW + 2);
            int cardY = y + row * 27 - libraryScroll;
            if (cardY + 25 >= y - 4 && cardY <= listBottom) {
                drawWidgetCard(context, definition, x, cardY, cardW, mouseX, mouseY);
            }
        }
        context.method_44380();

        if (definitions.isEmpty()) {
            context.method_51433(field_22793, activeOnly ? "No active widgets found" : "No widgets found", sidebarX + SIDEBAR_PADDING, y + 8, -9145228, false);
        }

        int footerY = sidebarY + sidebarH - 35;
        context.method_25294(sidebarX + SIDEBAR_PADDING, footerY, sidebarX + sidebarW - SIDEBAR_PADDING, footerY + 1, 624575312);
        context.method_51433(field_22793, "VWidgets " + VWidgetsClient.versionName(), sidebarX + SIDEBAR_PADDING, footerY + 8, -5197648, false);
        String keyName = VWidgetsClient.openMenuKeyName();
        context.method_51433(field_22793, keyName, sidebarX + sidebarW - SIDEBAR_PADDING - field_22793.method_1727(keyName), footerY + 8, -5197648, false);
    }

    private void drawProfileQuickAccess(class_332 context, int y, int mouseX, int mouseY) {
        context.method_51433(field_22793, "Profiles", sidebarX + 10, y, -855310, true);

        int inputX = profileCreateX();
        int inputY = profileCreateY();
        fillPanel(context, inputX, inputY, profileCreateInputW(), 18, profileBox != null && profileBox.method_25370() ? COL_ROW_HOVER : COL_FIELD_BG, profileBox != null && profileBox.method_25370() ? VWidgetsClient.config().accentColor : -12829636);
        drawMiniButton(context, "+", profileCreateAddX(), inputY, 22, true, mouseX, mouseY);

        int startY = profileRowsStartY();
        List<String> profiles = profileNames();
        if (profiles.isEmpty()) {
            context.method_51433(field_22793, "No profiles yet", sidebarX + 10, startY + 7, -9145228, false);
            return;
        }

        for (int i = 0; i < profiles.size(); i++) {
            String preset = profiles.get(i);
            int rowY = startY + i * 27;
            drawProfileButton(context, preset, sidebarX + 10, rowY, sidebarW - 20, mouseX, mouseY);
        }
        drawProfileTooltip(context, mouseX, mouseY);
    }

    private void drawProfileButton(class_332 context, String preset, int x, int y, int width, int mouseX, int mouseY) {
        boolean saved = VWidgetsClient.config().hasLayoutPreset(preset);
        boolean active = VWidgetsClient.config().isLayoutPresetActive(preset);
        int buttonSize = 22;
        int gap = 5;
        int mainW = width - buttonSize * 2 - gap * 2;
        boolean mainHover = inside(mouseX, mouseY, x, y, mainW, 22);
        int saveX = x + mainW + gap;
        int deleteX = saveX + buttonSize + gap;
        boolean saveHover = inside(mouseX, mouseY, saveX, y, buttonSize, 22);
        boolean deleteHover = inside(mouseX, mouseY, deleteX, y, buttonSize, 22);
        int accent = VWidgetsClient.config().accentColor;
        int mainFill = active ? -13290192 : mainHover ? COL_ROW_HOVER : COL_FIELD_BG;
        int saveFill = saveHover ? COL_ROW_HOVER : COL_FIELD_BG;
        int deleteFill = deleteHover ? -12442845 : COL_FIELD_BG;

        context.method_25294(x, y, x + mainW, y + 22, mainFill);
        HudWidgetRenderer.drawBorder(context, x, y, mainW, 22, active ? accent : saved ? withAlpha(accent, 136) : COL_BORDER);
        context.method_25294(x + 5, y + 8, x + 8, y + 11, saved ? accent : -9145228);
        if (active) context.method_25294(x + 2, y + 2, x + 4, y + 22 - 2, accent);
        context.method_51433(field_22793, fitText(preset, mainW - 17), x + 12, y + 7, saved ? COL_TEXT_BRIGHT : -5197648, false);

        drawProfileSaveButton(context, saveX, y, buttonSize, saveFill, saveHover);
        drawProfileDeleteButton(context, deleteX, y, buttonSize, deleteFill, deleteHover);
    }

    private void drawProfileSaveButton(class_332 context, int x, int y, int size, int fill, boolean hovered) {
        int accent = VWidgetsClient.config().accentColor;
        context.method_25294(x, y, x + size, y + 22, fill);
        HudWidgetRenderer.drawBorder(context, x, y, size, 22, hovered ? withAlpha(accent, 153) : COL_BORDER);
        int color = hovered ? COL_TEXT_BRIGHT : COL_TEXT;
        context.method_25294(x + 6, y + 5, x + 16, y + 17, color);
        context.method_25294(x + 8, y + 7, x + 14, y + 9, COL_FIELD_BG);
        context.method_25294(x + 8, y + 13, x + 14, y + 15, COL_FIELD_BG);
    }

    private void drawProfileDeleteButton(class_332 context, int x, int y, int size, int fill, boolean hovered) {
        int color = hovered ? -2663851 : COL_TEXT;
        context.method_25294(x, y, x + size, y + 22, fill);
        HudWidgetRenderer.drawBorder(context, x, y, size, 22, hovered ? -2663851 : COL_BORDER);
        context.method_25294(x + 7, y + 6, x + 15, y + 8, color);
        context.method_25294(x + 8, y + 9, x + 14, y + 17, color);
        context.method_25294(x + 10, y + 4, x + 12, y + 6, color);
        context.method_25294(x + 9, y + 10, x + 10, y + 15, -15393756);
        context.method_25294(x + 12, y + 10, x + 13, y + 15, -15393756);
    }

    private void drawProfileTooltip(class_332 context, int mouseX, int mouseY) {
        String text = profileTooltip(mouseX, mouseY);
        if (text == null) return;

        int width = field_22793.method_1727(text) + 10;
        int x = clamp(mouseX + 8, sidebarX + 6, sidebarX + sidebarW - width - 6);
        int y = clamp(mouseY + 9, sidebarY + 6, sidebarY + sidebarH - 18);
        context.method_25294(x + 1, y + 2, x + width + 1, y + 17, 1711276032);
        context.method_25294(x, y, x + width, y + 15, COL_HEADER);
        HudWidgetRenderer.drawBorder(context, x, y, width, 15, COL_BORDER);
        context.method_51433(field_22793, text, x + 5, y + 4, COL_TEXT_BRIGHT, false);
    }

    private String profileTooltip(int mouseX, int mouseY) {
        int startY = profileRowsStartY();
        int width = sidebarW - 20;
        List<String> profiles = profileNames();
        for (int i = 0; i < profiles.size(); i++) {
            int x = sidebarX + 10;
            int y = startY + i * 27;
            int buttonSize = 22;
            int gap = 5;
            int mainW = width - buttonSize * 2 - gap * 2;
            int saveX = x + mainW + gap;
            int deleteX = saveX + buttonSize + gap;
            if (inside(mouseX, mouseY, deleteX, y, buttonSize, 22)) return "Delete profile";
            if (inside(mouseX, mouseY, saveX, y, buttonSize, 22)) return "Save current layout";
            if (inside(mouseX, mouseY, x, y, mainW, 22)) return "Load profile";
        }
        return null;
    }

    private void drawCategoryFilters(class_332 context, int y, int mouseX, int mouseY) {
        int x = sidebarX + SIDEBAR_PADDING;
        for (String category : CATEGORY_FILTERS) {
            int width = switch (category) {
                case "PvP" -> 35;
                case "Info" -> 38;
                case "System", "Vanilla" -> 50;
                default -> 35;
            };
            boolean active = category.equals(categoryFilter);
            boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
            int fill = hovered ? COL_ROW_HOVER : COL_PANEL;
            context.method_25294(x, y, x + width, y + 18, fill);
            if (active) {
                context.method_25294(x + 3, y + 16, x + width - 3, y + 18, VWidgetsClient.config().accentColor);
            }
            context.method_51433(field_22793, category, x + (width - field_22793.method_1727(category)) / 2, y + 5, active ? COL_TEXT_BRIGHT : COL_TEXT, false);
            x += width + GAP_TIGHT;
        }
    }

    private boolean clickCategoryFilter(int mouseX, int mouseY) {
        int x = sidebarX + SIDEBAR_PADDING;
        int y = categoryFiltersY();
        for (String category : CATEGORY_FILTERS) {
            int width = switch (category) {
                case "PvP" -> 35;
                case "Info" -> 38;
                case "System", "Vanilla" -> 50;
                default -> 35;
            };
            if (inside(mouseX, mouseY, x, y, width, 18)) {
                categoryFilter = category;
                libraryScroll = 0;
                return true;
            }
            x += width + GAP_TIGHT;
        }
        return false;
    }

    private void drawActiveOnlyButton(class_332 context, int y, int mouseX, int mouseY) {
        int x = activeOnlyButtonX();
        int width = 66;
        boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
        int accent = VWidgetsClient.config().accentColor;
        int fill = hovered ? COL_ROW_HOVER : COL_PANEL;
        context.method_25294(x, y, x + width, y + 18, fill);
        context.method_25294(x + 6, y + 5, x + 14, y + 13, activeOnly ? accent : COL_FIELD_BG);
        HudWidgetRenderer.drawBorder(context, x + 5, y + 4, 10, 10, activeOnly ? accent : -10329502);
        context.method_51433(field_22793, "ACTIVE", x + 17, y + 5, activeOnly ? COL_TEXT_BRIGHT : COL_TEXT, false);
    }

    private boolean clickActiveOnlyButton(int mouseX, int mouseY) {
        int y = libraryListHeaderY() - 3;
        if (!inside(mouseX, mouseY, activeOnlyButtonX(), y, 66, 18)) return false;
        activeOnly = !activeOnly;
        libraryScroll = 0;
        return true;
    }

    private int activeOnlyButtonX() {
        return sidebarX + sidebarW - SIDEBAR_PADDING - 66;
    }

    private void drawWidgetCard(class_332 context, WidgetDefinition definition, int x, int y, int width, int mouseX, int mouseY) {
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
        boolean enabled = state != null && state.enabled;
        boolean hovered = inside(mouseX, mouseY, x, y, width, 25);
        boolean active = sameWidget(definition, selected);
        int accent = VWidgetsClient.config().accentColor;
        int fill = active ? -13290192 : hovered ? COL_ROW_HOVER : COL_PANEL_SOFT;

        context.method_25294(x, y, x + width, y + 25, fill);
        context.method_25294(x, y + 25 - 1, x + width, y + 25, COL_BORDER);
        if (active) {
            context.method_25294(x, y, x + 2, y + 25 - 1, accent);
        }

        int boxX = x + 8;
        int boxY = y + 7;
        context.method_25294(boxX, boxY, boxX + 10, boxY + 10, enabled ? accent : -15198184);
        HudWidgetRenderer.drawBorder(context, boxX, boxY, 10, 10, enabled ? accent : -10329502);
        if (enabled) {
            context.method_25294(boxX + 3, boxY + 3, boxX + 7, boxY + 7, -723724);
        }

        int titleColor = enabled ? COL_TEXT_BRIGHT : COL_TEXT;
        context.method_51433(field_22793, fitText(definition.title(), width - 78), x + 26, y + 8, titleColor, false);
        String status = enabled ? "ON" : "OFF";
        int statusColor = enabled ? accent : -9145228;
        context.method_51433(field_22793, status, x + width - 9 - field_22793.method_1727(status), y + 8, statusColor, false);
    }

    private void drawPreviewFrame(class_332 context) {
        context.method_25294(previewX, previewY, previewX + previewW, previewY + previewH, -15395563);
        context.method_25294(canvasX - 3, canvasY - 3, canvasX + canvasW + 3, canvasY + canvasH + 3, COL_CANVAS_BORDER);
        HudWidgetRenderer.drawBorder(context, canvasX - 1, canvasY - 1, canvasW + 2, canvasH + 2, -10329502);
    }

    private void drawPreviewGrid(class_332 context) {
        if (!VWidgetsClient.config().snapToGrid) return;
        int grid = Math.max(4, Math.round(VWidgetsClient.config().gridSize * previewScale));
        for (int x = canvasX; x < canvasX + canvasW; x += grid) {
            context.method_25294(x, canvasY, x + 1, canvasY + canvasH, 218103807);
        }
        for (int y = canvasY; y < canvasY + canvasH; y += grid) {
            context.method_25294(canvasX, y, canvasX + canvasW, y + 1, 218103807);
        }
    }

    private void drawWidgets(class_332 context) {
        var minecraft = class_310.method_1551();
        for (WidgetDefinition definition : VWidgetsClient.widgets().definitions()) {
            if (WidgetRegistry.isWorldAddon(definition.id())) continue;
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
            if (state == null || !state.enabled) continue;
            float scale = state.scale * previewScale;
            WidgetRect rect = renderedWidgetRect(minecraft, definition, state);
            int x = canvasX + Math.round(rect.x() * previewScale);
            int y = canvasY + Math.round(rect.y() * previewScale);
            HudWidgetRenderer.renderWidgetAt(context, minecraft, definition, state, VWidgetsClient.config(), VWidgetsClient.cpsTracker(), true, x, y, scale);
            if (sameWidget(definition, selected) && "keystrokes".equals(definition.id()) && !VWidgetsClient.config().lockWidgets) {
                drawKeystrokeKeyFrames(context, state, x, y, scale);
            }
            if (sameWidget(definition, selected) || sameWidget(definition, dragging) || sameWidget(definition, resizing)) {
                WidgetSize size = HudWidgetRenderer.measureAtScale(minecraft, definition, state, VWidgetsClient.cpsTracker(), scale);
                HudWidgetRenderer.drawBorder(context, x - 2, y - 2, size.width() + 4, size.height() + 4, VWidgetsClient.config().accentColor);
                if (!VWidgetsClient.config().lockWidgets) {
                    drawHandles(context, x, y, size.width(), size.height());
                }
            }
        }
    }

    private void drawKeystrokeKeyFrames(class_332 context, VWidgetsConfig.WidgetState state, int x, int y, float scale) {
        int color = withAlpha(VWidgetsClient.config().accentColor, 119);
        for (HudWidgetRenderer.KeystrokeKeyRect key : HudWidgetRenderer.keystrokeKeyRects(class_310.method_1551(), state, VWidgetsClient.cpsTracker())) {
            int keyX = x + Math.round(key.x() * scale);
            int keyY = y + Math.round(key.y() * scale);
            int keyW = Math.max(1, Math.round(key.width() * scale));
            int keyH = Math.max(1, Math.round(key.height() * scale));
            int border = key.id().equals(draggingKeystrokeKey) ? VWidgetsClient.config().accentColor : color;
            HudWidgetRenderer.drawBorder(context, keyX - 1, keyY - 1, keyW + 2, keyH + 2, border);
        }
    }

    private void drawSnapGuides(class_332 context) {
        if (!VWidgetsClient.config().snapLines || dragging == null) return;
        int color = withAlpha(VWidgetsClient.config().accentColor, 170);
        if (snapGuideX >= 0) {
            int x = canvasX + Math.round(snapGuideX * previewScale);
            context.method_25294(x, canvasY, x + 1, canvasY + canvasH, color);
        }
        if (snapGuideY >= 0) {
            int y = canvasY + Math.round(snapGuideY * previewScale);
            context.method_25294(canvasX, y, canvasX + canvasW, y + 1, color);
        }
    }

    private void drawHandles(class_332 context, int x, int y, int width, int height) {
        drawHandle(context, x - 3, y - 3);
        drawHandle(context, x + width - 3, y - 3);
        drawHandle(context, x - 3, y + height - 3);
        drawHandle(context, x + width - 3, y + height - 3);
    }

    private void drawHandle(class_332 context, int x, int y) {
        context.method_25294(x, y, x + 6, y + 6, -268105974);
        HudWidgetRenderer.drawBorder(context, x, y, 6, 6, VWidgetsClient.config().accentColor);
    }

    private void drawSelectedHint(class_332 context) {
        if (selected == null) return;
        var state = VWidgetsClient.config().widget(selected.id());
        String status = state.enabled ? "active" : "off";
        if (VWidgetsClient.config().lockWidgets) status += " / locked";
        String line;
        if (FirstPersonOverlaySettings.isOverlay(selected.id())) {
            int horizontal = state.x - selected.defaultX();
            int height = state.y - selected.defaultY();
            line = selected.title() + " | drag freely | RMB precise | H " + horizontal + " V " + height + " | " + Math.round(state.scale * 100.0F) + "%";
        } else {
            line = selected.title() + "  |  " + status + "  |  X " + state.x + "  Y " + state.y + "  |  " + String.format("%.1f", state.scale) + "x";
        }

        int x = previewX + 14;
        int y = previewY + previewH - 25;
        int width = Math.min(previewW - 28, field_22793.method_1727(line) + 14);
        context.method_25294(x, y, x + width, y + 15, COL_HEADER);
        context.method_25294(x, y, x + 2, y + 15, VWidgetsClient.config().accentColor);
        context.method_51433(field_22793, line, x + 7, y + 4, COL_TEXT_BRIGHT, false);
    }

    private void drawContextMenu(class_332 context, int mouseX, int mouseY) {
        if (contextWidget == null) return;
        fillPanel(context, contextX, contextY, 108, 68, COL_HEADER, -10329502);
        drawMenuLine(context, "Settings", 0, mouseX, mouseY);
        drawMenuLine(context, WidgetRegistry.isDynamicItemCounter(contextWidget.id()) ? "Delete" : "Remove", 1, mouseX, mouseY);
        drawMenuLine(context, "Reset position", 2, mouseX, mouseY);
        drawMenuLine(context, "Reset scale", 3, mouseX, mouseY);
    }

    private void drawMenuLine(class_332 context, String label, int index, int mouseX, int mouseY) {
        int y = contextY + 6 + index * 15;
        if (inside(mouseX, mouseY, contextX + 4, y - 2, 100, 14)) {
            context.method_25294(contextX + 4, y - 2, contextX + 104, y + 12, COL_ROW_HOVER);
        }
        context.method_51433(field_22793, label, contextX + 9, y + 1, COL_TEXT_BRIGHT, false);
    }
}
