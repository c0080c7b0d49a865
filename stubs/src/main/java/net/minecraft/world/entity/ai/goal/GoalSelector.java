// Stand-in for Minecraft's GoalSelector: a mob's prioritised goals; tick starts, runs and stops them.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); goals.sort(Comparator.comparingInt(WrappedGoal::getPriority)); }
    public void removeGoal(Goal goal) { goals.removeIf(wrapped -> { if (wrapped.getGoal() == goal && wrapped.isRunning()) wrapped.stop(); return wrapped.getGoal() == goal; }); }
    public void removeAllGoals(Predicate<Goal> filter) { goals.removeIf(wrapped -> { boolean match = filter.test(wrapped.getGoal()); if (match && wrapped.isRunning()) wrapped.stop(); return match; }); }
    public List<WrappedGoal> getAvailableGoals() { return goals; }

    /** Stops goals that may not continue, starts the highest-priority usable goal per flag, ticks the running ones. */
    public void tick() {
        for (WrappedGoal wrapped : goals) if (wrapped.isRunning() && !wrapped.canContinueToUse()) wrapped.stop();
        java.util.EnumSet<Goal.Flag> taken = java.util.EnumSet.noneOf(Goal.Flag.class);
        for (WrappedGoal wrapped : goals) if (wrapped.isRunning()) taken.addAll(wrapped.getFlags());
        for (WrappedGoal wrapped : goals) {
            // Here any running goal holding a flag blocks this one, whereas Minecraft stops an
            // interruptable running goal of worse priority so a better one can start.
            if (wrapped.isRunning() || wrapped.getFlags().stream().anyMatch(taken::contains)) continue;
            if (wrapped.canUse()) { wrapped.start(); taken.addAll(wrapped.getFlags()); }
        }
        for (WrappedGoal wrapped : goals) if (wrapped.isRunning()) wrapped.tick();
    }
}
