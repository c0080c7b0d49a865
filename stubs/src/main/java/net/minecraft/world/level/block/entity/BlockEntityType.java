// Stand-in for Minecraft's BlockEntityType: makes the block entities of its valid blocks.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends net.minecraft.world.level.block.entity.BlockEntity> {
    public static final BlockEntityType<FurnaceBlockEntity> FURNACE = net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE,
            net.minecraft.resources.Identifier.withDefaultNamespace("furnace"), new BlockEntityType<>(FurnaceBlockEntity::new, net.minecraft.world.level.block.Blocks.FURNACE));
    public static final BlockEntityType<BrewingStandBlockEntity> BREWING_STAND = net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE,
            net.minecraft.resources.Identifier.withDefaultNamespace("brewing_stand"), new BlockEntityType<>(BrewingStandBlockEntity::new, net.minecraft.world.level.block.Blocks.BREWING_STAND));
    public static final BlockEntityType<BarrelBlockEntity> BARREL = net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE,
            net.minecraft.resources.Identifier.withDefaultNamespace("barrel"), new BlockEntityType<>(BarrelBlockEntity::new, net.minecraft.world.level.block.Blocks.BARREL));
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = Set.copyOf(validBlocks);
    }

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
        this(factory, Set.of(validBlocks));
    }

    public T create(BlockPos pos, BlockState state) { return factory.create(pos, state); }

    public boolean isValid(BlockState state) { return validBlocks.contains(state.getBlock()); }

    public Set<Block> getValidBlocks() { return validBlocks; }
}
