/*
 * Gives each player a timed protection window after login or a dimension change, kept as one
 * ShieldPolicy.State per player per server. Forge event listeners feed that state: any interaction
 * ends protection, and while it lasts, damage and mob targeting are suppressed. Every server tick
 * runs the state's tick check, which can move a falling player back to the level's respawn
 * position through findSpace. Logout and server stop discard the stored states, and settings are
 * read again from ShieldConfig each time they are used.
 */
package hu.belnevik.loginshield;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.squid.Squid;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(LoginShield.ID)
public final class LoginShield {
    public static final String ID = "login_shield";

    /**
     * The outer map is keyed by server identity, so separate server instances in one process keep
     * separate players. The inner IdentityHashMap keys on the ServerPlayer object itself, so a new
     * player object with the same UUID is a different key, which login deals with.
     */
    private final Map<MinecraftServer, IdentityHashMap<ServerPlayer, ShieldPolicy.State>> sessions = new IdentityHashMap<>();

    public LoginShield(final FMLJavaModLoadingContext context) {
        context.registerConfig(ModConfig.Type.COMMON, ShieldConfig.SPEC, ID + "-common.toml");
        PlayerEvent.PlayerLoggedInEvent.BUS.addListener(event -> {
            if (event.getEntity() instanceof ServerPlayer player) login(player);
        });
        PlayerEvent.PlayerLoggedOutEvent.BUS.addListener(event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                var server = player.level().getServer();
                var states = sessions.get(server);
                if (states != null) states.remove(player);
            }
        });
        PlayerEvent.PlayerChangedDimensionEvent.BUS.addListener(event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                var state = state(player);
                // A negative dimensionSeconds makes dimension() return false and leave the timer
                // and origin untouched. Zero restarts the state with no protection time.
                if (state != null) state.dimension(clock(player), cell(player.blockPosition()), ShieldConfig.values().dimensionSeconds());
            }
        });
        // Clicks, attacks and item drops all count as activity and end protection until a
        // dimension change rearms it.
        PlayerInteractEvent.BUS.addListener(event -> { if (event.getEntity() instanceof ServerPlayer player) interact(player); });
        AttackEntityEvent.BUS.addListener(event -> { if (event.getEntity() instanceof ServerPlayer player) interact(player); });
        ItemTossEvent.BUS.addListener(event -> { if (event.getPlayer() instanceof ServerPlayer player) interact(player); });
        // This cancellable event takes the listener's boolean result as its cancellation flag, so
        // a protected player takes no damage. This does not depend on the MobProtection setting.
        LivingHurtEvent.BUS.addListener(event -> event.getEntity() instanceof ServerPlayer player && protectedNow(player));
        LivingChangeTargetEvent.BUS.addListener(event -> {
            // Only a switch to a protected player is blocked, and mobs may still pick other
            // targets. Clearing the mob's remembered attacker and victim as well keeps it from
            // holding on to the player through those links.
            if (ShieldConfig.values().mobProtection() && event.getNewTarget() instanceof ServerPlayer player && protectedNow(player)) {
                event.setNewTarget(null);
                event.getEntity().setLastHurtByMob(null);
                event.getEntity().setLastHurtMob(null);
            }
        });
        MobSpawnEvent.FinalizeSpawn.BUS.addListener(spawn -> {
            // Cancels every squid spawn whose own block is air, whatever the spawn reason.
            if (ShieldConfig.values().squidControl() && spawn.getEntity() instanceof Squid squid
                    && squid.level() instanceof ServerLevel level && level.getBlockState(squid.blockPosition()).isAir()) {
                spawn.setSpawnCancelled(true);
            }
        });
        // tick runs in both the Pre and Post phases, so every player is checked twice per server
        // tick with the same tick count.
        TickEvent.ServerTickEvent.Pre.BUS.addListener(event -> tick(event.server()));
        TickEvent.ServerTickEvent.Post.BUS.addListener(event -> tick(event.server()));
        ServerStoppedEvent.BUS.addListener(event -> sessions.remove(event.getServer()));
    }

    /**
     * The server tick counter is the clock that State measures windows against. It is an int and
     * may wrap, which State handles with unsigned subtraction.
     */
    private static int clock(final ServerPlayer player) {
        return player.level().getServer().getTickCount();
    }

    private static ShieldPolicy.Cell cell(final BlockPos pos) {
        return new ShieldPolicy.Cell(pos.getX(), pos.getY(), pos.getZ());
    }

    private static BlockPos pos(final ShieldPolicy.Cell cell) {
        return new BlockPos(cell.x(), cell.y(), cell.z());
    }

    private ShieldPolicy.State state(final ServerPlayer player) {
        var states = sessions.get(player.level().getServer());
        return states == null ? null : states.get(player);
    }

    private boolean protectedNow(final ServerPlayer player) {
        var state = state(player);
        return state != null && state.protectedAt(clock(player));
    }

    private void interact(final ServerPlayer player) {
        var state = state(player);
        if (state != null) state.interact();
    }

    private void login(final ServerPlayer player) {
        var settings = ShieldConfig.values();
        var states = sessions.computeIfAbsent(player.level().getServer(), server -> new IdentityHashMap<>());
        // Drops any earlier player object with the same UUID so each player has at most one state,
        // because identity keys would otherwise keep the stale entry.
        states.keySet().removeIf(other -> other.getUUID().equals(player.getUUID()));
        // The state is stored before relocate runs so the teleport can update its origin.
        var state = new ShieldPolicy.State(clock(player), cell(player.blockPosition()), settings.protectSeconds());
        states.put(player, state);
        var level = player.level();
        var pos = player.blockPosition();
        // Relocation happens only when the feet block or the head block is not air.
        if (settings.blockConflict() && (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir())) {
            relocate(player, state, pos);
        }
    }

    /**
     * Teleports to the centre of the found cell, then records that cell as the new origin. This
     * stops the teleport's X/Z shift from later being read as walking away, which would end
     * protection.
     */
    private static void relocate(final ServerPlayer player, final ShieldPolicy.State state, final BlockPos pos) {
        var level = player.level();
        var target = ShieldPolicy.findSpace(
                cell(pos), level.getMinY(), level.getMaxY(),
                candidate -> level.getBlockState(pos(candidate)).isAir(),
                (x, z) -> level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z));
        player.teleportTo(target.x() + 0.5, target.y(), target.z() + 0.5);
        state.relocate(target);
    }

    private void tick(final MinecraftServer server) {
        var states = sessions.get(server);
        // There is no session map for a server until its first login.
        if (states == null) return;
        var settings = ShieldConfig.values();
        for (var entry : states.entrySet()) {
            var player = entry.getKey();
            var state = entry.getValue();
            var level = player.level();
            // RESCUE needs TeleportPlayer enabled, no interaction yet, a window that is still
            // open, and a position below the level's minimum Y.
            if (state.tick(server.getTickCount(), cell(player.blockPosition()), level.getMinY(), settings.teleportPlayer())
                    == ShieldPolicy.TickAction.RESCUE) {
                // The search starts at the level's respawn position in the player's current level,
                // not at the player's own spawn point.
                relocate(player, state, level.getRespawnData().pos());
                if (!settings.voidMessage().isEmpty()) player.sendSystemMessage(Component.literal(settings.voidMessage()));
            }
        }
    }
}
