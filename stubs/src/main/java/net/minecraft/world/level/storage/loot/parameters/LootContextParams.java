// Stand-in for Minecraft's LootContextParams: the typed keys of values a loot roll may be given.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;

/**
 * Holds only some of Minecraft's keys; others, such as explosion_radius, are absent here.
 */
public final class LootContextParams {
    public static final ContextKey<net.minecraft.world.entity.Entity> THIS_ENTITY = key("this_entity");
    public static final ContextKey<net.minecraft.world.entity.player.Player> LAST_DAMAGE_PLAYER = key("last_damage_player");
    public static final ContextKey<net.minecraft.world.damagesource.DamageSource> DAMAGE_SOURCE = key("damage_source");
    public static final ContextKey<net.minecraft.world.entity.Entity> ATTACKING_ENTITY = key("attacking_entity");
    public static final ContextKey<net.minecraft.world.phys.Vec3> ORIGIN = key("origin");
    public static final ContextKey<net.minecraft.world.level.block.state.BlockState> BLOCK_STATE = key("block_state");
    public static final ContextKey<net.minecraft.world.level.block.entity.BlockEntity> BLOCK_ENTITY = key("block_entity");
    public static final ContextKey<net.minecraft.world.item.ItemStack> TOOL = key("tool");
    public static final ContextKey<net.minecraft.world.entity.Entity> DIRECT_ATTACKING_ENTITY = key("direct_attacking_entity");

    private LootContextParams() {}

    private static <T> ContextKey<T> key(String name) { return new ContextKey<>(Identifier.withDefaultNamespace(name)); }
}
