/*
 * Tests the login shield on live players and on the pure ShieldPolicy state. hurt() is the probe
 * used throughout: it deals 4 generic damage and returns whether the hit landed, so false means
 * the player is still protected. The server tests cover the join window, activities that end it,
 * re-arming on dimension change, void rescue, squid spawn control and the written config defaults.
 * The last test drives ShieldPolicy.State and findSpace directly with chosen numbers.
 */
package hu.belnevik.loginshield;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import hu.belnevik.loginshield.ShieldPolicy.Cell;
import hu.belnevik.loginshield.ShieldPolicy.TickAction;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import testing.Game;

class LoginShieldTest {
    private static boolean hurt(ServerPlayer player) {
        ServerLevel level = player.level();
        return player.hurtServer(level, level.damageSources().generic(), 4.0F);
    }

    @Test
    void newPlayerTakesNoDamageAndIsNotTargetedUntilTheWindowEnds() {
        ServerPlayer player = Game.join("Shielded");
        Zombie zombie = Game.spawn(EntityType.ZOMBIE, new BlockPos(3, 64, 0));
        assertFalse(hurt(player));
        assertEquals(20.0F, player.getHealth());
        zombie.setTarget(player);
        // While protected, the zombie's setTarget is refused and its target stays null.
        assertNull(zombie.getTarget());
        // 60 × 20 = 1200 ticks, the 60 seconds of the default ProtectTime.
        Game.tick(60 * 20);
        zombie.setTarget(player);
        assertSame(player, zombie.getTarget());
        assertTrue(hurt(player));
        zombie.discard();
        Game.leave(player);
    }

    @Test
    void interactionAttackOrDroppingAnItemEndsProtection() {
        Zombie zombie = Game.spawn(EntityType.ZOMBIE, new BlockPos(3, 64, 3));
        // Three activities, each applied to its own freshly joined and protected player: using an
        // item, attacking, and dropping an item.
        List<Consumer<ServerPlayer>> activities = List.of(
                player -> Game.use(player, new ItemStack(Items.GOLD_INGOT)),
                player -> player.attack(zombie),
                player -> player.drop(new ItemStack(Items.GOLD_NUGGET), false, Prediction.SERVER_ONLY));
        for (int i = 0; i < activities.size(); i++) {
            // A new name for each activity so every player starts with a fresh window.
            ServerPlayer player = Game.join("Active" + i);
            assertFalse(hurt(player));
            activities.get(i).accept(player);
            assertTrue(hurt(player), "activity " + i);
            Game.leave(player);
        }
        zombie.discard();
    }

    @Test
    void dimensionChangeRearmsProtection() {
        ServerPlayer player = Game.join("Traveller");
        // Ends the join protection first, so the protection seen after the teleport must come from
        // re-arming.
        Game.use(player, new ItemStack(Items.GOLD_INGOT));
        assertTrue(hurt(player));
        ServerLevel nether = Game.server().getLevel(Level.NETHER);
        player.teleport(new TeleportTransition(nether, new Vec3(0.5, 70, 0.5), Vec3.ZERO, 0, 0, TeleportTransition.DO_NOTHING));
        // Twenty ticks after arriving in the Nether, the player is protected again.
        Game.tick(20);
        assertFalse(hurt(player));
        // 300 more ticks, the 15 seconds of the default ProtectDimension, take the window past its
        // end.
        Game.tick(15 * 20);
        assertTrue(hurt(player));
        Game.leave(player);
    }

    @Test
    void playerFallingIntoTheVoidIsPutBackAtSpawnWithTheMessage() {
        // Stone at y 63 gives the spawn column a floor, so the rescued player stands at (0, 64,
        // 0).
        Game.level().setBlockAndUpdate(new BlockPos(0, 63, 0), Blocks.STONE.defaultBlockState());
        ServerPlayer player = Game.join("Faller");
        // y -70 lies below the overworld minimum of -64, in the void.
        player.teleportTo(0.5, -70, 0.5);
        Game.tick(1);
        assertEquals(new BlockPos(0, 64, 0), player.blockPosition());
        assertEquals("A pelican snatched you from the void", player.receivedMessages().getLast().getString());
        Game.leave(player);
    }

