// Stand-in for Minecraft's LootContextParamSets: which values each kind of loot roll provides.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;
import net.minecraft.util.context.ContextKey;

public final class LootContextParamSets {
    /**
     * Only required keys are listed here; Minecraft's sets also allow optional keys.
     */
    public static final Set<ContextKey<?>> ENTITY = Set.of(LootContextParams.THIS_ENTITY, LootContextParams.ORIGIN, LootContextParams.DAMAGE_SOURCE);
    public static final Set<ContextKey<?>> BLOCK = Set.of(LootContextParams.BLOCK_STATE, LootContextParams.ORIGIN, LootContextParams.TOOL);
    public static final Set<ContextKey<?>> CHEST = Set.of(LootContextParams.ORIGIN);

    private LootContextParamSets() {}
}
