/*
 * Replaces the 2 MiB accounting quota of FriendlyByteBuf's NBT reader with the configured
 * nbtReadQuota.
 */
package hu.belnevik.legacytechnical.mixin;

import hu.belnevik.legacytechnical.TechnicalPolicy;

import net.minecraft.network.FriendlyByteBuf;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/** Configures how many bytes a network NBT read may account for. */
@Mixin(FriendlyByteBuf.class)
public abstract class NbtReadQuotaMixin {
    /**
     * Read on every NBT read from a buffer.
     */
    @ModifyConstant(method = "readNbt(Lio/netty/buffer/ByteBuf;)Lnet/minecraft/nbt/CompoundTag;",
            constant = @Constant(longValue = 2_097_152L), require = 1)
    private static long legacy$nbtReadQuota(long value) { return TechnicalPolicy.get().nbtReadQuota(); }
}
