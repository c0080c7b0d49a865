// Stand-in for Netty's Channel: an open link with a pipeline of handlers.
package io.netty.channel;

public interface Channel extends io.netty.util.AttributeMap {
    ChannelPipeline pipeline();

    boolean isOpen();

    ChannelFuture close();
}
