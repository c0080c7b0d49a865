// Stand-in for Minecraft's Bootstrap: fills the built-in registries with the vanilla (and Forge's) content before
// mods load (each listed class registers its entries when initialised).
package net.minecraft.server;

import java.util.List;

public final class Bootstrap {
    private static final List<String> CONTENT = List.of(
            "net.minecraft.core.component.DataComponents",
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.entity.EntityTypes",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.item.alchemy.Potions",
            "net.minecraft.world.level.biome.BiomeSources",
            "net.minecraft.world.level.chunk.ChunkGenerators",
            "net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType",
            "net.minecraftforge.common.world.ForgeBiomeModifiers",
            // Third-party content the pack relies on (stand-ins of absent mods).
            "com.progwml6.natura.NaturaItems",
            "dev.torretec.forgeweave.item.ForgeweaveDataComponents",
            "dev.torretec.forgeweave.block.ForgeweaveBlocks",
            "dev.torretec.forgeweave.item.ForgeweaveItems");
    private static boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        for (String name : CONTENT) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Missing vanilla content class " + name, e);
            }
        }
    }
}
