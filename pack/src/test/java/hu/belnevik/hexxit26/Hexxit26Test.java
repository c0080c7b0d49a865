package hu.belnevik.hexxit26;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import dev.torretec.forgeweave.api.combat.CombatHit;
import dev.torretec.forgeweave.api.combat.CombatProviders;
import dev.torretec.forgeweave.api.modifier.ModifierRegistry;
import dev.torretec.forgeweave.item.ArmorPieceItem;
import dev.torretec.forgeweave.item.ForgeweaveDataComponents;
import dev.torretec.forgeweave.modifier.ForgeweaveModifiers;
import dev.torretec.forgeweave.modifier.ModifierEntry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import org.junit.jupiter.api.Test;
import testing.Game;

class Hexxit26Test {
    private static ItemStack bag() {
        return new ItemStack(Hexxit26.BAG_ITEMS.get(12).get());
    }

    /** A joined player past the login shield (any interaction ends it). */
    private static ServerPlayer player(String name) {
        ServerPlayer player = Game.join(name);
        Game.use(player, new ItemStack(Items.GOLD_INGOT));
        player.getInventory().clearContent();
        return player;
    }

    private static InteractionHandResult click(ServerPlayer player, BlockPos pos) {
        ItemStack held = player.getMainHandItem();
        return new InteractionHandResult(player.gameMode.useItemOn(player, player.level(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)).consumesAction());
    }

    private record InteractionHandResult(boolean consumed) {}

    private static ServerPlayer respawn(ServerPlayer dead) {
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
        assertEquals(90 + 36, menu.slots.size());
        menu.getSlot(89).set(new ItemStack(Items.DIAMOND, 5));
        List<ItemStack> stored = bag.get(DataComponents.CONTAINER).nonEmptyItemCopyStream().toList();
        assertEquals(1, stored.size());
        assertTrue(stored.getFirst().is(Items.DIAMOND) && stored.getFirst().getCount() == 5);
        player.closeContainer();
        Game.use(player, bag);
        assertTrue(player.containerMenu.getSlot(89).getItem().is(Items.DIAMOND));
        player.closeContainer();
        Game.leave(player);
    }

