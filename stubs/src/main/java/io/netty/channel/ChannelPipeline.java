// Stand-in for Netty's ChannelPipeline: a channel's named handlers, in order.
package io.netty.channel;

import java.util.Map;

public interface ChannelPipeline extends Iterable<Map.Entry<String, ChannelHandler>> {
    ChannelPipeline addLast(String name, ChannelHandler handler);

    ChannelHandler get(String name);

    ChannelHandler remove(String name);
}
