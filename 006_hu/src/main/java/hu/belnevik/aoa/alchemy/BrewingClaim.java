/*
 * Records which player deposited a reagent stack, keeping both that exact instance and a copy.
 * covers tells whether the same unchanged stack is still present. player resolves the owner only
 * while they are eligible and nearby. firstDenial lets a caller notify once per claim.
 */
package hu.belnevik.aoa.alchemy;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class BrewingClaim {
    public interface Stand {
        void aoa$reagentChanged(ServerPlayer player, ItemStack oldReagent, ItemStack newReagent);
    }

    private final UUID owner;
    private final ItemStack deposited;
    private final ItemStack snapshot;
    private boolean notified;

    public BrewingClaim(ServerPlayer player, ItemStack deposited) {
        owner = player.getUUID();
        this.deposited = deposited;
        snapshot = deposited.copy();
    }

    // Same stack instance, and unchanged since it was deposited.
    public boolean covers(ItemStack current) {
        return deposited == current && ItemStack.matches(snapshot, current);
    }

    public ServerPlayer player(ServerLevel level, BlockPos standPosition) {
        var player = level.getServer().getPlayerList().getPlayer(owner);
        // Null when the owner is offline, dead, a spectator, has infinite materials, is in another
        // level, or is 24 blocks or more from the stand's centre.
        return player != null && player.isAlive() && !player.hasInfiniteMaterials()
                && !player.isSpectator() && player.level() == level
                && standPosition.closerToCenterThan(player.position(), 24.0D) ? player : null;
    }

    /**
     * Returns true only on the first call for this claim, and false from then on.
     */
    public boolean firstDenial() {
        if (notified) {
            return false;
        }
        notified = true;
        return true;
    }
}
