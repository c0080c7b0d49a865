// Stand-in for Netty's ReadTimeoutHandler: closes a channel that has read nothing for the timeout.
package io.netty.handler.timeout;

import io.netty.channel.ChannelHandler;
import java.util.concurrent.TimeUnit;

public class ReadTimeoutHandler implements ChannelHandler {
    private final long timeoutMillis;

    public ReadTimeoutHandler(int timeoutSeconds) {
        this(timeoutSeconds, TimeUnit.SECONDS);
    }

    public ReadTimeoutHandler(long timeout, TimeUnit unit) {
        this.timeoutMillis = unit.toMillis(timeout);
    }

    public long getReaderIdleTimeInMillis() {
        return timeoutMillis;
    }
}
