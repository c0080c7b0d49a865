package com.welvadex.abyssalcraft.api.rending;

import java.util.function.Predicate;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** One kind of energy a staff of rending draws from the mobs it fits; a full bar pays out the output. */
public final class Rending {
    private final String name;
    private final int maxEnergy;
    private final Item output;
    private final int count;
    private final Predicate<Mob> applicable;
    private final String tooltip;
    private final int legacyMeta;

    public Rending(String name, int maxEnergy, Item output, int count, Predicate<Mob> applicable, String tooltip, int legacyMeta) {
        this.name = name; this.maxEnergy = maxEnergy; this.output = output; this.count = count;
        this.applicable = applicable; this.tooltip = tooltip; this.legacyMeta = legacyMeta;
    }

    public String getName() { return name; }
    public int getMaxEnergy() { return maxEnergy; }
    /** A fresh stack each call. */
    public ItemStack getOutput() { return new ItemStack(output, count); }
    public String getTooltip() { return tooltip; }
    public boolean isApplicable(Mob mob) { return applicable.test(mob); }
    /** The output's damage value in the old item scheme (-1: none). */
    public int getLegacyMeta() { return legacyMeta; }
    /** The last constructor value read as the old dimension id the rending belongs to (50, 51, 52; -1 for any, as Shadow). */
    public int getDimension() { return legacyMeta; }
}
