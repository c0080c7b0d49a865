/*
 * Tightens the compressed-packet decoder in three places. The uncompressed-size ceiling inside
 * decode becomes the configured packet limit. The declared size is handed to TechnicalPolicy
 * before vanilla decode reads it. After inflate, the inflater must have reached the end of the
 * zlib stream, and a frame that fails this check ends in an exception.
 */
package hu.belnevik.legacytechnical.mixin;

import hu.belnevik.legacytechnical.TechnicalPolicy;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.DecoderException;

import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import net.minecraft.network.CompressionDecoder;
import net.minecraft.network.VarInt;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Bounds the zlib expansion claimed by a compressed frame to the active packet limit.
@Mixin(CompressionDecoder.class)
public abstract class CompressionLimitMixin {
    @Shadow @Final private Inflater inflater;

    /**
     * Replaces the vanilla 8 MiB literal in decode with the policy's packetSizeLimit, read on
     * every call.
     */
    @ModifyConstant(method = "decode", constant = @Constant(intValue = 8_388_608), require = 1)
    private int legacy$uncompressedCap(int value) {
        return TechnicalPolicy.get().packetSizeLimit();
    }

    @Inject(method = "decode", at = @At("HEAD"), require = 1)
    private void legacy$boundBothDirections(ChannelHandlerContext context, ByteBuf input, List<Object> output, CallbackInfo callback) {
        // The leading VarInt is only peeked: the reader index is restored in finally even if
        // validation throws, so vanilla decode reads the same length again.
        int start = input.readerIndex();
        try {
            TechnicalPolicy.validateUncompressedLength(VarInt.read(input));
        } finally {
            input.readerIndex(start);
        }
    }

    @Inject(method = "inflate", at = @At("RETURN"), require = 1)
    private void legacy$requireCompleteZlib(ChannelHandlerContext context, int expected, CallbackInfoReturnable<ByteBuf> callback) throws DataFormatException {
        // When finished() is false after inflate, the output filled before the stream ended. If a
        // one-byte probe yields more data, or the stream is still unfinished after it, the
        // declared size was wrong.
        if (!inflater.finished() && (inflater.inflate(new byte[1]) != 0 || !inflater.finished())) {
            // The inflated buffer is released before throwing because no caller will receive it.
            callback.getReturnValue().release();
            throw new DecoderException("Compressed stream does not end at its declared uncompressed size");
        }
    }
}
