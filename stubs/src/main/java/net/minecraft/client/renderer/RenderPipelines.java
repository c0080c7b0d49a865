// Stand-in for Minecraft's RenderPipelines: the named pipelines GUI drawing passes along.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public final class RenderPipelines {
    /**
     * Each pipeline here holds only a name; Minecraft's also defines shaders.
     */
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
    public static final RenderPipeline GUI = new RenderPipeline("gui");

    private RenderPipelines() {}
    public static final RenderPipeline ENTITY_CUTOUT = new RenderPipeline("entity_cutout");
    public static final RenderPipeline ENTITY_TRANSLUCENT = new RenderPipeline("entity_translucent");
}
