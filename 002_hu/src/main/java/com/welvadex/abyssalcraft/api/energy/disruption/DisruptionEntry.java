package com.welvadex.abyssalcraft.api.energy.disruption;

import java.util.List;

import com.welvadex.abyssalcraft.api.energy.EnergyEnum;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Something bad a deity does when a manipulator's tolerance runs over; a null deity means any. */
public abstract class DisruptionEntry {
    private final String name;
    private final EnergyEnum.DeityType deity;

    protected DisruptionEntry(String name, EnergyEnum.DeityType deity) { this.name = name; this.deity = deity; }

    public abstract void disrupt(Level level, BlockPos pos, List<Player> players);

    public String getName() { return name; }
    public EnergyEnum.DeityType getDeityType() { return deity; }
    public String getUnlocalizedName() { return "ac.disruption." + name; }
}
