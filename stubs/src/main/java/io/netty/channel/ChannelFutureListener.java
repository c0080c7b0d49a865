// Stand-in for Netty's ChannelFutureListener: told when a channel operation completes.
package io.netty.channel;

@FunctionalInterface
public interface ChannelFutureListener {
    void operationComplete(ChannelFuture future) throws Exception;
}
