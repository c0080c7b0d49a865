// Stand-in for Minecraft's StructureTemplateManager: loads structure templates from the classpath and
// saves the ones it holds into the world's generated folder.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.InputStream;
import java.util.Optional;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;

public class StructureTemplateManager {
    private final java.util.Map<Identifier, Optional<StructureTemplate>> loaded = new java.util.HashMap<>();
    private final java.nio.file.Path generated;

    /** generated: the world's folder for saved templates. */
    public StructureTemplateManager(java.nio.file.Path generated) {
        this.generated = generated;
    }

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

    /** The template for the id: the one held or loaded, else a new empty one that is then held. */
    public StructureTemplate getOrCreate(Identifier id) {
        Optional<StructureTemplate> template = get(id);
        if (template.isPresent()) return template.get();
        StructureTemplate created = new StructureTemplate();
        loaded.put(id, Optional.of(created));
        return created;
    }

    /** Writes the template held for the id to generated/<namespace>/structures/<path>.nbt; false when none is held or the write fails. */
    public boolean save(Identifier id) {
        Optional<StructureTemplate> template = loaded.getOrDefault(id, Optional.empty());
        if (template.isEmpty()) return false;
        java.nio.file.Path file = generated.resolve(id.getNamespace()).resolve("structures").resolve(id.getPath() + ".nbt");
        try {
            java.nio.file.Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(template.get().save(new net.minecraft.nbt.CompoundTag()), file);
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
