/*
 * Exercises the weapons: registration, the leap and smash hammers, the backfire cannon and the
 * coin cannon, each used on a fresh player through Game.use. Every test gets its own arena: a
 * static counter moves the player 100 blocks further along x each time, so zombies, blocks and
 * pellets from earlier tests stay away. Zombies are spawned on a stone block laid under them,
 * level with the player.
 */
package hu.belnevik.dungeontactics;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testing.Game;

class DungeonTacticsTest {
    /**
     * Static so it keeps counting across tests, since JUnit makes a new instance of the class for
     * each one.
     */
    private static int arena;
    private ServerPlayer player;
    private double x;

    @BeforeEach
    void join() {
        player = Game.join("Tactician");
        // The first test gets x 1000.5, the second 1100.5, the third 1200.5, and so on.
        x = 1000.5 + 100 * arena++;
        player.teleportTo(x, 100, 0.5);
    }

    @AfterEach
    void leave() {
        Game.leave(player);
    }

    private Zombie zombieAt(double dx, double dz) {
        Game.level().setBlockAndUpdate(BlockPos.containing(x + dx, 99, 0.5 + dz), Blocks.STONE.defaultBlockState());
        return Game.spawn(EntityType.ZOMBIE, BlockPos.containing(x + dx, 100, 0.5 + dz));
    }

    private int count(net.minecraft.world.item.Item item) {
        int n = 0;
        // Sums the counts over every inventory stack, so split stacks add up.
        for (ItemStack stack : player.getInventory()) if (stack.is(item)) n += stack.getCount();
        return n;
    }

    private static void assertMotion(double x, double y, double z, Vec3 motion) {
        assertEquals(x, motion.x, 1e-6);
        assertEquals(y, motion.y, 1e-6);
        assertEquals(z, motion.z, 1e-6);
    }

    @Test
    void itemsEntityAndTabAreRegistered() {
        List<String> weapons = List.of("master_hammer_smash", "master_hammer_leap", "backfire_cannon", "coin_cannon");
        for (String id : weapons) assertNotNull(BuiltInRegistries.ITEM.getValue(DungeonTacticsWeapons.id(id)), id);
        assertSame(DungeonTacticsWeapons.GOLD.get(), BuiltInRegistries.ENTITY_TYPE.getValue(DungeonTacticsWeapons.id("gold_nugget")));
        var tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(DungeonTacticsWeapons.id("weapons"));
        assertEquals(weapons, tab.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList());
        // Six registrations: the four weapons, the nugget entity type and the tab.
        assertEquals(6, Game.host().registeredCounts().get(DungeonTacticsWeapons.ID));
    }

    @Test
    void leapHammerFlingsThePlayerForHungerCooldownAndDurability() {
        ItemStack hammer = new ItemStack(DungeonTacticsWeapons.LEAP.get());
        assertEquals(InteractionResult.SUCCESS, Game.use(player, hammer));
        // With the default facing along +z, the leap is 0.5 up and 2 forward.
        assertMotion(0, 0.5, 2, player.getDeltaMovement());
        assertEquals(0.3F, player.getFoodData().getExhaustionLevel(), 1e-6);
        assertEquals(1, hammer.getDamageValue());
        // PASS while the cooldown runs; after 40 ticks the hammer works again and takes a second
        // point of damage.
        assertEquals(InteractionResult.PASS, Game.use(player, hammer));
        Game.tick(40);
        assertEquals(InteractionResult.SUCCESS, Game.use(player, hammer));
        assertEquals(2, hammer.getDamageValue());
    }

    @Test
    void smashHammerExplodesAroundThePlayerWithoutHurtingThemOrBlocks() {
        Zombie zombie = zombieAt(1, 0);
        BlockPos floor = BlockPos.containing(x, 99, 0.5);
        Game.level().setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        ItemStack hammer = new ItemStack(DungeonTacticsWeapons.SMASH.get());
        assertEquals(InteractionResult.SUCCESS, Game.use(player, hammer));
        assertTrue(zombie.isDeadOrDying());
        // The player keeps full health (20) and the floor block stays, though the zombie next to
        // them dies.
        assertEquals(20.0F, player.getHealth());
        assertTrue(Game.level().getBlockState(floor).is(Blocks.STONE));
        assertTrue(player.getCooldowns().isOnCooldown(hammer));
        assertEquals(1, hammer.getDamageValue());
    }

