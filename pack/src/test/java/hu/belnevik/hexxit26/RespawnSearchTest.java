/*
 * Kills a joined player and requests a respawn. The player entry is expected to stay unchanged at
 * first, then be replaced one tick later by a new player on the block above the world spawn.
 */
package hu.belnevik.hexxit26;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import testing.Game;

class RespawnSearchTest {
    @Test
    void aDeadPlayersRespawnWaitsForThePreparedWorldSpawn() {
        ServerPlayer dead = Game.join("Respawner");
        BlockPos spawn = Game.level().getRespawnData().pos();
        // Stone at the spawn position makes the expected spot one block above it. The finally
        // block puts air back even when an assertion fails.
        Game.level().setBlockAndUpdate(spawn, Blocks.STONE.defaultBlockState());
        try {
            dead.setHealth(0.0F);
            dead.connection.handleClientCommand(new ServerboundClientCommandPacket(ServerboundClientCommandPacket.Action.PERFORM_RESPAWN));
            assertSame(dead, Game.server().getPlayerList().getPlayer(dead.getUUID()), "the respawn is deferred");
            Game.tick(1);
            ServerPlayer next = Game.server().getPlayerList().getPlayer(dead.getUUID());
            // Identity, not position, shows that the deferred respawn has run.
            assertNotSame(dead, next);
            assertEquals(spawn.above(), next.blockPosition(), "respawned on the spot RespawnSearch prepared");
            Game.leave(next);
        } finally {
            Game.level().setBlockAndUpdate(spawn, Blocks.AIR.defaultBlockState());
        }
    }
}
