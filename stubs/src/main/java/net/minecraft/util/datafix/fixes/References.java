// Stand-in for Minecraft's References: the data kinds the fixers know.
package net.minecraft.util.datafix.fixes;

import com.mojang.datafixers.DSL;

public final class References {
    public static final DSL.TypeReference ITEM_STACK = () -> "item_stack";

    private References() {}
}
