// Stand-in for Minecraft's Scoreboard (class_269): objectives, display slots, scores and teams.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class class_269 {
    private static final Comparator<class_9011> SIDEBAR_ORDER = Comparator.comparingInt(class_9011::value).reversed()
            .thenComparing(class_9011::comp_2127, String.CASE_INSENSITIVE_ORDER);

    private final Map<class_8646, class_266> displaySlots = new EnumMap<>(class_8646.class);
    private final Map<class_266, Map<String, class_9011>> scores = new HashMap<>();
    private final Map<String, class_268> teams = new LinkedHashMap<>();
    private final Map<String, class_268> teamsByHolder = new HashMap<>();

    public class_266 addObjective(String name, class_2561 displayName, class_9022 numberFormat) {
        // This only builds the objective, whereas Minecraft's Scoreboard also registers it and
        // throws on a duplicate name.
        return new class_266(this, name, displayName, numberFormat);
    }

    public void setObjectiveSlot(class_8646 slot, class_266 objective) {
        if (objective == null) {
            displaySlots.remove(slot);
        } else {
            displaySlots.put(slot, objective);
        }
    }

    public class_266 method_1189(class_8646 slot) {
        return displaySlots.get(slot);
    }

    // display may be null (the owner's name is shown)
    public void setScore(String owner, class_266 objective, int value, class_2561 display) {
        scores.computeIfAbsent(objective, ignored -> new LinkedHashMap<>())
                .put(owner, new class_9011(owner, value, display, null));
    }

    // highest score first, then by owner
    public Collection<class_9011> method_1184(class_266 objective) {
        List<class_9011> entries = new ArrayList<>(scores.getOrDefault(objective, Map.of()).values());
        // Minecraft returns these entries unsorted and sorts them for the sidebar, whereas this
        // stub sorts them here.
        entries.sort(SIDEBAR_ORDER);
        return entries;
    }

    public class_268 addTeam(String name) {
        return teams.computeIfAbsent(name, class_268::new);
    }

    public void addHolderToTeam(String holder, class_268 team) {
        teamsByHolder.put(holder, team);
    }

    public class_268 method_1164(String holder) {
        return teamsByHolder.get(holder);
    }

    // names read by WidgetRegistry through reflection
    public class_266 getObjectiveForSlot(class_8646 slot) {
        return method_1189(slot);
    }

    public Collection<class_9011> listPlayerScores(class_266 objective) {
        return method_1184(objective);
    }
}
