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
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

// HUD editor screen: sidebar with profiles, category filters and widget library, plus the preview canvas.
@Environment(EnvType.CLIENT)
public final class VWidgetsScreen extends Screen {
    private static final String[] CATEGORY_FILTERS = {"All", "PvP", "Info", "System", "Vanilla"};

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
    private EditBox searchBox;
    private boolean settingsOpen;
    private EditBox profileBox;
    private int libraryScroll;
    private int snapGuideX = -1;
    private int snapGuideY = -1;
    private String draggingKeystrokeKey;
    private String categoryFilter = "All";
    private boolean activeOnly;

    // Widget bounds in unscaled HUD coordinates.
    @Environment(EnvType.CLIENT)
    private record WidgetRect(int x, int y, int width, int height) {
        int right() {
            return x + width;
        }

        int bottom() {
            return y + height;
        }
    }

    private void drawLibrary(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        fillPanel(context, sidebarX, sidebarY, sidebarW, sidebarH, 0xFF1A1A1A, 0xFF3C3C3C);
        context.fill(sidebarX + 1, sidebarY + 1, sidebarX + sidebarW - 1, sidebarY + 39, 0xFF202020);
        context.fill(sidebarX + 1, sidebarY + 38, sidebarX + sidebarW - 1, sidebarY + 40, VWidgetsClient.config().accentColor);
        context.text(this.font, "VWidgets", sidebarX + 10, sidebarY + 10, 0xFFF2F2F2, false);
        context.text(this.font, "HUD EDITOR", sidebarX + 10, sidebarY + 23, 0xFF747474, false);

        int searchX = searchBoxX();
        int searchY = searchBoxY();
        fillPanel(context, searchX, searchY, 104, 18, searchBox != null && searchBox.isFocused() ? 0xFF303030 : 0xFF252525,
                searchBox != null && searchBox.isFocused() ? VWidgetsClient.config().accentColor : 0xFF3C3C3C);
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
        context.text(this.font, "HUD Modules", sidebarX + 10, y, 0xFFF2F2F2, true);
        context.text(this.font, activeCount() + " active / " + VWidgetsClient.widgets().definitions().size() + " total", sidebarX + 10, y + 11, 0xFFB0B0B0, false);
        drawActiveOnlyButton(context, y - 3, mouseX, mouseY);

        y = libraryListStartY();
        int listBottom = libraryListBottomY();
        int columns = 1;
        int cardW = (sidebarW - 20 - (columns - 1) * 2) / columns;
        List<WidgetDefinition> definitions = filteredDefinitions();
        context.enableScissor(sidebarX + 10, y - 4, sidebarX + sidebarW - 10, listBottom);
        for (int i = 0; i < definitions.size(); i++) {
            WidgetDefinition definition = definitions.get(i);
            int column = i % columns;
            int row = i / columns;
            int x = sidebarX + 10 + column * (cardW + 2);
            int cardY = y + row * 27 - libraryScroll;
            if (cardY + 25 < y - 4 || cardY > listBottom) {
                continue;
            }
            drawWidgetCard(context, definition, x, cardY, cardW, mouseX, mouseY);
        }
        context.disableScissor();

        if (definitions.isEmpty()) {
            context.text(this.font, activeOnly ? "No active widgets found" : "No widgets found", sidebarX + 10, y + 8, 0xFF747474, false);
        }

        int footerY = sidebarY + sidebarH - 35;
        context.fill(sidebarX + 10, footerY, sidebarX + sidebarW - 10, footerY + 1, 0x253A4350);
        context.text(this.font, "VWidgets " + VWidgetsClient.versionName(), sidebarX + 10, footerY + 8, 0xFFB0B0B0, false);
        String keyName = VWidgetsClient.openMenuKeyName();
        context.text(this.font, keyName, sidebarX + sidebarW - 10 - this.font.width(keyName), footerY + 8, 0xFFB0B0B0, false);
    }

    private void drawProfileQuickAccess(GuiGraphicsExtractor context, int y, int mouseX, int mouseY) {
        context.text(this.font, "Profiles", sidebarX + 10, y, 0xFFF2F2F2, true);

        int inputX = profileCreateX();
        int inputY = profileCreateY();
        fillPanel(context, inputX, inputY, profileCreateInputW(), 18,
                profileBox != null && profileBox.isFocused() ? 0xFF303030 : 0xFF252525,
                profileBox != null && profileBox.isFocused() ? VWidgetsClient.config().accentColor : 0xFF3C3C3C);
        drawMiniButton(context, "+", profileCreateAddX(), inputY, 22, true, mouseX, mouseY);

        int startY = profileRowsStartY();

        List<String> profiles = profileNames();
        if (profiles.isEmpty()) {
            context.text(this.font, "No profiles yet", sidebarX + 10, startY + 7, 0xFF747474, false);
            return;
        }

        for (int i = 0; i < profiles.size(); i++) {
            String preset = profiles.get(i);
            int rowY = startY + i * 27;
            drawProfileButton(context, preset, sidebarX + 10, rowY, sidebarW - 20, mouseX, mouseY);
        }
        drawProfileTooltip(context, mouseX, mouseY);
    }

