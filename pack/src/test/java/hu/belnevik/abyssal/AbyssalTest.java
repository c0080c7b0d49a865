/*
 * Server-side checks of the abyssal port's gameplay, run in the shared test world through the
 * testing.Game helpers that join and remove players, spawn mobs, tick the server and use items.
 * They cover the necronomicon and its saving, altar rituals and their cost in potential energy
 * (PE), crafting, smelting and transmuting, and block drops. They also cover PE moving between
 * banks, relays, pedestals, collectors and statues, the two plagues and their cures, damage that
 * skips armour, gateways and a stronghold kept back by the structure authority, the two
 * dimensions' generators and features, biomes, loot tables and several creatures. Small helpers
 * (click, book, ritual, portal, loot) build the fixtures that several tests share.
 */
package hu.belnevik.abyssal;

import static org.junit.jupiter.api.Assertions.*;

import hu.belnevik.abyssal.forge.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import testing.Game;

class AbyssalTest {
    /**
     * Puts the stack in the main hand first, then has the game mode use it on the top face of pos,
     * aimed at the block's centre, as a player's right-click on that block would be handled.
     */
    private static void click(ServerPlayer player, ItemStack stack, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /**
     * The first entry of BOOKS carrying the given amount of PE; every call makes a new stack.
     */
    private static ItemStack book(float energy) {
        ItemStack book = new ItemStack(NativeAbyssalPort.BOOKS.get(0).get());
        NativePotentialEnergy.set(book, energy);
        return book;
    }

    @Test
    void theNecronomiconOpensItsGuide() {
        ServerPlayer player = Game.join("Reader");
        Game.use(player, book(12.5F));
        // Using the book writes its guide into the held stack's written book content and opens
        // that same stack as the item GUI, which the next two assertions check.
        var content = player.getMainHandItem().get(DataComponents.WRITTEN_BOOK_CONTENT);
        assertEquals(NativeNecronomiconGuide.pageCount(), content.pages().size());
        assertSame(player.getMainHandItem(), player.getOpenedItemGui());
        assertTrue(NativeNecronomiconGuide.BASE_KEYS.containsAll(java.util.List.of("wasteland_gateway", "wasteland_shards", "wasteland_catalyst",
                "wasteland_energy", "wasteland_key_recipe", "wasteland_use", "wasteland_return", "wasteland_world", "wasteland_stage")));
        var ops = player.level().registryAccess().createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE);
        // Encodes the held stack to NBT with registry context and decodes it back; the pages must
        // survive unchanged, translated text included.
        var saved = ItemStack.CODEC.parse(ops, ItemStack.CODEC.encodeStart(ops, player.getMainHandItem()).getOrThrow()).getOrThrow();
        assertEquals(content.pages().size(), saved.get(DataComponents.WRITTEN_BOOK_CONTENT).pages().size(), "the opened book saves");
        assertEquals(content, saved.get(DataComponents.WRITTEN_BOOK_CONTENT), "with its translated pages");
        Game.leave(player);
    }

