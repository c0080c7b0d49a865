// Stand-in for Netty's ChannelFuture: the outcome of a channel operation.
package io.netty.channel;

public interface ChannelFuture {
    Channel channel();

    boolean isSuccess();

    Throwable cause();
}
