// Stand-in for Minecraft's Team: a scoreboard team entities can belong to.
package net.minecraft.world.scores;

public abstract class Team {
    public abstract String getName();
    public boolean isAlliedTo(Team other) { return this == other; }
}
