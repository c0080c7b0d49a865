// Stand-in for the acintegration mod's molten metals: each metal's fluid block, source and flowing fluids and bucket (none here).
package com.welvadex.acintegration;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public final class MoltenMetals {
    public record Metal(String material, Supplier<? extends Block> block, Supplier<? extends Fluid> source,
                        Supplier<? extends Fluid> flowing, Supplier<? extends Item> bucket) {}

    public static final List<Metal> ALL = List.of();

    private MoltenMetals() {}
}
