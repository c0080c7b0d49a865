/*
 * Exposes ServerPlayer's static findRespawnAndUseSpawnBlock to RespawnSearch as a Mixin invoker;
 * the body only runs if the interface was never transformed, and then throws.
 */
package hu.belnevik.hexxit26.mixin;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for ServerPlayer's personal respawn search.
 */
@Mixin(value = ServerPlayer.class, remap = false)
public interface PersonalRespawnAccess {
    /**
     * RespawnSearch only tests the result with isPresent, so the element type stays a wildcard.
     */
    @Invoker("findRespawnAndUseSpawnBlock")
    static Optional<?> hexxit$findPersonalSpawn(
        ServerLevel level,
        ServerPlayer.RespawnConfig config,
        boolean consumeSpawnBlock
    ) {
        throw new AssertionError("Respawn spawn accessor was not transformed");
    }
}
