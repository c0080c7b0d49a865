// Stand-in for Netty's ChannelHandler: one stage of a channel's pipeline.
package io.netty.channel;

public interface ChannelHandler {
}
