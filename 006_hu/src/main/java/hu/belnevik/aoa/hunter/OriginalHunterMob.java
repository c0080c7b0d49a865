/*
 * A hostile hunter mob whose behaviour is switched by its Kind: it only takes damage from players
 * (or their tamed pets) with enough Hunter skill, and applies kind-specific effects when it hits
 * or is hit. The constructor scales stats in hardcore mode. aiStep and getJumpPower share
 * jumpTimer to give the Irkling a periodic leap. Spawn rules, movement and sounds are handed to
 * OriginalHunterSpawns, OriginalHunterTravel and OriginalHunters, and drops come from a per-kind
 * loot table.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.NativeSkillState;
import hu.belnevik.aoa.PlayerResources;
import hu.belnevik.aoa.PlayerSkills;
import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public class OriginalHunterMob extends Monster {
    public final OriginalHunters.Kind kind;
    /**
     * Ticks left until the Irkling's next leap; aiStep counts it down to 0 and then resets it to
     * 80. Other kinds keep the initial 80 and never use it.
     */
    private int jumpTimer = 80;

    public OriginalHunterMob(EntityType<? extends OriginalHunterMob> type, Level level, OriginalHunters.Kind kind) {
        super(type, level);
        this.kind = kind;
        this.xpReward = kind.vanillaXp();
        // In hardcore mode max health is doubled (20 becomes 40), and attack damage is raised by
        // half (4 becomes 6) for every kind except LINGER and the flying kinds.
        if (OriginalHunters.HARDCORE.get()) {
            this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(kind.health * 2.0D);
            if (kind != OriginalHunters.Kind.LINGER && !kind.flying()) {
                this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(kind.damage * 1.5D);
            }
        }
        // Runs after the attribute change so the mob starts at the new maximum rather than the
        // base value.
        setHealth(getMaxHealth());
        if (kind == OriginalHunters.Kind.SKELLOX) {
            setSpeed(2.0F);
        }
        if (kind == OriginalHunters.Kind.IRKLING) {
            // Seeding from the UUID makes the first delay, 40 to 119 ticks, fixed for each entity,
            // which keeps Irklings from leaping in unison.
            this.random.setSeed(getUUID().getMostSignificantBits());
            this.jumpTimer = this.random.nextInt(80) + 40;
        }
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, false));
        this.goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1.0D));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Tame minions are the top target, ahead of whatever hurt this mob and ahead of players;
        // the predicate skips untamed ones.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(
                this,
                OriginalMinion.class,
                10,
                true,
                false,
                (entity, level) -> ((TamableAnimal) entity).isTame()
        ));
        this.targetSelector.addGoal(2, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Resolves the responsible player, either the entity itself or the owner of a tamable animal.
     * Creative players always pass; otherwise it passes only on the server and only if the
     * effective Hunter skill is at least tier. A null entity (damage with no attacker) is allowed,
     * while a non-player without a player owner is refused.
     */
    public static boolean canAttack(Entity entity, int tier) {
        if (entity == null) {
            return true;
        }
        Player player = entity instanceof Player direct
                ? direct
                : entity instanceof TamableAnimal tamable && tamable.getOwner() instanceof Player owner ? owner : null;
        return player != null
                && (player.getAbilities().instabuild
                || !player.level().isClientSide() && PlayerSkills.effective(player, NativeSkillState.Skill.HUNTER) >= tier);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Refused damage is dropped entirely and the responsible player, if any, is told the
        // required level, which is hardcoded as 1 here just as in the check.
        if (!canAttack(source.getEntity(), 1)) {
            Entity attacker = source.getEntity();
            Player player = attacker instanceof Player direct
                    ? direct
                    : attacker instanceof TamableAnimal tamable && tamable.getOwner() instanceof Player owner ? owner : null;
            if (player != null) {
                player.sendOverlayMessage(Component.translatable("aoa3.hunter.required", 1));
            }
            return false;
        }
        boolean hurt = super.hurtServer(level, source, amount);
        // The Night Watcher blinds its attacker for 65 ticks only for direct hits that were not
        // projectile, explosion, fire or magic damage. Requiring the attacker to be the direct
        // entity excludes arrows and other things the attacker shot or threw.
        if (hurt
                && kind == OriginalHunters.Kind.NIGHT_WATCHER
                && source.getEntity() == source.getDirectEntity()
                && !source.is(DamageTypeTags.IS_PROJECTILE)
                && !source.is(DamageTypeTags.IS_EXPLOSION)
                && !source.is(DamageTypeTags.IS_FIRE)
                && !source.is(DamageTypes.MAGIC)
                && !source.is(DamageTypes.INDIRECT_MAGIC)
                && source.getEntity() instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 65, 0, true, true));
        }
        return hurt;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Effects apply only when the hit landed: the Void Walker blinds for 200 ticks, the Night
        // Watcher for 95, and the Bloodmist drains 40 energy from a player target.
        boolean hurt = super.doHurtTarget(level, target);
        if (hurt) {
            if (kind == OriginalHunters.Kind.VOID_WALKER
                    && target instanceof LivingEntity living) {
                living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200, 0, true, true));
            }
            if (kind == OriginalHunters.Kind.NIGHT_WATCHER
                    && target instanceof LivingEntity living) {
                living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 95, 0, true, true));
            }
            if (kind == OriginalHunters.Kind.BLOODMIST && target instanceof Player player) {
                PlayerResources.consume(player, PlayerResources.Resource.ENERGY, 40.0F, true);
            }
        }
        return hurt;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return OriginalHunters.sound(kind, "living");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return OriginalHunters.sound(kind, "hit");
    }

    @Override
    protected SoundEvent getDeathSound() {
        // The Night Watcher reuses its hit sound on death.
        return OriginalHunters.sound(kind, kind == OriginalHunters.Kind.NIGHT_WATCHER ? "hit" : "death");
    }

    @Override
    public int getMaxSpawnClusterSize() {
        return 1;
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason spawnReason) {
        return OriginalHunterSpawns.check(this);
    }

    void hunterStopGliding() {
        // Vanilla Entity uses shared flag 7 for fall flying, so this clears the gliding state.
        setSharedFlag(Entity.FLAG_FALL_FLYING, false);
    }

    @Override
    public void calculateEntityAnimation(boolean flying) {
        // Animation speed comes from horizontal movement since the last tick, times 4 and capped
        // at 1. For example, 0.1 blocks gives 0.4, and 0.25 or more gives full speed. Vertical
        // motion and the flying argument are ignored.
        float distance = (float) Math.sqrt((getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo)) * 4.0F;
        walkAnimation.update(Math.min(distance, 1.0F), 0.4F, 1.0F);
    }

    @Override
    protected float getJumpPower() {
        // Returns the stronger 0.8 only at the moment aiStep triggers an Irkling leap, because
        // jumpTimer is still 0 during jumpFromGround.
        return kind == OriginalHunters.Kind.IRKLING && jumpTimer == 0 ? 0.8F : super.getJumpPower();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (kind == OriginalHunters.Kind.IRKLING && !isRemoved()) {
            // Holding fall distance below zero each tick keeps the Irkling's repeated leaps from
            // building up fall damage.
            fallDistance = -0.5F;
            if (jumpTimer > 0) {
                jumpTimer--;
            }
            if (jumpTimer == 0) {
                // The jump has to come before the reset to 80, since getJumpPower reads jumpTimer
                // == 0 to give the boosted power.
                jumpFromGround();
                jumpTimer = 80;
                LivingEntity target = getTargetUnchecked();
                if (target != null) {
                    // Horizontal velocity is 9.5% of the offset to the target. A target 10 blocks
                    // east gives an x velocity of 0.95, and vertical velocity from the jump is
                    // kept.
                    double x = (target.getX() - getX()) * 0.095F;
                    double z = (target.getZ() - getZ()) * 0.095F;
                    setDeltaMovement(x, getDeltaMovement().y, z);
                }
            }
        }
    }

    @Override
    public void travel(Vec3 input) {
        OriginalHunterTravel.travel(this, input);
    }

    @Override
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Builds the loot context by hand from this kind's loot table id, with the killer and the
        // direct killer as optional parameters.
        LootTable loot = level.getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, AoaLegacy.id(kind.loot())));
        LootParams.Builder builder = new LootParams.Builder(level)
                .withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ORIGIN, position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, source)
                .withOptionalParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity())
                .withOptionalParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, source.getDirectEntity());
        Player player = getLastHurtByPlayer();
        if (recentlyHit && player != null) {
            // Luck is the player's luck plus their Looting level, so a luck of 0 with Looting II
            // gives 2. It is only added when a player hit the mob recently.
            int looting = EnchantmentHelper.getEnchantmentLevel(
                    level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.LOOTING),
                    player
            );
            builder.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, player)
                    .withLuck(player.getLuck() + looting);
        }
        for (ItemStack stack : loot.getRandomItems(builder.create(LootContextParamSets.ENTITY))) {
            spawnAtLocation(level, stack, 0.0F);
        }
    }
}