    /** Builds the altar at the spot, lays the offerings and the sacrifice and starts the ritual with a 1000 PE book. */
    private static NativeOfferingEntity ritual(ServerPlayer player, BlockPos altar, java.util.List<ItemStack> offerings, ItemStack sacrifice) {
        // Stone under the altar spot and cobblestone on it and on every pedestal offset: the
        // sneaking book use below turns that cobblestone into the altar and its pedestals, as the
        // two assertions confirm.
        ServerLevel level = Game.level();
        level.setBlockAndUpdate(altar.below(), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(altar, Blocks.COBBLESTONE.defaultBlockState());
        for (BlockPos offset : NativeRitualGeometry.PEDESTALS) level.setBlockAndUpdate(altar.offset(offset), Blocks.COBBLESTONE.defaultBlockState());
        // Stands the player at the altar block's height, 2 blocks south of its centre.
        player.teleportTo(altar.getX() + 0.5, altar.getY(), altar.getZ() + 2.5);
        player.setShiftKeyDown(true);
        click(player, book(1000), altar);
        assertTrue(level.getBlockState(altar).is(NativeAbyssalPort.ALTAR.get()));
        assertTrue(level.getBlockState(altar.offset(NativeRitualGeometry.PEDESTALS.get(0))).is(NativeAbyssalPort.PEDESTAL.get()));

        player.setShiftKeyDown(false);
        // Places one offering on each pedestal in PEDESTALS order, so the list needs at least
        // eight stacks. The sacrifice then goes on the altar, and a second sneaking use with a
        // fresh 1000 PE book starts the ritual, leaving that book in hand for the energy checks.
        for (int i = 0; i < 8; i++) click(player, offerings.get(i), altar.offset(NativeRitualGeometry.PEDESTALS.get(i)));
        click(player, sacrifice, altar);
        player.setShiftKeyDown(true);
        click(player, book(1000), altar);
        NativeOfferingEntity entity = (NativeOfferingEntity) level.getBlockEntity(altar);
        assertTrue(entity.active());
        return entity;
    }

    @Test
    void theBookBuildsAnAltarOnCobblestoneAndARitualDrainsItsEnergyForTheResult() {
        ServerPlayer player = Game.join("Caster");
        NativeOfferingEntity entity = ritual(player, new BlockPos(8, 80, 8), NativeOriginalRituals.offerings(), NativeOriginalRituals.stack("sacrifice"));
        // Worked through: the book starts at 1000 PE, reads 850 after 100 ticks and 700 once the
        // ritual has completed after 210, so this ritual costs 300 PE.
        Game.tick(100);
        assertEquals(850F, NativePotentialEnergy.get(player.getMainHandItem()), 0.01F);
        Game.tick(110);
        assertEquals("complete", entity.outcome());
        assertTrue(entity.getItem(0).is(NativeAbyssalPort.TRANSMUTATION_GEM.get()));
        assertEquals(700F, NativePotentialEnergy.get(player.getMainHandItem()), 0.01F);
        player.setShiftKeyDown(false);
        Game.leave(player);
    }

    @Test
    void theEnergyContainerRitualTurnsAChargedPedestalIntoAContainerThatKeepsItsEnergy() {
        ServerPlayer player = Game.join("Binder");
        // The first entry of the rules' rituals array gives the offerings; the sacrifice is an
        // energy pedestal item holding 42.5 PE.
        var rule = NativeEnergyProgression.RULES.getAsJsonArray("rituals").get(0).getAsJsonObject();
        ItemStack pedestal = new ItemStack(NativeAbyssalPort.ENERGY_PEDESTAL.get());
        NativePotentialEnergy.set(pedestal, 42.5F);
        NativeOfferingEntity entity = ritual(player, new BlockPos(8, 80, 40), NativeEnergyProgression.offerings(rule), pedestal);
        Game.tick(210);
        assertEquals("complete", entity.outcome());
        assertTrue(entity.getItem(0).is(NativeAbyssalPort.BANK.get().asItem()));
        assertEquals(42.5F, NativePotentialEnergy.get(entity.getItem(0)), 0.01F);
        // The result keeps the sacrifice's 42.5 PE, and the book drops from 1000 to 900, a cost of
        // 100 PE for this ritual.
        assertEquals(900F, NativePotentialEnergy.get(player.getMainHandItem()), 0.01F);
        player.setShiftKeyDown(false);
        Game.leave(player);
    }

    @Test
    void theCraftingGridMakesTheNecronomiconTheTransmutatorAndTheUpgradedBook() {
        ServerPlayer player = Game.join("Crafter");
        // Slot 0 of this menu is the result and slots 1 to 9 the grid, row by row.
        var menu = new net.minecraft.world.inventory.CraftingMenu(5, player.getInventory(), net.minecraft.world.inventory.ContainerLevelAccess.create(Game.level(), BlockPos.ZERO));
        player.containerMenu = menu;
        // Fills grid slots 1 to 9 in order; an AIR entry or a position past the list's end leaves
        // the slot empty, so a five-item list sets the top row and the first two cells of the
        // middle row.
        java.util.function.Consumer<java.util.List<net.minecraft.world.item.Item>> grid = items -> {
            for (int i = 0; i < 9; i++) menu.getSlot(i + 1).set(i < items.size() && items.get(i) != Items.AIR ? new ItemStack(items.get(i)) : ItemStack.EMPTY);
        };
        var flesh = Items.ROTTEN_FLESH;
        // Rows flesh, flesh, iron / flesh, book, flesh / flesh, flesh, iron give the first
        // necronomicon.
        grid.accept(java.util.List.of(flesh, flesh, Items.IRON_INGOT, flesh, Items.BOOK, flesh, flesh, flesh, Items.IRON_INGOT));
        assertTrue(menu.getSlot(0).getItem().is(NativeAbyssalPort.BOOKS.get(0).get()));
        var brick = NativeMaterialGap.CORALIUM_BRICK.get();
        var block = NativeMaterialGap.REFINED_CORALIUM_BLOCK_ITEM.get();
        // Rows of bricks around the transmutation gem, then refined blocks either side of the
        // coralium bucket, give the transmutator item.
        grid.accept(java.util.List.of(brick, brick, brick, brick, NativeAbyssalPort.TRANSMUTATION_GEM.get(), brick, block, NativeWasteland.CORALIUM_BUCKET.get(), block));
        assertTrue(menu.getSlot(0).getItem().is(NativeMaterialGap.TRANSMUTATOR_ITEM.get()));
        var skin = net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(net.minecraft.resources.Identifier.parse("abyssalcraft:skin_abyssalwasteland"));
        // Top row skin, skin, empty and middle row skin, first book upgrade it to the second BOOKS
        // entry.
        grid.accept(java.util.List.of(skin, skin, Items.AIR, skin, NativeAbyssalPort.BOOKS.get(0).get()));
        assertTrue(menu.getSlot(0).getItem().is(NativeAbyssalPort.BOOKS.get(1).get()));
        var stone = NativeAbyssalPort.MONOLITH_STONE.get().asItem();
        // A 2 by 2 square of monolith stone in the top-left corner gives exactly one pillar.
        grid.accept(java.util.List.of(stone, stone, Items.AIR, stone, stone));
        assertEquals(1, menu.getSlot(0).getItem().getCount());
        assertTrue(menu.getSlot(0).getItem().is(NativeShoggoths.PILLAR.get().asItem()));
        var coralium = NativeAbyssalPort.CORALIUM_GEM.get();
        // Three coralium gems across the top row give the second cluster entry.
        grid.accept(java.util.List.of(coralium, coralium, coralium));
        assertTrue(menu.getSlot(0).getItem().is(NativeAbyssalPort.CORALIUM_CLUSTERS.get(1).get()));
        // One WOOD2 log in the first cell gives four planks.
        grid.accept(java.util.List.of(NativeDarklands.WOOD2.get().asItem()));
        assertEquals(4, menu.getSlot(0).getItem().getCount());
        assertTrue(menu.getSlot(0).getItem().is(NativeDarklands.PLANKS.get().asItem()));
        Game.leave(player);
    }

    @Test
    void theWastelandKeyIsCraftedFromShardsACatalystPearlsAndBlazeRods() {
        ServerPlayer player = Game.join("Gatekeeper");
        // Plus-shaped layout: four items of the third SHADOW_ITEMS entry around a transmutation
        // gem in the centre cell, which is menu slot 5.
        var menu = new net.minecraft.world.inventory.CraftingMenu(6, player.getInventory(), net.minecraft.world.inventory.ContainerLevelAccess.create(Game.level(), BlockPos.ZERO));
        player.containerMenu = menu;
        var gem = NativeAbyssalPort.SHADOW_ITEMS.get(2).get();
        java.util.List<ItemStack> shard = java.util.List.of(ItemStack.EMPTY, new ItemStack(gem), ItemStack.EMPTY, new ItemStack(gem),
                new ItemStack(NativeAbyssalPort.TRANSMUTATION_GEM.get()), new ItemStack(gem), ItemStack.EMPTY, new ItemStack(gem), ItemStack.EMPTY);
        for (int i = 0; i < 9; i++) menu.getSlot(i + 1).set(shard.get(i));
        ItemStack made = menu.getSlot(0).getItem().copy();
        assertTrue(made.is(NativeWasteland.SHARD.get()));
        // Taking the result runs the crafting consumption, which leaves the gem's crafting
        // remainder, a copy worn by one, in its slot.
        menu.getSlot(0).onTake(player, made);
        assertEquals(1, menu.getSlot(5).getItem().getDamageValue(), "the gem stays in the grid, worn by one");
        var pearl = NativeAbyssalPort.CORALIUM_PEARL.get();
        // Rows empty, pearl, catalyst / empty, blaze rod, pearl / blaze rod, with the rest of the
        // grid empty, give the Wasteland key.
        java.util.List<net.minecraft.world.item.Item> key = java.util.List.of(Items.AIR, pearl, NativeWasteland.CATALYST.get(), Items.AIR, Items.BLAZE_ROD, pearl, Items.BLAZE_ROD);
        for (int i = 0; i < 9; i++) menu.getSlot(i + 1).set(i < key.size() && key.get(i) != Items.AIR ? new ItemStack(key.get(i)) : ItemStack.EMPTY);
        assertTrue(menu.getSlot(0).getItem().is(NativeWasteland.KEY.get()));
        Game.leave(player);
    }

    @Test
    void theMonolithPillarDropsForAPickaxeAndNotForABareHand() {
        ServerPlayer player = Game.join("Quarrier");
        BlockPos pos = new BlockPos(56, 80, 8);
        // Breaks the pillar twice, with the pickaxe first and then a bare hand, rebuilding it each
        // round.
        for (ItemStack tool : java.util.List.of(new ItemStack(NativeAbyssalLootEquipment.PICKAXE.get()), ItemStack.EMPTY)) {
            Game.level().setBlockAndUpdate(pos, NativeShoggoths.PILLAR.get().defaultBlockState());
            player.teleportTo(56.5, 80, 10.5);
            player.setItemInHand(InteractionHand.MAIN_HAND, tool);
            assertTrue(player.gameMode.destroyBlock(pos));
            // Counts pillar drops within 2 blocks and discards them as they are counted, so the
            // bare-hand round does not see the pickaxe round's drop; the expected counts are 1,
            // then 0.
            long drops = Game.level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new net.minecraft.world.phys.AABB(pos).inflate(2)).stream()
                    .filter(item -> item.getItem().is(NativeShoggoths.PILLAR.get().asItem())).peek(net.minecraft.world.entity.Entity::discard).count();
            assertEquals(tool.isEmpty() ? 0 : 1, drops);
        }
        Game.leave(player);
    }

