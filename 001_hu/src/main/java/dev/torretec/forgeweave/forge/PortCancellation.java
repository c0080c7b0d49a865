/*
 * Keeps a per-thread stack of the events being dispatched, so a listener can query or set the
 * cancelled flag of the event it is handling. invoke pushes a frame, runs the listener and returns
 * the flag the frame ends with.
 */
package dev.torretec.forgeweave.forge;

import java.util.ArrayDeque;
import java.util.function.Consumer;

public final class PortCancellation {
	private static final class Frame {
		final Object event;
		boolean cancelled;

		Frame(Object event, boolean state) {
			this.event = event;
			this.cancelled = state;
		}
	}

	private static final ThreadLocal<ArrayDeque<Frame>> frames = ThreadLocal.withInitial(ArrayDeque::new);

	@SuppressWarnings("unchecked")
	public static boolean invoke(Consumer<?> listener, Object event, boolean cancelled) {
		Frame frame = new Frame(event, cancelled);
		frames.get().push(frame);
		try {
			((Consumer<Object>) listener).accept(event);
			return frame.cancelled;
		} finally {
			frames.get().pop();
			// Removing the empty deque clears the thread-local once the outermost dispatch ends.
			if (frames.get().isEmpty()) frames.remove();
		}
	}

	public static void set(Object event, boolean cancelled) {
		Frame frame = frames.get().peek();
		// Only the innermost frame is checked, so calling set on an outer event during a nested
		// dispatch throws.
		if (frame == null || frame.event != event) {
			throw new IllegalStateException("Cancellation requires a native Forge bridge listener");
		}
		frame.cancelled = cancelled;
	}

	public static boolean isCancelled(Object event) {
		Frame frame = frames.get().peek();
		return frame != null && frame.event == event && frame.cancelled;
	}

	private PortCancellation() {}
}
