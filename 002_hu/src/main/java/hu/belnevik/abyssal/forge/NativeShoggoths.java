/*
 * Declares the lesser shoggoth entity, its acid projectile, the ooze, pillar and biomass blocks,
 * the lair feature codec, and one active and one decorative statue per deity, all on the shared
 * deferred registers when the class is first loaded. Field initializers run in textual order
 * before the static block, so the statue lists are filled before the statue block entity is
 * declared. The suppliers only resolve other objects through get() when their register fires.
 * register() then triggers the sibling classes' setup and attaches the event listeners.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.RegistryObject;

public final class NativeShoggoths
{
    /**
     * A 1.8-wide, 2.6-tall monster, tracked by clients within 10 chunks and synced every 3 ticks.
     */
    public static final RegistryObject<EntityType<NativeLesserShoggoth>> TYPE = NativeAbyssalPort.ENTITY_TYPES.register(
            "lessershoggoth",
            () -> EntityType.Builder
                    .of(NativeLesserShoggoth::new, MobCategory.MONSTER)
                    .sized(1.8F, 2.6F)
                    .clientTrackingRange(10)
                    .updateInterval(3)
                    .build(NativeAbyssalPort.ENTITY_TYPES.key("lessershoggoth"))
    );

    /**
     * The explicit type argument is needed because the constructor reference alone does not fix
     * the builder's generic type.
     */
    public static final RegistryObject<EntityType<NativeShoggothAcid>> ACID = NativeAbyssalPort.ENTITY_TYPES.register(
            "shoggoth_acid",
            () -> EntityType.Builder
                    .<NativeShoggothAcid>of(NativeShoggothAcid::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(8)
                    .updateInterval(3)
                    .build(NativeAbyssalPort.ENTITY_TYPES.key("shoggoth_acid"))
    );

    /**
     * randomTicks makes the block receive random tick calls, and noOcclusion stops it hiding
     * neighbouring faces.
     */
    public static final RegistryObject<Block> OOZE = NativeAbyssalPort.BLOCKS.register(
            "shoggothooze",
            () -> new NativeShoggothOoze(BlockBehaviour.Properties.of()
                    .setId(NativeAbyssalPort.BLOCKS.key("shoggothooze"))
                    .strength(1.0F, 1.0F)
                    .sound(SoundType.SLIME_BLOCK)
                    .noOcclusion()
                    .randomTicks())
    );

    /**
     * The feature type is registered as the feature's codec itself.
     */
    public static final RegistryObject<MapCodec<NativeShoggothLairFeature>> LAIR = NativeAbyssalPort.FEATURE_TYPES.register(
            "shoggoth_lair",
            () -> NativeShoggothLairFeature.CODEC
    );

    public static final RegistryObject<Block> PILLAR = NativeAbyssalPort.BLOCKS.register(
            "monolithpillar",
            () -> new NativeShoggothPillar(BlockBehaviour.Properties.of()
                    .setId(NativeAbyssalPort.BLOCKS.key("monolithpillar"))
                    .strength(6.0F, 24.0F)
                    .requiresCorrectToolForDrops()
                    .noOcclusion())
    );

    /**
     * Light level 7 for every block state, because the lambda ignores its argument.
     */
    public static final RegistryObject<Block> BIOMASS = NativeAbyssalPort.BLOCKS.register(
            "shoggothbiomass",
            () -> new NativeShoggothBiomassBlock(BlockBehaviour.Properties.of()
                    .setId(NativeAbyssalPort.BLOCKS.key("shoggothbiomass"))
                    .strength(1.0F, 18.0F)
                    .sound(SoundType.SAND)
                    .lightLevel(s -> 7))
    );

    /**
     * The block entity is valid only on the biomass block, which the supplier resolves when the
     * register fires.
     */
    public static final RegistryObject<BlockEntityType<NativeShoggothBiomass>> BIOMASS_ENTITY =
            NativeAbyssalPort.ENTITIES.register(
                    "shoggoth_biomass",
                    () -> new BlockEntityType<>(NativeShoggothBiomass::new, Set.of(BIOMASS.get()))
            );

    /**
     * Order matters, because each statue receives its deity's position in this list as its index.
     */
    public static final List<String> DEITIES = List.of(
            "cthulhu", "hastur", "jzahar", "azathoth", "nyarlathotep", "yogsothoth", "shubniggurath"
    );

    /**
     * Both lists get one entry per deity in DEITIES order, so index i in either list refers to the
     * same deity.
     */
    public static final List<RegistryObject<Block>> STATUES = new ArrayList<>();
    public static final List<RegistryObject<Block>> DECORATIVE = new ArrayList<>();

    public static final RegistryObject<BlockEntityType<NativeShoggothStatue>> STATUE_ENTITY;

    /**
     * Static, so it persists across servers started in the same JVM.
     */
    private static boolean qaStarted;

    static
    {
        NativeAbyssalPort.ITEMS.register("monolithpillar",
                () -> new BlockItem(PILLAR.get(),
                        new Item.Properties().setId(NativeAbyssalPort.ITEMS.key("monolithpillar"))));

        // The bound of 7 matches DEITIES.size() and must be kept in step with it.
        for (int i = 0; i < 7; ++i)
        {
            // Copied into a final local so the block supplier lambda can capture it.
            final int index = i;
            for (boolean active : List.of(true, false))
            {
                // For i = 0 this gives "cthulhustatue" when active and "decorativecthulhustatue"
                // when not.
                final String id = (active ? "" : "decorative") + DEITIES.get(i) + "statue";
                final RegistryObject<Block> block = NativeAbyssalPort.BLOCKS.register(
                        id,
                        () -> new NativeShoggothStatueBlock(BlockBehaviour.Properties.of()
                                .setId(NativeAbyssalPort.BLOCKS.key(id))
                                .strength(6.0F, 12.0F)
                                .noOcclusion()
                                .requiresCorrectToolForDrops(),
                                index,
                                active)
                );
                (active ? STATUES : DECORATIVE).add(block);
                // The item uses the same id as its block and resolves the block only when the item
                // register fires.
                NativeAbyssalPort.ITEMS.register(id,
                        () -> new BlockItem(block.get(),
                                new Item.Properties().setId(NativeAbyssalPort.ITEMS.key(id))));
            }
        }

        NativeAbyssalPort.ITEMS.register("lessershoggoth_spawn_egg",
                () -> new SpawnEggItem(new Item.Properties()
                        .setId(NativeAbyssalPort.ITEMS.key("lessershoggoth_spawn_egg"))
                        .spawnEgg(TYPE.get())));

        NativeAbyssalPort.ITEMS.register("shoggothflesh",
                () -> new Item(new Item.Properties().setId(NativeAbyssalPort.ITEMS.key("shoggothflesh"))));

        // Only active statues are valid blocks for this block entity, so a decorative statue never
        // gets one.
        STATUE_ENTITY = NativeAbyssalPort.ENTITIES.register(
                "shoggoth_statue",
                () -> new BlockEntityType<>(NativeShoggothStatue::new,
                        new HashSet<>(STATUES.stream().map(RegistryObject::get).toList()))
        );
    }

    /**
     * Reading NativeRiskTnt.TYPE forces that class to initialize, which runs its static
     * registrations.
     */
    public static void register()
    {
        NativeDisruptionApproval.register();
        NativeCoraliumSounds.register();
        NativeCoraliumPlague.register();
        NativeDisruptionFlash.register();
        NativeRiskLoot.register();
        NativeRiskMobs.register();
        NativeRiskFire.register();
        NativeRiskFireball.register();
        NativeRiskTnt.TYPE.getId();
        NativeShoggothPower.register();
        NativeShoggothSounds.register();

        // Clearing on server stop and draining after every server tick keep the lair feature's
        // per-server state bound to one running server.
        ServerStoppedEvent.BUS.addListener(event -> NativeShoggothLairFeature.clear(event.getServer()));
        TickEvent.ServerTickEvent.Post.BUS.addListener(event -> NativeShoggothLairFeature.drain(event.server()));

        EntityAttributeCreationEvent.BUS.addListener(event ->
                event.put(TYPE.get(), NativeLesserShoggoth.attributes().build()));

        // The damage source's entity may be null, and the instanceof check then fails without
        // feeding.
        LivingDeathEvent.BUS.addListener(event ->
        {
            final var attacker = event.getSource().getEntity();
            if (attacker instanceof NativeLesserShoggoth shoggoth && NativeLesserShoggoth.isFood(event.getEntity()))
                shoggoth.feed(event.getEntity());
        });

        // Boolean.getBoolean reads a JVM system property and is true only for "true", ignoring
        // case.
        if (Boolean.getBoolean("hexxit26.abyssal.shoggoths.qa"))
        {
            TickEvent.ServerTickEvent.Post.BUS.addListener(event ->
            {
                // The first tick calls start instead of tick, and every later tick calls tick.
                if (!qaStarted)
                {
                    qaStarted = true;
                    NativeShoggothChecks.start(event.server());
                }
                else
                    NativeShoggothChecks.tick(event.server());
            });
        }
    }

    private NativeShoggoths() {}
}
