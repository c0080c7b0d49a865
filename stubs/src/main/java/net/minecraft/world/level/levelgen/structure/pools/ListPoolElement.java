// Stand-in for Minecraft's ListPoolElement: a pool element placing several elements together.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.List;

public class ListPoolElement extends StructurePoolElement {
    private final List<StructurePoolElement> elements;

    public ListPoolElement(List<StructurePoolElement> elements) {
        this.elements = List.copyOf(elements);
    }

    public List<StructurePoolElement> getElements() {
        return elements;
    }
}
