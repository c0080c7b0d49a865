// Stand-in for Minecraft's StructureTemplateManager: loads structure templates from the classpath.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.InputStream;
import java.util.Optional;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;

public class StructureTemplateManager {
    private final java.util.Map<Identifier, Optional<StructureTemplate>> loaded = new java.util.HashMap<>();

    /** The template saved at data/<namespace>/structure/<path>.nbt on the classpath, if any. */
    public Optional<StructureTemplate> get(Identifier id) {
        return loaded.computeIfAbsent(id, key -> {
            String path = "/data/" + key.getNamespace() + "/structure/" + key.getPath() + ".nbt";
            try (InputStream in = StructureTemplateManager.class.getResourceAsStream(path)) {
                if (in == null) return Optional.empty();
                StructureTemplate template = new StructureTemplate();
                template.load(NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap()));
                return Optional.of(template);
            } catch (java.io.IOException e) {
                return Optional.empty();
            }
        });
    }
}
