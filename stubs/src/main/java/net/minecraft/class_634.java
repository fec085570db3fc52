// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the player list of the current server.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class class_634 extends class_8673 {
    private final Map<UUID, class_640> playerList = new LinkedHashMap<>();

    public class_634(class_2535 connection) {
        super(connection);
    }

    public void addPlayer(class_640 entry) {
        playerList.put(entry.uuid(), entry);
    }

    public class_640 method_2871(UUID uuid) {
        return playerList.get(uuid);
    }

    // name read by WidgetRegistry through reflection
    public Collection<class_640> getOnlinePlayers() {
        return Collections.unmodifiableCollection(playerList.values());
    }
}
