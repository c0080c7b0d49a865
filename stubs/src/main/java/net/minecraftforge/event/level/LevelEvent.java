// Stand-in for Forge's LevelEvent: something happens to a level (it is saved, loaded, unloaded).
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public abstract class LevelEvent extends MutableEvent {
    private final LevelAccessor level;

    protected LevelEvent(LevelAccessor level) { this.level = level; }

    public LevelAccessor getLevel() { return level; }

    public static final class Save extends LevelEvent {
        public static final EventBus<Save> BUS = EventBus.create(Save.class);

        public Save(LevelAccessor level) { super(level); }
    }
    /** Posted when a level picks the mobs that may spawn at a position; listeners add or remove entries. */
    public static final class PotentialSpawns extends LevelEvent {
        public static final net.minecraftforge.eventbus.api.bus.CancellableEventBus<PotentialSpawns> BUS = net.minecraftforge.eventbus.api.bus.CancellableEventBus.create(PotentialSpawns.class);
        private final net.minecraft.world.entity.MobCategory mobCategory;
        private final net.minecraft.core.BlockPos pos;
        private final java.util.List<net.minecraft.util.random.Weighted<net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData>> list;
        public PotentialSpawns(LevelAccessor level, net.minecraft.world.entity.MobCategory category, net.minecraft.core.BlockPos pos, java.util.List<net.minecraft.util.random.Weighted<net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData>> oldList) { super(level); this.mobCategory = category; this.pos = pos; this.list = new java.util.ArrayList<>(oldList); }
        public net.minecraft.world.entity.MobCategory getMobCategory() { return mobCategory; }
        public net.minecraft.core.BlockPos getPos() { return pos; }
        public java.util.List<net.minecraft.util.random.Weighted<net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData>> getSpawnerDataList() { return java.util.Collections.unmodifiableList(list); }
        public void addSpawnerData(net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData data, int weight) { list.add(new net.minecraft.util.random.Weighted<>(data, weight)); }
        public boolean removeSpawnerData(net.minecraft.util.random.Weighted<net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData> data) { return list.remove(data); }
    }
}