    @Test
    void aFormedPowerBaseBreaksToOneMonolithStone() {
        BlockPos pos = new BlockPos(56, 80, 24);
        Game.level().setBlockAndUpdate(pos, NativeShoggothPower.BASE.get().defaultBlockState());
        // Breaks with drops on; the summed count of monolith stone items within 1 block must be
        // exactly 1.
        Game.level().destroyBlock(pos, true);
        var drops = Game.level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new net.minecraft.world.phys.AABB(pos).inflate(1));
        assertEquals(1, drops.stream().filter(item -> item.getItem().is(NativeAbyssalPort.MONOLITH_STONE.get().asItem())).mapToInt(item -> item.getItem().getCount()).sum());
    }

    @Test
    void theEnergyBankTakesAndGivesEnergyAndARelayMovesItOn() {
        ServerLevel level = Game.level();
        ServerPlayer player = Game.join("Banker");
        BlockPos bankPos = new BlockPos(24, 80, 8);
        level.setBlockAndUpdate(bankPos, NativeAbyssalPort.BANK.get().defaultBlockState());
        // Using an empty hand on the bank opens its menu, checked next.
        click(player, ItemStack.EMPTY, bankPos);
        assertInstanceOf(NativeEnergyBankMenu.class, player.containerMenu);
        NativeEnergyBankEntity bank = (NativeEnergyBankEntity) level.getBlockEntity(bankPos);
        ItemStack full = book(100), empty = book(0);
        // Worked through: a 100 PE book in slot 0 is drained into the bank within 10 ticks, and an
        // empty book in slot 1 then takes 50 back within 5 ticks.
        bank.setItem(0, full);
        Game.tick(10);
        assertEquals(100F, bank.getContainedEnergy(), 0.01F);
        bank.setItem(1, empty);
        Game.tick(5);
        assertEquals(50F, NativePotentialEnergy.get(bank.getItem(1)), 0.01F);
        // Removing the charged book keeps slot 1 from taking more before the relay part begins.
        bank.setItem(1, ItemStack.EMPTY);
        player.closeContainer();

        // A relay facing east pulls from the bank behind it and pushes to the pedestal ahead.
        BlockPos relayPos = bankPos.east(), pedestalPos = bankPos.east(2);
        level.setBlockAndUpdate(relayPos, NativeAbyssalPort.RELAY.get().defaultBlockState().setValue(NativeEnergyRelayBlock.FACING, Direction.EAST));
        level.setBlockAndUpdate(pedestalPos, NativeAbyssalPort.ENERGY_PEDESTAL.get().defaultBlockState());
        Game.tick(40);
        var pedestal = (NativeEnergyNodeEntity) level.getBlockEntity(pedestalPos);
        // After 40 ticks the pedestal holds 10 PE and the bank 40: 100 taken in, 50 given to the
        // book and 10 sent through the relay.
        assertEquals(10F, pedestal.getContainedEnergy(), 0.01F);
        assertEquals(40F, bank.getContainedEnergy(), 0.01F);
        Game.leave(player);
    }

    @Test
    void aBrokenEnergyBankDropsItselfWithItsEnergyAndTheBooksItHeld() {
        ServerLevel level = Game.level();
        BlockPos pos = new BlockPos(24, 80, 56);
        level.setBlockAndUpdate(pos, NativeAbyssalPort.BANK.get().defaultBlockState());
        NativeEnergyBankEntity bank = (NativeEnergyBankEntity) level.getBlockEntity(pos);
        // Worked through: the bank holds 40 PE and books of 5 and 7; breaking it drops exactly
        // three stacks, the bank item with its 40 PE and two books summing to 12.
        bank.addEnergy(40);
        bank.setItem(0, book(5));
        bank.setItem(1, book(7));
        level.destroyBlock(pos, true);
        var drops = level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new net.minecraft.world.phys.AABB(pos).inflate(1)).stream().map(e -> e.getItem()).toList();
        assertEquals(3, drops.size());
        assertEquals(40F, NativePotentialEnergy.get(drops.stream().filter(stack -> stack.is(NativeAbyssalPort.BANK.get().asItem())).findFirst().orElseThrow()), 0.01F);
        assertEquals(12F, drops.stream().filter(stack -> stack.is(NativeAbyssalPort.BOOKS.get(0).get())).mapToDouble(NativePotentialEnergy::get).sum(), 0.01F);
    }

    @Test
    void aRelaySendsEnergyOverASlabButNotThroughStone() {
        ServerLevel level = Game.level();
        BlockPos pos = new BlockPos(24, 80, 72);
        level.setBlockAndUpdate(pos, NativeAbyssalPort.RELAY.get().defaultBlockState().setValue(NativeEnergyRelayBlock.FACING, Direction.EAST));
        level.setBlockAndUpdate(pos.east(4), NativeAbyssalPort.COLLECTOR.get().defaultBlockState());
        var relay = (NativeEnergyRelayEntity) level.getBlockEntity(pos);
        var collector = (NativeEnergyNodeEntity) level.getBlockEntity(pos.east(4));
        relay.addEnergy(100);
        // Transfers are called directly, with no ticks: a full stone block two blocks along the
        // path stops the 10 PE, while a slab in the same spot lets it reach the collector four
        // blocks east.
        level.setBlockAndUpdate(pos.east(2), Blocks.STONE.defaultBlockState());
        relay.transferPE(Direction.EAST, 10);
        assertEquals(0F, collector.getContainedEnergy(), 0.01F);
        level.setBlockAndUpdate(pos.east(2), Blocks.STONE_SLAB.defaultBlockState());
        relay.transferPE(Direction.EAST, 10);
        assertEquals(10F, collector.getContainedEnergy(), 0.01F);
    }

    @Test
    void aPedestalChargesTheBookPutOnIt() {
        ServerLevel level = Game.level();
        ServerPlayer player = Game.join("Charger");
        BlockPos pos = new BlockPos(8, 80, 24);
        level.setBlockAndUpdate(pos, NativeAbyssalPort.ENERGY_PEDESTAL.get().defaultBlockState());
        var pedestal = (NativeEnergyNodeEntity) level.getBlockEntity(pos);
        // The pedestal starts with 300 PE and the book with none.
        pedestal.addEnergy(300);
        click(player, book(0), pos);
        Game.tick(20);
        assertTrue(pedestal.getItem(0).is(NativeAbyssalPort.BOOKS.get(0).get()));
        // After 20 ticks the pedestal's energy plus the book's still sum to the 300 PE put in, so
        // charging moves energy without loss, and some of it has reached the book.
        assertEquals(300F, NativePotentialEnergy.get(pedestal.getItem(0)) + pedestal.getContainedEnergy(), 0.01F);
        assertTrue(NativePotentialEnergy.get(pedestal.getItem(0)) > 0);
        Game.leave(player);
    }

    @Test
    void statuesInAPlaceOfPowerFillACollector() {
        ServerLevel level = Game.level();
        ServerPlayer player = Game.join("Worshipper");
        BlockPos base = new BlockPos(40, 80, 40);
        // Builds the base: a 3 by 3 layer of monolith stone two below, a layer one below with
        // pillars at its four corners and monolith stone elsewhere, then monolith stone in the
        // centre at base height with a statue on each side from SIDES.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            level.setBlockAndUpdate(base.offset(x, -2, z), NativeAbyssalPort.MONOLITH_STONE.get().defaultBlockState());
            level.setBlockAndUpdate(base.offset(x, -1, z), (x != 0 && z != 0 ? NativeShoggoths.PILLAR : NativeAbyssalPort.MONOLITH_STONE).get().defaultBlockState());
        }
        level.setBlockAndUpdate(base, NativeAbyssalPort.MONOLITH_STONE.get().defaultBlockState());
        for (Direction side : NativeBasicPlaceOfPower.SIDES) level.setBlockAndUpdate(base.relative(side), NativeShoggoths.STATUES.get(0).get().defaultBlockState());
        BlockPos collectorPos = base.east(4);
        level.setBlockAndUpdate(collectorPos, NativeAbyssalPort.COLLECTOR.get().defaultBlockState());
        player.teleportTo(40.5, 80, 43.5);
        player.setShiftKeyDown(true);
        // A sneaking use of an empty book on the centre stone forms the place of power, turning it
        // into the power base with its statues counted in the multiblock.
        click(player, book(0), base);
        player.setShiftKeyDown(false);
        assertTrue(level.getBlockState(base).is(NativeShoggothPower.BASE.get()));
        assertTrue(((NativeShoggothStatue) level.getBlockEntity(base.east())).isInMultiblock());
        var collector = (NativeEnergyNodeEntity) level.getBlockEntity(collectorPos);
        // Waits in steps of 20 ticks, at most 60 steps or 1200 ticks, until the collector four
        // blocks east holds any energy.
        for (int i = 0; i < 60 && collector.getContainedEnergy() == 0; i++) Game.tick(20);
        assertTrue(collector.getContainedEnergy() > 0);
        Game.leave(player);
    }

    @Test
    void aFurnaceSmeltsCoraliumStoneIntoAPearl() {
        ServerLevel level = Game.level();
        BlockPos pos = new BlockPos(40, 80, 72);
        level.setBlockAndUpdate(pos, Blocks.FURNACE.defaultBlockState());
        Container furnace = (Container) level.getBlockEntity(pos);
        furnace.setItem(0, new ItemStack(NativeAbyssalPort.CORALIUM_STONE.get()));
        furnace.setItem(1, new ItemStack(Items.COAL));
        // 205 ticks covers one vanilla smelt of 200 ticks with a little to spare.
        Game.tick(205);
        assertTrue(furnace.getItem(2).is(NativeAbyssalPort.CORALIUM_PEARL.get()));
    }

    @Test
    void theTransmutatorTurnsADreadShardIntoAnIngotAndTheGemComesBackWorn() {
        ServerLevel level = Game.level();
        BlockPos pos = new BlockPos(24, 80, 24);
        level.setBlockAndUpdate(pos, NativeMaterialGap.TRANSMUTATOR.get().defaultBlockState());
        Container machine = (Container) level.getBlockEntity(pos);
        machine.setItem(0, new ItemStack(NativeMaterialGap.DREAD_SHARD.get()));
        machine.setItem(1, new ItemStack(Items.BLAZE_ROD));
        // The same 205-tick wait with a blaze rod as fuel; the shard slot must end empty.
        Game.tick(205);
        assertTrue(machine.getItem(2).is(NativeMaterialGap.DREADIUM_INGOT.get()));
        assertTrue(machine.getItem(0).isEmpty());

        ItemStack gem = new ItemStack(NativeAbyssalPort.TRANSMUTATION_GEM.get());
        // The gem's crafting remainder is a copy worn by one point.
        ItemStack worn = gem.getCraftingRemainder().create();
        assertEquals(1, worn.getDamageValue());
    }

    @Test
    void coraliumPlagueSpreadsByHitsOutlastsMilkAndTheAntidoteCuresIt() {
        ServerLevel level = Game.level();
        ServerPlayer player = Game.join("Patient");
        Zombie carrier = Game.spawn(EntityTypes.ZOMBIE, new BlockPos(0, 64, 3));
        carrier.addEffect(new MobEffectInstance(NativeCoraliumPlague.holder(), 2000));
        // Hits up to 30 times with light damage from the carrier, 11 ticks apart so that each
        // lands after the previous hit's hurt cooldown has stopped blocking it, and stops as soon
        // as the plague is caught.
        for (int i = 0; i < 30 && !player.hasEffect(NativeCoraliumPlague.holder()); i++) {
            player.hurtServer(level, level.damageSources().mobAttack(carrier), 0.5F);
            Game.tick(11);
        }
        assertTrue(player.hasEffect(NativeCoraliumPlague.holder()));
        player.setHealth(player.getMaxHealth());
        // Milk leaves the plague in place; only the antidote used afterwards removes it, again
        // with 40 ticks for the use to finish.
        Game.use(player, new ItemStack(Items.MILK_BUCKET));
        Game.tick(40);
        assertTrue(player.hasEffect(NativeCoraliumPlague.holder()));
        Game.use(player, new ItemStack(NativePlagueItems.ANTIDOTE.get()));
        Game.tick(40);
        assertFalse(player.hasEffect(NativeCoraliumPlague.holder()));
        carrier.discard();
        Game.leave(player);
    }

    @Test
    void dreadPlagueSpreadsByHitsAndItsAntidoteCuresIt() {
        ServerLevel level = Game.level();
        ServerPlayer player = Game.join("Dreaded");
        Zombie carrier = Game.spawn(EntityTypes.ZOMBIE, new BlockPos(0, 64, -3));
        carrier.addEffect(new MobEffectInstance(NativeDreadPlague.holder(), 2000));
        for (int i = 0; i < 30 && !player.hasEffect(NativeDreadPlague.holder()); i++) {
            player.hurtServer(level, level.damageSources().mobAttack(carrier), 0.5F);
            Game.tick(11);
        }
        assertTrue(player.hasEffect(NativeDreadPlague.holder()));
        player.setHealth(player.getMaxHealth());
        Game.use(player, new ItemStack(NativeDreadPlague.ANTIDOTE.get()));
        Game.tick(40);
        assertFalse(player.hasEffect(NativeDreadPlague.holder()));
        carrier.discard();
        Game.leave(player);
    }

    @Test
    void shadowAndCoraliumPlagueDamageGoThroughArmourAndShadowCostsNoHunger() {
        ServerLevel level = Game.level();
        ServerPlayer player = Game.join("Armoured");
        player.teleportTo(-60.5, 64, 0.5);
        Game.tick(1);
        // With base armour set to 20, the shadow damage of 4 must take exactly 4 health and leave
        // exhaustion unchanged, showing that armour did not reduce it and that it cost no hunger.
        player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR).setBaseValue(20);
        float health = player.getHealth(), exhaustion = player.getFoodData().getExhaustionLevel();
        assertTrue(player.hurtServer(level, NativeShadowMob.shadowDamage(level), 4F));
        assertEquals(health - 4F, player.getHealth(), 1e-3);
        assertEquals(exhaustion, player.getFoodData().getExhaustionLevel(), 1e-6);
        // Clears the hurt cooldown so the plague's damage is not ignored, and sets tickCount to 40
        // before calling the effect tick directly; the player must then be 2 more health down, 6
        // in all.
        player.invulnerableTime = 0;
        player.tickCount = 40;
        NativeCoraliumPlague.PLAGUE.get().applyEffectTick(level, player, 0);
        assertEquals(health - 6F, player.getHealth(), 1e-3);
        Game.leave(player);
    }

    @Test
    void coraliumDamageIsTheTypeItsBaselineFileDescribes() throws Exception {
        // Parses the bundled baseline JSON with the damage type's direct codec and compares it
        // with the type behind the registered Coralium damage.
        try (var in = NativeCoraliumPlague.class.getResourceAsStream("/META-INF/abyssal-progression-bb2-coralium-damage.json")) {
            var baseline = net.minecraft.world.damagesource.DamageType.DIRECT_CODEC.parse(com.mojang.serialization.JsonOps.INSTANCE,
                    com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8))).getOrThrow();
            assertEquals(baseline, NativeCoraliumPlague.damage(Game.level()).type());
        }
    }

    @Test
    void gatewayKeysBuildFramesWhosePortalsFindNoGatewayWhileTheAuthorityRefuses() {
        ServerPlayer player = Game.join("Traveller");
        // The far gateway is a natural frame: structureauthority reports a conflict for every abyssal
        // feature volume while its catalogue is unverified (pins unmatched on this build), so no trip.
        assertNull(portal(Game.level(), player, new BlockPos(200, 70, 200), new ItemStack(NativeWasteland.KEY.get()), NativeWasteland.PORTAL.get()));
        // The Dreadlands key builds its gateway in the Wasteland.
        player.teleport(new net.minecraft.world.level.portal.TeleportTransition(Game.server().getLevel(NativeWasteland.DIMENSION),
                new net.minecraft.world.phys.Vec3(300.5, 201, 197.5), net.minecraft.world.phys.Vec3.ZERO, 0, 0, net.minecraft.world.level.portal.TeleportTransition.DO_NOTHING));
        assertNull(portal(player.level(), player, new BlockPos(300, 200, 200), new ItemStack(NativeDreadlands.KEY.get()), NativeDreadlands.PORTAL.get()));
        Game.leave(player);
    }

    @Test
    void aGatewayPortalWhoseBlockIsGoneByItsTransitionLeadsNowhere() {
        ServerPlayer player = Game.join("Latecomer");
        BlockPos gone = new BlockPos(230, 80, 230);
        // Clears the block first, so neither portal block finds itself at the position asked
        // about, and both must return no destination.
        Game.level().setBlockAndUpdate(gone, Blocks.AIR.defaultBlockState());
        assertNull(((Portal) NativeWasteland.PORTAL.get()).getPortalDestination(Game.level(), player, gone));
        assertNull(((Portal) NativeDreadlands.PORTAL.get()).getPortalDestination(Game.level(), player, gone));
        Game.leave(player);
    }

    @Test
    void aShoggothWritePlanReachingAnUnloadedChunkIsRefusedWhole() {
        ServerLevel level = Game.level();
        BlockPos first = new BlockPos(64, 151, 64);
        // One write in a loaded area and one at 100,000 on both axes, far outside it: apply
        // refuses the whole plan, so the gold block is not written either.
        NativeShoggothWritePlan plan = new NativeShoggothWritePlan();
        plan.put(first, Blocks.GOLD_BLOCK.defaultBlockState());
        plan.put(new BlockPos(100_000, 151, 100_000), Blocks.STONE.defaultBlockState());
        assertFalse(plan.apply(level));
        assertTrue(level.getBlockState(first).isAir());
    }

    @Test
    void aBabyLesserShoggothIsHalfTheSizeWithHalfTheHealthAndItsPartsFollow() {
        Game.level();
        NativeLesserShoggoth shoggoth = Game.spawn(NativeShoggoths.TYPE.get(), new BlockPos(-60, 64, 40));
        float width = shoggoth.getBbWidth();
        // Worked: after setChild and updateParts, the width is half the adult width read before,
        // max health is 50 and the first part is 0.8 wide.
        shoggoth.setChild(true);
        shoggoth.updateParts();
        assertEquals(width / 2, shoggoth.getBbWidth(), 1e-3);
        assertEquals(50F, shoggoth.getMaxHealth());
        assertEquals(0.8F, shoggoth.getParts()[0].getBbWidth(), 1e-3);
        shoggoth.discard();
    }

    private static net.minecraft.world.level.portal.TeleportTransition portal(ServerLevel level, ServerPlayer player, BlockPos ground, ItemStack key,
            net.minecraft.world.level.block.Block portal) {
        // Lays stone at ground, stands the player one block up and 3 blocks north of its centre,
        // and uses the key on the stone to build a frame.
        level.setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        player.teleportTo(ground.getX() + 0.5, ground.getY() + 1, ground.getZ() - 2.5);
        click(player, key, ground);
        // Searches the 7 by 7 by 7 box from the ground up (offsets -3 to 3 across, 0 to 6 up) for
        // the first block of the given portal; if none is there, orElseThrow fails the test.
        BlockPos inside = BlockPos.betweenClosedStream(ground.offset(-3, 0, -3), ground.offset(3, 6, 3))
                .filter(p -> level.getBlockState(p).is(portal)).findFirst().orElseThrow().immutable();
        return ((Portal) portal).getPortalDestination(level, player, inside);
    }

    @Test
    void theDrainStaffRendsShadowEnergyIntoAGem() {
        ServerLevel level = Game.level();
        ServerPlayer player = Game.join("Render");
        var shadow = Game.spawn(NativeAbyssalPort.SHADOW_TYPES.get(0).get(), new BlockPos(-20, 64, 4));
        player.teleportTo(-19.5, 64, 0.5);
        // Yaw 0 faces south toward the shadow at z 4, and a pitch of 14 tips the view slightly
        // down.
        player.setYRot(0);
        player.setXRot(14);
        ItemStack staff = new ItemStack(NativeWastelandSkin.STAFF.get());
        NativeDrainStaff item = (NativeDrainStaff) staff.getItem();
        Game.use(player, staff);
        assertTrue(item.getEnergy(player.getMainHandItem(), "Shadow") > 0);
        // Worked: with 200 shadow energy stored, the next use empties the store and adds exactly
        // one item of the third SHADOW_ITEMS entry.
        item.setEnergy(200, player.getMainHandItem(), "Shadow");
        Game.use(player, player.getMainHandItem());
        assertEquals(0, item.getEnergy(player.getMainHandItem(), "Shadow"));
        assertEquals(1, player.getInventory().countItem(NativeAbyssalPort.SHADOW_ITEMS.get(2).get()));
        shadow.discard();
        Game.leave(player);
    }

    @Test
    void aShadowCreatureShrugsOffPoisonAndFireAndDropsFragmentsWhenKilled() {
        ServerLevel level = Game.level();
        var shadow = Game.spawn(NativeAbyssalPort.SHADOW_TYPES.get(0).get(), new BlockPos(-20, 64, 40));
        // Poison and fire are refused outright, both calls returning false with health still full;
        // the 1000 generic damage then kills the shadow, and fragments of the first SHADOW_ITEMS
        // entry must drop within 3 blocks.
        assertFalse(shadow.addEffect(new MobEffectInstance(MobEffects.POISON, 100)));
        assertFalse(shadow.hurtServer(level, level.damageSources().inFire(), 4F));
        assertEquals(shadow.getMaxHealth(), shadow.getHealth());
        shadow.hurtServer(level, level.damageSources().generic(), 1000F);
        assertTrue(level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new net.minecraft.world.phys.AABB(new BlockPos(-20, 64, 40)).inflate(3)).stream()
                .anyMatch(item -> item.getItem().is(NativeAbyssalPort.SHADOW_ITEMS.get(0).get())));
    }

    @Test
    void theShadowBeastsBreathTimerRunsOverTicksAndABreathStartsAfterItsCooldown() {
        ServerLevel level = Game.level();
        BlockPos pos = new BlockPos(-40, 64, 40);
        // A stone row under the beast and its victim, three blocks east, gives both something to
        // stand on.
        for (int dx = 0; dx <= 3; dx++) level.setBlockAndUpdate(pos.offset(dx, -1, 0), Blocks.STONE.defaultBlockState());
        NativeShadowMob beast = Game.spawn(NativeAbyssalPort.SHADOW_TYPES.get(2).get(), pos);
        Zombie victim = Game.spawn(EntityTypes.ZOMBIE, pos.east(3));
        victim.setNoAi(true);
        beast.setNoAi(true);
        beast.setTarget(victim);
        // Worked: after 10 ticks the timer reads -10, so it counts down by one a tick from 0 even
        // with AI off; 291 more ticks, 301 in all, take it past -300, and a started breath shows
        // as a positive value.
        Game.tick(10);
        assertEquals(-10, beast.breathTimer());
        Game.tick(291);
        assertTrue(beast.breathTimer() > 0, "a breath starts once the timer has run down to -300");
        beast.discard();
        victim.discard();
    }

    @Test
    void aDarklandsSaplingGrowsIntoADarklandsTree() {
        ServerLevel level = Game.level();
        BlockPos pos = new BlockPos(72, 90, 72);
        level.setBlockAndUpdate(pos.below(), Blocks.DIRT.defaultBlockState());
        level.setBlockAndUpdate(pos, NativeDarklands.SAPLING.get().defaultBlockState());
        // Bonemeals with seeds 0 to 3 in turn and stops as soon as either log block stands where
        // the sapling was.
        for (long seed = 0; seed < 4 && !level.getBlockState(pos).is(NativeDarklands.LOG.get()) && !level.getBlockState(pos).is(NativeDarklands.LOG2.get()); seed++)
            ((net.minecraft.world.level.block.SaplingBlock) NativeDarklands.SAPLING.get()).performBonemeal(level, net.minecraft.util.RandomSource.create(seed), pos, level.getBlockState(pos), null);
        assertTrue(level.getBlockState(pos).is(NativeDarklands.LOG.get()) || level.getBlockState(pos).is(NativeDarklands.LOG2.get()));
    }

    @Test
    void anIdolWhoseHeadroomIsBlockedSummonsNothingAndKeepsItsEnergy() {
        ServerLevel level = Game.level();
        ServerPlayer player = Game.join("Idolater");
        BlockPos pos = new BlockPos(-90, 64, -90);
        level.setBlockAndUpdate(pos, NativeDarklandsIdol.BLOCK.get().defaultBlockState());
        // Stone two blocks above the idol blocks its headroom; after 201 ticks with a player 3
        // blocks away, the stored 1000 PE must be untouched.
        level.setBlockAndUpdate(pos.above(2), Blocks.STONE.defaultBlockState());
        NativeDarklandsIdol.Entity idol = (NativeDarklandsIdol.Entity) level.getBlockEntity(pos);
        idol.addEnergy(1000F);
        player.teleportTo(pos.getX() + 3.5, pos.getY(), pos.getZ() + 0.5);
        Game.tick(201);
        assertEquals(1000F, idol.getContainedEnergy());
        Game.leave(player);
    }

    @Test
    void theOceanCoraliumProfilePlacesCoraliumOreInStoneButNotInDirt() {
        ServerLevel level = Game.level();
        BlockPos stone = new BlockPos(136, 40, 136), dirt = new BlockPos(152, 40, 136);
        level.setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(dirt, Blocks.DIRT.defaultBlockState());
        var profile = level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.PLACED_FEATURE)
                .get(net.minecraft.resources.Identifier.parse("abyssalcraft:coralium_ocean")).orElseThrow().value().feature().value();
        // Places the coralium ocean feature directly with seed 1, first at a stone block, which
        // must become ore, then at a dirt block, which must stay dirt.
        assertTrue(profile.place(level, level.getChunkSource().getGenerator(), net.minecraft.util.RandomSource.create(1), stone));
        assertSame(NativeAbyssalPort.CORALIUM_ORE.get(), level.getBlockState(stone).getBlock());
        profile.place(level, level.getChunkSource().getGenerator(), net.minecraft.util.RandomSource.create(1), dirt);
        assertSame(Blocks.DIRT, level.getBlockState(dirt).getBlock());
    }

    @Test
    void abyssaliteArmourGivesWaterBreathingAndSpeed() {
        ServerPlayer player = Game.join("Diver");
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(NativeAbyssalLootEquipment.HELMET.get()));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(NativeAbyssalLootEquipment.BOOTS.get()));
        // Two ticks with the helmet and boots worn are enough for both effects to be applied.
        Game.tick(2);
        assertTrue(player.hasEffect(MobEffects.WATER_BREATHING));
        assertTrue(player.hasEffect(MobEffects.SPEED));
        Game.leave(player);
    }

    @Test
    void theModStartsWithItsConfigFilesDimensionsAndWorldgenTypes() {
        // Five config files must exist as regular files in the config folder, named from the
        // listed suffixes.
        for (String name : new String[] {"native", "shoggoths", "plagues", "dreadlands", "darklands-structures"})
            assertTrue(java.nio.file.Files.isRegularFile(java.nio.file.Path.of("config", "abyssalcraft-" + name + ".toml")), name);
        assertInstanceOf(NativeWastelandGenerator.class, Game.server().getLevel(NativeWasteland.DIMENSION).getChunkSource().getGenerator());
        assertInstanceOf(NativeDreadlandsGenerator.class, Game.server().getLevel(NativeDreadlands.DIMENSION).getChunkSource().getGenerator());
        assertTrue(net.minecraft.core.registries.BuiltInRegistries.STRUCTURE_TYPE.containsKey(net.minecraft.resources.Identifier.parse("abyssalcraft:aby_stronghold")));
    }

    @Test
    void aNewWastelandChunkHoldsTheTerrainItsGeneratorBuilds() {
        ServerLevel level = Game.server().getLevel(NativeWasteland.DIMENSION);
        // Chunk 37, -53 covers blocks x 592 to 607 and z -848 to -833. Its terrain is computed
        // before the chunk exists, and after generation every block from y 0 to 255 must be the
        // same state object as the generator's array, with any air compared as plain air.
        var terrain = ((NativeWastelandGenerator) level.getChunkSource().getGenerator()).terrain(level.getSeed(), 37, -53);
        assertNull(level.getChunkSource().getChunkNow(37, -53));
        level.getChunk(37, -53);
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++)
                for (int y = 0; y < 256; y++)
                    assertSame(terrain[NativeWastelandGenerator.index(x, y, z)].isAir() ? Blocks.AIR.defaultBlockState() : terrain[NativeWastelandGenerator.index(x, y, z)],
                            level.getBlockState(new BlockPos(592 + x, y, -848 + z)));
        // Bedrock at the chunk's bottom corner and Wasteland stone at y 40 pin the terrain down
        // beyond the array comparison.
        assertSame(Blocks.BEDROCK, level.getBlockState(new BlockPos(592, 0, -848)).getBlock());
        assertSame(NativeWasteland.STONE.get(), level.getBlockState(new BlockPos(592, 40, -848)).getBlock());
    }

    @Test
    void aPowerstoneTrackerInTheWastelandFliesTowardTheNearestRingStartWhoseStrongholdTheAuthorityKeepsOut() {
        ServerLevel wasteland = Game.server().getLevel(NativeWasteland.DIMENSION);
        ServerPlayer player = Game.join("Seeker");
        player.teleport(new net.minecraft.world.level.portal.TeleportTransition(wasteland, new Vec3(0.5, 200, 0.5), Vec3.ZERO, 0, 0,
                net.minecraft.world.level.portal.TeleportTransition.DO_NOTHING));
        BlockPos target = NativeAbyssalStronghold.nearest(wasteland, player.blockPosition(), true);
        // Two trackers in one stack: the use succeeds, consumes one and throws a tracker entity,
        // found within 1 block of the player, that is horizontally closer to the target 20 ticks
        // later.
        ItemStack trackers = new ItemStack(NativePowerstoneTracker.ITEM.get(), 2);
        assertEquals(net.minecraft.world.InteractionResult.SUCCESS, Game.use(player, trackers));
        assertEquals(1, trackers.getCount());
        var tracker = wasteland.getEntitiesOfClass(NativePowerstoneTrackerEntity.class, player.getBoundingBox().inflate(1)).getFirst();
        double from = tracker.position().subtract(Vec3.atCenterOf(target)).horizontalDistance();
        Game.tick(20);
        assertTrue(tracker.position().subtract(Vec3.atCenterOf(target)).horizontalDistance() < from);
        tracker.discard();
        Game.leave(player);
        // The ring start's chunk gets the stronghold's start; a layout outside the height range is
        // dropped there, and the nearest start is then the next ring's.
        var structure = wasteland.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.STRUCTURE)
                .getValue(net.minecraft.resources.Identifier.parse("abyssalcraft:aby_stronghold"));
        net.minecraft.world.level.levelgen.structure.StructureStart start;
        // Shifting block x and z right by 4 gives chunk coordinates, so x 1000 is chunk 62; while
        // that chunk holds no start for the stronghold, the target is looked up again, at most
        // eight times.
        for (int ring = 0; (start = wasteland.getChunk(target.getX() >> 4, target.getZ() >> 4).getStartForStructure(structure)) == null && ring < 8; ring++)
            target = NativeAbyssalStronghold.nearest(wasteland, BlockPos.ZERO, true);
        assertNotNull(start);
        assertTrue(start.isValid() && !start.getPieces().isEmpty());
        // structureauthority refuses its pieces while the catalogue is unverified: no brick is laid.
        var box = start.getBoundingBox();
        // Covers the 16 by 16 columns from 8 below to 7 above the target on x and z, over the
        // start's full height.
        for (BlockPos pos : BlockPos.betweenClosed(target.getX() - 8, box.minY(), target.getZ() - 8, target.getX() + 7, box.maxY(), target.getZ() + 7))
            assertFalse(wasteland.getBlockState(pos).is(NativeAbyStrongholdBlocks.BRICK.get()));
    }

    @Test
    void newWastelandAndDreadlandsChunksRunTheirFeatures() {
        // Reads both counters first and compares only their growth, so veins counted by earlier
        // chunk loads do not affect the check.
        int attempted = NativeWastelandOres.attempted.get(), blocked = NativeWastelandOres.blocked.get();
        Game.server().getLevel(NativeWasteland.DIMENSION).getChunk(-41, 23);
        assertTrue(NativeWastelandOres.attempted.get() > attempted);
        // Every vein volume is refused by structureauthority while its catalogue is unverified.
        assertEquals(NativeWastelandOres.attempted.get() - attempted, NativeWastelandOres.blocked.get() - blocked);
        // Dreadlands ore comes only from the ore feature (the terrain has stone and abyssalnite);
        // its veins often fall in the open air of the Dreadlands, so a few new chunks are looked at.
        ServerLevel dreadlands = Game.server().getLevel(NativeDreadlands.DIMENSION);
        boolean ore = false;
        // Loads up to eight chunks along chunk z 23, from x -41 to -34, and stops at the first
        // whose blocks at y 5 to 80 include Dreadlands ore; z 368 to 383 is chunk 23's block
        // range.
        for (int x = -41; x < -33 && !ore; x++) {
            var chunk = dreadlands.getChunk(x, 23);
            ore = BlockPos.betweenClosedStream(new BlockPos(x * 16, 5, 368), new BlockPos(x * 16 + 15, 80, 383)).anyMatch(pos -> chunk.getBlockState(pos).is(NativeDreadlands.ORE.get()));
        }
        assertTrue(ore);
    }

    @Test
    void theDarklandsBiomesReachTheClientWithTheirColoursAndBlackSkyAndSpawnShadows() {
        var biomes = Game.level().registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.BIOME);
        var dark = net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BIOME, net.minecraft.resources.Identifier.parse("abyssalcraft:darklands"));
        var ops = net.minecraft.resources.RegistryOps.create(com.mojang.serialization.JsonOps.INSTANCE, Game.level().registryAccess());
        for (String name : NativeDarklandsRegion.NAMES) {
            var holder = biomes.get(NativeDarklandsRegion.key(name)).orElseThrow();
            assertTrue(holder.is(dark), name);
            var synced = net.minecraft.world.level.biome.Biome.NETWORK_CODEC.parse(ops, net.minecraft.world.level.biome.Biome.NETWORK_CODEC.encodeStart(ops, holder.value()).getOrThrow()).getOrThrow();
            // The biome is first sent through its network codec, so these are the values a client
            // receives; colours are masked to 24 bits to drop any alpha byte.
            assertEquals(0x17375c, synced.getGrassColor(0, 0) & 0xffffff);
            assertEquals(0x17375c, synced.getFoliageColor() & 0xffffff);
            assertEquals(0xe0ffae, synced.getWaterColor() & 0xffffff);
            // Applying the sky colour modifier to white must give the zero vector, a black sky.
            assertEquals(0F, synced.getAttributes().applyModifier(net.minecraft.world.attribute.EnvironmentAttributes.SKY_COLOR, new org.joml.Vector3f(1, 1, 1)).lengthSquared());
            var monsters = holder.value().getMobSettings().getMobsInCategory(net.minecraft.world.entity.MobCategory.MONSTER).unwrap();
            // Worked: in a mountains biome the second shadow entry spawns with weight 80 in groups
            // of exactly 2, while elsewhere the same entry has weight 50.
            int[] weights = name.endsWith("mountains") ? new int[] {100, 80, 40} : new int[] {70, 50, 20};
            for (int i = 0; i < 3; i++) {
                int index = i;
                assertTrue(monsters.stream().anyMatch(entry -> entry.value().type() == NativeAbyssalPort.SHADOW_TYPES.get(index).get()
                        && entry.weight() == weights[index] && entry.value().count().minInclusive() == 3 - index && entry.value().count().maxInclusive() == 3 - index), name);
            }
            assertTrue(monsters.stream().anyMatch(entry -> entry.value().type() == EntityTypes.ZOMBIE), name);
        }
    }

    @Test
    void forgeBiomeModifiersGiveSwampsOceansAndDeepOceansTheirCoraliumProfile() {
        var registries = Game.level().registryAccess();
        var biomes = registries.lookupOrThrow(net.minecraft.core.registries.Registries.BIOME);
        var profiles = registries.lookupOrThrow(net.minecraft.core.registries.Registries.PLACED_FEATURE);
        // True when the vanilla biome's generation settings include the placed feature named
        // coralium_ followed by the profile.
        java.util.function.BiPredicate<String, String> has = (biome, profile) -> biomes.getValue(net.minecraft.resources.Identifier.withDefaultNamespace(biome))
                .getGenerationSettings().hasFeature(profiles.getValue(net.minecraft.resources.Identifier.parse("abyssalcraft:coralium_" + profile)));
        // Swamp and mangrove swamp get the swamp profile; ocean and deep ocean each get only their
        // own.
        assertTrue(has.test("swamp", "swamp") && has.test("mangrove_swamp", "swamp"));
        assertTrue(has.test("ocean", "ocean") && !has.test("ocean", "deep_ocean"));
        assertTrue(has.test("deep_ocean", "deep_ocean") && !has.test("deep_ocean", "ocean"));
        assertFalse(has.test("plains", "swamp"));
    }

    @Test
    void arrowsDoNotHurtALesserShoggoth() {
        ServerLevel level = Game.level();
        ServerPlayer player = Game.join("Bowman");
        player.teleportTo(-40.5, 64, 0.5);
        player.setYRot(0);
        player.setXRot(0);
        NativeLesserShoggoth shoggoth = Game.spawn(NativeShoggoths.TYPE.get(), new BlockPos(-41, 64, 4));
        shoggoth.setNoAi(true);
        // An arrow shot at speed 3 along the player's south-facing view toward the shoggoth about
        // four blocks away; after 5 ticks the shoggoth must still be at full health.
        var arrow = new net.minecraft.world.entity.projectile.arrow.Arrow(level, player, new ItemStack(Items.ARROW), null);
        arrow.shootFromRotation(player, 0, 0, 0, 3.0F, 0);
        level.addFreshEntity(arrow);
        Game.tick(5);
        assertEquals(shoggoth.getMaxHealth(), shoggoth.getHealth());
        shoggoth.discard();
        Game.leave(player);
    }

    @Test
    void twoDarkstoneCobblestoneOverAStickCraftADarkstoneSwordMendedWithCobblestone() {
        ServerLevel level = Game.level();
        var cobble = new ItemStack(NativeAbyssalPort.DARKSTONE_COBBLE.get());
        // A one-wide, three-tall grid holds two darkstone cobblestone over a stick; the sword it
        // makes has 180 durability, and the cobblestone is in the repair tag.
        var grid = net.minecraft.world.item.crafting.CraftingInput.of(1, 3, java.util.List.of(cobble, cobble.copy(), new ItemStack(Items.STICK)));
        var recipe = Game.server().getRecipeManager().getRecipeFor(net.minecraft.world.item.crafting.RecipeType.CRAFTING, grid, level).orElseThrow();
        ItemStack sword = recipe.value().assemble(grid);
        assertTrue(sword.is(NativeRiskLoot.SWORD.get()));
        assertEquals(180, sword.getMaxDamage());
        assertTrue(cobble.is(NativeRiskLoot.DARKSTONE_REPAIR));
    }

    /** Rolls the mob's loot table as a player's kill would, and the ids of the items dropped. */
    private static java.util.Set<String> loot(String table, net.minecraft.world.entity.Entity mob, ServerPlayer killer, int rolls) {
        ServerLevel level = Game.level();
        var loot = Game.server().reloadableRegistries().getLootTable(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE,
                net.minecraft.resources.Identifier.parse("abyssalcraft:entities/" + table)));
        // Builds the context of a player kill: the mob as this entity and as origin, a player
        // attack as the damage source, and the killer as the last player to do damage.
        var params = new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, mob)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, mob.position())
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DAMAGE_SOURCE, killer.damageSources().playerAttack(killer))
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.LAST_DAMAGE_PLAYER, killer)
                .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.ENTITY);
        // Collects item ids across all rolls into a set, so the result says which items can drop,
        // not how many.
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (int i = 0; i < rolls; i++)
            for (ItemStack stack : loot.getRandomItems(params)) ids.add(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        return ids;
    }

    @Test
    void evilAnimalsDropTheirAnimalsGoodsAndDemonAnimalsRottenFlesh() {
        ServerPlayer player = Game.join("Butcher");
        var expected = java.util.Map.of("evilcow", java.util.Set.of("minecraft:leather", "minecraft:beef"), "evilchicken", java.util.Set.of("minecraft:feather", "minecraft:chicken"),
                "evilpig", java.util.Set.of("minecraft:porkchop"), "evilsheep", java.util.Set.of("minecraft:white_wool", "minecraft:mutton"));
        for (NativeRiskMobs.Kind kind : NativeRiskMobs.Kind.values()) {
            // SHUB is skipped; demon kinds must drop exactly rotten flesh and the others exactly
            // their animal's goods, so any extra item fails the equality.
            if (kind == NativeRiskMobs.Kind.SHUB) continue;
            var mob = NativeRiskMobs.TYPES.get(kind).get().create(Game.level(), net.minecraft.world.entity.EntitySpawnReason.TRIGGERED);
            assertEquals(kind.demon() ? java.util.Set.of("minecraft:rotten_flesh") : expected.get(kind.id), loot(kind.id, mob, player, 64), kind.id);
        }
        Game.leave(player);
    }

    @Test
    void coraliumUndeadRarelyDropTheirSwordOrHeadsToAPlayerAndTheSquidInk() {
        ServerPlayer player = Game.join("Collector");
        var ghoul = NativeCoraliumUndead.GHOUL.get().create(Game.level(), net.minecraft.world.entity.EntitySpawnReason.TRIGGERED);
        // One ghoul serves as the entity for all six tables; 2048 rolls each give rare drops a
        // chance to show.
        var rare = java.util.Map.of("abyssalzombie", "abyssalcraft:dsword", "depthsghoul", "abyssalcraft:dghead", "depthsghoul_pete", "abyssalcraft:phead",
                "depthsghoul_wilson", "abyssalcraft:whead", "depthsghoul_orange", "abyssalcraft:ohead", "coraliumsquid", "minecraft:ink_sac");
        rare.forEach((table, item) -> assertTrue(loot(table, ghoul, player, 2048).contains(item), table));
        Game.leave(player);
    }

    @Test
    void anInfectedAttackerPassesTheCoraliumPlagueToACowButNotToAnOmotholCreature() {
        ServerLevel level = Game.level();
        BlockPos pos = new BlockPos(-60, 64, 40);
        var attacker = Game.spawn(EntityTypes.COW, pos);
        attacker.addEffect(new MobEffectInstance(NativeCoraliumPlague.holder(), 600));
        var cow = Game.spawn(EntityTypes.COW, pos.east(2));
        var shadow = Game.spawn(NativeAbyssalPort.SHADOW_TYPES.get(0).get(), pos.west(2));
        // 64 rounds of 0.01 damage, with each victim's hurt cooldown cleared before every hit so
        // that all of them land.
        for (int i = 0; i < 64; i++)
            for (var victim : java.util.List.of(cow, shadow)) {
                victim.setInvulnerableTime(0);
                victim.hurtServer(level, level.damageSources().mobAttack(attacker), 0.01F);
            }
        assertTrue(cow.hasEffect(NativeCoraliumPlague.holder()));
        assertFalse(shadow.hasEffect(NativeCoraliumPlague.holder()));
        java.util.List.of(attacker, cow, shadow).forEach(net.minecraft.world.entity.Entity::discard);
    }

    @Test
    void aMimicFireKeepsItsTickScheduledWhileFireMayNotSpread() {
        ServerLevel level = Game.level();
        BlockPos pos = new BlockPos(-80, 65, 90);
        level.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        // Saves the fire tick rule and turns it off; the finally block restores it and clears the
        // fire, so later tests see the world as before.
        boolean spread = level.getGameRules().get(net.minecraft.world.level.gamerules.GameRules.DO_FIRE_TICK);
        level.getGameRules().set(net.minecraft.world.level.gamerules.GameRules.DO_FIRE_TICK, false, Game.server());
        try {
            level.setBlockAndUpdate(pos, NativeRiskFire.MIMIC.get().defaultBlockState());
            Game.tick(12);
            assertTrue(level.getBlockTicks().hasScheduledTick(pos, NativeRiskFire.MIMIC.get()));
        } finally {
            level.getGameRules().set(net.minecraft.world.level.gamerules.GameRules.DO_FIRE_TICK, spread, Game.server());
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
    }

    @Test
    void aFallingDisruptionFireballFliesDownAndIsGoneWhenItHitsTheGround() {
        ServerLevel level = Game.level();
        BlockPos ground = new BlockPos(-80, 64, 80);
        level.setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        var ball = NativeRiskFireball.TYPE.get().create(level, net.minecraft.world.entity.EntitySpawnReason.TRIGGERED);
        // Starts 6 blocks above the stone, moving down 0.1 a tick; after 40 ticks it must be
        // removed and lower than where it started.
        ball.absSnapTo(ground.getX() + 0.5, ground.getY() + 6, ground.getZ() + 0.5);
        ball.setDeltaMovement(0, -0.1, 0);
        level.addFreshEntity(ball);
        Game.tick(40);
        assertTrue(ball.isRemoved());
        assertTrue(ball.getY() < ground.getY() + 6);
    }
}
