// Stand-in for Minecraft's ClockManager: sets a level's clocks (the stand-in level has one: its day time).
package net.minecraft.world.clock;

import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;

public final class ClockManager {
    private final Level level;

    public ClockManager(Level level) {
        this.level = level;
    }

    public void setTotalTicks(Holder<WorldClock> clock, long ticks) { level.setDayTime(ticks); }

    public long getTotalTicks(Holder<WorldClock> clock) { return level.getDayTime(); }

    private float rate = 1.0F;

    /** How fast the clock runs (the stand-in level always advances its day time one tick per tick). */
    public void setRate(Holder<WorldClock> clock, float rate) { this.rate = rate; }
    public float getRate(Holder<WorldClock> clock) { return rate; }
}
