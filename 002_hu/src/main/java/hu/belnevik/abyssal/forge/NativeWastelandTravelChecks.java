/*
 * Runs an in-server QA pass for the wasteland gateway feature and writes a JSON report before
 * halting the server. A fresh run starts with start: it performs one-shot registry, recipe,
 * tool-tier and ore-XP checks, then drives a prepared player through a real gateway and builds a
 * test basin, furnaces and a chest. It then speeds up the tick rate so the server-tick listener
 * can run the time-based checks at ticks 45, 120 and 240. When the reload system property is set,
 * the same entry point instead reloads the player and gateways saved by an earlier run and checks
 * that they persisted. All state is static and shared between start, tick, reload and finish, so
 * register must be installed and progressionPlayer and progressionKey set before start.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.GsonBuilder;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;

import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;

public final class NativeWastelandTravelChecks
{
    /**
     * Keeps insertion order so the report lists checks in the order they ran; reusing a name
     * overwrites the stored value, but each failure still adds its own error line.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    private static final Map<String, Object> details = new LinkedHashMap<>();
    /**
     * Any entry here makes the report's passed flag false, whether it came from a false check or
     * from an exception outside a check.
     */
    private static final List<String> errors = new ArrayList<>();
    /**
     * Fixed so the reload phase can find the file the fresh phase saved, using the same id and
     * name pair.
     */
    private static final UUID PLAYER_ID = UUID.fromString("39145711-a3c2-4cec-9122-b6a7158cd271");
    /**
     * Assigned from outside this class; start rejects a null value through requireNonNull, so it
     * must be set before start runs.
     */
    public static ServerPlayer progressionPlayer;
    public static ItemStack progressionKey;
    /**
     * Server the harness is bound to: the tick listener only acts while this matches the ticking
     * server, and finish clears it so later ticks do nothing.
     */
    private static MinecraftServer active;
    private static NativeCoraliumSquid coraliumSquid;
    private static ServerPlayer player;
    private static NativeWastelandFrame source;
    private static NativeWastelandFrame target;
    private static UUID traveler;
    private static LivingEntity travelerEntity;
    private static LivingEntity exposed;
    /**
     * Server ticks seen since start, compared against the fixed thresholds 45, 120 and 240 in
     * tick.
     */
    private static int ticks;
    /**
     * Index i matches both the ore placed in prepare and the expected ingot in tick, so the three
     * lists must stay in the same order.
     */
    private static final List<FurnaceBlockEntity> furnaces = new ArrayList<>();

    /**
     * Records a named result without ever letting it throw. A null result fails when unboxed by
     * the negation, lands in the catch, and is recorded as false together with the exception text.
     */
    private static void check(String name, Supplier<Boolean> supplier)
    {
        try
        {
            var value = supplier.get();
            checks.put(name, value);
            if (!value) errors.add(name + ": false");
        }
        catch (Throwable throwable)
        {
            checks.put(name, false);
            errors.add(name + ": " + throwable);
            throwable.printStackTrace();
        }
    }

    /**
     * Must be called before start; the identity test against active keeps the listener idle for
     * any other server and after finish has run.
     */
    public static void register()
    {
        TickEvent.ServerTickEvent.Post.BUS.addListener(event ->
        {
            if (event.server() == active) tick();
        });
    }

    /**
     * A null transition counts as failure without moving anyone. Success means the teleport
     * returned the same player object; hasChangedDimension is called whether or not that held.
     */
    private static boolean teleport(TeleportTransition transition)
    {
        if (transition == null) return false;
        boolean teleported = player.teleport(transition) == player;
        player.hasChangedDimension();
        return teleported;
    }

    /**
     * Builds a player with no real client: an in-memory Netty EmbeddedChannel backs the
     * connection, and the packet listener overrides send so nothing is written. Only the reload
     * phase uses it here.
     */
    static ServerPlayer makePlayer(MinecraftServer server, ServerLevel level)
    {
        GameProfile profile = new GameProfile(PLAYER_ID, "Wasteland-QA");
        ServerPlayer instance = new ServerPlayer(server, level, profile, ClientInformation.createDefault());
        EmbeddedChannel channel = new EmbeddedChannel();
        Connection connection = new Connection(PacketFlow.SERVERBOUND)
        {
            public Channel channel()
            {
                return channel;
            }
        };
        instance.connection = new ServerGamePacketListenerImpl(server, connection, instance,
                CommonListenerCookie.createInitial(profile, false))
        {
            @Override public void send(Packet<?> packet)
            {
                // No client is attached, so outgoing packets are dropped.
            }
        };
        return instance;
    }

    /**
     * Binding active first lets finish halt this server and lets the tick listener start as soon
     * as setup succeeds. Any exception thrown outside a check reaches the catch below, which
     * writes the report and halts.
     */
    public static void start(MinecraftServer server)
    {
        active = server;
        try
        {
            ServerLevel wasteland = server.getLevel(NativeWasteland.DIMENSION);
            var ops = RegistryOps.create(JsonOps.INSTANCE, server.registryAccess());
            ChunkGenerator generator = wasteland.getChunkSource().getGenerator();
            // Encodes the generator to JSON with registry-aware ops and parses it back; passes
            // only if the decoded object is still the custom generator type, and a codec error
            // throws from getOrThrow and is recorded as false.
            check("native_generator_codec_roundtrip", () -> ChunkGenerator.CODEC
                    .parse(ops, ChunkGenerator.CODEC.encodeStart(ops, generator).getOrThrow())
                        .getOrThrow() instanceof NativeWastelandGenerator);
            // Boolean.getBoolean is true only when the system property holds the text true; the
            // reload phase checks persistence and finishes at once, skipping all travel setup.
            if (Boolean.getBoolean("hexxit26.abyssal.wasteland.reload.qa"))
            {
                reload(server);
                finish(server);
                return;
            }
            check("original_5000_pe_catalyst_ritual", () ->
                    NativeRitualRegistry.get(Identifier.parse("abyssalcraft:oblivion_catalyst"))
                            .spec().energy() == 5_000);
            for (String key : List.of("gatewaykey", "oblivionshard"))
            {
                check("original_recipe_registered_" + key, () -> server.getRecipeManager()
                        .byKey(ResourceKey.create(Registries.RECIPE,
                                Identifier.parse("abyssalcraft:" + key))).isPresent());
            }
            // The 3 by 3 grid is filled row by row: row one is empty, pearl, catalyst; row two is
            // empty, blaze rod, pearl; row three is blaze rod, empty, empty.
            CraftingInput craftingInput = CraftingInput.of(3, 3, List.of(
                    ItemStack.EMPTY, new ItemStack(NativeAbyssalPort.CORALIUM_PEARL.get()),
                    new ItemStack(NativeWasteland.CATALYST.get()),
                    ItemStack.EMPTY, new ItemStack(Items.BLAZE_ROD),
                    new ItemStack(NativeAbyssalPort.CORALIUM_PEARL.get()),
                    new ItemStack(Items.BLAZE_ROD), ItemStack.EMPTY, ItemStack.EMPTY));
            // orElseThrow turns a missing recipe into an exception, which check records as a
            // failure; the crafted result must be the gateway key.
            check("survival_gateway_key_crafting",
                    () -> server.getRecipeManager()
                            .getRecipeFor(RecipeType.CRAFTING, craftingInput, server.overworld())
                            .orElseThrow().value().assemble(craftingInput).is(NativeWasteland.KEY.get()));
            check("wasteland_guide_pages_merged", () -> NativeNecronomiconGuide.BASE_KEYS
                    .containsAll(List.of("wasteland_gateway", "wasteland_catalyst", "wasteland_world",
                            "wasteland_stage")));
            // Pins the tier boundary from both sides: a stone pickaxe must fail and an iron
            // pickaxe must succeed on the same block state.
            check("original_stone_requires_iron_pickaxe",
                    () -> !new ItemStack(Items.STONE_PICKAXE)
                            .isCorrectToolForDrops(NativeWasteland.STONE.get().defaultBlockState())
                            && new ItemStack(Items.IRON_PICKAXE)
                                    .isCorrectToolForDrops(NativeWasteland.STONE.get().defaultBlockState()));
            check("liquified_tier_four_requires_netherite_adapter",
                    () -> !new ItemStack(Items.DIAMOND_PICKAXE)
                            .isCorrectToolForDrops(NativeWasteland.LIQUIFIED_ORE.get().defaultBlockState())
                            && new ItemStack(Items.NETHERITE_PICKAXE)
                                    .isCorrectToolForDrops(NativeWasteland.LIQUIFIED_ORE.get()
                                            .defaultBlockState()));
            check("original_tier_five_pearl_ore_denies_vanilla_tools",
                    () -> !new ItemStack(Items.NETHERITE_PICKAXE)
                            .isCorrectToolForDrops(NativeWasteland.PEARL_ORE.get().defaultBlockState()));
            // Each ore is sampled with seeds 0 to 63. The call with last argument 0 must land in
            // that ore's range, and the call with last argument 1 must give exactly 0. For
            // example, the third ore must give between 2 and 5 for every seed. Both calls use a
            // fresh random from the same seed, so they see the same sequence.
            check("original_ore_xp_native_drop_contract", () ->
            {
                List<net.minecraft.world.level.block.Block> ores = List.of(
                        NativeWasteland.CORALIUM_ORE.get(), NativeWasteland.NITRE_ORE.get(),
                        NativeWasteland.PEARL_ORE.get(), NativeWasteland.DIAMOND_ORE.get());
                int[] minimums = { 0, 0, 2, 3 };
                int[] maximums = { 2, 2, 5, 7 };
                for (int index = 0; index < ores.size(); index++)
                {
                    for (int seed = 0; seed < 64; seed++)
                    {
                        var ore = ores.get(index);
                        int survival = ore.getExpDrop(ore.defaultBlockState(), wasteland,
                                RandomSource.create(seed), net.minecraft.core.BlockPos.ZERO,
                                0, 0);
                        int silkTouch = ore.getExpDrop(ore.defaultBlockState(), wasteland,
                                RandomSource.create(seed), net.minecraft.core.BlockPos.ZERO, 0, 1);
                        if (survival < minimums[index] || survival > maximums[index]
                                || silkTouch != 0) return false;
                    }
                }
                return true;
            });
            ServerLevel overworld = server.overworld();
            // A missing actor throws here, which skips the rest of setup and ends the run through
            // the catch.
            player = Objects.requireNonNull(progressionPlayer, "Actual progression actor required");
            player.absSnapTo(8.5, 220.0, 10.5);
            player.setGameMode(GameType.SURVIVAL);
            // Slot 0 gets the key and slot 1 seven diamonds; inventory later expects exactly these
            // counts. Slot 2 is left alone and must already hold the book from an earlier ritual.
            player.getInventory().setItem(0, Objects.requireNonNull(progressionKey));
            player.getInventory().setItem(1, new ItemStack(Items.DIAMOND, 7));
            // Captured before any travel, so this check sees the book as it was on arrival;
            // inventory rechecks slot 2 after each trip.
            ItemStack expensiveBook = player.getInventory().getItem(2);
            check("travel_preserves_empty_book_from_real_5000_PE_ritual",
                    () -> expensiveBook.is(NativeAbyssalPort.BOOKS.getFirst().get())
                            && NativePotentialEnergy.get(expensiveBook) == 0);
            // Forces the nine chunks around the origin so the gateway built near 8, 219, 8 stays
            // loaded for the whole run.
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++)
            {
                overworld.setChunkForced(x, z, true);
            }
            BlockPos base = new BlockPos(8, 219, 8);
            // UPDATE_CLIENTS sends the change to clients without neighbour updates; the grass block gives
            // the key a surface to be used on.
            overworld.setBlock(base, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
            // Simulates clicking the top face of the grass block with the key in the main hand.
            var context = new net.minecraft.world.item.context.UseOnContext(player,
                    net.minecraft.world.InteractionHand.MAIN_HAND,
                    new net.minecraft.world.phys.BlockHitResult(Vec3.atCenterOf(base),
                            net.minecraft.core.Direction.UP, base, false));
            check("native_key_use_builds_original_gateway",
                    () -> NativeWasteland.KEY.get().useOn(context) == net.minecraft.world.InteractionResult.SUCCESS);
            // The frame is searched two blocks above the clicked block along the X axis.
            source = NativeWastelandFrame.find(overworld, base.above(2),
                    net.minecraft.core.Direction.Axis.X, true);
            check("four_by_five_frame_two_by_three_interior",
                    () -> source != null && source.width() == 2 && source.height() == 3);
            // Later steps dereference source, so a missing frame aborts setup here rather than
            // failing with a null pointer later.
            if (source == null) throw new IllegalStateException("Source gateway absent");
            check("key_is_reusable_not_consumed", () -> player.getMainHandItem()
                    .is(NativeWasteland.KEY.get()) && player.getMainHandItem().getCount() == 1);
            // The destination is computed from the source frame's bottom, as the portal block
            // itself would do.
            var destination = ((net.minecraft.world.level.block.Portal) NativeWasteland.PORTAL.get())
                    .getPortalDestination(overworld, player, source.bottom());
            check("gateway_destination_is_original_custom_dimension",
                    () -> destination != null && destination.newLevel() == wasteland);
            if (destination == null) throw new IllegalStateException("No destination");
            check("native_player_enters_wasteland",
                    () -> teleport(destination) && player.level() == wasteland);
            var gateways = NativeWastelandGateways.store(server);
            // Remembering the source frame under the overworld key and then asking for its link
            // yields the paired wasteland frame, whose bottom is used for the return trips.
            target = Objects.requireNonNull(gateways.linked(gateways.remember(overworld.dimension(), source))).frame();
            // Calls the portal's inside handler directly on the target while the player still has
            // a cooldown; passing means the player both kept the cooldown and stayed in the
            // wasteland.
            check("player_100_tick_cooldown_blocks_immediate_return", () ->
            {
                if (!player.isOnPortalCooldown()) return false;
                wasteland.getBlockState(target.bottom()).entityInside(
                        wasteland, target.bottom(), player, net.minecraft.world.entity.InsideBlockEffectApplier.NOOP, true);
                return player.isOnPortalCooldown() && player.level() == wasteland;
            });

            // A pig with no AI or gravity is placed on the source portal's bottom block; tick
            // nudges it each tick, and at tick 120 it must have crossed into the wasteland through
            // collision alone.
            net.minecraft.world.entity.animal.pig.Pig pig = EntityTypes.PIG.create(
                    overworld, net.minecraft.world.entity.EntitySpawnReason.TRIGGERED);
            pig.setNoAi(true);
            pig.setNoGravity(true);
            pig.absSnapTo(source.bottom().getX() + 0.5, source.bottom().getY(), source.bottom().getZ() + 0.5);
            traveler = pig.getUUID();
            travelerEntity = pig;
            overworld.addFreshEntity(pig);

            details.put("source", java.util.List.of(source.bottom().getX(), source.bottom().getY(), source.bottom().getZ()));
            details.put("target", java.util.List.of(target.bottom().getX(), target.bottom().getY(), target.bottom().getZ()));
            prepare(wasteland);
            // At 100 ticks per second the 240-tick run takes about 2.4 seconds instead of about 12
            // at the default 20.
            server.tickRateManager().setTickRate(100.0f); // Warp only the harness clock.
        }
        catch (Throwable throwable)
        {
            errors.add(throwable.toString());
            throwable.printStackTrace();
            // The report is written and the server halted even when setup fails partway.
            finish(server);
        }
    }

    /**
     * Forces chunks 1 to 4 on both axes, covering block coordinates 16 to 79, which contains the
     * basin, furnaces and chest placed below.
     */
    private static void prepare(ServerLevel wasteland)
    {
        for (int x = 1; x <= 4; x++) for (int z = 1; z <= 4; z++)
        {
            wasteland.setChunkForced(x, z, true);
        }
        // Builds a stone floor at y 210 and walls on x and z 38 and 42, leaving a 3 by 3 space
        // open at the top with the coralium source in its centre.
        for (var position : BlockPos.betweenClosed(new BlockPos(38, 210, 38), new BlockPos(42, 212, 42)))
        {
            if (position.getY() == 210 || position.getX() == 38 || position.getX() == 42
                    || position.getZ() == 38 || position.getZ() == 42)
            {
                wasteland.setBlock(position, NativeWasteland.STONE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        BlockPos coralium = new BlockPos(40, 211, 40);
        // UPDATE_ALL updates neighbours as well as clients, so the source is free to spread; tick
        // later expects fluid at 41, 211, 40 next to it.
        wasteland.setBlock(coralium, NativeWasteland.CORALIUM_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
        net.minecraft.world.entity.animal.pig.Pig passive = EntityTypes.PIG.create(
                wasteland, net.minecraft.world.entity.EntitySpawnReason.TRIGGERED);
        passive.setNoAi(true);
        passive.absSnapTo(40.5, 211.0, 40.5);
        wasteland.addFreshEntity(passive);
        exposed = passive;
        // Calling the inside handler directly applies the fluid's contact effect once without
        // waiting for a collision; at tick 45 this pig must have the plague and less than full
        // health.
        wasteland.getBlockState(coralium).entityInside(wasteland,
                coralium, passive, net.minecraft.world.entity.InsideBlockEffectApplier.NOOP, true);

        coraliumSquid = NativeCoraliumSquid.TYPE.get().create(wasteland,
                net.minecraft.world.entity.EntitySpawnReason.TRIGGERED);
        coraliumSquid.setNoAi(true);
        // Persistence keeps the squid from despawning before it is inspected at tick 45, where it
        // must be in water with 300 air and no plague.
        coraliumSquid.setPersistenceRequired();
        coraliumSquid.setNoGravity(true);
        coraliumSquid.absSnapTo(40.5, 211.0, 40.5);
        wasteland.addFreshEntity(coraliumSquid);
        wasteland.getBlockState(coralium).entityInside(wasteland,
                coralium, coraliumSquid, net.minecraft.world.entity.InsideBlockEffectApplier.NOOP, true);
        check("shared_coralium_plague_effect_reused",
                () -> NativeWasteland.PLAGUE.get() == NativeCoraliumPlague.PLAGUE.get());

        var oreOutputs = List.of(NativeWasteland.IRON_ORE.get(), NativeWasteland.COPPER_ORE.get(),
                NativeWasteland.LIQUIFIED_ORE.get());
        // Furnaces go at x 52, 54 and 56, each with one ore in the input slot and one coal as
        // fuel; by tick 240 each must have an empty input and exactly one result.
        for (int i = 0; i < 3; i++)
        {
            BlockPos furnacePosition = new BlockPos(52 + i * 2, 211, 40);
            wasteland.setBlock(furnacePosition, Blocks.FURNACE.defaultBlockState(), Block.UPDATE_ALL);
            FurnaceBlockEntity furnace = (FurnaceBlockEntity) wasteland.getBlockEntity(furnacePosition);
            furnace.setItem(0, new ItemStack(oreOutputs.get(i)));
            furnace.setItem(1, new ItemStack(Items.COAL));
            furnaces.add(furnace);
        }
        // The chest contents are only checked in the reload phase, to prove that block entities in
        // the custom dimension survive a restart.
        BlockPos chestPosition = new BlockPos(48, 211, 48);
        wasteland.setBlock(chestPosition, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        ChestBlockEntity chest = (ChestBlockEntity) wasteland.getBlockEntity(chestPosition);
        chest.setItem(0, new ItemStack(Items.DIAMOND, 5));
        chest.setItem(1, new ItemStack(NativeWasteland.REFINED_CORALIUM.get(), 3));
    }

    /**
     * Counts ticks and ticks the player by hand, which is what lets its portal cooldown run down.
     * Any exception outside a check records an error and ends the run.
     */
    private static void tick()
    {
        try
        {
            ticks++;
            player.doTick();
            ServerLevel wasteland = active.getLevel(NativeWasteland.DIMENSION);
            // The nudge alternates between plus and minus 0.001 on z, so the pig runs movement and
            // collision each tick while staying on the portal; it stops once the pig leaves the
            // overworld.
            if (travelerEntity != null && !travelerEntity.isRemoved()
                    && travelerEntity.level() == active.overworld())
            {
                travelerEntity.move(net.minecraft.world.entity.MoverType.SELF,
                        new Vec3(0.0, 0.0, ticks % 2 == 0 ? 0.001 : -0.001));
            }
            if (ticks == 45)
            {
                details.put("coralium_fluid_diagnostic", Map.of(
                        "source_is_water_tag", wasteland.getFluidState(new BlockPos(40, 211, 40))
                                .is(net.minecraft.tags.FluidTags.WATER),
                        "squid_is_in_water", coraliumSquid.isInWater(),
                        "squid_water_height", coraliumSquid.getFluidHeight(net.minecraft.tags.FluidTags.WATER),
                        "squid_type_height", coraliumSquid
                                .getFluidTypeHeight(NativeWasteland.CORALIUM_TYPE.get()),
                        "squid_position", coraliumSquid.position().toString(),
                        "squid_air", coraliumSquid.getAirSupply(),
                        "squid_removed", coraliumSquid.isRemoved(),
                        "squid_ticks", coraliumSquid.tickCount));
                // tickCount of at least 40 shows the squid has really lived in the fluid; full air
                // at 300 shows it is treated as water-breathing in it.
                check("coralium_material_retains_native_water_physics", () ->
                        wasteland.getFluidState(new BlockPos(40, 211, 40))
                                .is(net.minecraft.tags.FluidTags.WATER)
                                && coraliumSquid.isInWater()
                                && coraliumSquid.tickCount >= 40
                                && coraliumSquid.getAirSupply() == 300);
                check("original_coralium_entity_is_not_infected_by_its_fluid",
                        () -> !coraliumSquid.hasEffect(NativeCoraliumPlague.holder())
                                && coraliumSquid.getHealth() == coraliumSquid.getMaxHealth());
                // Either the flowing or the source form counts, since the neighbour cell may hold
                // either depending on how the spread settled.
                check("native_coralium_fluid_flows", () ->
                        wasteland.getFluidState(new BlockPos(41, 211, 40))
                                .is(NativeWasteland.FLOWING_CORALIUM.get())
                        || wasteland.getFluidState(new BlockPos(41, 211, 40))
                                .is(NativeWasteland.CORALIUM.get()));
                check("own_coralium_plague_damages", () ->
                        exposed.hasEffect(NativeWasteland.PLAGUE.getHolder().orElseThrow())
                                && exposed.getHealth() < exposed.getMaxHealth());
            }
            if (ticks == 120)
            {
                details.put("traveler", java.util.List.of(travelerEntity.tickCount,
                        travelerEntity.isRemoved(), travelerEntity.position().toString(),
                        active.overworld().getBlockState(source.bottom()).toString()));
                // The pig must exist in the wasteland and no longer in the overworld, looked up by
                // its UUID.
                check("actual_collision_entity_portal_transfer", () ->
                        wasteland.getEntity(traveler) != null
                                && active.overworld().getEntity(traveler) == null);
                // Passing shows the cooldown that blocked the return earlier has run out by tick
                // 120.
                check("native_player_cooldown_expires", () -> !player.isOnPortalCooldown());
                var back = ((net.minecraft.world.level.block.Portal) NativeWasteland.PORTAL.get())
                        .getPortalDestination(wasteland, player, target.bottom());
                check("native_player_returns_overworld",
                        () -> teleport(back) && player.level() == active.overworld());
                // Runs after the return trip, so the key, the seven diamonds and the zero-energy
                // book must all have survived two crossings.
                check("inventory_and_pe_roundtrip", NativeWastelandTravelChecks::inventory);
            }
            // Runs once: finish clears active, so the listener ignores every later tick.
            if (ticks >= 240)
            {
                var returning = ((net.minecraft.world.level.block.Portal) NativeWasteland.PORTAL.get())
                        .getPortalDestination(active.overworld(), player, source.bottom());
                // Going back through the same source must reuse the saved pair; a gate count other
                // than 2 means a new gateway was registered instead.
                check("saved_gateway_pair_reused", () -> teleport(returning)
                        && player.level() == wasteland && NativeWastelandGateways.store(active)
                                .gates().size() == 2);
                List<Item> expectedOutputs = List.of(Items.IRON_INGOT, Items.COPPER_INGOT,
                        NativeWasteland.REFINED_CORALIUM.get());
                for (int i = 0; i < expectedOutputs.size(); i++)
                {
                    final int index = i;
                    check("native_furnace_original_ore_" + i, () ->
                            furnaces.get(index).getItem(0).isEmpty()
                            && furnaces.get(index).getItem(2).is(expectedOutputs.get(index))
                            && furnaces.get(index).getItem(2).getCount() == 1);
                }

                // Saves the player and flushes the gateway store so the reload phase, started in a
                // new JVM, can read both back; the check then loads the saved file with the same
                // id and name.
                active.getPlayerList().getPlayerIo().save(player);
                NativeWastelandGateways.flush(active);
                check("native_player_saved_on_disk", () -> active.getPlayerList().getPlayerIo()
                        .load(new net.minecraft.server.players.NameAndId(PLAYER_ID, "Wasteland-QA"))
                        .isPresent());
                details.put("ticks", ticks);
                finish(active);
            }
        }
        catch (Throwable throwable)
        {
            errors.add(throwable.toString());
            throwable.printStackTrace();
            finish(active);
        }
    }

    /**
     * Counts items anywhere in the inventory, but reads potential energy only from slot 2, where
     * the book is expected to stay.
     */
    private static boolean inventory()
    {
        return player.getInventory().countItem(Items.DIAMOND) == 7
                && player.getInventory().countItem(NativeWasteland.KEY.get()) == 1
                && NativePotentialEnergy.get(player.getInventory().getItem(2)) == 0;
    }

    /**
     * Expects the fresh phase's files: the player is loaded from disk into a client-less player
     * and added straight to the wasteland, matching the dimension it was saved in.
     */
    private static void reload(MinecraftServer server)
    {
        ServerLevel wasteland = server.getLevel(NativeWasteland.DIMENSION);
        var saved = server.getPlayerList().getPlayerIo()
                .load(new net.minecraft.server.players.NameAndId(PLAYER_ID, "Wasteland-QA")).orElseThrow();
        player = makePlayer(server, wasteland);
        player.load(net.minecraft.world.level.storage.TagValueInput.create(
                net.minecraft.util.ProblemReporter.DISCARDING, server.registryAccess(), saved));
        wasteland.addNewPlayer(player);
        check("native_player_inventory_and_pe_disk_reload", NativeWastelandTravelChecks::inventory);
        // An absent Dimension entry becomes an empty string, which never matches the wasteland
        // identifier.
        check("native_player_saved_dimension_is_wasteland", () ->
                saved.getString("Dimension").orElse("").equals(NativeWasteland.DIMENSION.identifier().toString()));

        var gates = NativeWastelandGateways.store(server).gates();
        check("gateway_pair_survives_new_jvm", () -> gates.size() == 2);
        // Picks the gate recorded for the wasteland side, then confirms its frame is still built
        // at the saved bottom position and axis.
        var savedGate = gates.stream().filter(gate -> gate.dimension()
                .equals(NativeWasteland.DIMENSION.identifier().toString())).findFirst().orElseThrow();
        check("gateway_blocks_survive_reload", () -> NativeWastelandFrame.find(wasteland, savedGate.bottom(),
                savedGate.frame().axis(), true) != null);
        ChestBlockEntity chest = (ChestBlockEntity) wasteland.getBlockEntity(new BlockPos(48, 211, 48));
        check("custom_dimension_chest_inventory_persists",
                () -> chest != null && chest.getItem(0).is(Items.DIAMOND)
                        && chest.getItem(0).getCount() == 5
                        && chest.getItem(1).is(NativeWasteland.REFINED_CORALIUM.get())
                        && chest.getItem(1).getCount() == 3);
        // Cleared so any cooldown carried over in the saved data cannot block the return trip.
        player.setPortalCooldown(0);
        var transition = ((net.minecraft.world.level.block.Portal) NativeWasteland.PORTAL.get())
                .getPortalDestination(wasteland, player, savedGate.bottom());
        check("native_return_after_full_server_restart",
                () -> teleport(transition) && player.level() == server.overworld() && inventory());
        details.put("saved_player_fields", saved.keySet());
        // Each name and value reported by the boundary checks becomes its own entry, so its
        // failures are added to errors like any other check.
        NativeGatewayBoundaryChecks.run(server, player, (name, value) -> check(name, () -> value));
    }

    /**
     * Clearing active first stops the tick listener. passed needs both no errors and at least one
     * check, so an empty run never passes. The report goes into qa under the working directory; a
     * write failure is rethrown, but the finally block still halts the server.
     */
    private static void finish(MinecraftServer server)
    {
        if (server == null) return;
        active = null;
        try
        {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("phase", Boolean.getBoolean("hexxit26.abyssal.wasteland.reload.qa") ? "reload" : "fresh");
            result.put("checks", checks);
            result.put("details", details);
            result.put("errors", errors);
            result.put("passed", errors.isEmpty() && !checks.isEmpty());
            result.put("real_network_client", false);
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of(Boolean.getBoolean("hexxit26.abyssal.wasteland.reload.qa")
                    ? "qa/abyssal-wasteland-reload.json" : "qa/abyssal-wasteland-travel.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(result));
        }
        catch (Exception exception)
        {
            throw new IllegalStateException(exception);
        }
        finally
        {
            server.halt(false);
        }
    }

    /**
     * Only static members are used, so no instance is ever created.
     */
    private NativeWastelandTravelChecks()
    {
    }
}
