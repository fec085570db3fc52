// Stand-in for Minecraft's EntityHitResult (class_3966): a look ray hitting an entity.
package net.minecraft;

public final class class_3966 extends class_239 {
    private final class_1297 entity;

    public class_3966(class_1297 entity, class_243 pos) {
        super(pos);
        this.entity = entity;
    }

    public class_1297 entity() {
        return entity;
    }
}
