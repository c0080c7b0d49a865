// Stand-in for Minecraft's SimpleCriterionTrigger: a trigger game code fires; the stand-in keeps the
// players it fired for (advancement criteria are not evaluated by it).
package net.minecraft.advancements.triggers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger {
    private final List<UUID> fired = new ArrayList<>();

    protected void fired(ServerPlayer player) {
        fired.add(player.getUUID());
    }

    /** Players this trigger fired for, in order. */
    public List<UUID> firedFor() {
        return List.copyOf(fired);
    }
}
