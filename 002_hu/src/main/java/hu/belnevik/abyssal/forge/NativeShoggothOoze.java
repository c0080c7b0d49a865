/*
 * A layered ooze block of 1 to 8 layers, each two pixels tall. It rests only on leaves, on
 * full-render solid blocks or on a full ooze stack, and never on biomass or monolith stone.
 * Thinner stacks drop away when their support goes. When the config flag is on, ooze fades in
 * bright light. It slows every entity except lesser shoggoths and wears down leg and foot armour.
 * Every block change goes through a write plan.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class NativeShoggothOoze extends Block {
    /**
     * The constructor sets the default to 1, so a freshly placed ooze block is a single layer.
     */
    public static final IntegerProperty LAYERS = IntegerProperty.create("layers", 1, 8);

    public NativeShoggothOoze(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LAYERS, 1));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LAYERS);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // The outline is layers times 2 pixels tall: 1 layer is 2 of 16 pixels and 8 layers is a
        // full block.
        return Block.box(0, 0, 0, 16, state.getValue(LAYERS) * 2, 16);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // Collision sits one layer below the outline, so a single layer has no collision and
        // entities sink two pixels into thicker stacks; at 5 layers the outline is 10 pixels and
        // the collision is 8.
        return state.getValue(LAYERS) == 1 ? Shapes.empty()
                : Block.box(0, 0, 0, 16, (state.getValue(LAYERS) - 1) * 2, 16);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader world, BlockPos pos) {
        BlockState below = world.getBlockState(pos.below());
        // Biomass and monolith stone are ruled out before the solid-render test, so they reject
        // ooze even though they may render solid. Ooze below counts as support only when it has
        // all 8 layers.
        return !below.is(NativeShoggoths.BIOMASS.get())
                && !below.is(NativeAbyssalPort.MONOLITH_STONE.get())
                && (below.is(BlockTags.LEAVES) || below.is(this) && below.getValue(LAYERS) == 8 || below.isSolidRender());
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel world, BlockPos pos, RandomSource random) {
        // Runs only when the EXPIRE setting is on, on a 1-in-10 roll per random tick, and only if
        // the block above has raw brightness of at least 13.
        if (NativeShoggothConfig.EXPIRE.get()
                && random.nextInt(10) == 0
                && world.getMaxLocalRawBrightness(pos.above()) >= 13) {
            // A full 8-layer stack turns into netherrack in the Nether, end stone in the End and
            // dirt anywhere else. Thinner stacks lose one layer, so 3 becomes 2, and a single
            // layer becomes air.
            BlockState replacement = state.getValue(LAYERS) == 8
                    ? (world.dimension() == Level.NETHER
                    ? Blocks.NETHERRACK
                    : world.dimension() == Level.END ? Blocks.END_STONE : Blocks.DIRT).defaultBlockState()
                    : state.getValue(LAYERS) > 1
                    ? state.setValue(LAYERS, state.getValue(LAYERS) - 1)
                    : Blocks.AIR.defaultBlockState();
            NativeShoggothWritePlan plan = new NativeShoggothWritePlan();
            plan.put(pos, replacement);
            plan.apply(world);
        }
    }

    @Override
    protected void neighborChanged(
            BlockState state,
            Level level,
            BlockPos pos,
            Block block,
            Orientation orientation,
            boolean movedByPiston
    ) {
        // Full 8-layer stacks are never removed here. Thinner ones become air once they can no
        // longer survive, and this happens only on the server.
        if (state.getValue(LAYERS) < 8 && !state.canSurvive(level, pos) && level instanceof ServerLevel server) {
            NativeShoggothWritePlan plan = new NativeShoggothWritePlan();
            plan.put(pos, Blocks.AIR.defaultBlockState());
            plan.apply(server);
        }
    }

    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // Only a single layer can be replaced by block placement; thicker stacks block it.
        return state.getValue(LAYERS) == 1;
    }

    /**
     * Multiplies horizontal motion by 0.4 and leaves vertical motion unchanged.
     */
    public static void slow(Entity entity) {
        if (!(entity instanceof NativeLesserShoggoth)) {
            entity.setDeltaMovement(entity.getDeltaMovement().multiply(0.4D, 1D, 0.4D));
        }
    }

    @Override
    protected void entityInside(
            BlockState state,
            Level level,
            BlockPos pos,
            Entity entity,
            InsideBlockEffectApplier context,
            boolean movedThrough
    ) {
        // Slowing happens on both sides; the armour wear below runs only for living entities on
        // the server.
        slow(entity);
        if (entity instanceof LivingEntity living && level instanceof ServerLevel) {
            // Uses the entity's own tickCount, so leggings lose one point every 60 ticks and boots
            // every 40. Both happen together at multiples of 120.
            if (entity.tickCount % 60 == 0) {
                living.getItemBySlot(EquipmentSlot.LEGS).hurtAndBreak(1, living, EquipmentSlot.LEGS);
            }
            if (entity.tickCount % 40 == 0) {
                living.getItemBySlot(EquipmentSlot.FEET).hurtAndBreak(1, living, EquipmentSlot.FEET);
            }
        }
    }
}
