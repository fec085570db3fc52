// Stand-in for Minecraft's ScoreboardDisplaySlot (class_8646): the sidebar and the team-coloured sidebars.
package net.minecraft;

public enum class_8646 {
    field_45157("sidebar", null),
    TEAM_GRAY("sidebar.team.gray", class_124.field_1080),
    TEAM_DARK_GRAY("sidebar.team.dark_gray", class_124.field_1063),
    TEAM_GREEN("sidebar.team.green", class_124.field_1060),
    TEAM_RED("sidebar.team.red", class_124.field_1061),
    TEAM_YELLOW("sidebar.team.yellow", class_124.field_1054),
    TEAM_GOLD("sidebar.team.gold", class_124.field_1065);

    private final String id;
    private final class_124 teamColor;

    class_8646(String id, class_124 teamColor) {
        this.id = id;
        this.teamColor = teamColor;
    }

    // the sidebar shown to players on a team of this colour, null for non-colours
    public static class_8646 method_52622(class_124 formatting) {
        if (formatting == null) {
            return null;
        }
        for (class_8646 slot : values()) {
            if (slot.teamColor == formatting) {
                return slot;
            }
        }
        // Only six colours have a slot here; Minecraft has all sixteen.
        return null;
    }

    @Override
    public String toString() {
        return id;
    }
}
