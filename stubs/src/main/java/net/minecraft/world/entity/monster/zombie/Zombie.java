// Stand-in for Minecraft's Zombie: the vanilla zombie mob.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public Zombie(Level level) {
        this(net.minecraft.world.entity.EntityType.ZOMBIE, level);
    }

    /**
     * Unlike Minecraft, a plain field that is not synced, not saved and does not change speed.
     */
    private boolean baby;

    public void setBaby(boolean baby) { this.baby = baby; }

    @Override public boolean isBaby() { return baby; }
}
