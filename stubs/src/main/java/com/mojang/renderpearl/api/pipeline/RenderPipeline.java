// Stand-in for Mojang's RenderPipeline: a named GPU pipeline; only its name is kept.
package com.mojang.renderpearl.api.pipeline;

public record RenderPipeline(String name) {
    public java.util.List<ColorTargetState> getColorTargetStates() { return java.util.List.of(new ColorTargetState(java.util.Optional.empty(), "rgba8", 0xF)); }
    public String getShaders() { return name; }
    public java.util.Map<String, String> getShaderDefines() { return java.util.Map.of(); }
    public java.util.List<String> getBindGroupLayouts() { return java.util.List.of(); }
    public String getDepthStencilState() { return "less_equal"; }
    public String getPolygonMode() { return "fill"; }
    public boolean isCull() { return true; }
    public java.util.List<com.mojang.renderpearl.api.vertex.VertexFormat> getVertexFormatBindings() { return java.util.List.of(new com.mojang.renderpearl.api.vertex.VertexFormat("new_entity")); }
    public String getPrimitiveTopology() { return "triangles"; }
    public int pushConstantSize() { return 0; }
    public static Builder builder(Snippet snippet) { return new Builder(snippet); }
    /** The parts a pipeline copies from another. */
    public record Snippet(String shaders, java.util.Optional<java.util.Map<String, String>> shaderDefines, java.util.Optional<java.util.List<String>> bindGroupLayouts,
            ColorTargetState[] colorTargets, int colorTargetCount, java.util.Optional<String> depthStencilState, java.util.Optional<String> polygonMode,
            java.util.Optional<Boolean> cull, com.mojang.renderpearl.api.vertex.VertexFormat[] vertexFormats, java.util.Optional<String> primitiveTopology, int pushConstantSize) {}
    public static final class Builder {
        private final Snippet snippet;
        private String location;
        Builder(Snippet snippet) { this.snippet = snippet; }
        public Builder withLocation(net.minecraft.resources.Identifier location) { this.location = location.toString(); return this; }
        public RenderPipeline build() { return new RenderPipeline(location == null ? snippet.shaders() : location); }
    }
}
