// Stand-in for Minecraft's Goal: a mob AI task with start, tick and stop
package net.minecraft.world.entity.ai.goal;
import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);
    /** Whether the goal may start now; the base never starts. */
    public boolean canUse() { return false; }
    public boolean canContinueToUse() { return canUse(); }
    public boolean isInterruptable() { return true; }
    public void start() {}
    public void stop() {}
    public boolean requiresUpdateEveryTick() { return false; }
    public void tick() {}
    public void setFlags(EnumSet<Flag> flags) { this.flags.clear(); this.flags.addAll(flags); }
    public EnumSet<Flag> getFlags() { return flags; }
    protected int adjustedTickDelay(int ticks) { return requiresUpdateEveryTick() ? ticks : Math.ceilDiv(ticks, 2); }
    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
