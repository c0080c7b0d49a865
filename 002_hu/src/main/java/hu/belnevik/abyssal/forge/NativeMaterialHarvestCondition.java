/*
 * Loot condition that passes only when the loot context carries a block state and a non-empty tool
 * that counts as the correct tool for that state. The condition has no fields, so the codec always
 * decodes to the single INSTANCE. Its type is registered as material_correct_tool through its own
 * deferred register, which register() attaches to the mod bus group.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.MapCodec;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public record NativeMaterialHarvestCondition() implements LootItemCondition {

    public static final NativeMaterialHarvestCondition INSTANCE = new NativeMaterialHarvestCondition();
    public static final MapCodec<NativeMaterialHarvestCondition> CODEC = MapCodec.unit(INSTANCE);
    public static final DeferredRegister<MapCodec<? extends LootItemCondition>> TYPES =
        DeferredRegister.create(Registries.LOOT_CONDITION_TYPE, "abyssalcraft");
    public static final RegistryObject<MapCodec<? extends LootItemCondition>> TYPE =
        TYPES.register("material_correct_tool", () -> CODEC);

    @Override
    public MapCodec<? extends LootItemCondition> codec() {
        return CODEC;
    }

    /**
     * Declares the two parameters that test reads, so loot table validation knows the condition
     * depends on them.
     */
    @Override
    public Set<ContextKey<?>> getReferencedContextParams() {
        return Set.of(LootContextParams.TOOL, LootContextParams.BLOCK_STATE);
    }

    @Override
    public boolean test(LootContext context) {
        // The tool may arrive as an ItemStack or as an ItemStackTemplate, which create() turns
        // into a stack. Any other value, or no tool at all, leaves stack null and the check fails.
        // Breaking with an empty hand gives an empty stack, which also fails.
        final Object rawTool = context.getOptional(LootContextParams.TOOL);
        final BlockState state = context.getOptional(LootContextParams.BLOCK_STATE);
        if (state == null) return false;
        final ItemStack stack = rawTool instanceof ItemStack current
            ? current
            : rawTool instanceof ItemStackTemplate template ? template.create() : null;
        return stack != null && !stack.isEmpty() && stack.isCorrectToolForDrops(state);
    }

    public static void register(FMLJavaModLoadingContext context) {
        TYPES.register(context.getModBusGroup());
    }
}