    @Test
    void squidSpawnsInAirAreCancelledOnlyWithSquidControl() {
        // Changes to this live config data take effect without writing the file, which the toggle
        // below depends on.
        var config = ConfigTracker.fileMap().get("login_shield-common.toml").getConfigData();
        BlockPos air = new BlockPos(50, 70, 50), water = new BlockPos(50, 60, 50);
        Game.level().setBlockAndUpdate(water, Blocks.WATER.defaultBlockState());
        // SquidControl is off by default, so a squid spawns in open air.
        assertNotNull(Game.spawn(EntityType.SQUID, air));
        config.set("general.SquidControl", true);
        try {
            // With the control on, a natural spawn in air is cancelled and returns null, while one
            // in water still succeeds.
            assertNull(EntityType.SQUID.spawn(Game.level(), air, EntitySpawnReason.NATURAL));
            assertNotNull(EntityType.SQUID.spawn(Game.level(), water, EntitySpawnReason.NATURAL));
        } finally {
            // Switched back off even when an assertion fails, so the setting does not leak into
            // other tests.
            config.set("general.SquidControl", false);
        }
    }

    @Test
    void commonConfigIsWrittenWithItsDefaults() throws Exception {
        // Hosting the server first makes sure the common config file has been written before it is
        // read.
        Game.host();
        String toml = Files.readString(FMLPaths.CONFIGDIR.get().resolve("login_shield-common.toml"));
        for (String line : List.of("ProtectTime = 60", "ProtectDimension = 15", "TeleportPlayer = true", "BlockConflict = true",
                "MobProtection = true", "SquidControl = false", "VoidRescueMessage = \"A pelican snatched you from the void\"")) {
            assertTrue(toml.contains(line), line);
        }
    }

    @Test
    void policyWindowsWrapAndSidewaysMovesEndProtection() {
        // The window starts five below Integer.MAX_VALUE: Integer.MIN_VALUE + 5 is eleven steps
        // later in wrapped int arithmetic and counts as protected, while Integer.MAX_VALUE - 6,
        // one before the start, does not.
        var wrapped = new ShieldPolicy.State(Integer.MAX_VALUE - 5, new Cell(0, 0, 0), 1);
        assertTrue(wrapped.protectedAt(Integer.MIN_VALUE + 5));
        assertFalse(wrapped.protectedAt(Integer.MAX_VALUE - 6));
        // dimension answers false with a negative final argument and true with 0, yet the state is
        // no longer protected at time 100.
        assertFalse(wrapped.dimension(0, new Cell(0, 0, 0), -1));
        assertTrue(wrapped.dimension(100, new Cell(0, 0, 0), 0));
        assertFalse(wrapped.protectedAt(100));

        var falling = new ShieldPolicy.State(0, new Cell(0, 10, 0), 60);
        // A position at y -70, below the minimum of -64, yields RESCUE only when the final flag is
        // true.
        assertEquals(TickAction.NONE, falling.tick(1, new Cell(0, -70, 0), -64, false));
        assertEquals(TickAction.RESCUE, falling.tick(1, new Cell(0, -70, 0), -64, true));
        // Moving one block along x at the same height ends protection: the tick returns NONE and
        // protectedAt(2) is false.
        assertEquals(TickAction.NONE, falling.tick(2, new Cell(1, 10, 0), -64, true));
        assertFalse(falling.protectedAt(2));

        // The only cell that fails the predicate is (-1, 4, 0), directly below the result (-1, 5,
        // 0); when every cell passes, the result comes from the height function instead: (0, 99,
        // 0).
        assertEquals(new Cell(-1, 5, 0), ShieldPolicy.findSpace(new Cell(0, 5, 0), -64, 320,
                c -> !(c.x() == -1 && c.y() == 4 && c.z() == 0), (x, z) -> 99));
        assertEquals(new Cell(0, 99, 0), ShieldPolicy.findSpace(new Cell(0, 5, 0), -64, 320, c -> true, (x, z) -> 99));
    }
}
