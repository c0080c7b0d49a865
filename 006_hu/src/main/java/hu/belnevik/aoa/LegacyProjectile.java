/*
 * Flies an AoA throwing weapon or seed dart under its own per-tick motion, finds block and entity
 * collisions along its path, and applies the shot's damage, explosion or block breaking on impact.
 * The player constructor aims it from the eye along the look direction. The type-only constructor
 * recovers the shot from the registered entity type. Each tick checks an age counter against the
 * shot's lifespan, traces blocks and then entities, and passes any hit to onHit, which discards
 * the projectile unless a broken or non-solid block lets it fly on. The firing hand is kept and
 * saved so that the shell enchantment is read from that hand.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.hunter.OriginalHunterMob;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

/** Throwing weapon projectile carrying the AoA item texture and shot rules. */
public final class LegacyProjectile extends ThrowableItemProjectile {
    /**
     * Set once in either constructor and never changed afterwards; gravity, tick and onHit all
     * read it, so it must be non-null once construction finishes.
     */
    private LegacyRules.Shot shot;
    /**
     * Ticks lived, counted only on the server and saved as AoAAge.
     */
    private int age;
    /**
     * Tells onHit which hand holds the weapon whose shell enchantment scales seed dart damage.
     */
    private InteractionHand firedHand = InteractionHand.MAIN_HAND;

    public LegacyProjectile(EntityType<? extends LegacyProjectile> type, Level level) {
        super(type, level);
        // Reverse lookup over the shot-to-type map; if several shots mapped to the same type, the
        // last one iterated would win.
        for (var entry : AoaLegacy.SHOTS.entrySet())
            if (entry.getValue().get() == type) shot = entry.getKey();
        if (shot == null) throw new IllegalArgumentException("Unknown AoA projectile type: " + type);
    }

