// Stand-in for Minecraft's ItemTintSources: tint sources by their "type" id.
package net.minecraft.client.color.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class ItemTintSources {
    /**
     * Only "constant" is registered here, so any other vanilla tint source type fails to decode in
     * this stub.
     */
    private static final Map<Identifier, MapCodec<? extends ItemTintSource>> TYPES = Map.of(Identifier.withDefaultNamespace("constant"), Constant.MAP_CODEC);

    public static final Codec<ItemTintSource> CODEC = Identifier.CODEC.<MapCodec<? extends ItemTintSource>>flatXmap(
            id -> TYPES.containsKey(id) ? DataResult.success(TYPES.get(id)) : DataResult.error(() -> "Unknown tint source " + id),
            codec -> TYPES.entrySet().stream().filter(entry -> entry.getValue() == codec).findFirst()
                    .map(entry -> DataResult.success(entry.getKey())).orElseGet(() -> DataResult.error(() -> "Unregistered tint source")))
            .dispatch(ItemTintSource::type, codec -> codec);

    private ItemTintSources() {}
}
