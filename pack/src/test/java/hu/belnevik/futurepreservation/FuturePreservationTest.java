/*
 * Drives a running game server through real player actions to check the legacy "future" content:
 * registry lookups, block and item use, drops, furnace fuel, procedure runs counted by
 * LegacyWorldgen, and worldgen codecs. Each test joins a fresh player, gives it its own build site
 * away from the other tests, and leaves in teardown, so tests share only the server and its level.
 * Helpers resolve blocks and items by short ids, right-click a block's top face, and collect
 * dropped item entities near a position. Blocks are set with flag 3, so neighbour updates run and
 * clients are told before the action under test.
 */
package hu.belnevik.futurepreservation;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import java.util.List;
import com.mojang.serialization.JsonOps;
import hu.belnevik.futurepreservation.trident.LegacyTridentItem;
import hu.belnevik.futurepreservation.trident.LegacyTridentProjectile;
import hu.belnevik.futurepreservation.worldgen.LegacyWorldgen;
import hu.belnevik.futurepreservation.worldgen.OriginalStructureFeature;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testing.Game;

class FuturePreservationTest {
    /**
     * Counts the tests run so far. It is static because JUnit Jupiter builds a new test instance
     * per test, so only a static field carries the count from one test to the next.
     */
    private static int arena;
    private ServerPlayer player;
    private ServerLevel level;
    private BlockPos base;

    @BeforeEach
    void join() {
        player = Game.join("Preserver");
        level = Game.level();
        // Each test's base steps 40 blocks east: the first lands at x 3000, the second at 3040,
        // the third at 3080, so blocks and drops left by one test stay outside the next one's
        // five-block drop search box.
        base = new BlockPos(3000 + 40 * arena++, 100, 0);
        // Stands the player one block above base height and 2.5 blocks north of the base column,
        // close enough to click the blocks the tests set up.
        player.teleportTo(base.getX() + 0.5, base.getY() + 1, base.getZ() - 2.5);
    }

    @AfterEach
    void leave() {
        Game.leave(player);
    }

    /**
     * Ids go through FuturePreservation's own lookup, so a test can name a legacy id such as
     * "oldsmithingtable" or a mapped one such as "basalt" without a namespace.
     */
    private static Block block(String id) { return FuturePreservation.resolveBlock(id); }

    private static Item item(String id) { return FuturePreservation.resolveItem(id); }

    /** The player right-clicks the top face of the block at pos with the stack in the main hand. */
    private void useOn(BlockPos pos, ItemStack stack) {
        // Putting the stack in the hand lets tests read the player's main-hand item afterwards, as
        // the fire-charge and poppy checks do, and it is the same object whose count or damage
        // they assert.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit is at the block centre on the UP face with inside false, so a placed block goes
        // into the space above pos, as the stone placed on the campfire shows.
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private List<ItemEntity> drops(BlockPos pos, Item item) {
        // new AABB(pos) is the one-block cube, and inflating it by 2 gives a 5 by 5 by 5 box. Only
        // item entities holding the given item are returned, so each entity counts once whatever
        // its stack size.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2.0), e -> e.getItem().is(item));
    }

    @Test
    void crosswalkRowsBecomeBlocksAndItemsInTheFutureTab() {
        // The full namespaced id and the short helper must agree: the old smithing table, jigsaw
        // and trident resolve to the legacy classes, while basalt resolves to the vanilla block
        // itself.
        assertInstanceOf(LegacySmithingBlock.class, BuiltInRegistries.BLOCK.getValue(Identifier.parse("futureminecraf:oldsmithingtable")));
        assertInstanceOf(LegacyDecorBlock.class, block("jigsaw"));
        assertInstanceOf(LegacyTridentItem.class, item("trident"));
        assertSame(Blocks.BASALT, block("basalt"));
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.parse("futureminecraf:future_versions"));
        assertEquals("Future Minecraft", tab.getDisplayName().getString());
        // The tab's display list is filled only by buildContents, so it runs before
        // getDisplayItems is read.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        List<Item> shown = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
        assertTrue(shown.containsAll(List.of(item("oldsmithingtable"), item("trident"), item("netheritesword"))));
        // The tab lists no air, and comparing the list's size with the size of a HashSet built
        // from it proves that no item appears twice.
        assertFalse(shown.contains(Items.AIR));
        assertEquals(shown.size(), new java.util.HashSet<>(shown).size());
    }

