// Stand-in for Minecraft's PackRepository: the packs available and selected (the classpath pack only).
package net.minecraft.server.packs.repository;

import java.util.Collection;
import java.util.List;

public class PackRepository {
    public Collection<Pack> getSelectedPacks() { return List.of(new Pack("classpath")); }

    public Collection<String> getSelectedIds() { return List.of("classpath"); }
}
