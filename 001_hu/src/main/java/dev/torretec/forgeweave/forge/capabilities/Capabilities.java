/*
 * Bridges ForgeWeave's typed block and item capabilities to Forge's capability system. install
 * runs the registration consumer at common setup. It also attaches one provider to each block
 * entity whose type has any registered view, and an energy provider to item stacks with a
 * registered energy factory. Each block provider builds Forge handler wrappers on demand and
 * caches them per capability and side until invalidation, which comes either from Forge or from
 * invalidate. get works in the other direction: it returns the ForgeWeave view and falls back to
 * ForeignBlockTransfer for entity types with no registration.
 */
package dev.torretec.forgeweave.forge.capabilities;

import com.google.common.collect.MapMaker;

import dev.torretec.forgeweave.forge.RegistryContext;
import dev.torretec.forgeweave.forge.transfer.ForgeEnergyHandler;
import dev.torretec.forgeweave.forge.transfer.ForgeFluidHandler;
import dev.torretec.forgeweave.forge.transfer.ForgeItemHandler;
import dev.torretec.forgeweave.forge.transfer.ResourceHandler;
import dev.torretec.forgeweave.forge.transfer.access.ItemAccess;
import dev.torretec.forgeweave.forge.transfer.energy.EnergyHandler;
import dev.torretec.forgeweave.forge.transfer.fluid.FluidResource;
import dev.torretec.forgeweave.forge.transfer.item.ItemResource;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/** Holds the ForgeWeave capabilities and bridges them to Forge capabilities through LazyOptional views. */
public final class Capabilities {
    public static final class Item {
        public static final BlockCapability<ResourceHandler<ItemResource>, Direction> BLOCK = new BlockCapability<>("item");
    }
    public static final class Fluid {
        public static final BlockCapability<ResourceHandler<FluidResource>, Direction> BLOCK = new BlockCapability<>("fluid");
        public static final ItemCapability<ResourceHandler<FluidResource>, ItemAccess> ITEM = new ItemCapability<>("fluid");
    }
    public static final class Energy {
        public static final BlockCapability<EnergyHandler, Direction> BLOCK = new BlockCapability<>("energy");
        public static final ItemCapability<EnergyHandler, ItemAccess> ITEM = new ItemCapability<>("energy");
    }

    /**
     * Weak keys compare entities by identity and let discarded entities drop out. Weak values keep
     * an entry only while its provider is still referenced elsewhere, such as by the capability it
     * was attached as.
     */
    private static final Map<BlockEntity, BlockProvider> providers = new MapMaker().weakKeys().weakValues().makeMap();
    private static boolean installed;

