/*
 * Finds the server level behind a Future callback context. It returns that level for a server
 * world, returns null when no world is given or the world is client-side, and throws for anything
 * else.
 */
package hu.belnevik.structureauthority;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class FutureWorldgenOrigin {
    private FutureWorldgenOrigin() {}

    public static ServerLevel server(Map<String, Object> context) {
        Object wrapper = context.get("world");
        if (wrapper == null) return null;
        try {
            // getField sees only public fields, including inherited ones; a missing or
            // inaccessible field becomes the IllegalStateException below.
            Object world = wrapper.getClass().getField("level").get(wrapper);
            if (world instanceof ServerLevel level) return level;
            if (world instanceof Level level && level.isClientSide()) return null;
            // Anything that is neither a server level nor a client level cannot be attributed.
            throw new IllegalStateException("Unknown Future callback world");
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot attribute Future callback world", exception);
        }
    }
}
