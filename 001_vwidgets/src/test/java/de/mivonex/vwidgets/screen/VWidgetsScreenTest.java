/*
 * Runs the widget editor end to end and checks its effect on the in-memory config and on
 * vwidgets.json. On-screen text is found by drawing the string's glyphs into a small image and
 * scanning a freshly rendered frame for a same-coloured pattern with clear surroundings; clicks
 * then land a few pixels inside it. Positions are GUI pixels, multiplied by class_310.GUI_SCALE
 * before being sent as cursor events. Layout numbers the frame does not expose, such as canvas
 * bounds, previewScale and toolbar x, are read from VWidgetsScreen's private members by
 * reflection, so open() must come before any helper that reads them.
 */
package de.mivonex.vwidgets.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.mivonex.vwidgets.TestGame;
import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.HudWidgetRenderer;
import de.mivonex.vwidgets.hud.WidgetSize;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

// The editor driven as a player drives it: opened with Right Shift, then clicks, drags, wheel turns and keys sent
// through the game's input handlers, at the places where the screen draws its controls (found in the rendered frame,
// or from the screen's own layout members).
class VWidgetsScreenTest {
    /**
     * The config file the editor writes; saved() parses it again on each call, so assertions see
     * what reached the disk.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("vwidgets.json");
    private static final int LEFT = GLFW.GLFW_MOUSE_BUTTON_LEFT;
    private static final int RIGHT = GLFW.GLFW_MOUSE_BUTTON_RIGHT;

    @AfterEach
    void closeTheEditor() {
        // Closes any screen and puts the selection back on slot 0, since several tests change the
        // held item.
        TestGame.client().method_1507(null);
        TestGame.client().field_1724.method_31548().selectedSlot = 0;
    }

    // ---- the editor's jobs ----

    @Test
    void rightShiftOpensTheEditorAndEscapeSavesAndShowsTheLayoutInTheHud() throws Exception {
        class_310 client = TestGame.fresh();
        open();
        clickOn("FPS", LEFT);
        // gridSize is set on the config directly, not through the editor; the file still reading
        // 20 after Escape shows the save writes the whole config.
        VWidgetsClient.config().gridSize = 20;

        TestGame.press(GLFW.GLFW_KEY_ESCAPE);

        assertNull(client.field_1755);
        assertEquals(20, saved().get("gridSize").getAsInt());
        assertTrue(savedWidget("fps").get("enabled").getAsBoolean());
        // With the editor closed, shows() searches the whole frame, so this finds the label drawn
        // in the HUD.
        assertTrue(shows("FPS"));
    }

    @Test
    void theLibraryScrollsUnderTheWheelUpToItsLastCard() {
        TestGame.fresh();
        open();
        int[] keystrokes = at("Keystrokes");

        // One notch down moves the cards up by 30 pixels.
        scrollSidebar(-1);
        assertEquals(keystrokes[1] - 30, at("Keystrokes")[1]);

        // A 100-notch scroll runs past the end, and one more notch leaves the last card where it
        // is, so the offset is clamped; 100 notches up return to the start.
        scrollSidebar(-100);
        int[] last = at("Fire Height");
        scrollSidebar(-1);
        assertEquals(last[1], at("Fire Height")[1]);

        scrollSidebar(100);
        assertEquals(keystrokes[1], at("Keystrokes")[1]);
    }

    @Test
    void typingInTheSearchBoxFiltersTheLibrary() {
        TestGame.fresh();
        open();

        // Trace: "coordsx" minus its last character is "coords". Two Left presses put the cursor
        // before "s" and Delete removes "d", giving "coors" with no match. End and three
        // Backspaces leave "co", and "mpass" makes "compass".
        clickOn("Search...", LEFT);
        TestGame.type("coordsx");
        TestGame.press(GLFW.GLFW_KEY_BACKSPACE);
        assertTrue(shows("Coordinates"));
        assertFalse(shows("FPS"));

        TestGame.press(GLFW.GLFW_KEY_LEFT);
        TestGame.press(GLFW.GLFW_KEY_LEFT);
        TestGame.press(GLFW.GLFW_KEY_DELETE);
        assertTrue(shows("No widgets found"));

        TestGame.press(GLFW.GLFW_KEY_END);
        TestGame.press(GLFW.GLFW_KEY_BACKSPACE);
        TestGame.press(GLFW.GLFW_KEY_BACKSPACE);
        TestGame.press(GLFW.GLFW_KEY_BACKSPACE);
        TestGame.type("mpass");
        // Clicking the card takes focus from the search box, so "zzz" no longer filters and
        // Compass stays listed; the click also enables direction.
        clickOn("Compass", LEFT);
        TestGame.type("zzz");
        assertTrue(shows("Compass"));
        assertTrue(VWidgetsClient.config().widget("direction").enabled);
    }

    @Test
    void categoryChipsAndTheActiveFilterNarrowTheLibrary() {
        TestGame.fresh();
        TestGame.enable("fps", 12, 12);
        TestGame.enable("sprint", 12, 172);
        open();

        // The Vanilla chip keeps only vanilla cards, and ACTIVE on top of it finds none, since
        // only fps and sprint are enabled.
        clickOn("Vanilla", LEFT);
        assertTrue(shows("Scoreboard"));
        assertFalse(shows("FPS"));

        clickOn("ACTIVE", LEFT);
        assertTrue(shows("No active widgets found"));

        // ACTIVE stays on after switching back to All: the enabled FPS and Sprint Status show and
        // CPS does not, until a second ACTIVE click turns the filter off.
        clickOn("All", LEFT);
        assertTrue(shows("FPS"));
        assertTrue(shows("Sprint Status"));
        assertFalse(shows("CPS"));

        clickOn("ACTIVE", LEFT);
        assertTrue(shows("CPS"));
    }

    @Test
    void aLeftClickOnACardSwitchesTheWidgetOnAndOff() throws Exception {
        TestGame.fresh();
        open();

        clickOn("FPS", LEFT);
        assertTrue(VWidgetsClient.config().widget("fps").enabled);
        // Each toggle is written to the file at once, while the editor is still open.
        assertTrue(savedWidget("fps").get("enabled").getAsBoolean());

        clickOn("FPS", LEFT);
        assertFalse(VWidgetsClient.config().widget("fps").enabled);
        assertFalse(savedWidget("fps").get("enabled").getAsBoolean());
    }

    @Test
    void theItemCounterCardMakesAUniqueCounterFromTheHeldItem() throws Exception {
        class_310 client = TestGame.fresh();
        VWidgetsConfig config = VWidgetsClient.config();
        open();

        // Slot 6 is empty, so the card adds no widget. With arrows in slot 8, each click adds one,
        // named item_counter_arrow, then _2 and _3, and the second is placed at a different y from
        // the first.
        client.field_1724.method_31548().selectedSlot = 6;
        int widgets = config.widgets.size();
        scrollTo("Item Counter");
        clickOn("Item Counter", LEFT);
        assertEquals(widgets, config.widgets.size());

        client.field_1724.method_31548().selectedSlot = 8;
        clickOn("Item Counter", LEFT);
        clickOn("Item Counter", LEFT);
        clickOn("Item Counter", LEFT);
        VWidgetsConfig.WidgetState first = config.widget("item_counter_arrow");
        assertTrue(first.enabled);
        assertEquals("minecraft:arrow", first.itemCounterItem);
        assertEquals("Arrow", first.customLabel);
        assertTrue(config.widget("item_counter_arrow_2").enabled);
        assertTrue(config.widget("item_counter_arrow_3").enabled);
        assertNotEquals(first.y, config.widget("item_counter_arrow_2").y);
        assertEquals("minecraft:arrow", savedWidget("item_counter_arrow_3").get("itemCounterItem").getAsString());

        // "Selected Item" on the counter's page takes the item now in hand
        client.field_1724.method_31548().selectedSlot = 2;
        scrollSidebar(-100);
        // find() scans from the top row down, so the first of the three "Item Counter: Arrow"
        // cards is the highest, and the test opens it as the page of item_counter_arrow.
        List<int[]> cards = find("Item Counter: Arrow");
        assertEquals(3, cards.size());
        TestGame.click(cards.get(0)[0] + 2, cards.get(0)[1] + 4, RIGHT);
        scrollTo("Selected Item");
        clickOn("Selected Item", LEFT);
        assertEquals("minecraft:golden_apple", first.itemCounterItem);
        assertEquals("Golden Apple", first.itemCounterItemName);
    }

    @Test
    void aRightClickOnACardOpensItsSettings() {
        TestGame.fresh();
        VWidgetsConfig.WidgetState fps = VWidgetsClient.config().widget("fps");
        fps.customLabel = "Frames";
        fps.customFormat = "{value} fps";
        open();

        // A right-click opens the page with the stored label and format in their boxes and leaves
        // the widget disabled.
        clickOn("FPS", RIGHT);

        assertTrue(shows("FPS Settings"));
        assertTrue(shows("Frames"));
        assertTrue(shows("{value} fps"));
        assertFalse(fps.enabled);
    }

    @Test
    void draggingAWidgetInThePreviewMovesItOnTheScreen() throws Exception {
        TestGame.fresh();
        VWidgetsClient.config().snapToGrid = false;
        VWidgetsConfig.WidgetState fps = TestGame.enable("fps", 100, 100);
        open();
        int[] rect = preview("fps");

        // An 81 by 40 preview-pixel drag moves the widget by those amounts divided by
        // previewScale, within one pixel for rounding, and the saved x matches the config.
        drag(rect[0] + 2, rect[1] + 2, rect[0] + 2 + 81, rect[1] + 2 + 40);

        assertEquals(100 + 81 / scale(), fps.x, 1.0);
        assertEquals(100 + 40 / scale(), fps.y, 1.0);
        assertEquals(fps.x, savedWidget("fps").get("x").getAsInt());

        // a crosshair held in the centre is let go where it is drawn
        fps.enabled = false;
        VWidgetsConfig.WidgetState crosshair = TestGame.enable("crosshair", 0, 0);
        int[] centre = preview("crosshair");
        drag(centre[0] + 1, centre[1] + 1, centre[0] + 1 - 20, centre[1] + 1);
        assertFalse(crosshair.crosshairCenterLock);
        int width = HudWidgetRenderer.measure(TestGame.client(), def("crosshair"), crosshair, VWidgetsClient.cpsTracker()).width();
        // Centre lock draws the crosshair at (640 - width) / 2. After the drag it is unlocked, and
        // x is that centre minus 20 preview pixels in GUI units; for example, at a previewScale of
        // 0.5 that is minus 40.
        assertEquals((640 - width) / 2 - 20 / scale(), crosshair.x, 1.5);
    }

    @Test
    void theCornerHandlesResizeTheSelectedWidget() {
        TestGame.fresh();
        VWidgetsClient.config().snapToGrid = false;
        VWidgetsConfig.WidgetState cps = TestGame.enable("cps", 200, 100);
        open();
        int[] rect = preview("cps");
        // A first click selects the widget so its corner handles can be dragged.
        TestGame.click(rect[0] + 2, rect[1] + 2, LEFT);

        // Pulling the bottom-right corner from one widget size out to two doubles the scale
        // (within 0.15) and keeps the top-left at 200, 100.
        drag(rect[0] + rect[2], rect[1] + rect[3], rect[0] + 2 * rect[2], rect[1] + 2 * rect[3]);
        assertEquals(2f, cps.scale, 0.15f);
        assertEquals(200, cps.x);
        assertEquals(100, cps.y);

        WidgetSize big = size("cps");
        int right = cps.x + big.width();
        int bottom = cps.y + big.height();
        rect = preview("cps");
        // A 200-pixel pull up and left on the top-left handle is expected to stop at scale 2.8,
        // and the right and bottom edges measured before stay put, so this handle grows the widget
        // towards the top-left.
        drag(rect[0], rect[1], rect[0] - 200, rect[1] - 200);
        assertEquals(2.8f, cps.scale, 0.001f);
        assertEquals(right, cps.x + size("cps").width());
        assertEquals(bottom, cps.y + size("cps").height());
    }

    @Test
    void draggingAKeystrokeKeyGivesItItsOwnPlace() {
        TestGame.fresh();
        VWidgetsClient.config().snapToGrid = false;
        VWidgetsConfig.WidgetState keystrokes = TestGame.enable("keystrokes", 100, 100);
        open();
        HudWidgetRenderer.KeystrokeKeyRect w = HudWidgetRenderer.keystrokeKeyRects(TestGame.client(), keystrokes, VWidgetsClient.cpsTracker())
                .stream().filter(key -> key.id().equals("W")).findFirst().orElseThrow();
        // Centre of the W key in preview pixels: canvas origin plus (widget x 100 + key x + half
        // the key width) times previewScale, rounded; y is found the same way.
        int keyX = canvas("canvasX") + Math.round((100 + w.x() + w.width() / 2f) * scale());
        int keyY = canvas("canvasY") + Math.round((100 + w.y() + w.height() / 2f) * scale());

        drag(keyX, keyY, keyX + 40, keyY);

        // Moving one key switches the widget to a free layout and stores only that key's offset,
        // so the widget itself stays at x 100.
        assertTrue(keystrokes.freeKeystrokeLayout);
        assertEquals(w.x() + 40 / scale(), keystrokes.keyLayouts.get("W").x, 1.5);
        assertEquals(w.y(), keystrokes.keyLayouts.get("W").y, 1.5);
        assertEquals(100, keystrokes.x);

        // A far larger drag leaves the key at exactly x 360, so its offset is bounded there.
        drag(keyX + 40, keyY, keyX + 600, keyY);
        assertEquals(360, keystrokes.keyLayouts.get("W").x);
    }

    @Test
    void theContextMenuOpensSettingsRemovesAndResets() {
        class_310 client = TestGame.fresh();
        VWidgetsConfig config = VWidgetsClient.config();
        VWidgetsConfig.WidgetState fps = TestGame.enable("fps", 100, 100);
        fps.scale = 1.5f;
        open();

        // Menu items are searched in the preview area, where the context menu is drawn; Reset
        // position puts fps back at 12, 12.
        rightClickPreview("fps");
        clickMenu("Reset scale");
        assertEquals(1f, fps.scale);

        rightClickPreview("fps");
        clickMenu("Reset position");
        assertEquals(12, fps.x);
        assertEquals(12, fps.y);

        rightClickPreview("fps");
        clickMenu("Settings");
        assertTrue(shows("FPS Settings"));
        // "<" leaves the settings page for the library.
        clickOn("<", LEFT);

        rightClickPreview("fps");
        clickMenu("Remove");
        assertFalse(fps.enabled);

        // A counter made from the held arrows offers Delete instead of Remove, and Delete drops
        // its state from the config, so widget(...) then returns null.
        client.field_1724.method_31548().selectedSlot = 8;
        scrollTo("Item Counter");
        clickOn("Item Counter", LEFT);
        rightClickPreview("item_counter_arrow");
        assertTrue(inPreview("Remove").isEmpty());
        clickMenu("Delete");
        assertNull(config.widget("item_counter_arrow"));
    }

    @Test
    void theToolbarUndoesLocksOpensTheColoursAndTogglesTheGrid() {
        TestGame.fresh();
        VWidgetsConfig config = VWidgetsClient.config();
        VWidgetsConfig.WidgetState fps = TestGame.enable("fps", 100, 100);
        open();

        // Clicking CPS enables it, and undo disables it again.
        clickOn("CPS", LEFT);
        tool("undoButtonX");
        assertFalse(config.widget("cps").enabled);

        tool("gridButtonX");
        assertFalse(config.snapToGrid);

        tool("lockButtonX");
        assertTrue(config.lockWidgets);
        int[] rect = preview("fps");
        // While locked, neither a move drag nor a corner drag changes position or scale, and the
        // status line reads "active / locked".
        drag(rect[0] + 2, rect[1] + 2, rect[0] + 60, rect[1] + 60);
        assertEquals(1, inPreview("FPS  |  active / locked").size());
        drag(rect[0] + rect[2], rect[1] + rect[3], rect[0] + 3 * rect[2], rect[1] + 3 * rect[3]);
        assertEquals(100, fps.x);
        assertEquals(100, fps.y);
        assertEquals(1f, fps.scale);

        tool("colorButtonX");
        assertTrue(shows("Global Settings"));
    }

    @Test
    void profilesAreCreatedLoadedSavedAndDeleted() throws Exception {
        TestGame.fresh();
        VWidgetsConfig config = VWidgetsClient.config();
        VWidgetsConfig.WidgetState fps = TestGame.enable("fps", 40, 40);
        open();

        // "New profile" focuses the name field; "+" creates a profile from the typed name, makes
        // it active and writes it under layoutPresets in the file.
        clickOn("New profile", LEFT);
        TestGame.type("Arena");
        clickOn("+", LEFT);
        assertTrue(config.hasLayoutPreset("Arena"));
        assertEquals("Arena", config.activeLayoutProfile);
        assertTrue(shows("New profile"));
        assertTrue(saved().getAsJsonObject("layoutPresets").has("Arena"));

        fps.x = 200;
        // A left-click on a profile row loads it, bringing fps.x back from 200 to the 40 stored at
        // creation; a right-click stores the current layout into it.
        clickOn("Arena", LEFT);
        assertEquals(40, fps.x);

        fps.x = 90;
        clickOn("Arena", RIGHT);
        assertEquals(90, config.layoutPresets.get("Arena").get("fps").x);

        fps.x = 95;
        // The row's save icon has no text, so its x comes from the screen's tooltip hit test on
        // that row's line.
        int[] row = at("Arena");
        TestGame.click(profileButton("Save current layout", row[1] + 4), row[1] + 4, LEFT);
        assertEquals(95, config.layoutPresets.get("Arena").get("fps").x);
        fps.x = 150;
        // The Global Settings page has Load and Save for the active profile: Load brings back 95
        // and Save stores 120.
        tool("colorButtonX");
        scrollTo("Load");
        clickOn("Load", LEFT);
        assertEquals(95, fps.x);
        fps.x = 120;
        clickOn("Save", LEFT);
        assertEquals(120, config.layoutPresets.get("Arena").get("fps").x);
        clickOn("<", LEFT);

        row = at("Arena");
        // The delete icon is found the same way; with the only profile gone, the list shows its
        // empty message.
        TestGame.click(profileButton("Delete profile", row[1] + 4), row[1] + 4, LEFT);
        assertFalse(config.hasLayoutPreset("Arena"));
        assertTrue(shows("No profiles yet"));
    }

    @Test
    void theGlobalSettingsPageTogglesSlidesThemesAndResets() {
        TestGame.fresh();
        VWidgetsConfig config = VWidgetsClient.config();
        open();
        tool("colorButtonX");

        clickOn("Label Color", LEFT);
        assertTrue(shows("Accent Color"));
        clickOn("<", LEFT);

        scrollTo("Line Gap");
        // Line Gap at the slider's maximum is 12; the Warm theme sets both the accent and the text
        // colour.
        slide("Line Gap", true);
        assertEquals(12, config.lineGap);

        scrollTo("Warm");
        clickOn("Warm", LEFT);
        assertEquals(0xFFFF8C42, config.accentColor);
        assertEquals(0xFFFFF4EA, config.textColor);

        // Each toggle is scrolled into view and clicked once, flipping it from its default: Lock
        // Widgets ends on and the others off.
        for (String toggle : List.of("Widget Background", "Gradient Background", "Text Shadow", "Grid Snapping", "Lock Widgets", "Snap Lines")) {
            scrollTo(toggle);
            clickOn(toggle, LEFT);
        }
        assertFalse(config.showBackground);
        assertFalse(config.gradientBackground);
        assertFalse(config.textShadow);
        assertFalse(config.snapToGrid);
        assertTrue(config.lockWidgets);
        assertFalse(config.snapLines);

        scrollTo("Grid Size");
        // Grid Size at its minimum is 4; the reset then restores 8, a line gap of 2, background
        // on, locking off and the default accent.
        slide("Grid Size", false);
        assertEquals(4, config.gridSize);

        scrollTo("Reset Global Settings");
        clickOn("Reset Global Settings", LEFT);
        assertEquals(8, config.gridSize);
        assertEquals(2, config.lineGap);
        assertTrue(config.showBackground);
        assertFalse(config.lockWidgets);
        assertEquals(0xFF21D19F, config.accentColor);
    }

    @Test
    void theColourPickerAppliesPresetsAndChannelsWithTheTargetsAlpha() throws Exception {
        TestGame.fresh();
        VWidgetsConfig config = VWidgetsClient.config();
        open();
        tool("colorButtonX");
        clickOn("Value Color", LEFT);
        assertTrue(shows("Text Color"));
        // COLOR_PRESETS is a static array, read by reflection with a null instance; its fourth
        // entry is used throughout.
        int preset = ((int[]) get(null, "COLOR_PRESETS"))[3];

        // A swatch sets the colour but keeps the target's alpha: FF for the text colour and AA for
        // the panel.
        clickSwatch(preset);
        assertEquals(0xFF000000 | preset, config.textColor);

        clickOn("Panel", LEFT);
        clickSwatch(preset);
        assertEquals(0xAA000000 | (preset & 0xFFFFFF), config.backgroundColor);

        int sliderX = layout("sliderX");
        int sliderW = layout("sliderW");
        int[] red = at("R");
        // Dragging the red slider from its middle to 30 pixels past its left end clears red and
        // leaves green, blue and alpha as they were.
        drag(sliderX + sliderW / 2, red[1], sliderX - 30, red[1]);
        assertEquals(0xAA000000 | (preset & 0x00FFFF), config.backgroundColor);

        clickOn("Grad B", LEFT);
        int end = config.gradientEndColor;
        // The gradient end keeps alpha B4. A click at the slider's right end gives green FF, and
        // one at its middle gives blue round((sliderW / 2) * 255 / sliderW) with integer halving;
        // for example, sliderW 101 gives 50 * 255 / 101 = 126.2, so 126.
        TestGame.click(sliderX + sliderW, at("G")[1], LEFT);
        assertEquals(0xB4000000 | (end & 0xFF00FF) | 0xFF00, config.gradientEndColor);
        TestGame.click(sliderX + sliderW / 2, at("B")[1], LEFT);
        int half = Math.round(sliderW / 2 * 255f / sliderW);
        assertEquals(0xB4000000 | (end & 0xFF0000) | 0xFF00 | half, config.gradientEndColor);
        assertEquals(config.gradientEndColor, saved().get("gradientEndColor").getAsInt());

        // from a widget's page the picker colours that widget alone
        clickOn("<", LEFT);
        clickOn("<", LEFT);
        clickOn("FPS", RIGHT);
        scrollTo("Label Color");
        clickOn("Label Color", LEFT);
        clickSwatch(preset);
        VWidgetsConfig.WidgetState fps = config.widget("fps");
        assertFalse(fps.useGlobalStyle);
        assertEquals(0xFF000000 | preset, fps.labelColor);
        assertEquals(0xFF21D19F, config.accentColor);
    }

    @Test
    void theLabelAndFormatBoxesEditTheWidgetsText() throws Exception {
        TestGame.fresh();
        VWidgetsConfig.WidgetState fps = VWidgetsClient.config().widget("fps");
        open();
        clickOn("FPS", RIGHT);

        // typeInto clicks the box and moves to its end before typing: "Framez", then Backspace and
        // "s", give "Frames".
        typeInto("labelBox", "Framez");
        TestGame.press(GLFW.GLFW_KEY_BACKSPACE);
        TestGame.type("s");
        assertEquals("Frames", fps.customLabel);

        // The result shows the box held only the typed text. Left then Delete removes "!", and
        // Home then Delete removes the first "{", leaving "value} {label}"; the label box is not
        // touched.
        clickOn("{label}: {value}", LEFT);
        TestGame.type("{value} {label}!");
        TestGame.press(GLFW.GLFW_KEY_LEFT);
        TestGame.press(GLFW.GLFW_KEY_DELETE);
        TestGame.press(GLFW.GLFW_KEY_HOME);
        TestGame.press(GLFW.GLFW_KEY_DELETE);
        assertEquals("value} {label}", fps.customFormat);
        assertEquals("Frames", fps.customLabel);
        assertEquals("value} {label}", savedWidget("fps").get("customFormat").getAsString());
    }

    @Test
    void aWidgetsSettingsSwitchItsStyleVisibilityAndReset() {
        TestGame.fresh();
        VWidgetsConfig config = VWidgetsClient.config();
        VWidgetsConfig.WidgetState fps = config.widget("fps");
        open();
        clickOn("FPS", RIGHT);

        // Enabled on the page switches the disabled fps on.
        clickOn("Enabled", LEFT);
        assertTrue(fps.enabled);

        // Leaving the global style copies the global accent into the widget's label colour; a
        // second click sets useGlobalStyle again.
        clickOn("Use Global Style", LEFT);
        assertFalse(fps.useGlobalStyle);
        assertEquals(config.accentColor, fps.labelColor);
        clickOn("Use Global Style", LEFT);
        assertTrue(fps.useGlobalStyle);

        // Changing one style option on the page turns global style off for this widget alone; the
        // global background and shadow stay on.
        clickOn("Background Box", LEFT);
        assertFalse(fps.useGlobalStyle);
        assertFalse(fps.showBackground);
        clickOn("Text Shadow", LEFT);
        assertFalse(fps.textShadow);
        assertTrue(config.showBackground && config.textShadow);

        for (String rule : List.of("Hide in Chat", "Hide with Tab", "Multiplayer Only")) {
            scrollTo(rule);
            clickOn(rule, LEFT);
        }
        assertTrue(fps.hideInChat && fps.hideWithTab && fps.multiplayerOnly);

        scrollTo("Reset Addon");
        // Reset Addon brings back the widget's defaults, and the state is fetched again before it
        // is checked.
        clickOn("Reset Addon", LEFT);
        fps = config.widget("fps");
        assertFalse(fps.hideInChat || fps.hideWithTab || fps.multiplayerOnly);
        assertTrue(fps.useGlobalStyle);
    }

    @Test
    void widgetSpecificOptionsChangeWhatTheWidgetShows() {
        TestGame.fresh();
        VWidgetsConfig config = VWidgetsClient.config();
        open();

        scrollTo("Coordinates");
        clickOn("Coordinates", RIGHT);
        scrollTo("One Line");
        clickOn("One Line", LEFT);
        scrollTo("Decimals");
        // Decimals at the slider's maximum is 3.
        slide("Decimals", true);
        scrollTo("Show Biome");
        clickOn("Show Biome", LEFT);
        VWidgetsConfig.WidgetState coords = config.widget("coords");
        assertTrue(coords.oneLine);
        assertEquals(3, coords.decimals);
        assertTrue(coords.showBiome);

        clickOn("<", LEFT);
        scrollTo("Armor");
        clickOn("Armor", RIGHT);
        scrollTo("Durability Position");
        // Two clicks on Durability Position leave position 2; Durability Display switches to
        // percent, and the row's value then reads Percentage.
        clickOn("Durability Position", LEFT);
        clickOn("Durability Position", LEFT);
        scrollTo("Durability Display");
        clickOn("Durability Display", LEFT);
        VWidgetsConfig.WidgetState armor = config.widget("armor");
        assertEquals(2, armor.durabilityPosition);
        assertTrue(armor.showDurabilityPercent);
        assertTrue(shows("Percentage"));
    }

    @Test
    void theKeyPickerChoosesTheKeystrokesKeys() {
        TestGame.fresh();
        VWidgetsConfig.WidgetState keystrokes = VWidgetsClient.config().widget("keystrokes");
        // A free layout with one key entry gives the reset something to clear.
        keystrokes.freeKeystrokeLayout = true;
        keystrokes.keyLayouts.put("W", new VWidgetsConfig.KeyLayoutState());
        open();
        clickOn("Keystrokes", RIGHT);

        scrollTo("Reset Key Layout");
        clickOn("Reset Key Layout", LEFT);
        assertFalse(keystrokes.freeKeystrokeLayout);
        assertTrue(keystrokes.keyLayouts.isEmpty());
        scrollTo("Show Mouse Row");
        clickOn("Show Mouse Row", LEFT);
        assertFalse(keystrokes.showMouseButtons);

        // Each key button toggles its key from the default: Q on, SPACE off, LMB on.
        scrollTo("Q");
        clickOn("Q", LEFT);
        clickOn("SPACE", LEFT);
        clickOn("LMB", LEFT);
        assertTrue(keystrokes.showKeyQ);
        assertFalse(keystrokes.showKeySpace);
        assertTrue(keystrokes.showMouseLeft);

        // the second row's last key fits the sidebar of a 960x540 GUI (a 1920x1080 window)
        screen().method_25423(TestGame.client(), 960, 540);
        scrollTo("Z");
        clickOn("Z", LEFT);
        assertTrue(keystrokes.showKeyZ);
    }

    @Test
    void theCrosshairPageTogglesOptionsPaintsPixelsAndReachesTheRowsBelowTheEditor() {
        TestGame.fresh();
        VWidgetsConfig config = VWidgetsClient.config();
        VWidgetsConfig.WidgetState crosshair = config.widget("crosshair");
        open();
        scrollTo("Crosshair");
        clickOn("Crosshair", RIGHT);

        scrollTo("Center Lock");
        clickOn("Center Lock", LEFT);
        scrollTo("Preset");
        clickOn("Preset", LEFT);
        assertFalse(crosshair.crosshairCenterLock);
        assertEquals(1, crosshair.crosshairPreset);

        // The pixel editor is found by its fill colour, so the sidebar is scrolled until that
        // colour appears in the settings area.
        scrollUntil(() -> pixelEditor() != null);
        int[] grid = pixelEditor();
        // Cells are 7 pixels apart. Clicking cell (0, 0) and cell (16, 2) sets characters 0 and 2
        // * 17 + 16 = 50 of the string, so a row holds 17 cells; painting also turns
        // customCrosshair on.
        TestGame.click(grid[0] + 3, grid[1] + 3, LEFT);
        TestGame.click(grid[0] + 16 * 7 + 3, grid[1] + 2 * 7 + 3, LEFT);
        assertTrue(crosshair.customCrosshair);
        assertEquals('1', crosshair.customCrosshairPixels.charAt(0));
        assertEquals('1', crosshair.customCrosshairPixels.charAt(2 * 17 + 16));

        scrollTo("Reset Drawing");
        clickOn("Reset Drawing", LEFT);
        // Reset Drawing leaves the same string that normalizeCrosshairPixels makes from an empty
        // input.
        assertEquals(VWidgetsConfig.normalizeCrosshairPixels(""), crosshair.customCrosshairPixels);

        // On this page a style toggle also sets the widget's own gradient to the opposite of the
        // global one and leaves global style.
        scrollTo("Gradient Background");
        clickOn("Gradient Background", LEFT);
        assertFalse(crosshair.useGlobalStyle);
        assertEquals(!config.gradientBackground, crosshair.gradientBackground);
        assertTrue(shows("Crosshair Settings"));
        scrollTo("Value Color");
        clickOn("Value Color", LEFT);
        assertTrue(shows("Text Color"));
    }

    @Test
    void theTntAndOverlayPagesKeepTheirOwnFewControls() {
        TestGame.fresh();
        VWidgetsConfig config = VWidgetsClient.config();
        open();

        scrollTo("TNT Countdown");
        clickOn("TNT Countdown", RIGHT);
        TestGame.client().renderFrame();
        // The TNT page has no label box in use: method_1885() on labelBox is false after a frame,
        // unlike on the FPS page.
        assertFalse(((class_342) get(screen(), "labelBox")).method_1885());
        clickOn("Enabled", LEFT);
        assertTrue(config.widget("tnt_countdown").enabled);
        clickOn("<", LEFT);

        clickOn("Search...", LEFT);
        TestGame.type("shield");
        clickOn("Shield Height", RIGHT);
        VWidgetsConfig.WidgetState shield = config.widget("shield_overlay");
        // Horizontal and Size % at their maximum and Height at its minimum give default x + 160,
        // default y - 160 and scale 1.6.
        slide("Horizontal", true);
        slide("Height", false);
        slide("Size %", true);
        assertEquals(def("shield_overlay").defaultX() + 160, shield.x);
        assertEquals(def("shield_overlay").defaultY() - 160, shield.y);
        assertEquals(1.6f, shield.scale, 0.001f);

        scrollTo("Reset overlay");
        clickOn("Reset overlay", LEFT);
        shield = config.widget("shield_overlay");
        assertEquals(def("shield_overlay").defaultX(), shield.x);
        assertEquals(def("shield_overlay").defaultY(), shield.y);
        assertEquals(1f, shield.scale);
    }

    @Test
    void theSettingsPagesScrollDownToTheirLastRows() {
        TestGame.fresh();
        VWidgetsConfig config = VWidgetsClient.config();
        open();
        tool("colorButtonX");
        config.gridSize = 20;

        // Reset Global Settings is reached only after scrolling to the bottom, and it still works
        // there.
        scrollSidebar(-100);
        clickOn("Reset Global Settings", LEFT);
        assertEquals(8, config.gridSize);
        clickOn("<", LEFT);

        clickOn("FPS", RIGHT);
        // On the FPS page the label box reports method_1885() true at the top, false once scrolled
        // off and true again after scrolling back, each time checked after a rendered frame.
        class_342 label = (class_342) get(screen(), "labelBox");
        TestGame.client().renderFrame();
        assertTrue(label.method_1885());
        scrollSidebar(-100);
        TestGame.client().renderFrame();
        assertFalse(label.method_1885());
        // Line Gap on a widget page sets that widget's own gap and turns its global style off.
        slide("Line Gap", true);
        assertEquals(12, config.widget("fps").lineGap);
        assertFalse(config.widget("fps").useGlobalStyle);

        scrollSidebar(100);
        TestGame.client().renderFrame();
        assertTrue(label.method_1885());
    }

    @Test
    void theStatusLineFollowsTheSelectionUntilAnEmptyClick() {
        TestGame.fresh();
        TestGame.enable("fps", 100, 100);
        open();
        int[] rect = preview("fps");

        TestGame.click(rect[0] + 2, rect[1] + 2, LEFT);
        // The status line in the preview names the selected widget with its position; a click on
        // an empty spot near the canvas' bottom-right corner clears the selection and the line.
        assertEquals(1, inPreview("FPS  |  active  |  X 100  Y 100").size());

        TestGame.click(canvas("canvasX") + canvas("canvasW") - 4, canvas("canvasY") + canvas("canvasH") - 4, LEFT);
        assertTrue(inPreview("FPS  |  active").isEmpty());
    }

    // ---- the rules under the jobs ----

    @Test
    void dragsSnapToTheGridButOverlaysMoveFreely() {
        TestGame.fresh();
        VWidgetsConfig config = VWidgetsClient.config();
        VWidgetsConfig.WidgetState fps = TestGame.enable("fps", 96, 96);
        open();

        // With the default grid of 8, a drag of 7 preview pixels from 96 lands on 112, a grid
        // line.
        dragWidget("fps", 7, 0);
        assertEquals(112, fps.x);
        assertEquals(96, fps.y);

        // With a grid of 12, y lands on 108, and the x, not moved in this drag, is snapped too, to
        // a multiple of 12.
        config.gridSize = 12;
        dragWidget("fps", 0, 5);
        assertEquals(108, fps.y);
        assertEquals(0, fps.x % 12);

        // Without snapping, the move is the exact preview distance divided by previewScale.
        config.snapToGrid = false;
        int before = fps.x;
        dragWidget("fps", 5, 0);
        assertEquals(before + 5 / scale(), fps.x, 1.0);

        config.snapToGrid = true;
        config.gridSize = 8;
        // An overlay keeps its own x even with snapping on: 401 plus the drag, not a multiple of
        // 8.
        VWidgetsConfig.WidgetState shield = TestGame.enable("shield_overlay", 401, 150);
        dragWidget("shield_overlay", 5, 0);
        assertEquals(401 + 5 / scale(), shield.x, 1.0);
        assertNotEquals(0, shield.x % 8);
    }

    @Test
    void dragsPullToNearbyEdgesAndDrawAGuideLine() {
        TestGame.fresh();
        VWidgetsConfig config = VWidgetsClient.config();
        config.snapToGrid = false;
        VWidgetsConfig.WidgetState biome = TestGame.enable("biome", 300, 100);
        VWidgetsConfig.WidgetState cps = TestGame.enable("cps", 100, 100);
        open();
        // guideX is biome's left edge, 300, in preview pixels, 3 pixels below the canvas top,
        // where a vertical guide would cross.
        int width = size("cps").width();
        int guideX = canvas("canvasX") + Math.round(300 * scale());
        int guideY = canvas("canvasY") + 3;

        // cps is dragged so its right edge would sit 5 short of biome's left edge, and it is
        // pulled to 300. The held frame's pixel on the guide differs from a frame rendered after
        // release, so a line was drawn during the drag.
        int during = dragHeld("cps", 300 - 5 - width).getRGB(guideX, guideY);
        assertEquals(300, cps.x + width);
        assertNotEquals(TestGame.client().renderFrame().getRGB(guideX, guideY), during);

        // 20 pixels short is outside the pull, so the edge stays near 280.
        dragHeld("cps", 300 - 20 - width);
        assertEquals(280, cps.x + width, 2.0);

        // With snapLines off, the pull to 300 still happens, but the held frame matches an idle
        // one at the guide pixel; biome and cps.y are not moved.
        config.snapLines = false;
        int unguided = dragHeld("cps", 300 - 5 - width).getRGB(guideX, guideY);
        assertEquals(300, cps.x + width);
        assertEquals(TestGame.client().renderFrame().getRGB(guideX, guideY), unguided);
        assertEquals(300, biome.x);
        assertEquals(100, cps.y);
    }

    @Test
    void aNewlyEnabledWidgetMovesOffTheOnesItOverlaps() {
        TestGame.fresh();
        VWidgetsConfig config = VWidgetsClient.config();
        VWidgetsConfig.WidgetState fps = TestGame.enable("fps", 12, 12);
        VWidgetsConfig.WidgetState cps = config.widget("cps");
        cps.x = 12;
        cps.y = 20;
        config.widget("coords").x = 12;
        config.widget("coords").y = 60;
        open();

        // Enabling CPS where it overlaps fps moves it below fps with a 4-pixel gap, rounded to the
        // grid of 8; for example, a height of 22 gives 12 + 22 + 4 = 38, and round(38 / 8) * 8 =
        // 40, with x kept at 12.
        clickOn("CPS", LEFT);
        int below = fps.y + size("fps").height() + 4;
        assertEquals(12, cps.x);
        assertEquals(Math.round(below / 8f) * 8, cps.y);

        // With fps at the bottom edge and cps overlapping it at 350, there is no room below, so
        // the new place is y 0 with x still 12.
        clickOn("CPS", LEFT);
        fps.y = 360 - size("fps").height();
        cps.y = 350;
        clickOn("CPS", LEFT);
        assertEquals(0, cps.y);
        assertEquals(12, cps.x);
    }

    @Test
    void undoTakesBackTheLastStepOnly() {
        class_310 client = TestGame.fresh();
        VWidgetsConfig config = VWidgetsClient.config();
        open();

        // Undo reverts only the grid toggle, and the earlier FPS enable stays.
        clickOn("FPS", LEFT);
        tool("gridButtonX");
        tool("undoButtonX");
        assertTrue(config.snapToGrid);
        assertTrue(config.widget("fps").enabled);

        clickOn("FPS", RIGHT);
        typeInto("labelBox", "Abc");
        tool("undoButtonX");
        assertEquals("Abc", config.widget("fps").customLabel);
        clickOn("Enabled", LEFT);
        typeInto("labelBox", "d");
        tool("undoButtonX");
        assertTrue(config.widget("fps").enabled);
        assertEquals("Abc", config.widget("fps").customLabel);
        assertTrue(shows("Abc"));
        clickOn("<", LEFT);

        client.field_1724.method_31548().selectedSlot = 8;
        scrollTo("Item Counter");
        clickOn("Item Counter", LEFT);
        rightClickPreview("item_counter_arrow");
        clickMenu("Delete");
        assertNull(config.widget("item_counter_arrow"));
        // Undo brings a deleted counter back with its item.
        tool("undoButtonX");
        assertEquals("minecraft:arrow", config.widget("item_counter_arrow").itemCounterItem);
    }

    @Test
    void profileNamesAreCleanedAndMatchedWithoutCase() {
        TestGame.fresh();
        VWidgetsConfig config = VWidgetsClient.config();
        // A preset put into the map before the editor opens is not listed, yet it stays first in
        // layoutPresets' order.
        config.layoutPresets.put("Minimal", new java.util.LinkedHashMap<>(java.util.Map.of("fps", new VWidgetsConfig.WidgetLayoutState())));
        open();
        assertTrue(shows("No profiles yet"));

        // Names are trimmed and inner spaces collapsed. "ranked bed wars" matches the existing
        // profile regardless of case and only activates it. The long name is cut to 21 characters,
        // "A very long profile n", and an all-space name adds nothing.
        createProfile("   Ranked    Bed   Wars  ");
        createProfile("ranked bed wars");
        assertEquals("Ranked Bed Wars", config.activeLayoutProfile);
        createProfile("A  very   long profile name here");
        createProfile("      ");

        assertEquals(List.of("Minimal", "Ranked Bed Wars", "A very long profile n"), List.copyOf(config.layoutPresets.keySet()));
        assertTrue(shows("Ranked Bed Wars"));
        assertFalse(shows("Minimal"));
        assertEquals("A very long profile n", config.activeLayoutProfile);
    }

    // ---- driving the editor ----

    private static VWidgetsScreen open() {
        // A tick follows the key press before the current screen is checked to be the editor.
        TestGame.press(GLFW.GLFW_KEY_RIGHT_SHIFT);
        TestGame.client().tick();
        return assertInstanceOf(VWidgetsScreen.class, TestGame.client().field_1755);
    }

    private static VWidgetsScreen screen() {
        // The layout helpers read their members from this screen, so the editor must be open when
        // they are called.
        return (VWidgetsScreen) TestGame.client().field_1755;
    }

    // every place in the sidebar (or, with no screen open, in the whole frame) where the text is drawn whole (no
    // other character of its colour within two cells on its line): the top-left corners
    private static List<int[]> find(String text) {
        // With no screen open, the search covers the full 640-pixel width; otherwise it is limited
        // to the sidebar columns.
        return screen() == null ? find(text, 0, 640) : find(text, canvas("sidebarX"), canvas("sidebarX") + canvas("sidebarW"));
    }

    private static List<int[]> inPreview(String text) {
        // Covers from the preview's left edge to the right of the 640-pixel GUI, where the context
        // menu and the status line are drawn.
        return find(text, canvas("previewX"), 640);
    }

    private static List<int[]> find(String text, int left, int right) {
        class_310 client = TestGame.client();
        BufferedImage frame = client.renderFrame();
        // The string is drawn in opaque white with no shadow into an image of its own width and
        // the font height. Inked pixels form the pattern, and every other cell, plus 12 columns on
        // each side, must not share the text's colour.
        int width = client.field_1772.method_1727(text);
        int height = client.field_1772.field_2000;
        BufferedImage glyphs = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        new class_332(glyphs).method_51433(client.field_1772, text, 0, 0, 0xFFFFFFFF, false);
        List<int[]> ink = new ArrayList<>();
        List<int[]> blank = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            for (int x = -12; x < width + 12; x++) {
                boolean inked = x >= 0 && x < width && glyphs.getRGB(x, y) != 0;
                (inked ? ink : blank).add(new int[]{x, y});
            }
        }
        int frameW = frame.getWidth();
        int frameH = frame.getHeight();
        int[] pixels = frame.getRGB(0, 0, frameW, frameH, null, 0, frameW);
        List<int[]> found = new ArrayList<>();
        // Every position where the pattern fits between left and right and inside the frame height
        // is tried; rendering a frame on each call keeps the result current with the last input.
        for (int y = 0; y + height <= frameH; y++) {
            for (int x = left; x + width <= right; x++) {
                if (drawnAt(pixels, frameW, frameH, x, y, ink, blank)) {
                    found.add(new int[]{x, y});
                }
            }
        }
        return found;
    }

    private static boolean drawnAt(int[] pixels, int frameW, int frameH, int x, int y, List<int[]> ink, List<int[]> blank) {
        // The colour under the first inked pixel is taken as the text colour, and every other
        // inked pixel must match it exactly. No blank cell inside the frame may have it, which
        // rejects solid areas and longer strings that contain the text. A string that inks no
        // pixel leaves the list empty, so the text must draw something.
        int color = pixels[(y + ink.get(0)[1]) * frameW + x + ink.get(0)[0]];
        for (int[] point : ink) {
            if (pixels[(y + point[1]) * frameW + x + point[0]] != color) {
                return false;
            }
        }
        for (int[] point : blank) {
            int px = x + point[0];
            if (px >= 0 && px < frameW && pixels[(y + point[1]) * frameW + px] == color) {
                return false;
            }
        }
        return true;
    }

    private static int[] at(String text) {
        List<int[]> found = find(text);
        // Exactly one match is required, so text drawn in two places fails here instead of
        // clicking the wrong one.
        assertEquals(1, found.size(), "\"" + text + "\" drawn " + found.size() + " times");
        return found.get(0);
    }

    private static boolean shows(String text) {
        return !find(text).isEmpty();
    }

    private static void clickOn(String text, int button) {
        int[] point = at(text);
        // 2 right and 4 down from the top-left corner lands inside the text's box.
        TestGame.click(point[0] + 2, point[1] + 4, button);
    }

    private static void clickMenu(String item) {
        List<int[]> found = inPreview(item);
        assertEquals(1, found.size(), item);
        TestGame.click(found.get(0)[0] + 2, found.get(0)[1] + 4, LEFT);
    }

    private static void tool(String buttonX) {
        // Toolbar buttons share the search box's row; +9 on both axes aims inside the button whose
        // x the named private method returns.
        TestGame.click(layout(buttonX) + 9, layout("searchBoxY") + 9, LEFT);
    }

    private static void scrollSidebar(double notches) {
        class_310 client = TestGame.client();
        // The cursor is first put at the sidebar's centre in window pixels so the wheel event
        // lands on the sidebar; negative notches move the list down.
        client.onCursorPos((canvas("sidebarX") + canvas("sidebarW") / 2.0) * class_310.GUI_SCALE,
                (canvas("sidebarY") + canvas("sidebarH") / 2.0) * class_310.GUI_SCALE);
        client.onScroll(0, notches);
    }

    private static void scrollTo(String text) {
        // Starts from the top, then steps down one notch at a time, up to 40, failing if the text
        // never appears.
        scrollSidebar(100);
        scrollUntil(() -> shows(text));
    }

    private static void scrollUntil(BooleanSupplier shown) {
        for (int notch = 0; notch < 40; notch++) {
            if (shown.getAsBoolean()) {
                return;
            }
            scrollSidebar(-1);
        }
        fail("never scrolled into view");
    }

    // drags a settings slider from the right end of its row to its far right (max) or far left (min)
    private static void slide(String label, boolean toMax) {
        int[] row = at(label);
        // The press is 2 pixels in from the right end of the settings column on the label's row;
        // moving 40 past it, or to the column's left edge, then pins the value at its maximum or
        // minimum.
        int right = canvas("settingsX") + canvas("settingsW") - 2;
        press(right, row[1] + 4);
        moveTo(toMax ? right + 40 : canvas("settingsX"), row[1] + 4);
        release();
    }

    private static void clickSwatch(int color) {
        BufferedImage frame = TestGame.client().renderFrame();
        for (int y = canvas("settingsY"); y < canvas("sidebarY") + canvas("sidebarH"); y++) {
            for (int x = canvas("settingsX"); x < canvas("settingsX") + canvas("settingsW"); x++) {
                // A swatch is a filled square: the colour must match both at a pixel and 12 pixels
                // right and down from it, and the click goes 6 in, to its middle.
                if (frame.getRGB(x, y) == color && frame.getRGB(x + 12, y + 12) == color) {
                    TestGame.click(x + 6, y + 6, LEFT);
                    return;
                }
            }
        }
        fail("no swatch of " + Integer.toHexString(color));
    }

    // the top-left cell of the crosshair pixel editor, when it is drawn
    private static int[] pixelEditor() {
        // The cursor is parked at the window corner so nothing in the settings area is drawn
        // hovered; the first pixel of the fixed fill colour, scanning from the top, is the grid's
        // top-left cell.
        TestGame.client().onCursorPos(0, 0);
        BufferedImage frame = TestGame.client().renderFrame();
        for (int y = canvas("settingsY"); y < canvas("sidebarY") + canvas("sidebarH"); y++) {
            for (int x = canvas("settingsX"); x < canvas("settingsX") + canvas("settingsW"); x++) {
                if (frame.getRGB(x, y) == 0xFF10151B) {
                    return new int[]{x, y};
                }
            }
        }
        return null;
    }

    // the x of a profile row's icon, found with the screen's own tooltip hit test
    private static int profileButton(String tooltip, int y) {
        for (int x = 0; x < 640; x++) {
            // profileTooltip is called through reflection with the scanned x and the row's y; 4 is
            // added so the click lands inside the icon rather than on its first column.
            if (tooltip.equals(call("profileTooltip", x, y))) {
                return x + 4;
            }
        }
        return fail("no " + tooltip + " button");
    }

    private static void typeInto(String box, String text) {
        class_342 field = (class_342) get(screen(), box);
        // A frame is rendered before the box position is read; End puts the cursor after any
        // existing text.
        TestGame.client().renderFrame();
        TestGame.click(field.method_46426() + 4, field.method_46427() + 4, LEFT);
        TestGame.press(GLFW.GLFW_KEY_END);
        TestGame.type(text);
    }

    private static void createProfile(String name) {
        clickOn("New profile", LEFT);
        TestGame.type(name);
        clickOn("+", LEFT);
    }

    // where a widget is drawn in the preview: x, y, width, height in GUI pixels
    private static int[] preview(String id) {
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(id);
        int x = state.x;
        int y = state.y;
        WidgetSize full = size(id);
        // A centre-locked crosshair is drawn in the middle of the 640 by 360 GUI, whatever its
        // stored x and y.
        if ("crosshair".equals(id) && state.crosshairCenterLock) {
            x = (640 - full.width()) / 2;
            y = (360 - full.height()) / 2;
        }
        // Measured at the widget's own scale times previewScale, so the width and height are
        // already in preview pixels.
        WidgetSize drawn = HudWidgetRenderer.measureAtScale(TestGame.client(), def(id), state, VWidgetsClient.cpsTracker(), state.scale * scale());
        return new int[]{canvas("canvasX") + Math.round(x * scale()), canvas("canvasY") + Math.round(y * scale()), drawn.width(), drawn.height()};
    }

    private static void rightClickPreview(String id) {
        int[] rect = preview(id);
        TestGame.click(rect[0] + 2, rect[1] + 2, RIGHT);
    }

    // drags a widget by its middle for a number of preview pixels
    private static void dragWidget(String id, int dx, int dy) {
        int[] rect = preview(id);
        // Grabbed in the middle so the press does not land on a corner handle.
        drag(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2, rect[0] + rect[2] / 2 + dx, rect[1] + rect[3] / 2 + dy);
    }

    // drags a widget by its middle towards a screen x; returns the frame drawn while the button is held
    private static BufferedImage dragHeld(String id, int toX) {
        int[] rect = preview(id);
        int grabX = rect[0] + rect[2] / 2;
        int grabY = rect[1] + rect[3] / 2;
        press(grabX, grabY);
        // toX is a GUI x for the widget's left edge; its distance from the current x is scaled
        // into preview pixels for the cursor move.
        moveTo(grabX + Math.round((toX - VWidgetsClient.config().widget(id).x) * scale()), grabY);
        // Rendered before release, so anything drawn only while dragging is captured.
        BufferedImage held = TestGame.client().renderFrame();
        release();
        return held;
    }

    private static WidgetSize size(String id) {
        return HudWidgetRenderer.measure(TestGame.client(), def(id), VWidgetsClient.config().widget(id), VWidgetsClient.cpsTracker());
    }

    private static de.mivonex.vwidgets.hud.WidgetDefinition def(String id) {
        return VWidgetsClient.widgets().byId(id);
    }

    private static float scale() {
        return (float) get(screen(), "previewScale");
    }

    private static int canvas(String field) {
        return (int) get(screen(), field);
    }

    private static void drag(int fromX, int fromY, int toX, int toY) {
        press(fromX, fromY);
        // An extra move at the midpoint gives the screen a drag event before the final position.
        moveTo((fromX + toX) / 2, (fromY + toY) / 2);
        moveTo(toX, toY);
        release();
    }

    private static void press(int x, int y) {
        // GUI pixels times GUI_SCALE are the window pixels that onCursorPos takes.
        TestGame.client().onCursorPos(x * class_310.GUI_SCALE, y * class_310.GUI_SCALE);
        TestGame.client().onMouseButton(LEFT, GLFW.GLFW_PRESS, 0);
    }

    private static void moveTo(int x, int y) {
        TestGame.client().onCursorPos(x * class_310.GUI_SCALE, y * class_310.GUI_SCALE);
    }

    private static void release() {
        TestGame.client().onMouseButton(LEFT, GLFW.GLFW_RELEASE, 0);
    }

    private static JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
    }

    private static JsonObject savedWidget(String id) throws Exception {
        return saved().getAsJsonObject("widgets").getAsJsonObject(id);
    }

    // the screen's own layout members (private, read as they are)
    private static Object get(Object screen, String name) {
        try {
            // Only fields declared on VWidgetsScreen are found; pass null for a static one such as
            // COLOR_PRESETS. Reflection errors become test failures.
            Field field = VWidgetsScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen);
        } catch (ReflectiveOperationException exception) {
            throw new AssertionError(exception);
        }
    }

    private static int layout(String name) {
        return (Integer) call(name);
    }

    private static Object call(String name, Object... args) {
        try {
            // The first declared method with the given name and argument count is invoked on the
            // open screen; int arguments are boxed here and unboxed by invoke.
            for (Method method : VWidgetsScreen.class.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(screen(), args);
                }
            }
            throw new AssertionError("no method " + name);
        } catch (ReflectiveOperationException exception) {
            throw new AssertionError(exception);
        }
    }
}
