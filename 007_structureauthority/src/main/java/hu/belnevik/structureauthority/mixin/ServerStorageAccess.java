/*
 * Exposes MinecraftServer's private storageSource field through the authorityStorage getter.
 */
package hu.belnevik.structureauthority.mixin;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MinecraftServer.class)
public interface ServerStorageAccess {
    @Accessor("storageSource")
    LevelStorageSource.LevelStorageAccess authorityStorage();
}
