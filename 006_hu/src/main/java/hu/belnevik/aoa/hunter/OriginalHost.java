/*
 * Host is a hunter mob of kind HOST. It does not attack directly: it panics when hurt, wanders and
 * looks at players, while its target selector still picks tame minions, attackers and players.
 * Each AI step it slows its own fall on some ticks and sometimes hops upward. On the server, while
 * it has a target, it occasionally drops a creeper where it stands and plays its "drop" sound.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class OriginalHost extends OriginalHunterMob {
    public OriginalHost(EntityType<? extends OriginalHunterMob> entityType, Level level) {
        super(entityType, level, OriginalHunters.Kind.HOST);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.0));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, OriginalMinion.class, 10, true, false, (entity, level) -> ((TamableAnimal)entity).isTame()));
        this.targetSelector.addGoal(2, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        Vec3 velocity = this.getDeltaMovement();
        // While needsSync is set and it is falling, its downward speed is scaled to 80%; for
        // example, -0.5 becomes -0.4.
        if (this.needsSync && velocity.y < 0.0) this.setDeltaMovement(velocity.multiply(1.0, 0.8, 1.0));
        // The target is read without the checks a regular getTarget call may apply, and this same
        // value drives both the hop odds and the creeper spawning.
        LivingEntity target = this.getTargetUnchecked();
        // Upward push of 0.3: a 1-in-100 chance per step with no target, and 1 in 10 with a
        // target, so it bobs more while hunting.
        if ((target == null ? this.random.nextInt(100) : this.random.nextInt(10)) == 0) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.3, 0.0));
        }
        // Only the server spawns creepers, at a 1-in-80 chance per step while a target exists;
        // each creeper appears at the Host's position with a random yaw and no pitch.
        if (!this.level().isClientSide() && target != null && this.random.nextInt(80) == 0) {
            Creeper creeper = new Creeper(EntityTypes.CREEPER, this.level());
            float yaw = this.random.nextFloat() * 360.0F;
            creeper.snapTo(this.getX(), this.getY(), this.getZ(), yaw, 0.0F);
            this.level().addFreshEntity(creeper);
            // Passing null as the player plays the sound for every nearby listener.
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(), OriginalHunters.sound(this.kind, "drop"), SoundSource.HOSTILE, 1.0F, 1.0F);
        }
    }
}
