// Stand-in for Minecraft's SpawnerBlockEntity: a mob spawner and its entity
package net.minecraft.world.level.block.entity;

/**
 * Unlike Minecraft's, it keeps only an entity type with no ticking spawner, and setEntityId
 * ignores its random argument.
 */
public class SpawnerBlockEntity extends net.minecraft.world.level.block.entity.BlockEntity {
    private net.minecraft.world.entity.EntityType<?> entityType;

    public SpawnerBlockEntity(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) { super(null, pos, state); }

    public void setEntityId(net.minecraft.world.entity.EntityType<?> type, net.minecraft.util.RandomSource random) { entityType = type; setChanged(); }

    public net.minecraft.world.entity.EntityType<?> getEntityType() { return entityType; }

    /** The spawner's saved form: SpawnData names the entity type to spawn. */
    @Override protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {
        super.saveAdditional(output);
        if (entityType == null) return;
        net.minecraft.nbt.CompoundTag entity = new net.minecraft.nbt.CompoundTag();
        entity.putString("id", net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(entityType).toString());
        output.store("SpawnData", net.minecraft.world.level.SpawnData.CODEC, new net.minecraft.world.level.SpawnData(entity));
    }
}
