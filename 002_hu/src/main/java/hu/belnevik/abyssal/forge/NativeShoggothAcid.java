/*
 * Defines a thrown acid projectile that trails slime particles on the client, hurts living targets
 * it hits (other than lesser shoggoths) and dissolves soft blocks it hits while mob griefing is
 * on. The static hit method does the entity damage and is public so other code can use it: it
 * looks up the acid damage type, attributes the damage to the owner, and wears all four armor
 * slots only when the hurt landed. The static breakable method decides which blocks may be
 * dissolved. The damage field is saved and loaded with the entity, so a projectile reloaded from
 * disk keeps its strength.
 */
package hu.belnevik.abyssal.forge;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public final class NativeShoggothAcid extends ThrowableProjectile {
    /**
     * Damage dealt on an entity hit, set by whoever spawns the projectile; 0 or less (including
     * the load default) makes hit do nothing.
     */
    public int damage;

    public NativeShoggothAcid(EntityType<? extends NativeShoggothAcid> type, Level level) {
        super(type, level);
    }

    /**
     * Registers no extra synced data, so nothing about this projectile beyond the base class state
     * reaches the client.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        // Client-side and config-gated: eight particles are placed a quarter of the velocity
        // behind the projectile, jittered by ±0.3 in x and z and 0.5 lower; with velocity x = 1.0
        // a particle lands between 0.55 and 0.05 blocks behind in x.
        if (level().isClientSide() && NativeShadowConfig.particles()) for (int i = 0; i < 8; i++) {
            level().addParticle(ParticleTypes.ITEM_SLIME, getX() - getDeltaMovement().x * 0.25 + random.nextDouble() * 0.6 - 0.3, getY() - getDeltaMovement().y * 0.25 - 0.5, getZ() - getDeltaMovement().z * 0.25 + random.nextDouble() * 0.6 - 0.3, 0, 0, 0);
        }
        // Particles are added before super.tick moves the projectile and checks for hits.
        super.tick();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        // Server only; hitting a non-living entity or another lesser shoggoth neither damages nor
        // discards the projectile, so it keeps flying.
        if (level() instanceof ServerLevel server && hit.getEntity() instanceof LivingEntity living && !(living instanceof NativeLesserShoggoth)) {
            hit(server, getOwner(), living, damage, 2);
            discard();
        }
    }

    /** Deals acid damage and, if it landed, wears down every armor piece of the target. */
    public static void hit(ServerLevel level, Entity owner, LivingEntity target, float damage, int armor) {
        // Returns before the registry lookup, so a zero-damage call never touches armor.
        if (damage <= 0) return;
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.parse("abyssalcraft:acid"));
        // getOrThrow fails loudly if the acid damage type is not present in the registry.
        Holder<DamageType> type = level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(key);
        DamageSource source = new DamageSource(type, owner);
        // hurtServer returns false when the damage is blocked or ignored, and armor is worn only
        // on true.
        if (target.hurtServer(level, source, damage)) for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            target.getItemBySlot(slot).hurtAndBreak(armor, target, slot);
        }
    }

    public static boolean breakable(ServerLevel level, BlockPos pos, Entity owner) {
        BlockState state = level.getBlockState(pos);
        float hardness = state.getDestroySpeed(level, pos);
        // The hardness window [0, 3) excludes unbreakable blocks (negative hardness); for example,
        // 1.5 passes and 3.0 fails. The mod's own ooze, biomass and monolith stone, any block with
        // a block entity, and blocks that refuse this owner are also excluded.
        return !state.isAir() && hardness >= 0 && hardness < 3 && !state.is(NativeShoggoths.OOZE.get()) && !state.is(NativeShoggoths.BIOMASS.get()) && !state.is(NativeAbyssalPort.MONOLITH_STONE.get()) && !state.hasBlockEntity() && state.canEntityDestroy(level, pos, owner);
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        if (level() instanceof ServerLevel server) {
            // The single air write goes through a write plan rather than a direct setBlock; the
            // projectile is discarded on any server block hit, whether or not the block broke.
            if (server.getGameRules().get(GameRules.MOB_GRIEFING) && breakable(server, hit.getBlockPos(), getOwner())) {
                NativeShoggothWritePlan plan = new NativeShoggothWritePlan();
                plan.put(hit.getBlockPos(), Blocks.AIR.defaultBlockState());
                plan.apply(server);
            }
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("AcidDamage", damage);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing tag loads as 0 damage, which makes entity hits harmless.
        damage = input.getIntOr("AcidDamage", 0);
    }
}