    private void drawProfileButton(GuiGraphicsExtractor context, String preset, int x, int y, int width, int mouseX, int mouseY) {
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
        int mainFill = active ? 0xFF353530 : mainHover ? 0xFF303030 : 0xFF252525;
        int saveFill = saveHover ? 0xFF303030 : 0xFF252525;
        int deleteFill = deleteHover ? 0xFF422323 : 0xFF252525;

        context.fill(x, y, x + mainW, y + 22, mainFill);
        HudWidgetRenderer.drawBorder(context, x, y, mainW, 22, active ? accent : saved ? withAlpha(accent, 136) : 0xFF3C3C3C);
        context.fill(x + 5, y + 8, x + 8, y + 11, saved ? accent : 0xFF747474);
        if (active) {
            context.fill(x + 2, y + 2, x + 4, y + 22 - 2, accent);
        }
        context.text(this.font, fitText(preset, mainW - 17), x + 12, y + 7, saved ? 0xFFF2F2F2 : 0xFFB0B0B0, false);
        drawProfileSaveButton(context, saveX, y, buttonSize, saveFill, saveHover);
        drawProfileDeleteButton(context, deleteX, y, buttonSize, deleteFill, deleteHover);
    }

    private void drawProfileSaveButton(GuiGraphicsExtractor context, int x, int y, int size, int fill, boolean hovered) {
        int accent = VWidgetsClient.config().accentColor;
        context.fill(x, y, x + size, y + 22, fill);
        HudWidgetRenderer.drawBorder(context, x, y, size, 22, hovered ? withAlpha(accent, 153) : 0xFF3C3C3C);
        int color = hovered ? 0xFFF2F2F2 : 0xFFB0B0B0;
        context.fill(x + 6, y + 5, x + 16, y + 17, color);
        context.fill(x + 8, y + 7, x + 14, y + 9, 0xFF252525);
        context.fill(x + 8, y + 13, x + 14, y + 15, 0xFF252525);
    }

