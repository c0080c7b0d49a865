// Stand-in for Minecraft's BlockState: one state of a block (its property values), asked what block,
// tags and shape it has, and passing the block's behaviour on.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    /** A state as {"Name": block id, "Properties": {name: value}}. */
    public static final com.mojang.serialization.Codec<BlockState> CODEC =
            com.mojang.serialization.codecs.RecordCodecBuilder.create(instance -> instance.group(
                    BuiltInRegistries.BLOCK.byNameCodec().fieldOf("Name").forGetter(BlockState::getBlock),
                    com.mojang.serialization.Codec.unboundedMap(com.mojang.serialization.Codec.STRING, com.mojang.serialization.Codec.STRING)
                            .optionalFieldOf("Properties", Map.of()).forGetter(BlockState::propertyNames)
            ).apply(instance, BlockState::fromNames));
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner) {
        this(owner, Map.of());
    }

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() { return owner; }

    public boolean is(Block block) { return owner == block; }

    public boolean is(TagKey<Block> tag) { return holder().is(tag); }

    public boolean is(Holder<Block> block) { return owner == block.value(); }

    public Holder<Block> holder() { return BuiltInRegistries.BLOCK.wrapAsHolder(owner); }

    public boolean isAir() { return owner.properties().isAir; }

    // --- properties

    private Map<String, String> propertyNames() {
        Map<String, String> names = new java.util.TreeMap<>();
        values.forEach((property, value) -> names.put(property.getName(), name(property, value)));
        return names;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    private static BlockState fromNames(Block block, Map<String, String> names) {
        BlockState state = block.defaultBlockState();
        for (Map.Entry<String, String> entry : names.entrySet()) {
            Property<?> property = block.getStateDefinition().getProperty(entry.getKey());
            if (property != null) state = withName(state, property, entry.getValue());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withName(BlockState state, Property<T> property, String name) {
        return property.getValue(name).map(value -> state.setValue(property, value)).orElse(state);
    }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> property) {
        return hasProperty(property) ? Optional.of(getValue(property)) : Optional.empty();
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Comparable<?> old = values.get(property);
        if (old == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (old.equals(value)) return this;
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return owner.getStateDefinition().getState(changed);
    }

    public <T extends Comparable<T>, V extends T> BlockState trySetValue(Property<T> property, V value) {
        return hasProperty(property) ? setValue(property, value) : this;
    }

    public <T extends Comparable<T>> BlockState cycle(Property<T> property) {
        List<T> possible = property.getPossibleValues();
        return setValue(property, possible.get((possible.indexOf(getValue(property)) + 1) % possible.size()));
    }

    // --- behaviour of the block

    public BlockState rotate(Rotation rotation) { return owner.rotate(this, rotation); }

    public BlockState mirror(Mirror mirror) { return owner.mirror(this, mirror); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.getShape(this, level, pos, context); }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return owner.getCollisionShape(this, level, pos, CollisionContext.empty()); }

    public int getLightEmission() { return owner.properties().lightEmission.applyAsInt(this); }

    public boolean canOcclude() { return owner.properties().canOcclude; }

    public boolean isSolid() { return !isAir() && owner.properties().hasCollision && !owner.properties().replaceable; }

    public boolean blocksMotion() { return isSolid(); }

    public boolean canBeReplaced() { return owner.canBeReplaced(this); }

    /** Whether a placed fluid may wash this block away: replaceable blocks, and not blocks that hold fluid already. */
    public boolean canBeReplaced(net.minecraft.world.level.material.Fluid fluid) { return canBeReplaced() && getFluidState().isEmpty(); }

    public boolean requiresCorrectToolForDrops() { return owner.properties().requiresCorrectToolForDrops; }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime; }

    public PushReaction getPistonPushReaction() { return owner.properties().pushReaction; }

    public boolean isRandomlyTicking() { return owner.isRandomlyTicking(this); }

    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }

    public FluidState getFluidState() { return owner.getFluidState(this); }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighbor, Orientation orientation, boolean movedByPiston) {
        owner.neighborChanged(this, level, pos, neighbor, orientation, movedByPiston);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(this, level, pos, random); }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { owner.randomTick(this, level, pos, random); }

    public void entityInside(Level level, BlockPos pos, Entity entity) { owner.entityInside(this, level, pos, entity, null, true); }
    public void entityInside(Level level, BlockPos pos, Entity entity, net.minecraft.world.entity.InsideBlockEffectApplier effects, boolean precise) { owner.entityInside(this, level, pos, entity, effects, precise); }
    public net.minecraft.world.phys.shapes.VoxelShape getEntityInsideCollisionShape(BlockGetter level, BlockPos pos, Entity entity) { return owner.getEntityInsideCollisionShape(this, level, pos, entity); }

    public InteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, Level level, Player player,
                                       net.minecraft.world.InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    @Override public String toString() {
        if (values.isEmpty()) return "Block{" + owner + "}";
        StringBuilder text = new StringBuilder("Block{" + owner + "}[");
        values.forEach((property, value) -> text.append(text.charAt(text.length() - 1) == '[' ? "" : ",").append(property.getName()).append('=').append(value));
        return text.append(']').toString();
    }
    /** Mobs may spawn on a solid, full block (not on leaves, glass-like or non-colliding blocks). */
    public boolean isValidSpawn(BlockGetter level, BlockPos pos, net.minecraft.world.entity.EntityType<?> type) { return owner.properties().isValidSpawn.test(this, level, pos, type) && isSolid() && canOcclude(); }
    public boolean isSolidRender() { return isSolid() && canOcclude(); }
    /**
     * The direction is ignored and the answer is just isSolid(). Minecraft instead checks whether
     * that one face of the block's shape is sturdy, so a slab or stair can answer differently per
     * side there.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, net.minecraft.core.Direction direction) { return isSolid(); }
    /**
     * Taken from isSolidRender() alone. Minecraft asks the redstone-conductor predicate set in the
     * block's properties, which a block can override.
     */
    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) { return isSolidRender(); }
    /**
     * Only 15 or 0 here. Minecraft derives the value from the block's shape and light settings and
     * can return values in between.
     */
    public int getLightDampening() { return isSolidRender() ? 15 : 0; }
    public float getFriction(net.minecraft.world.level.LevelReader level, BlockPos pos, Entity entity) { return owner.properties().friction; }
    public boolean canSurvive(net.minecraft.world.level.LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }
    public boolean is(net.minecraft.resources.ResourceKey<Block> key) { return holder().is(key); }
    public boolean ignitedByLava() { return owner.properties().ignitedByLava; }

    public net.minecraft.world.item.ItemStack getCloneItemStack(net.minecraft.world.level.LevelReader level, BlockPos pos, boolean includeData) {
        return owner.getCloneItemStack(level, pos, this, includeData);
    }
    public net.minecraft.world.level.material.MapColor getMapColor(BlockGetter level, BlockPos pos) { return owner.properties().mapColor; }
    /** A solid block whose collision shape spans the whole cube (a slab's half does not). */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        if (!isSolid() || !canOcclude()) return false;
        net.minecraft.world.phys.shapes.VoxelShape shape = getCollisionShape(level, pos);
        if (shape.isEmpty()) return false;
        net.minecraft.world.phys.AABB box = shape.bounds();
        return box.minX <= 0 && box.minY <= 0 && box.minZ <= 0 && box.maxX >= 1 && box.maxY >= 1 && box.maxZ >= 1;
    }

    /** Forge: how readily fire burns this block away from that face. */
    public int getFlammability(BlockGetter level, BlockPos pos, net.minecraft.core.Direction face) { return getBlock().getFlammability(this, level, pos, face); }

    /** Forge: whether the entity may break this block (dragons and withers may not break some). */
    public boolean canEntityDestroy(BlockGetter level, BlockPos pos, net.minecraft.world.entity.Entity entity) { return getBlock().properties().destroyTime >= 0; }

    /** How much of the block one tick of mining takes off for this player (1 breaks it). */
    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
        float hardness = getDestroySpeed(level, pos);
        if (hardness < 0.0F) return 0.0F;
        if (hardness == 0.0F) return 1.0F;
        // Only the held item's speed is used, whereas Minecraft's player destroy speed also
        // applies efficiency, haste, mining fatigue and the underwater and airborne penalties.
        // Example: hardness 1.5, item speed 1 and no correct tool give 1 / 1.5 / 100, about 0.0067
        // per tick.
        return player.getMainHandItem().getDestroySpeed(this) / hardness / (player.hasCorrectToolForDrops(this) ? 30.0F : 100.0F);
    }
}
