/*
 * Registers the mod's golem and fireball entity types and its eight sounds, then connects game
 * events to the tower code: golem attributes at creation time, server start and stop to
 * TowerLedger, every post server tick to TowerCollapse, chest and hopper clicks to nearby golems,
 * and a /battletowers place command that builds a tower where the player stands. The static
 * registers and the sound map are filled during class initialisation, so they already hold every
 * entry when the constructor hands them to the mod bus. Two JVM system properties can add
 * TowerChecks hooks on server start.
 */
package hu.belnevik.battletowers;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

@Mod("battletowers")
public final class BattleTowers {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "battletowers");
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "battletowers");
    public static final RegistryObject<EntityType<LegacyGolem>> GOLEM = ENTITIES.register("tower_golem", () -> EntityType.Builder.of(LegacyGolem::new, MobCategory.MONSTER)
        .sized(1.1f, 4.0f)
        .fireImmune()
        .build(ResourceKey.create(Registries.ENTITY_TYPE, id("tower_golem"))));
    public static final RegistryObject<EntityType<LegacyFireball>> FIREBALL = ENTITIES.register("golem_fireball", () -> EntityType.Builder.<LegacyFireball>of(LegacyFireball::new, MobCategory.MISC)
        .sized(0.3f, 0.3f)
        .fireImmune()
        .build(ResourceKey.create(Registries.ENTITY_TYPE, id("golem_fireball"))));
    /**
     * Keys are the sound path names, kept in the order of the list below, and sound() reads its
     * values from here.
     */
    private static final Map<String, RegistryObject<SoundEvent>> SOUND_MAP = new LinkedHashMap<>();

    static {
        // Each name serves as both the registry path and the sound identifier, so "golem"
        // registers battletowers:golem.
        for (String s : List.of("towerbreakstart", "towercrumble", "golemawaken", "golemspecial", "golemcharge", "golem", "golemhurt", "golemdeath"))
            SOUND_MAP.put(s, SOUNDS.register(s, () -> SoundEvent.createVariableRangeEvent(id(s))));
    }

    public static Identifier id(String s) { return Identifier.fromNamespaceAndPath("battletowers", s); }

    /**
     * An unknown name gives a null map entry and therefore a NullPointerException, so callers must
     * pass one of the eight names registered above.
     */
    public static SoundEvent sound(String s) { return SOUND_MAP.get(s).get(); }

    public BattleTowers(FMLJavaModLoadingContext context) {
        ENTITIES.register(context.getModBusGroup());
        SOUNDS.register(context.getModBusGroup());
        // These are only the default attributes the entity type needs in order to exist;
        // configure() later overrides max health and attack damage for each tower type.
        EntityAttributeCreationEvent.BUS.addListener(event -> event.put(GOLEM.get(), LegacyGolem.attributes().build()));
        ServerStartedEvent.BUS.addListener(event -> TowerLedger.publish(event.getServer()));
        ServerStoppedEvent.BUS.addListener(event -> TowerLedger.forget(event.getServer()));
        TickEvent.ServerTickEvent.Post.BUS.addListener(post -> TowerCollapse.tick(post.server()));
        PlayerInteractEvent.RightClickBlock.BUS.addListener(block -> {
            // Runs only on the server and only when the clicked block is a chest or a hopper.
            if (!block.getLevel().isClientSide() && (block.getLevel().getBlockState(block.getPos()).is(Blocks.CHEST) || block.getLevel().getBlockState(block.getPos()).is(Blocks.HOPPER))) {
                // The search box is the clicked block grown by 10 in every direction, a 21-block
                // cube, and only living golems are counted.
                var golems = block.getLevel().getEntitiesOfClass(LegacyGolem.class, new AABB(block.getPos()).inflate(10), Entity::isAlive);
                for (LegacyGolem g : golems) { g.wake(); g.setTarget(block.getEntity()); }
                // Every golem found is woken and aimed at the clicking entity, and the click is
                // refused only when at least one golem was found, so unguarded containers open
                // normally.
                if (!golems.isEmpty()) { block.setCancellationResult(InteractionResult.FAIL); return true; }
            }
            return false;
        });
        RegisterCommandsEvent.BUS.addListener(event -> event.getDispatcher().register(Commands.literal("battletowers").then(Commands.literal("place")
            .then(Commands.argument("type", IntegerArgumentType.integer(1, 7)).executes(ctx -> {
            net.minecraft.commands.CommandSourceStack source = ctx.getSource();
            // This is fetched before the permission check, so a non-player source fails here with
            // a command exception rather than returning 0.
            net.minecraft.server.level.ServerPlayer playerOrException = source.getPlayerOrException();
            if (!source.permissions().hasPermission(net.minecraft.server.permissions.Permissions.COMMANDS_GAMEMASTER)) return 0;
            if (!TowerSafety.available()) { source.sendFailure(Component.translatable("battletowers.integration_unavailable")); return 0; }
                net.minecraft.core.BlockPos pos = playerOrException.blockPosition();
                // The heightmap gives the Y just above the top motion-blocking, non-leaf block, so
                // subtracting one gives the Y of that block itself.
                int groundY = source.getLevel().getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ()) - 1;
            // The seed is the world seed XOR the packed block position, so placing again at the
            // same spot in the same world starts from the same random sequence.
            SurfaceTowerPlan plan = new SurfaceTowerPlan(source.getLevel(), source.getLevel().getSeed() ^ pos.asLong(), groundY);
                new LegacyTowerGenerator().generate(plan, plan.rand, pos.getX(), SurfaceTowerPlan.CLASSIC_SURFACE, pos.getZ(), IntegerArgumentType.getInteger(ctx, "type"), false);
            // commit runs only after generate returns and uses the same plan object that the
            // generator received.
            plan.commit();
            return 1;
        })))));
        // Boolean.getBoolean reads JVM system properties, so these hooks exist only when the
        // server is launched with -Dbattletowers.qa=true or -Dbattletowers.reload.qa=true.
        if (Boolean.getBoolean("battletowers.qa")) ServerStartedEvent.BUS.addListener(event -> TowerChecks.start(event.getServer()));
        if (Boolean.getBoolean("battletowers.reload.qa")) ServerStartedEvent.BUS.addListener(event -> TowerChecks.startReload(event.getServer()));
    }
}
