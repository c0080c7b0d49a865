/*
 * Server-side tests for the pack's backpacks, graves, starter guide, tool-station augments,
 * vampiric enchantment, mining, armour, elite marking, entity data and settlement placement, run
 * on one shared game server. Helpers give a joined player with an empty inventory past the login
 * shield, right-click a block's top face and report whether the action was consumed, and respawn
 * through the client-command packet. Other helpers assemble forgeweave tools and run them through
 * a tool station's menu. Tests that switch on keepInventory switch it off again in finally,
 * because game rules and the level are shared by all tests.
 */
package hu.belnevik.hexxit26;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.mojang.serialization.Codec;
import dev.torretec.forgeweave.forge.EntityData;
import dev.torretec.forgeweave.item.ForgeweaveDataComponents;
import dev.torretec.forgeweave.item.ForgeweaveItems;
import dev.torretec.forgeweave.menu.ToolAssemblyRecipes;
import dev.torretec.forgeweave.modifier.ForgeweaveModifiers;
import dev.torretec.forgeweave.modifier.ModifierEntry;
import hu.belnevik.hexxit26.worldgen.SettlementStructure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.protocol.game.ClientboundBlockDestructionPacket;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import org.junit.jupiter.api.Test;
import testing.Game;

class Hexxit26Test {
    /**
     * Takes the bag at index 12 of BAG_ITEMS, a list the dye test shows is ordered by dye colour
     * ordinal.
     */
    private static ItemStack bag() {
        return new ItemStack(Hexxit26.BAG_ITEMS.get(12).get());
    }

    /** A joined player past the login shield (any interaction ends it). */
    private static ServerPlayer player(String name) {
        // Joining hands out the starting guide, as the guide test shows, so after the gold-ingot
        // use the inventory is cleared and the player starts empty-handed.
        ServerPlayer player = Game.join(name);
        Game.use(player, new ItemStack(Items.GOLD_INGOT));
        player.getInventory().clearContent();
        return player;
    }

    /**
     * Uses the held main-hand stack on the block's top face at its centre and keeps only whether
     * the result consumed the action.
     */
    private static InteractionHandResult click(ServerPlayer player, BlockPos pos) {
        ItemStack held = player.getMainHandItem();
        return new InteractionHandResult(player.gameMode.useItemOn(player, player.level(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)).consumesAction());
    }

    /**
     * Wraps that one boolean so callers read click(...).consumed().
     */
    private record InteractionHandResult(boolean consumed) {}

    private static ServerPlayer respawn(ServerPlayer dead) {
        // Asks to respawn the way a client would, with a PERFORM_RESPAWN command packet. After one
        // tick the player list holds a new ServerPlayer under the same UUID, which is returned,
        // and the old object stays dead.
        dead.connection.handleClientCommand(new ServerboundClientCommandPacket(ServerboundClientCommandPacket.Action.PERFORM_RESPAWN));
        Game.tick(1);
        return Game.server().getPlayerList().getPlayer(dead.getUUID());
    }

    @Test
    void usingABagOpensTheNinetySlotMenuAndWritesItsContentsBack() {
        ServerPlayer player = player("Bagger");
        ItemStack bag = bag();
        Game.use(player, bag);
        Hexxit26.BagMenu menu = assertInstanceOf(Hexxit26.BagMenu.class, player.containerMenu);
        // The menu has the bag's 90 slots plus the player's 36 inventory slots.
        assertEquals(90 + 36, menu.slots.size());
        // Setting the last bag slot, index 89, is written to the bag stack's CONTAINER component
        // at once, before the menu is closed.
        menu.getSlot(89).set(new ItemStack(Items.DIAMOND, 5));
        List<ItemStack> stored = bag.get(DataComponents.CONTAINER).nonEmptyItemCopyStream().toList();
        assertEquals(1, stored.size());
        assertTrue(stored.getFirst().is(Items.DIAMOND) && stored.getFirst().getCount() == 5);
        player.closeContainer();
        // Reopening rebuilds the menu from that component, so the diamonds show in slot 89 again.
        Game.use(player, bag);
        assertTrue(player.containerMenu.getSlot(89).getItem().is(Items.DIAMOND));
        player.closeContainer();
        Game.leave(player);
    }

