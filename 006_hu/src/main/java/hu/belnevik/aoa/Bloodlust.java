/*
 * A wandering mob that removes itself after 200 ticks. On the server, it gives Butchery XP to the
 * first player whose bounding box overlaps it, then discards itself. The XP is
 * LegacyRules.xpForNextLevel for the player's Butchery level divided by a tier denominator that
 * grows as the level rises.
 */
package hu.belnevik.aoa;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Short-lived wandering orb that grants Butchery XP to the first player touching it. */
public final class Bloodlust extends PathfinderMob {
    public Bloodlust(EntityType<? extends Bloodlust> type, Level level) {
        super(type, level);
        setSilent(true);
    }

    @Override protected void registerGoals() {
        goalSelector.addGoal(1, new WaterAvoidingRandomStrollGoal(this, 1.0D));
    }

    /** Share of the next level's XP granted per orb, by skill level tier. */
    public static int denominator(int level) {
        // Tiers: levels up to 4 divide by 4, 5–14 by 7, 15–29 by 11, and so on up to 110 from
        // level 95. For example, level 20 divides by 11.
        return level <= 4 ? 4 : level <= 14 ? 7 : level <= 29 ? 11 : level <= 44 ? 20
            : level <= 59 ? 35 : level <= 74 ? 45 : level <= 89 ? 60 : level <= 94 ? 80 : 110;
    }

    @Override public void aiStep() {
        super.aiStep();
        // The age check runs on both sides, before the server-only touch scan.
        if (tickCount >= 200) { discard(); return; }
        if (!(level() instanceof ServerLevel)) return;
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox())) {
            playerTouch(player);
            // Stop once a touch has removed the orb, so no second player is rewarded.
            if (isRemoved()) return;
        }
    }

    @Override public void playerTouch(Player player) {
        // The isRemoved guard stops a second call in the same tick from granting XP twice.
        if (!(level() instanceof ServerLevel level) || isRemoved()) return;
        int skillLevel = PlayerSkills.read(player, NativeSkillState.Skill.BUTCHERY).level();
        PlayerSkills.add(player, NativeSkillState.Skill.BUTCHERY,
            LegacyRules.xpForNextLevel(skillLevel) / denominator(skillLevel));
        level.playSound(null, blockPosition(), AoaSounds.BLOODLUST.get(), SoundSource.NEUTRAL, 1f, 1f);
        discard();
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // All damage is ignored except falling out of the world, which discards the orb.
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) { discard(); return true; }
        return false;
    }

    @Override public boolean isPushable() { return false; }
    @Override public boolean addEffect(MobEffectInstance effect, Entity entity) { return false; }
}
