// Stand-in for Fabric Loader's Knot class loader. Used as the JVM's system class loader
// (-Djava.system.class.loader=net.fabricmc.loader.impl.launch.KnotClassLoader), it defines the game's and the mods'
// classes itself and passes their bytes through the real Mixin transformer; libraries go to its parent.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class KnotClassLoader extends ClassLoader {
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.asm.", "com.google.", "org.lwjgl.", "org.joml.", "org.junit.",
            "org.opentest4j.", "org.apiguardian.", "org.apache.", "net.fabricmc.loader.impl.launch.");

    static {
        registerAsParallelCapable();
    }

    private volatile IMixinTransformer transformer;

    public KnotClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (PARENT_FIRST.stream().anyMatch(name::startsWith)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                byte[] bytes = readClass(name);
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                bytes = transformer().transformClassBytes(name, name, bytes);
                // Classes get no code source here, unlike Knot, which defines each with the
                // protection domain of the jar it came from.
                type = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }

    byte[] readClass(String name) {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException exception) {
            return null;
        }
    }

    // Mixin boots before the first class of the game or a mod is defined, as Fabric Loader does.
    private IMixinTransformer transformer() {
        if (transformer == null) {
            synchronized (this) {
                if (transformer == null) {
                    transformer = bootMixin();
                }
            }
        }
        return transformer;
    }

    private IMixinTransformer bootMixin() {
        MixinServiceKnot.classLoader = this;
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (ModDescriptor mod : ModDescriptor.discover(getParent())) {
            mod.mixinConfigs().forEach(Mixins::addConfiguration);
        }
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not start Mixin", exception);
        }
        return MixinServiceKnot.transformerFactory.createTransformer();
    }
}
