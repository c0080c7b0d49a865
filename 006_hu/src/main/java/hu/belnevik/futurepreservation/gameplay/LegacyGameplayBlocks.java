/*
 * Builds and wires the mod's legacy gameplay blocks from bundled JSON resources. The overrides
 * table decides which factory class createBlock builds for each block name. It also decides which
 * blocks get the shared block entity type. Companion tables list the composter input groups and
 * the item families that consumeInventory treats as interchangeable. installHooks attaches event
 * listeners for soul fire placement, daytime bed respawn and a blackstone advancement. register
 * must run on the mod bus before any of the deferred block entity or sound entries are used.
 */
package hu.belnevik.futurepreservation.gameplay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.belnevik.futurepreservation.FuturePreservation;
import hu.belnevik.futurepreservation.LegacyDecorBlock;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.DoubleSupplier;
import java.util.function.ToIntFunction;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class LegacyGameplayBlocks {
    /**
     * Static initialisers run in source order, so OVERRIDES is loaded before the lazy supplier in
     * entityBlocks reads it; a missing or malformed resource fails class initialisation.
     */
    private static final JsonObject OVERRIDES = FuturePreservation.resource("/META-INF/future-procedures-overrides.json");
    private static final JsonArray COMPOST = readGroups();
    private static final JsonArray ITEM_FAMILIES = readArray("/META-INF/future-procedures-item-families.json");
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "futureminecraf");
    public static final RegistryObject<BlockEntityType<LegacyStateEntity>> STATE =
            ENTITIES.register("legacy_gameplay", () -> new BlockEntityType<>(LegacyStateEntity::new, entityBlocks()));
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "futureminecraf");
    public static final RegistryObject<SoundEvent> BELL_SOUND =
            SOUNDS.register("activatebell", () -> SoundEvent.createVariableRangeEvent(Identifier.parse("futureminecraf:activatebell")));
    // Legacy numeric dimension ids: -1 nether, 0 overworld, 1 end.
    public static ToIntFunction<ServerLevel> LEGACY_DIMENSION = level -> level.dimension().equals(Level.NETHER)
            ? -1 : level.dimension().equals(Level.OVERWORLD) ? 0 : level.dimension().equals(Level.END) ? 1 : Integer.MIN_VALUE;

    /**
     * Collects exactly the blocks that createBlock turns into Phase, since those are the ones
     * returning LegacyStateEntity from newBlockEntity. Every overrides entry must carry a
     * custom_factory string, or getAsString throws here.
     */
    private static Set<Block> entityBlocks() {
        Set<Block> blocks = new HashSet<>();
        for (Map.Entry<String,JsonElement> entry : OVERRIDES.entrySet()) {
            String factory = entry.getValue().getAsJsonObject().get("custom_factory").getAsString();
            if (factory.equals("legacy_phase") || factory.equals("legacy_blast")) {
                blocks.add(FuturePreservation.resolveBlock(entry.getKey()));
            }
        }
        return blocks;
    }

    public static void register(FMLJavaModLoadingContext context) {
        ENTITIES.register(context.getModBusGroup());
        SOUNDS.register(context.getModBusGroup());
    }

    /**
     * The right-click hook runs only on the server side, for server players; the client-side event
     * instance is ignored.
     */
    public static void installHooks() {
        BlockEvent.BreakEvent.BUS.addListener(LegacyGameplayBlocks::blackstoneAdvancement);
        BlockEvent.EntityPlaceEvent.BUS.addListener(LegacyGameplayBlocks::originalSoulFirePlacement);
        PlayerInteractEvent.RightClickBlock.BUS.addListener(event -> {
            if (event.getLevel() instanceof ServerLevel server && event.getEntity() instanceof ServerPlayer player)
                setRespawnDuringDay(server, event.getPos(), player);
        });
    }

    /**
     * Runs after a player places a block, so the state read here is the already placed fire. Only
     * fresh fire (AGE 0) or vanilla soul fire counts. Older spreading fire is never converted.
     */
    private static void originalSoulFirePlacement(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof Player))
            return;
        BlockPos pos = event.getPos();
        BlockState placed = level.getBlockState(pos);
        boolean freshFire = placed.is(Blocks.FIRE) && placed.getValue(FireBlock.AGE) == 0
                || placed.is(Blocks.SOUL_FIRE);
        // Either soil below swaps the fire for the mod's soulfire; flag 3 both updates neighbours
        // and sends the change to clients.
        if (freshFire
                && (level.getBlockState(pos.below()).is(FuturePreservation.resolveBlock("soulsoil"))
                || level.getBlockState(pos.below()).is(Blocks.SOUL_SAND)))
            level.setBlock(pos, FuturePreservation.resolveBlock("soulfire").defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Only fires in the overworld (legacy id 0), while the sky is bright, and only on a block
     * tagged as a bed. The message is sent before the spawn is stored.
     */
    public static void setRespawnDuringDay(ServerLevel level, BlockPos pos, ServerPlayer player) {
        if (LEGACY_DIMENSION.applyAsInt(level) == 0 && level.isBrightOutside()
                && level.getBlockState(pos).is(BlockTags.BEDS)) {
            player.sendSystemMessage(Component.literal("Respawn point set"), false);
            setOriginalForcedSpawn(level, pos, player);
        }
    }

    private static void setOriginalForcedSpawn(ServerLevel level, BlockPos pos,
            ServerPlayer player) {
        // The spawn is stored one block above the clicked bed position, with yaw and pitch 0 and
        // the forced flag set. The trailing false suppresses the vanilla "respawn point set"
        // message.
        player.setRespawnPosition(new ServerPlayer.RespawnConfig(new LevelData.RespawnData(
                GlobalPos.of(level.dimension(), pos.above()), 0.0F, 0.0F), true), false);
    }

    /**
     * Does the same checks as setRespawnDuringDay but without the chat message, for callers that
     * already finished the bed interaction themselves.
     */
    public static void finishOriginalDayBedUse(ServerPlayer player, Level level,
            BlockHitResult hit) {
        if (level instanceof ServerLevel server
                && LEGACY_DIMENSION.applyAsInt(server) == 0 && server.isBrightOutside()
                && server.getBlockState(hit.getBlockPos()).is(BlockTags.BEDS))
            setOriginalForcedSpawn(server, hit.getBlockPos(), player);
    }

    /**
     * Breaking the mod's blackstone counts as mining stone for the vanilla story advancement, but
     * only once the story root is already complete.
     */
    private static void blackstoneAdvancement(BlockEvent.BreakEvent event) {
        if (event.getState().is(FuturePreservation.resolveBlock("blackstone"))
                && event.getPlayer() instanceof ServerPlayer player) {
            ServerAdvancementManager manager = player.level().getServer().getAdvancements();
            AdvancementHolder story =
                    manager.get(Identifier.parse("minecraft:story/root"));
            AdvancementHolder stone =
                    manager.get(Identifier.parse("minecraft:story/mine_stone"));
            // Either holder can be null if the advancement is not loaded, in which case nothing is
            // awarded.
            if (story != null && stone != null
                    && player.getAdvancements().getOrStartProgress(story).isDone()) {
                AdvancementProgress progress =
                        player.getAdvancements().getOrStartProgress(stone);
                // Awarding every remaining criterion completes mine_stone in one step; an already
                // finished advancement is left untouched.
                if (!progress.isDone()) for (String criterion : progress.getRemainingCriteria())
                    player.getAdvancements().award(stone, criterion);
            }
        }
    }

    public static CompoundTag data(BlockEntity entity) {
        // Returns the entity's own legacyData tag, so callers can modify it in place. Any other
        // entity, or null, yields a fresh empty tag whose changes go nowhere.
        return entity instanceof LegacyStateEntity state ? state.legacyData : new CompoundTag();
    }

    public static boolean owns(String name) {
        return OVERRIDES.has(name);
    }

    /**
     * The name must be a key in the overrides table, and spec must hold gameplay_push_reaction and
     * gameplay_replaceable. A missing entry or an unknown push reaction throws
     * IllegalArgumentException naming the block.
     */
    public static Block createBlock(String name, BlockBehaviour.Properties properties,
            JsonObject spec) {
        String factory = OVERRIDES.getAsJsonObject(name).get("custom_factory").getAsString();
        PushReaction reaction = switch (spec.get("gameplay_push_reaction").getAsString()) {
            case "NORMAL" -> PushReaction.PUSH_PULL;
            case "DESTROY" -> PushReaction.POPPED;
            case "BLOCK" -> PushReaction.IMMOVEABLE;
            case "IGNORE" -> PushReaction.IGNORE_ENTITY;
            case "PUSH_ONLY" -> PushReaction.PUSH;
            default -> throw new IllegalArgumentException(name);
        };
        // Properties are adjusted before any constructor runs, so every factory below sees the
        // push reaction and replaceable flag.
        properties.pushReaction(reaction);
        if (spec.get("gameplay_replaceable").getAsBoolean()) {
            properties.replaceable();
        }
        return switch (factory) {
            case "legacy_composter" -> new Composter(name, properties, spec);
            case "legacy_phase", "legacy_blast" -> new Phase(name, properties, spec);
            case "legacy_wall" -> new SmartWall(properties, spec);
            case "legacy_wall_flat" -> new FlatWall(name, properties, spec);
            case "legacy_ore" -> new Ore(name, properties);
            case "legacy_wither_rose" -> new Rose(properties);
            case "legacy_anchor" -> new Anchor(name, properties, spec);
            case "legacy_bell" -> new Bell(properties, spec);
            // Within the utility factory only soulfiretorch gets the torch subclass; every other
            // utility name uses the base class.
            case "legacy_utility" -> name.equals("soulfiretorch")
                    ? new LegacyUtilityBlock.Torch(properties, name, spec)
                    : new LegacyUtilityBlock(properties, name, spec);
            default -> throw new IllegalArgumentException(name + " / " + factory);
        };
    }

    private static JsonArray readGroups() {
        return readArray("/META-INF/future-procedures-composter.json");
    }

    /**
     * A missing resource makes requireNonNull throw; that failure and any parse error both become
     * an IllegalStateException, so the top-level JSON value must be an array.
     */
    private static JsonArray readArray(String resourceName) {
        try (InputStreamReader reader = new InputStreamReader(
                Objects.requireNonNull(LegacyGameplayBlocks.class.getResourceAsStream(resourceName)),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // A leading "@" names one of this mod's items; anything else is a registry id.
    private static Item resolvedItem(String value) {
        return value.startsWith("@")
                ? FuturePreservation.resolveItem(value.substring(1))
                : BuiltInRegistries.ITEM.getValue(Identifier.parse(value));
    }

    /**
     * Finds the first family containing item and accepts any member of it. Without a matching
     * family, only the exact item is accepted. Exactly one unit is removed from the first matching
     * non-empty slot in container order. If no slot matches, the inventory is left unchanged.
     */
    public static void consumeInventory(Player player, Item item) {
        Set<Item> equivalent = Set.of(item);
        for (JsonElement family : ITEM_FAMILIES) {
            Set<Item> candidate = new HashSet<>();
            for (JsonElement stored : family.getAsJsonArray())
                candidate.add(resolvedItem(stored.getAsString()));
            if (candidate.contains(item)) {
                equivalent = candidate;
                break;
            }
        }
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (equivalent.contains(stack.getItem()) && !stack.isEmpty()) {
                stack.shrink(1);
                player.getInventory().setChanged();
                return;
            }
        }
    }

    /**
     * The item spawns at the block's minimum corner rather than its centre, and cannot be picked
     * up for 10 ticks.
     */
    private static void drop(ServerLevel level, BlockPos pos, ItemStack stack) {
        ItemEntity item =
                new ItemEntity(level, pos.getX(), pos.getY(), pos.getZ(), stack);
        item.setPickUpDelay(10);
        level.addFreshEntity(item);
    }

    /**
     * Each else-if draws a fresh random number, so the outcomes chain. 3 with probability 0.25, 4
     * with 0.75 × 0.25 = 0.1875, 5 with 0.75 × 0.75 × 0.25 ≈ 0.14, otherwise 2 (≈ 0.42). The
     * result is never below 2.
     */
    public static int netherGoldProcedureCount(DoubleSupplier random) {
        int drops = 2;
        if (random.getAsDouble() < 0.25D) {
            drops++;
        } else if (random.getAsDouble() < 0.25D) {
            drops += 2;
        } else if (random.getAsDouble() < 0.25D) {
            drops += 3;
        }
        return drops;
    }

    /**
     * Returns 0 nine times in ten. Otherwise it returns at least 2, adds one more with chance 0.1,
     * and a fourth only if that third was added. For example, draws 0.05, 0.08, 0.5 give 3.
     */
    public static int gildedExplosionNuggets(DoubleSupplier random) {
        if (random.getAsDouble() >= 0.1D) {
            return 0;
        }
        int drops = 2;
        if (random.getAsDouble() < 0.1D) {
            drops++;
            if (random.getAsDouble() < 0.1D) {
                drops++;
            }
        }
        return drops;
    }

    /**
     * Each fill level is its own block. Compost advances by replacing the block at pos with the
     * next stage's block rather than changing a state property.
     */
    public static final class Composter extends LegacyDecorBlock {
        private final int stage;

        Composter(String name, BlockBehaviour.Properties properties,
                JsonObject spec) {
            super(properties, spec);
            // Stage number follows the "composter" prefix; the finished block is stage 8.
            this.stage = name.equals("composterfinished")
                    ? 8 : name.equals("composter") ? 0 : Integer.parseInt(name.substring(9));
        }

        public int originalStage() {
            return stage;
        }

        public void compost(ServerLevel level, BlockPos pos, Player player,
                DoubleSupplier random) {
            // A full composter (stage 8) ignores the held item. It always resets to the empty
            // composter and drops one bone meal.
            if (stage == 8) {
                level.setBlock(pos,
                        FuturePreservation.resolveBlock("composter").defaultBlockState(), Block.UPDATE_ALL);
                drop(level, pos, new ItemStack(Items.BONE_MEAL));
                return;
            }
            // Every group is checked in file order. Each accepted group consumes one item and gets
            // its own roll against the group's chance. With chance 0.3, a draw of 0.2 moves
            // composter3 to composter4, while 0.4 consumes the item with no change.
            for (JsonElement element : COMPOST) {
                JsonObject group = element.getAsJsonObject();
                // The held stack is re-read per group, so after consumeInventory shrinks it to
                // empty, later groups no longer match.
                ItemStack held = player.getMainHandItem();
                boolean accepted = false;
                for (JsonElement item : group.getAsJsonArray("items"))
                    if (held.is(resolvedItem(item.getAsString()))) {
                        accepted = true;
                        break;
                    }
                if (accepted) {
                    consumeInventory(player, held.getItem());
                    if (random.getAsDouble() < group.get("chance").getAsDouble()) {
                        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                                pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 30,
                                0.25D, 0.25D, 0.25D, 1.0D);
                        // Stage 7 advances to the finished block instead of a nonexistent
                        // composter8.
                        level.setBlock(pos, FuturePreservation.resolveBlock(
                                stage == 7 ? "composterfinished" : "composter" + (stage + 1))
                                .defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }

        /**
         * Only the server side runs the procedure, with Math.random as the source of draws. Both
         * sides report SUCCESS, so the interaction is consumed either way.
         */
        private InteractionResult use(Level level, BlockPos pos, Player player) {
            if (level instanceof ServerLevel server)
                compost(server, pos, player, Math::random);
            return InteractionResult.SUCCESS;
        }

        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            return use(level, pos, player);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                Player player, BlockHitResult hit) {
            return use(level, pos, player);
        }
    }

    /**
     * Covers the mod's ore names. Only nethergoldore is the gold variant; any other name takes the
     * gilded explosion path.
     */
    public static final class Ore extends Block {
        private final boolean gold;

        Ore(String name, BlockBehaviour.Properties properties) {
            super(properties.requiresCorrectToolForDrops());
            this.gold = name.equals("nethergoldore");
        }

        protected List<ItemStack> getDrops(BlockState state,
                LootParams.Builder params) {
            return gold ? List.of(new ItemStack(Items.GOLD_NUGGET, 3)) : List.of();
        }

        @Override
        public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos,
                Player player, boolean willHarvest, FluidState fluid) {
            boolean removed = super.onDestroyedByPlayer(state, level, pos, player, willHarvest,
                    fluid);
            // Mining on the server adds netherGoldProcedureCount nuggets, two to five, as separate
            // item entities on top of the loot from getDrops.
            if (gold && level instanceof ServerLevel server) {
                int drops = netherGoldProcedureCount(Math::random);
                while (drops-- > 0)
                    drop(server, pos, new ItemStack(Items.GOLD_NUGGET));
            }
            return removed;
        }

        @Override
        public void wasExploded(ServerLevel level, BlockPos pos,
                Explosion explosion) {
            super.wasExploded(level, pos, explosion);
            // Gold ore always yields nuggets, since netherGoldProcedureCount never returns 0. The
            // other ore drops itself as a block item whenever the gilded roll returns 0, otherwise
            // 2 to 4 nuggets.
            int nuggets = gold ? netherGoldProcedureCount(Math::random)
                    : gildedExplosionNuggets(Math::random);
            if (nuggets == 0)
                drop(level, pos, new ItemStack(this));
            else
                for (int index = 0; index < nuggets; index++)
                    drop(level, pos, new ItemStack(Items.GOLD_NUGGET));
        }
    }

    public static final class Rose extends FlowerBlock {
        Rose(BlockBehaviour.Properties properties) {
            // noCollision lets entities walk into the block, which is what makes entityInside
            // fire.
            super(MobEffects.WITHER, 1.0F, properties.noCollision());
        }

        protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                InsideBlockEffectApplier effects, boolean firstStep) {
            // Every tick a living entity stands inside, Wither at amplifier 1 is reapplied for 20
            // ticks, so the effect lasts only while contact continues.
            if (entity instanceof LivingEntity living) {
                living.addEffect(new MobEffectInstance(MobEffects.WITHER, 20, 1));
            }
        }
    }

    public static final class SmartWall extends WallBlock {
        /**
         * spec is accepted for the factory signature but not read.
         */
        SmartWall(BlockBehaviour.Properties properties, JsonObject spec) {
            super(properties);
        }

        @Override
        protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor,
                Orientation orientation, boolean movedByPiston) {
            // The vanilla wall connection update runs first; the procedure then works from the
            // resulting state on the server only.
            super.neighborChanged(state, level, pos, neighbor, orientation, movedByPiston);
            if (level instanceof ServerLevel server) {
                OriginalPhaseProcedures.SmartWallsPro(server, pos.getX(), pos.getY(), pos.getZ());
            }
        }
    }

    public static final class FlatWall extends LegacyDecorBlock {
        private final String name;

        FlatWall(String name, BlockBehaviour.Properties properties,
                JsonObject spec) {
            super(properties, spec);
            this.name = name;
        }

        @Override
        protected void neighborChanged(BlockState state, Level level, BlockPos pos,
                Block neighbor, Orientation orientation, boolean movedByPiston) {
            super.neighborChanged(state, level, pos, neighbor, orientation, movedByPiston);
            if (level instanceof ServerLevel server) {
                OriginalPhaseProcedures.StoneBrickWallSmartOff(server, pos.getX(), pos.getY(),
                        pos.getZ());
            }
        }

        /**
         * Smooth variants drop their connecting wall item. The four special names are mapped
         * explicitly. Other names replace "wallsmooth" with "wall", so "stonebrickwallsmooth"
         * drops "stonebrickwall".
         */
        protected List<ItemStack> getDrops(BlockState state,
                LootParams.Builder params) {
            String drop = switch (name) {
                case "test" -> "blackstonewall";
                case "mossystonebricksmooth" -> "mossystonebrickwall";
                case "cobblestonewallsmooth" -> "cobblestonewallsmart";
                case "mossycobblestonewallsmooth" -> "mossycobblestonewallsmart";
                default -> name.replace("wallsmooth", "wall");
            };
            return List.of(new ItemStack(FuturePreservation.resolveItem(drop)));
        }
    }

    /**
     * One class serves every scaffolding variant and the blast furnace. Each instance branches on
     * its stored name for collision, drops, interaction and the procedure run on place, neighbour
     * change and tick.
     */
    public static final class Phase extends LegacyDecorBlock implements EntityBlock {
        private final String name;

        Phase(String name, BlockBehaviour.Properties properties, JsonObject spec) {
            super(properties, spec);
            this.name = name;
        }

        public String originalId() {
            return name;
        }

        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new LegacyStateEntity(pos, state);
        }

        public boolean isLadder(BlockState state, LevelReader level, BlockPos pos,
                LivingEntity entity) {
            // Every variant except the blast furnace can be climbed like a ladder.
            return !name.equals("blastfurnace");
        }

        @Override
        protected VoxelShape getCollisionShape(BlockState state,
                BlockGetter level, BlockPos pos,
                CollisionContext context) {
            // Only the falling unstable scaffolding has no collision box; the rest keep the parent
            // shape.
            return name.equals("scaffoldingunstablefall")
                    ? Shapes.empty()
                    : super.getCollisionShape(state, level, pos, context);
        }

        protected List<ItemStack> getDrops(BlockState state,
                LootParams.Builder params) {
            // Every scaffolding variant drops plain scaffolding; the blast furnace drops its own
            // item.
            return List.of(new ItemStack(FuturePreservation.resolveItem(
                    name.equals("blastfurnace") ? name : "scaffolding")));
        }

        /**
         * place is true only from onPlace and false from neighbour changes and scheduled ticks.
         * Names with no case, and the solid or falling variants on placement, do nothing.
         */
        private void dispatch(ServerLevel level, BlockPos pos, boolean place) {
            int x = pos.getX(), y = pos.getY(), z = pos.getZ();
            switch (name) {
                case "scaffolding" -> {
                    if (place) {
                        OriginalPhaseProcedures.ScaffoldingPlaced(level, x, y, z);
                    } else {
                        OriginalPhaseProcedures.ScaffoldingChange(level, x, y, z);
                    }
                }
                case "scaffoldingsolid" -> {
                    if (!place) {
                        OriginalPhaseProcedures.ScaffoldingChange(level, x, y, z);
                    }
                }
                case "scaffoldingunstable", "scaffoldingsolidunstable" -> {
                    if (place) {
                        OriginalPhaseProcedures.UnstableScaffoldingPlace(level, x, y, z);
                    } else {
                        OriginalPhaseProcedures.UnstableScaffoldingChange2(level, x, y, z);
                    }
                }
                case "scaffoldingunstablefall" -> {
                    if (!place) {
                        OriginalPhaseProcedures.ScaffoldingUnstableOffFall(level, x, y, z);
                    }
                }
                case "blastfurnace" -> {
                    // The blast furnace advances only through scheduled ticks, and only when its
                    // block entity is present.
                    if (!place && level.getBlockEntity(pos) instanceof LegacyStateEntity state) {
                        state.originalBlastTick();
                    }
                }
            }
        }

        @Override
        protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old,
                boolean movedByPiston) {
            super.onPlace(state, level, pos, old, movedByPiston);
            // Skipping same-block replacements keeps a block from starting a second
            // self-rescheduling tick chain when only its state changes.
            if (level instanceof ServerLevel server && old.getBlock() != this) {
                // Blast furnaces tick every 100 game ticks, all scaffolding every 3.
                level.scheduleTick(pos, this, name.equals("blastfurnace") ? 100 : 3);
                dispatch(server, pos, true);
            }
        }

        @Override
        protected void neighborChanged(BlockState state, Level level, BlockPos pos,
                Block neighbor, Orientation orientation, boolean movedByPiston) {
            super.neighborChanged(state, level, pos, neighbor, orientation,
                    movedByPiston);
            // The blast furnace reacts only to its own timer, never to neighbours.
            if (!name.equals("blastfurnace") && level instanceof ServerLevel server) {
                dispatch(server, pos, false);
            }
        }

        protected void tick(BlockState state, ServerLevel level, BlockPos pos,
                RandomSource random) {
            // A falling unstable scaffolding with free space below becomes a falling block entity.
            // The Y check keeps this within the world's minimum height.
            if (name.equals("scaffoldingunstablefall")
                    && FallingBlock.isFree(level.getBlockState(pos.below()))
                    && pos.getY() >= level.getMinY()) {
                FallingBlockEntity.fall(level, pos, state);
            }
            // The procedure still runs after a fall starts, and the tick is always rescheduled, so
            // each placed block keeps a continuous timer.
            dispatch(level, pos, false);
            level.scheduleTick(pos, this, name.equals("blastfurnace") ? 100 : 3);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                Player player, BlockHitResult hit) {
            // The blast furnace swallows every interaction with SUCCESS without opening anything;
            // scaffolding defers to the parent behaviour.
            return name.equals("blastfurnace") ? InteractionResult.SUCCESS
                    : super.useWithoutItem(state, level, pos, player, hit);
        }

        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            return name.equals("blastfurnace") ? InteractionResult.SUCCESS
                    : super.useItemOn(stack, state, level, pos, player, hand, hit);
        }

        protected boolean hasAnalogOutputSignal(BlockState state) {
            return true;
        }

        protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos,
                Direction direction) {
            // Comparator output comes from the block entity's contents via the container signal
            // helper; without that entity the signal is 0.
            return level.getBlockEntity(pos) instanceof LegacyStateEntity entity
                    ? AbstractContainerMenu.getRedstoneSignalFromContainer(entity) : 0;
        }
    }

    public static final class Anchor extends LegacyDecorBlock {
        private final int charges;

        Anchor(String name, BlockBehaviour.Properties properties,
                JsonObject spec) {
            super(properties, spec);
            // "respawnanchorlevel" is 18 characters, so "respawnanchorlevel3" gives 3 charges; the
            // base anchor has 0.
            this.charges = name.equals("respawnanchor") ? 0 : Integer
                    .parseInt(name.substring("respawnanchorlevel".length()));
        }

        public int originalCharges() {
            return charges;
        }

        private InteractionResult use(Level level, BlockPos pos,
                Player player) {
            if (level instanceof ServerLevel server) {
                int dimension = LEGACY_DIMENSION.applyAsInt(server);
                // The glowstone check is on the main hand only, but consumeInventory may remove an
                // equivalent family item from any slot.
                if (player.getMainHandItem().is(Blocks.GLOWSTONE.asItem())) {
                    consumeInventory(player, Blocks.GLOWSTONE.asItem());
                    // In the Nether each glowstone raises the charge by one up to 4. At 4 the
                    // glowstone is still consumed with no change.
                    if (dimension == -1) {
                        if (charges < 4) {
                            level.setBlock(pos, FuturePreservation
                                    .resolveBlock("respawnanchorlevel" + (charges + 1))
                                    .defaultBlockState(), Block.UPDATE_ALL);
                        }
                    } else {
                        // Outside the Nether the anchor is cleared first and then a power 5
                        // explosion with fire is triggered at its corner position.
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                        level.explode(null, pos.getX(), pos.getY(), pos.getZ(), 5.0F, true,
                                Level.ExplosionInteraction.BLOCK);
                    }
                } else if (dimension == 664564 && charges >= 1 && charges <= 3) {
                    LegacyAnchorData.setOriginalCoordinates(server, pos);
                    if (player instanceof ServerPlayer serverPlayer) {
                        serverPlayer.sendSystemMessage(Component.literal("Spawn point set"),
                                false);
                    }
                }
            }
            return InteractionResult.SUCCESS;
        }

        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            return use(level, pos, player);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                Player player, BlockHitResult hit) {
            return use(level, pos, player);
        }
    }

    public static final class Bell extends LegacyDecorBlock {
        Bell(BlockBehaviour.Properties properties, JsonObject spec) {
            super(properties, spec);
        }

        private InteractionResult ring(Level level, BlockPos pos) {
            // The sound is resolved by id on every ring; if it is not registered, the bell stays
            // silent but still reports SUCCESS.
            SoundEvent sound = BuiltInRegistries.SOUND_EVENT
                    .getValue(Identifier.parse("futureminecraf:activatebell"));
            if (sound != null) {
                // A null player means the sound is sent to every nearby listener, including
                // whoever rang it.
                level.playSound(null, pos, sound, SoundSource.NEUTRAL, 1.0F, 1.0F);
            }
            return InteractionResult.SUCCESS;
        }

        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            return ring(level, pos);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                Player player, BlockHitResult hit) {
            return ring(level, pos);
        }
    }
}
