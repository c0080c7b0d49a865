/*
 * Redirects the chunk-load event call made when a chunk reaches full status, so FreshRuniumOrigin
 * can move its state from the source chunk to the loaded chunk first. The redirect also receives
 * the enclosing method's arguments, which is why source, context and holder follow loaded and
 * fresh.
 */
package hu.belnevik.aoa.mixin;

import hu.belnevik.aoa.runium.FreshRuniumOrigin;

import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatusTasks;
import net.minecraft.world.level.chunk.status.WorldGenContext;
import net.minecraftforge.event.ForgeEventFactory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(ChunkStatusTasks.class)
abstract class RuniumFreshChunkFull {
    @Redirect(
            method = "lambda$full$0",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraftforge/event/ForgeEventFactory;"
                            + "onChunkLoad(Lnet/minecraft/world/level/chunk/ChunkAccess;Z)V"
            ),
            require = 1,
            remap = false
    )
    private static void runiumFull(
            ChunkAccess loaded,
            boolean fresh,
            ChunkAccess source,
            WorldGenContext context,
            GenerationChunkHolder holder
    ) {
        FreshRuniumOrigin.transfer(source, loaded, fresh);
        // The original event still fires with the same arguments, after the transfer, so listeners
        // always run once the transfer has been done.
        ForgeEventFactory.onChunkLoad(loaded, fresh);
    }
}
