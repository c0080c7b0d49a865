/*
 * Tests the loot-bag feature against a running game server through the Game helper. Each test
 * joins a fresh player into its own arena, places machines or uses bags, advances ticks, and then
 * checks inventories, block entities, dropped items, command results and catalog frames. Tests
 * that change the configuration go through withConfig, which writes a patch, reloads it by command
 * and then restores the file and reloads again. The later tests check mined-block drops, ritual
 * geometry and catalog caching for the same pack.
 */
package hu.belnevik.lootbags;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonParser;
import io.netty.buffer.Unpooled;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testing.Game;

class LootBagsTest {
    /**
     * Static, so it survives JUnit creating a new instance for each test. Each join moves the base
     * 50 blocks further along negative x, so tests never build in the same area: the first base is
     * at x -2000, the second at -2050 and the third at -2100.
     */
    private static int arena;
    private ServerPlayer player;
    private BlockPos base;

    @BeforeEach
    void join() {
        // Every test gets a newly joined server player, and leave removes it again afterwards.
        player = Game.join("Looter");
        base = new BlockPos(-2000 - 50 * arena++, 100, 40);
        // Puts the player at the centre of the base column in x and 2.5 blocks toward negative z,
        // so it stands near the blocks the tests place without being inside them.
        player.teleportTo(base.getX() + 0.5, base.getY(), base.getZ() - 2.5);
    }

    @AfterEach
    void leave() {
        // Closes any bag or machine menu a test left open before the player is removed.
        player.closeContainer();
        Game.leave(player);
    }

    private static ItemStack bag(String id) {
        // Finds a definition by its id and builds its stack. orElseThrow fails the test at once on
        // an unknown id.
        return LootBagsPort.bag(BagDefinition.ALL.stream().filter(b -> b.id().equals(id)).findFirst().orElseThrow());
    }

    private static net.minecraft.world.level.block.Block block(MachineBlock.Kind kind) {
        // The switch expression has no default, so it must cover every machine kind.
        return (switch (kind) { case OPENER -> LootBagsPort.OPENER; case RECYCLER -> LootBagsPort.RECYCLER; case STORAGE -> LootBagsPort.STORAGE; }).get();
    }

    private MachineEntity machine(MachineBlock.Kind kind, BlockPos pos) {
        Game.level().setBlockAndUpdate(pos, block(kind).defaultBlockState());
        // The cast relies on each machine block creating a MachineEntity as soon as it is placed.
        return (MachineEntity) Game.level().getBlockEntity(pos);
    }