    @Test
    void anAxeStripsStemsAndWoodIntoTheirStrippedForms() {
        // A crimson stem with a diamond axe and oak wood with an iron axe cover both a stem and a
        // wood block, with two axe tiers.
        level.setBlock(base, Blocks.CRIMSON_STEM.defaultBlockState(), 3);
        useOn(base, new ItemStack(Items.DIAMOND_AXE));
        assertTrue(level.getBlockState(base).is(Blocks.STRIPPED_CRIMSON_STEM));
        level.setBlock(base, Blocks.OAK_WOOD.defaultBlockState(), 3);
        useOn(base, new ItemStack(Items.IRON_AXE));
        assertTrue(level.getBlockState(base).is(Blocks.STRIPPED_OAK_WOOD));
    }

    @Test
    void decorBlocksFaceAndTakeTheirShapeFromTheRow() {
        BlockState state = block("stonecutter").defaultBlockState();
        // The stonecutter's outline reaches 9/16 of a block high, checked to within 1e-9.
        assertEquals(9.0 / 16.0, state.getShape(level, base).bounds().maxY, 1e-9);
        // Rotating the default state clockwise by 90 degrees gives EAST, which is what a default
        // facing of NORTH turns into.
        assertEquals(Direction.EAST, state.rotate(net.minecraft.world.level.block.Rotation.CLOCKWISE_90).getValue(LegacyDecorBlock.FACING));
        level.setBlock(base.below(), Blocks.STONE.defaultBlockState(), 3);
        // Yaw 0 looks south (+z). Using the item on top of the stone below base puts the
        // stonecutter at base, and it ends facing NORTH, back toward the player.
        player.setYRot(0.0F);
        useOn(base.below(), new ItemStack(item("stonecutter")));
        assertEquals(Direction.NORTH, level.getBlockState(base).getValue(LegacyDecorBlock.FACING));
    }

    @Test
    void oldSmithingTableUpgradesDiamondGearWithTheLegacyIngot() {
        level.setBlock(base, block("oldsmithingtable").defaultBlockState(), 3);
        // An empty-hand click on the table opens its LegacySmithingMenu.
        useOn(base, ItemStack.EMPTY);
        assertInstanceOf(LegacySmithingMenu.class, player.containerMenu);
        LegacySmithingEntity table = (LegacySmithingEntity) level.getBlockEntity(base);
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        // With damage set to 37, the later zero-damage check shows that the upgrade does not carry
        // the sword's wear over.
        sword.setDamageValue(37);
        table.setItem(0, sword);
        // Two ingots go in, so the count left afterwards shows that one upgrade uses one ingot.
        table.setItem(1, new ItemStack(item("netheriteingot"), 2));
        assertTrue(table.getItem(1).is(Items.NETHERITE_INGOT), "the legacy ingot is built as the vanilla one");
        // The upgrade happens on the block entity's tick, not when the items are inserted, so one
        // server tick must pass before slot 2 is read.
        Game.tick(1);
        // After that tick, slot 2 holds a netherite sword, slot 0 is emptied and slot 1 drops from
        // 2 ingots to 1.
        assertTrue(table.getItem(2).is(item("netheritesword")));
        assertEquals(0, table.getItem(2).getDamageValue());
        assertTrue(table.getItem(0).isEmpty());
        assertEquals(1, table.getItem(1).getCount());
        table.setItem(0, new ItemStack(Items.IRON_INGOT));
        Game.tick(1);
        assertTrue(table.getItem(0).is(Items.IRON_INGOT), "not diamond gear: nothing happens");
        // Replacing the table with air through setBlock still spills its slots: the sword from
        // slot 2 turns up as one item entity near base.
        level.setBlock(base, Blocks.AIR.defaultBlockState(), 3);
        assertEquals(1, drops(base, item("netheritesword")).size(), "the slots drop when the table goes");
    }

