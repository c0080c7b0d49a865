// Stand-in for Netty's EmbeddedChannel: an in-memory channel. Inbound messages run through the
// byte decoders in its pipeline into a queue; its clock can be frozen and advanced, and a read
// timeout handler closes it once nothing has been read for the handler's timeout.
package io.netty.channel.embedded;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.timeout.ReadTimeoutException;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.util.ReferenceCountUtil;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

public class EmbeddedChannel implements Channel {
    private final Map<String, ChannelHandler> handlers = new LinkedHashMap<>();
    private final Queue<Object> inbound = new ArrayDeque<>();
    private final Queue<Object> outbound = new ArrayDeque<>();
    private boolean open = true;
    private boolean frozen;
    private long frozenNanos;
    private long lastRead = System.nanoTime();
    private RuntimeException pending;

    public EmbeddedChannel(ChannelHandler... handlers) {
        for (ChannelHandler handler : handlers) this.handlers.put("handler" + this.handlers.size(), handler);
    }

    private final ChannelPipeline pipeline = new ChannelPipeline() {
        @Override public ChannelPipeline addLast(String name, ChannelHandler handler) { handlers.put(name, handler); return this; }
        @Override public ChannelHandler get(String name) { return handlers.get(name); }
        @Override public ChannelHandler remove(String name) { return handlers.remove(name); }
        @Override public Iterator<Map.Entry<String, ChannelHandler>> iterator() { return handlers.entrySet().iterator(); }
    };

    @Override public ChannelPipeline pipeline() { return pipeline; }

    @Override public boolean isOpen() { return open; }

    public boolean isActive() { return open; }

    @Override public ChannelFuture close() {
        open = false;
        return newSucceededFuture();
    }

    public ChannelFuture newSucceededFuture() {
        Channel self = this;
        return new ChannelFuture() {
            @Override public Channel channel() { return self; }
            @Override public boolean isSuccess() { return true; }
            @Override public Throwable cause() { return null; }
        };
    }

    /** Runs each message through the pipeline's decoders; handler failures are thrown here. */
    public boolean writeInbound(Object... messages) {
        lastRead = now();
        for (Object message : messages) {
            List<Object> current = new ArrayList<>(List.of(message));
            for (ChannelHandler handler : handlers.values()) {
                // Only ByteToMessageDecoder stages run here. Netty sends each message through
                // every inbound handler in the pipeline, but this stub skips all other handlers.
                if (!(handler instanceof ByteToMessageDecoder decoder)) continue;
                List<Object> next = new ArrayList<>();
                ChannelHandlerContext context = context(handler);
                for (Object item : current) {
                    if (item instanceof ByteBuf buffer) {
                        decoder.channelRead(context, buffer, next);
                        if (!buffer.isReadable()) buffer.release();
                    } else {
                        next.add(item);
                    }
                }
                current = next;
            }
            inbound.addAll(current);
        }
        return !inbound.isEmpty();
    }

    /**
     * Messages go into the queue exactly as given. Netty would first pass them through the
     * outbound handlers and encoders in the pipeline.
     */
    public boolean writeOutbound(Object... messages) {
        outbound.addAll(List.of(messages));
        return !outbound.isEmpty();
    }

    @SuppressWarnings("unchecked")
    public <T> T readInbound() { return (T) inbound.poll(); }

    @SuppressWarnings("unchecked")
    public <T> T readOutbound() { return (T) outbound.poll(); }

    private ChannelHandlerContext context(ChannelHandler handler) {
        Channel self = this;
        return new ChannelHandlerContext() {
            @Override public Channel channel() { return self; }
            @Override public ChannelHandler handler() { return handler; }
        };
    }

    private long now() { return frozen ? frozenNanos : System.nanoTime(); }

    public void freezeTime() {
        frozenNanos = now();
        frozen = true;
    }

    public void unfreezeTime() { frozen = false; }

    public void advanceTimeBy(long duration, TimeUnit unit) {
        if (!frozen) freezeTime();
        frozenNanos += unit.toNanos(duration);
    }

    /** Fires a read timeout whose idle time has run out. */
    public long runScheduledPendingTasks() {
        for (ChannelHandler handler : handlers.values()) {
            if (open && handler instanceof ReadTimeoutHandler timeout
                    && now() - lastRead >= TimeUnit.MILLISECONDS.toNanos(timeout.getReaderIdleTimeInMillis())) {
                pending = ReadTimeoutException.INSTANCE;
                open = false;
            }
        }
        // This stub always returns -1. Netty's version returns the nanoseconds until the next
        // scheduled task, and -1 only when none is left.
        return -1;
    }

    public void runPendingTasks() { runScheduledPendingTasks(); }

    public void checkException() {
        RuntimeException failure = pending;
        pending = null;
        if (failure != null) throw failure;
    }

    /** Closes the channel and releases every queued message; reports whether any were queued. */
    public boolean finishAndReleaseAll() {
        open = false;
        boolean any = !inbound.isEmpty() || !outbound.isEmpty();
        inbound.forEach(ReferenceCountUtil::release);
        outbound.forEach(ReferenceCountUtil::release);
        inbound.clear();
        outbound.clear();
        checkException();
        return any;
    }

    private final io.netty.util.DefaultAttributeMap attributes = new io.netty.util.DefaultAttributeMap();

    @Override public <T> io.netty.util.Attribute<T> attr(io.netty.util.AttributeKey<T> key) { return attributes.attr(key); }

    @Override public <T> boolean hasAttr(io.netty.util.AttributeKey<T> key) { return attributes.hasAttr(key); }
}
