// Stand-in for erebus' SprintLeggingsData component: the sprint leggings' upgrade level.
package erebus.network.data;

import com.mojang.serialization.Codec;

public record SprintLeggingsData(int level) {
    public static final Codec<SprintLeggingsData> CODEC = Codec.INT.xmap(SprintLeggingsData::new, SprintLeggingsData::level);
}
