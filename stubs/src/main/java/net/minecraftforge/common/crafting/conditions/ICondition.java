// Stand-in for Forge's ICondition: a data-loading condition with its codec, tested while data loads.
package net.minecraftforge.common.crafting.conditions;

import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

public interface ICondition {
    boolean test(IContext context, DynamicOps<?> ops);

    MapCodec<? extends ICondition> codec();

    /** What a condition may look at while data loads (nothing here). */
    interface IContext {
        IContext EMPTY = new IContext() {};
    }
}
