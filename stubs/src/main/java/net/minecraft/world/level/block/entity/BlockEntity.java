// Stand-in for Minecraft's BlockEntity: extra state kept for one block position
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity extends net.minecraftforge.common.capabilities.CapabilityProvider {
    private final BlockEntityType<?> type;
    protected final net.minecraft.core.BlockPos worldPosition;
    private net.minecraft.world.level.block.state.BlockState blockState;
    protected net.minecraft.world.level.Level level;
    protected boolean remove;

    public BlockEntity(BlockEntityType<?> type, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        this.type = type; this.worldPosition = pos.immutable(); this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public net.minecraft.core.BlockPos getBlockPos() { return worldPosition; }
    public net.minecraft.world.level.block.state.BlockState getBlockState() { return blockState; }
    public void setBlockState(net.minecraft.world.level.block.state.BlockState state) { blockState = state; }
    public net.minecraft.world.level.Level getLevel() { return level; }
    public void setLevel(net.minecraft.world.level.Level level) { this.level = level; }
    public boolean hasLevel() { return level != null; }
    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; }
    public void clearRemoved() { remove = false; }
    /** Marks the data as changed; the stand-in level saves nothing, so this only records the fact. */
    public void setChanged() { changed = true; }
    private boolean changed;

    protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {}
    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {}

    /** Reads the saved fields (the data components part of the real game is not kept here). */
    public final void loadWithComponents(net.minecraft.world.level.storage.ValueInput input) { loadAdditional(input); }

    public final net.minecraft.nbt.CompoundTag saveWithoutMetadata(net.minecraft.core.HolderLookup.Provider registries) {
        var output = net.minecraft.world.level.storage.TagValueOutput.createWithContext(net.minecraft.util.ProblemReporter.DISCARDING, registries);
        saveAdditional(output);
        return output.buildResult();
    }

    public net.minecraft.nbt.CompoundTag saveWithFullMetadata(net.minecraft.core.HolderLookup.Provider registries) {
        var tag = saveWithoutMetadata(registries);
        var id = net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
        if (id != null) tag.putString("id", id.toString());
        tag.putInt("x", worldPosition.getX()); tag.putInt("y", worldPosition.getY()); tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    public net.minecraft.network.protocol.Packet<?> getUpdatePacket() { return null; }
    public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) { return new net.minecraft.nbt.CompoundTag(); }

    /** Called just before the block entity is removed with its block (containers drop their items here). */
    public void preRemoveSideEffects(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        if (this instanceof net.minecraft.world.Container container && level != null) net.minecraft.world.Containers.dropContents(level, pos, container);
    }

    /** A block entity of the type named by the tag's "id", loaded from the tag (null for an unknown or invalid type). */
    public static BlockEntity loadStatic(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state,
                                         net.minecraft.nbt.CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        var id = net.minecraft.resources.Identifier.tryParse(tag.getStringOr("id", ""));
        if (id == null || !net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id)) return null;
        var type = net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id);
        if (!type.isValid(state)) return null;
        BlockEntity entity = type.create(pos, state);
        entity.loadWithComponents(net.minecraft.world.level.storage.TagValueInput.create(net.minecraft.util.ProblemReporter.DISCARDING, registries, tag));
        return entity;
    }

    @Override
    protected net.minecraftforge.common.capabilities.CapabilityDispatcher gatherCapabilities() {
        return net.minecraftforge.common.capabilities.CapabilityDispatcher.gather(
                new net.minecraftforge.event.AttachCapabilitiesEvent.BlockEntities(this), net.minecraftforge.event.AttachCapabilitiesEvent.BlockEntities.BUS);
    }

    /** Takes over the components of the item the block was placed from (none are kept here). */
    public final void applyComponentsFromItemStack(net.minecraft.world.item.ItemStack stack) {
        applyImplicitComponents(stack.getComponents());
    }

    private net.minecraft.core.component.DataComponentMap components = net.minecraft.core.component.DataComponentMap.EMPTY;

    /** The components the block entity keeps (those its implicit reading did not take over are kept too). */
    public net.minecraft.core.component.DataComponentMap components() { return components; }

    public void setComponents(net.minecraft.core.component.DataComponentMap components) { this.components = components; }

    /** The map with the patch applied is read (applyImplicitComponents) and kept. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void applyComponents(net.minecraft.core.component.DataComponentMap map, net.minecraft.core.component.DataComponentPatch patch) {
        java.util.Map<net.minecraft.core.component.DataComponentType<?>, Object> merged = new java.util.LinkedHashMap<>();
        for (var type : map.keySet()) merged.put(type, map.get(type));
        for (var change : patch.entrySet()) {
            if (change.getValue().isPresent()) merged.put(change.getKey(), change.getValue().get()); else merged.remove(change.getKey());
        }
        components = net.minecraft.core.component.DataComponentMap.of(merged);
        applyImplicitComponents(components);
    }

    /** What a block entity reads from its item's components (nothing by default). */
    protected void applyImplicitComponents(net.minecraft.core.component.DataComponentGetter components) {}

    /** What a block entity writes into its item's components when it becomes an item (nothing by default). */
    protected void collectImplicitComponents(net.minecraft.core.component.DataComponentMap.Builder builder) {}

    /** The components an item made from this block entity takes (its implicit ones). */
    public final net.minecraft.core.component.DataComponentMap collectComponents() {
        var builder = net.minecraft.core.component.DataComponentMap.builder();
        collectImplicitComponents(builder);
        return builder.build();
    }
}
