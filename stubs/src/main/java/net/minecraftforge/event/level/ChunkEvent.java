// Stand-in for Forge's ChunkEvent: a chunk of a level was loaded (new or from disk) or unloaded.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.eventbus.api.bus.EventBus;

public abstract class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    protected ChunkEvent(ChunkAccess chunk, LevelAccessor level) {
        super(level);
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() { return chunk; }

    public static final class Load extends ChunkEvent {
        public static final EventBus<Load> BUS = EventBus.create(Load.class);
        private final boolean newChunk;

        public Load(ChunkAccess chunk, LevelAccessor level, boolean newChunk) {
            super(chunk, level);
            this.newChunk = newChunk;
        }

        public boolean isNewChunk() { return newChunk; }
    }

    public static final class Unload extends ChunkEvent {
        public static final EventBus<Unload> BUS = EventBus.create(Unload.class);

        public Unload(ChunkAccess chunk, LevelAccessor level) { super(chunk, level); }
    }
}