    public static synchronized void install(BusGroup group, Consumer<RegisterCapabilitiesEvent> registration) {
        // Added on every call, before the installed check, so each caller's registration consumer
        // runs at common setup even though the attach listeners below are added only once.
        FMLCommonSetupEvent.getBus(group).addListener(event -> registration.accept(new RegisterCapabilitiesEvent()));
        // The installed flag, together with synchronized, ensures the attach listeners are
        // registered at most once.
        if (installed) return;
        installed = true;
        AttachCapabilitiesEvent.BlockEntities.BUS.addListener(event -> {
            BlockEntity entity = event.getObject();
            // Entities whose type has no registered item, fluid or energy view get no provider, so
            // get later routes them to the foreign adapter instead.
            if (!Item.BLOCK.supports(entity) && !Fluid.BLOCK.supports(entity) && !Energy.BLOCK.supports(entity)) return;
            BlockProvider provider = new BlockProvider(entity);
            providers.put(entity, provider);
            event.addCapability(Identifier.fromNamespaceAndPath("forgeweave", "transfer"), provider);
            // Forge calls this when the entity's capabilities are invalidated, which drops every
            // cached view.
            event.addListener(provider::invalidate);
        });
        AttachCapabilitiesEvent.ItemStacks.BUS.addListener(event -> {
            ItemStack stack = event.getObject();
            // Only energy is bridged for items here, and the handler is looked up again on every
            // query instead of being cached.
            if (Energy.ITEM.supports(stack)) event.addCapability(Identifier.fromNamespaceAndPath("forgeweave", "energy"), new ICapabilityProvider() {
                @Override public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
                    if (capability != ForgeCapabilities.ENERGY) return LazyOptional.empty();
                    EnergyHandler energy = Energy.ITEM.getCapability(stack, ItemAccess.forStack(stack));
                    return energy == null ? LazyOptional.empty() : LazyOptional.of(() -> new ForgeEnergyHandler(energy)).cast();
                }
            });
        });
    }

    /**
     * Looks up a block view for the block entity at the position.
     * Unregistered Forge storages go through the transactional compatibility adapter.
     */
    public static <T> T get(Level level, BlockCapability<T, Direction> capability, BlockPos pos, Direction side) {
        BlockEntity entity = level.getBlockEntity(pos);
        // A removed entity is treated like a missing one and yields null.
        if (entity == null || entity.isRemoved()) return null;
        T direct = capability.get(entity, side);
        // A null from a registered type is returned as is, meaning its factory declined this side.
        // The foreign adapter is tried only when the type has no factory; for example, an item
        // lookup on an unregistered container goes to ForeignBlockTransfer.
        return direct != null || capability.supports(entity) ? direct : ForeignBlockTransfer.get(entity, capability, side);
    }

    /** Invalidates all provider-managed lazy views for the block entity at the position. */
    public static void invalidate(Level level, BlockPos pos) {
        BlockEntity entity = level.getBlockEntity(pos);
        // Does nothing for positions without an entity or for entities that never got a provider.
        BlockProvider provider = entity == null ? null : providers.get(entity);
        if (provider != null) provider.invalidate();
    }

    /**
     * Cache key per Forge capability and side. The side may be null.
     */
    private record View(Capability<?> capability, Direction side) {}

    private static final class BlockProvider implements ICapabilityProvider {
        private final BlockEntity entity;
        private final Map<View, LazyOptional<?>> views = new HashMap<>();
        BlockProvider(BlockEntity entity) { this.entity = entity; }
        void invalidate() {
            // Invalidating each LazyOptional notifies its holders, and clearing the map makes the
            // next query build fresh views.
            views.values().forEach(LazyOptional::invalidate);
            views.clear();
        }
        @Override public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
            View key = new View(capability, side);
            LazyOptional<?> found = views.get(key);
            // A cache hit returns the same LazyOptional, so every holder shares one invalidation.
            if (found != null) return found.cast();

            Object view = null;
            if (capability == ForgeCapabilities.ITEM_HANDLER) {
                var value = Capabilities.Item.BLOCK.get(entity, side);
                if (value != null) view = new ForgeItemHandler(value);
            } else if (capability == ForgeCapabilities.FLUID_HANDLER) {
                var value = Capabilities.Fluid.BLOCK.get(entity, side);
                // Registry access comes from the entity's level when it has one; otherwise
                // RegistryContext supplies it.
                if (value != null) view = new ForgeFluidHandler(value, entity.getLevel() == null ? RegistryContext.get() : entity.getLevel().registryAccess());
            } else if (capability == ForgeCapabilities.ENERGY) {
                var value = Capabilities.Energy.BLOCK.get(entity, side);
                if (value != null) view = new ForgeEnergyHandler(value);
            }
            // Empty results are not cached, so a side with no view is recomputed on each query.
            if (view == null) return LazyOptional.empty();

            // view is reassigned above, so it is copied into an effectively final local for the
            // lambda to capture.
            Object value = view;
            LazyOptional<Object> result = LazyOptional.of(() -> value);
            views.put(key, result);
            return result.cast();
        }
    }

    private Capabilities() {}
}
