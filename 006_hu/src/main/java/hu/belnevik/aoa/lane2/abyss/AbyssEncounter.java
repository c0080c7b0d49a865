/*
 * Implements one hostile mob class whose behaviour branches on an AbyssEncounters.Kind fixed at
 * construction. The kinds are a flying shadowlord with two side heads, a ranged web reaper that
 * grows in stages when fed items, an elusive mob that spawns clones and teleports, the clones
 * themselves, and plain melee kinds. Goals are installed only after the kind is set, and tick()
 * runs the server logic for each kind. Shots are AbyssShot projectiles whose hits come back
 * through onProjectileEntityImpact and onProjectileBlockImpact for damage, effects and explosions.
 * The web reaper's stage lives in synced entity data so clients resize the hitbox, and host links,
 * stage and cooldowns persist through save data.
 */
package hu.belnevik.aoa.lane2.abyss;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.LegacyWorldRules;
import hu.belnevik.aoa.hunter.OriginalBossHooks;
import hu.belnevik.aoa.hunter.OriginalDeeplandsMeleeGoal;
import hu.belnevik.aoa.hunter.OriginalHunterMagic;
import hu.belnevik.aoa.hunter.OriginalHunters;
import hu.belnevik.aoa.hunter.OriginalMobLoot;
import hu.belnevik.aoa.hunter.OriginalMobProjectile;
import hu.belnevik.aoa.hunter.OriginalRangedAttacker;
import hu.belnevik.aoa.minion.OriginalMinion;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;

/**
 * Nearly every override checks kind first, so a single class serves all kinds, and kinds not named
 * in a branch fall back to Monster behaviour.
 */
class AbyssEncounter extends Monster implements RangedAttackMob, OriginalRangedAttacker {
    /**
     * Web reaper growth stage, from 1 to 15, synced so the client can rescale the hitbox; other
     * kinds keep the default of 1.
     */
    private static final EntityDataAccessor<Integer> STAGE =
            SynchedEntityData.defineId(AbyssEncounter.class, EntityDataSerializers.INT);

    /**
     * Null until the constructor assigns it, which happens after the superclass constructor has
     * run.
     */
    final AbyssEncounters.Kind kind;
    /**
     * For a clone, the UUID of the elusive mob that summoned it; a clone with no host discards
     * itself.
     */
    private UUID host;
    /**
     * Elusive-only tick counters; starting at 300 delays the first clone and the first teleport by
     * about 15 seconds.
     */
    private int summonCooldown = 300, teleportCooldown = 300;
    /**
     * One slot per side head: ticks until its next action, and how many actions have passed
     * without a shot at a target.
     */
    private final int[] sideCooldown = {0, 0}, sideIdle = {0, 0};
    /**
     * The target each side head remembers between actions; it is rechecked for validity and line
     * of sight on every action.
     */
    private final LivingEntity[] sideTargets = new LivingEntity[2];
    /**
     * Created lazily when the first player starts tracking a boss kind, then shared by all
     * viewers.
     */
    private ServerBossEvent bar;

