/*
 * Maps each block entity type to a factory that builds a typed view for one capability kind from
 * an entity and a context such as a side. Registration stores one wrapper per type and rejects
 * duplicates. Both get and supports look up by the entity's own getType(), so a factory never
 * applies to subclasses or to other types.
 */
package dev.torretec.forgeweave.forge.capabilities;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Typed block lookup keyed by block entity type.
 * {@code T} is the view returned by the lookup and {@code C} is the lookup context such as a side.
 * The registered factory receives the concrete block entity type directly.
 */
public final class BlockCapability<T, C> {
    final String kind;
    /**
     * IdentityHashMap compares type keys by reference, so each registered type object is its own
     * entry.
     */
    private final Map<BlockEntityType<?>, BiFunction<BlockEntity, C, T>> providers = new IdentityHashMap<>();

    BlockCapability(String kind) { this.kind = kind; }

    /** Registers one factory for exactly this block entity type; a second registration for the same type fails. */
    @SuppressWarnings("unchecked")
    <B extends BlockEntity> void register(BlockEntityType<B> type, BiFunction<B, C, T> factory) {
        // The wrapper is stored under type, and get only reaches it for entities whose getType()
        // is that key, which is what the unchecked cast to B relies on.
        if (providers.putIfAbsent(type, (entity, context) -> factory.apply((B) entity, context)) != null) {
            throw new IllegalStateException("Duplicate block capability " + kind + " for " + type);
        }
    }

    /** Returns the registered typed view, or null when no factory is registered for the entity's type. */
    T get(BlockEntity entity, C context) {
        BiFunction<BlockEntity, C, T> provider = providers.get(entity.getType());
        return provider == null ? null : provider.apply(entity, context);
    }

    /** True when this entity type has a registered ForgeWeave view for the current capability kind. */
    boolean supports(BlockEntity entity) { return providers.containsKey(entity.getType()); }
}
