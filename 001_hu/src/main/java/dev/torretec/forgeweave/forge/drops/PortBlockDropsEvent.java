/*
 * Posted by BlockDropHooks with the drops of a broken block as item entities, which listeners may
 * edit, and the experience it drops, which they may change.
 */
package dev.torretec.forgeweave.forge.drops;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

/**
 * The event holds the caller's drop list itself rather than a copy, so adding, removing or
 * replacing entries through getDrops() changes that same list.
 */
public final class PortBlockDropsEvent extends MutableEvent {
    /**
     * A plain EventBus rather than a cancellable one, so listeners can reshape the drops and the
     * experience but cannot stop the event.
     */
    public static final EventBus<PortBlockDropsEvent> BUS = EventBus.create(PortBlockDropsEvent.class);
    /**
     * Every field but droppedExperience is final and set once by the constructor with no checks,
     * so each holds exactly what the poster passed, null included.
     */
    private final ServerLevel level;
    private final BlockPos pos;
    private final BlockState state;
    private final BlockEntity blockEntity;
    private final Entity breaker;
    private final ItemStack tool;
    private final List<ItemEntity> drops;
    /**
     * Starts at the value given to the constructor and ends as whatever the last listener set.
     */
    private int droppedExperience;

    public PortBlockDropsEvent(ServerLevel level, BlockPos pos, BlockState state, BlockEntity blockEntity,
                               Entity breaker, ItemStack tool, List<ItemEntity> drops, int droppedExperience) {
        this.level = level;
        this.pos = pos;
        this.state = state;
        this.blockEntity = blockEntity;
        this.breaker = breaker;
        this.tool = tool;
        this.drops = drops;
        this.droppedExperience = droppedExperience;
    }

    public ServerLevel getLevel() { return level; }
    public BlockPos getPos() { return pos; }
    public BlockState getState() { return state; }
    public BlockEntity getBlockEntity() { return blockEntity; }
    public Entity getBreaker() { return breaker; }
    public ItemStack getTool() { return tool; }
    public List<ItemEntity> getDrops() { return drops; }
    public int getDroppedExperience() { return droppedExperience; }
    /**
     * Stored as given with no range check, so zero or a negative value is kept as is.
     */
    public void setDroppedExperience(int experience) { droppedExperience = experience; }
}
