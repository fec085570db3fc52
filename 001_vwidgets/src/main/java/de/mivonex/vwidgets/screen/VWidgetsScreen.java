package de.mivonex.vwidgets.screen;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.FirstPersonOverlaySettings;
import de.mivonex.vwidgets.hud.HudWidgetRenderer;
import de.mivonex.vwidgets.hud.WidgetDefinition;
import de.mivonex.vwidgets.hud.WidgetSize;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class VWidgetsScreen extends class_437 {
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
   private static final int[] COLOR_PRESETS = new int[]{-14560865, -19641, -38006, -10770433, -1548939, -8792994, -1, -5208843, -12265496, -11930, -29630, -6035915};
   private static final String[] CATEGORY_FILTERS = new String[]{"All", "PvP", "Info", "System", "Vanilla"};
   private static final String[] THEME_NAMES = new String[]{"Clean", "Glass", "PvP", "Warm"};
   private final class_437 parent;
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
   private class_342 searchBox;
   private boolean settingsOpen;
   private WidgetDefinition settingsWidget;
   private VWidgetsScreen.ColorTarget colorTarget;
   private int settingsX;
   private int settingsY;
   private int settingsW;
   private int settingsH;
   private int draggingColorChannel;
   private VWidgetsScreen.SliderDrag draggingSlider;
   private class_342 labelBox;
   private class_342 formatBox;
   private class_342 profileBox;
   private boolean colorEditorOpen;
   private int libraryScroll;
   private int settingsScroll;
   private int snapGuideX;
   private int snapGuideY;
   private UndoState undoState;
   private WidgetDefinition draggingKeystrokeWidget;
   private String draggingKeystrokeKey;
   private int keyDragOffsetX;
   private int keyDragOffsetY;
   private String categoryFilter;
   private boolean activeOnly;

   public VWidgetsScreen(class_437 parent) {
      super(class_2561.method_43470("VWidgets"));
      this.colorTarget = VWidgetsScreen.ColorTarget.ACCENT;
      this.draggingColorChannel = -1;
      this.snapGuideX = -1;
      this.snapGuideY = -1;
      this.categoryFilter = "All";
      this.parent = parent;
   }

   protected void method_25426() {
      this.computeLayout();
      this.searchBox = new class_342(this.field_22793, this.searchInputX(), this.searchInputY(), this.searchInputW(), this.field_22793.field_2003, class_2561.method_43470("Search"));
      this.searchBox.method_1858(false);
      this.searchBox.method_1880(32);
      this.searchBox.method_47404(class_2561.method_43470("Search..."));
      this.searchBox.method_1868(-1513240);
      this.method_37063(this.searchBox);
      this.profileBox = new class_342(this.field_22793, this.profileInputX(), this.profileInputY(), this.profileInputW(), this.field_22793.field_2003, class_2561.method_43470("Profile name"));
      this.profileBox.method_1858(false);
      this.profileBox.method_1880(24);
      this.profileBox.method_47404(class_2561.method_43470("New profile"));
      this.profileBox.method_1868(-1513240);
      this.method_37063(this.profileBox);
      this.labelBox = new class_342(this.field_22793, 0, 0, 10, this.field_22793.field_2003, class_2561.method_43470("Custom label"));
      this.labelBox.method_1858(false);
      this.labelBox.method_1880(28);
      this.labelBox.method_1868(-1513240);
      this.labelBox.method_1862(false);
      this.labelBox.method_1863((value) -> {
         if (this.settingsWidget != null) {
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(this.settingsWidget.id());
            state.customLabel = value;
            VWidgetsClient.saveConfig();
         }

      });
      this.method_37063(this.labelBox);
      this.formatBox = new class_342(this.field_22793, 0, 0, 10, this.field_22793.field_2003, class_2561.method_43470("Display format"));
      this.formatBox.method_1858(false);
      this.formatBox.method_1880(120);
      this.formatBox.method_1868(-1513240);
      this.formatBox.method_1862(false);
      this.formatBox.method_47404(class_2561.method_43470("{label}: {value}"));
      this.formatBox.method_1863((value) -> {
         if (this.settingsWidget != null) {
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(this.settingsWidget.id());
            state.customFormat = value;
            VWidgetsClient.saveConfig();
         }

      });
      this.method_37063(this.formatBox);
   }

   public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
   }

   public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
      this.computeLayout();
      this.drawBackdrop(context);
      this.drawLibrary(context, mouseX, mouseY);
      this.drawPreviewFrame(context);
      this.drawPreviewGrid(context);
      this.drawWidgets(context);
      this.drawSnapGuides(context);
      this.drawSelectedHint(context);
      super.method_25394(context, mouseX, mouseY, deltaTicks);
      this.drawContextMenu(context, mouseX, mouseY);
   }

   private void drawBackdrop(class_332 context) {
      context.method_25294(0, 0, this.field_22789, this.field_22790, -15724528);
      context.method_25294(0, 0, this.field_22789, 18, -15395563);
      context.method_25294(this.sidebarX + this.sidebarW + 5, 0, this.sidebarX + this.sidebarW + 6, this.field_22790, -13619152);
      context.method_25294(0, this.field_22790 - 20, this.field_22789, this.field_22790, -15395563);
   }

   public boolean method_25421() {
      return false;
   }

   public boolean method_25402(double mouseXD, double mouseYD, int button) {
      int mouseX = (int)mouseXD;
      int mouseY = (int)mouseYD;
      if (this.contextWidget != null) {
         if (this.clickContextMenu(mouseX, mouseY)) {
            return true;
         }

         this.contextWidget = null;
      }

      if (button == 0 && this.clickSearch(mouseXD, mouseYD, button, mouseX, mouseY)) {
         return true;
      } else if (button == 0 && this.clickProfileInput(mouseXD, mouseYD, button, mouseX, mouseY)) {
         return true;
      } else if (button == 0 && this.clickLabelBox(mouseXD, mouseYD, button, mouseX, mouseY)) {
         return true;
      } else if (button == 0 && this.clickFormatBox(mouseXD, mouseYD, button, mouseX, mouseY)) {
         return true;
      } else if (button == 0 && this.clickToolbar(mouseX, mouseY)) {
         return true;
      } else {
         if (this.settingsOpen) {
            if (button == 0 && this.clickSettingsPage(mouseX, mouseY)) {
               return true;
            }

            // While the settings page is open the sidebar swallows all clicks
            if (inside(mouseX, mouseY, this.sidebarX, this.sidebarY, this.sidebarW, this.sidebarH)) {
               return true;
            }
         }

         if ((button == 0 || button == 1) && this.clickProfileQuickAccess(mouseX, mouseY, button)) {
            return true;
         } else if (button == 0 && this.clickCategoryFilter(mouseX, mouseY)) {
            return true;
         } else if (button == 0 && this.clickActiveOnlyButton(mouseX, mouseY)) {
            return true;
         } else {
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
            } else if (card != null && button == 1) {
               this.selected = card;
               this.openSettings(card);
               return true;
            } else {
               VWidgetsConfig config = VWidgetsClient.config();
               HandleHit handle = config.lockWidgets ? null : this.findHandle(mouseX, mouseY);
               if (handle != null && button == 0) {
                  VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(handle.definition().id());
                  WidgetSize size = HudWidgetRenderer.measure(class_310.method_1551(), handle.definition(), state, VWidgetsClient.cpsTracker());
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
               } else {
                  WidgetDefinition hit = this.findPreviewWidget(mouseX, mouseY);
                  if (hit != null && button == 0) {
                     VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(hit.id());
                     this.selected = hit;
                     if (config.lockWidgets) {
                        return true;
                     } else {
                        VWidgetsScreen.KeystrokeHit keyHit = this.findKeystrokeKey(mouseX, mouseY, hit);
                        if (keyHit != null) {
                           this.captureUndo();
                           state.freeKeystrokeLayout = true;
                           this.draggingKeystrokeWidget = hit;
                           this.draggingKeystrokeKey = keyHit.key().id();
                           this.keyDragOffsetX = keyHit.localX() - keyHit.key().x();
                           this.keyDragOffsetY = keyHit.localY() - keyHit.key().y();
                           return true;
                        } else {
                           this.captureUndo();
                           if ("crosshair".equals(hit.id()) && state.crosshairCenterLock) {
                              VWidgetsScreen.WidgetRect rect = this.renderedWidgetRect(class_310.method_1551(), hit, state);
                              state.x = rect.x();
                              state.y = rect.y();
                              state.crosshairCenterLock = false;
                           }

                           this.dragging = hit;
                           this.dragOffsetX = this.toScreenX(mouseX) - state.x;
                           this.dragOffsetY = this.toScreenY(mouseY) - state.y;
                           return true;
                        }
                     }
                  } else if (hit != null && button == 1) {
                     this.selected = hit;
                     this.contextWidget = hit;
                     this.contextX = clamp(mouseX, this.previewX + 8, this.previewX + this.previewW - 116);
                     this.contextY = clamp(mouseY, this.previewY + 8, this.previewY + this.previewH - 78);
                     return true;
                  } else if (button == 0) {
                     this.clearSelection();
                     return true;
                  } else {
                     return super.method_25402(mouseXD, mouseYD, button);
                  }
               }
            }
         }
      }
   }

   public boolean method_25403(double mouseXD, double mouseYD, int button, double offsetX, double offsetY) {
      if (this.draggingColorChannel >= 0 && button == 0) {
         this.updateColorChannel(this.draggingColorChannel, (int)mouseXD);
         return true;
      } else if (this.draggingSlider != null && button == 0) {
         this.updateDraggingSlider((int)mouseXD);
         return true;
      } else if (this.resizing != null && button == 0) {
         if (VWidgetsClient.config().lockWidgets) {
            this.resizing = null;
            this.resizeCorner = null;
            return true;
         } else {
            this.resizeSelected((int)mouseXD, (int)mouseYD);
            return true;
         }
      } else if (this.draggingKeystrokeKey != null && button == 0) {
         this.dragKeystrokeKey((int)mouseXD, (int)mouseYD);
         return true;
      } else if (this.dragging != null && button == 0) {
         VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(this.dragging.id());
         WidgetSize size = HudWidgetRenderer.measure(class_310.method_1551(), this.dragging, state, VWidgetsClient.cpsTracker());
         int nextX = this.toScreenX((int)mouseXD) - this.dragOffsetX;
         int nextY = this.toScreenY((int)mouseYD) - this.dragOffsetY;
         this.snapGuideX = -1;
         this.snapGuideY = -1;
         VWidgetsConfig config = VWidgetsClient.config();
         // First-person overlays move freely, without grid or magnet snapping
         if (FirstPersonOverlaySettings.isOverlay(this.dragging.id())) {
            state.x = clamp(nextX, 0, Math.max(0, this.field_22789 - size.width()));
            state.y = clamp(nextY, 0, Math.max(0, this.field_22790 - size.height()));
            return true;
         } else {
            if (config.snapToGrid) {
               nextX = snap(nextX, config.gridSize);
               nextY = snap(nextY, config.gridSize);
            }

            VWidgetsScreen.WidgetPoint snapped = this.snapToNearbyWidgets(this.dragging, nextX, nextY, size);
            state.x = clamp(snapped.x(), 0, Math.max(0, this.field_22789 - size.width()));
            state.y = clamp(snapped.y(), 0, Math.max(0, this.field_22790 - size.height()));
            return true;
         }
      } else {
         return super.method_25403(mouseXD, mouseYD, button, offsetX, offsetY);
      }
   }

   public boolean method_25406(double mouseX, double mouseY, int button) {
      if (this.draggingColorChannel >= 0) {
         this.draggingColorChannel = -1;
         VWidgetsClient.saveConfig();
         return true;
      } else if (this.draggingSlider != null) {
         this.draggingSlider = null;
         VWidgetsClient.saveConfig();
         return true;
      } else if (this.resizing != null) {
         this.resizing = null;
         this.resizeCorner = null;
         this.snapGuideX = -1;
         this.snapGuideY = -1;
         VWidgetsClient.saveConfig();
         return true;
      } else if (this.draggingKeystrokeKey != null) {
         this.draggingKeystrokeWidget = null;
         this.draggingKeystrokeKey = null;
         VWidgetsClient.saveConfig();
         return true;
      } else if (this.dragging != null) {
         this.dragging = null;
         this.snapGuideX = -1;
         this.snapGuideY = -1;
         VWidgetsClient.saveConfig();
         return true;
      } else {
         return super.method_25406(mouseX, mouseY, button);
      }
   }

   public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
      if (this.settingsOpen && inside((int)mouseX, (int)mouseY, this.sidebarX, this.sidebarY, this.sidebarW, this.sidebarH)) {
         this.settingsScroll = clamp(this.settingsScroll - (int)Math.round(verticalAmount * 28.0), 0, this.maxSettingsScroll());
         return true;
      } else if (!this.settingsOpen && inside((int)mouseX, (int)mouseY, this.sidebarX, this.sidebarY, this.sidebarW, this.sidebarH)) {
         this.libraryScroll = clamp(this.libraryScroll - (int)Math.round(verticalAmount * 30.0), 0, this.maxLibraryScroll());
         return true;
      } else {
         return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
      }
   }

   public void method_25419() {
      VWidgetsClient.saveConfig();
      this.field_22787.method_1507(this.parent);
   }

   // Recomputes sidebar, preview and settings geometry from the current screen size and repositions the text boxes
   private void computeLayout() {
      this.sidebarX = 6;
      this.sidebarY = 18;
      this.sidebarW = Math.min(320, Math.max(250, this.field_22789 / 3));
      this.sidebarH = this.field_22790 - 38;
      this.previewX = this.sidebarX + this.sidebarW + 14;
      this.previewY = 20;
      this.previewW = this.field_22789 - this.previewX - 14;
      this.previewH = this.field_22790 - 50;
      int framePad = 16;
      int availableW = Math.max(80, this.previewW - framePad * 2);
      int availableH = Math.max(60, this.previewH - framePad * 2);
      this.previewScale = Math.min((float)availableW / (float)this.field_22789, (float)availableH / (float)this.field_22790);
      this.previewScale = Math.max(0.34F, Math.min(1.0F, this.previewScale));
      this.canvasW = Math.round((float)this.field_22789 * this.previewScale);
      this.canvasH = Math.round((float)this.field_22790 * this.previewScale);
      this.canvasX = this.previewX + (this.previewW - this.canvasW) / 2;
      this.canvasY = this.previewY + (this.previewH - this.canvasH) / 2;
      if (this.searchBox != null) {
         this.searchBox.method_46421(this.searchInputX());
         this.searchBox.method_46419(this.searchInputY());
         this.searchBox.method_25358(this.searchInputW());
         class_342 searchBox = this.searchBox;
         Objects.requireNonNull(this.field_22793);
         searchBox.method_53533(9);
      }

      if (this.profileBox != null) {
         this.profileBox.method_46421(this.profileInputX());
         this.profileBox.method_46419(this.profileInputY());
         this.profileBox.method_25358(this.profileInputW());
         class_342 profileBox = this.profileBox;
         Objects.requireNonNull(this.field_22793);
         profileBox.method_53533(9);
         this.profileBox.method_1862(!this.settingsOpen);
         if (this.settingsOpen) {
            this.profileBox.method_25365(false);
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
         this.labelBox.method_46421(this.settingsX + 112);
         this.labelBox.method_46419(this.textInputY(labelY));
         this.labelBox.method_25358(Math.max(40, this.settingsW - 126));
         this.labelBox.method_53533(this.textInputHeight());
      }

      if (this.formatBox != null) {
         int formatY = this.settingsY + 75 - this.settingsScroll;
         this.formatBox.method_46421(this.settingsX + 112);
         this.formatBox.method_46419(this.textInputY(formatY));
         this.formatBox.method_25358(Math.max(40, this.settingsW - 126));
         this.formatBox.method_53533(this.textInputHeight());
      }

   }

   @Environment(EnvType.CLIENT)
   private static enum Corner {
      TOP_LEFT,
      TOP_RIGHT,
      BOTTOM_LEFT,
      BOTTOM_RIGHT
   }

   @Environment(EnvType.CLIENT)
   private static enum ColorTarget {
      ACCENT("Accent"),
      TEXT("Text"),
      PANEL("Panel"),
      GRADIENT_START("Grad A"),
      GRADIENT_END("Grad B");

      private final String label;

      private ColorTarget(String label) {
         this.label = label;
      }
   }

   @Environment(EnvType.CLIENT)
   private static record SliderDrag(SliderTarget target, int min, int max) {
   }

   @Environment(EnvType.CLIENT)
   private static record HandleHit(WidgetDefinition definition, Corner corner) {
   }

   @Environment(EnvType.CLIENT)
   private static record WidgetRect(int x, int y, int width, int height) {
      int right() {
         return this.x + this.width;
      }

      int bottom() {
         return this.y + this.height;
      }
   }

   @Environment(EnvType.CLIENT)
   private static record WidgetPoint(int x, int y) {
   }

   @Environment(EnvType.CLIENT)
   private static record KeystrokeHit(HudWidgetRenderer.KeystrokeKeyRect key, int localX, int localY) {
   }
}
