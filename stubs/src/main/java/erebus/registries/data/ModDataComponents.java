// Stand-in for erebus' data components (the mod is absent, so they are not registered).
package erebus.registries.data;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import erebus.network.data.SprintLeggingsData;
import net.minecraft.core.component.DataComponentType;

public final class ModDataComponents {
    private static final DataComponentType<SprintLeggingsData> SPRINT = DataComponentType.<SprintLeggingsData>builder().persistent(SprintLeggingsData.CODEC).build();
    private static final DataComponentType<Integer> WHETSTONE = DataComponentType.<Integer>builder().persistent(Codec.INT).build();

    public static final Supplier<DataComponentType<SprintLeggingsData>> SPRINT_LEGGINGS = () -> SPRINT;
    public static final Supplier<DataComponentType<Integer>> WHETSTONE_LEVEL = () -> WHETSTONE;

    private ModDataComponents() {}
}
