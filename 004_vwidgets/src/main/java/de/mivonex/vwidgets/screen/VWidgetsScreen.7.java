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

@Environment(EnvType.CLIENT)
public final class VWidgetsScreen extends Screen {
    private WidgetDefinition selected;
    private WidgetDefinition dragging;
    private WidgetDefinition resizing;
    private WidgetDefinition contextWidget;
    private Corner resizeCorner;
    private int resizeOriginalX;
    private int resizeOriginalY;
    private int resizeOriginalWidth;
    private int resizeOriginalHeight;
    private float resizeOriginalScale;
    private int sidebarX;
    private int sidebarW;
    private int canvasX;
    private int canvasY;
    private int canvasW;
    private int canvasH;
    private float previewScale;

    private EditBox profileBox;
    private int snapGuideX = -1;
    private int snapGuideY = -1;
    private UndoState undoState;
    private WidgetDefinition draggingKeystrokeWidget;
    private String draggingKeystrokeKey;
    private int keyDragOffsetX;
    private int keyDragOffsetY;

    @Environment(EnvType.CLIENT)
    private record WidgetRect(int x, int y, int width, int height) {
        int right() {
            return x + width;
        }

        int bottom() {
            return y + height;
        }
    }

    @Environment(EnvType.CLIENT)
    private record WidgetPoint(int x, int y) {
    }

    @Environment(EnvType.CLIENT)
    private record KeystrokeHit(HudWidgetRenderer.KeystrokeKeyRect key, int localX, int localY) {
    }

    private WidgetDefinition findPreviewWidget(int mouseX, int mouseY) {
        if (mouseX < this.canvasX || mouseX > this.canvasX + this.canvasW || mouseY < this.canvasY || mouseY > this.canvasY + this.canvasH) {
            return null;
        }

        List<WidgetDefinition> definitions = VWidgetsClient.widgets().definitions();
        Minecraft minecraft = Minecraft.getInstance();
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
        state.x = clamp(state.x, 0, this.width - newSize.width());
        state.y = clamp(state.y, 0, this.height - newSize.height());
    }

    private WidgetPoint snapToNearbyWidgets(WidgetDefinition subject, int proposedX, int proposedY, WidgetSize subjectSize) {
        if (FirstPersonOverlaySettings.isOverlay(subject.id()) || WidgetRegistry.isWorldAddon(subject.id())) {
            return new WidgetPoint(proposedX, proposedY);
        }

        int bestX = proposedX;
        int bestY = proposedY;
        int bestXDistance = 9;
        int bestYDistance = 9;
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

        if (VWidgetsClient.config().snapLines) {
            this.snapGuideX = bestXDistance <= 8 ? bestGuideX : -1;
            this.snapGuideY = bestYDistance <= 8 ? bestGuideY : -1;
        }
        return new WidgetPoint(bestX, bestY);
    }

    // Distances outside the snap range are reported as 9 so they never beat the initial best.
    private static int snapDistance(int movingEdge, int targetEdge) {
        int distance = Math.abs(movingEdge - targetEdge);
        return distance <= 8 ? distance : 9;
    }

    private static boolean rangesNearOrOverlap(int firstStart, int firstEnd, int secondStart, int secondEnd) {
        return firstStart <= secondEnd + 8 && firstEnd >= secondStart - 8;
    }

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
        if (FirstPersonOverlaySettings.isOverlay(definition.id())) {
            return;
        }

        for (int step = 0; step < 64; step++) {
            WidgetRect rect = new WidgetRect(state.x, state.y, size.width(), size.height());
            int targetBottom = overlappingBottom(definition, rect);
            if (targetBottom < 0) {
                return;
            }

            int nextY = targetBottom + 4;
            if (VWidgetsClient.config().snapToGrid) {
                nextY = snap(nextY, VWidgetsClient.config().gridSize);
            }
            nextY = clamp(nextY, 0, Math.max(0, this.height - size.height()));
            if (nextY == state.y) {
                break;
            }
            state.y = nextY;
        }

