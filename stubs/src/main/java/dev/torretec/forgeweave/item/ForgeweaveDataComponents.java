// Stand-in for the forgeweave tool mod's data components, registered with the game's content.
package dev.torretec.forgeweave.item;

import com.mojang.serialization.Codec;

import dev.torretec.forgeweave.modifier.ModifierEntry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;

/**
 * Registers five persistent components when the class loads and hands them out through suppliers.
 */
public final class ForgeweaveDataComponents {
    private static final DataComponentType<List<ModifierEntry>> MODIFIER_LIST = register("modifiers", ModifierEntry.CODEC.listOf());
    private static final DataComponentType<Boolean> BROKEN_FLAG = register("broken", Codec.BOOL);
    private static final DataComponentType<ToolStats> STATS = register("tool_stats", ToolStats.CODEC);

    private static final DataComponentType<net.minecraft.resources.Identifier> MATERIAL_ID = register("material", net.minecraft.resources.Identifier.CODEC);
    private static final DataComponentType<net.minecraft.world.item.enchantment.ItemEnchantments> GRANTED =
            register("granted_enchantments", net.minecraft.world.item.enchantment.ItemEnchantments.CODEC);

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE,
                net.minecraft.resources.Identifier.fromNamespaceAndPath("forgeweave", name), DataComponentType.<T>builder().persistent(codec).build());
    }

    /** The material a part or shard is made of. */
    public static final Supplier<DataComponentType<net.minecraft.resources.Identifier>> MATERIAL = () -> MATERIAL_ID;
    /** Enchantment levels granted by the tool's modifiers. */
    public static final Supplier<DataComponentType<net.minecraft.world.item.enchantment.ItemEnchantments>> GRANTED_ENCHANTMENTS = () -> GRANTED;
    public static final Supplier<DataComponentType<List<ModifierEntry>>> MODIFIERS = () -> MODIFIER_LIST;
    public static final Supplier<DataComponentType<Boolean>> BROKEN = () -> BROKEN_FLAG;
    public static final Supplier<DataComponentType<ToolStats>> TOOL_STATS = () -> STATS;

    /** A tool's durability and attack stats. */
    public record ToolStats(int durability, float attack) {
        /**
         * Only durability is stored, so attack is dropped on save and reads back as 0.
         */
        public static final Codec<ToolStats> CODEC = Codec.INT.xmap(d -> new ToolStats(d, 0F), ToolStats::durability);
    }

    private ForgeweaveDataComponents() {}
}
