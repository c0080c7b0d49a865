/*
 * Covers battle towers from the place command, through one golem's waking, shooting and death, to
 * the timed collapse, plus the generator's plan. Each test builds only what it needs at its own
 * coordinates (240, 400, 480), so golems, blocks and collapse jobs from one test stay clear of the
 * others. The collapse is a job in a per-server store that game ticks advance, so the second test
 * counts ticks to see storeys fall from the top down.
 */
package hu.belnevik.battletowers;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import testing.Game;

class BattleTowersTest {
    @Test
    void placingATowerGoesThroughTheStructureAuthority() {
        ServerPlayer player = Game.join("Builder");
        // Op status lets the player pass the command's permission check, so the result shows the
        // placement refusal rather than a permission failure.
        Game.server().getPlayerList().op(player.getGameProfile());
        // The stand-in overworld has no terrain: the player stands on one block, the tower's ground.
        Game.level().setBlockAndUpdate(player.blockPosition().below(), Blocks.STONE.defaultBlockState());
        int result = Game.command(player, "battletowers place 1");
        // Both branches expect the command to return 0: with the integration present the plan is
        // refused, and without it a translatable unavailable message is sent.
        if (TowerSafety.available()) {
            // structureauthority's snapshot stays incomplete (catalogue pins unmatched on this build), so the plan is refused.
            assertEquals(0, result);
            assertTrue(player.receivedMessages().getLast().getString().contains("Incomplete or mismatched structure snapshot"));
            // No golem within 16 blocks sideways and 128 up or down shows that nothing of the
            // tower was placed.
            assertTrue(Game.level().getEntitiesOfClass(LegacyGolem.class, new AABB(player.blockPosition()).inflate(16, 128, 16)).isEmpty());
        } else {
            assertEquals(0, result);
            assertEquals("battletowers.integration_unavailable", ((MutableComponent) player.receivedMessages().getLast()).getKey());
        }
        Game.leave(player);
    }

