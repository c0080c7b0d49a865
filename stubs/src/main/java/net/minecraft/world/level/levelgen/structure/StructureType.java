// Stand-in for Minecraft's StructureType: the registered codec of a structure kind.
package net.minecraft.world.level.levelgen.structure;

public interface StructureType<S extends Structure> {
    com.mojang.serialization.MapCodec<S> codec();
}