    @Test
    void hammerRulesOffhandWeaponsBlockItAndCreativePaysNothing() {
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.BOW));
        ItemStack hammer = new ItemStack(DungeonTacticsWeapons.LEAP.get());
        assertEquals(InteractionResult.FAIL, Game.use(player, hammer));
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        player.getAbilities().instabuild = true;
        assertEquals(InteractionResult.SUCCESS, Game.use(player, hammer));
        assertEquals(0, hammer.getDamageValue());
        assertFalse(player.getCooldowns().isOnCooldown(hammer));
        assertEquals(0.0F, player.getFoodData().getExhaustionLevel());
    }

    @Test
    void theHammerMinesPickaxeBlocksIceAndGlassFastAndAnOffhandSwordStopsIt() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DungeonTacticsWeapons.SMASH.get()));
        BlockPos pos = BlockPos.containing(x, 99, 0.5);
        // Destroy progress is speed divided by hardness divided by 30. Iron ore's hardness 3 gives
        // 8/3/30, about 0.089 per tick. Packed ice and glass get the same speed 8, while dirt gets
        // speed 0.5.
        assertEquals(8F / 3F / 30F, Blocks.IRON_ORE.defaultBlockState().getDestroyProgress(player, Game.level(), pos), 1e-6);
        assertEquals(8F / 0.5F / 30F, Blocks.PACKED_ICE.defaultBlockState().getDestroyProgress(player, Game.level(), pos), 1e-6);
        assertEquals(8F / 0.3F / 30F, Blocks.GLASS.defaultBlockState().getDestroyProgress(player, Game.level(), pos), 1e-6);
        assertEquals(0.5F / 0.5F / 30F, Blocks.DIRT.defaultBlockState().getDestroyProgress(player, Game.level(), pos), 1e-6);
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.IRON_SWORD));
        // With a sword in the off hand, using a hammer fails.
        assertEquals(InteractionResult.FAIL, Game.use(player, new ItemStack(DungeonTacticsWeapons.LEAP.get())));
    }

    @Test
    void backfireCannonBurnsBlindsAndHurtsNeighboursAndThrowsThePlayerBack() {
        Zombie near = zombieAt(2, 0), far = zombieAt(6, 0);
        // Looking straight down, the backfire throws the player straight up, which the (0, 2, 0)
        // motion checks.
        player.setXRot(90);
        ItemStack cannon = new ItemStack(DungeonTacticsWeapons.BACKFIRE.get());
        // CONSUME starts the use; after CANNON_USE_TICKS ticks it finishes by itself and the
        // player no longer uses the item.
        assertEquals(InteractionResult.CONSUME, Game.use(player, cannon));
        Game.tick(LegacyWeaponRules.CANNON_USE_TICKS);
        assertFalse(player.isUsingItem());
        // The zombie 2 blocks away burns, is blinded and is hurt, while the one at 6 blocks is
        // untouched.
        assertTrue(near.isOnFire() && near.hasEffect(MobEffects.BLINDNESS) && near.getHealth() < 20.0F);
        assertFalse(far.isOnFire() || far.hasEffect(MobEffects.BLINDNESS) || far.getHealth() < 20.0F);
        assertMotion(0, 2, 0, player.getDeltaMovement());
        assertEquals(1, cannon.getDamageValue());
        assertTrue(player.getCooldowns().isOnCooldown(cannon));
    }

    @Test
    void coinCannonSpendsGoldAndFiresNuggetPellets() {
        ItemStack cannon = new ItemStack(DungeonTacticsWeapons.COIN.get());
        // With no gold in the inventory the cannon refuses to fire.
        assertEquals(InteractionResult.FAIL, Game.use(player, cannon));
        player.getInventory().add(new ItemStack(Items.GOLD_NUGGET, 10));
        // The target is 5 blocks along +z, the player's default facing, so the pellets fly toward
        // it.
        Zombie target = zombieAt(0, 5);
        assertEquals(InteractionResult.CONSUME, Game.use(player, cannon));
        Game.tick(5);
        // Releasing after 5 ticks fires: all 10 nuggets become 10 pellets.
        player.releaseUsingItem();
        assertEquals(0, count(Items.GOLD_NUGGET));
        assertEquals(10, Game.level().getEntitiesOfClass(GoldNuggetProjectile.class, player.getBoundingBox().inflate(2)).size());
        assertEquals(1, cannon.getDamageValue());
        assertTrue(player.getCooldowns().isOnCooldown(cannon));
        Game.tick(20);
        assertTrue(target.getHealth() < 20.0F);
    }

    @Test
    void coinCannonSpendsOneGoldBlockForNinePelletsAndGivesEightIngotsBack() {
        ItemStack cannon = new ItemStack(DungeonTacticsWeapons.COIN.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, cannon);
        // Worked trade: one of the two blocks is spent, which is 9 ingots. One ingot's worth of 9
        // nuggets becomes 9 pellets and 8 ingots come back.
        player.getInventory().add(new ItemStack(Items.GOLD_BLOCK, 2));
        Game.use(player, cannon);
        Game.tick(5);
        player.releaseUsingItem();
        assertEquals(1, count(Items.GOLD_BLOCK));
        assertEquals(8, count(Items.GOLD_INGOT));
        assertEquals(9, Game.level().getEntitiesOfClass(GoldNuggetProjectile.class, player.getBoundingBox().inflate(2)).size());
    }
}
