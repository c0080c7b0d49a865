// Stand-in for Minecraft's PatchedDataComponentMap: default components with changes on top.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike Minecraft's class, this stub has no set, remove or applyPatch, so fromPatch is the only
 * way changes enter the patch after construction.
 */
public final class PatchedDataComponentMap {
    private final DataComponentMap prototype;
    private final Map<DataComponentType<?>, java.util.Optional<?>> patch = new LinkedHashMap<>();

    public PatchedDataComponentMap(DataComponentMap prototype) {
        this.prototype = prototype;
    }

    public static PatchedDataComponentMap fromPatch(DataComponentMap prototype, DataComponentPatch patch) {
        PatchedDataComponentMap map = new PatchedDataComponentMap(prototype);
        for (Map.Entry<DataComponentType<?>, java.util.Optional<?>> change : patch.entrySet()) map.patch.put(change.getKey(), change.getValue());
        return map;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        java.util.Optional<?> change = patch.get(type);
        return change != null ? (T) change.orElse(null) : prototype.get(type);
    }

    /** The types present: the prototype's and the added ones, less the removed ones. */
    public java.util.Set<DataComponentType<?>> keySet() {
        java.util.Set<DataComponentType<?>> types = new java.util.LinkedHashSet<>(prototype.keySet());
        patch.forEach((type, value) -> { if (value.isPresent()) types.add(type); else types.remove(type); });
        return types;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataComponentPatch asPatch() {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        patch.forEach((type, value) -> {
            if (value.isPresent()) builder.set((DataComponentType) type, value.get());
            else builder.remove(type);
        });
        return builder.build();
    }
}