    @Test
    void aChestClickWakesTheGolemWhichShootsAndOnDeathDropsLootAndBringsTheTowerDown() {
        ServerLevel level = Game.level();
        ServerPlayer player = Game.join("Raider");
        BlockPos post = new BlockPos(240, 121, 240);
        // The volume spans x and z 232 to 247 and y 41 to 129. The collapse acts only inside it,
        // which the stone at x 248 later checks.
        BoundingBox volume = new BoundingBox(232, 41, 232, 247, 129, 247);
        LegacyGolem golem = new LegacyGolem(BattleTowers.GOLEM.get(), level);
        golem.configure(1, post, volume);
        golem.setPos(240.5, 121, 240.5);
        assertTrue(level.addFreshEntity(golem));
        // The raider stands 3 blocks east of the post, in reach of the chest placed 2 blocks east
        // of it.
        player.teleportTo(243.5, 121, 240.5);
        BlockPos chest = post.offset(2, 0, 0);
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        BlockHitResult click = new BlockHitResult(Vec3.atCenterOf(chest), Direction.UP, chest, false);
        // The first click also ends the newcomer's login protection, which keeps mobs from targeting.
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, click);
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, click);
        assertFalse(golem.dormant());
        assertSame(player, golem.getTarget());
        // The shot's aim is randomised, so it is looked for on each tick (it may hit the raider soon after).
        boolean shot = false;
        // The loop stops on the first tick that finds a fireball within 16 blocks of the post,
        // giving the golem at most 25 ticks to fire.
        for (int tick = 0; tick < 25 && !shot; tick++) {
            Game.tick(1);
            shot = !level.getEntitiesOfClass(LegacyFireball.class, new AABB(post).inflate(16)).isEmpty();
        }
        assertTrue(shot, "the golem shoots a fireball");

        // Marker blocks at fixed heights: the top at 124 above the post at 121, the sixth storey
        // at 86, a lower storey at 70. The spawner at 64 is expected to fall with the sixth storey
        // even though it lies below 70.
        BlockPos top = new BlockPos(236, 124, 236), storeySix = new BlockPos(236, 86, 236), below = new BlockPos(236, 70, 236);
        BlockPos spawner = new BlockPos(236, 64, 236), outside = new BlockPos(248, 124, 236);
        for (BlockPos pos : new BlockPos[] {top, storeySix, below, outside}) level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(spawner, Blocks.SPAWNER.defaultBlockState());
        assertInstanceOf(net.minecraft.world.level.block.entity.SpawnerBlockEntity.class, level.getBlockEntity(spawner));
        // Loot is gathered within 4 blocks of the post: exactly 6 diamonds, and 8 to 11 clay
        // because the clay count varies from run to run.
        golem.die(level.damageSources().generic());
        int diamonds = level.getEntitiesOfClass(ItemEntity.class, new AABB(post).inflate(4)).stream()
                .filter(item -> item.getItem().is(Items.DIAMOND)).mapToInt(item -> item.getItem().getCount()).sum();
        assertEquals(6, diamonds);
        int clay = level.getEntitiesOfClass(ItemEntity.class, new AABB(post).inflate(4)).stream()
                .filter(item -> item.getItem().is(Items.CLAY)).mapToInt(item -> item.getItem().getCount()).sum();
        assertTrue(clay >= 8 && clay <= 11, "clay " + clay);
        // The death must queue exactly one collapse job, and that job is gone once the collapse
        // ends.
        assertEquals(1, TowerCollapse.store(Game.server()).jobs.size());

        // After 301 ticks only the top has fallen. After 260 more, 561 in all, the sixth storey
        // and the spawner are gone and lower storeys stand.
        Game.tick(301);
        assertTrue(level.getBlockState(top).isAir(), "the top storey falls first");
        assertFalse(level.getBlockState(storeySix).isAir());
        Game.tick(260);
        assertTrue(level.getBlockState(storeySix).isAir() && level.getBlockState(spawner).isAir());
        assertFalse(level.getBlockState(below).isAir(), "storeys below the sixth stand");
        assertTrue(level.getBlockState(outside).is(Blocks.STONE), "nothing outside the volume falls");
        assertTrue(TowerCollapse.store(Game.server()).jobs.isEmpty());
        Game.leave(player);
    }

    @Test
    void aChestClickNearALivingGolemIsRefused() {
        ServerLevel level = Game.level();
        ServerPlayer player = Game.join("Looter");
        BlockPos post = new BlockPos(400, 121, 400);
        LegacyGolem golem = new LegacyGolem(BattleTowers.GOLEM.get(), level);
        golem.configure(1, post, new BoundingBox(392, 41, 392, 407, 129, 407));
        golem.setPos(400.5, 121, 400.5);
        assertTrue(level.addFreshEntity(golem));
        BlockPos chest = post.offset(2, 0, 0);
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        BlockHitResult click = new BlockHitResult(Vec3.atCenterOf(chest), Direction.UP, chest, false);
        // The use returns FAIL while the golem lives; the golem and chest are then removed so
        // nothing stays in the level.
        assertEquals(net.minecraft.world.InteractionResult.FAIL,
                player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, click));
        golem.discard();
        level.removeBlock(chest, false);
        Game.leave(player);
    }

    @Test
    void theGeneratorPlansNineStoreysWithChestsSpawnersAndOneGolem() {
        // The fixed seed 17 makes the randomised plan, and so every count below, the same on each
        // run.
        TowerPlan plan = new TowerPlan(Game.level(), 17L);
        new LegacyTowerGenerator().generate(plan, plan.rand, 480, 64, 480, 1, false);
        plan.freeze();
        assertEquals(18, plan.chests().size());
        // Two of the 18 chests are at stage 10.
        assertEquals(2, plan.chests().values().stream().filter(chest -> chest.stage() == 10).count());
        assertEquals(16, plan.spawners().size());
        // The single golem stands at y 121, 57 above the base height of 64.
        assertEquals(121, plan.golems().getFirst().pos().getY());
        assertTrue(plan.writes().values().stream().anyMatch(state -> state.is(Blocks.COBBLESTONE_STAIRS)));
        // The same generation with the last argument true must throw.
        assertThrows(RuntimeException.class, () -> new LegacyTowerGenerator().generate(new TowerPlan(Game.level(), 1L), new java.util.Random(1), 0, 64, 0, 1, true));
        // A frozen plan still cannot be committed without coverage, so the test writes no blocks
        // into the level.
        assertThrows(RuntimeException.class, plan::commit, "no placement without coverage");
    }
}
