/*
 * Writes values into non-public Minecraft and Forge fields by reflection: an item's render
 * properties and a class's static ID_MAPPER. Codec registrations are remembered per owner class,
 * so repeating a registration with the same codec object does nothing and registering a different
 * codec under a taken id fails.
 */
package dev.torretec.forgeweave.forge.client;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** Client registration hooks that reach into non-public Minecraft and Forge storage. */
public final class ClientRegistrations {
    /** Stores the extension in each item's private render-properties field. */
    public static void item(IClientItemExtensions extension, Item... items) {
        // The field lookup runs before the loop, so a missing field fails even when no items are
        // passed, and then no item is changed.
        try {
            Field field = Item.class.getDeclaredField("renderProperties");
            field.setAccessible(true);
            for (Item item : items) {
                field.set(item, extension);
            }
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Forge item extension storage changed", failure);
        }
    }

    /**
     * Holds only registrations whose put succeeded, keyed by owner class and then by id; it is
     * read and written only inside the synchronized codec method.
     */
    private static final Map<Class<?>, Map<Identifier, Object>> REGISTERED = new HashMap<>();

    /** Registers a codec into the owner's private ID_MAPPER; re-registering the same codec is a no-op. */
    public static synchronized void codec(Class<?> owner, Identifier id, Object codec) {
        Map<Identifier, Object> entries = REGISTERED.computeIfAbsent(owner, ignored -> new HashMap<>());
        if (entries.containsKey(id)) {
            // Compares by reference, so an equal but separate codec instance still counts as a
            // conflict.
            if (entries.get(id) != codec) {
                throw new IllegalStateException("Conflicting client codec " + id);
            }
            return;
        }
        try {
            Field field = owner.getDeclaredField("ID_MAPPER");
            field.setAccessible(true);
            // ID_MAPPER is read as a static field, so no instance is passed.
            var mapper = (ExtraCodecs.LateBoundIdMapper<Identifier, Object>) field.get(null);
            mapper.put(id, codec);
            // Recorded only after the put succeeds, so a failed lookup leaves no record and a
            // later call tries again.
            entries.put(id, codec);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Minecraft 26.3 client registry changed: " + owner.getName(), failure);
        }
    }

    private ClientRegistrations() {}
}
