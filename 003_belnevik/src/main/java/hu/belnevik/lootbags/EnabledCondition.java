/*
 * Data-loading condition, read from an object with a string machine field, that passes unless
 * NativeConfig.disabled reports that machine.
 */
package hu.belnevik.lootbags;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import net.minecraftforge.common.crafting.conditions.ICondition;

record EnabledCondition(String machine) implements ICondition {
    static final MapCodec<EnabledCondition> CODEC = Codec.STRING.fieldOf("machine").xmap(
        EnabledCondition::new, EnabledCondition::machine);

    public boolean test(ICondition.IContext context, DynamicOps<?> ops) {
        return !NativeConfig.disabled(machine);
    }

    public MapCodec<? extends ICondition> codec() { return CODEC; }
}