    private BlockHitResult hit(BlockPos pos) {
        // A click on the top face at the block's centre, passed to useItemOn to act as a player
        // interacting with that block.
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    private static Path config() { return NativeConfig.directory().resolve("lootbags.json"); }

    /** Applies a config patch through /lootbags reload, runs the body, and restores the file. */
    private static void withConfig(String patch, Runnable body) throws Exception {
        // Reads the original first, so the finally block can put it back even if the write, the
        // reload or the body fails.
        String original = Files.readString(config());
        try {
            Files.writeString(config(), patch);
            // A command result above zero counts as success. The body runs only after the patched
            // file has been accepted.
            assertTrue(Game.command("lootbags reload") > 0, "reload accepted");
            body.run();
        } finally {
            Files.writeString(config(), original);
            // Reloading after the restore means later tests see the original configuration in
            // memory, not just on disk.
            Game.command("lootbags reload");
        }
    }

    private long bagsAround(Vec3 at) {
        // Counts only dropped bag items inside the block containing the point, grown by 3 blocks
        // on each side. Other drops, such as zombie loot, are filtered out.
        return Game.level().getEntitiesOfClass(ItemEntity.class, new AABB(BlockPos.containing(at)).inflate(3))
                .stream().filter(item -> item.getItem().getItem() instanceof BagItem).count();
    }

    @Test
    void aKillDropsOneBagByWeightOnlyWhenAPlayerKills() throws Exception {
        // The patch gives the common bag a MOBSPAWNWEIGHT of 1000, which the assertion treats as
        // 1000 out of 1000, so a player's kill must drop exactly one bag.
        withConfig("""
                {"schema": 2, "bags": [{"id": "common", "MOBSPAWNWEIGHT": "1000"}]}
                """, () -> {
            Zombie slain = Game.spawn(EntityType.ZOMBIE, base);
            // 1000 damage from a player-attack source kills in one hit and credits the player with
            // the kill.
            slain.hurtServer(Game.level(), Game.level().damageSources().playerAttack(player), 1000.0F);
            assertTrue(slain.isDeadOrDying());
            assertEquals(1, bagsAround(slain.position()), "one bag for a player's kill at weight 1000/1000");
            // The second zombie is 20 blocks east, well outside the 3-block search box around the
            // first kill, so the first bag is not counted again.
            Zombie fell = Game.spawn(EntityType.ZOMBIE, base.east(20));
            // Fall damage has no player behind it, so under the Player kill method no bag may
            // drop.
            fell.hurtServer(Game.level(), Game.level().damageSources().fall(), 1000.0F);
            assertEquals(0, bagsAround(fell.position()), "kill method Player: no bag without a player");
        });
    }

    @Test
    void usingABagFillsItOnceAndOpensItsMenu() {
        ItemStack held = bag("common");
        // The first use must both fill the bag and open its menu. The stack in the main hand
        // afterwards is the opened bag.
        assertTrue(Game.use(player, held).consumesAction());
        ItemStack opened = player.getMainHandItem();
        assertTrue(StackOps.opened(opened));
        assertInstanceOf(BagMenu.class, player.containerMenu);
        // The bag view of the menu has five slots, so at most two of them stay empty for a common
        // bag.
        assertEquals(5, BagMenu.slots(BagMenu.View.BAG));
        // Copies each stack so that the baseline cannot change along with the bag's stored
        // contents.
        List<ItemStack> first = StackOps.contents(opened).stream().map(ItemStack::copy).toList();
        long filled = first.stream().filter(stack -> !stack.isEmpty()).count();
        assertTrue(filled >= 1 && filled <= 3, "common bags hold 1 to 3 stacks: " + first);
        player.closeContainer();
        // Using the same opened bag a second time must show identical stacks slot by slot, so loot
        // is rolled only on the first use.
        Game.use(player, opened);
        List<ItemStack> again = StackOps.contents(player.getMainHandItem());
        for (int i = 0; i < first.size(); i++) assertTrue(ItemStack.matches(first.get(i), again.get(i)), "not rolled again");
    }

    @Test
    void sneakUsingABagOnAContainerPoursItsLootIn() {
        BlockPos chest = base.north();
        Game.level().setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        // Sneaking is switched on only around the use and off again afterwards, so later actions
        // are not taken while sneaking.
        player.setShiftKeyDown(true);
        ItemStack held = bag("uncommon");
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.gameMode.useItemOn(player, Game.level(), held, InteractionHand.MAIN_HAND, hit(chest));
        player.setShiftKeyDown(false);
        Container target = (Container) Game.level().getBlockEntity(chest);
        assertFalse(target.isEmpty(), "loot poured into the chest");
        // Pouring all loot into the chest also uses up the bag itself.
        assertTrue(player.getMainHandItem().isEmpty(), "the emptied bag is used up");
    }

    @Test
    void theOpenerOpensBagsFromItsInputIntoItsOutput() {
        MachineEntity opener = machine(MachineBlock.Kind.OPENER, base);
        opener.setItem(0, bag("rare"));
        // Two ticks give the opener time to take the bag from input slot 0.
        Game.tick(2);
        assertTrue(opener.getItem(0).isEmpty(), "the bag was opened and emptied");
        // Output slots are 9 through 35, because the range end is exclusive. Input slot 0 is not
        // counted.
        long outputs = java.util.stream.IntStream.range(9, 36).filter(slot -> !opener.getItem(slot).isEmpty()).count();
        assertTrue(outputs >= 2 && outputs <= 4, "rare bags hold 2 to 4 stacks");
        // The cooldown is set when a bag opens and then counted down once by the next tick. For a
        // configured cooldown of 20, for example, the test expects 19.
        assertEquals(NativeConfig.settings().openerCooldown() - 1, opener.cooldown(), "cooldown started");
    }

    @Test
    void theSixteenOriginalBagsKeepTheirSpecialLoot() {
        assertEquals(16, BagDefinition.ALL.size());
        // The definition with legacy number 11 is noted as the artifact bag and must insert 1024.
        assertEquals(1024, BagDefinition.byLegacy(11).insert(), "artifact");
        ItemStack direwolf = bag("direwolf");
        Game.use(player, direwolf);
        List<ItemStack> loot = StackOps.contents(player.getMainHandItem());
        // Totals are summed across stacks, so the check holds however the 254 cobblestone and 36
        // glass are split into stacks.
        assertEquals(254, loot.stream().filter(stack -> stack.is(Items.COBBLESTONE)).mapToInt(ItemStack::getCount).sum());
        assertEquals(36, loot.stream().filter(stack -> stack.is(Items.GLASS)).mapToInt(ItemStack::getCount).sum());
        player.closeContainer();
        Game.use(player, bag("bed"));
        // The bed bag's first stack must keep its custom name "Not A Bed".
        assertEquals("Not A Bed", StackOps.contents(player.getMainHandItem()).getFirst().getHoverName().getString());
        player.closeContainer();
        Game.use(player, bag("bat"));
        assertTrue(StackOps.contents(player.getMainHandItem()).getFirst().is(Items.BAT_SPAWN_EGG));
    }

    @Test
    void theMachinesAreCraftedFromCobblestoneIronAndAChest() {
        // Setting the menu as the player's open menu makes the result slot follow the grid as the
        // grid slots are filled.
        var menu = new net.minecraft.world.inventory.CraftingMenu(6, player.getInventory(), net.minecraft.world.inventory.ContainerLevelAccess.create(Game.level(), base));
        player.containerMenu = menu;
        for (MachineBlock.Kind kind : MachineBlock.Kind.values()) {
            String grid = switch (kind) { case OPENER -> "SISSCSSSS"; case RECYCLER -> "SSSSCSSIS"; case STORAGE -> "SSSICISSS"; };
            // Slots 1 to 9 are the grid and slot 0 is the result. All nine grid slots are
            // overwritten for each kind, so nothing is left over from the previous pattern.
            for (int i = 0; i < 9; i++) menu.getSlot(i + 1).set(new ItemStack(grid.charAt(i) == 'S' ? Items.COBBLESTONE : grid.charAt(i) == 'I' ? Items.IRON_INGOT : Items.CHEST));
            assertTrue(menu.getSlot(0).getItem().is(block(kind).asItem()), kind.toString());
        }
    }

    @Test
    void aPickaxeBreaksAMachineIntoItsItemAndABareHandGetsNothing() {
        MachineEntity storage = machine(MachineBlock.Kind.STORAGE, base);
        // A rare bag stored in one tick gives the machine credit that the dropped item must carry.
        storage.setItem(0, bag("rare"));
        Game.tick(1);
        long credit = storage.credit();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        assertTrue(player.gameMode.destroyBlock(base));
        // Comparing against List.of(credit) demands exactly one storage item, and that it carries
        // the machine's credit.
        assertEquals(List.of(credit), Game.level().getEntitiesOfClass(ItemEntity.class, new AABB(base).inflate(2)).stream()
                .filter(item -> item.getItem().is(LootBagsPort.STORAGE.get().asItem())).map(item -> StackOps.credit(item.getItem())).toList());
        // The opener sits 8 blocks east, so the storage item dropped earlier lies outside its
        // 2-block search box.
        machine(MachineBlock.Kind.OPENER, base.east(8));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(player.gameMode.destroyBlock(base.east(8)));
        // Breaking with an empty hand must leave no item entity at all, not even the machine.
        assertTrue(Game.level().getEntitiesOfClass(ItemEntity.class, new AABB(base.east(8)).inflate(2)).isEmpty());
    }

    @Test
    void theRecyclerIsPausedWhileTheEconomyAuditIsNotReady() {
        MachineEntity recycler = machine(MachineBlock.Kind.RECYCLER, base);
        // Three diamonds go into the input. The assertions below require them to stay untouched
        // while the recycler is paused.
        recycler.setItem(0, new ItemStack(Items.DIAMOND, 3));
        Game.tick(3);
        assertFalse(RecycleEconomy.available());
        // The diagnostics must include an entry beginning "unreviewed artifact ". The full list is
        // shown if this fails.
        assertTrue(RecycleEconomy.diagnostics.stream().anyMatch(d -> d.startsWith("unreviewed artifact ")), RecycleEconomy.diagnostics.toString());
        assertEquals(3, recycler.getItem(0).getCount(), "nothing is consumed");
        assertEquals(0L, recycler.credit());
        assertTrue(recycler.getItem(1).isEmpty(), "no bag is made");
        // The paused state is shown to players through this translation key.
        assertEquals("lootbags.recycler.paused", ((net.minecraft.network.chat.contents.TranslatableContents) recycler.status().getContents()).getKey());
    }

    @Test
    void storageStoresBagsAsCreditPaysTheSelectedBagAndSneakUseCycles() {
        MachineEntity storage = machine(MachineBlock.Kind.STORAGE, base);
        storage.setItem(0, bag("uncommon"));
        // One tick both stores the uncommon bag as credit and pays out the selected common bag.
        Game.tick(1);
        assertTrue(storage.getItem(0).isEmpty());
        assertEquals("common", storage.selection().id());
        assertTrue(storage.getItem(1).is(LootBagsPort.BAGS.get("common").get()), "the selected common bag is paid out");
        // Storing the uncommon bag adds 4 and paying out the common bag costs 1, so 4 - 1 leaves
        // 3.
        assertEquals(4L - 1L, storage.credit(), "uncommon stores 4, common costs 1");
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setShiftKeyDown(true);
        // Sneak-using the storage with an empty hand cycles the selection from common to uncommon
        // instead of opening the menu.
        player.gameMode.useItemOn(player, Game.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit(base));
        player.setShiftKeyDown(false);
        assertEquals("uncommon", storage.selection().id(), "sneak-use cycles to the next bag");
    }

    @Test
    void theStorageButtonCyclesTheSelectionAndLeavesTheCreditUntilTheNextTick() {
        MachineEntity storage = machine(MachineBlock.Kind.STORAGE, base);
        // Sets the credit directly to 100, so the test does not depend on bag values.
        storage.fixtureCredit(100L);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // A use without sneaking opens the bag menu on the storage.
        player.gameMode.useItemOn(player, Game.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit(base));
        BagMenu menu = assertInstanceOf(BagMenu.class, player.containerMenu);
        // Button 0 cycles the selection. Payment waits for the machine's next tick.
        assertTrue(menu.clickMenuButton(player, 0));
        assertEquals("uncommon", storage.selection().id());
        assertEquals(100L, storage.credit(), "a press alone spends nothing");
        assertTrue(storage.getItem(1).isEmpty());
        Game.tick(1);
        assertTrue(storage.getItem(1).is(LootBagsPort.BAGS.get("uncommon").get()));
        // The tick pays out one uncommon bag at a cost of 4, so 100 - 4 leaves 96.
        assertEquals(96L, storage.credit());
    }

    @Test
    void aBrokenMachineKeepsItsCreditAsAnItemAndRestoresItWhenPlaced() {
        MachineEntity storage = machine(MachineBlock.Kind.STORAGE, base);
        storage.setItem(0, bag("rare"));
        Game.tick(1);
        long credit = storage.credit();
        assertTrue(credit > 0);
        // The block entity is passed to getDrops so that the dropped item can carry the stored
        // credit.
        List<ItemStack> drops = net.minecraft.world.level.block.Block.getDrops(Game.level().getBlockState(base), Game.level(), base, storage);
        assertEquals(1, drops.size());
        ItemStack item = drops.getFirst();
        assertTrue(item.is(LootBagsPort.STORAGE.get().asItem()));
        // The block is removed only after its drops have been collected, so the test places a copy
        // elsewhere instead of reusing the old block.
        Game.level().removeBlock(base, false);
        BlockPos target = base.east(4);
        // Stone under the target gives a top face to click. Placing on it with Direction.UP puts
        // the machine at the target itself.
        Game.level().setBlockAndUpdate(target.below(), Blocks.STONE.defaultBlockState());
        player.setItemInHand(InteractionHand.MAIN_HAND, item);
        player.gameMode.useItemOn(player, Game.level(), item, InteractionHand.MAIN_HAND, hit(target.below()));
        MachineEntity placed = (MachineEntity) Game.level().getBlockEntity(target);
        assertNotNull(placed, "placed from the item");
        // The credit carried by the item is written into the newly placed block entity.
        assertEquals(credit, placed.credit());
    }

    @Test
    void statusDumpAndReloadCommandsFromTheConsole() throws Exception {
        assertTrue(Game.command("lootbags status") > 0);
        // Deleting the old dump first means the assertions read the file this command wrote.
        Files.deleteIfExists(Path.of("dumps/lootbags/configuration-and-status.json"));
        assertTrue(Game.command("lootbags dump") > 0);
        var dump = JsonParser.parseString(Files.readString(Path.of("dumps/lootbags/configuration-and-status.json"))).getAsJsonObject();
        assertEquals(2, dump.get("schema").getAsInt());
        // The hash taken before the invalid file is written must be unchanged after the refused
        // reload.
        String hash = NativeConfig.state().hash();
        // Keeps the current file text so that the finally block can write it back.
        String broken = Files.readString(config());
        try {
            Files.writeString(config(), "{\"schema\": 2, \"settings\": {\"Valid Kill Methods\": \"Sometimes\"}}");
            // A result of 0 means the reload was refused. The invalid settings value leaves the
            // previous configuration in place.
            assertEquals(0, Game.command("lootbags reload"), "an invalid file is refused");
            assertEquals(hash, NativeConfig.state().hash(), "the previous configuration stays");
        } finally {
            // Only the file is restored here. No reload is needed, because the refused reload
            // never changed the configuration in memory.
            Files.writeString(config(), broken);
        }
        Game.use(player, bag("common"));
        assertInstanceOf(BagMenu.class, player.containerMenu);
        // While a bag menu is open, reload is refused even for a valid file.
        assertEquals(0, Game.command("lootbags reload"), "refused while a bag menu is open");
    }

    @Test
    void theConfigFileIsCreatedFromTheDefaultsAndValidated() throws Exception {
        var file = JsonParser.parseString(Files.readString(config())).getAsJsonObject();
        // The generated file must parse back to exactly the defaults.
        assertEquals(ConfigFiles.defaults(), ConfigFiles.parse(file.toString()));
        // An unknown settings key, and the bag value given below, must both be rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ConfigFiles.parse("{\"schema\": 2, \"settings\": {\"Unknown\": 1}}"));
        assertThrows(IllegalArgumentException.class, () -> ConfigFiles.parse("{\"schema\": 2, \"bags\": [{\"id\": \"common\", \"BAGVALUE\": \"9:9\"}]}"));
    }

    @Test
    void aBagTextLineOfALoneDollarSignStaysPlainText() {
        // A line made only of a dollar sign stays literal. A style marker such as "$BOLD:$" sets
        // the style instead of printing.
        assertEquals("$", BagText.line("$", BagDefinition.ALL.getFirst()).getString());
        assertTrue(BagText.line("$BOLD:$", BagDefinition.ALL.getFirst()).getStyle().isBold());
    }

    @Test
    void theRecipeAuditReadsTheVanillaRepairRecipe() {
        // The audit counts one recipe under the vanilla repair serializer, and no diagnostic may
        // mention repair_item.
        assertEquals(1L, RecycleEconomy.audit.serializers.get("minecraft:crafting_special_repairitem"));
        assertTrue(RecycleEconomy.diagnostics.stream().noneMatch(line -> line.contains("repair_item")), RecycleEconomy.diagnostics.toString());
    }

    @Test
    void aCatalogIconWithCustomDataTravelsInItsFrame() throws Exception {
        withConfig("""
                {"schema": 2, "settings": {"Global Whitelist": [{"stack": {"id": "minecraft:diamond", "components": {"minecraft:custom_data": {"marked": 1}}}, "weight": 5}]}}
                """, () -> {
            LootSnapshot.Packet packet = LootSnapshot.packets.stream().filter(p -> p.rows().stream().anyMatch(row -> row.icon().has(DataComponents.CUSTOM_DATA))).findFirst().orElseThrow();
            // The buffer carries the server's registry access, which the codec needs to encode
            // item stacks.
            var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), Game.server().registryAccess());
            LootSnapshot.Packet.CODEC.encode(buf, packet);
            var sent = LootSnapshot.Packet.CODEC.decode(buf);
            // Custom data is compared row by row in order, so a component lost or reordered in the
            // frame fails the check.
            assertEquals(packet.rows().stream().map(row -> row.icon().get(DataComponents.CUSTOM_DATA)).toList(),
                    sent.rows().stream().map(row -> row.icon().get(DataComponents.CUSTOM_DATA)).toList());
        });
    }

    @Test
    void theNamedBedOfTheCatalogTravelsInItsFrameUnchanged() {
        LootSnapshot.Packet packet = LootSnapshot.packets.stream()
                .filter(p -> p.rows().stream().anyMatch(row -> row.icon().has(DataComponents.CUSTOM_NAME))).findFirst().orElseThrow();
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), Game.server().registryAccess());
        LootSnapshot.Packet.CODEC.encode(buf, packet);
        var sent = LootSnapshot.Packet.CODEC.decode(buf);
        // ItemStack.matches compares item, count and components, so the bed's custom name must
        // survive encoding.
        for (int i = 0; i < packet.rows().size(); i++)
            assertTrue(ItemStack.matches(packet.rows().get(i).icon(), sent.rows().get(i).icon()), packet.rows().get(i).toString());
    }

    @Test
    void anOpenedBedBagKeepsItsNamedBedThroughASave() {
        Game.use(player, bag("bed"));
        ItemStack opened = player.getMainHandItem();
        var ops = Game.server().registryAccess().createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE);
        // Encodes to NBT and parses back with registry-aware ops, as in a save and load.
        // getOrThrow fails on either error.
        ItemStack loaded = ItemStack.OPTIONAL_CODEC.parse(ops, ItemStack.OPTIONAL_CODEC.encodeStart(ops, opened).getOrThrow()).getOrThrow();
        assertTrue(ItemStack.matches(opened, loaded));
        assertEquals("Not A Bed", StackOps.contents(loaded).getFirst().getHoverName().getString());
    }

    @Test
    void theLegacyComponentIngredientTheAuditReadsParsesAndMatchesByDamage() {
        var ops = Game.server().registryAccess().createSerializationContext(com.mojang.serialization.JsonOps.INSTANCE);
        // Uses the custom ingredient type that the audit reads, requiring a fishing rod with a
        // damage value of 0.
        var json = JsonParser.parseString("{\"type\":\"futureminecraf:legacy_components\",\"items\":\"minecraft:fishing_rod\",\"components\":{\"minecraft:damage\":0}}");
        var ingredient = net.minecraft.world.item.crafting.Ingredient.CODEC.parse(ops, json).getOrThrow();
        ItemStack rod = new ItemStack(Items.FISHING_ROD);
        assertTrue(ingredient.test(rod));
        // A damage value of 1 no longer matches, so matching compares the damage component and not
        // just the item.
        rod.setDamageValue(1);
        assertFalse(ingredient.test(rod));
    }

    private List<String> drops(net.minecraft.world.level.block.Block block, ItemStack tool) {
        // Gets drops at base with no block entity, using the player and the given tool. Each drop
        // becomes "registry id xcount", so comparisons depend on order and count.
        return net.minecraft.world.level.block.Block.getDrops(block.defaultBlockState(), Game.level(), base, null, player, tool).stream()
                .map(stack -> net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount()).toList();
    }

    @Test
    void minedCoraliumStoneAndDarkstoneDropPearlAndCobbleOrWithSilkTouchThemselves() {
        // The silk copy is made before enchanting, so the plain pickaxe stays unenchanted.
        ItemStack pick = new ItemStack(Items.DIAMOND_PICKAXE), silk = pick.copy();
        silk.enchant(Game.level().registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
                .get(net.minecraft.resources.Identifier.withDefaultNamespace("silk_touch")).orElseThrow(), 1);
        assertEquals(List.of("abyssalcraft:cpearl x1"), drops(hu.belnevik.abyssal.forge.NativeAbyssalPort.CORALIUM_STONE.get(), pick));
        assertEquals(List.of("abyssalcraft:coraliumstone x1"), drops(hu.belnevik.abyssal.forge.NativeAbyssalPort.CORALIUM_STONE.get(), silk));
        assertEquals(List.of("abyssalcraft:cobblestone x1"), drops(hu.belnevik.abyssal.forge.NativeAbyssalPort.DARKSTONE.get(), pick));
        assertEquals(List.of("abyssalcraft:darkstone x1"), drops(hu.belnevik.abyssal.forge.NativeAbyssalPort.DARKSTONE.get(), silk));
    }

    @Test
    void aBrokenRitualAltarOrPedestalDropsNoItemOfItself() {
        assertEquals(List.of(), drops(hu.belnevik.abyssal.forge.NativeAbyssalPort.ALTAR.get(), new ItemStack(Items.DIAMOND_PICKAXE)));
        assertEquals(List.of(), drops(hu.belnevik.abyssal.forge.NativeAbyssalPort.PEDESTAL.get(), new ItemStack(Items.DIAMOND_PICKAXE)));
    }

    @Test
    void aRitualNeedsItsAltarLayerClearAndNotTheGroundBelow() {
        // The altar is 20 blocks above base, in open air, so nothing placed earlier at base can
        // obstruct it.
        BlockPos altar = base.above(20);
        Game.level().setBlockAndUpdate(altar, Blocks.COBBLESTONE.defaultBlockState());
        for (BlockPos offset : hu.belnevik.abyssal.forge.NativeRitualGeometry.PEDESTALS)
            Game.level().setBlockAndUpdate(altar.offset(offset), Blocks.COBBLESTONE.defaultBlockState());
        // Cobblestone at the altar and at every pedestal offset is enough for assemble to succeed.
        assertTrue(hu.belnevik.abyssal.forge.NativeRitualGeometry.assemble(Game.level(), altar), "an altar over open air");
        assertTrue(hu.belnevik.abyssal.forge.NativeRitualGeometry.valid(Game.level(), altar));
        // A single stone block at the first clearance offset must make the same layout invalid.
        Game.level().setBlockAndUpdate(altar.offset(hu.belnevik.abyssal.forge.NativeRitualGeometry.CLEARANCE.getFirst()), Blocks.STONE.defaultBlockState());
        assertFalse(hu.belnevik.abyssal.forge.NativeRitualGeometry.valid(Game.level(), altar), "stone in the altar layer obstructs");
    }

    @Test
    void theCatalogIsSentToAJoiningPlayerAndTheCachePublishesIt() {
        // Collects the catalog frames recorded on the player's connection since it joined.
        List<LootSnapshot.Packet> sent = player.connection.getConnection().sent.stream()
                .filter(LootSnapshot.Packet.class::isInstance).map(LootSnapshot.Packet.class::cast).toList();
        assertFalse(sent.isEmpty(), "catalog frames sent on join");
        // Clearing the cache before the test and again in finally keeps other tests from seeing
        // this test's rows.
        SnapshotCache.clear();
        try {
            sent.forEach(SnapshotCache::receive);
            assertTrue(SnapshotCache.revision > 0);
            assertEquals(NativeConfig.state().hash(), SnapshotCache.configuration.hash());
            // The cache holds one row per row across all frames, so nothing is merged or dropped.
            assertEquals(sent.stream().mapToInt(p -> p.rows().size()).sum(), SnapshotCache.rows.size());
            assertTrue(SnapshotCache.rows.stream().anyMatch(row -> row.bag().equals("common")));
            long revision = SnapshotCache.revision;
            sent.forEach(SnapshotCache::receive);
            // Receiving frames the cache already holds must leave the revision unchanged.
            assertEquals(revision, SnapshotCache.revision, "the same frames again change nothing");
            SnapshotCache.clear();
            // A frame that does not fit the cleared cache is rejected with
            // IllegalArgumentException, and the revision stays at 0.
            assertThrows(IllegalArgumentException.class, () -> SnapshotCache.receive(new LootSnapshot.Packet(9_999L, 1, 2, "", List.of())));
            assertEquals(0L, SnapshotCache.revision);
        } finally {
            SnapshotCache.clear();
        }
    }
}
