/*
 * Registers the Barathos terrain blocks, the generator codec, the other Barathos content groups,
 * the Varsium ingot and the ore decoration, and keeps the rock decorator and the ore admission in
 * static fields. The bind methods install placement policies into those objects later, so they
 * must run after registerTerrain or they throw IllegalStateException. bindApprovedProfile installs
 * the structure settings before it binds the access predicate that the altars consult.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.deeplands.DeeplandsBlocks;
import hu.belnevik.aoa.dimension.AoaDeeplandsRealm;
import hu.belnevik.aoa.lane4.LaneBlocks;
import hu.belnevik.aoa.lane4.LaneFreshPopulation;
import hu.belnevik.aoa.lane4.LaneOreDecoration;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;

/** Registers Barathos terrain, content and generation hooks. */
public final class BarathosRegistration {
    /**
     * Both fields stay null until registerTerrain has run, and the bind methods check for that.
     */
    private static LaneFreshPopulation.Admission oreAdmission;
    private static BarathosRocks rocks;

    private BarathosRegistration() {}

    public static void registerTerrain(FMLJavaModLoadingContext context) {
        RegistryObject<Block> stone = LaneBlocks.register("baron_stone", SoundType.STONE, true,
                properties -> properties);
        RegistryObject<Block> ground = LaneBlocks.register("baron_ground", SoundType.STONE, false,
                properties -> properties);
        RegistryObject<Block> hellstone = LaneBlocks.register("barathos_hellstone", SoundType.STONE, true,
                properties -> properties);
        LaneBlocks.register("baron_bricks", SoundType.STONE, true,
                properties -> properties.strength(10.0F, DeeplandsBlocks.legacyResistance(15.0F)));
        LaneBlocks.registerSolid("baron_cube", SoundType.STONE, true);
        AoaDeeplandsRealm.GENERATORS.register("barathos", () -> BarathosGenerator.CODEC);
        BarathosCaveMobs.register();
        BarathosBosses.register();
        BarathosLandmarks.register();
        BarathosStaffs.register();
        BarathosRewards.register();
        BarathosSapphire.register(context);
        // This check comes before the loot item is added, so registering varsium_ingot a second
        // time fails with an exception.
        if (AoaLegacy.CATALOG.containsKey("varsium_ingot"))
            throw new IllegalStateException("Duplicate Varsium Ingot");
        AoaLootItems.item("varsium_ingot", Item::new);
        rocks = new BarathosRocks(ground, stone);
        // Varsium and baronyte veins are hosted in baron stone and blazium veins in barathos
        // hellstone, and the ore blocks themselves are created here through ore.
        oreAdmission = LaneOreDecoration.register("barathos", List.of(
                new LaneOreDecoration.Veins(ore("varsium_ore"), stone, 2, 25, 62, 4, 8),
                new LaneOreDecoration.Veins(ore("baronyte_ore"), stone, 3, 25, 34, 4, 8),
                new LaneOreDecoration.Veins(ore("blazium_ore"), hellstone, 2, 0, 19, 4, 8)),
                (region, x, z, random) -> {
                    // Structures are placed first and their result is saved, so rocks.decorate
                    // always runs as well; the region counts as changed if either step changed it.
                    boolean populated = BarathosStructures.populate(region, x, z);
                    return rocks.decorate(region, x, z, random) || populated;
                }, context);
    }

    /**
     * Every ore gets a stone sound and a destroy strength of 5.
     */
    private static RegistryObject<Block> ore(String name) {
        return LaneBlocks.register(name, SoundType.STONE, true, properties -> properties.strength(5.0F));
    }

    public static void bindRockAdmission(BarathosRocks.AuthorityPlacement placement) {
        if (rocks == null) throw new IllegalStateException("Barathos rock registry unavailable");
        rocks.install(placement);
    }

    public static void bindOreAdmission(LaneFreshPopulation.ApprovedPlacement placement) {
        if (oreAdmission == null) throw new IllegalStateException("Barathos ore registry unavailable");
        oreAdmission.install(placement);
    }

    public static void bindApprovedProfile(
            Predicate<ServerLevel> approved,
            BarathosStructures.Settings settings) {
        BarathosStructures.install(settings);
        BarathosAccess.bind(approved);
    }
}
