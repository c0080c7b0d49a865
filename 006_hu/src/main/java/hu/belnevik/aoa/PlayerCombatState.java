/*
 * Tracks, per player, a current attacker and a 400-tick countdown. Server damage to a living
 * player occasionally records the source's living entity through enable. Each server player tick
 * decrements the countdown, and disable removes the entry when it reaches zero; logout and clone
 * also remove it, and server stop clears everything. Every enable or disable syncs server players
 * through PlayerSkills.
 */
package hu.belnevik.aoa;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public final class PlayerCombatState {
    private static final class State { LivingEntity target; int ticks; }
    private static final Map<Player, State> STATES = new WeakHashMap<>();

    public static LivingEntity target(Player player) {
        var s = STATES.get(player);
        return s == null ? null : s.target;
    }

    /**
     * Needs an entry, time left and a target, so a removed entry reads as inactive.
     */
    public static boolean active(Player player) {
        var s = STATES.get(player);
        return s != null && s.ticks > 0 && s.target != null;
    }

    public static int remaining(Player player) {
        var s = STATES.get(player);
        return s == null ? 0 : s.ticks;
    }

    public static void enable(Player player, LivingEntity target) {
        var s = STATES.computeIfAbsent(player, p -> new State());
        s.target = Objects.requireNonNull(target);
        // Each enable restarts the full countdown, so repeated triggers extend it.
        s.ticks = 400;
        if (player instanceof ServerPlayer p) PlayerSkills.sync(p);
    }

    public static void disable(Player player) {
        STATES.remove(player);
        if (player instanceof ServerPlayer p) PlayerSkills.sync(p);
    }

    public static void register() {
        LivingDamageEvent.BUS.addListener(event -> {
            if (!(event.getEntity() instanceof ServerPlayer player) || player.getHealth() <= 0.0F) return;
            // nextInt(15) == 0 gives a 1 in 15 chance per qualifying hit.
            if (event.getSource().getEntity() instanceof LivingEntity attacker
                    && AoaDeeplandsMelee.PROC_RANDOM.nextInt(15) == 0)
                enable(player, attacker);
        });
        TickEvent.PlayerTickEvent.Post.BUS.addListener(event -> {
            if (!(event.player() instanceof ServerPlayer player)) return;
            var state = STATES.get(player);
            // The pre-decrement reaches zero once, so disable runs a single time per countdown.
            if (state != null && state.ticks > 0 && --state.ticks == 0) disable(player);
        });
        PlayerEvent.PlayerLoggedOutEvent.BUS.addListener(event -> disable(event.getEntity()));
        PlayerEvent.Clone.BUS.addListener(event -> disable(event.getEntity()));
        ServerStoppedEvent.BUS.addListener(event -> STATES.clear());
    }

    private PlayerCombatState() {}
}
