// Stand-in for Minecraft's EatBlockGoal: a grazing mob eats the grass under it now and then; the
// eat animation counts down from 40.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class EatBlockGoal extends Goal {
    private final Mob mob;
    private int eatAnimationTick;

    public EatBlockGoal(Mob mob) { this.mob = mob; setFlags(java.util.EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP)); }

    @Override public boolean canUse() { return mob.getRandom().nextInt(1000) == 0 && mob.level().getBlockState(mob.blockPosition().below()).is(net.minecraft.world.level.block.Blocks.GRASS_BLOCK); }
    @Override public void start() { eatAnimationTick = 40; }
    @Override public void stop() { eatAnimationTick = 0; }
    @Override public boolean canContinueToUse() { return eatAnimationTick > 0; }
    @Override public void tick() { eatAnimationTick = Math.max(0, eatAnimationTick - 1); }

    public int getEatAnimationTick() { return eatAnimationTick; }
}
