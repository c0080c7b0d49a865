/*
 * Wraps ArrayDeque so that every single-element insertion first runs a block predicate, and
 * blocked elements are dropped without an exception.
 */
package hu.belnevik.toastcontrol;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;

public final class ControlledToastDeque<E> extends ArrayDeque<E> {
    private static final long serialVersionUID = 1L;
    private final Predicate<E> blocked;

    public ControlledToastDeque(Predicate<E> blocked) {
        this.blocked = blocked;
    }

    @Override
    public boolean offerLast(E element) {
        Objects.requireNonNull(element);
        // Null is rejected before the predicate runs, so the predicate never sees null.
        if (this.blocked.test(element)) return false;
        super.addLast(element);
        return true;
    }

    @Override
    public boolean offerFirst(E element) {
        Objects.requireNonNull(element);
        if (this.blocked.test(element)) return false;
        super.addFirst(element);
        return true;
    }

    @Override public boolean add(E element) { return this.offerLast(element); }
    @Override public boolean offer(E element) { return this.offerLast(element); }
    /**
     * addLast, addFirst and push cannot report a rejection, so a blocked element simply
     * disappears.
     */
    @Override public void addLast(E element) { this.offerLast(element); }
    @Override public void addFirst(E element) { this.offerFirst(element); }
    @Override public void push(E element) { this.offerFirst(element); }

    @Override
    public boolean addAll(Collection<? extends E> elements) {
        boolean changed = false;
        // Returns true when at least one element was accepted; blocked elements are skipped and do
        // not count as failures.
        for (E element : elements) changed |= this.offerLast(element);
        return changed;
    }
}
