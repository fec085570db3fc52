// Stand-in for Fabric Loader's loader instance: the mods found on the class path, their client entrypoints,
// and the config directory (config/ under the working directory, or the path in -Dfabric.configDir).
package net.fabricmc.loader.impl;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.impl.launch.ModDescriptor;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final List<ModDescriptor> mods = ModDescriptor.discover(FabricLoaderImpl.class.getClassLoader());
    private boolean clientStarted;

    private FabricLoaderImpl() {
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream()
                .filter(mod -> mod.id().equals(id))
                .findFirst()
                .map(mod -> (ModContainer) () -> () -> mod::version);
    }

    @Override
    public Path getConfigDir() {
        return Path.of(System.getProperty("fabric.configDir", "config")).toAbsolutePath();
    }

    public static synchronized void invokeClientEntrypoints() {
        if (INSTANCE.clientStarted) {
            return;
        }
        INSTANCE.clientStarted = true;
        for (ModDescriptor mod : INSTANCE.mods) {
            for (String name : mod.clientEntrypoints()) {
                try {
                    Class<?> type = Class.forName(name, true, FabricLoaderImpl.class.getClassLoader());
                    ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
                } catch (ReflectiveOperationException exception) {
                    // The first failure here stops the remaining entrypoints, while Fabric Loader
                    // runs all of them and then reports the failures together.
                    throw new IllegalStateException("Could not create entrypoint " + name + " of " + mod.id(), exception);
                }
            }
        }
    }
}
