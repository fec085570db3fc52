// Stand-in for Minecraft's ResourcePackManager (class_3283): the available resource packs and the enabled ones, in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class class_3283 {
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private final List<Pack> enabled = new ArrayList<>();

    public void addPack(String id, class_2561 title) {
        available.put(id, new Pack(id, title));
    }

    // unknown ids are skipped
    public void setEnabledPacks(Collection<String> ids) {
        // Unlike Minecraft, required packs are not kept enabled when left out of ids.
        enabled.clear();
        for (String id : ids) {
            Pack pack = available.get(id);
            if (pack != null && !enabled.contains(pack)) {
                enabled.add(pack);
            }
        }
    }

    // name read by WidgetRegistry through reflection (the pack's title() is read the same way)
    public Collection<Pack> getEnabledPacks() {
        return Collections.unmodifiableList(enabled);
    }

    // ResourcePackProfile: a pack's id and shown title
    public record Pack(String id, class_2561 title) {
    }
}
