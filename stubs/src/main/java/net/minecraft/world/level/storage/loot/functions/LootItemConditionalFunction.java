// Stand-in for Minecraft's LootItemConditionalFunction: a loot function that runs only when its condition holds.
package net.minecraft.world.level.storage.loot.functions;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootItemConditionalFunction implements LootItemFunction {
    /** A condition written as its type and fields. */
    public static final Codec<Holder<LootItemCondition>> CONDITION_CODEC = Codec.lazyInitialized(() ->
            BuiltInRegistries.registry(Registries.LOOT_CONDITION_TYPE).byNameCodec()
                    .<LootItemCondition>dispatch(LootItemCondition::codec, codec -> codec)
                    .xmap(Holder::direct, Holder::value));
    /**
     * Unlike Minecraft, whose "conditions" field is a list of conditions that must all hold, this
     * stub keeps at most one condition.
     */
    protected final Optional<Holder<LootItemCondition>> predicates;

    protected LootItemConditionalFunction(Optional<Holder<LootItemCondition>> predicates) { this.predicates = predicates; }

    protected static <T extends LootItemConditionalFunction> RecordCodecBuilder.P1<T, Optional<Holder<LootItemCondition>>> commonFields(RecordCodecBuilder.Instance<T> instance) {
        return instance.group(CONDITION_CODEC.optionalFieldOf("conditions").forGetter(function -> function.predicates));
    }

    protected abstract ItemStack run(ItemStack stack, LootContext context);

    @Override public final ItemStack apply(ItemStack stack, LootContext context) {
        return predicates.map(condition -> condition.value().test(context)).orElse(true) ? run(stack, context) : stack;
    }
}
