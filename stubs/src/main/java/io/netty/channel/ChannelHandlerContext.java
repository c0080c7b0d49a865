// Stand-in for Netty's ChannelHandlerContext: what a handler sees of its place in the pipeline.
package io.netty.channel;

public interface ChannelHandlerContext {
    Channel channel();

    ChannelHandler handler();
}
