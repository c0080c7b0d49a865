/*
 * Registers the ritual at most once, checking first that every item it needs is in the item
 * registry and logging the missing ids when not.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Ritual that turns a gateway key into the Dreadlands gateway key, installed only when all its items exist. */
public final class NativeDreadlandsRituals
{
    public static final Identifier ID = Identifier.parse("abyssalcraft:asorah_gateway_key");
    private static final List<String> REQUIRED = List.of(
        "abyssalcraft:transmutationgem",
        "abyssalcraft:psdl",
        "abyssalcraft:eoa",
        "abyssalcraft:gatewaykey",
        "abyssalcraft:gatewaykeydl");

    /**
     * Returns the required ids absent from the item registry, in declaration order; an empty list
     * means all five exist.
     */
    public static List<String> missingPrerequisites()
    {
        return REQUIRED.stream()
            .filter(item -> !BuiltInRegistries.ITEM.containsKey(Identifier.parse(item)))
            .toList();
    }

    /**
     * Throws instead of returning an empty stack. install only calls it after missingPrerequisites
     * comes back empty, so there it cannot throw.
     */
    private static ItemStack stack(String id)
    {
        Identifier identifier = Identifier.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(identifier))
        {
            throw new IllegalStateException("Missing canonical Dreadlands prerequisite " + identifier);
        }
        return new ItemStack(BuiltInRegistries.ITEM.getValue(identifier));
    }

    /**
     * Synchronized, so concurrent calls cannot register twice. Returns true if the ritual was
     * already registered or is added now; returns false only when items are missing.
     */
    public static synchronized boolean install()
    {
        if (NativeRitualRegistry.get(ID) != null)
        {
            return true;
        }
        List<String> missing = missingPrerequisites();
        if (!missing.isEmpty())
        {
            LogUtils.getLogger().error("Dreadlands key infusion unavailable: real original prerequisite items missing: {}. No replacement recipe is installed.", missing);
            return false;
        }
        List ingredients = List.of(
            NativeRitualIngredients.exact(stack("abyssalcraft:transmutationgem"), true),
            NativeRitualIngredients.exact(stack("abyssalcraft:psdl")),
            NativeRitualIngredients.exact(stack("abyssalcraft:eoa")));
        // The ritual is limited to the Wasteland dimension, and the gatewaykey stack goes in the
        // Optional slot next to the three ingredients.
        NativeRitualSpec spec = new NativeRitualSpec(ID, 1, Optional.of(NativeWasteland.DIMENSION), 10_000.0F,
            ingredients, Optional.of(NativeRitualIngredients.exact(stack("abyssalcraft:gatewaykey"))),
            false, false, false);
        // The result is a gatewaykeydl stack, and the player check always passes.
        NativeRitualRegistry.register(new NativeRitualDefinition(spec,
            stack("abyssalcraft:gatewaykeydl"), List.of(), player -> true, true));
        return true;
    }

    private NativeDreadlandsRituals() {}
}