    @Test
    void campfiresLightGoOutAndBurn() {
        // Lit and unlit campfires are two separate blocks, and lighting or putting one out swaps
        // the block rather than changing a property.
        Block unlit = block("unlitcampfire"), lit = block("campfire");
        level.setBlock(base, unlit.defaultBlockState(), 3);
        ItemStack flint = new ItemStack(Items.FLINT_AND_STEEL);
        useOn(base, flint);
        assertTrue(level.getBlockState(base).is(lit));
        // The lit campfire emits light level 15, the maximum.
        assertEquals(15, level.getBlockState(base).getLightEmission());
        // A zombie that is created but never added to the level is enough for stepOn, which must
        // take exactly 1 health from it.
        var cow = net.minecraft.world.entity.EntityType.ZOMBIE.create(level, net.minecraft.world.entity.EntitySpawnReason.COMMAND);
        float health = cow.getHealth();
        lit.stepOn(level, base, level.getBlockState(base), cow);
        assertEquals(health - 1.0F, cow.getHealth(), 1e-6);
        // A shovel used on the lit campfire swaps it back to the unlit block.
        useOn(base, new ItemStack(Items.DIAMOND_SHOVEL));
        assertTrue(level.getBlockState(base).is(unlit));
        useOn(base, new ItemStack(Items.FIRE_CHARGE, 3));
        assertTrue(level.getBlockState(base).is(lit));
        assertEquals(2, player.getMainHandItem().getCount(), "one fire charge is used");
        // Setting water above fires the neighbour update that turns the campfire to its unlit
        // block at once, with no tick.
        level.setBlock(base.above(), Blocks.WATER.defaultBlockState(), 3);
        assertTrue(level.getBlockState(base).is(unlit), "water above puts it out");
    }

    @Test
    void aBlockCanBePlacedAgainstACampfire() {
        level.setBlock(base, block("unlitcampfire").defaultBlockState(), 3);
        // Stone used on the unlit campfire's top face is placed above it, and the campfire itself
        // is unchanged.
        useOn(base, new ItemStack(Items.STONE));
        assertTrue(level.getBlockState(base).is(block("unlitcampfire")));
        assertTrue(level.getBlockState(base.above()).is(Blocks.STONE), "an unrelated item does its own use");
    }

