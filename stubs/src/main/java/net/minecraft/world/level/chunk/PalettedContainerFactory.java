// Stand-in for Minecraft's PalettedContainerFactory: how a chunk's sections store blocks and biomes (the stand-in keeps maps instead).
package net.minecraft.world.level.chunk;

public record PalettedContainerFactory(net.minecraft.core.RegistryAccess registries) {
    public static PalettedContainerFactory create(net.minecraft.core.RegistryAccess registries) { return new PalettedContainerFactory(registries); }
}
