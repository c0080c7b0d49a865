// Stand-in for Minecraft's RenderTypes: factories of the render types entities and items draw with.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {}

    public static RenderType entitySolid(Identifier texture) { return new RenderType("entity_solid", texture); }
    public static RenderType entitySolidGlint(Identifier texture) { return new RenderType("entity_solid_glint", texture); }
    public static RenderType patternedShieldGlint() { return new RenderType("armor_entity_glint", null); }
    public static RenderType entityCutout(Identifier texture) { return new RenderType("entity_cutout", texture); }
    public static RenderType entityCutoutNoCull(Identifier texture) { return new RenderType("entity_cutout_no_cull", texture); }
    public static RenderType entityCutoutCull(Identifier texture) { return new RenderType("entity_cutout_cull", texture); }
    public static RenderType entityTranslucent(Identifier texture) { return new RenderType("entity_translucent", texture); }
    /**
     * The u and v offsets are dropped in this stub, while in Minecraft they scroll the swirl
     * texture.
     */
    public static RenderType energySwirl(Identifier texture, float u, float v) { return new RenderType("energy_swirl", texture); }
    public static RenderType outline(Identifier texture) { return new RenderType("outline", texture); }
    public static RenderType eyes(Identifier texture) { return new RenderType("eyes", texture); }
    public static RenderType entityCutoutDissolve(Identifier texture, Identifier dissolveMask) { return new RenderType("entity_cutout_dissolve", texture); }
    public static RenderType dragonRays() { return new RenderType("dragon_rays", null); }
}
