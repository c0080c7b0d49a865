// Stand-in for the forgeweave tool mod's data components (the mod is absent, so they are not registered).
package dev.torretec.forgeweave.item;

import com.mojang.serialization.Codec;

import dev.torretec.forgeweave.modifier.ModifierEntry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;

public final class ForgeweaveDataComponents {
    private static final DataComponentType<List<ModifierEntry>> MODIFIER_LIST =
            DataComponentType.<List<ModifierEntry>>builder().persistent(ModifierEntry.CODEC.listOf()).build();
    private static final DataComponentType<Boolean> BROKEN_FLAG = DataComponentType.<Boolean>builder().persistent(Codec.BOOL).build();
    private static final DataComponentType<ToolStats> STATS = DataComponentType.<ToolStats>builder().persistent(ToolStats.CODEC).build();

    private static final DataComponentType<net.minecraft.resources.Identifier> MATERIAL_ID =
            DataComponentType.<net.minecraft.resources.Identifier>builder().persistent(net.minecraft.resources.Identifier.CODEC).build();
    private static final DataComponentType<net.minecraft.world.item.enchantment.ItemEnchantments> GRANTED =
            DataComponentType.<net.minecraft.world.item.enchantment.ItemEnchantments>builder().persistent(net.minecraft.world.item.enchantment.ItemEnchantments.CODEC).build();

    /** The material a part or shard is made of. */
    public static final Supplier<DataComponentType<net.minecraft.resources.Identifier>> MATERIAL = () -> MATERIAL_ID;
    /** Enchantment levels granted by the tool's modifiers. */
    public static final Supplier<DataComponentType<net.minecraft.world.item.enchantment.ItemEnchantments>> GRANTED_ENCHANTMENTS = () -> GRANTED;
    public static final Supplier<DataComponentType<List<ModifierEntry>>> MODIFIERS = () -> MODIFIER_LIST;
    public static final Supplier<DataComponentType<Boolean>> BROKEN = () -> BROKEN_FLAG;
    public static final Supplier<DataComponentType<ToolStats>> TOOL_STATS = () -> STATS;

    /** A tool's durability and attack stats. */
    public record ToolStats(int durability, float attack) {
        public static final Codec<ToolStats> CODEC = Codec.INT.xmap(d -> new ToolStats(d, 0F), ToolStats::durability);
    }

    private ForgeweaveDataComponents() {}
}
