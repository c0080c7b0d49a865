// Stand-in for Minecraft's SpecialModelRenderers: the special renderer types by id, for decoding item model definitions.
package net.minecraft.client.renderer.special;

import com.mojang.serialization.MapCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

public final class SpecialModelRenderers {
    private static final ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> ID_MAPPER = new ExtraCodecs.LateBoundIdMapper<>();

    private SpecialModelRenderers() {}

    /** The renderer type registered under the id, or null. */
    public static MapCodec<? extends SpecialModelRenderer.Unbaked<?>> byId(Identifier id) {
        return ID_MAPPER.get(id);
    }
}
