/*
 * Asorah, the fallen dragon boss of the Wasteland, and the base of its spectral minion. A flying
 * multipart mob: a head, a body, two wings and a tail follow it as NativeAsorahPart hitboxes, and a
 * hit on the head counts in full while a hit elsewhere counts a quarter plus one. It hovers toward
 * the nearest player within 64 blocks and hurts whoever its body touches. A nearby end crystal
 * heals it by one point every 10 ticks (the renderer draws the beam from healingBeamOffset). The
 * last 64 yaw and height values are kept in a ring buffer for the model's body curve. As a boss
 * it never despawns and dies slowly over 200 ticks before it drops its experience.
 */
package hu.belnevik.abyssal.forge;

import java.util.Comparator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

public class NativeAsorah extends Monster {
    public final double[][] ringBuffer = new double[64][3];
    public int ringBufferIndex = -1;
    public float prevAnimTime, animTime;
    private int deathTicks;
    private EndCrystal crystal;
    private final NativeAsorahPart[] parts;

    public NativeAsorah(EntityType<? extends NativeAsorah> type, Level level) {
        super(type, level);
        float s = boss() ? 1.5F : 0.5F;
        parts = new NativeAsorahPart[]{new NativeAsorahPart(this, 0, s, s), new NativeAsorahPart(this, 1, 5 * s, 3 * s),
                new NativeAsorahPart(this, 2, 4 * s, 2 * s), new NativeAsorahPart(this, 3, 4 * s, 2 * s), new NativeAsorahPart(this, 4, 2 * s, 2 * s)};
        setNoGravity(true);
        noCulling = true;
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 1000.0D).add(Attributes.ATTACK_DAMAGE, 10.0D)
                .add(Attributes.FOLLOW_RANGE, 64.0D).add(Attributes.MOVEMENT_SPEED, 0.3D);
    }

    /** True for Asorah itself; the spectral minion says false. */
    protected boolean boss() { return true; }
    public boolean isAsorah() { return boss(); }
    public int deathTicks() { return deathTicks; }

    @Override public boolean isMultipartEntity() { return true; }
    @Override public PartEntity<?>[] getParts() { return parts; }
    @Override public boolean removeWhenFarAway(double distance) { return !boss(); }

    /** The part's hit reaches the dragon: in full on the head, as a quarter plus one elsewhere. */
    public boolean hurtPart(ServerLevel level, NativeAsorahPart part, DamageSource source, float damage) {
        return hurtServer(level, source, part.index == 0 ? damage : damage / 4.0F + 1.0F);
    }

    /** Where the healing crystal stands, seen from the dragon; null while none heals it. */
    public Vec3 healingBeamOffset() {
        return crystal == null || crystal.isRemoved() ? null : crystal.position().subtract(position());
    }

    @Override
    public void aiStep() {
        prevAnimTime = animTime;
        animTime += 0.1F;
        if (ringBufferIndex < 0) for (double[] row : ringBuffer) { row[0] = getYRot(); row[1] = getY(); }
        ringBufferIndex = ringBufferIndex + 1 & 63;
        ringBuffer[ringBufferIndex][0] = getYRot();
        ringBuffer[ringBufferIndex][1] = getY();
        if (isDeadOrDying()) return;
        crystal = level().getEntitiesOfClass(EndCrystal.class, getBoundingBox().inflate(32)).stream()
                .min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
        if (level() instanceof ServerLevel world) {
            if (crystal != null && tickCount % 10 == 0 && getHealth() < getMaxHealth()) heal(1.0F);
            Player target = world.getNearestPlayer(this, 64.0D);
            if (target != null && !target.getAbilities().instabuild) {
                Vec3 to = target.position().add(0, 6, 0).subtract(position());
                if (to.lengthSqr() > 1) setDeltaMovement(to.normalize().scale(0.5D));
                setYRot((float) (Mth.atan2(to.z, to.x) * Mth.RAD_TO_DEG) - 90.0F);
                for (LivingEntity hit : world.getEntitiesOfClass(LivingEntity.class, parts[1].getBoundingBox().inflate(1),
                        e -> e != this && !(e instanceof NativeAsorah))) doHurtTarget(world, hit);
            } else setDeltaMovement(getDeltaMovement().scale(0.9D));
        }
        move(net.minecraft.world.entity.MoverType.SELF, getDeltaMovement());
        placeParts();
    }

    /** Lays the parts along the dragon's yaw: head ahead, wings to the sides, tail behind. */
    private void placeParts() {
        float s = boss() ? 1.5F : 0.5F, yaw = getYRot() * Mth.DEG_TO_RAD, sin = Mth.sin(yaw), cos = Mth.cos(yaw);
        double[][] at = {{0, 6.5 * s}, {0, 0}, {4.5 * s, 0}, {-4.5 * s, 0}, {0, -6 * s}};
        for (int i = 0; i < parts.length; i++) {
            double side = at[i][0], ahead = at[i][1];
            parts[i].setPos(getX() + side * cos - ahead * sin, getY() + (i == 0 ? s : 0), getZ() + side * sin + ahead * cos);
        }
    }

    @Override
    protected void tickDeath() {
        if (!boss()) { super.tickDeath(); return; }
        if (++deathTicks >= 200 && level() instanceof ServerLevel world) {
            ExperienceOrb.award(world, position(), 12000);
            remove(Entity.RemovalReason.KILLED);
        }
    }
}
