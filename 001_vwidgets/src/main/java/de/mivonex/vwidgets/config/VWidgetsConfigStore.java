/*
 * Persists VWidgetsConfig as pretty-printed JSON in vwidgets.json under the Fabric config
 * directory. load reads the file, applies defaults and writes the result straight back, so after
 * startup the file holds the normalized form. A file that cannot be parsed is copied into a
 * timestamped backup folder before defaults replace it. Read and write failures are only printed
 * to stderr; backup alone throws.
 */
package de.mivonex.vwidgets.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.mivonex.vwidgets.hud.WidgetDefinition;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class VWidgetsConfigStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("vwidgets.json");
    private static final DateTimeFormatter BACKUP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private VWidgetsConfigStore() {}

    /**
     * Writing back immediately persists newly added widgets and migrations made by applyDefaults.
     */
    public static VWidgetsConfig load(Collection<WidgetDefinition> definitions) {
        VWidgetsConfig config = readConfig();
        config.applyDefaults(definitions);
        save(config);
        return config;
    }

    /**
     * Failures are logged but not reported to the caller, so unsaved changes stay only in memory.
     */
    public static void save(VWidgetsConfig config) {
        try {
            Files.createDirectories(PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(PATH)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException exception) {
            System.err.println("[VWidgets] Failed to save config: " + exception.getMessage());
        }
    }

    /**
     * If no file exists yet, a default config is written first so there is something to copy.
     * Names have one-second resolution, and REPLACE_EXISTING means two backups in the same second
     * overwrite each other.
     */
    public static Path backup() throws IOException {
        Files.createDirectories(PATH.getParent());
        if (!Files.exists(PATH)) save(new VWidgetsConfig());
        Path backupDir = PATH.getParent().resolve("vwidgets-backups");
        Files.createDirectories(backupDir);
        Path backup = backupDir.resolve("vwidgets-" + LocalDateTime.now().format(BACKUP_FORMAT) + ".json");
        Files.copy(PATH, backup, StandardCopyOption.REPLACE_EXISTING);
        return backup;
    }

    private static VWidgetsConfig readConfig() {
        // Gson returns null for an empty file, which also yields defaults. Catching
        // RuntimeException covers malformed JSON.
        if (!Files.exists(PATH)) return new VWidgetsConfig();
        try (Reader reader = Files.newBufferedReader(PATH)) {
            VWidgetsConfig config = GSON.fromJson(reader, VWidgetsConfig.class);
            return config == null ? new VWidgetsConfig() : config;
        } catch (IOException | RuntimeException exception) {
            System.err.println("[VWidgets] Failed to load config, using defaults: " + exception.getMessage());
            try {
                // The backup must happen here because load will save the defaults over the
                // unreadable file.
                System.err.println("[VWidgets] The unreadable config was kept as " + backup());
            } catch (IOException backupException) {
                System.err.println("[VWidgets] Failed to back up config: " + backupException.getMessage());
            }
            return new VWidgetsConfig();
        }
    }
}
