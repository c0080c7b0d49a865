// Stand-in for Minecraft's RandomizableContainerBlockEntity: a container filled from a loot table on first open
package net.minecraft.world.level.block.entity;

public abstract class RandomizableContainerBlockEntity extends net.minecraft.world.level.block.entity.BaseContainerBlockEntity {
    protected net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) { super(type, pos, state); }

    public void setLootTable(net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> table, long seed) { lootTable = table; lootTableSeed = seed; }

    /** Reads a pending loot table; true when there is one (the items are then not loaded). */
    protected boolean tryLoadLootTable(net.minecraft.world.level.storage.ValueInput input) {
        lootTable = input.getString("LootTable").map(id -> net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.LOOT_TABLE, net.minecraft.resources.Identifier.parse(id))).orElse(null);
        lootTableSeed = input.getLongOr("LootTableSeed", 0L);
        return lootTable != null;
    }

    /** Writes a pending loot table; true when there is one (the items are then not saved). */
    protected boolean trySaveLootTable(net.minecraft.world.level.storage.ValueOutput output) {
        if (lootTable == null) return false;
        output.putString("LootTable", lootTable.identifier().toString());
        if (lootTableSeed != 0L) output.putLong("LootTableSeed", lootTableSeed);
        return true;
    }

    public void setLootTable(net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> table) { lootTable = table; }

    public void setLootTableSeed(long seed) { lootTableSeed = seed; }

    public net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> getLootTable() { return lootTable; }
}
