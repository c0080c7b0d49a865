/*
 * Goal that now and then sends a NativeLesserShoggoth to a nearby statue block, where it chants
 * and stares at the statue for a short random time. canUse finds the statue, start walks the mob
 * beside it and plays the sound, and tick counts down the timer that canContinueToUse watches.
 */
package hu.belnevik.abyssal.forge;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

public final class NativeShoggothWorshipGoal extends Goal { private final NativeLesserShoggoth mob; private BlockPos statue; private int time;
public NativeShoggothWorshipGoal(NativeLesserShoggoth m){mob=m;setFlags(EnumSet.of(Flag.MOVE,Flag.LOOK));}
/**
 * Passes on about 1% of checks. It then scans the 17 by 17 by 17 cube around the mob (4913
 * positions) and keeps the first statue found, copied with immutable because the loop reuses one
 * mutable position.
 */
@Override public boolean canUse(){ if(mob.getRandom().nextFloat()>=0.01f)return false; for(BlockPos p:BlockPos.betweenClosed(mob.blockPosition().offset(-8,-8,-8),mob.blockPosition().offset(8,8,8))) if(mob.level().getBlockState(p).getBlock() instanceof NativeShoggothStatueBlock){statue=p.immutable(); return true;} return false; }
/**
 * The goal stays active until tick has brought time below zero, so a start value of 20 lasts
 * roughly 21 ticks. Per-tick updates keep the countdown in game ticks.
 */
@Override public boolean canContinueToUse(){return time>=0;} @Override public boolean requiresUpdateEveryTick(){return true;}
/**
 * Runs for 20 to 39 ticks and walks at half speed toward one of the four diagonal neighbours of
 * the statue, at the mob's own height. Babies chant at pitch 1.5 and adults at 0.8.
 */
@Override public void start(){mob.getRandom().nextDouble(); time=20+mob.getRandom().nextInt(20); mob.getNavigation().moveTo(statue.getX()+(mob.getRandom().nextBoolean()?1:-1),mob.getY(),statue.getZ()+(mob.getRandom().nextBoolean()?1:-1),0.5); mob.playSound(NativeShoggothSounds.CHANT.get(),1,mob.isBaby()?1.5f:0.8f);}
@Override public void tick(){ time--; mob.getLookControl().setLookAt(statue.getX(),statue.getY(),statue.getZ());}
}
