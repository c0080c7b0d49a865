// Stand-in for Minecraft's CompressionDecoder: inflates compressed network frames (a VarInt size, 0
// meaning uncompressed, then zlib data); sizes below the threshold or above 8 MiB are refused.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.DecoderException;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class CompressionDecoder extends ByteToMessageDecoder {
    private final Inflater inflater;
    private int threshold;
    private boolean validateDecompressed;

    public CompressionDecoder(int threshold, boolean validateDecompressed) {
        this.threshold = threshold;
        this.validateDecompressed = validateDecompressed;
        this.inflater = new Inflater();
    }

    @Override
    protected void decode(ChannelHandlerContext context, ByteBuf in, List<Object> out) throws Exception {
        if (in.readableBytes() == 0) return;
        int size = VarInt.read(in);
        if (size == 0) {
            out.add(in.readBytes(in.readableBytes()));
            return;
        }
        if (validateDecompressed) {
            if (size < threshold) throw new DecoderException("Badly compressed packet - size of " + size + " is below server threshold of " + threshold);
            if (size > 8_388_608) throw new DecoderException("Badly compressed packet - size of " + size + " is larger than protocol maximum of 8388608");
        }
        byte[] compressed = new byte[in.readableBytes()];
        in.readBytes(compressed);
        inflater.setInput(compressed);
        ByteBuf result = inflate(context, size);
        inflater.reset();
        out.add(result);
    }

    /** Inflates into a buffer of the expected size; fewer bytes than that is a bad frame. */
    private ByteBuf inflate(ChannelHandlerContext context, int expected) throws DataFormatException {
        // The result goes into a new heap array wrapped as an unpooled buffer and the context is
        // not used, where Minecraft allocates the output from the channel's allocator.
        byte[] bytes = new byte[expected];
        int produced = 0;
        while (produced < expected && !inflater.finished() && !inflater.needsInput()) {
            produced += inflater.inflate(bytes, produced, expected - produced);
        }
        if (produced != expected) throw new DataFormatException("Badly compressed packet - actual length of uncompressed payload " + produced + " does not match declared size " + expected);
        return Unpooled.wrappedBuffer(bytes);
    }

    public void setThreshold(int threshold, boolean validateDecompressed) {
        this.threshold = threshold;
        this.validateDecompressed = validateDecompressed;
    }
}
