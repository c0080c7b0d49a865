/*
 * Holds the server-side spawner state for a biomass block. Its cooldown counts up each tick to a
 * configured value. It then spawns a lesser shoggoth on a free nearby spot if a player is within
 * range and fewer than the configured limit of shoggoths are around. After five successful spawns
 * the block becomes monolith stone. Each firing also re-randomises neighbouring biomass cooldowns,
 * staggering clusters. Both counters are saved and loaded with the block.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public final class NativeShoggothBiomass extends BlockEntity {
    /**
     * Ticks counted since the last firing; it counts up, not down.
     */
    private int cooldown;
    /**
     * Successful spawns only; a rejected addFreshEntity does not count.
     */
    private int spawned;

    public NativeShoggothBiomass(BlockPos pos, BlockState state) {
        super(NativeShoggoths.BIOMASS_ENTITY.get(), pos, state);
    }

    public int cooldown() {
        return cooldown;
    }

    public int spawned() {
        return spawned;
    }

    /**
     * setChanged makes the neighbour reset from resetNearby persist.
     */
    public void cooldown(int value) {
        cooldown = value;
        setChanged();
    }

    public void tick() {
        // On the client, in peaceful, or with mob spawning off, the cooldown does not advance at
        // all.
        if (!(level instanceof ServerLevel level) || level.getDifficulty() == Difficulty.PEACEFUL || !level.getGameRules().get(GameRules.SPAWN_MOBS)) return;
        // Pre-increment: with a config of 200 and a restart value of 0–9, the next firing comes
        // 191–200 ticks later.
        if (++cooldown >= NativeShoggothConfig.BIOMASS_COOLDOWN.get()) {
            cooldown = level.getRandom().nextInt(10);
            // Neighbours are reset even when the spawn conditions below fail.
            resetNearby(true);
            if (level.getNearestPlayer(worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), NativeShoggothConfig.BIOMASS_PLAYER.get(), false) != null && level.getEntitiesOfClass(NativeLesserShoggoth.class, new AABB(worldPosition).inflate(NativeShoggothConfig.BIOMASS_RANGE.get())).size() < NativeShoggothConfig.BIOMASS_LIMIT.get()) {
                NativeLesserShoggoth shoggoth = NativeShoggoths.TYPE.get().create(level, EntitySpawnReason.SPAWNER);
                position(level, shoggoth);
                // 5% of spawns become children.
                if (level.getRandom().nextFloat() < 0.05F) shoggoth.setChild(true);
                // The biomass turns into monolith stone after five spawns
                if (level.addFreshEntity(shoggoth)) if (++spawned >= 5) {
                    level.setBlock(worldPosition, NativeAbyssalPort.MONOLITH_STONE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        // Marks the block changed on every active tick, since cooldown moves each tick.
        setChanged();
    }

    /** Places the spawned shoggoth on the first free spot above or around the biomass. */
    private void position(ServerLevel level, NativeLesserShoggoth shoggoth) {
        BlockPos source = worldPosition;
        // The first choice is directly on top, needing two empty blocks for height.
        if (level.isEmptyBlock(source.above()) && level.isEmptyBlock(source.above(2))) shoggoth.absSnapTo(source.getX(), source.getY() + 1, source.getZ());
        else {
            // The rings at distances 1 and 4 each test x and z in {-d, 0, d} at one block up,
            // centre included, taking the first non-solid spot in x-then-z order.
            for (int distance : new int[]{1, 4}) {
                for (int x = -distance; x <= distance; x += distance) {
                    for (int z = -distance; z <= distance; z += distance) {
                        if (!level.getBlockState(source.offset(x, 1, z)).isSolid()) {
                            shoggoth.absSnapTo(source.getX() + x, source.getY() + 1, source.getZ() + z);
                            return;
                        }
                    }
                }
            }
            if (!level.getBlockState(source.above(2)).isSolid()) shoggoth.absSnapTo(source.getX(), source.getY() + 2, source.getZ());
            else {
                // Last resort when everything is solid: a short burst of Resistance (amplifier
                // 100, 10 ticks), then the shoggoth is placed 15 blocks up, or 20 if 15 up is
                // solid.
                shoggoth.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 10, 100));
                shoggoth.absSnapTo(source.getX(), source.getY() + (level.getBlockState(source.above(15)).isSolid() ? 20 : 15), source.getZ());
            }
        }
    }

    /**
     * Covers the eight horizontal neighbours at the same height, each getting a cooldown of 0–29.
     * The single recursion step reaches neighbours of neighbours, including this block. So a
     * biomass with any biomass neighbour ends up with 0–29, not the 0–9 set in tick.
     */
    public void resetNearby(boolean recursive) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (x == 0 && z == 0) continue;
                BlockPos source = worldPosition.offset(x, 0, z);
                if (level.getBlockEntity(source) instanceof NativeShoggothBiomass entity) {
                    entity.cooldown(level.getRandom().nextInt(30));
                    if (recursive) entity.resetNearby(false);
                }
            }
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("Cooldown", cooldown);
        output.putInt("SpawnedShoggoths", spawned);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        cooldown = input.getIntOr("Cooldown", 0);
        spawned = input.getIntOr("SpawnedShoggoths", 0);
    }
}
