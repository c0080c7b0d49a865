// Stand-in for Minecraft's BlockBehaviour: the base of blocks, holding their build-time properties
// and the overridable behaviour (placement, neighbour changes, use, ticks, shapes, drops), each with
// the plain vanilla default.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Objects;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;

    /** The block's own loot table (blocks/<path> of its id), or none when built with noLootTable. */
    public java.util.Optional<net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable>> getLootTable() {
        if (properties.noLootTable) return java.util.Optional.empty();
        net.minecraft.resources.Identifier id = properties.id.identifier();
        return java.util.Optional.of(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE, id.withPrefix("blocks/")));
    }

    protected BlockBehaviour(Properties properties) {
        Objects.requireNonNull(properties.id, "Block id not set");
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
    }

    /** Whether a face of this block next to the neighbour is left undrawn (the client's renderer asks; nothing draws here). */
    protected boolean skipRendering(BlockState state, BlockState neighbor, Direction direction) {
        return false;
    }

    public float getExplosionResistance() {
        return properties().explosionResistance;
    }

    public Properties properties() {
        return properties;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, Orientation orientation, boolean movedByPiston) {
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects, boolean precise) {
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    /**
     * Minecraft's default randomTick does nothing. This stub forwards every random tick to tick,
     * so a block that has randomTicks set and overrides only tick also runs it on random ticks.
     */
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        tick(state, level, pos, random);
    }

    protected boolean isRandomlyTicking(BlockState state) {
        return properties.isRandomlyTicking;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    /** The shape other blocks rest on. */
    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) { return getCollisionShape(state, level, pos, CollisionContext.empty()); }

    /** The shape used for light and outlines. */
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return getCollisionShape(state, level, pos, context); }

    /** The shape an entity must be inside for entityInside to run. */
    protected VoxelShape getEntityInsideCollisionShape(BlockState state, BlockGetter level, BlockPos pos, Entity entity) { return Shapes.block(); }

    /** A player started breaking (left-clicked) the block. */
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {}

    public float getFriction() { return properties.friction; }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? state.getShape(level, pos) : Shapes.empty();
    }

    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state;
    }

    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state;
    }

    protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
    }

    /** Rolls the block's loot table; a block whose table is not loaded (the stand-in ships few) drops its own item, if it has one. */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Minecraft returns no drops when the block has no loot table or its table is empty. This
        // stub instead falls back to a single stack of the block's own item whenever the table is
        // missing, unloaded or disabled with noLootTable.
        var table = getLootTable().map(key -> params.getLevel().getServer().reloadableRegistries().getLootTable(key)).orElse(net.minecraft.world.level.storage.loot.LootTable.EMPTY);
        if (table != net.minecraft.world.level.storage.loot.LootTable.EMPTY)
            return table.getRandomItems(params.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_STATE, state)
                    .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.BLOCK));
        ItemStack own = new ItemStack(state.getBlock().asItem());
        return own.isEmpty() ? List.of() : List.of(own);
    }

    protected boolean hasAnalogOutputSignal(BlockState state) {
        return false;
    }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(state.getBlock());
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    protected boolean canBeReplaced(BlockState state) {
        return properties.replaceable;
    }

    public static class Properties {
        ResourceKey<Block> id;
        boolean isAir;
        float destroyTime;
        float explosionResistance;
        boolean requiresCorrectToolForDrops;
        MapColor mapColor = MapColor.byId(0);
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        boolean canOcclude = true;
        boolean isRandomlyTicking;
        boolean hasCollision = true;
        boolean replaceable;
        PushReaction pushReaction = PushReaction.PUSH_PULL;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        /**
         * Minecraft's air() only marks the block as air. This stub also makes it replaceable and
         * without collision, so those follow from air() alone here.
         */
        public Properties air() {
            isAir = true;
            replaceable = true;
            hasCollision = false;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties requiresCorrectToolForDrops() {
            requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties mapColor(MapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties noOcclusion() {
            canOcclude = false;
            return this;
        }

        public Properties randomTicks() {
            isRandomlyTicking = true;
            return this;
        }

        public Properties noCollision() {
            hasCollision = false;
            canOcclude = false;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        public Properties pushReaction(PushReaction pushReaction) {
            this.pushReaction = pushReaction;
            return this;
        }
        boolean noLootTable;
        float friction = 0.6F;
        boolean ignitedByLava;
        /** A copy of another block's properties (without its id). */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties from = block.properties(), copy = new Properties();
            copy.isAir = from.isAir; copy.destroyTime = from.destroyTime; copy.explosionResistance = from.explosionResistance;
            copy.requiresCorrectToolForDrops = from.requiresCorrectToolForDrops; copy.mapColor = from.mapColor; copy.soundType = from.soundType;
            copy.lightEmission = from.lightEmission; copy.canOcclude = from.canOcclude; copy.isRandomlyTicking = from.isRandomlyTicking;
            copy.hasCollision = from.hasCollision; copy.replaceable = from.replaceable; copy.pushReaction = from.pushReaction;
            copy.noLootTable = from.noLootTable; copy.friction = from.friction; copy.ignitedByLava = from.ignitedByLava;
            return copy;
        }
        public static Properties ofLegacyCopy(BlockBehaviour block) { return ofFullCopy(block); }
        public Properties noLootTable() { noLootTable = true; return this; }
        public Properties friction(float friction) { this.friction = friction; return this; }
        public Properties ignitedByLava() { ignitedByLava = true; return this; }
        /**
         * This builder and the others after it up to forceSolidOn, except isValidSpawn, ignore
         * their arguments and change nothing. Minecraft's versions store them for terrain
         * particles, suffocation, redstone conduction, view blocking, shape caching and solidity.
         */
        public Properties noTerrainParticles() { return this; }
        public Properties isSuffocating(StatePredicate predicate) { return this; }
        StateArgumentPredicate<net.minecraft.world.entity.EntityType<?>> isValidSpawn = (state, level, pos, type) -> true;
        public Properties isValidSpawn(StateArgumentPredicate<net.minecraft.world.entity.EntityType<?>> predicate) { this.isValidSpawn = predicate; return this; }
        public Properties isRedstoneConductor(StatePredicate predicate) { return this; }
        public Properties isViewBlocking(StatePredicate predicate) { return this; }
        public Properties dynamicShape() { return this; }
        public Properties forceSolidOn() { return this; }
    }
    /** A test of a block state at a position (for the shape and rendering flags). */
    @FunctionalInterface
    public interface StatePredicate { boolean test(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos); }

    /** A per-state test that also takes an argument (for isValidSpawn: the entity type). */
    public interface StateArgumentPredicate<A> { boolean test(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, A argument); }
    protected boolean canSurvive(BlockState state, net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos) { return true; }
    /** A neighbour changed; returns the state this block should become (the base keeps it). */
    protected BlockState updateShape(BlockState state, net.minecraft.world.level.LevelReader level, net.minecraft.world.level.ScheduledTickAccess ticks, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction, net.minecraft.core.BlockPos neighborPos, BlockState neighborState, net.minecraft.util.RandomSource random) { return state; }

    /** How the block is drawn (a model unless a block says otherwise). */
    protected net.minecraft.world.level.block.RenderShape getRenderShape(BlockState state) { return net.minecraft.world.level.block.RenderShape.MODEL; }

    /** After the block was removed, its neighbours may react (none do here). */
    protected void affectNeighborsAfterRemoval(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos, boolean movedByPiston) {}

    /** Whether placing a block here may replace this one. */
    protected boolean canBeReplaced(BlockState state, net.minecraft.world.item.context.BlockPlaceContext context) { return canBeReplaced(state); }
}
