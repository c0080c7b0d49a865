// Stand-in for Minecraft's DataFixers: the game's fixer. The stand-in has none of the game's
// upgrade rules, so data passes through unchanged (ids and stacks must already be current).
package net.minecraft.util.datafix;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.Dynamic;

public final class DataFixers {
    private static final DataFixer FIXER = new DataFixer() {
        @Override
        public <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion) {
            return input;
        }
    };

    public static DataFixer getDataFixer() { return FIXER; }

    private DataFixers() {}
}
