// Stand-in for Minecraft's FishingHook: a fishing rod's bobber, owned by the fishing player.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Has none of Minecraft's bobbing, hooking or fish-catching behavior.
 */
public class FishingHook extends Projectile {
    private final int luck;
    private final int lureSpeed;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) { this(type, level, 0, 0); }

    public FishingHook(EntityType<? extends FishingHook> type, Level level, int luck, int lureSpeed) {
        super(type, level);
        this.luck = luck;
        this.lureSpeed = lureSpeed;
    }

    public Player getPlayerOwner() { return getOwner() instanceof Player player ? player : null; }
}
