/*
 * Holds the mod's event types; DisruptionEvent hands a pending disruption's deity, level,
 * position, affected players and entry to listeners on its own cancellable bus.
 */
package com.welvadex.abyssalcraft.api.event;

import java.util.List;

import com.welvadex.abyssalcraft.api.energy.EnergyEnum;
import com.welvadex.abyssalcraft.api.energy.disruption.DisruptionEntry;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

/** The mod's own events. */
public final class ACEvents {
    private ACEvents() {}

    /** Posted before a disruption runs; a listener returning true cancels it. */
    public static final class DisruptionEvent extends MutableEvent {
        /**
         * Listeners register on this static bus, which belongs to the event class rather than to
         * any one event.
         */
        public static final CancellableEventBus<DisruptionEvent> BUS = CancellableEventBus.create(DisruptionEvent.class);
        private final EnergyEnum.DeityType deity;
        private final Level level;
        private final BlockPos pos;
        private final List<Player> players;
        private final DisruptionEntry disruption;

        /**
         * All fields are final, so listeners can read them but not replace them; the players list
         * is kept as passed, so a listener that changes it changes the caller's list.
         */
        public DisruptionEvent(EnergyEnum.DeityType deity, Level level, BlockPos pos, List<Player> players, DisruptionEntry disruption) {
            this.deity = deity; this.level = level; this.pos = pos; this.players = players; this.disruption = disruption;
        }

        public EnergyEnum.DeityType getDeityType() { return deity; }
        public Level getLevel() { return level; }
        public BlockPos getPos() { return pos; }
        public List<Player> getPlayers() { return players; }
        public DisruptionEntry getDisruption() { return disruption; }
    }
}
