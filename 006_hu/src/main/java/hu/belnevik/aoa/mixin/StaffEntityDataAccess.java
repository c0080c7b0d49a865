/*
 * Returns the persistentData field as it is rather than through a creating getter, so callers must
 * handle null when the entity has no data yet.
 */
package hu.belnevik.aoa.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads an entity's persistent-data bag without instantiating an empty one.
 */
@Mixin(Entity.class)
public interface StaffEntityDataAccess {
    @Accessor("persistentData")
    CompoundTag aoa3$getExistingPersistentData();
}
