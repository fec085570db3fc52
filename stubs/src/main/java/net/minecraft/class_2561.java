// Stand-in for Minecraft's Text (class_2561): a chat component with a plain string and a style.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message, class_5348 {
    static class_5250 method_43470(String string) {
        return class_5250.literal(string);
    }

    static class_5250 method_43471(String key) {
        return class_5250.translatable(key);
    }

    @Override
    String getString();

    class_2583 method_10866();

    class_5250 method_27661();
}