    @Test
    void bagsShulkerBoxesAndFilledContainersDoNotGoInABag() {
        ServerPlayer player = player("Nester");
        Game.use(player, bag());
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
        player.setShiftKeyDown(true);
        assertTrue(click(player, floor).consumed());
        BlockPos placed = floor.above();
        assertInstanceOf(Hexxit26.BagBlock.class, level.getBlockState(placed).getBlock());
        player.setShiftKeyDown(false);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(click(player, placed).consumed());
        Hexxit26.BagMenu menu = assertInstanceOf(Hexxit26.BagMenu.class, player.containerMenu);
        menu.getSlot(3).set(new ItemStack(Items.COPPER_INGOT, 7));
        player.closeContainer();
        Hexxit26.BagEntity entity = assertInstanceOf(Hexxit26.BagEntity.class, level.getBlockEntity(placed));
        assertEquals(4, entity.getItem(0).getCount());
        assertEquals(7, entity.getItem(3).getCount());
        assertTrue(player.gameMode.destroyBlock(placed));
        ItemStack dropped = level.getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(placed).inflate(1)).getFirst().getItem();
        assertEquals(List.of(4, 7), dropped.get(DataComponents.CONTAINER).nonEmptyItemCopyStream().map(ItemStack::getCount).toList());
        Game.leave(player);
    }

    @Test
    void aBagIsWornTakenOffAndKeptOnRespawnUnderKeepInventory() {
        ServerPlayer player = player("Wearer");
        player.setItemInHand(InteractionHand.MAIN_HAND, bag());
        assertEquals(1, Game.command(player, "hexxit backpack equip"));
        assertInstanceOf(Hexxit26.BagItem.class, BackpackWear.get(player).getItem());
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(0, Game.command(player, "hexxit backpack equip"));
        assertEquals(1, Game.command(player, "hexxit backpack equipment"));
        assertEquals(37, assertInstanceOf(BackpackWear.WearMenu.class, player.containerMenu).slots.size());
        assertEquals(1, Game.command(player, "hexxit backpack"));
        assertInstanceOf(Hexxit26.BagMenu.class, player.containerMenu);
        assertEquals(1, Game.command(player, "hexxit backpack unequip"));
        assertTrue(BackpackWear.get(player).isEmpty());
        int slot = 0;
        while (!(player.getInventory().getItem(slot).getItem() instanceof Hexxit26.BagItem)) slot++;
        player.getInventory().setSelectedSlot(slot);
        player.setShiftKeyDown(true);
        Game.use(player, player.getMainHandItem());
        player.setShiftKeyDown(false);
        assertInstanceOf(Hexxit26.BagItem.class, BackpackWear.get(player).getItem());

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
        assertEquals(1, player.getInventory().countItem(Hexxit26.GUIDE.get()));
        PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertEquals(1, player.getInventory().countItem(Hexxit26.GUIDE.get()));
        assertTrue(player.getPersistentData().getCompoundOrEmpty("PlayerPersisted").getBooleanOr(NativeStarterGuide.GIVEN, false));
        assertEquals(1, Game.command(player, "hexxit guide"));
        assertEquals(2, player.getInventory().countItem(Hexxit26.GUIDE.get()));
        assertEquals(0, Game.command("hexxit guide"));
        Game.leave(player);
    }

    @Test
    void aDeathWithoutKeepInventoryLeavesAGraveOnlyItsOwnerEmpties() {
        ServerPlayer player = player("Mortal");
        ServerLevel level = player.level();
        player.teleportTo(40.5, 64, 40.5);
        player.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 17));
        player.getInventory().setItem(1, new ItemStack(Items.IRON_INGOT, 3));
        player.setItemSlot(EquipmentSlot.BODY, bag());
        ItemStack kept = new ItemStack(Items.STICK);
        kept.set(ForgeweaveDataComponents.MODIFIERS.get(), List.of(new ModifierEntry(Identifier.fromNamespaceAndPath("forgeweave", "soulbound"), 1)));
        player.getInventory().setItem(2, kept);
        player.hurtServer(level, player.damageSources().genericKill(), Float.MAX_VALUE);

        List<Graves.Record> graves = Graves.store(Game.server()).owned(player.getUUID());
        assertEquals(1, graves.size());
        Graves.Record grave = graves.getFirst();
        BlockPos pos = grave.location().pos();
        assertTrue(level.getBlockState(pos).is(Graves.BLOCK.get()));
        assertEquals(17 + 3 + 1, grave.count());
        assertTrue(BackpackWear.get(player).isEmpty());
        assertTrue(grave.items().stream().noneMatch(stack -> stack.is(Items.STICK)));
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(4)).stream().anyMatch(item -> item.getItem().is(Items.STICK)));

        ServerPlayer stranger = player("Stranger");
        assertFalse(click(stranger, pos).consumed());
        assertEquals(0, Graves.claim(stranger, grave));
        assertFalse(stranger.gameMode.destroyBlock(pos));

        ServerPlayer owner = respawn(player);
        for (int i = 1; i < 36; i++) owner.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        assertEquals(17, Graves.claim(owner, grave));
        assertTrue(level.getBlockState(pos).is(Graves.BLOCK.get()));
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
        player.setPos(0.5, level.getMinY() - 100, 0.5);
        Graves.Record fell = Graves.capture(player, new java.util.ArrayList<>(List.of(new ItemEntity(level, 0, 0, 0, new ItemStack(Items.DIAMOND)))));
        assertTrue(fell.location().pos().getY() > level.getMinY());
        BlockPos lava = new BlockPos(60, 64, 60);
        level.setBlockAndUpdate(lava, Blocks.LAVA.defaultBlockState());
        player.setPos(60.5, 64, 60.5);
        Graves.Record burnt = Graves.capture(player, new java.util.ArrayList<>(List.of(new ItemEntity(level, 0, 0, 0, new ItemStack(Items.DIAMOND)))));
        assertNotEquals(lava, burnt.location().pos());
        assertTrue(level.getBlockState(burnt.location().pos()).is(Graves.BLOCK.get()));
        Graves.claim(player, fell);
        Graves.claim(player, burnt);
        Game.leave(player);
    }

    @Test
    void explosionsSpareBagsGravesAndDroppedBags() {
        ServerLevel level = Game.level();
        BlockPos bagPos = new BlockPos(80, 64, 80), gravePos = new BlockPos(81, 64, 80), stonePos = new BlockPos(82, 64, 80);
        level.setBlockAndUpdate(bagPos, Hexxit26.BAGS.get(0).get().defaultBlockState());
        level.setBlockAndUpdate(gravePos, Graves.BLOCK.get().defaultBlockState());
        level.setBlockAndUpdate(stonePos, Blocks.STONE.defaultBlockState());
        ItemEntity droppedBag = new ItemEntity(level, 80.5, 65, 81.5, bag());
        ItemEntity droppedStone = new ItemEntity(level, 82.5, 65, 81.5, new ItemStack(Items.STONE));
        level.addFreshEntity(droppedBag);
        level.addFreshEntity(droppedStone);
        level.explode(null, 81.5, 64.5, 80.5, 4.0F, false, net.minecraft.world.level.Level.ExplosionInteraction.TNT);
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
        assertTrue(drops.containsKey(Items.BONE) && drops.containsKey(dev.torretec.forgeweave.item.ForgeweaveItems.NECROTIC_BONE), drops.toString());
        Game.leave(player);
    }

    @Test
    void theThreeAugmentsAreRegisteredWithTheToolModAndAct() {
        ServerPlayer player = player("Fighter");
        assertTrue(ModifierRegistry.modifierIds().containsAll(List.of(PackAugments.RESONANT, PackAugments.RESIN, PackAugments.LINING)));

        ItemStack resin = new ItemStack(Items.IRON_SWORD);
        resin.set(ForgeweaveDataComponents.MODIFIERS.get(), List.of(new ModifierEntry(PackAugments.RESIN, 1)));
        assertEquals(0.05F, ForgeweaveModifiers.durabilityNegationChance(resin), 1e-6);

        ServerLevel level = player.level();
        ItemStack edge = new ItemStack(Items.IRON_SWORD);
        edge.set(ForgeweaveDataComponents.MODIFIERS.get(), List.of(new ModifierEntry(PackAugments.RESONANT, 1)));
        Zombie zombie = Game.spawn(EntityType.ZOMBIE, new BlockPos(3, 64, 3));
        CombatHit hit = new CombatHit(level, edge, player, zombie, player.damageSources().playerAttack(player));
        CombatProviders.seams(edge).forEach(seam -> seam.onHit(hit, 4.0F));
        assertEquals(20, zombie.getEffect(MobEffects.GLOWING).getDuration());
        long ready = PackAugments.cooldowns(Game.server()).ready.get(player.getUUID());
        assertEquals(Game.server().overworld().getGameTime() + 160, ready);
        zombie.removeEffect(MobEffects.GLOWING);
        CombatProviders.seams(edge).forEach(seam -> seam.onHit(hit, 4.0F));
        assertFalse(zombie.hasEffect(MobEffects.GLOWING));
        zombie.discard();

        ArmorPieceItem helmet = new ArmorPieceItem(ArmorType.HELMET, new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("forgeweave", "test_helmet"))));
        ItemStack lined = new ItemStack(helmet);
        lined.set(ForgeweaveDataComponents.TOOL_STATS.get(), new ForgeweaveDataComponents.ToolStats(100, 0F));
        lined.set(ForgeweaveDataComponents.MODIFIERS.get(), List.of(new ModifierEntry(PackAugments.LINING, 1)));
        player.setItemSlot(EquipmentSlot.HEAD, lined);
        MobEffectInstance poison = new MobEffectInstance(MobEffects.POISON, 100, 1);
        assertEquals(85, PackAugments.incomingEffect(player, poison).getDuration());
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
        player.getInventory().setItem(9, new ItemStack(Items.ARROW, 4));
        player.teleportTo(140.5, 64, 140.5);
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        player.setHealth(10.0F);
        Zombie zombie = Game.spawn(EntityType.ZOMBIE, new BlockPos(140, 64, 144));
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
    void eliteControlMarksTrialSpawnerAndStoryBossMobs() {
        ServerLevel level = Game.level();
        Zombie trial = EntityType.ZOMBIE.create(level, EntitySpawnReason.TRIAL_SPAWNER);
        MobSpawnEvent.FinalizeSpawn.BUS.post(new MobSpawnEvent.FinalizeSpawn(trial, level, EntitySpawnReason.TRIAL_SPAWNER));
        assertTrue(trial.getPersistentData().getBooleanOr(EliteRules.EXCLUSION, false));
        Zombie natural = Game.spawn(EntityType.ZOMBIE, new BlockPos(5, 64, 5));
        assertFalse(natural.getPersistentData().contains(EliteRules.EXCLUSION));
        natural.discard();
        var warden = Game.spawn(net.minecraft.world.entity.EntityTypes.WARDEN, new BlockPos(5, 64, 9));
        assertTrue(warden.getPersistentData().getBooleanOr(EliteRules.EXCLUSION, false));
        warden.discard();
    }
}
