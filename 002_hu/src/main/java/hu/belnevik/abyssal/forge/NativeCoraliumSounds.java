/*
 * Registers the nine zombie and ghoul sound events, each named with the abyssalcraft namespace,
 * through NativeShadowSounds.SOUNDS when the class initializes, and looks them up by path.
 */
package hu.belnevik.abyssal.forge;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.RegistryObject;

/** Sound events used by the coralium zombie and ghoul family. */
public final class NativeCoraliumSounds {
    /**
     * Insertion-ordered so events keep the list's order; filled once by the static block.
     */
    private static final Map<String, RegistryObject<SoundEvent>> EVENTS = new LinkedHashMap<>();

    static {
        for (String path : List.of(
                "abyssalzombie.idle", "abyssalzombie.hit", "abyssalzombie.death",
                "ghoul.normal.idle", "ghoul.pete.idle", "ghoul.wilson.idle",
                "ghoul.orange.idle", "ghoul.hit", "ghoul.death")) {
            EVENTS.put(path, NativeShadowSounds.SOUNDS.register(path,
                    () -> SoundEvent.createVariableRangeEvent(Identifier.parse("abyssalcraft:" + path))));
        }
    }

    /**
     * Empty; calling it forces class loading, which runs the static registration.
     */
    public static void register() {}

    /**
     * An unknown path makes EVENTS.get return null and throws; a known one throws if read before
     * the registry has been populated.
     */
    public static SoundEvent event(String path) { return EVENTS.get(path).get(); }
}