    @Test
    void axesStripLogsAndShearsCarvePumpkins() {
        level.setBlock(base, Blocks.OAK_LOG.defaultBlockState(), 3);
        ItemStack axe = new ItemStack(Items.DIAMOND_AXE);
        // Stripping the upright log leaves the axe's damage at 0, so it costs no durability.
        useOn(base, axe);
        assertSame(Blocks.STRIPPED_OAK_LOG, level.getBlockState(base).getBlock());
        assertEquals(0, axe.getDamageValue());
        // An X-axis log lies east to west, and the same axe leaves it unstripped.
        level.setBlock(base, Blocks.OAK_LOG.defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.X), 3);
        useOn(base, axe);
        assertSame(Blocks.OAK_LOG, level.getBlockState(base).getBlock(), "only upright logs");
        // Three blocks east keeps the pumpkin's drop box apart from the log at base. Shears must
        // carve it and leave four separate seed item entities.
        BlockPos pumpkin = base.east(3);
        level.setBlock(pumpkin, Blocks.PUMPKIN.defaultBlockState(), 3);
        useOn(pumpkin, new ItemStack(Items.SHEARS));
        assertTrue(level.getBlockState(pumpkin).is(Blocks.CARVED_PUMPKIN));
        assertEquals(4, drops(pumpkin, Items.PUMPKIN_SEEDS).size());
    }

    @Test
    void driedKelpBlockBurnsForTheLegacyTime() throws Exception {
        level.setBlock(base, Blocks.FURNACE.defaultBlockState(), 3);
        AbstractFurnaceBlockEntity furnace = (AbstractFurnaceBlockEntity) level.getBlockEntity(base);
        // The test reaches getBurnDuration by reflection with its (ServerLevel, ItemStack)
        // signature and makes it accessible before invoking it on this furnace.
        var burnDuration = AbstractFurnaceBlockEntity.class.getDeclaredMethod("getBurnDuration", ServerLevel.class, ItemStack.class);
        burnDuration.setAccessible(true);
        // A dried kelp block burns for 4000 ticks and the old smithing table for 300, and fuel
        // slot 1 accepts the kelp block.
        assertEquals(4000, burnDuration.invoke(furnace, level, new ItemStack(Items.DRIED_KELP_BLOCK)));
        assertEquals(300, burnDuration.invoke(furnace, level, new ItemStack(item("oldsmithingtable"))));
        assertTrue(furnace.canPlaceItem(1, new ItemStack(Items.DRIED_KELP_BLOCK)));
    }

    @Test
    void leavesSometimesDropASticksWhenBroken() {
        // Stick drops are random, so leaves are placed and broken up to 200 times, stopping at the
        // first break that yields a stick. The test fails only if none of the 200 breaks do.
        int sticks = 0;
        for (int i = 0; i < 200 && sticks == 0; i++) {
            level.setBlock(base, Blocks.OAK_LEAVES.defaultBlockState(), 3);
            // destroyBlock runs a full player break, loot included, and must report that the block
            // was removed.
            assertTrue(player.gameMode.destroyBlock(base));
            sticks = drops(base, Items.STICK).size();
        }
        assertTrue(sticks > 0);
    }

    @Test
    void fireLitOnSoulSoilBecomesSoulFire() {
        level.setBlock(base, block("soulsoil").defaultBlockState(), 3);
        // Fire lit on soul soil's top face appears as soul fire in the block above.
        useOn(base, new ItemStack(Items.FLINT_AND_STEEL));
        assertTrue(level.getBlockState(base.above()).is(block("soulfire")));
        // The same flint and steel on stone three blocks east gives ordinary fire.
        level.setBlock(base.east(3), Blocks.STONE.defaultBlockState(), 3);
        useOn(base.east(3), new ItemStack(Items.FLINT_AND_STEEL));
        assertTrue(level.getBlockState(base.east(3).above()).is(Blocks.FIRE), "plain fire elsewhere");
        // Clearing the soul soil updates the block above, and the soul fire is gone at once.
        level.setBlock(base, Blocks.AIR.defaultBlockState(), 3);
        assertTrue(level.getBlockState(base.above()).isAir(), "soul fire needs something next to it");
    }

    @Test
    void usingABedInTheDaySetsTheRespawnPoint() {
        // Day time 6000 is midday, when vanilla refuses sleep, so the bed use can only set the
        // respawn point.
        level.setDayTime(6000L);
        level.setBlock(base, Blocks.RED_BED.defaultBlockState(), 3);
        useOn(base, ItemStack.EMPTY);
        // The respawn point is stored as the block above the bed's own position.
        assertEquals(base.above(), player.getRespawnConfig().respawnData().pos());
        assertTrue(player.receivedMessages().stream().anyMatch(m -> m.getString().equals("Respawn point set")));
    }

    @Test
    void theLegacyTridentIsThrownAndComesBackAsAnItem() {
        // With yaw and pitch 0 the player looks straight along +z, so the stone eight blocks ahead
        // at eye height stands in the throw's path.
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        BlockPos wall = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ() + 8);
        level.setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        ItemStack trident = new ItemStack(item("trident"));
        // The trident goes into hotbar slot 0, which is then selected so it is the held stack.
        // Game.use starts the charge and releaseUsingItem throws it.
        player.getInventory().setItem(0, trident);
        player.getInventory().setSelectedSlot(0);
        Game.use(player, trident);
        assertTrue(player.isUsingItem());
        player.releaseUsingItem();
        assertTrue(trident.isEmpty(), "a survival throw uses the trident");
        // Exactly one LegacyTridentProjectile may be found within 12 blocks of the wall, and it
        // moves at 2.0 blocks per tick.
        var shots = level.getEntitiesOfClass(LegacyTridentProjectile.class, new AABB(wall).inflate(12.0));
        assertEquals(1, shots.size());
        assertEquals(2.0, shots.get(0).getDeltaMovement().length(), 1e-6);
        // At 2 blocks per tick, ten ticks cover the eight blocks to the wall. By then the
        // projectile is removed, and one trident item lies near the wall.
        Game.tick(10);
        assertTrue(shots.get(0).isRemoved());
        assertEquals(1, drops(wall, item("trident")).size());
        // This stack is never put in the inventory, which holds no trident any more because the
        // thrown one was used up.
        ItemStack offhand = new ItemStack(item("trident"));
        assertFalse(((LegacyTridentItem) item("trident")).releaseUsing(offhand, level, player, 72000), "no trident in the inventory to throw");
    }

    @Test
    void bonemealOnNetherrackByNyliumRunsTheGlobalRightClickProcedure() {
        // The counter is read before the action and compared after, so procedure runs from earlier
        // tests do not matter.
        long before = LegacyWorldgen.invocationCount("ProcedureWarpedBonemealNylium");
        level.setBlock(base, Blocks.NETHERRACK.defaultBlockState(), 3);
        // Bone meal on netherrack beside warped nylium must run the warped bone-meal procedure
        // exactly once.
        level.setBlock(base.east(), block("warpednylium").defaultBlockState(), 3);
        useOn(base, new ItemStack(Items.BONE_MEAL, 4));
        assertEquals(before + 1, LegacyWorldgen.invocationCount("ProcedureWarpedBonemealNylium"));
        // The procedure runs as a structure-authority risk origin (FutureProcedureOrigin, AbyssalRiskWrites);
        // its writes need a complete certificate, which the pinned catalogue never gives on this build.
        assertTrue(level.getBlockState(base).is(Blocks.NETHERRACK));
    }

    @Test
    void worldgenBlocksRunTheirHookedProceduresOnTicksAndNeighbourChanges() {
        long nylium = LegacyWorldgen.invocationCount("ProcedureNyliumBlockAbovePro");
        long fungus = LegacyWorldgen.invocationCount("ProcedureFungiCheckBlock");
        level.setBlock(base, block("crimsonnylium").defaultBlockState(), 3);
        // The nylium reports that it ticks randomly, so the test calls randomTick directly instead
        // of waiting for the game to pick the block.
        assertTrue(level.getBlockState(base).isRandomlyTicking());
        level.getBlockState(base).randomTick(level, base, level.getRandom());
        assertEquals(nylium + 1, LegacyWorldgen.invocationCount("ProcedureNyliumBlockAbovePro"));
        assertTrue(level.getBlockState(base).is(block("crimsonnylium")), "uncovered nylium stays");
        // Putting fungi on top and then replacing the nylium below with stone fires a neighbour
        // change on the fungi, which runs the fungi check once.
        level.setBlock(base.above(), block("crimsonfungi").defaultBlockState(), 3);
        level.setBlock(base, Blocks.STONE.defaultBlockState(), 3);
        assertEquals(fungus + 1, LegacyWorldgen.invocationCount("ProcedureFungiCheckBlock"));
        // The fungus would break off the stone, but procedure writes wait for the structure authority's certificate.
        assertTrue(level.getBlockState(base.above()).is(block("crimsonfungi")));
    }

    @Test
    void nyliumSoulSoilAndFungusProceduresRunPastEveryBlockTheyName() {
        long nylium = LegacyWorldgen.invocationCount("ProcedureNyliumBlockAbovePro");
        level.setBlock(base, block("warpednylium").defaultBlockState(), 3);
        // A lantern, a trapdoor and stone go above the nylium in turn, with one random tick for
        // each, so the count must rise by exactly three.
        for (Block above : List.of(block("lantern"), block("acaciatrapdoor"), Blocks.STONE)) {
            level.setBlock(base.above(), above.defaultBlockState(), 3);
            level.getBlockState(base).randomTick(level, base, level.getRandom());
            // A lantern or trapdoor spares the nylium; under stone the procedure writes netherrack, refused by the pin.
            assertTrue(level.getBlockState(base).is(block("warpednylium")));
        }
        assertEquals(nylium + 3, LegacyWorldgen.invocationCount("ProcedureNyliumBlockAbovePro"));
        BlockPos soil = base.east(4);
        level.setBlock(soil, block("soulsoil").defaultBlockState(), 3);
        // Lava above the soul soil with blue ice beside the lava is the setup in which the
        // soul-soil procedure writes basalt.
        level.setBlock(soil.above(), Blocks.LAVA.defaultBlockState(), 3);
        level.setBlock(soil.above().east(), block("blueice").defaultBlockState(), 3);
        level.getBlockState(soil).randomTick(level, soil, level.getRandom());
        assertTrue(level.getBlockState(soil.above()).is(Blocks.LAVA), "the basalt write waits for the certificate");
        long fungus = LegacyWorldgen.invocationCount("ProcedureFungiGrowth");
        BlockPos spawn = base.south(4);
        // Within ten ticks of being placed, the fungi spawn block must run its growth procedure
        // exactly once.
        level.setBlock(spawn, block("fungispawn").defaultBlockState(), 3);
        Game.tick(10);
        assertEquals(fungus + 1, LegacyWorldgen.invocationCount("ProcedureFungiGrowth"));
        assertTrue(level.getBlockState(spawn.above()).isAir(), "stem, wart and shroomlight writes wait for the certificate");
        level.setBlock(spawn, Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void slowFallingStopsFallDamageBuildUp() {
        // The effect and the potion share the slowfall id, and the potion's first effect lasts
        // 3600 ticks.
        var effect = BuiltInRegistries.MOB_EFFECT.get(Identifier.parse("futureminecraf:slowfall")).orElseThrow();
        var potion = BuiltInRegistries.POTION.getValue(Identifier.parse("futureminecraf:slowfall"));
        assertEquals(3600, potion.getEffects().get(0).getDuration());
        // With the effect on for 100 ticks, one tick is enough to clear a 12-block fall distance
        // to 0.
        player.addEffect(new MobEffectInstance(effect, 100));
        player.fallDistance = 12.0;
        Game.tick(1);
        assertEquals(0.0, player.fallDistance);
    }

    @Test
    void aComposterFillsFromCakesAndCarrotsAndGivesBoneMealWhenFinished() {
        level.setBlock(base, block("composter").defaultBlockState(), 3);
        // A poppy is refused, so the single poppy stays in the hand.
        useOn(base, new ItemStack(Items.POPPY));
        assertEquals(1, player.getMainHandItem().getCount(), "poppies are no compost");
        useOn(base, ItemStack.EMPTY);
        assertTrue(level.getBlockState(base).is(block("composter")), "an empty hand is no compost");
        ItemStack cakes = new ItemStack(Items.CAKE, 64);
        // The same cake stack is clicked in, one use at a time, until the block becomes the
        // finished composter or 64 uses have passed.
        for (int i = 0; i < 64 && !level.getBlockState(base).is(block("composterfinished")); i++) useOn(base, cakes);
        assertTrue(level.getBlockState(base).is(block("composterfinished")));
        // Ending with at most 56 of the 64 cakes means at least eight were used up.
        assertTrue(cakes.getCount() <= 56, "each stage takes at least one cake");
        // An empty-hand click on the finished composter turns it back into the empty composter and
        // drops one bone meal entity.
        useOn(base, ItemStack.EMPTY);
        assertTrue(level.getBlockState(base).is(block("composter")));
        assertEquals(1, drops(base, Items.BONE_MEAL).size());
        ItemStack carrots = new ItemStack(Items.CARROT, 64);
        // Carrots go in until the block leaves the empty state, and it must land on composter1,
        // the first fill stage.
        for (int i = 0; i < 64 && level.getBlockState(base).is(block("composter")); i++) useOn(base, carrots);
        assertTrue(level.getBlockState(base).is(block("composter1")), "carrots compost");
    }

    @Test
    void glowstoneChargesAnAnchorInTheNetherAndBlowsItUpElsewhere() {
        // The anchor is set in the nether level and useItemOn is called on that level directly,
        // because useOn works on the test's overworld level.
        ServerLevel nether = Game.server().getLevel(net.minecraft.world.level.Level.NETHER);
        nether.setBlock(base, block("respawnanchorlevel0").defaultBlockState(), 3);
        ItemStack glowstone = new ItemStack(Items.GLOWSTONE, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, glowstone);
        player.gameMode.useItemOn(player, nether, glowstone, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(base), Direction.UP, base, false));
        // Charging in the nether raises the anchor from level 0 to level 1 and uses one of the two
        // glowstone.
        assertTrue(nether.getBlockState(base).is(block("respawnanchorlevel1")));
        assertEquals(1, glowstone.getCount());
        // The same stack, now down to one glowstone, is used on a level-1 anchor in the overworld.
        // The block is gone and the last glowstone is used.
        level.setBlock(base, block("respawnanchorlevel1").defaultBlockState(), 3);
        useOn(base, glowstone);
        assertTrue(level.getBlockState(base).isAir(), "outside the nether the anchor explodes");
        assertTrue(glowstone.isEmpty());
    }

    @Test
    void netherGoldOreDropsNuggetsAndGildedBlackstoneNothing() {
        level.setBlock(base, block("nethergoldore").defaultBlockState(), 3);
        // Holding a diamond pickaxe makes destroyBlock break the ore with a tool.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
        assertTrue(player.gameMode.destroyBlock(base));
        // Nuggets are summed over stack counts, because one item entity can hold several nuggets.
        int nuggets = drops(base, Items.GOLD_NUGGET).stream().mapToInt(drop -> drop.getItem().getCount()).sum();
        assertTrue(nuggets >= 5 && nuggets <= 8, "three from the loot and two to five more: " + nuggets);
        BlockPos gilded = base.east(5);
        level.setBlock(gilded, block("gildedblackstone").defaultBlockState(), 3);
        assertTrue(player.gameMode.destroyBlock(gilded));
        // Gilded blackstone five blocks east must leave no item entity of any kind within one
        // block of it.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(gilded).inflate(1.0)).isEmpty());
    }

    @Test
    void scaffoldingPlacedWithoutSupportIsUnstableUntilHeldAndBreaksWhenLeft() {
        // The scaffolding is used on the east face of the stone west of base, with the hit point
        // on that face, so it lands in base with nothing beneath it.
        level.setBlock(base.west(), Blocks.STONE.defaultBlockState(), 3);
        ItemStack scaffold = new ItemStack(item("scaffolding"));
        player.setItemInHand(InteractionHand.MAIN_HAND, scaffold);
        player.gameMode.useItemOn(player, level, scaffold, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(base.west()).add(0.5, 0, 0), Direction.EAST, base.west(), false));
        // With air below, it becomes the unstable variant.
        assertTrue(level.getBlockState(base).is(block("scaffoldingunstable")));
        // Stone below turns it into plain scaffolding, and stone above then makes it the solid
        // variant. Each change comes from setBlock's neighbour update, with no tick.
        level.setBlock(base.below(), Blocks.STONE.defaultBlockState(), 3);
        assertTrue(level.getBlockState(base).is(block("scaffolding")));
        level.setBlock(base.above(), Blocks.STONE.defaultBlockState(), 3);
        assertTrue(level.getBlockState(base).is(block("scaffoldingsolid")));
        // Removing the support below breaks it at once and drops a single scaffolding item.
        level.setBlock(base.below(), Blocks.AIR.defaultBlockState(), 3);
        assertTrue(level.getBlockState(base).isAir());
        assertEquals(1, drops(base, item("scaffolding")).size());
    }

    @Test
    void worldgenCodecsAreRegisteredAndRoundTrip() {
        // The biome source, the chunk generator and both features must be in their registries
        // under these ids.
        assertTrue(BuiltInRegistries.BIOME_SOURCE.containsKey(Identifier.parse("futureminecraf:legacy_icy")));
        assertTrue(BuiltInRegistries.CHUNK_GENERATOR.containsKey(Identifier.parse("futureminecraf:legacy_frozen_terrain")));
        assertTrue(BuiltInRegistries.FEATURE.containsKey(Identifier.parse("futureminecraf:legacy_structure")));
        assertTrue(BuiltInRegistries.FEATURE.containsKey(Identifier.parse("futureminecraf:legacy_frozen_surface")));
        // codec() gives a codec over the feature that encodes to a JSON object with a "kind"
        // field.
        var codec = OriginalStructureFeature.CODEC.codec();
        // Encoding kind "berry" writes "kind": "berry", and parsing that object gives back a
        // feature of the same kind.
        JsonObject json = codec.encodeStart(JsonOps.INSTANCE, new OriginalStructureFeature("berry")).getOrThrow().getAsJsonObject();
        assertEquals("berry", json.get("kind").getAsString());
        assertEquals("berry", codec.parse(JsonOps.INSTANCE, json).getOrThrow().kind());
        // An unknown kind makes parse itself throw IllegalArgumentException instead of returning
        // an error result.
        assertThrows(IllegalArgumentException.class,
                () -> codec.parse(JsonOps.INSTANCE, com.google.gson.JsonParser.parseString("{\"kind\":\"moon\"}")), "only the three original kinds");
    }
}
