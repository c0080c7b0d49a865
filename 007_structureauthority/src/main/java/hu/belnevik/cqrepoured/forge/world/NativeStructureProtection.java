/*
 * Marks, per thread, the structure-generation state whose starts the CQR port is generating under
 * the structure authority's protection. Scopes nest; closing one removes its own mark only, and a
 * second close does nothing.
 */
package hu.belnevik.cqrepoured.forge.world;

import java.util.ArrayDeque;
import java.util.Objects;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public final class NativeStructureProtection {
    private static final ThreadLocal<ArrayDeque<ChunkGeneratorStructureState>> ACTIVE = ThreadLocal.withInitial(ArrayDeque::new);

    public static Scope enter(ChunkGeneratorStructureState state) {
        ACTIVE.get().push(Objects.requireNonNull(state));
        return new Scope(state);
    }

    public static final class Scope implements AutoCloseable {
        private final ChunkGeneratorStructureState state;
        private boolean closed;

        private Scope(ChunkGeneratorStructureState state) {
            this.state = state;
        }

        @Override
        public void close() {
            if (closed) return;
            closed = true;
            ArrayDeque<ChunkGeneratorStructureState> active = ACTIVE.get();
            active.removeFirstOccurrence(state);
            if (active.isEmpty()) ACTIVE.remove();
        }
    }

    private NativeStructureProtection() {}
}