    AbyssEncounter(EntityType<? extends AbyssEncounter> type, Level level, AbyssEncounters.Kind kind) {
        super(type, level);
        this.kind = kind;
        // The shadowlord always gives 5. Other kinds give 5 + (health + extra) / 10, where extra
        // is 26 for the web reaper and attack * 2 otherwise; for example, health 100 and attack 10
        // give 5 + 120 / 10 = 17.
        this.xpReward = kind == AbyssEncounters.Kind.SHADOWLORD
                ? 5
                : (int) (5 + (kind.health + (kind == AbyssEncounters.Kind.WEB_REAPER ? 26 : kind.attack * 2)) / 10D);
        // Hardcore doubles max health and raises attack by half for every kind except the
        // shadowlord.
        if (OriginalHunters.HARDCORE.get() && kind != AbyssEncounters.Kind.SHADOWLORD) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(kind.health * 2);
            getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(kind.attack * 1.5);
        }
        // Raising the base maximum does not raise current health, so this fills it to the new
        // maximum.
        setHealth(getMaxHealth());
        if (kind == AbyssEncounters.Kind.SHADOWLORD) setNoGravity(true);
        // Runs here, not in registerGoals, because the goals read kind.
        installGoals();
    }

    // Goals depend on the kind, which is not yet set when the super constructor runs
    @Override
    protected void registerGoals() {
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A stage of 1 makes stageScale 1, so nothing is scaled until the stage advances.
        builder.define(STAGE, 1);
    }

    private void installGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        // The shadowlord attacks only at range, every 20 ticks within 50 blocks, and has no
        // restriction goal.
        if (kind == AbyssEncounters.Kind.SHADOWLORD)
            this.goalSelector.addGoal(2, new RangedAttackGoal(this, 1, 20, 50));
        else if (kind == AbyssEncounters.Kind.WEB_REAPER) {
            this.goalSelector.addGoal(2, new MoveTowardsRestrictionGoal(this, 1));
            this.goalSelector.addGoal(3, new RangedAttackGoal(this, 1, 20, 40, 32));
        } else {
            this.goalSelector.addGoal(2, new OriginalDeeplandsMeleeGoal(this));
            this.goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1));
        }
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Player is not a Mob, so the shadowlord targets players only through HurtByTargetGoal. It
        // otherwise picks any mob except another shadowlord, with no sight requirement.
        if (kind == AbyssEncounters.Kind.SHADOWLORD) {
            this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
            this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Mob.class, 0, false, false,
                    (entity, level) -> entity != this
                            && !AbyssEncounters.TYPES.get(AbyssEncounters.Kind.SHADOWLORD).get().equals(entity.getType())));
            return;
        }
        // Other kinds prefer tamed minions they can see, then whoever hurt them, then the nearest
        // visible player.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, OriginalMinion.class, 10, true, false,
                (entity, level) -> ((TamableAnimal) entity).isTame()));
        this.targetSelector.addGoal(2, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason reason) {
        if (kind != AbyssEncounters.Kind.WEB_REAPER) return super.checkSpawnRules(level, reason);
        BlockPos ground = blockPosition().below();
        // Spawning needs a non-peaceful difficulty, a roll under SPAWN_FACTOR, and a spawnable
        // block below. Block light must not exceed a roll of 0 to 7, so light 5 passes only on
        // rolls 5, 6 or 7 (3 in 8). Sky light is not checked.
        return level.getDifficulty() != Difficulty.PEACEFUL
                && random.nextDouble() <= OriginalHunters.SPAWN_FACTOR.get()
                && level.getBrightness(LightLayer.BLOCK, blockPosition()) <= random.nextInt(8)
                && level.getBlockState(ground).isValidSpawn(level, ground, getType());
    }

    @Override
    public int getMaxSpawnClusterSize() {
        // Each spawn attempt yields a single mob.
        return 1;
    }

    int stage() {
        return entityData.get(STAGE);
    }

    float stageScale() {
        // Scale is linear in stage: stage 1 gives 1.0, stage 10 gives 1 + 9 / 7.5 = 2.2, and stage
        // 15 gives about 2.87.
        return 1 + (stage() - 1) / 7.5F;
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        EntityDimensions dimensions = super.getDefaultDimensions(pose);
        // Only the web reaper's hitbox grows, and it reads the synced stage so client and server
        // agree.
        return kind == AbyssEncounters.Kind.WEB_REAPER ? dimensions.scale(stageScale()) : dimensions;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        // refreshDimensions recomputes the size through getDefaultDimensions, so a stage change on
        // either side resizes the hitbox.
        if (accessor.equals(STAGE)) refreshDimensions();
    }

    /**
     * Stats are rebuilt from the kind's base values, so repeated calls don't compound. For
     * example, health 100 at stage 10 without hardcore gives max health 220 and xp 22 + 12 = 34.
     * Knockback resistance grows at 83% of the scale's growth.
     */
    private void advance(int value, boolean heals) {
        entityData.set(STAGE, Math.clamp(value, 1, 15));
        double scale = stageScale();
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(kind.health * scale * (OriginalHunters.HARDCORE.get() ? 2 : 1));
        getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(kind.knockback * (1 + (scale - 1) * 0.83D));
        xpReward = (int) getMaxHealth() / 10 + (int) ((getMaxHealth() - kind.health) * 0.1F);
        if (heals) setHealth(getMaxHealth());
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the web reaper reacts to held items.
        if (kind != AbyssEncounters.Kind.WEB_REAPER) return super.mobInteract(player, hand);
        ItemStack stack = player.getItemInHand(hand);
        Identifier item = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Nightmare flakes add one stage, up to stage 10. The client just reports success; the
        // server consumes one flake and heals the mob to full.
        if (stage() < 10 && item.equals(AoaLegacy.id("nightmare_flakes"))) {
            if (!level().isClientSide()) {
                stack.shrink(1);
                advance(stage() + 1, true);
            }
            return InteractionResult.SUCCESS;
        }
        // From stage 2 on, an enchanted book is swapped for a book of shadows. The stage rises by
        // 5 only from stage 10 or below (10 becomes 15), so at stages 11 to 15 the book is still
        // swapped without growth. If that item isn't registered, the result is PASS and nothing is
        // taken.
        if (stage() > 1 && stack.is(Items.ENCHANTED_BOOK)) {
            Item book = AbyssLoot.itemOrNull("book_of_shadows");
            if (book == null) return InteractionResult.PASS;
            if (!level().isClientSide()) {
                player.setItemInHand(hand, new ItemStack(book));
                if (stage() <= 10) advance(stage() + 5, true);
            }
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public void tick() {
        // The shadowlord flies: it climbs above its target and drifts towards it
        if (level() instanceof ServerLevel && kind == AbyssEncounters.Kind.SHADOWLORD) {
            Vec3 motion = getDeltaMovement();
            // Vertical speed keeps 60% of its value each tick.
            double vertical = motion.y * 0.6D;
            LivingEntity target = getTargetUnchecked();
            if (target != null) {
                // Below 5 blocks above the target the mob is lifted toward 0.5: a vertical speed
                // of 0 becomes 0.3, and at 0.5 or more nothing is added.
                if (getY() < target.getY() + 5) vertical += (0.5D - Math.max(0, vertical)) * 0.6D;
                Vec3 look = new Vec3(target.getX() - getX(), 0, target.getZ() - getZ());
                // Steering applies only beyond 3 blocks of horizontal distance, closing 60% of the
                // gap toward a 0.5 speed aimed at the target; nearer than that, horizontal motion
                // is left as it was.
                if (look.lengthSqr() > 9) {
                    Vec3 desired = look.normalize().scale(0.5D);
                    motion = new Vec3(motion.x + (desired.x - motion.x) * 0.6D, vertical,
                            motion.z + (desired.z - motion.z) * 0.6D);
                }
            }
            // Set before super.tick so this tick's movement step uses it.
            setDeltaMovement(motion.x, vertical, motion.z);
        }
        super.tick();
        // The rest runs only on the server and only while the mob is alive.
        if (!(level() instanceof ServerLevel server) || !isAlive()) return;
        if (bar != null) bar.setProgress(getHealth() / getMaxHealth());
        // NoAi also freezes clone summoning, the clone's host check and side-head fire.
        if (isNoAi()) return;
        switch (kind) {
            case ELUSIVE -> tickElusive(server);
            case CLONE -> {
                // A clone with no host is removed at once. Otherwise, after this instance's first
                // 40 ticks, it is removed whenever the level doesn't return a living
                // AbyssEncounter for the host UUID.
                if (host == null ||
                        (tickCount > 40 && !(server.getEntity(host) instanceof AbyssEncounter found && found.isAlive()))) {
                    discard();
                }
            }
            case SHADOWLORD -> tickSideHeads(server);
        }
    }

    private void tickElusive(ServerLevel server) {
        // A clone is spawned at this mob's position and facing whenever the counter hits zero,
        // target or not, so one appears about every 301 ticks.
        if (summonCooldown > 0) {
            summonCooldown--;
        } else {
            summonCooldown = 300;
            AbyssEncounter clone = cloneAt(server, position(), getYRot());
            if (clone != null) server.addFreshEntity(clone);
        }
        // Because the target check comes after this countdown, a mob with no target stays ready
        // and teleports on the first tick it has one.
        if (teleportCooldown > 0) {
            teleportCooldown--;
            return;
        }
        if (getTargetUnchecked() == null) return;
        LivingEntity target = getTargetUnchecked();
        // The cooldown restarts even if the chosen destination is then rejected.
        teleportCooldown = 300;
        // This is a unit vector from the target toward this mob. Subtracting 16 times it shifts
        // the destination about 16 blocks toward the target, plus ±4 blocks of horizontal and -8
        // to +7 of vertical jitter.
        Vec3 toTarget = new Vec3(getX() - target.getX(),
                getY() + getBbHeight() / 2 - target.getY() + target.getEyeHeight(),
                getZ() - target.getZ()).normalize();
        double x = getX() + (random.nextDouble() - 0.5) * 8 - toTarget.x * 16;
        double y = getY() + random.nextInt(16) - 8 - toTarget.y * 16;
        double z = getZ() + (random.nextDouble() - 0.5) * 8 - toTarget.z * 16;
        // The mob moves only into a loaded chunk where its bounding box fits; otherwise it stays
        // put.
        if (server.hasChunkAt(BlockPos.containing(x, y, z)) &&
                server.noCollision(this, getBoundingBox().move(x - getX(), y - getY(), z - getZ()))) {
            teleportTo(x, y, z);
        }
    }

    /**
     * Builds the clone without adding it to the world; the caller adds it. The stored host UUID is
     * what the clone's tick and die use to find this mob, and null is returned if creation fails.
     */
    AbyssEncounter cloneAt(ServerLevel level, Vec3 position, float yaw) {
        AbyssEncounter clone = AbyssEncounters.TYPES.get(AbyssEncounters.Kind.CLONE).get().create(level,
                EntitySpawnReason.MOB_SUMMONED);
        if (clone != null) {
            clone.host = getUUID();
            clone.setPos(position.x, position.y, position.z);
            clone.setYRot(yaw);
        }
        return clone;
    }

    // Each side head picks its own target and fires randomly when idle too long
    private void tickSideHeads(ServerLevel server) {
        for (int i = 0; i < sideCooldown.length; i++) {
            // The counter is post-decremented: a head waits while it is positive and acts on the
            // tick it reads 0.
            if (sideCooldown[i]-- > 0) continue;
            // This short 9-to-18-tick wait stands unless a shot at a target replaces it below.
            sideCooldown[i] = 9 + random.nextInt(10);
            // Idle counting happens only on normal and hard. A head that has reached 16 actions
            // without a target shot fires at a random point within ±10 blocks horizontally and ±5
            // vertically.
            if ((server.getDifficulty() == Difficulty.NORMAL || server.getDifficulty() == Difficulty.HARD)
                    && sideIdle[i]++ > 15) {
                sideIdle[i] = 0;
                shoot(new Vec3(getX() + (random.nextDouble() - 0.5) * 20,
                        getY() + (random.nextDouble() - 0.5) * 10,
                        getZ() + (random.nextDouble() - 0.5) * 20), i + 1);
            }
            LivingEntity target = sideTargets[i];
            // When the remembered target is invalid or out of sight, up to 10 random candidates
            // near the mob are tried and the first one in sight is kept. The head doesn't fire
            // this round even if one is found.
            if (!isValidSideTarget(target) || !hasLineOfSight(target)) {
                List<LivingEntity> candidates = server.getEntitiesOfClass(LivingEntity.class,
                        getBoundingBox().inflate(20, 8, 20), this::isValidSideTarget);
                sideTargets[i] = null;
                for (int pick = 0; pick < 10 && !candidates.isEmpty(); pick++) {
                    LivingEntity candidate = candidates.remove(random.nextInt(candidates.size()));
                    if (hasLineOfSight(candidate)) {
                        sideTargets[i] = candidate;
                        break;
                    }
                }
                continue;
            }
            // Passing i + 1 makes the shot leave from this head; a hit also sets the longer
            // 39-to-58-tick wait and resets the idle count.
            shoot(target.getEyePosition().add(0, 0.5D, 0), i + 1);
            sideCooldown[i] = 39 + random.nextInt(20);
            sideIdle[i] = 0;
        }
    }

    private boolean isValidSideTarget(LivingEntity target) {
        // Rejects null, this mob, dead entities, spectators, undead, and players whose abilities
        // make them invulnerable.
        return target != null && target != this && target.isAlive() && !target.isSpectator() &&
                !target.typeHolder().is(EntityTypeTags.UNDEAD) &&
                !(target instanceof Player player && player.getAbilities().invulnerable);
    }

    @Override
    public void performRangedAttack(LivingEntity target, float strength) {
        // The main head (side 0) aims the shadowlord's shot half a block above the target's eyes;
        // the web reaper aims a third of the way up the target's body.
        if (kind == AbyssEncounters.Kind.SHADOWLORD) {
            shoot(target.getEyePosition().add(0, 0.5D, 0), 0);
            return;
        }
        shoot(new Vec3(target.getX(),
                target.getBoundingBox().minY + target.getBbHeight() / 3, target.getZ()), 0);
    }

    private void shoot(Vec3 target, int side) {
        boolean shadow = kind == AbyssEncounters.Kind.SHADOWLORD;
        RegistryObject<EntityType<AbyssShot>> type = shadow
                ? AbyssEncounters.SHADOW_SHOT : AbyssEncounters.WEB_SHOT;
        AbyssShot fired = new AbyssShot(type.get(), this, 0.075F);
        if (shadow) {
            // Side 1 fires from the body yaw and side 2 from 180 degrees opposite, each 1.3 blocks
            // from the centre, while side 0 stays centred; all three are 3 blocks above the feet.
            // Web shots keep the position AbyssShot gives them.
            double azimuth = Math.toRadians(yBodyRot + (side - 1) * 180);
            fired.setPos(getX() + (side == 0 ? 0 : Math.cos(azimuth) * 1.3), getY() + 3,
                    getZ() + (side == 0 ? 0 : Math.sin(azimuth) * 1.3));
        }
        Vec3 delta = target.subtract(fired.position());
        // An aim point that coincides with the spawn point gives no direction, so nothing is
        // fired.
        if (delta.lengthSqr() < 1.0E-8D) return;
        // Extra upward aim is proportional to horizontal distance: 5% for shadow shots and 20% for
        // web shots, so a web shot at a target 10 blocks away aims 2 blocks higher. Inaccuracy is
        // 4 minus the difficulty id: 4 on peaceful down to 1 on hard.
        fired.shoot(delta.x, delta.y + delta.horizontalDistance() * (shadow ? 0.05D : 0.2F),
                delta.z, 1.6F, 4 - level().getDifficulty().getId());
        if (!shadow) playSound(AbyssEncounters.sound("projectile.web_reaper.shoot"), 1, 1);
        level().addFreshEntity(fired);
    }

    @Override
    public LivingEntity actor() {
        return this;
    }

    @Override
    public void onProjectileEntityImpact(OriginalMobProjectile projectile, Entity target) {
        if (!(level() instanceof ServerLevel server)) return;
        if (kind == AbyssEncounters.Kind.SHADOWLORD) {
            // AbyssLoot.blaster decides whether the hit counts; only then are the effects and the
            // explosion applied.
            if (!AbyssLoot.blaster(server, projectile, this, target, 5)) return;
            if (target instanceof LivingEntity living) shadowEffects(living);
            burst(server, projectile.position());
            return;
        }
        // Damage is 13 × stageScale, times 1.5 on hardcore, so stage 10 without hardcore deals 13
        // × 2.2 = 28.6. At stage 15 a hit also applies Wither II for 100 ticks.
        if (!OriginalHunterMagic.hurt(server, projectile, this, target,
                (float) (13 * stageScale() * (OriginalHunters.HARDCORE.get() ? 1.5D : 1)))) return;
        if (stage() >= 15 && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 1, false, true));
        }
    }

    @Override
    public void onProjectileBlockImpact(OriginalMobProjectile projectile, BlockHitResult hit) {
        // Shadow shots also explode on blocks; web shots do nothing here.
        if (kind == AbyssEncounters.Kind.SHADOWLORD && level() instanceof ServerLevel server) {
            burst(server, projectile.position());
        }
    }

    private void shadowEffects(LivingEntity target) {
        float health = getHealth() / getMaxHealth();
        // Wither gets weaker as this mob's health falls (7, 5, 3, 1) while poison gets stronger
        // (2, 4, none, 6, 8); at 50% health the target gets wither amplifier 3 and no poison.
        int wither = health > 0.8F ? 7 : health > 0.55F ? 5 : health > 0.35F ? 3 : 1;
        int poison = health > 0.8F ? 2 : health > 0.55F ? 4 : health > 0.35F ? -1 : health > 0.25F ? 6 : 8;
        target.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, wither, true, true));
        if (poison >= 0) target.addEffect(new MobEffectInstance(MobEffects.POISON, 100, poison, true, true));
        target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 100, 0, true, true));
    }

    private void burst(ServerLevel server, Vec3 position) {
        // A power-2 explosion without fire that breaks blocks only when the griefing rule is on.
        // The shadowlord itself is immune to explosions.
        boolean griefing = server.getGameRules().get(LegacyWorldRules.DO_STRONGER_MOB_GRIEFING.get());
        server.explode(this, position.x, position.y, position.z, 2, false,
                griefing ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
    }

    @Override
    public boolean doHurtTarget(ServerLevel server, Entity target) {
        boolean hit = super.doHurtTarget(server, target);
        // Only when a clone's hit lands, it blinds the target for 80 ticks and turns itself
        // invisible for 40.
        if (hit && kind == AbyssEncounters.Kind.CLONE) {
            if (target instanceof LivingEntity living) {
                living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 2, true, true));
            }
            addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 40, 2, true, true));
        }
        return hit;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (!(level() instanceof ServerLevel server)) return;
        // A dying clone makes its host explode at the clone's position, and the explosion is owned
        // by the host.
        if (kind == AbyssEncounters.Kind.CLONE && host != null &&
                server.getEntity(host) instanceof AbyssEncounter found) {
            found.burst(server, position());
        }
        // Clones are discarded rather than killed, so their own die logic and host burst don't
        // run.
        if (kind == AbyssEncounters.Kind.ELUSIVE) {
            for (AbyssEncounter clone :
                    server.getEntitiesOfClass(AbyssEncounter.class, getBoundingBox().inflate(128),
                            entity -> entity.kind == AbyssEncounters.Kind.CLONE &&
                                    getUUID().equals(entity.host))) {
                clone.discard();
            }
        }
        if (kind.boss()) {
            // Credit goes to a player killer or to the owner of a tamed killer; with neither, no
            // message is sent.
            Player credited = source.getEntity() instanceof Player player ? player
                    : source.getEntity() instanceof TamableAnimal tame &&
                            tame.getOwner() instanceof Player owner ? owner : null;
            if (credited != null) announce(server, position(), "message.mob." + kind.id + ".kill", credited);
        }
        // Runs for every kind, boss or not.
        AbyssLoot.advancement(this, server, source);
    }

    static void announce(ServerLevel server, Vec3 position, String key, Player subject) {
        MutableComponent text = Component.translatable(key, subject.getDisplayName());
        for (ServerPlayer nearby : server.getEntitiesOfClass(ServerPlayer.class,
                new AABB(position.x, position.y, position.z, position.x, position.y, position.z).inflate(50))) {
            nearby.sendSystemMessage(text);
        }
    }

    @Override
    public void setTarget(LivingEntity target) {
        // A boss refuses other bosses as targets and keeps its current target; the null check
        // covers calls made before kind is assigned.
        if (kind != null && kind.boss() && target != null &&
                (OriginalBossHooks.isAoABoss(target) ||
                        target instanceof AbyssEncounter other && other.kind.boss())) {
            return;
        }
        super.setTarget(target);
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel server, DamageSource source) {
        // The shadowlord ignores explosions (including its own bursts), fire, magic and damage
        // from any shadowlord, itself included. Other kinds get only the superclass rules.
        return kind == AbyssEncounters.Kind.SHADOWLORD && (
                source.is(DamageTypeTags.IS_EXPLOSION) || source.is(DamageTypeTags.IS_FIRE) ||
                        OriginalBossHooks.isMagicDamage(source, this, 1) ||
                        source.getEntity() instanceof AbyssEncounter other && other.kind == kind
        ) || super.isInvulnerableTo(server, source);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // The shadowlord accepts no effects at all.
        return kind != AbyssEncounters.Kind.SHADOWLORD && super.canBeAffected(effect);
    }

    @Override
    public boolean causeFallDamage(double distance, float damage, DamageSource source) {
        // The flying shadowlord never takes fall damage.
        return kind != AbyssEncounters.Kind.SHADOWLORD && super.causeFallDamage(distance, damage, source);
    }

    @Override
    public boolean canUsePortal(boolean force) {
        // Boss kinds cannot travel through portals.
        return !kind.boss() && super.canUsePortal(force);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return actorSound("living");
    }

    @Override
    protected SoundEvent getDeathSound() {
        return actorSound("death");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return actorSound("hit");
    }

    private SoundEvent actorSound(String suffix) {
        // Builds the key "mob.<soundPrefix>.<suffix>" and resolves it through
        // AbyssEncounters.sound.
        return AbyssEncounters.sound("mob." + kind.soundPrefix() + "." + suffix);
    }

    @Override
    protected void dropFromLootTable(ServerLevel server, DamageSource source, boolean playerHit) {
        // The web reaper uses its own drops, clones drop nothing, and the elusive kind is the only
        // one passing true to OriginalMobLoot.drop.
        if (kind == AbyssEncounters.Kind.WEB_REAPER) {
            AbyssLoot.webReaper(this, server, source, playerHit);
        } else if (kind != AbyssEncounters.Kind.CLONE) {
            OriginalMobLoot.drop(this, server, source, playerHit, kind.loot(),
                    kind == AbyssEncounters.Kind.ELUSIVE);
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Non-boss kinds never create a bar. Progress is set before the player is added so a new
        // viewer sees current health.
        if (!kind.boss()) return;
        if (bar == null) {
            bar = new ServerBossEvent(getUUID(), getDisplayName(), BossEvent.BossBarColor.PURPLE,
                    BossEvent.BossBarOverlay.PROGRESS);
        }
        bar.setProgress(getHealth() / getMaxHealth());
        bar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        if (bar != null) bar.removePlayer(player);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Each value is written only when relevant: the host when set, the stage for the web
        // reaper and the cooldowns for the elusive kind.
        if (host != null) output.putString("AbyssHost", host.toString());
        if (kind == AbyssEncounters.Kind.WEB_REAPER) output.putInt("WebReaperStage", stage());
        if (kind == AbyssEncounters.Kind.ELUSIVE) {
            output.putInt("AbyssSummonCooldown", summonCooldown);
            output.putInt("AbyssTeleportCooldown", teleportCooldown);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        String value = input.getStringOr("AbyssHost", "");
        // A missing key reads as empty and becomes no host, so a clone saved without a host
        // removes itself on its first tick.
        host = value.isEmpty() ? null : UUID.fromString(value);
        // heals is false so health restored by the superclass is not refilled; a missing stage
        // becomes 1.
        if (kind == AbyssEncounters.Kind.WEB_REAPER) advance(input.getIntOr("WebReaperStage", 1), false);
        // Values are clamped to 0..300 and default to 300; they are read for every kind but used
        // only by the elusive kind.
        summonCooldown = Math.clamp(input.getIntOr("AbyssSummonCooldown", 300), 0, 300);
        teleportCooldown = Math.clamp(input.getIntOr("AbyssTeleportCooldown", 300), 0, 300);
    }
}
