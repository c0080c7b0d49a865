package testing;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import standin.Host;

/** The pack as the tests see it: one host per JVM, booted and with its server started on first use. */
public final class Game {
    private static Host host;

    private Game() {}

    public static synchronized Host host() {
        if (host == null) {
            if (!standin.launch.MixinLaunch.inGame(Game.class))
                throw new IllegalStateException("The tests run inside the game class loader: enable testing.GameLoader (junit-platform.properties)");
            // The client test run (-Dstandin.dist=client) starts the pack as a client with its integrated server.
            host = Host.boot("client".equals(System.getProperty("standin.dist")) ? Dist.CLIENT : Dist.DEDICATED_SERVER);
            host.startServer();
        }
        return host;
    }

    public static MinecraftServer server() { return host().server(); }

    /** The overworld. */
    public static ServerLevel level() { return server().overworld(); }

    /** A player joins at the overworld spawn (PlayerLoggedInEvent). */
    public static ServerPlayer join(String name) { return host().join(name); }

    public static void leave(ServerPlayer player) { host().leave(player); }

    public static void tick(int times) {
        for (int i = 0; i < times; i++) host().tick();
    }

    /** A console command; returns its result (0 when it failed). */
    public static int command(String line) { return host().command(line); }

    public static int command(ServerPlayer player, String line) { return host().command(player, line); }

    /** Spawns an entity of the type at the block (through the spawn events); null when cancelled. */
    public static <T extends Entity> T spawn(EntityType<T> type, BlockPos pos) {
        return type.spawn(level(), pos, EntitySpawnReason.COMMAND);
    }

    /** The player puts the stack in the main hand and uses it (right click). */
    public static InteractionResult use(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItem(player, player.level(), stack, InteractionHand.MAIN_HAND);
    }
}
