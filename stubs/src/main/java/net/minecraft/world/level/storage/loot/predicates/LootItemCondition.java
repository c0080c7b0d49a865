// Stand-in for Minecraft's LootItemCondition: a condition in a loot table, chosen by its codec type.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {
    com.mojang.serialization.MapCodec<? extends LootItemCondition> codec();

    default Set<ContextKey<?>> getReferencedContextParams() { return Set.of(); }
}
