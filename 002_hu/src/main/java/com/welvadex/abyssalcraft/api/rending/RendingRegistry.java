/*
 * Keeps one shared list of rendings: registerRending appends under the instance's lock, and
 * getRendings returns a read-only view of that same list, so rendings registered later still show
 * through an earlier view.
 */
package com.welvadex.abyssalcraft.api.rending;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rendings known to every staff, in registration order. */
public final class RendingRegistry {
    private static final RendingRegistry INSTANCE = new RendingRegistry();
    private final List<Rending> rendings = new ArrayList<>();

    private RendingRegistry() {}

    public static RendingRegistry instance() { return INSTANCE; }

    public synchronized void registerRending(Rending rending) {
        rendings.add(rending);
    }

    public List<Rending> getRendings() { return Collections.unmodifiableList(rendings); }
}
