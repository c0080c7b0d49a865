/*
 * Declares the Dreadlands content: the dimension key, chunk generator codec, stone and ore blocks
 * with their items, the portal block, the gateway key, the Dreadguard entity type and its spawn
 * egg, and the ore feature type. The static fields register their entries when the class
 * initializes. register then wires up the generator and sound registers, the config file, the
 * armor tick listener, Dreadguard attributes, spawn placement and the ritual install hook.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class NativeDreadlands {
    /**
     * NativeDreadguardEquipment compares against this key to withhold helmet night vision.
     */
    public static final ResourceKey<Level> DIMENSION = ResourceKey.create(
            Registries.DIMENSION, Identifier.parse("abyssalcraft:dreadlands"));

    /**
     * A separate deferred register for chunk generators, attached to the mod bus in register.
     */
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "abyssalcraft");

    public static final RegistryObject<MapCodec<NativeDreadlandsGenerator>> GENERATOR =
            GENERATORS.register("dreadlands", () -> NativeDreadlandsGenerator.CODEC);

    /**
     * Plain stones and ore have hardness 2.5 and cobblestones 3.3; all of them have resistance 20.
     */
    public static final RegistryObject<Block> STONE = stone("dreadstone", 2.5f, 20.0f);
    public static final RegistryObject<Block> ABYSSALNITE_STONE =
            stone("abyssalnitestone", 2.5f, 20.0f);
    public static final RegistryObject<Block> DREAD_COBBLE =
            stone("dreadstonecobblestone", 3.3f, 20.0f);
    public static final RegistryObject<Block> ABYSSALNITE_COBBLE =
            stone("abyssalnitecobblestone", 3.3f, 20.0f);
    public static final RegistryObject<Block> ORE = stone("dreadore", 2.5f, 20.0f);

    /**
     * Hardness -1 makes the portal unbreakable by mining, and its blast resistance is very high.
     * It has no collision, so entities can walk into it, and its light level is fixed at 11.
     */
    public static final RegistryObject<Block> PORTAL =
            NativeAbyssalPort.BLOCKS.register("dreadportal", () -> new NativeDreadlandsPortal(
                    BlockBehaviour.Properties.of()
                            .setId(NativeAbyssalPort.BLOCKS.key("dreadportal"))
                            .noCollision()
                            .noOcclusion()
                            .strength(-1.0f, 3_600_000.0f)
                            .lightLevel(state -> 11)
            ));

    /**
     * A gateway key item that stacks to 1.
     */
    public static final RegistryObject<Item> KEY =
            NativeAbyssalPort.ITEMS.register("gatewaykeydl", () -> new NativeDreadlandsKey(
                    new Item.Properties()
                            .setId(NativeAbyssalPort.ITEMS.key("gatewaykeydl"))
                            .stacksTo(1)
            ));

    /**
     * 1 wide and 3 tall, immune to fire, tracked within range 5 and updated every 3 ticks.
     */
    public static final RegistryObject<EntityType<NativeDreadguard>> GUARD =
            NativeAbyssalPort.ENTITY_TYPES.register("dreadguard", () -> EntityType.Builder
                    .of(NativeDreadguard::new, MobCategory.MONSTER)
                    .sized(1.0f, 3.0f)
                    .fireImmune()
                    .clientTrackingRange(5)
                    .updateInterval(3)
                    .build(NativeAbyssalPort.ENTITY_TYPES.key("dreadguard")));

    /**
     * GUARD.get() is called only when this supplier runs, not when the class loads.
     */
    public static final RegistryObject<Item> GUARD_EGG =
            NativeAbyssalPort.ITEMS.register("dreadguard_spawn_egg", () -> new SpawnEggItem(
                    new Item.Properties()
                            .setId(NativeAbyssalPort.ITEMS.key("dreadguard_spawn_egg"))
                            .spawnEgg(GUARD.get())
            ));

    public static final RegistryObject<MapCodec<NativeDreadlandsOres>> ORES =
            NativeAbyssalPort.FEATURE_TYPES.register("dreadlands_ores",
                    () -> NativeDreadlandsOres.CODEC);

    /**
     * Registers a block and a BlockItem under the same id. Ids starting with abyssalnite get a
     * purple map color and the rest red, and drops require the correct tool.
     */
    private static RegistryObject<Block> stone(String id, float hardness, float resistance) {
        RegistryObject<Block> block = NativeAbyssalPort.BLOCKS.register(id, () -> new Block(
                BlockBehaviour.Properties.of()
                        .setId(NativeAbyssalPort.BLOCKS.key(id))
                        .mapColor(id.startsWith("abyssalnite")
                                ? MapColor.COLOR_PURPLE : MapColor.COLOR_RED)
                        .strength(hardness, resistance)
                        .requiresCorrectToolForDrops()
        ));
        NativeAbyssalPort.ITEMS.register(id, () -> new BlockItem(
                block.get(), new Item.Properties().setId(NativeAbyssalPort.ITEMS.key(id))));
        return block;
    }

    /**
     * Only GENERATORS and the sound register are attached to the mod bus here; this method does
     * not attach the NativeAbyssalPort registers that the fields use.
     */
    public static void register(FMLJavaModLoadingContext context) {
        GENERATORS.register(context.getModBusGroup());
        NativeDreadlandsSounds.SOUNDS.register(context.getModBusGroup());
        context.registerConfig(ModConfig.Type.COMMON,
                NativeDreadlandsConfig.SPEC, "abyssalcraft-dreadlands.toml");
        NativeDreadguardEquipment.register();
        EntityAttributeCreationEvent.BUS.addListener(event ->
                event.put(GUARD.get(), NativeDreadguard.attributes().build()));
        // Dreadguards spawn on the ground by the motion-blocking heightmap, ignoring leaves, under
        // normal monster spawn rules. This replaces any placement already set for the type.
        SpawnPlacementRegisterEvent.BUS.addListener(event ->
                event.register(GUARD.get(), SpawnPlacementTypes.ON_GROUND,
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkMonsterSpawnRules,
                        SpawnPlacementRegisterEvent.Operation.REPLACE));
        // Rituals are installed each time a server is about to start.
        ServerAboutToStartEvent.BUS.addListener(event -> NativeDreadlandsRituals.install());
    }

    private NativeDreadlands() {
    }
}
