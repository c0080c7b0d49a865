// Stand-in for Forge's AttachCapabilitiesEvent: posted once per object to collect its capability providers.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public class AttachCapabilitiesEvent<T> extends MutableEvent {
    private final T object;
    private final Map<Identifier, ICapabilityProvider> capabilities = new LinkedHashMap<>();
    private final List<Runnable> listeners = new ArrayList<>();

    protected AttachCapabilitiesEvent(T object) {
        this.object = object;
    }

    public T getObject() {
        return object;
    }

    public void addCapability(Identifier key, ICapabilityProvider provider) {
        if (capabilities.putIfAbsent(key, provider) != null) throw new IllegalStateException("Duplicate capability key: " + key);
    }

    public Map<Identifier, ICapabilityProvider> getCapabilities() {
        return Collections.unmodifiableMap(capabilities);
    }

    /** Run when the object's capabilities are invalidated. */
    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public List<Runnable> getListeners() {
        return Collections.unmodifiableList(listeners);
    }

    public static final class Entities extends AttachCapabilitiesEvent<Entity> {
        public static final EventBus<Entities> BUS = EventBus.create(Entities.class);

        public Entities(Entity entity) {
            super(entity);
        }
    }

    public static final class BlockEntities extends AttachCapabilitiesEvent<BlockEntity> {
        public static final EventBus<BlockEntities> BUS = EventBus.create(BlockEntities.class);

        public BlockEntities(BlockEntity entity) {
            super(entity);
        }
    }

    public static final class ItemStacks extends AttachCapabilitiesEvent<ItemStack> {
        public static final EventBus<ItemStacks> BUS = EventBus.create(ItemStacks.class);

        public ItemStacks(ItemStack stack) {
            super(stack);
        }
    }
}
