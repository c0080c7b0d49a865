/*
 * Decides whether two player heads count as the same item when their profiles differ only outside
 * the id, name, skin URL and skin patch, and hashes in step with that test. key reduces a head to
 * those four values. equivalent needs equal keys plus equal values for every other component on
 * both stacks, and hash combines the same parts.
 */
package hu.belnevik.legacytechnical.randompatches;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.properties.Property;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;

/**
 * Head profile equivalence keyed on the profile identity and its skin texture URL.
 */
public final class SkullProfiles
{
    private record Key(UUID id, String name, String skin, Object patch) { }

    private static Key key(final ItemStack stack)
    {
        if (stack == null || !stack.is(Items.PLAYER_HEAD))
            return null;

        final ResolvableProfile profile = stack.get(DataComponents.PROFILE);
        if (profile == null)
            return null;

        // Only the first textures property is read, and a head without one gets no key, so it is
        // never equivalent here.
        final Collection<Property> properties = profile.partialProfile().properties().get("textures");
        if (properties.isEmpty())
            return null;

        // Bad Base64, non-object JSON or a missing textures, SKIN or url entry throw
        // RuntimeException subtypes and yield no key instead of failing the caller.
        try
        {
            final Property texture = properties.iterator().next();
            final String json = new String(Base64.getDecoder().decode(texture.value()), StandardCharsets.UTF_8);
            final JsonObject skin = JsonParser.parseString(json).getAsJsonObject()
                .getAsJsonObject("textures").getAsJsonObject("SKIN");
            final String url = skin.get("url").getAsString();
            return new Key(profile.partialProfile().id(), profile.partialProfile().name(), url, profile.skinPatch());
        }
        catch (RuntimeException ignored)
        {
            return null;
        }
    }

    public static boolean equivalent(final ItemStack stack, final ItemStack other)
    {
        final Key thisKey = key(stack);
        // A null key for the first stack returns false even when both lack keys, and if only other
        // lacks one, equals with null is false.
        if (thisKey == null || !thisKey.equals(key(other)))
            return false;

        final DataComponentMap components = stack.getComponents();
        final DataComponentMap otherComponents = other.getComponents();
        for (final DataComponentType<?> type : components.keySet())
        {
            if (type == DataComponents.PROFILE)
                continue;

            if (!Objects.equals(components.get(type), otherComponents.get(type)))
                return false;
        }

        // Catches components present only on other, which the first loop never visits.
        for (final DataComponentType<?> type : otherComponents.keySet())
        {
            if (type != DataComponents.PROFILE && !components.has(type))
                return false;
        }
        return true;
    }

    public static Integer hash(final ItemStack stack)
    {
        final Key key = key(stack);
        if (key == null)
            return null;

        // Summed per-component terms make the result independent of iteration order, and leaving
        // out the raw profile gives equal hashes for stacks that equivalent accepts.
        int result = DataComponents.PROFILE.hashCode() ^ key.hashCode();
        for (final DataComponentType<?> type : stack.getComponents().keySet())
        {
            if (type != DataComponents.PROFILE)
                result += type.hashCode() ^ Objects.hashCode(stack.get(type));
        }
        return 31 * (31 + stack.getItem().hashCode()) + result;
    }

    private SkullProfiles() { }
}
