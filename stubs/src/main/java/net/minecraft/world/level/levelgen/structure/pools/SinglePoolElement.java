// Stand-in for Minecraft's SinglePoolElement: a pool element placing one structure template.
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.resources.Identifier;

public class SinglePoolElement extends StructurePoolElement {
    private final Identifier template;

    public SinglePoolElement(Identifier template) {
        this.template = template;
    }

    /** The template's id (null for an inline template). */
    public Identifier getTemplateLocation() {
        return template;
    }
}
