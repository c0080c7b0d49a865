// Stand-in for Minecraft's SpawnData: the entity tag a spawner spawns (its "id" names the entity type).
package net.minecraft.world.level;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

public record SpawnData(CompoundTag entityToSpawn) {
    /** Saved as {entity: {...}}. */
    public static final Codec<SpawnData> CODEC = CompoundTag.CODEC.xmap(tag -> new SpawnData(tag.getCompoundOrEmpty("entity")), data -> {
        CompoundTag tag = new CompoundTag();
        tag.put("entity", data.entityToSpawn().copy());
        return tag;
    });

    public CompoundTag getEntityToSpawn() { return entityToSpawn; }
}