    public LegacyProjectile(Level level, Player player, LegacyRules.Shot shot, InteractionHand hand) {
        super(AoaLegacy.SHOTS.get(shot).get(), player, level, new ItemStack(displayItem(shot)));
        this.shot = shot;
        firedHand = hand;
        setPos(player.getX(), player.getEyeY(), player.getZ());
        // Seed darts start 0.4 blocks sideways and 0.2 below the eye, offset along (cos yaw, sin
        // yaw), which is perpendicular to the facing direction. Side is -1 for the physical right
        // hand (main hand with a right main arm, or off hand with a left main arm) and +1 for the
        // left hand.
        if (shot == LegacyRules.Shot.SEED_DART) {
            double side = hand == InteractionHand.OFF_HAND
                    ? (player.getMainArm() == HumanoidArm.LEFT ? 1 : 0)
                    : (player.getMainArm() == HumanoidArm.RIGHT ? 1 : 0);
            side = side != 0 ? -1.0 : 1.0;
            double yaw = Math.toRadians(player.getYRot());
            setPos(getX() + side * Math.cos(yaw) * 0.4, getY() - 0.2,
                    getZ() + side * Math.sin(yaw) * 0.4);
        }
        double pitch = Math.toRadians(player.getXRot());
        double yaw = Math.toRadians(player.getYRot());
        // Unit look vector from pitch and yaw; for example, yaw 0 and pitch 0 give (0, 0, 1). Seed
        // darts get inaccuracy 2, while thrown weapons fly exactly along it.
        shoot(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch),
                shot.speed, shot == LegacyRules.Shot.SEED_DART ? 2 : 0);
        // Moves a seed dart forward by half of its first tick's travel, so it starts ahead of the
        // shooter.
        if (shot == LegacyRules.Shot.SEED_DART) setPos(position().add(getDeltaMovement().scale(0.5)));
    }

    private static net.minecraft.world.item.Item displayItem(LegacyRules.Shot shot) {
        return switch (shot) {
            case CHAKRAM -> AoaLegacy.item("chakram");
            case SLICE_STAR -> AoaLegacy.item("slice_star");
            case GRENADE -> AoaLegacy.item("grenade");
            case SEED_DART -> Items.WHEAT_SEEDS;
        };
    }

    /**
     * shot stays null until a constructor body assigns it, so any call before then falls back to
     * wheat seeds.
     */
    @Override protected Item getDefaultItem() { return shot == null ? Items.WHEAT_SEEDS : displayItem(shot); }
    @Override protected double getDefaultGravity() { return shot.gravity; }

    /**
     * Uses baseTick plus its own trace and drag in place of the inherited motion. The lifespan
     * check sees age before the increment, so with lifespan 60 the projectile is discarded when
     * the value passed reaches 61, on its 62nd server tick.
     */
    @Override public void tick() {
        if (isRemoved()) return;
        baseTick();
        if (level() instanceof ServerLevel && LegacyRules.expired(age++, shot.lifespan)) {
            discard();
            return;
        }
        Vec3 start = position();
        Vec3 motion = getDeltaMovement();
        Vec3 end = start.add(motion);
        // Blocks are traced first along this tick's full motion, with fluids ignored.
        HitResult hit = level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Entity search stops at the block that was hit, if any
        Vec3 hitEnd = hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
        // Searches for entities in the box swept along the motion and grown by 0.5, skipping the
        // owner; any entity found replaces the block hit.
        var ray = ProjectileUtil.getEntityHitResult(level(), this, start, hitEnd,
                getBoundingBox().expandTowards(motion).inflate(0.5), entity -> entity != getOwner() && canHitEntity(entity), 0.3f);
        if (ray != null) hit = ray;
        // A true result from the Forge impact event cancels the hit, and the projectile keeps
        // flying.
        if (hit.getType() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit)) {
            setPos(hit.getLocation());
            onHit(hit);
        }
        // Position advances to the full end point even after a hit, including one that discarded
        // the projectile.
        setPos(end);
        // Applies drag of 0.8 in water and 0.99 elsewhere, then gravity; for example, a chakram
        // thrown at speed 3 keeps 2.97 and gains 0.05 downward speed after one tick in air.
        setDeltaMovement(motion.scale(isInWater() ? 0.8f : 0.99f).add(0, -shot.gravity, 0));
        updateRotation();
    }

    /**
     * Runs only on the server; any early return that skips discard leaves the projectile flying.
     */
    @Override protected void onHit(HitResult hit) {
        if (!(level() instanceof ServerLevel level)) return;
        if (hit instanceof BlockHitResult blockHit) {
            BlockState state = level().getBlockState(blockHit.getBlockPos());
            // With destructive physics on, blocks of hardness 0 to 0.3 are broken, half the time
            // with drops and otherwise removed without them. The projectile then passes through
            // with chance 1 - hardness / 1.5: almost always at hardness 0 and 80% at 0.3. Negative
            // hardness is excluded by the range check.
            if (level.getGameRules().get(LegacyWorldRules.DESTRUCTIVE_WEAPON_PHYSICS.get())) {
                float hardness = state.getDestroySpeed(level(), blockHit.getBlockPos());
                if (hardness >= 0 && hardness <= 0.3F) {
                    if (random.nextBoolean()) level.destroyBlock(blockHit.getBlockPos(), true, getOwner());
                    else level.removeBlock(blockHit.getBlockPos(), false);
                    if (random.nextFloat() > hardness / 1.5F) return;
                }
            }
            // Non-solid blocks are flown through.
            if (!state.isSolid()) return;
        }
        // Grenades explode on any hit, block or entity, with power 1.5 and no fire; only the
        // destructive rule lets the blast break blocks.
        if (shot == LegacyRules.Shot.GRENADE) {
            boolean destructive = level.getGameRules().get(LegacyWorldRules.DESTRUCTIVE_WEAPON_PHYSICS.get());
            level.explode(getOwner(), getX(), getY(), getZ(), LegacyRules.GRENADE_POWER, false,
                    destructive ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
        } else if (hit instanceof EntityHitResult ray) {
            Entity target = ray.getEntity();
            // Targets tagged immune to this kind of shot take no damage, and the projectile is
            // still used up.
            if (target.typeHolder().is(shot == LegacyRules.Shot.SEED_DART ? AoaDamage.GUN_IMMUNE : AoaDamage.RANGED_IMMUNE)) {
                discard();
                return;
            }
            DamageSource source = shot == LegacyRules.Shot.SEED_DART
                    ? AoaDamage.gun(level(), this, getOwner())
                    : damageSources().thrown(this, getOwner());
            float amount = shot.damage;
            // Shell raises seed dart damage by 10% per level, read from the owner's current item
            // in the firing hand; shell 3 turns 7 into 9.1.
            if (shot == LegacyRules.Shot.SEED_DART && getOwner() instanceof LivingEntity owner)
                amount *= 1 + 0.1f * AoaEnchantments.level(level(), owner.getItemInHand(firedHand), "shell");

            if (target instanceof LivingEntity living) {
                var rule = AoASkillTriggers.hunterRule(target.getType());
                // Invulnerability, or an owner below the hunter rule's required level, cancels the
                // hit, and the projectile is still consumed.
                if (living.isInvulnerableTo(level, source) || rule != null && !OriginalHunterMob.canAttack(getOwner(), rule.requiredLevel())) {
                    discard();
                    return;
                }
                living.damageCooldownTime = 0;
                var previousMotion = target.getDeltaMovement();
                // In six draws out of ten (nextInt values 0 to 5), a seed dart hit restores the
                // target's earlier velocity, undoing any velocity change hurtServer made.
                boolean preserveMotion = shot == LegacyRules.Shot.SEED_DART && random.nextInt(10) < 6;
                boolean hurt = target.hurtServer(level, source, amount);
                if (preserveMotion) target.setDeltaMovement(previousMotion);
                // Chakram poison lasts 60 ticks at amplifier 1 and is applied only when damage was
                // actually dealt.
                if (hurt && shot == LegacyRules.Shot.CHAKRAM)
                    living.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 1));
            } else if (shot == LegacyRules.Shot.SEED_DART || target instanceof EndCrystal || target instanceof EnderDragonPart) {
                // Non-living targets are damaged only by seed darts, or by any shot when they are
                // end crystals or dragon parts.
                target.hurtServer(level, source, amount);
            }
        }
        discard();
    }

    /**
     * The shot itself is not written; on load the type constructor recovers it from the entity
     * type.
     */
    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("AoAAge", age);
        output.putBoolean("AoAOffhand", firedHand == InteractionHand.OFF_HAND);
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        age = input.getIntOr("AoAAge", 0);
        // Missing keys default to age 0 and the main hand.
        firedHand = input.getBooleanOr("AoAOffhand", false) ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }
}
