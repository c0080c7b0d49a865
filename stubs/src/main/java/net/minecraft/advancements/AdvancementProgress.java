// Stand-in for Minecraft's AdvancementProgress: which criteria of an advancement a player has met.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AdvancementProgress {
    private final List<String> criteria;
    private final Set<String> done = new LinkedHashSet<>();

    public AdvancementProgress(List<String> criteria) {
        this.criteria = List.copyOf(criteria);
    }

    /**
     * This requires every listed criterion. Minecraft instead checks requirement groups, where
     * meeting any one criterion in a group is enough.
     */
    public boolean isDone() { return done.containsAll(criteria); }

    public boolean grantProgress(String criterion) { return criteria.contains(criterion) && done.add(criterion); }

    public Iterable<String> getRemainingCriteria() {
        List<String> remaining = new ArrayList<>(criteria);
        remaining.removeAll(done);
        return remaining;
    }

    public Iterable<String> getCompletedCriteria() { return List.copyOf(done); }
}
