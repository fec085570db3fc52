// Stand-in for Minecraft's RegistryEntry (class_6880): a registered value with its key.
package net.minecraft;

import java.util.Objects;
import java.util.Optional;

public final class class_6880<T> {
    private final class_5321<T> key;
    private final T value;

    public class_6880(class_5321<T> key, T value) {
        this.key = key;
        this.value = Objects.requireNonNull(value);
    }

    public T comp_349() {
        return value;
    }

    /**
     * A null key acts like Minecraft's direct entries: an empty Optional.
     */
    public Optional<class_5321<T>> method_40230() {
        return Optional.ofNullable(key);
    }

    @Override
    public String toString() {
        return "Reference{" + key + "=" + value + "}";
    }
}