        moveToFirstFreeSpot(definition, size);
    }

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

    private boolean overlapsAny(WidgetDefinition subject, WidgetRect rect) {
        return overlappingBottom(subject, rect) >= 0;
    }

    private static boolean overlaps(WidgetRect first, WidgetRect second) {
        return first.x() < second.right()
                && first.right() > second.x()
                && first.y() < second.bottom()
                && first.bottom() > second.y();
    }

    private int toScreenX(int previewMouseX) {
        return Math.round((previewMouseX - this.canvasX) / this.previewScale);
    }

    private int toScreenY(int previewMouseY) {
        return Math.round((previewMouseY - this.canvasY) / this.previewScale);
    }

    private boolean insideHandle(int mouseX, int mouseY, int centerX, int centerY) {
        int radius = Math.max(2, 3);
        return mouseX >= centerX - radius && mouseX <= centerX + radius && mouseY >= centerY - radius && mouseY <= centerY + radius;
    }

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
        int color = this.undoState == null ? 0xFF5F6268 : VWidgetsClient.config().accentColor;
        context.fill(x + 5, y + 5, x + 13, y + 6, color);
        context.fill(x + 5, y + 5, x + 6, y + 13, color);
        context.fill(x + 4, y + 8, x + 8, y + 12, color);
        context.fill(x + 8, y + 12, x + 14, y + 13, color);
    }

    private void drawLockToolButton(GuiGraphicsExtractor context, int x, int y, int mouseX, int mouseY) {
        drawToolButtonBase(context, x, y, mouseX, mouseY);
        int color = VWidgetsClient.config().lockWidgets ? VWidgetsClient.config().accentColor : 0xFF777A82;
        context.fill(x + 5, y + 8, x + 14, y + 15, color);
        HudWidgetRenderer.drawBorder(context, x + 5, y + 8, 9, 7, 0x66FFFFFF);
        context.fill(x + 7, y + 5, x + 12, y + 6, color);
        context.fill(x + 7, y + 5, x + 8, y + 9, color);
        context.fill(x + 11, y + 5, x + 12, y + 9, color);
    }

    private void drawToolButtonBase(GuiGraphicsExtractor context, int x, int y, int mouseX, int mouseY) {
        int fill = inside(mouseX, mouseY, x, y, 18, 18) ? 0xFF303030 : 0xFF252525;
        context.fill(x + 1, y + 2, x + 19, y + 20, 0x33000000);
        context.fill(x, y, x + 18, y + 18, fill);
        HudWidgetRenderer.drawBorder(context, x, y, 18, 18, 0xFF3C3C3C);
    }

    private void drawToolbarTooltip(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        String text = null;
        if (inside(mouseX, mouseY, undoButtonX(), searchBoxY(), 18, 18)) {
            text = this.undoState == null ? "Undo empty" : "Undo";
        } else if (inside(mouseX, mouseY, lockButtonX(), searchBoxY(), 18, 18)) {
            text = VWidgetsClient.config().lockWidgets ? "Locked" : "Unlocked";
        } else if (inside(mouseX, mouseY, colorButtonX(), searchBoxY(), 18, 18)) {
            text = "Colors";
        } else if (inside(mouseX, mouseY, gridButtonX(), searchBoxY(), 18, 18)) {
            text = VWidgetsClient.config().snapToGrid ? "Grid on" : "Grid off";
        }
        if (text == null) {
            return;
        }

        int width = this.font.width(text) + 10;
        int x = clamp(mouseX + 8, this.sidebarX + 6, this.sidebarX + this.sidebarW - width - 6);
        int y = searchBoxY() + 23;
        context.fill(x + 1, y + 2, x + width + 1, y + 17, 0x66000000);
        context.fill(x, y, x + width, y + 15, 0xFF242424);
        HudWidgetRenderer.drawBorder(context, x, y, width, 15, 0xFF3C3C3C);
        context.text(this.font, text, x + 5, y + 4, 0xFFF2F2F2, false);
    }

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

}
