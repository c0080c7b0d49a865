/*
 * Bush plant that stands only on a full solid-rendering block that is in the dirt tag or is one of
 * two realm blocks named at construction, and that uses a narrowed outline shape.
 */
package hu.belnevik.aoa.lane3;

import hu.belnevik.aoa.AoaLegacy;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Plant with a narrowed outline that stands on dirt or its realm's grass and soil. */
public class Lane3PlantBlock extends BushBlock {
    /**
     * In pixel units the outline spans 1.6 to 14.4 on x and z and 0 to 14.4 in height.
     */
    private static final VoxelShape OUTLINE = Block.box(1.6D, 0.0D, 1.6D, 14.4D, 14.4D, 14.4D);
    private final ResourceKey<Block> realmGrass;
    private final ResourceKey<Block> realmSoil;

    public Lane3PlantBlock(BlockBehaviour.Properties properties,
        String realmGrass, String realmSoil) {
        super(properties);
        // Held as registry keys, so the support check compares keys without looking the blocks up.
        this.realmGrass = ResourceKey.create(Registries.BLOCK,
            AoaLegacy.id(realmGrass));
        this.realmSoil = ResourceKey.create(Registries.BLOCK,
            AoaLegacy.id(realmSoil));
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level,
        BlockPos position) {
        // The solid-render test applies to every candidate, so a non-solid block is rejected even
        // if it is tagged as dirt.
        return state.isSolidRender() && (state.is(BlockTags.DIRT)
            || state.is(realmGrass) || state.is(realmSoil));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level,
        BlockPos position, CollisionContext context) {
        return OUTLINE;
    }
}
