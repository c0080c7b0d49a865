/*
 * Keeps a fixed number of slots, from 1 to 7, each either empty or holding one item. Each call to
 * frame clears the slots the renderer reports as finished and refills empty slots from the head of
 * the queue.
 */
package hu.belnevik.toastcontrol;

import java.util.Arrays;
import java.util.Deque;
import java.util.Objects;
import java.util.function.Function;

public final class ToastSlots<E> {
	private final Object[] items;

	public ToastSlots(int count) {
		if (count < 1 || count > 7) throw new IllegalArgumentException("toast count" + "1..7");
		items = new Object[count];
	}

	public int capacity() {
		return items.length;
	}

	@SuppressWarnings("unchecked")
	public E get(int index) {
		return (E) items[index];
	}

	public boolean anyVisible() {
		for (var item : items) if (item != null) return true;
		return false;
	}

	public void clear() {
		Arrays.fill(items, null);
	}

	/**
	 * Slots are visited in index order, so with slots 0 and 2 free and queue [a, b], a goes to
	 * slot 0 and b to slot 2; if create returns null, the call throws before the slot is set.
	 */
	public <T> void frame(Deque<T> queue, Function<T, E> create, Renderer<E> visible) {
		for (int i = 0; i < items.length; i++) {
			var item = get(i);
			if (item != null && visible.finished(i, item)) items[i] = null;
			// Refill free slots from the head of the queue
			if (items[i] == null && !queue.isEmpty()) items[i] = Objects.requireNonNull(create.apply(queue.removeFirst()));
		}
	}

	@FunctionalInterface
	public interface Renderer<E> {
		boolean finished(int slot, E item);
	}
}