    private void drawProfileDeleteButton(GuiGraphicsExtractor context, int x, int y, int size, int fill, boolean hovered) {
        int color = hovered ? 0xFFD75A55 : 0xFFB0B0B0;
        context.fill(x, y, x + size, y + 22, fill);
        HudWidgetRenderer.drawBorder(context, x, y, size, 22, hovered ? 0xFFD75A55 : 0xFF3C3C3C);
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
        int x = clamp(mouseX + 8, sidebarX + 6, sidebarX + sidebarW - width - 6);
        int y = clamp(mouseY + 9, sidebarY + 6, sidebarY + sidebarH - 18);
        context.fill(x + 1, y + 2, x + width + 1, y + 17, 0x66000000);
        context.fill(x, y, x + width, y + 15, 0xFF242424);
        HudWidgetRenderer.drawBorder(context, x, y, width, 15, 0xFF3C3C3C);
        context.text(this.font, text, x + 5, y + 4, 0xFFF2F2F2, false);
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
            if (inside(mouseX, mouseY, deleteX, y, buttonSize, 22)) {
                return "Delete profile";
            }
            if (inside(mouseX, mouseY, saveX, y, buttonSize, 22)) {
                return "Save current layout";
            }
            if (inside(mouseX, mouseY, x, y, mainW, 22)) {
                return "Load profile";
            }
        }
        return null;
    }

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
            int fill = hovered ? 0xFF303030 : 0xFF1A1A1A;
            context.fill(x, y, x + width, y + 18, fill);
            if (active) {
                context.fill(x + 3, y + 16, x + width - 3, y + 18, VWidgetsClient.config().accentColor);
            }
            context.text(this.font, category, x + (width - this.font.width(category)) / 2, y + 5, active ? 0xFFF2F2F2 : 0xFFB0B0B0, false);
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
        int fill = hovered ? 0xFF303030 : 0xFF1A1A1A;
        context.fill(x, y, x + width, y + 18, fill);
        context.fill(x + 6, y + 5, x + 14, y + 13, activeOnly ? accent : 0xFF252525);
        HudWidgetRenderer.drawBorder(context, x + 5, y + 4, 10, 10, activeOnly ? accent : 0xFF626262);
        context.text(this.font, "ACTIVE", x + 17, y + 5, activeOnly ? 0xFFF2F2F2 : 0xFFB0B0B0, false);
    }

    private boolean clickActiveOnlyButton(int mouseX, int mouseY) {
        int y = libraryListHeaderY() - 3;
        if (!inside(mouseX, mouseY, activeOnlyButtonX(), y, 66, 18)) {
            return false;
        }
        activeOnly = !activeOnly;
        libraryScroll = 0;
        return true;
    }

    private int activeOnlyButtonX() {
        return sidebarX + sidebarW - 10 - 66;
    }

    private void drawWidgetCard(GuiGraphicsExtractor context, WidgetDefinition definition, int x, int y, int width, int mouseX, int mouseY) {
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
        boolean enabled = state != null && state.enabled;
        boolean hovered = inside(mouseX, mouseY, x, y, width, 25);
        boolean active = sameWidget(definition, selected);
        int accent = VWidgetsClient.config().accentColor;
        int fill = active ? 0xFF353530 : hovered ? 0xFF303030 : 0xFF202020;

        context.fill(x, y, x + width, y + 25, fill);
        context.fill(x, y + 25 - 1, x + width, y + 25, 0xFF3C3C3C);
        if (active) {
            context.fill(x, y, x + 2, y + 25 - 1, accent);
        }

        int boxX = x + 8;
        int boxY = y + 7;
        context.fill(boxX, boxY, boxX + 10, boxY + 10, enabled ? accent : 0xFF181818);
        HudWidgetRenderer.drawBorder(context, boxX, boxY, 10, 10, enabled ? accent : 0xFF626262);
        if (enabled) {
            context.fill(boxX + 3, boxY + 3, boxX + 7, boxY + 7, 0xFFF4F4F4);
        }

        int titleColor = enabled ? 0xFFF2F2F2 : 0xFFB0B0B0;
        context.text(this.font, fitText(definition.title(), width - 78), x + 26, y + 8, titleColor, false);

        String status = enabled ? "ON" : "OFF";
        int statusColor = enabled ? accent : 0xFF747474;
        context.text(this.font, status, x + width - 9 - this.font.width(status), y + 8, statusColor, false);
    }

    private void drawPreviewFrame(GuiGraphicsExtractor context) {
        context.fill(previewX, previewY, previewX + previewW, previewY + previewH, 0xFF151515);
        context.fill(canvasX - 3, canvasY - 3, canvasX + canvasW + 3, canvasY + canvasH + 3, 0xFF090909);
        HudWidgetRenderer.drawBorder(context, canvasX - 1, canvasY - 1, canvasW + 2, canvasH + 2, 0xFF626262);
    }

    private void drawPreviewGrid(GuiGraphicsExtractor context) {
        if (!VWidgetsClient.config().snapToGrid) {
            return;
        }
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
            if (WidgetRegistry.isWorldAddon(definition.id())) {
                continue;
            }
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(definition.id());
            if (state == null || !state.enabled) {
                continue;
            }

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

    private void drawKeystrokeKeyFrames(GuiGraphicsExtractor context, VWidgetsConfig.WidgetState state, int x, int y, float scale) {
        int color = withAlpha(VWidgetsClient.config().accentColor, 119);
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
        drawHandle(context, x - 3, y - 3);
        drawHandle(context, x + width - 3, y - 3);
        drawHandle(context, x - 3, y + height - 3);
        drawHandle(context, x + width - 3, y + height - 3);
    }

    private void drawHandle(GuiGraphicsExtractor context, int x, int y) {
        context.fill(x, y, x + 6, y + 6, 0xF005070A);
        HudWidgetRenderer.drawBorder(context, x, y, 6, 6, VWidgetsClient.config().accentColor);
    }

    private void drawSelectedHint(GuiGraphicsExtractor context) {
        if (selected == null) {
            return;
        }

        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(selected.id());
        String status = state.enabled ? "active" : "off";
        if (VWidgetsClient.config().lockWidgets) {
            status = status + " / locked";
        }
        String line;
        if (FirstPersonOverlaySettings.isOverlay(selected.id())) {
            int horizontal = state.x - selected.defaultX();
            int height = state.y - selected.defaultY();
            line = selected.title() + " | drag freely | RMB precise | H " + horizontal + " V " + height + " | " + Math.round(state.scale * 100f) + "%";
        } else {
            line = selected.title() + "  |  " + status + "  |  X " + state.x + "  Y " + state.y + "  |  " + String.format("%.1f", state.scale) + "x";
        }
        int x = previewX + 14;
        int y = previewY + previewH - 25;
        int width = Math.min(previewW - 28, this.font.width(line) + 14);
        context.fill(x, y, x + width, y + 15, 0xFF242424);
        context.fill(x, y, x + 2, y + 15, VWidgetsClient.config().accentColor);
        context.text(this.font, line, x + 7, y + 4, 0xFFF2F2F2, false);
    }

    private void drawContextMenu(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        if (contextWidget == null) {
            return;
        }
        fillPanel(context, contextX, contextY, 108, 68, 0xFF242424, 0xFF626262);
        drawMenuLine(context, "Settings", 0, mouseX, mouseY);
        drawMenuLine(context, WidgetRegistry.isDynamicItemCounter(contextWidget.id()) ? "Delete" : "Remove", 1, mouseX, mouseY);
        drawMenuLine(context, "Reset position", 2, mouseX, mouseY);
        drawMenuLine(context, "Reset scale", 3, mouseX, mouseY);
    }

    private void drawMenuLine(GuiGraphicsExtractor context, String label, int index, int mouseX, int mouseY) {
        int y = contextY + 6 + index * 15;
        if (inside(mouseX, mouseY, contextX + 4, y - 2, 100, 14)) {
            context.fill(contextX + 4, y - 2, contextX + 104, y + 12, 0xFF303030);
        }
        context.text(this.font, label, contextX + 9, y + 1, 0xFFF2F2F2, false);
    }
}
