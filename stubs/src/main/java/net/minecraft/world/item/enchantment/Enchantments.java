// Stand-in for Minecraft's Enchantments: keys of vanilla enchantments and their bootstrap entries.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    public static final ResourceKey<Enchantment> FIRE_ASPECT = key("fire_aspect");
    public static final ResourceKey<Enchantment> KNOCKBACK = key("knockback");
    public static final ResourceKey<Enchantment> INFINITY = key("infinity");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> VANISHING_CURSE = key("vanishing_curse");
    public static final ResourceKey<Enchantment> BINDING_CURSE = key("binding_curse");
    public static final ResourceKey<Enchantment> DEPTH_STRIDER = key("depth_strider");
    public static final ResourceKey<Enchantment> FLAME = key("flame");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");
    public static final ResourceKey<Enchantment> LOOTING = key("looting");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> PUNCH = key("punch");
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");

    private Enchantments() {}

    /**
     * Only thirteen vanilla enchantments are registered here, each with just a name and a maximum
     * level; the game's bootstrap registers every vanilla enchantment, with costs, slots and
     * effects.
     */
    public static void bootstrap(BootstrapContext<Enchantment> context) {
        register(context, FIRE_ASPECT, 2);
        register(context, INFINITY, 1);
        register(context, UNBREAKING, 3);
        register(context, VANISHING_CURSE, 1);
        register(context, KNOCKBACK, 2);
        register(context, BINDING_CURSE, 1);
        register(context, DEPTH_STRIDER, 3);
        register(context, FLAME, 1);
        register(context, FORTUNE, 3);
        register(context, LOOTING, 3);
        register(context, POWER, 5);
        register(context, PUNCH, 2);
        register(context, SILK_TOUCH, 1);
    }

    private static void register(BootstrapContext<Enchantment> context, ResourceKey<Enchantment> key, int maxLevel) {
        context.register(key, new Enchantment(Component.translatable(key.identifier().toLanguageKey("enchantment")), maxLevel));
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }
}
