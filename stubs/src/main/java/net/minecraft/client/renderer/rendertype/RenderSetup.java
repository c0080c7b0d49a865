// Stand-in for Minecraft's RenderSetup: a pipeline with its textures and flags (kept, never drawn).
package net.minecraft.client.renderer.rendertype;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public record RenderSetup(RenderPipeline pipeline, Map<String, Identifier> textures, OutlineProperty outline) {
    public Identifier texture() { return textures.isEmpty() ? null : textures.values().iterator().next(); }
    public static Builder builder(RenderPipeline pipeline) { return new Builder(pipeline); }
    public enum OutlineProperty { NONE, IS_OUTLINE, AFFECTS_OUTLINE }
    public static final class Builder {
        private final RenderPipeline pipeline;
        private final Map<String, Identifier> textures = new LinkedHashMap<>();
        private OutlineProperty outline = OutlineProperty.NONE;
        Builder(RenderPipeline pipeline) { this.pipeline = pipeline; }
        public Builder withTexture(String sampler, Identifier texture) { textures.put(sampler, texture); return this; }
        /**
         * In this stub these four flag setters record nothing, so the built setup keeps only
         * pipeline, textures and outline; Minecraft's builder keeps these flags.
         */
        public Builder useLightmap() { return this; }
        public Builder useOverlay() { return this; }
        public Builder affectsCrumbling() { return this; }
        public Builder sortOnUpload() { return this; }
        public Builder setOutline(OutlineProperty outline) { this.outline = outline; return this; }
        public RenderSetup createRenderSetup() { return new RenderSetup(pipeline, Map.copyOf(textures), outline); }
    }
}
