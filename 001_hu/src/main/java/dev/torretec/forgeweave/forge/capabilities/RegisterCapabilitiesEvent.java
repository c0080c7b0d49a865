/*
 * Handed to capability registration listeners at common setup (PortBus routes listeners of this
 * type here through install). Block entity factories are registered per type and item factories
 * per item, into the capability's own table.
 */
package dev.torretec.forgeweave.forge.capabilities;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.bus.BusGroup;

public final class RegisterCapabilitiesEvent {
    public static void install(BusGroup group, Consumer<RegisterCapabilitiesEvent> registration) {
        Capabilities.install(group, registration);
    }

    public <T, C, B extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability,
            BlockEntityType<B> type, BiFunction<B, C, T> factory) {
        capability.register(type, factory);
    }

    public <T, C> void registerItem(ItemCapability<T, C> capability, BiFunction<ItemStack, C, T> factory,
            ItemLike... items) {
        for (ItemLike item : items) capability.register(item.asItem(), factory);
    }
}
