/*
 * Asks the "roguelike" mod's reservation store, found by reflection, whether a box in this
 * dimension is reserved. When that mod is absent the answer is always no conflict. While it is
 * loaded, a call from off the server thread or any reflective or linkage failure counts as a
 * conflict.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.fml.ModList;

/** Consults FNAR volume reservations without creating a compile-time dependency. */
public final class NativeShoggothFnarGuard {
    public static boolean conflict(ServerLevel level, BoundingBox box) {
        if (!ModList.isLoaded("roguelike")) return false;
        if (!level.getServer().isSameThread()) return true; // off-thread callers are treated as conflicting
        try {
            Class<?> owner = Class.forName("hu.belnevik.fnar.forge.NativeReservations");
            Object store = owner.getMethod("store", MinecraftServer.class).invoke(null, level.getServer());
            // Calls the static store(server), then conflicts(dimension id, box) on the object it
            // returns.
            return (boolean)store.getClass().getMethod("conflicts", Identifier.class, BoundingBox.class)
                    .invoke(store, level.dimension().identifier(), box);
        } catch (ReflectiveOperationException | LinkageError e) {
            return true; // FAIL-CLOSED while FNAR is loaded
        }
    }
}
