// Stand-in for Netty's ByteToMessageDecoder: an inbound stage that turns bytes into messages.
package io.netty.handler.codec;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import java.util.List;

public abstract class ByteToMessageDecoder implements ChannelHandler {
    protected abstract void decode(ChannelHandlerContext context, ByteBuf in, List<Object> out) throws Exception;

    /** Decodes one inbound buffer; exceptions other than DecoderException are wrapped in one. */
    public void channelRead(ChannelHandlerContext context, ByteBuf in, List<Object> out) {
        try {
            while (in.isReadable()) {
                int before = in.readerIndex();
                decode(context, in, out);
                if (in.readerIndex() == before) break;
            }
        } catch (DecoderException e) {
            throw e;
        } catch (Exception e) {
            throw new DecoderException(e);
        }
    }
}
