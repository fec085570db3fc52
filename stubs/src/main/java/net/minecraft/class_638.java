// Stand-in for Minecraft's ClientWorld (class_638): the entities the client knows and what the player looks at.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class class_638 extends class_1937 {
    // every entity except the local player
    public final List<class_1297> entities = new ArrayList<>();

    public class_638(long timeOfDay) {
        super(timeOfDay);
    }

    // name read by WidgetRegistry through reflection
    public class_269 getScoreboard() {
        return method_8428();
    }

    // the nearest entity whose box the player's look ray (from the eyes, along yaw/pitch) hits within range
    public class_1297 targetedEntity(class_1657 player, double range) {
        class_243 eye = player.method_33571();
        class_243 look = player.lookVector();
        class_243 end = new class_243(eye.field_1352 + look.field_1352 * range,
                eye.field_1351 + look.field_1351 * range, eye.field_1350 + look.field_1350 * range);
        class_1297 nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (class_1297 entity : entities) {
            if (entity == player) {
                continue;
            }
            Optional<class_243> hit = entity.method_5829().raycast(eye, end);
            if (hit.isPresent()) {
                double distance = eye.method_1022(hit.get());
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = entity;
                }
            }
        }
        return nearest;
    }
}
