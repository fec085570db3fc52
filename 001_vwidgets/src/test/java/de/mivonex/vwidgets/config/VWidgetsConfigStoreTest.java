/*
 * Checks how VWidgetsConfigStore loads, saves and backs up vwidgets.json in the loader's config
 * directory, working on the real file. Each test loads with the default registry's widget
 * definitions and then reads back what was written, parsing the JSON with Gson or comparing bytes.
 * All tests share the file and the vwidgets-backups folder next to it.
 */
package de.mivonex.vwidgets.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.mivonex.vwidgets.hud.WidgetDefinition;
import de.mivonex.vwidgets.hud.WidgetRegistry;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class VWidgetsConfigStoreTest {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("vwidgets.json");
    /**
     * Taken once from a new default registry; the widget count and default positions checked below
     * come from it.
     */
    private static final List<WidgetDefinition> DEFINITIONS = WidgetRegistry.createDefault().definitions();

    @Test
    void loadCreatesTheFileWithAStateForEveryWidget() throws Exception {
        // With no file present, load must create one.
        Files.deleteIfExists(FILE);

        VWidgetsConfig config = VWidgetsConfigStore.load(DEFINITIONS);

        // The saved "widgets" object needs a key for every definition id, and each loaded state's
        // x must equal that definition's defaultX.
        JsonObject saved = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject().getAsJsonObject("widgets");
        for (WidgetDefinition definition : DEFINITIONS) {
            assertTrue(saved.has(definition.id()), definition.id());
            assertEquals(definition.defaultX(), config.widget(definition.id()).x);
        }
    }

    @Test
    void brokenJsonFallsBackToDefaultsAndIsKeptAsABackup() throws Exception {
        // unlike any backup that an earlier run left
        String broken = "{\"gridSize\": 20, \"widgets\": [" + System.nanoTime();
        // The config directory may not exist yet on a first run.
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, broken);

        VWidgetsConfig config = VWidgetsConfigStore.load(DEFINITIONS);

        // 8 and not the 20 in the broken text: a file that fails to parse is not partly read, and
        // all of it is replaced by defaults.
        assertEquals(8, config.gridSize);
        assertEquals(DEFINITIONS.size(), config.widgets.size());
        assertEquals(8, JsonParser.parseString(Files.readString(FILE)).getAsJsonObject().get("gridSize").getAsInt());
        List<String> backups = new ArrayList<>();
        // Every file in the backup folder is read; one of them must hold exactly the broken text.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(FILE.getParent().resolve("vwidgets-backups"))) {
            for (Path file : files) {
                backups.add(Files.readString(file));
            }
        }
        assertTrue(backups.contains(broken));
    }

    @Test
    void backupCopiesTheFileIntoTheBackupFolder() throws Exception {
        VWidgetsConfig config = VWidgetsConfigStore.load(DEFINITIONS);
        // A changed value is saved first, so the backup is compared against the file as it was
        // last written.
        config.gridSize = 12;
        VWidgetsConfigStore.save(config);

        Path backup = VWidgetsConfigStore.backup();

        assertEquals(FILE.getParent().resolve("vwidgets-backups"), backup.getParent());
        // The name is vwidgets- followed by a four-digit year and two-digit fields, with an
        // underscore between the date and the time, ending in .json.
        assertTrue(backup.getFileName().toString().matches("vwidgets-\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.json"));
        assertArrayEquals(Files.readAllBytes(FILE), Files.readAllBytes(backup));
    }
}