    @Test
    void aBagAndADyeOnACraftingTableMakeThatColoursBagWithItsContents() {
        ServerPlayer player = player("Dyer");
        ItemStack bag = bag();
        bag.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(new ItemStack(Items.DIAMOND, 5))));
        // This crafting menu is tied to no table block. Slot 0 is the result and slots 1 and 2 are
        // grid inputs, so putting in the bag and the red dye fills the result straight away.
        CraftingMenu menu = new CraftingMenu(1, player.getInventory(), ContainerLevelAccess.create(Game.level(), BlockPos.ZERO));
        menu.getSlot(1).set(bag);
        menu.getSlot(2).set(new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("red_dye"))));
        ItemStack red = menu.getSlot(0).getItem();
        // The result is the bag at the red dye's ordinal, and it keeps the 5 diamonds.
        assertTrue(red.is(Hexxit26.BAG_ITEMS.get(DyeColor.RED.ordinal()).get()));
        assertEquals(5, red.get(DataComponents.CONTAINER).nonEmptyItemCopyStream().findFirst().orElseThrow().getCount());
        Game.leave(player);
    }

    @Test
    void theQaConditionProbeLoadsItsTrueGuardedEntryAndLeavesOutTheFalseGuardedOne() throws Exception {
        // register followed by run on a new MinecraftServer writes qa/condition-runtime.json under
        // the working directory. The report is read back, must contain "passed": true, and is
        // shown in full if it does not.
        ConditionChecks.register();
        ConditionChecks.run(new net.minecraft.server.MinecraftServer(0));
        String report = java.nio.file.Files.readString(java.nio.file.Path.of("qa/condition-runtime.json"));
        assertTrue(report.contains("\"passed\": true"), report);
    }

    @Test
    void bagsShulkerBoxesAndFilledContainersDoNotGoInABag() {
        ServerPlayer player = player("Nester");
        Game.use(player, bag());
        // Slot 0 of an open bag menu refuses another bag, a shulker box and a bundle but takes a
        // diamond, and canStore refuses a bag that holds one stone.
        var slot = player.containerMenu.getSlot(0);
        ItemStack filled = bag();
        filled.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(new ItemStack(Items.STONE))));
        assertFalse(slot.mayPlace(bag()));
        assertFalse(slot.mayPlace(new ItemStack(Items.SHULKER_BOX)));
        assertFalse(slot.mayPlace(new ItemStack(Items.BUNDLE)));
        assertFalse(Hexxit26.canStore(filled));
        assertTrue(slot.mayPlace(new ItemStack(Items.DIAMOND)));
        player.closeContainer();
        Game.leave(player);
    }

    @Test
    void sneakUsePlacesAFilledBagThatOpensKeepsItsItemsAndDropsThemWhenBroken() {
        ServerPlayer player = player("Placer");
        ServerLevel level = player.level();
        BlockPos floor = new BlockPos(20, 63, 20);
        level.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        ItemStack filled = bag();
        filled.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(new ItemStack(Items.DIAMOND, 4))));
        player.setItemInHand(InteractionHand.MAIN_HAND, filled);
        // Sneaking makes the use place the bag as a block on top of the stone floor instead of
        // opening it.
        player.setShiftKeyDown(true);
        assertTrue(click(player, floor).consumed());
        BlockPos placed = floor.above();
        assertInstanceOf(Hexxit26.BagBlock.class, level.getBlockState(placed).getBlock());
        player.setShiftKeyDown(false);
        // With an empty hand and no sneak, clicking the placed bag opens a BagMenu over its block
        // entity.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(click(player, placed).consumed());
        Hexxit26.BagMenu menu = assertInstanceOf(Hexxit26.BagMenu.class, player.containerMenu);
        menu.getSlot(3).set(new ItemStack(Items.COPPER_INGOT, 7));
        player.closeContainer();
        // The block entity holds the 4 diamonds carried over from the item in slot 0 and the 7
        // copper written through the menu in slot 3.
        Hexxit26.BagEntity entity = assertInstanceOf(Hexxit26.BagEntity.class, level.getBlockEntity(placed));
        assertEquals(4, entity.getItem(0).getCount());
        assertEquals(7, entity.getItem(3).getCount());
        // Breaking the bag drops one item entity whose CONTAINER lists both stacks in slot order,
        // counts 4 then 7.
        assertTrue(player.gameMode.destroyBlock(placed));
        ItemStack dropped = level.getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(placed).inflate(1)).getFirst().getItem();
        assertEquals(List.of(4, 7), dropped.get(DataComponents.CONTAINER).nonEmptyItemCopyStream().map(ItemStack::getCount).toList());
        Game.leave(player);
    }

    @Test
    void aBagIsWornTakenOffAndKeptOnRespawnUnderKeepInventory() {
        ServerPlayer player = player("Wearer");
        player.setItemInHand(InteractionHand.MAIN_HAND, bag());
        // equip moves the held bag into the worn slot and leaves the hand empty.
        assertEquals(1, Game.command(player, "hexxit backpack equip"));
        assertInstanceOf(Hexxit26.BagItem.class, BackpackWear.get(player).getItem());
        assertTrue(player.getMainHandItem().isEmpty());
        // After saveAll, the saved player data is loaded back and its "equipment" compound
        // decoded. Its BODY slot matches the worn bag, so the worn bag is saved as body equipment.
        Game.server().getPlayerList().saveAll();
        var saved = Game.server().getPlayerList().getPlayerIo().load(new NameAndId(player.getUUID(), "Wearer")).orElseThrow();
        assertTrue(ItemStack.matches(BackpackWear.get(player), EntityEquipment.CODEC.parse(NbtOps.INSTANCE, saved.getCompoundOrEmpty("equipment"))
                .getOrThrow().get(EquipmentSlot.BODY)));
        // A second equip returns 0 while a bag is already worn.
        assertEquals(0, Game.command(player, "hexxit backpack equip"));
        // equipment opens a 37-slot WearMenu, and the bare backpack command opens the worn bag's
        // BagMenu.
        assertEquals(1, Game.command(player, "hexxit backpack equipment"));
        assertEquals(37, assertInstanceOf(BackpackWear.WearMenu.class, player.containerMenu).slots.size());
        assertEquals(1, Game.command(player, "hexxit backpack"));
        assertInstanceOf(Hexxit26.BagMenu.class, player.containerMenu);
        assertEquals(1, Game.command(player, "hexxit backpack unequip"));
        assertTrue(BackpackWear.get(player).isEmpty());
        // unequip puts the bag back in the inventory, and this scan finds the first slot that
        // holds a BagItem.
        int slot = 0;
        while (!(player.getInventory().getItem(slot).getItem() instanceof Hexxit26.BagItem)) slot++;
        player.getInventory().setSelectedSlot(slot);
        // Sneak-using the held bag puts it on again.
        player.setShiftKeyDown(true);
        Game.use(player, player.getMainHandItem());
        player.setShiftKeyDown(false);
        assertInstanceOf(Hexxit26.BagItem.class, BackpackWear.get(player).getItem());

        // Under keepInventory the respawned player still wears the bag, and the rule is reset in
        // finally even if an assertion fails.
        GameRules rules = player.level().getGameRules();
        rules.set(GameRules.KEEP_INVENTORY, true, Game.server());
        try {
            player.hurtServer(player.level(), player.damageSources().genericKill(), Float.MAX_VALUE);
            ServerPlayer next = respawn(player);
            assertNotSame(player, next);
            assertInstanceOf(Hexxit26.BagItem.class, BackpackWear.get(next).getItem());
            Game.leave(next);
        } finally {
            rules.set(GameRules.KEEP_INVENTORY, false, Game.server());
        }
    }

    @Test
    void theGuideIsGivenByCommandAndOnceAtFirstLogin() {
        ServerPlayer player = Game.join("Reader");
        // Joining gives one guide, and another login event for the same player gives none. The
        // GIVEN flag under PlayerPersisted in the persistent data records the first gift.
        assertEquals(1, player.getInventory().countItem(Hexxit26.GUIDE.get()));
        PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertEquals(1, player.getInventory().countItem(Hexxit26.GUIDE.get()));
        assertTrue(player.getPersistentData().getCompoundOrEmpty("PlayerPersisted").getBooleanOr(NativeStarterGuide.GIVEN, false));
        // The guide command gives the player one more guide, while the command overload with no
        // player returns 0.
        assertEquals(1, Game.command(player, "hexxit guide"));
        assertEquals(2, player.getInventory().countItem(Hexxit26.GUIDE.get()));
        assertEquals(0, Game.command("hexxit guide"));
        Game.leave(player);
    }

    @Test
    void aDeathWithoutKeepInventoryLeavesAGraveOnlyItsOwnerEmpties() {
        ServerPlayer player = player("Mortal");
        ServerLevel level = player.level();
        // The player dies holding 17 diamonds and 3 iron ingots, with a bag in the body slot and a
        // stick carrying the soulbound modifier at level 1.
        player.teleportTo(40.5, 64, 40.5);
        player.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 17));
        player.getInventory().setItem(1, new ItemStack(Items.IRON_INGOT, 3));
        player.setItemSlot(EquipmentSlot.BODY, bag());
        ItemStack kept = new ItemStack(Items.STICK);
        kept.set(ForgeweaveDataComponents.MODIFIERS.get(), List.of(new ModifierEntry(Identifier.fromNamespaceAndPath("forgeweave", "soulbound"), 1)));
        player.getInventory().setItem(2, kept);
        player.hurtServer(level, player.damageSources().genericKill(), Float.MAX_VALUE);

        // The death makes exactly one grave record for this owner, and its block stands in the
        // level. Its count is 17 + 3 + 1 = 21: the diamonds, the iron and the bag, but not the
        // stick.
        List<Graves.Record> graves = Graves.store(Game.server()).owned(player.getUUID());
        assertEquals(1, graves.size());
        Graves.Record grave = graves.getFirst();
        BlockPos pos = grave.location().pos();
        assertTrue(level.getBlockState(pos).is(Graves.BLOCK.get()));
        assertEquals(17 + 3 + 1, grave.count());
        // The bag is taken off the body, and the soulbound stick lands as an item entity near the
        // body instead of going into the grave.
        assertTrue(BackpackWear.get(player).isEmpty());
        assertTrue(grave.items().stream().noneMatch(stack -> stack.is(Items.STICK)));
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(4)).stream().anyMatch(item -> item.getItem().is(Items.STICK)));

        ServerPlayer stranger = player("Stranger");
        // Another player's click is not consumed, claim gives them 0 items, and they cannot break
        // the grave.
        assertFalse(click(stranger, pos).consumed());
        assertEquals(0, Graves.claim(stranger, grave));
        assertFalse(stranger.gameMode.destroyBlock(pos));

        ServerPlayer owner = respawn(player);
        // Slots 1 to 35 are filled with full stone stacks, so only slot 0 is free. The 17 diamonds
        // fit there and claim returns 17, but the iron and bag have no room, so the grave block
        // stays.
        for (int i = 1; i < 36; i++) owner.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        assertEquals(17, Graves.claim(owner, grave));
        assertTrue(level.getBlockState(pos).is(Graves.BLOCK.get()));
        // With an empty inventory, one click takes the rest, the 3 iron and the bag. It removes
        // the block and removes the owner's record from the store.
        owner.getInventory().clearContent();
        assertTrue(click(owner, pos).consumed());
        assertEquals(3, owner.getInventory().countItem(Items.IRON_INGOT));
        assertEquals(1, owner.getInventory().countItem(bag().getItem()));
        assertTrue(level.getBlockState(pos).isAir());
        assertTrue(Graves.store(Game.server()).owned(owner.getUUID()).isEmpty());
        Game.leave(owner);
        Game.leave(stranger);
    }

    @Test
    void underKeepInventoryADeathLeavesNoGrave() {
        ServerPlayer player = player("Keeper");
        player.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 2));
        GameRules rules = player.level().getGameRules();
        rules.set(GameRules.KEEP_INVENTORY, true, Game.server());
        // Under keepInventory the death leaves no grave record, and the respawned player still has
        // the 2 diamonds.
        try {
            player.hurtServer(player.level(), player.damageSources().genericKill(), Float.MAX_VALUE);
            assertTrue(Graves.store(Game.server()).owned(player.getUUID()).isEmpty());
            ServerPlayer next = respawn(player);
            assertEquals(2, next.getInventory().countItem(Items.DIAMOND));
            Game.leave(next);
        } finally {
            rules.set(GameRules.KEEP_INVENTORY, false, Game.server());
        }
    }

    @Test
    void voidAndLavaDeathsPutTheGraveSomewhereSafe() {
        ServerPlayer player = player("Faller");
        ServerLevel level = player.level();
        // For a player 100 blocks below the level's minimum Y, capture places the grave above that
        // minimum.
        player.setPos(0.5, level.getMinY() - 100, 0.5);
        Graves.Record fell = Graves.capture(player, new java.util.ArrayList<>(List.of(new ItemEntity(level, 0, 0, 0, new ItemStack(Items.DIAMOND)))));
        assertTrue(fell.location().pos().getY() > level.getMinY());
        // For a player standing in lava at (60, 64, 60), capture moves the grave to another
        // position, and a grave block stands there.
        BlockPos lava = new BlockPos(60, 64, 60);
        level.setBlockAndUpdate(lava, Blocks.LAVA.defaultBlockState());
        player.setPos(60.5, 64, 60.5);
        Graves.Record burnt = Graves.capture(player, new java.util.ArrayList<>(List.of(new ItemEntity(level, 0, 0, 0, new ItemStack(Items.DIAMOND)))));
        assertNotEquals(lava, burnt.location().pos());
        assertTrue(level.getBlockState(burnt.location().pos()).is(Graves.BLOCK.get()));
        // Both captured graves are claimed back before the player leaves.
        Graves.claim(player, fell);
        Graves.claim(player, burnt);
        Game.leave(player);
    }

    @Test
    void explosionsSpareBagsGravesAndDroppedBags() {
        ServerLevel level = Game.level();
        // A bag block, a grave and stone sit in a row, with a dropped bag and a dropped stone
        // above them. A power-4 TNT explosion centred on the grave hits all of them together.
        BlockPos bagPos = new BlockPos(80, 64, 80), gravePos = new BlockPos(81, 64, 80), stonePos = new BlockPos(82, 64, 80);
        level.setBlockAndUpdate(bagPos, Hexxit26.BAGS.get(0).get().defaultBlockState());
        level.setBlockAndUpdate(gravePos, Graves.BLOCK.get().defaultBlockState());
        level.setBlockAndUpdate(stonePos, Blocks.STONE.defaultBlockState());
        ItemEntity droppedBag = new ItemEntity(level, 80.5, 65, 81.5, bag());
        ItemEntity droppedStone = new ItemEntity(level, 82.5, 65, 81.5, new ItemStack(Items.STONE));
        level.addFreshEntity(droppedBag);
        level.addFreshEntity(droppedStone);
        level.explode(null, 81.5, 64.5, 80.5, 4.0F, false, net.minecraft.world.level.Level.ExplosionInteraction.TNT);
        // The bag block, the grave and the dropped bag survive, while the stone and its item are
        // destroyed. A direct 100-point explosion hit on the dropped bag is also refused.
        assertInstanceOf(Hexxit26.BagBlock.class, level.getBlockState(bagPos).getBlock());
        assertTrue(level.getBlockState(gravePos).is(Graves.BLOCK.get()));
        assertTrue(level.getBlockState(stonePos).isAir());
        assertTrue(droppedBag.isAlive());
        assertTrue(droppedStone.isRemoved());
        assertFalse(droppedBag.hurtServer(level, level.damageSources().explosion(null, null), 100.0F), "a dropped bag resists explosion damage");
    }

    @Test
    void witherSkeletonsKilledByAPlayerSometimesDropTheToolModsNecroticBone() {
        ServerPlayer player = player("BoneHunter");
        ServerLevel level = player.level();
        // For each of 200 player kills, drops within 2 blocks of the skeleton are tallied by item
        // and total count. The drops and the skeleton are then discarded, so each kill counts only
        // its own drops. Plain bones and the necrotic bone must each appear at least once.
        java.util.Map<Item, Integer> drops = new java.util.HashMap<>();
        for (int kill = 0; kill < 200; kill++) {
            var skeleton = Game.spawn(net.minecraft.world.entity.EntityTypes.WITHER_SKELETON, new BlockPos(120, 64, 120));
            skeleton.hurtServer(level, player.damageSources().playerAttack(player), 1000.0F);
            for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, skeleton.getBoundingBox().inflate(2))) {
                drops.merge(drop.getItem().getItem(), drop.getItem().getCount(), Integer::sum);
                drop.discard();
            }
            skeleton.discard();
        }
        assertTrue(drops.containsKey(Items.BONE) && drops.containsKey(ForgeweaveItems.NECROTIC_BONE.get()), drops.toString());
        Game.leave(player);
    }

    /** A forgeweave tool assembled with every part of the material. */
    private static ItemStack assemble(Supplier<Item> tool, String material) {
        // The tool's assembly entry gives its part count, every part is filled with the same
        // forgeweave material id, and the assembled stack is returned.
        var entry = ToolAssemblyRecipes.entryFor(new ItemStack(tool.get())).orElseThrow();
        return ToolAssemblyRecipes.assemble(Game.server().registryAccess(), entry,
                Collections.nCopies(entry.slotCount(), Identifier.parse("forgeweave:" + material))).orElseThrow();
    }

    /** The player places a tool station, puts the tool and reagents in through its menu and takes the result. */
    private static ItemStack atStation(ServerPlayer player, ItemStack tool, ItemStack... reagents) {
        // A tool station is placed on a stone floor at (90, 63, 90) after the space above is
        // cleared, and an empty-hand click on it opens its menu.
        BlockPos floor = new BlockPos(90, 63, 90);
        Game.level().setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        Game.level().removeBlock(floor.above(), false);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ForgeweaveItems.TOOL_STATION.get()));
        click(player, floor);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(click(player, floor.above()).consumed());
        AbstractContainerMenu menu = player.containerMenu;
        // Each PICKUP click drops the carried stack into a slot: at i = 0 the tool goes into slot
        // 0, and after that reagent i - 1 goes into slot i, so two reagents fill slots 1 and 2.
        for (int i = 0; i <= reagents.length; i++) {
            menu.setCarried(i == 0 ? tool : reagents[i - 1]);
            menu.clicked(i, 0, ContainerInput.PICKUP, player);
        }
        // Clicking slot 6 picks up the result, which is empty when nothing was made. The carried
        // stack is cleared before closing, because closing a menu otherwise returns the carried
        // stack to the player.
        menu.clicked(6, 0, ContainerInput.PICKUP, player);
        ItemStack result = menu.getCarried();
        menu.setCarried(ItemStack.EMPTY);
        player.closeContainer();
        return result;
    }

    @Test
    void aResonantEdgeFromTheStationMakesARealHitGlowThenRestsAndItsNecroticSeamHeals() {
        ServerPlayer player = player("Resonator");
        // Amethyst plus copper gives the resonant edge, and the same reagents on a copy that
        // already has it give nothing.
        ItemStack sword = atStation(player, assemble(ForgeweaveItems.TOOL_BROADSWORD, "wood"),
                new ItemStack(Items.AMETHYST_SHARD, 2), new ItemStack(Items.COPPER_INGOT));
        assertTrue(atStation(player, sword.copy(), new ItemStack(Items.AMETHYST_SHARD, 2), new ItemStack(Items.COPPER_INGOT)).isEmpty());
        // A necrotic bone adds the seam whose healing the attack below checks.
        sword = atStation(player, sword, new ItemStack(ForgeweaveItems.NECROTIC_BONE.get()));
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        // From 10 health, one real attack makes the zombie glow for 20 ticks and sets the player's
        // ready time 160 ticks past now. It also heals the player by a tenth of the damage dealt.
        player.setHealth(10.0F);
        Zombie zombie = Game.spawn(EntityType.ZOMBIE, new BlockPos(3, 64, 3));
        player.attack(zombie);
        assertEquals(20, zombie.getEffect(MobEffects.GLOWING).getDuration());
        assertEquals(Game.server().overworld().getGameTime() + 160, PackAugments.cooldowns(Game.server()).ready.get(player.getUUID()));
        assertEquals(10.0F + (zombie.getMaxHealth() - zombie.getHealth()) * 0.1F, player.getHealth(), 1e-4);
        // With the glow removed and the zombie's hurt cooldown cleared, a second hit inside those
        // 160 ticks gives no glow.
        zombie.removeEffect(MobEffects.GLOWING);
        zombie.invulnerableTime = 0;
        player.attack(zombie);
        assertFalse(zombie.hasEffect(MobEffects.GLOWING));
        zombie.discard();
        Game.leave(player);
    }

    @Test
    void resinBindingFromTheStationSparesAboutOneInTwentyPointsOfWearOnRealHits() {
        ServerPlayer player = player("Binder");
        // Four resin clumps give RESIN at level 1.
        ItemStack sword = atStation(player, assemble(ForgeweaveItems.TOOL_BROADSWORD, "iron"), new ItemStack(Items.RESIN_CLUMP, 4));
        assertEquals(1, ForgeweaveModifiers.entry(sword, PackAugments.RESIN).level());
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        Zombie zombie = Game.spawn(EntityType.ZOMBIE, new BlockPos(5, 64, 3));
        // Health and the hurt cooldown are reset before each of the 200 attacks so every hit
        // lands. If each hit wore one point, 200 hits would give 200 wear. Sparing about one in
        // twenty gives around 190, and the check accepts 171 to 199.
        for (int i = 0; i < 200; i++) {
            zombie.invulnerableTime = 0;
            zombie.setHealth(zombie.getMaxHealth());
            player.attack(zombie);
        }
        int wear = player.getMainHandItem().getDamageValue();
        assertTrue(wear < 200 && wear > 170, "wear " + wear);
        Game.tick(1);
        zombie.discard();
        Game.leave(player);
    }

    @Test
    void alchemicalLiningFromTheStationFitsArmorOnlyAndShortensPoison() {
        ServerPlayer player = player("Liner");
        // Sulfur powder with resin lines the iron helmet at level 1. The same reagents on a
        // broadsword give nothing, and the edge reagents on the helmet give nothing either.
        ItemStack helmet = assemble(ForgeweaveItems.ARMOR_HELMET, "iron");
        ItemStack lined = atStation(player, helmet.copy(), new ItemStack(Hexxit26.SULFUR_POWDER.get(), 4), new ItemStack(Items.RESIN_CLUMP, 2));
        assertEquals(1, ForgeweaveModifiers.entry(lined, PackAugments.LINING).level());
        assertTrue(atStation(player, assemble(ForgeweaveItems.TOOL_BROADSWORD, "iron"),
                new ItemStack(Hexxit26.SULFUR_POWDER.get(), 4), new ItemStack(Items.RESIN_CLUMP, 2)).isEmpty());
        assertTrue(atStation(player, helmet, new ItemStack(Items.AMETHYST_SHARD, 2), new ItemStack(Items.COPPER_INGOT)).isEmpty());
        // Worn on the head, the lining cuts a 100-tick poison to 85 ticks, 15 percent shorter,
        // while wither stays at 100.
        player.setItemSlot(EquipmentSlot.HEAD, lined);
        assertEquals(85, PackAugments.incomingEffect(player, new MobEffectInstance(MobEffects.POISON, 100, 1)).getDuration());
        assertEquals(100, PackAugments.incomingEffect(player, new MobEffectInstance(MobEffects.WITHER, 100)).getDuration());
        Game.leave(player);
    }

    @Test
    void vampiricWeaponsHealTheirWielderByAShareOfTheDamage() {
        ServerPlayer player = player("Biter");
        ServerLevel level = player.level();
        var vampiric = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Vampiric.KEY);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.enchant(vampiric, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        player.setHealth(10.0F);
        Zombie zombie = Game.spawn(EntityType.ZOMBIE, new BlockPos(7, 64, 7));
        assertTrue(zombie.hurtServer(level, player.damageSources().playerAttack(player), 10.0F));
        // The heal is a tenth of the damage that landed (aoa3's Hunter skill adds 1% against monsters).
        float healed = 10.0F + (zombie.getMaxHealth() - zombie.getHealth()) / 10.0F;
        assertEquals(healed, player.getHealth(), 1e-4);
        // After a switch to an unenchanted sword and a cleared hurt cooldown, a 5-damage hit
        // leaves the player's health where it was.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        zombie.invulnerableTime = 0;
        zombie.hurtServer(level, player.damageSources().playerAttack(player), 5.0F);
        assertEquals(healed, player.getHealth(), 1e-4);
        zombie.discard();
        Game.leave(player);
    }

    @Test
    void aVampiricBowsArrowHealsTheArcherWhenItHits() {
        ServerPlayer player = player("Archer");
        ServerLevel level = player.level();
        ItemStack bow = new ItemStack(Items.BOW);
        bow.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Vampiric.KEY), 2);
        // The four arrows go in inventory slot 9. The zombie stands on stone a few blocks south,
        // along the player's unrotated look.
        player.getInventory().setItem(9, new ItemStack(Items.ARROW, 4));
        player.teleportTo(140.5, 64, 140.5);
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        player.setHealth(10.0F);
        level.setBlockAndUpdate(new BlockPos(140, 63, 144), Blocks.STONE.defaultBlockState());
        Zombie zombie = Game.spawn(EntityType.ZOMBIE, new BlockPos(140, 64, 144));
        // Charging for 25 ticks and releasing uses one arrow, and five more ticks give it time to
        // land.
        Game.use(player, bow);
        Game.tick(25);
        player.releaseUsingItem();
        assertEquals(3, player.getInventory().countItem(Items.ARROW));
        Game.tick(5);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "the arrow hit");
        assertTrue(player.getHealth() > 10.0F, "the archer was healed");
        zombie.discard();
        Game.leave(player);
    }

    @Test
    void stacksOfTheLegacyWhiteDyeAreBuiltAsVanillaWhiteDyeKeepingTheirChanges() {
        // The legacy whitedye id builds vanilla white dye, and a copy of a renamed stack of 3
        // keeps both the count and the name.
        ItemStack legacy = new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(Identifier.parse("futureminecraf:whitedye")), 3);
        legacy.set(DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal("Chalk"));
        ItemStack copy = legacy.copy();
        assertTrue(legacy.is(Items.WHITE_DYE) && copy.is(Items.WHITE_DYE));
        assertEquals(3, copy.getCount());
        assertEquals("Chalk", copy.getHoverName().getString());
    }

    @Test
    void anAbortForAnotherBlockLeavesTheCurrentMiningGoing() {
        ServerPlayer miner = player("Miner"), watcher = player("Watcher");
        // The miner starts breaking dirt two blocks east of the watcher. Four ticks later an abort
        // arrives for a block three further east, with sequence numbers rising 1, 2, 3.
        BlockPos dirt = watcher.blockPosition().east(2), other = dirt.east(3);
        Game.level().setBlockAndUpdate(dirt, Blocks.DIRT.defaultBlockState());
        miner.connection.handlePlayerAction(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, dirt, Direction.UP, 1));
        Game.tick(4);
        miner.connection.handlePlayerAction(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, other, Direction.UP, 2));
        Game.tick(8);
        // Only the crack packets the watcher got for the dirt are kept. A progress of -1 would
        // clear the crack, so none may appear, and the last packet must show stage 7 or more.
        List<Integer> cracks = watcher.connection.getConnection().sent.stream()
                .filter(p -> p instanceof ClientboundBlockDestructionPacket crack && crack.pos().equals(dirt))
                .map(p -> ((ClientboundBlockDestructionPacket) p).progress()).toList();
        assertFalse(cracks.contains(-1), cracks::toString);
        assertTrue(cracks.getLast() >= 7, cracks::toString);
        // Stopping on the dirt breaks it, which shows that the first mining run was still going.
        miner.connection.handlePlayerAction(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, dirt, Direction.UP, 3));
        assertTrue(Game.level().getBlockState(dirt).isAir());
        Game.leave(miner);
        Game.leave(watcher);
    }

    @Test
    void armourReducesAHitThroughTheDamageFrame() {
        ServerPlayer player = player("Armoured");
        // With base armour set to 20, cactus damage of 10 must land.
        player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR).setBaseValue(20.0D);
        assertTrue(player.hurtServer(player.level(), player.damageSources().cactus(), 10.0F));
        // 20 armour takes 10 down to 10 * (1 - 15/25) = 4.
        assertEquals(16.0F, player.getHealth(), 1e-4);
        Game.leave(player);
    }

    @Test
    void eliteControlMarksTrialSpawnerAndStoryBossMobs() {
        ServerLevel level = Game.level();
        // A zombie made for a trial spawner and passed through FinalizeSpawn gets EXCLUSION set
        // true in its persistent data.
        Zombie trial = EntityType.ZOMBIE.create(level, EntitySpawnReason.TRIAL_SPAWNER);
        MobSpawnEvent.FinalizeSpawn.BUS.post(new MobSpawnEvent.FinalizeSpawn(trial, level, EntitySpawnReason.TRIAL_SPAWNER));
        assertTrue(trial.getPersistentData().getBooleanOr(EliteRules.EXCLUSION, false));
        // A zombie spawned through Game.spawn carries no such key, while a warden spawned the same
        // way is marked.
        Zombie natural = Game.spawn(EntityType.ZOMBIE, new BlockPos(5, 64, 5));
        assertFalse(natural.getPersistentData().contains(EliteRules.EXCLUSION));
        natural.discard();
        var warden = Game.spawn(net.minecraft.world.entity.EntityTypes.WARDEN, new BlockPos(5, 64, 9));
        assertTrue(warden.getPersistentData().getBooleanOr(EliteRules.EXCLUSION, false));
        warden.discard();
    }

    @Test
    void aGraveHoldingARenamedEnchantedBookIsSaved() {
        ServerPlayer player = player("Scholar");
        var vampiric = player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Vampiric.KEY);
        // A level-2 vampiric book renamed "Notes" goes in slot 0 before the death.
        ItemStack book = net.minecraft.world.item.enchantment.EnchantmentHelper.createBook(new net.minecraft.world.item.enchantment.EnchantmentInstance(vampiric, 2));
        book.set(DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal("Notes"));
        player.getInventory().setItem(0, book);
        player.hurtServer(player.level(), player.damageSources().genericKill(), Float.MAX_VALUE);
        var server = Game.server();
        Graves.Record grave = Graves.store(server).owned(player.getUUID()).getFirst();
        // persist writes the grave store, and a new SavedDataStorage on the world's data folder
        // reads it back. Both the enchantment level and the name survive the round trip.
        Graves.persist(server);
        Graves.Store saved = new net.minecraft.world.level.storage.SavedDataStorage(server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).resolve("data"), server.getFixerUpper(), server.registryAccess()).get(Graves.TYPE);
        assertEquals(2, saved.entries.get(grave.id()).items().getFirst().get(DataComponents.STORED_ENCHANTMENTS).getLevel(vampiric));
        assertEquals("Notes", saved.entries.get(grave.id()).items().getFirst().getHoverName().getString());
        Game.leave(respawn(player));
    }

    @Test
    void anEntitysDataLedgerIsSavedAndLoadedWithTheEntity() {
        // xmap copies each decoded map into a HashMap, the same type the default supplier makes.
        Codec<Map<String, Integer>> codec = Codec.unboundedMap(Codec.STRING, Codec.INT).xmap(HashMap::new, map -> map);
        EntityData.Key<Map<String, Integer>> key = EntityData.define("hexxit26_test", "ledger", codec, HashMap::new, map -> !map.isEmpty());
        ServerLevel level = Game.level();
        Zombie zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
        // The map returned by get is changed in place. Saving this zombie and loading a new one
        // from the result gives back an equal map.
        EntityData.get(zombie, key).put("hits", 3);
        TagValueOutput saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        zombie.saveWithoutId(saved);
        Zombie loaded = EntityType.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
        loaded.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved.buildResult()));
        assertEquals(Map.of("hits", 3), EntityData.get(loaded, key));
    }

    @Test
    void aNewPlainsChunkTheSettlementSetPicksGetsNoStartSinceTheJigsawFindsNone() {
        ServerLevel level = Game.level();
        var settlement = level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(Identifier.parse("hexxit26:settlement"));
        assertInstanceOf(SettlementStructure.class, settlement);
        var set = level.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET).getValue(Identifier.parse("hexxit26:settlements"));
        var state = level.getChunkSource().getGeneratorState();
        assertTrue(state.possibleStructureSets().stream().anyMatch(holder -> holder.value() == set));
        var placement = assertInstanceOf(RandomSpreadStructurePlacement.class, set.placement());
        // Asks the placement for its candidate chunk in the region 40 spacings east and 40 north
        // in chunk coordinates. That chunk must pass isStructureChunk and have a settlement biome
        // at its centre, and generating it still gives no start.
        ChunkPos picked = placement.getPotentialStructureChunk(state.getLevelSeed(), 40 * placement.spacing(), -40 * placement.spacing());
        assertTrue(placement.isStructureChunk(state, picked.x(), picked.z()));
        assertTrue(settlement.biomes().contains(level.getBiome(new BlockPos(picked.getBlockX(8), 64, picked.getBlockZ(8)))));
        assertNull(level.getChunk(picked.x(), picked.z()).getStartForStructure(settlement));
    }
}
