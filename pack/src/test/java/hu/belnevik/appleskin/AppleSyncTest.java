/*
 * Checks on a server that one tick sends the joined player an AppleSync.Exhaustion holding its
 * current exhaustion level, once the connection accepts the appleskin:sync channel.
 */
package hu.belnevik.appleskin;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import testing.Game;

class AppleSyncTest {
    @Test
    void thePlayerTickSendsTheExhaustionReadThroughTheMixinAccessor() {
        ServerPlayer player = Game.join("Hungry");
        var connection = player.connection.getConnection();
        // Only appleskin:sync is reported as open on the client side, so the packet is sent only
        // because that channel is accepted.
        connection.remoteChannels = name -> name.equals("appleskin:sync");
        player.getFoodData().addExhaustion(1.5F);
        Game.tick(1);
        assertTrue(connection.sent.contains(new AppleSync.Exhaustion(player.getFoodData().getExhaustionLevel())), connection.sent::toString);
        // A nonzero level keeps the match from passing on a default of zero.
        assertNotEquals(0.0F, player.getFoodData().getExhaustionLevel());
        Game.leave(player);
    }
}
