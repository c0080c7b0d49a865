/*
 * Provides render types that draw a whole entity model with standard alpha blending. A single
 * pipeline is built once, lazily, by copying the vanilla entity-cutout pipeline and swapping only
 * its blend function. Each texture then gets its own RenderType over that shared pipeline, which
 * is cached so repeated calls for the same texture return the same object.
 */
package hu.belnevik.aoa.hunter;

import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public final class OriginalHunterAlphaMaterial {
    private OriginalHunterAlphaMaterial() {
    }

    /**
     * computeIfAbsent on this ConcurrentHashMap creates at most one RenderType per texture id,
     * even when calls overlap.
     */
    private static final Map<Identifier, RenderType> TYPES = new ConcurrentHashMap<>();

    /**
     * Holder class: the pipeline is built the first time Pipeline.VALUE is read, meaning the first
     * forTexture call that misses the cache.
     */
    private static final class Pipeline {
        private static final RenderPipeline VALUE = copyWithOriginalBlend(RenderPipelines.ENTITY_CUTOUT);
    }

    private static RenderPipeline copyWithOriginalBlend(RenderPipeline base) {
        ColorTargetState[] targets = base.getColorTargetStates().toArray(ColorTargetState[]::new);
        // Only pipelines with exactly one color target are supported; any other count fails here,
        // while the pipeline is being built.
        if (targets.length != 1) throw new IllegalStateException("Original whole-model material requires one color target");
        ColorTargetState target = targets[0];
        // The target keeps its format and write mask, and its blend becomes src·a + dst·(1−a); for
        // example, alpha 0.25 shows a quarter of the model's color over three quarters of what
        // lies behind it.
        targets[0] = new ColorTargetState(Optional.of(new BlendFunction(
                BlendFactor.SRC_ALPHA, BlendFactor.ONE_MINUS_SRC_ALPHA)), target.format(), target.writeMask());
        // Every other stage is copied unchanged from the base pipeline, so the copy differs from
        // entity-cutout only in its blending.
        RenderPipeline.Snippet snippet = new RenderPipeline.Snippet(base.getShaders(), Optional.of(
                base.getShaderDefines()), Optional.of(base.getBindGroupLayouts()), targets, targets.length,
                Optional.of(base.getDepthStencilState()), Optional.of(base.getPolygonMode()), Optional.of(base.isCull()),
                base.getVertexFormatBindings().toArray(VertexFormat[]::new), Optional.of(base.getPrimitiveTopology()),
                base.pushConstantSize());
        return RenderPipeline.builder(snippet)
                .withLocation(Identifier.fromNamespaceAndPath("aoa3", "pipeline/original_hunter_whole_model_alpha"))
                .build();
    }

    /** Entity-cutout pipeline with source-alpha blending, cached per texture. */
    public static RenderType forTexture(Identifier texture) {
        // A null texture throws before the map is touched. Every cached type shares the same name
        // and differs only in the texture bound to Sampler0.
        return TYPES.computeIfAbsent(Objects.requireNonNull(texture), location -> RenderType.create(
                "aoa3_original_hunter_whole_model_alpha",
                RenderSetup.builder(Pipeline.VALUE)
                        .withTexture("Sampler0", location)
                        .useLightmap()
                        .useOverlay()
                        .affectsCrumbling()
                        .setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE)
                        .createRenderSetup()));
    }
}
